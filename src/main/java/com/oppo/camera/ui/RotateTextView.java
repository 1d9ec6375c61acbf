/*
 * A TextView whose margin setters each keep the view at its current bounds and then install new
 * wrap-content RelativeLayout parameters that carry only the margins passed in.
 */
package com.oppo.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RotateTextView extends TextView {
    private static final String TAG = "RotateTextView";

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds new params instead of editing the existing ones. After setMarginLeft(20), any margin
     * or RelativeLayout rule set earlier is gone and only leftMargin = 20 remains. The other
     * single-side setters behave the same way for their side.
     */
    public void setMarginLeft(int left) {
        Log.v(TAG, "setMarginLeft(), value: " + left);

        // Lays the view out at its own current left, top, right and bottom, so it stays where it
        // is until setLayoutParams below triggers a new layout pass with the new margin.
        layout(getLeft(), getTop(), getRight(), getBottom());
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.leftMargin = left;
        this.setLayoutParams(lParams);
    }

    public void setMarginRight(int right) {
        Log.v(TAG, "setMarginRight(), value: " + right);

        layout(getLeft(), getTop(), getRight(), getBottom());
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.rightMargin = right;
        this.setLayoutParams(lParams);
    }

    public void setMarginTop(int top) {
        Log.v(TAG, "setMarginTop(), value: " + top);

        layout(getLeft(), getTop(), getRight(), getBottom());
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.topMargin = top;
        this.setLayoutParams(lParams);
    }

    public void setMarginBottom(int bottom) {
        Log.v(TAG, "setMarginBottom(), value: " + bottom);

        layout(getLeft(), getTop(), getRight(), getBottom());
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.bottomMargin = bottom;
        this.setLayoutParams(lParams);
    }

    /**
     * Sets all four sides in one params object. Use it when more than one margin matters, because
     * each single-side setter wipes the margins set by the one before.
     */
    public void setMargin(int left, int top, int right, int bottom) {
        Log.v(TAG, "setMargin(), left: " + left + ", top: " + top + ", right: " + right + ", bottom: " + bottom);

        layout(getLeft(), getTop(), getRight(), getBottom());
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.leftMargin = left;
        lParams.topMargin = top;
        lParams.rightMargin = right;
        lParams.bottomMargin = bottom;
        this.setLayoutParams(lParams);
    }
}
