package com.oppo.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * An icon with a caption under it, drawn turned to the orientation.
 */
public class RotateImageTextView extends View implements Rotatable {
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mImage = null;
    private String mText = null;
    private int mDegree = 0;

    public RotateImageTextView(Context context) {
        super(context);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    // Size in pixels.
    public void setTextSize(int size) {
        mTextPaint.setTextSize(size);
        invalidate();
    }

    public void setText(int resId) {
        mText = getContext().getString(resId);
        invalidate();
    }

    public void setImage(int resId) {
        mImage = getContext().getResources().getDrawable(resId);
        invalidate();
    }

    @Override
    public void setOrientation(int degree, boolean animation) {
        mDegree = degree >= 0 ? degree % 360 : degree % 360 + 360;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.save();
        canvas.rotate(-mDegree, w / 2f, h / 2f);
        float textHeight = (mText != null) ? mTextPaint.getTextSize() : 0;
        if (mImage != null) {
            int iw = mImage.getIntrinsicWidth() > 0 ? mImage.getIntrinsicWidth() : w / 2;
            int ih = mImage.getIntrinsicHeight() > 0 ? mImage.getIntrinsicHeight() : h / 2;
            int left = (w - iw) / 2;
            int top = (int) ((h - ih - textHeight) / 2);
            mImage.setBounds(left, top, left + iw, top + ih);
            mImage.draw(canvas);
            if (mText != null) {
                canvas.drawText(mText, w / 2f, top + ih + textHeight, mTextPaint);
            }
        } else if (mText != null) {
            canvas.drawText(mText, w / 2f, (h + textHeight) / 2, mTextPaint);
        }
        canvas.restore();
    }
}
