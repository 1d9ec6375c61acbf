package com.oppo.camera.ui.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

/**
 * A label drawn turned by 0, 90, 180 or 270 degrees, following the device orientation.
 */
public class RotateTitleView extends TextView {
    private int mDegree = 0;

    public RotateTitleView(Context context) {
        super(context);
    }

    public void setOrientation(int degree, boolean animation) {
        degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
        if (degree != mDegree) {
            mDegree = degree;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(-mDegree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
