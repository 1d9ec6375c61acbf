/*
 * Drives a 600 ms flip transition drawn frame by frame on a GLCanvas. startAnimation records the
 * start time and an orientation in degrees. The caller then invokes one of the drawAnim methods
 * each frame until it returns false, once more than 600 ms have passed. Each method splits
 * normalized time into three phases: the first 10% shrinks the front texture to 90%, the next 80%
 * turns it edge-on and brings the back texture round, and the last 10% grows the back texture or
 * the live preview to full size. drawDarkPreview separately uses the sizes given to the two
 * setters.
 */
package com.oppo.camera;

import android.os.SystemClock;
import android.util.Log;

import com.oppo.gallery3d.ui.BasicTexture;
import com.oppo.gallery3d.ui.GLCanvas;
import com.oppo.gallery3d.ui.RawTexture;

public class SwitchAnimManager {
    private static final String TAG = "SwitchAnimManager";
    /**
     * Alpha applied while drawDarkPreview draws its texture; the previous canvas alpha is restored
     * afterwards.
     */
    private static final float INITIAL_DARKEN_ALPHA = 0.8f;
    /**
     * Total length in milliseconds. The three ratios below are fractions of it and sum to 1 (0.1 +
     * 0.8 + 0.1).
     */
    private static final float ANIMATION_DURATION = 600f;
    private static final float ZOOM_IN_RATIO = 0.1f;
    private static final float ZOOM_OUT_RATIO = 0.1f;
    private static final float ROTATE_RATIO = 0.8f;
    /**
     * Uptime in milliseconds when startAnimation was last called; each draw measures elapsed time
     * from it.
     */
    private long mAnimStartTime;
    /**
     * Set by startAnimation. 0 and 180 select the first rotation branch and 90 the second. Any
     * other value also takes the second branch, with the sign used for 270.
     */
    private int mOrientation = 0;
    private int mPreviewFrameLayoutWidth;
    private int mReviewDrawingWidth;
    private int mReviewDrawingHeight;

    public void setReviewDrawingSize(int width, int height) {
        mReviewDrawingWidth = width;
        mReviewDrawingHeight = height;
    }

    /**
     * Only the width is stored; drawDarkPreview divides the draw width by it to get its scale.
     */
    public void setPreviewFrameLayoutSize(int width, int height) {
        mPreviewFrameLayoutWidth = width;
    }

    /**
     * Must be called before the drawAnim methods. It restarts the clock, so calling it
     * mid-animation begins again from the first phase.
     */
    public void startAnimation(int degree) {
        mAnimStartTime = SystemClock.uptimeMillis();
        mOrientation = degree;
    }

    public boolean drawAnimLeftRightDefault(GLCanvas canvas, int x, int y, int width, int height,
            CameraScreenNail previewTexture, BasicTexture frontTexture, BasicTexture backTexture) {
        long timeNow = SystemClock.uptimeMillis();
        // Elapsed time as a float; for example, 180 ms becomes 0.3 after dividing by 600.
        float t = (timeNow - mAnimStartTime);
        // Past 600 ms the animation is over, and false tells the caller to stop. At exactly 600 ms
        // t becomes 1, and the last phase draws at full size.
        if (t > ANIMATION_DURATION) {
            return false;
        }
        t /= ANIMATION_DURATION;
        // Center of the target area; every scaled draw is positioned around it, so shrinking keeps
        // the texture centered.
        float centerX = x + width / 2f;
        float centerY = y + height / 2f;
        if (t < ZOOM_IN_RATIO) {
            // Rescales the phase to 0..1 so zoomRatio goes from 1.0 down to 0.9. An overall t of
            // 0.05 gives a local t of 0.5 and a zoomRatio of 0.95.
            t /= ZOOM_IN_RATIO;
            float zoomRatio = (1 - ZOOM_IN_RATIO * (t));
            float newWidth = (width * zoomRatio);
            float newHeight = (height * zoomRatio);
            frontTexture.draw(canvas, Math.round(centerX - newWidth / 2f), Math.round(centerY
                    - newHeight / 2f), Math.round(newWidth), Math.round(newHeight));
        } else if (t - ZOOM_IN_RATIO < ROTATE_RATIO) {
            // The rotation phase covers overall t from 0.1 to 0.9; throughout it the texture stays
            // at 90% size and centered.
            float newWidth = (width * (1 - ZOOM_IN_RATIO));
            float newHeight = (height * (1 - ZOOM_IN_RATIO));
            int newX = Math.round(centerX - newWidth / 2f);
            int newY = Math.round(centerY - newHeight / 2f);
            if ((t - ZOOM_IN_RATIO) < (ROTATE_RATIO / 2f)) {
                // First half of the rotation: local t from 0 to 1 maps to 0..90 degrees, turning
                // the front texture edge-on. An overall t of 0.3 gives a local t of 0.5, which is
                // 45 degrees.
                t = (t - ZOOM_IN_RATIO) / (ROTATE_RATIO / 2f);
                // Orientation 0/180 passes the vector 0,1,0 around centerX; 90/270 passes 1,0,0
                // around centerY. 180 and 270 negate the angle so the turn runs in the opposite
                // sense.
                if (mOrientation == 0 || mOrientation == 180) {
                    // Shifting to centerX before the projection and back after it applies the turn
                    // relative to the horizontal center rather than the canvas origin.
                    canvas.translate(centerX, 0);
                    canvas.rotateProjectionToXOY(
                            ((mOrientation == 0) ? (t * 90f) : (-t * 90f)), 0f, 1f, 0f,
                            0f, (height / 2), 1500f);
                    canvas.translate(-centerX, 0);

                } else {
                    canvas.translate(0, centerY);
                    canvas.rotateProjectionToXOY(
                            ((mOrientation == 90) ? (t * 90f) : (-t * 90f)), 1f, 0f, 0f,
                            width, 0f, 1500f);
                    canvas.translate(0, -centerY);
                }
                frontTexture.draw(canvas, newX, newY, Math.round(newWidth), Math.round(newHeight));
            } else {
                // Second half of the rotation: angles run 270..360, so the back texture starts
                // edge-on and ends flat. An overall t of 0.7 gives a local t of 0.5, which is 315
                // degrees.
                t = (t - ZOOM_IN_RATIO - (ROTATE_RATIO / 2f)) / (ROTATE_RATIO / 2f);
                if (mOrientation == 0 || mOrientation == 180) {
                    canvas.translate(centerX, 0);
                    canvas.rotateProjectionToXOY(
                            ((mOrientation == 0) ? (270f + t * 90f) : (-(270f + t * 90f))), 0f,
                            1f, 0f, 0f, height / 2, 1500f);
                    canvas.translate(-centerX, 0);
                } else {
                    canvas.translate(0, centerY);
                    canvas.rotateProjectionToXOY(
                            ((mOrientation == 90) ? (270f + t * 90f) : (-(270f + t * 90f))), 1f,
                            0f, 0f, width, 0f, 1500f);
                    canvas.translate(0, -centerY);
                }
                backTexture.draw(canvas, newX, newY, Math.round(newWidth), Math.round(newHeight));
            }
        } else {
            // Final 10%: maps overall t 0.9..1 to 1..0, so zoomRatio grows from 0.9 to 1.0. An
            // overall t of 0.95 gives 0.5 and a zoomRatio of 0.95.
            t = (1 - t) / ZOOM_OUT_RATIO;
            float zoomRatio = (1 - ZOOM_OUT_RATIO * (t));
            float newWidth = (width * zoomRatio);
            float newHeight = (height * zoomRatio);
            backTexture.draw(canvas, Math.round(centerX - newWidth / 2f), Math.round(centerY
                    - newHeight / 2f), Math.round(newWidth), Math.round(newHeight));
        }
        return true;
    }

    /**
     * Same phases as drawAnimLeftRightDefault, with three differences. It always passes the vector
     * 1,0,0 around centerY, with no sign change by orientation. Orientation only changes the fifth
     * argument (height/2 versus width). It ends on previewTexture instead of backTexture.
     */
    public boolean drawAnimTopBottomDefault(GLCanvas canvas, int x, int y, int width, int height,
            CameraScreenNail previewTexture, BasicTexture frontTexture, BasicTexture backTexture) {
        long timeNow = SystemClock.uptimeMillis();
        float t = (timeNow - mAnimStartTime);
        if (t > ANIMATION_DURATION) {
            return false;
        }
        t /= ANIMATION_DURATION;
        float centerX = x + width / 2f;
        float centerY = y + height / 2f;
        if (t < ZOOM_IN_RATIO) {
            // Uses 1 - t directly over t 0..0.1, which gives the same 1.0 to 0.9 shrink as the
            // rescaled form elsewhere.
            float zoomRatio = (1 - t);
            float newWidth = (width * zoomRatio);
            float newHeight = (height * zoomRatio);
            frontTexture.draw(canvas, Math.round(centerX - newWidth / 2f), Math.round(centerY
                    - newHeight / 2f), Math.round(newWidth), Math.round(newHeight));
        } else if (t - ZOOM_IN_RATIO < ROTATE_RATIO) {
            float newWidth = (width * (1 - ZOOM_IN_RATIO));
            float newHeight = (height * (1 - ZOOM_IN_RATIO));
            int newX = Math.round(centerX - newWidth / 2f);
            int newY = Math.round(centerY - newHeight / 2f);
            if ((t - ZOOM_IN_RATIO) < (ROTATE_RATIO / 2f)) {
                t = (t - ZOOM_IN_RATIO) / (ROTATE_RATIO / 2f);
                canvas.translate(0, centerY);
                if (mOrientation == 0 || mOrientation == 180) {
                    canvas.rotateProjectionToXOY(t * 90f, 1f, 0f, 0f, (height / 2), 0f, 1500f);
                } else {
                    canvas.rotateProjectionToXOY(t * 90f, 1f, 0f, 0f, width, 0f, 1500f);
                }
                canvas.translate(0, -centerY);
                frontTexture.draw(canvas, newX, newY, Math.round(newWidth), Math.round(newHeight));
            } else {
                t = (t - ZOOM_IN_RATIO - (ROTATE_RATIO / 2f)) / (ROTATE_RATIO / 2f);
                canvas.translate(0, centerY);
                if (mOrientation == 0 || mOrientation == 180) {
                    canvas.rotateProjectionToXOY(270f + t * 90f, 1f, 0f, 0f, height / 2, 0f, 1500f);
                } else {
                    canvas.rotateProjectionToXOY(270f + t * 90f, 1f, 0f, 0f, width, 0f, 1500f);
                }
                canvas.translate(0, -centerY);
                backTexture.draw(canvas, newX, newY, Math.round(newWidth), Math.round(newHeight));
            }
        } else {
            t = (1 - t) / ZOOM_OUT_RATIO;
            float zoomRatio = (1 - ZOOM_OUT_RATIO * (t));
            float newWidth = (width * zoomRatio);
            float newHeight = (height * zoomRatio);
            // The final phase draws the live camera preview directly, growing from 90% to full
            // size, rather than drawing the back texture.
            previewTexture.directDraw(canvas, Math.round(centerX - newWidth / 2f), Math.round(centerY
                    - newHeight / 2f), Math.round(newWidth), Math.round(newHeight));
        }
        return true;

    }

    /**
     * Mirror of drawAnimLeftRightDefault: every rotation angle has its sign flipped, so the flip
     * turns the other way. The phases and the textures drawn in each phase are the same.
     */
    public boolean drawAnimLeftRightReverse(GLCanvas canvas, int x, int y, int width, int height,
            CameraScreenNail previewTexture, BasicTexture frontTexture, BasicTexture backTexture) {
        long timeNow = SystemClock.uptimeMillis();
        float t = (timeNow - mAnimStartTime);
        if (t > ANIMATION_DURATION) {
            return false;
        }
        t /= ANIMATION_DURATION;
        float centerX = x + width / 2f;
        float centerY = y + height / 2f;
        if (t < ZOOM_IN_RATIO) {
            t /= ZOOM_IN_RATIO;
            float zoomRatio = (1 - ZOOM_IN_RATIO * (t));
            float newWidth = (width * zoomRatio);
            float newHeight = (height * zoomRatio);
            frontTexture.draw(canvas, Math.round(centerX - newWidth / 2f), Math.round(centerY
                    - newHeight / 2f), Math.round(newWidth), Math.round(newHeight));
        } else if (t - ZOOM_IN_RATIO < ROTATE_RATIO) {
            float newWidth = (width * (1 - ZOOM_IN_RATIO));
            float newHeight = (height * (1 - ZOOM_IN_RATIO));
            int newX = Math.round(centerX - newWidth / 2f);
            int newY = Math.round(centerY - newHeight / 2f);
            if ((t - ZOOM_IN_RATIO) < (ROTATE_RATIO / 2f)) {
                t = (t - ZOOM_IN_RATIO) / (ROTATE_RATIO / 2f);
                if (mOrientation == 0 || mOrientation == 180) {
                    canvas.translate(centerX, 0);
                    // Orientation 0 now gets negative angles; for example, a local t of 0.5 gives
                    // -45 degrees, while 180 gives +45.
                    canvas.rotateProjectionToXOY((mOrientation == 0) ? t * (-1f) * 90f : t * 90f, 0f, 1f, 0f, 0f,
                            height / 2, 1500f);
                    canvas.translate(-centerX, 0);
                } else {
                    canvas.translate(0, centerY);
                    canvas.rotateProjectionToXOY((mOrientation == 90) ? t * (-1f) * 90f : t * 90f, 1f, 0f, 0f, width, 0f,
                            1500f);
                    canvas.translate(0, -centerY);
                }

                frontTexture.draw(canvas, newX, newY, Math.round(newWidth), Math.round(newHeight));
            } else {
                t = (t - ZOOM_IN_RATIO - (ROTATE_RATIO / 2f)) / (ROTATE_RATIO / 2f);
                if (mOrientation == 0 || mOrientation == 180) {
                    canvas.translate(centerX, 0);
                    canvas.rotateProjectionToXOY(((mOrientation == 0) ? (-(270f + t * 90f)) : (270f + t * 90f)), 0f, 1f,
                            0f, 0f, height / 2, 1500f);
                    canvas.translate(-centerX, 0);
                } else {
                    canvas.translate(0, centerY);
                    canvas.rotateProjectionToXOY(((mOrientation == 90) ? (-(270f + t * 90f)) : (270f + t * 90f)), 1f, 0f,
                            0f, width, 0f, 1500f);
                    canvas.translate(0, -centerY);
                }
                backTexture.draw(canvas, newX, newY, Math.round(newWidth), Math.round(newHeight));
            }
        } else {
            t = (1 - t) / ZOOM_OUT_RATIO;
            float zoomRatio = (1 - ZOOM_OUT_RATIO * (t));
            float newWidth = (width * zoomRatio);
            float newHeight = (height * zoomRatio);
            backTexture.draw(canvas, Math.round(centerX - newWidth / 2f), Math.round(centerY
                    - newHeight / 2f), Math.round(newWidth), Math.round(newHeight));
        }
        return true;
    }

    /**
     * Mirror of drawAnimTopBottomDefault with every angle negated. It takes RawTexture parameters,
     * draws them with the same calls, and also ends on the live preview.
     */
    public boolean drawAnimTopBottomReverse(GLCanvas canvas, int x, int y, int width, int height,
            CameraScreenNail previewTexture, RawTexture frontTexture, RawTexture backTexture) {

        long timeNow = SystemClock.uptimeMillis();
        float t = (timeNow - mAnimStartTime);
        if (t > ANIMATION_DURATION) {
            return false;
        }
        t /= ANIMATION_DURATION;
        float centerX = x + width / 2f;
        float centerY = y + height / 2f;
        if (t < ZOOM_IN_RATIO) {
            float zoomRatio = (1 - t);
            float newWidth = (width * zoomRatio);
            float newHeight = (height * zoomRatio);
            frontTexture.draw(canvas, Math.round(centerX - newWidth / 2f), Math.round(centerY
                    - newHeight / 2f), Math.round(newWidth), Math.round(newHeight));
        } else if (t - ZOOM_IN_RATIO < ROTATE_RATIO) {
            float newWidth = (width * (1 - ZOOM_IN_RATIO));
            float newHeight = (height * (1 - ZOOM_IN_RATIO));
            int newX = Math.round(centerX - newWidth / 2f);
            int newY = Math.round(centerY - newHeight / 2f);
            if ((t - ZOOM_IN_RATIO) < (ROTATE_RATIO / 2f)) {
                t = (t - ZOOM_IN_RATIO) / (ROTATE_RATIO / 2f);
                canvas.translate(0, centerY);
                if (mOrientation == 0 || mOrientation == 180) {
                    canvas.rotateProjectionToXOY((-t * 90f), 1f, 0f, 0f, (height / 2), 0f, 1500f);
                } else {
                    canvas.rotateProjectionToXOY((-t * 90f), 1f, 0f, 0f, width, 0f, 1500f);
                }
                canvas.translate(0, -centerY);
                frontTexture.draw(canvas, newX, newY, Math.round(newWidth), Math.round(newHeight));
            } else {
                t = (t - ZOOM_IN_RATIO - (ROTATE_RATIO / 2f)) / (ROTATE_RATIO / 2f);
                canvas.translate(0, centerY);
                if (mOrientation == 0 || mOrientation == 180) {
                    canvas.rotateProjectionToXOY((-(270f + t * 90f)), 1f, 0f, 0f, (height / 2), 0f, 1500f);
                } else {
                    canvas.rotateProjectionToXOY((-(270f + t * 90f)), 1f, 0f, 0f, width, 0f, 1500f);
                }
                canvas.translate(0, -centerY);
                backTexture.draw(canvas, newX, newY, Math.round(newWidth), Math.round(newHeight));
            }
        } else {
            t = (1 - t) / ZOOM_OUT_RATIO;
            float zoomRatio = (1 - ZOOM_OUT_RATIO * (t));
            float newWidth = (width * zoomRatio);
            float newHeight = (height * zoomRatio);
            previewTexture.directDraw(canvas, Math.round(centerX - newWidth / 2f), Math.round(centerY
                    - newHeight / 2f), Math.round(newWidth), Math.round(newHeight));
        }
        return true;
    }

    /**
     * Draws the review texture darkened over the preview.
     */
    public boolean drawDarkPreview(GLCanvas canvas, int x, int y, int width, int height, BasicTexture frontTexture) {
        float centerX = x + width / 2f;
        float centerY = y + height / 2f;
        // Scale from the preview layout to the given draw width. For example, width 1080 over a
        // layout width of 720 gives 1.5, so a 720x960 review size is drawn at 1080x1440, centered.
        // With no layout width set, it logs and keeps 1, drawing the review size unscaled.
        float rateX = 1;
        if (mPreviewFrameLayoutWidth != 0) {
            rateX = width / (float) mPreviewFrameLayoutWidth;
        } else {
            Log.e(TAG, "mPreviewFrameLayoutWidth is 0.");
        }
        // Both dimensions use the width ratio, so the drawn review keeps its own aspect.
        float newWidth = (mReviewDrawingWidth * rateX);
        float newHeight = (mReviewDrawingHeight * rateX);
        int newX = Math.round(centerX - newWidth / 2f);
        int newY = Math.round(centerY - newHeight / 2f);
        // Saves the canvas alpha and restores it after drawing, so only this texture is drawn at
        // 0.8 and later draws are unaffected.
        float alpha = canvas.getAlpha();
        canvas.setAlpha(INITIAL_DARKEN_ALPHA);
        frontTexture.draw(canvas, newX, newY, Math.round(newWidth), Math.round(newHeight));
        canvas.setAlpha(alpha);

        // Always true; unlike the drawAnim methods, it has no time limit.
        return true;
    }
}
