package com.oppo.camera.ui.preview;

import android.os.SystemClock;
import android.util.Log;

import com.oppo.camera.gl.BasicTexture;
import com.oppo.camera.gl.GLCanvas;

/**
 * Used for switch camera animation in N model products.
 */
public class SwitchAnimManager_Nmodel implements AnimManager {
    /**
     * The whole run lasts 750 ms and is split by fractions of it: zoom out 0-150 ms, rotate
     * 150-600 ms, zoom back in 600-750 ms. The three ratios must add up to 1.
     */
    private static final String TAG = "SwitchAnimManager_Model_N1";
    private static final float ROTATE_RATIO = 0.6f; // ROTATE TIME OF WHOLE ANIM
    private static final float ZOOM_IN_RATIO = 0.2f; //ZOOM IN TIME OF WHOLE ANIM 
    private static final float ZOOM_OUT_RATIO = 0.2f;//ZOOM OUT TIME OF WHOLE ANIM
    private static final float ANIMATION_DURATION = 750; // FINAL ANIMATION DURATION
    private int mOrientation = 0;
    public static final float INITIAL_DARKEN_ALPHA = 0.8f;
    private int mReviewDrawingWidth;// REVIEW DRAWING SIZE
    private int mReviewDrawingHeight;// REVIEW DRAWING SIZE
    private int mPreviewFrameLayoutWidth;// THE PREVIEW FRAME LAYOUT WIDTH
    private long mAnimStartTime;// THE START ANIMATION TIME

    public SwitchAnimManager_Nmodel() {
    }

    /**
     * Set the duration of the switch camera animation. 
     * The value is ignored; the duration is fixed.
     * @param duration The duration of the animation.
     */
    @Override
    public void setAnimationDuration(int duration) {
        // The duration stays fixed at ANIMATION_DURATION whatever value is passed.
        return;
    }

    /**
     * Set the size of snaped review.
     * @param width The width of snapped review.
     * @param height The height of snapped review.
     */
    @Override
    public void setReviewDrawingSize(int width, int height) {
        mReviewDrawingWidth = width;
        mReviewDrawingHeight = height;
    }

    /**
     * Set the size of preview.
     * @param width The width of preview.
     * @param height The height of preview, which is ignored.
     */
    @Override
    public void setPreviewFrameLayoutSize(int width, int height) {
        // Only the width is kept, because drawDarkPreview scales by width alone.
        mPreviewFrameLayoutWidth = width;
    }

    /**
     * Start the animation.
     * @param orientation The orientation the rotation pivot is chosen by.
     */
    @Override
    public void startAnimation(int orientation) {
        // Both draw methods measure elapsed time from this moment, so this call must come before
        // the first frame.
        mAnimStartTime = SystemClock.uptimeMillis();
        mOrientation = orientation;
    }

    /**
     * Animation call it to draw camera review, rotating in the reverse direction.
     * @param canvas The openGL canvas, which is used to draw animation frame.
     * @param x The designated X axis.
     * @param y The designated Y axis.
     * @param width The width of animation contexts.
     * @param height The height of animation contexts.
     * @param preview The object to be used to finishing the last frame of animation.
     * @param review1 The review drawn in the first half of the rotation.
     * @param review2 The review drawn in the second half of the rotation.
     * @see CameraScreenNail#directDraw(GLCanvas, int, int, int, int)
     */
    @Override
    public boolean drawAnimReverse(GLCanvas canvas, int x, int y, int width, int height, CameraScreenNail preview, BasicTexture review1, BasicTexture review2) {
        // total animation draw, compute by elapsed time
        long timeDiff = SystemClock.uptimeMillis()-mAnimStartTime;
        // At exactly 750 ms a last full-size preview frame is still drawn; false is returned only
        // after that.
        if (timeDiff > ANIMATION_DURATION) {
            return false;
        } else {
            // compute the scale factor
            float elapsedRate = ((float) timeDiff)/ANIMATION_DURATION;
            // get the center point
            float x_center = x + width/2f;
            float y_center = y + height/2f;
            // Zoom-out phase: the review shrinks about the center from full size to 80%. For
            // example, at 75 ms the rate is 0.1 and it is drawn at 90% size.
            if (elapsedRate < ZOOM_IN_RATIO) {
                // zoom out camera view
                float sizeScale = 1.0f - elapsedRate;
                float targetWidth = sizeScale * width;
                float targetHeight = sizeScale * height;
                float x1 = x_center - targetWidth/2f;
                float y1 = y_center - targetHeight/2f;

                review1.draw(canvas, Math.round(x1), Math.round(y1), Math.round(targetWidth), Math.round(targetHeight));
            } else if (elapsedRate - ZOOM_IN_RATIO < ROTATE_RATIO) {
                // rotate camera view
                float newWidth = (1-ZOOM_IN_RATIO) * width;
                float newHeight = (1-ZOOM_IN_RATIO) * height;
                int newX = Math.round(x_center -newWidth/2f);
                int newY = Math.round(y_center -newHeight/2f);


                // Rotation first half covers 150-375 ms. Here review1 turns from 0 to -90 degrees,
                // so it ends edge-on.
                if (elapsedRate - ZOOM_IN_RATIO < ROTATE_RATIO / 2) {

                    // before half rotate, firstly rotate a quarter turn, then draw review1
                    float scale = (elapsedRate - ZOOM_IN_RATIO)/(ROTATE_RATIO/2);
                    // firstly translate origin point and then move back
                    canvas.translate(0f, y_center);
                    // The pivot argument depends on orientation: 0 and 180 pass height/2, and
                    // every other value passes width.
                    if (mOrientation == 0 || mOrientation ==180) {
                        canvas.rotateProjectionToXOY(-scale * 90, 1, 0, 0, height/2, 0, 1500f);
                    } else {
                        canvas.rotateProjectionToXOY(-scale * 90, 1, 0, 0, width, 0, 1500f);
                    }
                    canvas.translate(0f, -y_center);
                    review1.draw(canvas, newX, newY, Math.round(newWidth), Math.round(newHeight));
                } else {
                    // after half rotate, rotate the last quarter turn while drawing review2
                    float scale = (elapsedRate - ZOOM_IN_RATIO - ROTATE_RATIO/2)/(ROTATE_RATIO/2);
                    // firstly translate to origin point and then move back
                    canvas.translate(0f, y_center);
                    if (mOrientation == 0 || mOrientation ==180)
                        canvas.rotateProjectionToXOY(-(270+ scale*90), 1, 0, 0, height/2, 0, 1500f);
                    else
                        canvas.rotateProjectionToXOY(-(270+ scale*90), 1, 0, 0, width, 0, 1500f);
                    canvas.translate(0f, -y_center);
                    review2.draw(canvas, newX, newY, Math.round(newWidth), Math.round(newHeight));
                }
            } else {
                // zoom in camera view
                float sizeScale = 1.0f - ZOOM_OUT_RATIO*((1f-elapsedRate)/ZOOM_OUT_RATIO);
                float targetWidth = sizeScale * width;
                float targetHeight = sizeScale * height;
                float x1 = x_center - targetWidth/2f;
                float y1 = y_center - targetHeight/2f;

                // The live preview, not a review texture, is drawn last so the animation hands
                // over to it.
                preview.directDraw(canvas, Math.round(x1), Math.round(y1), Math.round(targetWidth), Math.round(targetHeight));
                
            }
        }
        return true;
    }

    /* Animation call it to draw camera review, rotating in the default direction.
     * @param canvas The openGL canvas, which is used to draw animation frame.
     * @param x The designated X axis.
     * @param y The designated Y axis.
     * @param width The width of animation contexts.
     * @param height The height of animation contexts.
     * @param preview The object to be used to finishing the last frame of animation.
     * @param review1 The review drawn in the first half of the rotation.
     * @param review2 The review drawn in the second half of the rotation.
     * @see CameraScreenNail#directDraw(GLCanvas, int, int, int, int)
     */
    @Override
    public boolean drawAnimDefault(GLCanvas canvas, int x, int y, int width, int height, CameraScreenNail preview, BasicTexture review1, BasicTexture review2) {
        // total animation draw, compute by elapsed time
        long timeDiff = SystemClock.uptimeMillis()-mAnimStartTime;
        if (timeDiff > ANIMATION_DURATION) {
            return false;
        } else {
            // compute the scale factor
            float elapsedRate = ((float) timeDiff)/ANIMATION_DURATION;
            // get the center point
            float x_center = x + width/2f;
            float y_center = y + height/2f;
            // This method matches drawAnimReverse except that the rotation angles are positive, so
            // the turn goes the other way.
            if (elapsedRate < ZOOM_IN_RATIO) {
                // zoom out camera view
                float sizeScale = 1.0f - elapsedRate;
                float targetWidth = sizeScale * width;
                float targetHeight = sizeScale * height;
                float x1 = x_center - targetWidth/2f;
                float y1 = y_center - targetHeight/2f;
                review1.draw(canvas, Math.round(x1), Math.round(y1), Math.round(targetWidth), Math.round(targetHeight));
            } else if (elapsedRate - ZOOM_IN_RATIO < ROTATE_RATIO) {
                // rotate camera view
                float newWidth = (1-ZOOM_IN_RATIO) * width;
                float newHeight = (1-ZOOM_IN_RATIO) * height;
                int newX = Math.round(x_center -newWidth/2f);
                int newY = Math.round(y_center -newHeight/2f);

                if (elapsedRate - ZOOM_IN_RATIO < ROTATE_RATIO / 2) {
                    // before half rotate, firstly rotate then draw review1
                    float scale = (elapsedRate - ZOOM_IN_RATIO)/(ROTATE_RATIO/2);
                    // firstly translate to origin point and then move back
                    canvas.translate(0f, y_center);
                    // Review1 turns from 0 to 90 degrees. The pivot argument follows the same
                    // orientation rule as in drawAnimReverse.
                    if (mOrientation == 0 || mOrientation ==180)
                        canvas.rotateProjectionToXOY(scale*90, 1, 0, 0, height/2, 0, 1500f);
                    else
                        canvas.rotateProjectionToXOY(scale*90, 1, 0, 0, width, 0, 1500f);
                    canvas.translate(0f, -y_center);
                    review1.draw(canvas, newX, newY, Math.round(newWidth), Math.round(newHeight));
                } else {
                    // after half rotate, rotate the last quarter turn while drawing review2
                    float scale = (elapsedRate - ZOOM_IN_RATIO - ROTATE_RATIO/2)/(ROTATE_RATIO/2);
                    // firstly translate to origin point and then move back
                    canvas.translate(0f, y_center);
                    // Review2 turns from 270 to 360 degrees, ending flat facing the viewer again.
                    if (mOrientation == 0 || mOrientation ==180)
                        canvas.rotateProjectionToXOY(270+ scale*90, 1, 0, 0, height/2, 0, 1500f);
                    else
                        canvas.rotateProjectionToXOY(270+ scale*90, 1, 0, 0, width, 0, 1500f);
                    canvas.translate(0f, -y_center);
                    review2.draw(canvas, newX, newY, Math.round(newWidth), Math.round(newHeight));
                }
            } else {
                // zoom in camera view
                float sizeScale = 1.0f - ZOOM_OUT_RATIO*((1f-elapsedRate)/ZOOM_OUT_RATIO);
                float targetWidth = sizeScale * width;
                float targetHeight = sizeScale * height;
                float x1 = x_center - targetWidth/2f;
                float y1 = y_center - targetHeight/2f;
                preview.directDraw(canvas, Math.round(x1), Math.round(y1), Math.round(targetWidth), Math.round(targetHeight));
                
            }
        }
        return true;
    }
    
     /**
     * Animation call it to draw phase screen nail.
     * @param canvas The openGL canvas, which is used to draw animation frame.
     * @param x The designated X axis.
     * @param y The designated Y axis.
     * @param width The width of animation contexts.
     * @param height The height of animation contexts.
     * @param review The review snapped stored in a texture, which is a phase screen nail.
     */
    @Override
    public boolean drawDarkPreview(GLCanvas canvas, int x, int y, int width, int height, BasicTexture review) {
        float x_center = x + width/2f;
        float y_center = y + height/2f;
        float scale = 1f;
        // A zero layout width would divide by zero, so the scale falls back to 1 and the review is
        // drawn at its stored size.
        if(mPreviewFrameLayoutWidth != 0) {
            // For example, a draw width of 1080 with a layout width of 720 gives 1.5, so a 720x960
            // review is drawn at 1080x1440, centered.
            scale = ((float) width)/mPreviewFrameLayoutWidth;
        } else {
            Log.e(TAG, "mPreviewFrameLayoutWidth is 0.");
        }
        float targetWidth = scale * mReviewDrawingWidth;
        float targetHeight = scale * mReviewDrawingHeight;
        int x1 = Math.round(x_center - targetWidth/2f);
        int y1 = Math.round(y_center - targetHeight/2f);
        // The previous alpha is saved so the darkening applies to this one texture and later draws
        // are not affected.
        float lastAlpha = canvas.getAlpha();
        canvas.setAlpha(INITIAL_DARKEN_ALPHA);
        review.draw(canvas, x1, y1, Math.round(targetWidth), Math.round(targetHeight));
        canvas.setAlpha(lastAlpha);
        return true;
    }
    
}
