package com.oppo.camera.ui.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.oppo.camera.ui.RotateImageView;

/**
 * The last-shot thumbnail. A new bitmap can slide in from the right.
 */
public class ThumbImageView extends RotateImageView {
    private static final int SLIDE_IN_TIME = 300;

    public ThumbImageView(Context context) {
        this(context, null);
    }

    public ThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null bitmap clears the image, and with hideWhenNull also hides the view. A bitmap shows
     * the view again.
     */
    public void setBitmap(Bitmap bitmap, boolean showAnimation, boolean hideWhenNull) {
        animate().cancel();
        setTranslationX(0);
        if (bitmap == null) {
            setImageDrawable(null);
            if (hideWhenNull) {
                setVisibility(View.INVISIBLE);
            }
            return;
        }
        setImageBitmap(bitmap);
        setVisibility(View.VISIBLE);
        if (showAnimation) {
            setTranslationX(getWidth());
            animate().translationX(0).setDuration(SLIDE_IN_TIME);
        }
    }

    /**
     * Drops the image and any running slide.
     */
    public void recycle() {
        animate().cancel();
        setTranslationX(0);
        setImageDrawable(null);
    }
}
