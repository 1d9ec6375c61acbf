/*
 * Animates a 700 ms switch from two captured frames to the live preview on a GL canvas, and draws
 * a darkened review image. startAnimation records the start time and orientation, and the caller
 * then calls one drawAnim method each frame until it returns false. Each run shrinks rtt1 to 80%
 * and flips it edge-on about a horizontal axis through the centre. rtt2 then flips in from the
 * other side, and the preview grows back to full size. The three methods differ only in the sign
 * of the flip angle. The two size setters supply what drawDarkPreview scales from.
 */
package com.oppo.camera;

import android.os.SystemClock;
import android.util.Log;

import com.oppo.gallery3d.ui.GLCanvas;
import com.oppo.gallery3d.ui.RawTexture;

public class SwitchAnimManager_Model_N1 {

    private static final String TAG = "SwitchAnimManager_Model_N1";
    /**
     * Measured in milliseconds of uptime, so the phase boundaries at progress 0.2, 0.5 and 0.8
     * fall at 140, 350 and 560 ms.
     */
    private static final float ANIMATION_DURATION = 700;
    public static final float INITIAL_DARKEN_ALPHA = 0.8f;
    /**
     * Set only by startAnimation; each drawAnim method measures elapsed time from it.
     */
    private long mAnimStartTime;
    private int mOrientation = 0;
    private int mReviewDrawingWidth;
    private int mReviewDrawingHeight;
    private int mPreviewFrameLayoutWidth;

    public void setReviewDrawingSize(int width, int height) {
        mReviewDrawingWidth = width;
        mReviewDrawingHeight = height;
    }

    public void setPreviewFrameLayoutSize(int width, int height) {
        // Only the width is stored, because drawDarkPreview scales by width alone.
        mPreviewFrameLayoutWidth = width;
    }

    public void startAnimation(int orientation) {
        mAnimStartTime = SystemClock.uptimeMillis();
        mOrientation = orientation;
    }

    public boolean drawAnimation(GLCanvas canvas, int x, int y, int width,
            int height, CameraScreenNail preview, RawTexture rtt1, RawTexture rtt2) {
        long timeDiff = SystemClock.uptimeMillis() - mAnimStartTime;
        // False tells the caller the animation is over; an elapsed time of exactly 700 still draws
        // one final full-size frame.
        if (timeDiff > ANIMATION_DURATION) {
            return false;
        }

        // For example, 350 ms gives 0.5.
        float progress = (float) timeDiff / ANIMATION_DURATION;
        float centerX = x + width / 2f;
        float centerY = y + height / 2f;

        //reduce
        if (progress < 0.2f) {
            // The scale falls linearly from 1 to 0.8 during the first 20%, e.g. progress 0.1 gives
            // 0.9, and the image stays centred.
            float scale = 1f - 0.2f * (progress / 0.2f);
            float w = scale * width;
            float h = scale * height;
            rtt1.draw(canvas, (Math.round(centerX - w / 2)),
                     (Math.round(centerY - h / 2)), Math.round(w), Math.round(h));
        }
        //rotate
        else if ((progress - 0.2f) < 0.6f) {
            float w = 0.8f * width;
            float h = 0.8f * height;
            int left = Math.round(centerX - w / 2);
            int top = Math.round(centerY - h / 2);

            if ((progress - 0.2f) < 0.3f) {
                // p1 maps progress 0.2..0.5 onto 0..1, so progress 0.35 gives a 45-degree turn,
                // and at 90 degrees rtt1 is edge-on.
                float p1 = (progress - 0.2f) / 0.3f;
                // Translating by centerY before the rotation and back after it puts the axis
                // through the vertical centre of the area rather than along the canvas top.
                canvas.translate(0, centerY);
                // Orientations 0 and 90 turn one way, and every other orientation turns the
                // opposite way.
                if (mOrientation == 0 || mOrientation == 90) {
                    canvas.rotateProjectionToXOY((p1) * 90.0f, 1f, 0f, 0f, width, 0, 1500);
                } else {
                    canvas.rotateProjectionToXOY((-p1) * 90.0f, 1f, 0f, 0f, width, 0, 1500);
                }
                canvas.translate(0, -centerY);
                rtt1.draw(canvas, left, top, Math.round(w), Math.round(h));
            } else {
                // The second half runs from 270 degrees, where rtt2 is edge-on from the other
                // side, to 360, where it lies flat; progress 0.65 gives 315.
                float p1 = (progress - 0.2f - 0.3f) / 0.3f;
                canvas.translate(0, centerY);
                if (mOrientation == 0 || mOrientation == 90) {
                    canvas.rotateProjectionToXOY(270.0f + (p1) * 90.0f, 1f, 0f, 0f, width, 0, 1500);
                } else {
                    canvas.rotateProjectionToXOY((-270.0f - p1 * 90.0f), 1f, 0f, 0f, width, 0, 1500);
                }
                canvas.translate(0, -centerY);
                rtt2.draw(canvas, left, top, Math.round(w), Math.round(h));
            }
        }
        //enlarge
        else {
            // This reduces to scale = progress, so the preview grows from 0.8 at progress 0.8 to
            // full size at 1.
            float scale = 1f - 0.2f * ((1 - progress) / 0.2f);
            float w = scale * width;
            float h = scale * height;
            preview.directDraw(canvas, Math.round(centerX - w / 2),
                    Math.round(centerY - h / 2), Math.round(w), Math.round(h));
        }
        return true;
    }

    /**
     * Same timing and phases as drawAnimation, but the angles are always negative: rtt1 turns from
     * 0 to -90 and rtt2 from -270 to -360.
     */
    public boolean drawAnimReverse(GLCanvas canvas, int x, int y, int width,
            int height, CameraScreenNail preview, RawTexture rtt1, RawTexture rtt2) {
        long timeDiff = SystemClock.uptimeMillis() - mAnimStartTime;
        if (timeDiff > ANIMATION_DURATION) {
            return false;
        }

        float progress = (float) timeDiff / ANIMATION_DURATION;
        float centerX = x + width / 2f;
        float centerY = y + height / 2f;

        //reduce
        if (progress < 0.2f) {
            float scale = 1f - 0.2f * (progress / 0.2f);
            float w = scale * width;
            float h = scale * height;
            rtt1.draw(canvas, (Math.round(centerX - w / 2)),
                     (Math.round(centerY - h / 2)), Math.round(w), Math.round(h));
        }
        //rotate
        else if ((progress - 0.2f) < 0.6f) {
            float w = 0.8f * width;
            float h = 0.8f * height;
            int left = Math.round(centerX - w / 2);
            int top = Math.round(centerY - h / 2);

            if ((progress - 0.2f) < 0.3f) {
                float p1 = (progress - 0.2f) / 0.3f;
                canvas.translate(0, centerY);
                if (mOrientation == 0 || mOrientation == 180) {
                    canvas.rotateProjectionToXOY((-p1) * 90.0f, 1f, 0f, 0f, width, 0, 1500);
                } else {
                    canvas.rotateProjectionToXOY((-p1) * 90.0f, 1f, 0f, 0f, width, 0, 1500);
                }
                canvas.translate(0, -centerY);
                rtt1.draw(canvas, left, top, Math.round(w), Math.round(h));
            } else {
                float p1 = (progress - 0.2f - 0.3f) / 0.3f;
                canvas.translate(0, centerY);
                if (mOrientation == 0 || mOrientation == 180) {
                    canvas.rotateProjectionToXOY(-(270.0f + (p1) * 90.0f), 1f, 0f, 0f, width, 0, 1500);
                } else {
                    canvas.rotateProjectionToXOY(-(270.0f + (p1) * 90.0f), 1f, 0f, 0f, width, 0, 1500);
                }
                canvas.translate(0, -centerY);
                rtt2.draw(canvas, left, top, Math.round(w), Math.round(h));
            }
        }
        //enlarge
        else {
            float scale = 1f - 0.2f * ((1 - progress) / 0.2f);
            float w = scale * width;
            float h = scale * height;
            preview.directDraw(canvas, Math.round(centerX - w / 2),
                    Math.round(centerY - h / 2), Math.round(w), Math.round(h));
        }
        return true;
    }

    /**
     * Same timing and phases as drawAnimation, with positive angles in every orientation: rtt1
     * turns from 0 to 90 and rtt2 from 270 to 360.
     */
    public boolean drawAnimDefault(GLCanvas canvas, int x, int y, int width,
            int height, CameraScreenNail preview, RawTexture rtt1, RawTexture rtt2) {
        long timeDiff = SystemClock.uptimeMillis() - mAnimStartTime;
        if (timeDiff > ANIMATION_DURATION) {
            return false;
        }

        float progress = (float) timeDiff / ANIMATION_DURATION;
        float centerX = x + width / 2f;
        float centerY = y + height / 2f;

        //reduce
        if (progress < 0.2f) {
            float scale = 1f - 0.2f * (progress / 0.2f);
            float w = scale * width;
            float h = scale * height;
            rtt1.draw(canvas, (Math.round(centerX - w / 2)),
                     (Math.round(centerY - h / 2)), Math.round(w), Math.round(h));
        }
        //rotate
        else if ((progress - 0.2f) < 0.6f) {
            float w = 0.8f * width;
            float h = 0.8f * height;
            int left = Math.round(centerX - w / 2);
            int top = Math.round(centerY - h / 2);

            if ((progress - 0.2f) < 0.3f) {
                float p1 = (progress - 0.2f) / 0.3f;
                canvas.translate(0, centerY);
                if (mOrientation == 0 || mOrientation == 180) {
                    canvas.rotateProjectionToXOY((p1) * 90.0f, 1f, 0f, 0f, width, 0, 1500);
                } else {
                    canvas.rotateProjectionToXOY((p1) * 90.0f, 1f, 0f, 0f, width, 0, 1500);
                }
                canvas.translate(0, -centerY);
                rtt1.draw(canvas, left, top, Math.round(w), Math.round(h));
            } else {
                float p1 = (progress - 0.2f - 0.3f) / 0.3f;
                canvas.translate(0, centerY);
                if (mOrientation == 0 || mOrientation == 180) {
                    canvas.rotateProjectionToXOY((270.0f + (p1) * 90.0f), 1f, 0f, 0f, width, 0, 1500);
                } else {
                    canvas.rotateProjectionToXOY((270.0f + (p1) * 90.0f), 1f, 0f, 0f, width, 0, 1500);
                }
                canvas.translate(0, -centerY);
                rtt2.draw(canvas, left, top, Math.round(w), Math.round(h));
            }
        }
        //enlarge
        else {
            float scale = 1f - 0.2f * ((1 - progress) / 0.2f);
            float w = scale * width;
            float h = scale * height;
            preview.directDraw(canvas, Math.round(centerX - w / 2),
                    Math.round(centerY - h / 2), Math.round(w), Math.round(h));
        }
        return true;
    }

    /**
     * Draws the review texture at 80% alpha, centred in the area and scaled by the ratio of the
     * area width to the preview frame layout width.
     */
    public boolean drawDarkPreview(GLCanvas canvas, int x, int y, int width, int height, RawTexture rttReview) {
        float centerX = x + width / 2f;
        float centerY = y + height / 2f;

        //w/h ratio between mPreviewFrameLayout and reviewImage
        float ratioWH = 1f;
        if (mPreviewFrameLayoutWidth != 0) {
            // For example, an area 1080 wide over a 720-wide layout gives 1.5, so a 720x960 review
            // drawing is drawn at 1080x1440; a zero layout width keeps the ratio at 1 and avoids
            // dividing by zero.
            ratioWH = (float) width / mPreviewFrameLayoutWidth;
        } else {
            Log.e(TAG, "mPreviewFrameLayoutWidth is 0.");
        }
        float w = mReviewDrawingWidth * ratioWH;                                                //new width
        float h = mReviewDrawingHeight * ratioWH;                                               //new height

        float newAlpha = INITIAL_DARKEN_ALPHA;
        int left = Math.round(centerX - w / 2);
        int top = Math.round(centerY - h / 2);

        // The previous alpha is restored after drawing, so later draws on this canvas are not
        // darkened.
        float oldAlpha = canvas.getAlpha();

        canvas.setAlpha(newAlpha);
        rttReview.draw(canvas, left, top, Math.round(w), Math.round(h));
        canvas.setAlpha(oldAlpha);
        return true;
    }
}
