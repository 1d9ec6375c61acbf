/*
 * Times and draws a flip transition between two review textures on a GL canvas, and also draws a
 * dimmed still of one review. startAnimation records the start time and the orientation. Each draw
 * method is then called once per frame: it turns elapsed time into a 0 to 1 ratio and returns
 * false once the duration is passed. Every variant has three phases: review1 shrinks to 90
 * percent, review1 turns away to 90 degrees while review2 turns in from 270 to 360, and then
 * review2, or the live preview in the top-bottom variants, grows back to full size.
 */
package com.oppo.camera.ui.preview;

import android.os.SystemClock;
import android.util.Log;

import com.oppo.camera.gl.BasicTexture;
import com.oppo.camera.gl.GLCanvas;
import com.oppo.camera.gl.RawTexture;

public class SwitchAnimManager implements AnimManager{
    private static final String TAG = "SwitchAnimManager";
    /**
     * Both the fraction of the duration spent shrinking and the amount of the shrink, which ends
     * at 90 percent size.
     */
    private static final float ZOOM_IN_RATIO = 0.1f;
    private static final float ZOOM_OUT_RATIO = 0.1f;
    /**
     * Fraction of the duration spent flipping. 0.1 plus 0.8 leaves the last 0.1 for growing back.
     */
    private static final float ROTATE_RATIO = 0.8f;
    private static final float INITIAL_DARKEN_ALPHA = 0.8f;
    /**
     * Static and not final, so setAnimationDuration changes the duration for every instance, not
     * just one.
     */
    private static float ANIMATION_DURATION = 600;
    /**
     * Stored by setReviewDrawingSize and read only by drawDarkPreview.
     */
    private int mReviewDrawingWidth;
    private int mReviewDrawingHeight;
    /**
     * Only the width is kept. drawDarkPreview divides by it, and a value of 0 falls back to scale
     * 1.
     */
    private int mPreviewFrameLayoutWidth;
    private int mOrientation = 0;
    /**
     * Uptime in milliseconds from which every draw method measures elapsed time.
     */
    private long mAnimStartTime;

    @Override
    public void setAnimationDuration(int duration){
        ANIMATION_DURATION = (float)duration;
    }

    @Override
    public void setReviewDrawingSize(int width, int height){
        mReviewDrawingWidth = width;
        mReviewDrawingHeight = height;
    }

    @Override
    public void setPreviewFrameLayoutSize(int width, int height){
        mPreviewFrameLayoutWidth = width;
    }

    @Override
    public void startAnimation(int orientation) {
        // Must be called before the first frame, since elapsed time is measured from this stamp.
        // The orientation picks the rotation axis and sign.
        mAnimStartTime = SystemClock.uptimeMillis();

        mOrientation = orientation;
    }

    @Override
    public boolean drawAnimDefault(GLCanvas canvas, int x, int y, int width, int height,
            CameraScreenNail preview, BasicTexture review1, BasicTexture review2){
        long now = SystemClock.uptimeMillis();
        long interval;
        float scaleX;
        float reviewWidth;
        float reviewHeight;

        interval = now - mAnimStartTime;

        // False tells the caller the transition is over, and nothing is drawn on that frame.
        if (interval > ANIMATION_DURATION) {
            return false;
        }

        // With a duration of 600, 60 ms gives ratio 0.1 and 300 ms gives 0.5.
        float ratio = interval / ANIMATION_DURATION;

        float centerX;
        float centerY;
        // Centre of the target rectangle. Every phase centres its drawing here, so only size and
        // rotation change.
        centerX = x + width / 2.0f;
        centerY = y + height / 2.0f;
        if (ratio < ZOOM_IN_RATIO) { // thumbnail biggest > current size
            // ZOOM_IN_RATIO * (ratio / ZOOM_IN_RATIO) equals ratio, so the scale falls from 1 to
            // 0.9; ratio 0.05 gives 0.95.
            scaleX = 1 - ZOOM_IN_RATIO * ((ratio / ZOOM_IN_RATIO));
            reviewWidth = width * scaleX;
            reviewHeight = height * scaleX;

            review1.draw(canvas, Math.round(centerX - reviewWidth / 2),
                    Math.round(centerY - reviewHeight / 2), Math.round(reviewWidth),
                    Math.round(reviewHeight));

        } else if (ratio - ZOOM_IN_RATIO < ROTATE_RATIO) { // 180 degree rotation
            // Fixed at 90 percent for the whole flip, so the end of the shrink and the start of
            // the grow meet without a jump.
            reviewWidth = width * (1 - ZOOM_IN_RATIO);
            reviewHeight = height * (1 - ZOOM_IN_RATIO);
            // Rounded once, so both halves of the flip draw at the same integer position.
            int xOff = Math.round(centerX - reviewWidth / 2);
            int yOff = Math.round(centerY - reviewHeight / 2);
            float rotation = 0.0f;
            if (ratio - ZOOM_IN_RATIO < ROTATE_RATIO / 2) {
                // First half of the flip: ratio 0.1 to 0.5 maps to 0 to 90 degrees. Ratio 0.3
                // gives (0.2 / 0.4) * 90 = 45, and at 90 degrees review1 is edge-on.
                rotation = (ratio - ZOOM_IN_RATIO) / (ROTATE_RATIO / 2)
                        * 90f;

                // In portrait the rotation is bracketed by a translate by centerX and back, with
                // 0, 1, 0 after the angle, and 180 negates the angle. In landscape the bracket
                // uses centerY with 1, 0, 0, and 270 negates.
                if (mOrientation == 0 || mOrientation == 180) {
                    canvas.translate(centerX, 0);
                    if (0 == mOrientation) {
                        canvas.rotateProjectionToXOY(rotation, 0, 1, 0, 0, height / 2, 1500);
                    } else {
                        canvas.rotateProjectionToXOY(-rotation, 0, 1, 0, 0, height / 2, 1500);
                    }
                    canvas.translate(-centerX, 0);
                } else {                   // landscape
                    canvas.translate(0, centerY);

                    if (mOrientation == 90) {
                        canvas.rotateProjectionToXOY(rotation, 1, 0, 0, width, 0, 1500);
                    } else {                // 270, upside down
                        canvas.rotateProjectionToXOY(-rotation, 1, 0, 0, width, 0, 1500);
                    }
                    canvas.translate(0, -centerY);
                }

                review1.draw(canvas, xOff, yOff, Math.round(reviewWidth),
                        Math.round(reviewHeight));
            } else {
                // Second half: ratio 0.5 to 0.9 maps to 270 to 360 degrees. Ratio 0.7 gives 270 +
                // 45 = 315, so review2 turns in from edge-on and faces the viewer at 360.
                rotation = 270 + (ratio - ZOOM_IN_RATIO
                        - ROTATE_RATIO / 2)
                        / (ROTATE_RATIO / 2) * 90f;
                if (mOrientation == 0 || mOrientation == 180) {
                    canvas.translate(centerX, 0);
                    if (0 == mOrientation) {
                        canvas.rotateProjectionToXOY(rotation, 0, 1, 0, 0, height / 2, 1500);
                    } else {
                        canvas.rotateProjectionToXOY(-rotation, 0, 1, 0, 0, height / 2, 1500);
                    }
                    canvas.translate(-centerX, 0);
                } else {
                    canvas.translate(0, centerY);

                    if (mOrientation == 90) {
                        canvas.rotateProjectionToXOY(rotation, 1, 0, 0, width, 0, 1500);
                    } else {                // 270, upside down
                        canvas.rotateProjectionToXOY(-rotation, 1, 0, 0, width, 0, 1500);
                    }
                    canvas.translate(0, -centerY);
                }

                // From this point review2 is drawn instead of review1.
                review2.draw(canvas, xOff, yOff, Math.round(reviewWidth),
                        Math.round(reviewHeight));
            }

        } else { // biggest > 0.1 ratio -> current size
            // Mirrors the shrink: ratio 0.95 becomes 0.05 and gives scale 0.95, and ratio 1 gives
            // full size.
            ratio = 1 - ratio;
            scaleX = 1 - ZOOM_IN_RATIO * (ratio / ZOOM_IN_RATIO);
            reviewWidth = width * scaleX;
            reviewHeight = height * scaleX;

            review2.draw(canvas, Math.round(centerX - reviewWidth / 2),
                    Math.round(centerY - reviewHeight / 2),
                    Math.round(reviewWidth),
                    Math.round(reviewHeight));
        }
        // True means a frame was drawn and the animation is still running.
        return true;
    }

    /**
     * Same three phases as drawAnimDefault, but the flip is always bracketed by centerY with 1, 0,
     * 0 and a positive angle. Portrait differs from landscape only in passing height / 2 instead
     * of width. The final grow draws the live preview through directDraw instead of review2.
     */
    public boolean drawAnimTopBottomDefault(GLCanvas canvas, int x, int y, int width, int height,
            CameraScreenNail preview, BasicTexture review1, BasicTexture review2) {

        long now = SystemClock.uptimeMillis();
        long interval;
        float scaleX;
        float scaleY;
        float reviewWidth;
        float reviewHeight;

        interval = now - mAnimStartTime;

        if (interval > ANIMATION_DURATION) {
            return false;
        }

        float ratio = interval / ANIMATION_DURATION;

        float centerX;
        float centerY;
        centerX = x + width / 2.0f;
        centerY = y + height / 2.0f;
        if (ratio < ZOOM_IN_RATIO) { // thumbnail biggest > current size
            // Equal to the drawAnimDefault formula, so the size reaches 0.9 at ratio 0.1.
            float scale = 1 - ratio;
            scaleX = scale;
            scaleY = scale;

            reviewWidth = width * scaleX;
            reviewHeight = height * scaleY;

            review1.draw(canvas, Math.round(centerX - reviewWidth / 2),
                    Math.round(centerY - reviewHeight / 2), Math.round(reviewWidth),
                    Math.round(reviewHeight));

        } else if (ratio - ZOOM_IN_RATIO < ROTATE_RATIO) { // 180 degree rotation
            reviewWidth = width * (1 - ZOOM_IN_RATIO);
            reviewHeight = height * (1 - ZOOM_IN_RATIO);
            int xOff = Math.round(centerX - reviewWidth / 2);
            int yOff = Math.round(centerY - reviewHeight / 2);
            float rotation = 0.0f;
            // The angle sign does not depend on 0 versus 180 or on 90 versus 270 here.
            if (ratio - ZOOM_IN_RATIO < ROTATE_RATIO / 2) {
                rotation = (ratio - ZOOM_IN_RATIO) / (ROTATE_RATIO / 2)
                        * 90f;
                canvas.translate(0, centerY);
                if (mOrientation == 0 || mOrientation == 180) {
                    /*portrait*/
                    canvas.rotateProjectionToXOY(rotation, 1, 0, 0, height / 2, 0, 1500);
                } else {
                    /*landscape*/
                    canvas.rotateProjectionToXOY(rotation, 1, 0, 0, width, 0, 1500);
                }
                canvas.translate(0, -centerY);
                review1.draw(canvas, xOff, yOff, Math.round(reviewWidth),
                        Math.round(reviewHeight));
            } else {
                rotation = 270 + (ratio - ZOOM_IN_RATIO
                        - ROTATE_RATIO / 2)
                        / (ROTATE_RATIO / 2) * 90f;

                canvas.translate(0, centerY);
                if (mOrientation == 0 || mOrientation == 180) {
                    /*portrait*/
                    canvas.rotateProjectionToXOY(rotation, 1, 0, 0, height / 2, 0, 1500);
                } else {
                    /*landscape*/
                    canvas.rotateProjectionToXOY(rotation, 1, 0, 0, width, 0, 1500);
                }
                canvas.translate(0, -centerY);
                review2.draw(canvas, xOff, yOff, Math.round(reviewWidth),
                        Math.round(reviewHeight));
            }

        } else { // biggest > 0.1 ratio -> current size
            ratio = 1 - ratio;
            scaleX = 1 - ZOOM_IN_RATIO * (ratio / ZOOM_IN_RATIO);
            scaleY = 1 - ZOOM_IN_RATIO * (ratio / ZOOM_IN_RATIO);
            reviewWidth = width * scaleX;
            reviewHeight = height * scaleY;

            // The live preview, not review2, ends the transition by growing from 90 percent to
            // full size.
            preview.directDraw(canvas, Math.round(centerX - reviewWidth / 2),
                    Math.round(centerY - reviewHeight / 2),
                    Math.round(reviewWidth),
                    Math.round(reviewHeight));
        }
        return true;
    }

    /**
     * drawAnimDefault with every angle negated, so the flip turns the other way in each
     * orientation. Sizes and phase timing are the same.
     */
    @Override
    public boolean drawAnimReverse(GLCanvas canvas, int x, int y, int width, int height,
            CameraScreenNail preview, BasicTexture review1, BasicTexture review2){
        long now = SystemClock.uptimeMillis();
        long interval;
        float scaleX;
        float reviewWidth;
        float reviewHeight;

        interval = now - mAnimStartTime;

        if (interval > ANIMATION_DURATION) {
            return false;
        }

        float ratio = interval / ANIMATION_DURATION;

        float centerX;
        float centerY;
        centerX = x + width / 2.0f;
        centerY = y + height / 2.0f;
        if (ratio < ZOOM_IN_RATIO) {
            scaleX = 1 - ZOOM_IN_RATIO * ((ratio / ZOOM_IN_RATIO));
            reviewWidth = width * scaleX;
            reviewHeight = height * scaleX;

            review1.draw(canvas, Math.round(centerX - reviewWidth / 2),
                    Math.round(centerY - reviewHeight / 2),
                    Math.round(reviewWidth),
                    Math.round(reviewHeight));

        } else if (ratio - ZOOM_IN_RATIO < ROTATE_RATIO) { // 180 degree rotation
            reviewWidth = width * (1 - ZOOM_IN_RATIO);
            reviewHeight = height * (1 - ZOOM_IN_RATIO);

            int xOff = Math.round(centerX - reviewWidth / 2);
            int yOff = Math.round(centerY - reviewHeight / 2);
            float rotation = 0.0f;
            if (ratio - ZOOM_IN_RATIO < ROTATE_RATIO / 2) {
                rotation = (ratio - ZOOM_IN_RATIO) / (ROTATE_RATIO / 2)
                        * 90f;

                // Signs are opposite to drawAnimDefault: orientations 0 and 90 take -rotation, and
                // 180 and 270 take +rotation.
                if (mOrientation == 0 || mOrientation == 180) {
                    canvas.translate(centerX, 0);
                    if (0 == mOrientation) {
                        canvas.rotateProjectionToXOY(-rotation, 0, 1, 0, 0, height / 2, 1500);
                    } else {
                        canvas.rotateProjectionToXOY(rotation, 0, 1, 0, 0, height / 2, 1500);
                    }
                    canvas.translate(-centerX, 0);
                } else {                   // landscape
                    canvas.translate(0, centerY);

                    if (mOrientation == 90) {
                        canvas.rotateProjectionToXOY(-rotation, 1, 0, 0, width, 0, 1500);
                    } else {                // 270, upside down
                        canvas.rotateProjectionToXOY(rotation, 1, 0, 0, width, 0, 1500);
                    }
                    canvas.translate(0, -centerY);
                }

                review1.draw(canvas, xOff, yOff, Math.round(reviewWidth),
                        Math.round(reviewHeight));
            } else {
                rotation = 270 + (ratio - ZOOM_IN_RATIO
                        - ROTATE_RATIO / 2)
                        / (ROTATE_RATIO / 2) * 90f;
                if (mOrientation == 0 || mOrientation == 180) {
                    canvas.translate(centerX, 0);
                    if (0 == mOrientation) {
                        canvas.rotateProjectionToXOY(-rotation, 0, 1, 0, 0, height / 2, 1500);
                    } else {
                        canvas.rotateProjectionToXOY(rotation, 0, 1, 0, 0, height / 2, 1500);
                    }
                    canvas.translate(-centerX, 0);
                } else {
                    canvas.translate(0, centerY);

                    if (mOrientation == 90) {
                        canvas.rotateProjectionToXOY(-rotation, 1, 0, 0, width, 0, 1500);
                    } else {                // 270, upside down
                        canvas.rotateProjectionToXOY(rotation, 1, 0, 0, width, 0, 1500);
                    }
                    canvas.translate(0, -centerY);
                }

                review2.draw(canvas, xOff, yOff, Math.round(reviewWidth),
                        Math.round(reviewHeight));
            }

        } else {
            ratio = 1 - ratio;
            scaleX = 1 - ZOOM_IN_RATIO * (ratio / ZOOM_IN_RATIO);
            reviewWidth = width * scaleX;
            reviewHeight = height * scaleX;

            review2.draw(canvas, Math.round(centerX - reviewWidth / 2),
                    Math.round(centerY - reviewHeight / 2),
                    Math.round(reviewWidth),
                    Math.round(reviewHeight));
        }
        return true;
    }

    /**
     * drawAnimTopBottomDefault with every angle negated and with RawTexture reviews. Like that
     * method, it ends on the live preview.
     */
    public boolean drawAnimTopBottomReverse(GLCanvas canvas, int x, int y, int width, int height,
            CameraScreenNail preview, RawTexture review1, RawTexture review2) {

        long now = SystemClock.uptimeMillis();
        long interval;
        float scaleX;
        float scaleY;
        float reviewWidth;
        float reviewHeight;

        interval = now - mAnimStartTime;

        if (interval > ANIMATION_DURATION) {
            return false;
        }

        float ratio = interval / ANIMATION_DURATION;

        float centerX;
        float centerY;
        centerX = x + width / 2.0f;
        centerY = y + height / 2.0f;
        if (ratio < ZOOM_IN_RATIO) { // thumbnail biggest > current size
            float scale = 1 - ratio;
            scaleX = scale;
            scaleY = scale;

            reviewWidth = width * scaleX;
            reviewHeight = height * scaleY;

            review1.draw(canvas, Math.round(centerX - reviewWidth / 2),
                    Math.round(centerY - reviewHeight / 2), Math.round(reviewWidth),
                    Math.round(reviewHeight));

        } else if (ratio - ZOOM_IN_RATIO < ROTATE_RATIO) {
            reviewWidth = width * (1 - ZOOM_IN_RATIO);
            reviewHeight = height * (1 - ZOOM_IN_RATIO);
            int xOff = Math.round(centerX - reviewWidth / 2);
            int yOff = Math.round(centerY - reviewHeight / 2);
            float rotation = 0.0f;
            if (ratio - ZOOM_IN_RATIO < ROTATE_RATIO / 2) {
                rotation = (ratio - ZOOM_IN_RATIO) / (ROTATE_RATIO / 2)
                        * 90f;
                canvas.translate(0, centerY);
                if (mOrientation == 0 || mOrientation == 180) {
                    // draw review at portrait
                    canvas.rotateProjectionToXOY(-rotation, 1, 0, 0, height / 2, 0, 1500);
                } else {
                    // draw review at landscape
                    canvas.rotateProjectionToXOY(-rotation, 1, 0, 0, width, 0, 1500);
                }
                canvas.translate(0, -centerY);
                review1.draw(canvas, xOff, yOff, Math.round(reviewWidth),
                        Math.round(reviewHeight));
            } else {
                rotation = 270 + (ratio - ZOOM_IN_RATIO
                        - ROTATE_RATIO / 2)
                        / (ROTATE_RATIO / 2) * 90f;

                canvas.translate(0, centerY);
                if (mOrientation == 0 || mOrientation == 180) {
                    // draw review at portrait
                    canvas.rotateProjectionToXOY(-rotation, 1, 0, 0, height / 2, 0, 1500);
                } else {
                    // draw review at landscape
                    canvas.rotateProjectionToXOY(-rotation, 1, 0, 0, width, 0, 1500);
                }
                canvas.translate(0, -centerY);
                review2.draw(canvas, xOff, yOff, Math.round(reviewWidth),
                        Math.round(reviewHeight));
            }

        } else {
            ratio = 1 - ratio;
            scaleX = 1 - ZOOM_IN_RATIO * (ratio / ZOOM_IN_RATIO);
            scaleY = 1 - ZOOM_IN_RATIO * (ratio / ZOOM_IN_RATIO);
            reviewWidth = width * scaleX;
            reviewHeight = height * scaleY;

            preview.directDraw(canvas, Math.round(centerX - reviewWidth / 2),
                    Math.round(centerY - reviewHeight / 2),
                    Math.round(reviewWidth),
                    Math.round(reviewHeight));
        }
        return true;
    }

    /**
     * Draws one review at 80 percent canvas alpha, centred and scaled by the given width over the
     * stored layout width. It ignores the animation clock and always returns true.
     */
    @Override
    public boolean drawDarkPreview(GLCanvas canvas, int x, int y, int width, int height,
            BasicTexture review) {
        float centerX;
        float centerY;
        centerX = x + width / 2.0f;
        centerY = y + height / 2.0f;

        float scale = 1.0f;
        if (0 != mPreviewFrameLayoutWidth) {
            // A width of 540 against a layout width of 1080 gives 0.5, so a 1080 x 1440 review is
            // drawn at 540 x 720.
            scale = 1.0f * width / mPreviewFrameLayoutWidth;
        } else {
            Log.e(TAG, "mPreviewFrameLayoutWidth is 0.");
        }

        // Takes the review's proportions from setReviewDrawingSize rather than from the height
        // passed in.
        float reviewWidth = mReviewDrawingWidth * scale;
        float reviewHeight = mReviewDrawingHeight * scale;

        int xOff = Math.round(centerX - reviewWidth / 2);
        int yOff = Math.round(centerY - reviewHeight / 2);

        // The earlier alpha is put back after drawing, so later draws on this canvas keep their
        // own opacity.
        float initialAlpha = canvas.getAlpha();

        canvas.setAlpha(INITIAL_DARKEN_ALPHA);

        review.draw(canvas, xOff, yOff, Math.round(reviewWidth), Math.round(reviewHeight));

        canvas.setAlpha(initialAlpha);

        return true;
    }
}
