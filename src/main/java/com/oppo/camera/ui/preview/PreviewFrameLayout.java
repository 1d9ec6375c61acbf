package com.oppo.camera.ui.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The frame that holds the preview; it tells its listener each time its size changes, so the
 * preview can be laid out to it.
 */
public class PreviewFrameLayout extends RelativeLayout {

    public interface OnSizeChangedListener {
        public void onSizeChanged(int width, int height);
    }

    private OnSizeChangedListener mListener;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) {
            mListener.onSizeChanged(w, h);
        }
    }
}
