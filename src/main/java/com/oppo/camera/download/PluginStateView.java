/*
 * An ImageView that draws plugin download and install feedback over its image.
 * startDownLoadedAnimation turns the drawn image from 0 to 90 degrees at ANIMATION_SPEED degrees
 * per second; onDraw keeps invalidating itself until the end time and then notifies the listener
 * once. setDownLoadProgress reveals a bottom strip of the downloading bitmap in proportion to
 * progress, and startInstallingAnimation sweeps the installing bitmap upward, redrawing every 50
 * ms until the listener lets it stop. Overlays draw only while the view's tag, which must be an
 * Integer, equals the position given to setPosition.
 */
package com.oppo.camera.download;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.oppo.camera.R;

public class PluginStateView extends ImageView {
    private static final String TAG = "PluginStateView";

    /**
     * Degrees per second; the 90-degree turn therefore lasts 90 * 1000 / 270 = 333 ms.
     */
    private static final int ANIMATION_SPEED = 270;
    private AnimationListener mDownAnimationListener = null;
    private AnimationListener mInstallAnimationListener = null;
    private boolean mInstallingAnimation = false;
    private Bitmap mDownLoading = null;
    private Bitmap mInstalling = null;
    private int mDownLoadProgress = 0;
    /**
     * Pixel span that the download overlay travels from 0 to 100 percent, read from resources.
     */
    private int mAnimationDistance = 0;
    /**
     * Stays -1 until setPosition, so overlays draw only after a position matching the tag is set.
     */
    private int mPosition = -1;
    private int mTargetDegree = 0;
    private int mCurrentDegree = 0;
    private int mInstallAnimationDistance = 0;

    private long mAnimationStartTime = 0;
    private long mAnimationEndTime = 0;

    public PluginStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources res = context.getResources();
        mAnimationDistance = res.getDimensionPixelSize(R.dimen.plugin_down_install_animation_distance);
    }

    public PluginStateView(Context context) {
        this(context, null);
    }

    public PluginStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setImageResource(int resId) {
        // Resets the rotation so the new image draws upright; a pending download listener still
        // gets onAnimationEnd on the next draw, because current and target degrees are then equal.
        mTargetDegree = 0;
        mCurrentDegree = mTargetDegree;
        super.setImageResource(resId);
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setDownLoadingImage(Bitmap downLoading) {
        mDownLoading = downLoading;
    }

    public void setInstallingImage(Bitmap installing) {
        mInstalling = installing;
    }

    public void setDownLoadProgress(int progress) {
        mDownLoadProgress = progress;
        // postInvalidate lets progress updates come from a thread other than the UI thread.
        this.postInvalidate();
    }

    public void startDownLoadedAnimation(AnimationListener listener) {
        mDownAnimationListener = listener;
        mTargetDegree = 90;
        mCurrentDegree = 0;
        mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();
        mAnimationEndTime = mAnimationStartTime + Math.abs(mTargetDegree) * 1000 / ANIMATION_SPEED;
        if (mDownAnimationListener != null) {
            mDownAnimationListener.onAnimationStart(mPosition);
        }

        this.postInvalidate();
    }

    public void startInstallingAnimation(AnimationListener listener) {
        Log.v(TAG, "startInstallingAnimation()");

        mTargetDegree = 0;
        mCurrentDegree = mTargetDegree;
        mInstallingAnimation = true;
        // Drops any pending download listener so its end callback does not fire during the install
        // sweep.
        mDownAnimationListener = null;
        mInstallAnimationListener = listener;
        mInstallAnimationDistance = 0;

        this.postInvalidate();
    }

    public void stopInstallingAnimation() {
        Log.v(TAG, "stopInstallingAnimation()");

        mTargetDegree = 0;
        mCurrentDegree = mTargetDegree;
        mInstallingAnimation = false;
        mDownAnimationListener = null;
        mInstallAnimationListener = null;
        mInstallAnimationDistance = 0;

        this.postInvalidate();
    }

    /**
     * Returns false for any position other than the one this view was given.
     */
    public boolean isInstallingAnimation(int position) {
        boolean isInstalling = false;
        if (position == mPosition) {
            isInstalling = mInstallingAnimation;
        }
        return isInstalling;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While the turn runs, the angle comes from elapsed time: after 200 ms it is 200 * 270 /
        // 1000 = 54 degrees, and the view invalidates again. Once past the end time, the angle
        // snaps to the 90-degree target.
        if (mCurrentDegree != mTargetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < mAnimationEndTime) {
                int deltaTime = (int) (time - mAnimationStartTime);
                int degrees = deltaTime * ANIMATION_SPEED / 1000;
                // Keeps the angle within 0 to 359, also when the clock reads earlier than the
                // start time.
                if (degrees >= 0) {
                    degrees %= 360;
                } else {
                    degrees = degrees % 360 + 360;
                }
                mCurrentDegree = degrees;
                this.invalidate();
            } else {
                mCurrentDegree = mTargetDegree;
            }
        }

        // Saves the canvas so the rotation is undone by restoreToCount before the listener check
        // below.
        int saveCount = canvas.save();

        // Draw Rotation animation
        canvas.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);
        // A negative angle turns the image counterclockwise about the view's center.
        canvas.rotate(-mCurrentDegree);
        canvas.translate(-canvas.getWidth() / 2, -canvas.getHeight() / 2);

        super.onDraw(canvas);

        if (mPosition == ((Integer) this.getTag()).intValue()) {
            if (mDownLoadProgress > 0 && mDownLoadProgress < 100 && mDownLoading != null) {
                int width = canvas.getWidth();
                int height = canvas.getHeight();
                // Half the height left over after mAnimationDistance, plus the progress share of
                // mAnimationDistance. Example: height 100, distance 40 and progress 50 give 30 +
                // 20 = 50, so the bottom half is drawn. Progress of 0 or 100 draws no overlay.
                int distance = (int) ((height - mAnimationDistance) / 2 + mAnimationDistance * (mDownLoadProgress / 100.0));
                Rect rect = new Rect(0, height - distance, width, height);
                canvas.drawBitmap(mDownLoading, rect, rect, null);
            }

            if (mInstallingAnimation && mInstalling != null) {
                int width = canvas.getWidth();
                int height = canvas.getHeight();
                // Each frame grows the strip by a twentieth of the height, so a full sweep takes
                // about 20 frames.
                mInstallAnimationDistance += height / 20;
                if (mInstallAnimationDistance > height) {
                    mInstallAnimationDistance = height;
                }
                Rect rect = new Rect(0, height - mInstallAnimationDistance, width, height);
                canvas.drawBitmap(mInstalling, rect, rect, null);

                // At full height, a listener returning true ends the animation, while false
                // restarts the sweep from 0 and loops. With no listener, the animation stops after
                // one sweep.
                if (mInstallAnimationDistance >= height) {
                    if (mInstallAnimationListener != null) {
                        if (mInstallAnimationListener.onAnimationEnd(mPosition)) {
                            stopInstallingAnimation();
                        } else {
                            mInstallAnimationDistance = 0;
                        }
                    } else {
                        stopInstallingAnimation();
                    }
                }

                // Schedules the next frame 50 ms later while the install overlay runs.
                this.postInvalidateDelayed(50);
            }
        }

        canvas.restoreToCount(saveCount);

        // Fires the download end callback once, when the rotation has reached its target, and then
        // clears the listener so later draws do not repeat it.
        if (mCurrentDegree == mTargetDegree && mDownAnimationListener != null) {
            if (mDownAnimationListener != null) {
                mDownAnimationListener.onAnimationEnd(mPosition);
            }
            mDownAnimationListener = null;
        }
    }

    /**
     * Only the install sweep uses a return value, from onAnimationEnd, where true ends the sweep;
     * onAnimationStart's return is ignored.
     */
    public interface AnimationListener {
        public boolean onAnimationStart(int position);

        public boolean onAnimationEnd(int position);
    }
}
