/*
 * A CameraMenuListView subclass that adds no behavior beyond construction. It declares fields for
 * touch tracking, scrolling, velocities and panel animation, and all of them keep their declared
 * initial values: mActivePointerId is INVALID_POINTER, mTouchState is 0 (TOUCH_STATE_REST) and
 * mType is -1.
 */
package com.oppo.camera.ui.menu.newmode;

import android.content.Context;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.WindowManager;
import android.widget.Scroller;

import com.oppo.camera.ui.menu.CameraMenuListView;

public class CameraNewMenuListView extends CameraMenuListView {
    /**
     * The two touch state values for mTouchState. The field starts at 0, which matches
     * TOUCH_STATE_REST.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    private static final String TAG = "CameraNewMenuListView";
    private static final int INVALID_POINTER = -1;


    private float mSelfCollapseVelocityPx;
    private float mSelfExpandVelocityPx;
    private float mFlingGestureMaxXVelocityPx;
    private float mFlingGestureMaxOutputVelocityPx;
    private float mInsidePanelAnimVel;
    private float mInsidePanelAnimAccel;
    private float mInsidePanelAnimY;
    private float mInsidePanelFlingVelocity;
    private int mInsidePanelFlingY;
    private boolean mForce;
    private int mActivePointerId = INVALID_POINTER;
    private int mTouchState = 0;
    private Scroller mScroller;
    private int mTouchSlop;
    private float mLastMotionX;
    private float mLastMotionY;
    private WindowManager mWindowManager;
    private VelocityTracker mVelocityTracker;
    /**
     * Holds its own -1. It is not set from the constructor's type argument, which goes only to the
     * parent.
     */
    private int mType = -1;
    private boolean mCanScroll = false;
    private boolean mIsFirstTimeDraw = false;
    private int mFlingY;
    private float mScrollBit;
    private int mViewDelta;
    private int mGestureMainHeight;
    private int mGestureHeight;

    private float mExpandAccelPx;
    private float mCollapseAccelPx;
    private float mExpandMinDisplayFraction;
    private float mCollapseMinDisplayFraction;
    private float mFlingExpandMinVelocityPx;
    private float mFlingCollapseMinVelocityPx;
    long mAnimLastTimeNanos;

    /**
     * Passes the context and type unchanged to CameraMenuListView, so the parent configures the
     * list for that type, then logs once.
     */
    public CameraNewMenuListView(Context context, int type) {
        super(context, type);

        Log.i(TAG, "CameraNewMenuListView consturct");
    }

}
