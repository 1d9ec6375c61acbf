/*
 * Rotates this RelativeLayout and its children opposite to the orientation it is given, either
 * with a 350 ms animation or at once. Each constructor enables an OrientationEventListener. The
 * listener feeds raw sensor angles through roundOrientation, which snaps them to quarter turns
 * with hysteresis, and only a change of quarter turn reaches setOrientation. setOrientation
 * normalizes the angle and records where the turn starts and ends. rotateViewGroup then applies a
 * fill-after RotateAnimation about the view's center by the negated target.
 */
package com.oppo.camera.ui.menu.newmode;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.oppo.camera.ui.Rotatable;

public class OppoRotateViewGroup extends RelativeLayout implements Rotatable {
    /**
     * Extra degrees past the 45-degree halfway point that a reading must move before
     * roundOrientation switches to another quarter turn, so the threshold is 50.
     */
    public static final int ORIENTATION_HYSTERESIS = 5;

    private static final String TAG = "OppoRotateViewGroup";
    /**
     * Angle the group is drawn at; rotateViewGroup stores the negated target here, so orientation
     * 90 leaves -90.
     */
    protected int mCurrentDegree = 0;
    protected int mStartDegree = 0;
    /**
     * Last normalized orientation applied, compared in setOrientation to skip repeats;
     * rotateViewGroup may rewrite it to -90.
     */
    protected int mTargetDegree = 0;
    private RotateAnimation mRotateAnimation;
    private boolean mClockwise = false;
    private boolean mEnableAnimation = true;
    private MyOrientationEventListener mOrientationListener;
    private Context mContext;

    /**
     * Snapped orientation shared by setOrientation and the listener, which compares each new
     * reading against it.
     */
    protected int mOrientation = -1;

    public boolean bIsClickable = true;

    public OppoRotateViewGroup(Context context) {
        super(context);
        mContext = context;
        mOrientation = 0;
        mOrientationListener = new MyOrientationEventListener(mContext);
        mOrientationListener.enable();
        // Target is already 0, so this call changes nothing and no animation starts at
        // construction.
        setOrientation(mOrientation, false);
    }

    public OppoRotateViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mOrientation = 0;
        mOrientationListener = new MyOrientationEventListener(mContext);
        mOrientationListener.enable();
        setOrientation(mOrientation, false);
    }

    public OppoRotateViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mOrientation = 0;
        mOrientationListener = new MyOrientationEventListener(mContext);
        mOrientationListener.enable();
        setOrientation(mOrientation, false);
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
    }

    /**
     * Stops sensor updates and drops the listener; call at most once, since the field is null
     * afterwards.
     */
    public void disableOrientationListener() {
        mOrientationListener.disable();
        mOrientationListener = null;
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        mOrientation = orientation;
        mEnableAnimation = animation;

        // Negative angles get 360 added after the remainder, so -90 becomes 270 and 450 becomes
        // 90.
        int orientation2 = orientation >=0 ? orientation % 360 : orientation % 360 + 360;

        // Repeating the current target does nothing, so the animation does not restart on every
        // call.
        if (orientation2 != mTargetDegree) {
            mTargetDegree = orientation2;
            if (mEnableAnimation) {
                mStartDegree = mCurrentDegree;

                // Folds the difference toward the shorter turn: current 0 and target 270 gives
                // 270, then 270 - 360 = -90.
                int diff = mTargetDegree - mCurrentDegree;
                if (diff < 0) {
                    diff += 360;
                }
                if (diff > 180) {
                    diff -= 360;
                }
                mClockwise = (diff >= 0);
            } else {
                mCurrentDegree = mTargetDegree;
            }
            rotateViewGroup();
        }
    }

    private void rotateViewGroup() {
        // The group turns opposite to the orientation, so the stored angle is the negated target.
        mCurrentDegree = -mTargetDegree;
        if (mEnableAnimation) {
            // Going from 0 to target 270 would animate to -270, three quarters of a turn;
            // rewriting the target to -90 ends the turn at 90, one quarter the other way, and
            // leaves -90 in mTargetDegree for the next comparison.
            if(mStartDegree == 0 && mTargetDegree == 270) {
                mTargetDegree = -90;
            }
            // Likewise, returning from 270 to 0 starts at 90 instead of -270, so the turn is one
            // quarter rather than three.
            if(mStartDegree == -270 && mTargetDegree == 0) {
                mStartDegree = 90;
            }

            mRotateAnimation = new RotateAnimation(mStartDegree, -mTargetDegree,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            // Fill-after keeps the final rotation once the animation ends; without it the group
            // would snap back unrotated.
            mRotateAnimation.setFillAfter(true);
            mRotateAnimation.setDuration(350L);
            startAnimation(mRotateAnimation);
        } else {
            // Here only the rewritten target affects the angle, and 90 points the same way as
            // -270.
            if(mStartDegree == 0 && mTargetDegree == 270) {
                mTargetDegree = -90;
            }
            if(mStartDegree == -270 && mTargetDegree == 0) {
                mStartDegree = 90;
            }

            // Equal start and end angles apply the rotation with no visible motion.
            mRotateAnimation = new RotateAnimation(-mTargetDegree, -mTargetDegree,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            mRotateAnimation.setFillAfter(true);
            mRotateAnimation.setDuration(350L);
            startAnimation(mRotateAnimation);
        }
    }

    /**
     * Snaps a raw angle to 0, 90, 180 or 270 but keeps the previous value until the reading is at
     * least 50 degrees from it; with history 0, a reading of 320 is 40 away and keeps 0.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation = false;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            // Distance around the circle, so 350 and 10 are 20 apart, not 340.
            dist = Math.min(dist, 360 - dist);
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        if (changeOrientation) {
            // Rounds to the nearest quarter turn: 300 gives 345 / 90 = 3, so 270; 350 gives 4
            // quarters, 360, wrapped to 0.
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    private class MyOrientationEventListener extends OrientationEventListener {

        public MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Unknown readings are ignored so the last orientation is kept.
            if (orientation == ORIENTATION_UNKNOWN) return;

            int orientationCompensation = roundOrientation(orientation, mOrientation);
            if (mOrientation != orientationCompensation) {
                mOrientation = orientationCompensation;
                // Only a change of quarter turn animates, so setOrientation runs about once per
                // quarter turn, not per reading.
                setOrientation(mOrientation, true);
            }
        }
    }

    /**
     * Only stores the flag and dims the group to half opacity when false; click handling is not
     * changed here.
     */
    public void setRotateViewClickable(boolean isClick) {
        bIsClickable = isClick;
        if (bIsClickable) {
            this.setAlpha(1f);
        } else {
            this.setAlpha(0.5f);
        }
    }
}
