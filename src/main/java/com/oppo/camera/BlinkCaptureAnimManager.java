package com.oppo.camera;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;

import com.oppo.camera.gl.GLCanvas;
import com.oppo.camera.ui.preview.CameraScreenNail;

/**
 * The capture blink: the live preview is drawn under a black cover that fades out.
 */
public class BlinkCaptureAnimManager {
    private static final int TIME_BLINK = 300;

    private long mAnimStartTime;
    private int mX;
    private int mY;
    private int mDrawWidth;
    private int mDrawHeight;

    public BlinkCaptureAnimManager() {
    }

    /**
     * A blink covers the whole preview evenly, so the orientation does not change it.
     */
    public void setOrientation(int displayRotation, Context context) {
    }

    public void startAnimation(int x, int y, int drawWidth, int drawHeight) {
        mAnimStartTime = SystemClock.uptimeMillis();
        mX = x;
        mY = y;
        mDrawWidth = drawWidth;
        mDrawHeight = drawHeight;
    }

    // Returns true while the blink is still being drawn.
    public boolean drawAnimation(GLCanvas canvas, CameraScreenNail preview) {
        long timeDiff = SystemClock.uptimeMillis() - mAnimStartTime;
        if (timeDiff > TIME_BLINK) {
            return false;
        }
        preview.directDraw(canvas, mX, mY, mDrawWidth, mDrawHeight);
        float alpha = 1f - (float) timeDiff / TIME_BLINK;
        canvas.fillRect(mX, mY, mDrawWidth, mDrawHeight, Color.argb((int) (255 * alpha), 0, 0, 0));
        return true;
    }
}
