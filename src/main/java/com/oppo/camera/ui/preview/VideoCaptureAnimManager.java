/*
 * Draws the capture animation over the camera preview: a review texture is shown with a fading
 * white flash, then slides off the preview in a direction set by the display orientation. Callers
 * set the orientation, call startAnimation with the draw rectangle, pick a mode with animateFlash,
 * animateFlashAndSlide or animateSlide, then call drawAnimation each frame until it returns false.
 * All these calls share the start time, rectangle, slide distance and mode fields, so the
 * orientation must be set before startAnimation computes the slide.
 */
package com.oppo.camera.ui.preview;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.oppo.camera.gl.GLCanvas;
import com.oppo.camera.gl.RawTexture;

public class VideoCaptureAnimManager {
    private static final String TAG = "CAM_Capture";

    private static final int TIME_SLIDE = 400;
    private static final int TIME_FLASH = 200;
    private static final int TIME_HOLD = 400;

    private final Interpolator mSlideInterpolator = new DecelerateInterpolator();

    private static final int ANIM_BOTH = 0;
    private static final int ANIM_FLASH = 1;
    private static final int ANIM_SLIDE = 2;

    private int mAnimOrientation;

    private long mAnimStartTime;

    private int mDrawWidth;
    private int mDrawHeight;
    private float mDelta;
    private float mX;
    private float mY;

    private int mAnimType;

    public void setOrientation(int displayRotation) {
        // Converts display rotation to the animation angle; for example 90 gives 270 and 0 gives
        // 0.
        mAnimOrientation = (360 - displayRotation) % 360;
    }

    public void animateSlide() {
        // A slide only starts from the flash mode, and it restarts the clock so the slide runs its
        // full length.
        if (mAnimType == ANIM_FLASH) {
            mAnimType = ANIM_SLIDE;
            mAnimStartTime = SystemClock.uptimeMillis();
        }
    }

    public void animateFlash() {
        mAnimType = ANIM_FLASH;
    }

    public void animateFlashAndSlide() {
        mAnimType = ANIM_BOTH;
    }

    public void startAnimation(int x, int y, int drawWidth, int drawHeight) {
        mAnimStartTime = SystemClock.uptimeMillis();
        mDrawWidth = drawWidth;
        mDrawHeight = drawHeight;

        mX = x;
        mY = y;
        // Decide the slide distance and direction from the orientation.
        switch (mAnimOrientation) {
        case 0:
            mDelta = drawWidth;
            break;
        case 90:
            mDelta = -drawHeight;
            break;
        case 180:
            mDelta = -drawWidth;
            break;
        case 270:
            mDelta = drawHeight;
            break;
        }
    }

    // Return true if the animation is still being drawn
    public boolean drawAnimation(GLCanvas canvas, CameraScreenNail preview, RawTexture review) {
        long timeDiff = SystemClock.uptimeMillis() - mAnimStartTime;

        // The flash mode has no time check, so it keeps drawing the review until the mode changes.
        if ((mAnimType == ANIM_SLIDE) && (timeDiff > TIME_SLIDE)) return false;
        if ((mAnimType == ANIM_BOTH) && (timeDiff > (TIME_HOLD + TIME_SLIDE))) {
            return false;
        }

        int animType = mAnimType;

        // For ANIM_BOTH, flash while holding, then slide the review out over the preview.
        if (mAnimType == ANIM_BOTH) {
            // For example, at 600 ms the hold is over, so this becomes a slide at 200 ms, halfway
            // through it.
            animType = timeDiff < TIME_HOLD ? ANIM_FLASH : ANIM_SLIDE;
            if (animType == ANIM_SLIDE) {
                timeDiff -= TIME_HOLD;
            }
        }

        if (animType == ANIM_FLASH) {
            review.draw(canvas, (int) mX, (int) mY, mDrawWidth, mDrawHeight);
            // The white overlay fades out over the first 200 ms; at 100 ms alpha is 0.15, about 38
            // of 255.
            if (timeDiff < TIME_FLASH) {
                final float MAX_ALPHA = 0.3f;
                float alpha = MAX_ALPHA - MAX_ALPHA * timeDiff / TIME_FLASH;
                canvas.fillRect(mX, mY, mDrawWidth, mDrawHeight, Color.argb(
                        (int) (255 * alpha), 0xFF, 0xFF, 0xFF));
            }
        } else if (animType == ANIM_SLIDE) {
            float fraction = (float) (timeDiff) / TIME_SLIDE;
            float x = mX;
            float y = mY;
            // At 0 or 180 degrees the review moves along x, otherwise along y, eased by the
            // decelerating curve.
            if (mAnimOrientation == 0 || mAnimOrientation == 180) {
                x = x + mDelta * mSlideInterpolator.getInterpolation(fraction);
            } else {
                y = y + mDelta * mSlideInterpolator.getInterpolation(fraction);
            }
            // The preview stays at the original spot underneath while the review is drawn over it
            // at the moved position.
            preview.directDraw(canvas, (int) mX, (int) mY, mDrawWidth, mDrawHeight);
            review.draw(canvas, (int) x, (int) y, mDrawWidth, mDrawHeight);
        } else {
            return false;
        }
        return true;
    }
}
