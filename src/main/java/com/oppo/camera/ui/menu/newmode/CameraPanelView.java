/*
 * Turns vertical drags on a RelativeLayout into height changes of a separate ViewGroup passed to
 * the constructor, and shows a centred handle image. ACTION_MOVE applies each finger delta
 * straight to that group's layout height through updateInsidePanelPos. ACTION_UP measures the
 * fling velocity and posts a fling through the Handler. The fling then advances a
 * constant-acceleration motion on each Choreographer frame until the height settles at the full
 * height or the clamped minimum. mFlingY, the last height applied, links these steps: the next
 * drag, the release and getPanelMeasureHeight all start from it.
 */
package com.oppo.camera.ui.menu.newmode;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.oppo.camera.R;
import com.oppo.camera.ui.menu.CameraMenuBasicView;

import java.util.ArrayList;
import java.util.Iterator;

public class CameraPanelView extends RelativeLayout {
    private static final int INVALID_POINTER = -1;
    private static final String TAG = "CameraPanelView";
    private static final int MSG_EXPENDEDVIEW = 1;
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    private Context mContext;
    private ViewGroup mViewGroup = null;
    private float mLastMotionX;
    private float mLastMotionY;
    private int mActivePointerId = -1;
    private int mTouchState = TOUCH_STATE_REST;
    private int mTouchSlop;

    private int mType = -1;
    private Scroller mScroller;
    private boolean mCanScroll = false;
    private boolean mIsFirstTimeDraw = false;
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Set before a self-driven collapse fling and cleared when an animation settles; while true,
     * onTouchEvent consumes events without acting on them and performInsidePanelFling overrides
     * its chosen acceleration.
     */
    private boolean mCollapsing = false;//isCollapsing
    private boolean mExpanded = false;//isExpanded
    /**
     * Full panel height in pixels, the upper clamp for the group's height and the point past which
     * an animation counts as expanded.
     */
    private int mGestureHeight;
    private int mGestureMainHeight;

    private boolean mTouchDown = false;
    /**
     * Animated height in pixels. incrementInsideAnim subtracts velocity, so a positive velocity
     * (finger moving down, in screen pixels per second) shrinks the panel and a negative one grows
     * it; a positive acceleration pulls it smaller.
     */
    private float mInsidePanelAnimY;
    private float mInsidePanelAnimVel;
    private float mInsidePanelAnimAccel;
    private int mViewDelta;
    /**
     * Height last written to mViewGroup, already clamped; it is 0 until the first update.
     */
    private int mFlingY;
    private VelocityTracker mVelocityTracker;
    long mAnimLastTimeNanos;
    private boolean mAnimating = false;
    private boolean mExpandedVisible = false;
    private float mSelfExpandVelocityPx;
    private float mSelfCollapseVelocityPx;
    private float mFlingExpandMinVelocityPx;
    private float mFlingCollapseMinVelocityPx;
    private float mCollapseMinDisplayFraction;
    private float mExpandMinDisplayFraction;
    private float mExpandAccelPx;
    private float mCollapseAccelPx;
    private float mFlingGestureMaxXVelocityPx;

    private int mInsidePanelFlingY;
    private float mInsidePanelFlingVelocity;
    private float mFlingGestureMaxOutputVelocityPx;

    private float mScrollBit;
    private WindowManager mWindowManager;

    private boolean mForce;

    private ImageView mGuideImage;


    private ArrayList<CameraMenuBasicView> mListView = null;

    private Choreographer mChoreographer;

    /**
     * MSG_EXPENDEDVIEW carries the target height in arg1 and applies it on this Handler's thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_EXPENDEDVIEW:
                    updateInsidePanelPos(msg.arg1);
                    break;
                default:
                    break;
            }

        }
    };

    public CameraPanelView(Context context, ViewGroup viewGroup) {
        super(context);
        Log.i(TAG, "CameraPanelView consturct E");
        mContext = context;
        mViewGroup = viewGroup;
        mListView = new ArrayList<CameraMenuBasicView>();
        // Adds the guide image as a child before any layout pass, so onLayout can measure and
        // place it.
        initCameraPanelViewBg();
        loadPanelViewDimens();

        // Screen width and height are read once here, so they are not refreshed on a later
        // rotation; the width is used to centre the guide image.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mScroller = new Scroller(context);
        mChoreographer = Choreographer.getInstance();

        Log.i(TAG, "CameraPanelView consturct X");
    }

    private void initCameraPanelViewBg() {
        Log.i(TAG,"initCameraPanelViewBg");
        setBackgroundResource(R.drawable.newmode_indicator_v);
        mGuideImage = new ImageView(mContext);
        mGuideImage.setImageResource(R.drawable.oppo_gesture_handle_down);
        mGuideImage.setBackgroundResource(R.drawable.oppo_gesture_handle_background);
        mGuideImage.setVisibility(View.VISIBLE);
        addView(mGuideImage);

    }

    private void loadPanelViewDimens() {

        // Velocities and accelerations are read with getDimension, so they are pixel values
        // already scaled for the screen density.
        final Resources res = mContext.getResources();

        mGestureHeight = res
                .getDimensionPixelSize(R.dimen.newmenu_mode_panel_toal_layout_height);

        mGestureMainHeight = res
                .getDimensionPixelSize(R.dimen.newmenu_mode_panel_layout_height);

        Log.i(TAG, "loadDimens:mGestureHeight:" + mGestureHeight + ",mGestureMainHeight:" + mGestureMainHeight);


        mSelfExpandVelocityPx = res.getDimension(R.dimen.self_expand_velocity);
        mSelfCollapseVelocityPx = res.getDimension(R.dimen.self_collapse_velocity);
        mFlingExpandMinVelocityPx = res.getDimension(R.dimen.fling_expand_min_velocity);
        mFlingCollapseMinVelocityPx = res.getDimension(R.dimen.fling_collapse_min_velocity);
        // getFraction with base and parent base of 1 returns the raw fraction, for example 0.5 for
        // a 50% resource.
        mCollapseMinDisplayFraction = res.getFraction(R.dimen.collapse_min_display_fraction, 1, 1);
        mExpandMinDisplayFraction = res.getFraction(R.dimen.expand_min_display_fraction, 1, 1);
        mExpandAccelPx = res.getDimension(R.dimen.expand_accel);
        mCollapseAccelPx = res.getDimension(R.dimen.collapse_accel);
        mFlingGestureMaxXVelocityPx = res.getDimension(R.dimen.fling_gesture_max_x_velocity);
        mFlingGestureMaxOutputVelocityPx = res.getDimension(R.dimen.fling_gesture_max_output_velocity);

    }

    /**
     * Sets mCollapsing before starting the fling so performInsidePanelFling applies its override
     * for that case. The start height is the live animated height if an animation is running,
     * otherwise one pixel under full height when expanded, else 0.
     */
    private void animateInsideCollapse() {
        mCollapsing = true;

        int y = 0;
        if (mAnimating) {
            y = (int) mInsidePanelAnimY;
        } else {
            if (mExpanded) {
                y = mGestureHeight-1;
            } else {
                y = 0;
            }
        }
        Log.d(TAG, "animateInsideCollapse y = " + y + ", mSelfCollapseVelocityPx = " + mSelfCollapseVelocityPx);
        performInsidePanelFling(y, mSelfCollapseVelocityPx);
    }

    private void performInsidePanelFling(int y, float vel) {
        Log.d("TAG", "View performInsidePanelFling y = " + y + ", vel = " + vel);

        mInsidePanelAnimY = y;
        mInsidePanelAnimVel = vel;

        // Chooses expansion when the upward speed beats the collapse minimum, or when the panel is
        // past the threshold and not moving down fast. For example, with a height of 600 and a
        // fraction of 0.5 the threshold is 300, so y=400 with vel=0 expands, while y=200 with
        // vel=0 collapses.
        if (vel < -mFlingCollapseMinVelocityPx
                || (y > (mGestureHeight * (1.0f - mCollapseMinDisplayFraction))
                && vel < mFlingExpandMinVelocityPx)) {
            // Let the panel expand, accelerating
            mInsidePanelAnimAccel = -mExpandAccelPx;
            // Drop a velocity that points away from the expanded state
            if (vel > 0) {
                mInsidePanelAnimVel = 0;
            }
        } else {
            // Let the panel collapse, accelerating
            mInsidePanelAnimAccel = mCollapseAccelPx;
            // Drop a velocity that points away from the collapsed state
            if (vel < 0) {
                mInsidePanelAnimVel = 0;
            }
        }
        // When mCollapsing is set, this replaces the choice above: the acceleration becomes
        // -mExpandAccelPx and any negative starting velocity is dropped.
        if (mCollapsing) {
            mInsidePanelAnimAccel = -mExpandAccelPx;
            if (vel < 0) {
                mInsidePanelAnimVel = 0;
            }
        }
        // The first frame measures its time step from this moment, so the fling does not jump by
        // time that passed before it started.
        resetLastAnimTime();

        // Removing before posting keeps at most one frame callback pending, even when a new fling
        // replaces one still running.
        mChoreographer.removeCallbacks(Choreographer.CALLBACK_ANIMATION, mInsideAnimationCallback, null);
        mChoreographer.postCallback(Choreographer.CALLBACK_ANIMATION, mInsideAnimationCallback, null);
    }

    private void doInsideAnimation(long frameTimeNanos) {
        incrementInsideAnim(frameTimeNanos);
        Log.d(TAG, "doInsideAnimation mInsidePanelAnimVel = " + mInsidePanelAnimVel
                + ",mInsidePanelAnimY = " + mInsidePanelAnimY);
        // At or below 0 the motion stops and updateInsidePanelPos(0) clamps the height up to the
        // minimum. Values between 0 and the minimum keep animating, even though the visible height
        // stays at the minimum.
        if (mInsidePanelAnimY <= 0) {
            mInsidePanelAnimY = 0;
            mInsidePanelAnimAccel = 0;
            mInsidePanelAnimVel = 0;
            updateInsidePanelPos(0);
            mExpandedVisible = false;
            mAnimating = false;
            mCollapsing = false;
        } else if(mInsidePanelAnimY > mGestureHeight - 1) {
            mInsidePanelAnimY = 0;
            mInsidePanelAnimAccel = 0;
            mInsidePanelAnimVel = 0;
            updateInsidePanelPos(mGestureHeight);

            mAnimating = false;
            mCollapsing = false;
            mExpanded = true;
        } else {
            updateInsidePanelPos((int) mInsidePanelAnimY);
            // Posts itself again so the motion advances once per frame until one of the settling
            // branches runs.
            mChoreographer.postCallback(Choreographer.CALLBACK_ANIMATION, mInsideAnimationCallback, null);
        }
    }

    private final Runnable mInsideAnimationCallback = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "mInsideAnimationCallback Runnable ");
            doInsideAnimation(mChoreographer.getFrameTimeNanos());
        }
    };

    /**
     * The cast needs mViewGroup's layout params to be RelativeLayout.LayoutParams, or a
     * ClassCastException is thrown. The height is clamped to [minimum, mGestureHeight]: with a
     * minimum of 120 and a full height of 600, y=50 gives 120, y=700 gives 600 and y=300 gives
     * 300.
     */
    private void updateInsidePanelPos(int y) {
        LayoutParams layoutParames = (LayoutParams) mViewGroup.getLayoutParams();
        Log.i(TAG, "updateInsidePanelPos y = " + y);
        int height;
        int mininum = 0;
        // The minimum is the gesture space height plus the control panel gesture height, and it is
        // read from resources on every call.
        mininum = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_gesture_space_height)
                + mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_control_panel_gesture_height);
        if (y <= mininum) {
           height = mininum;
        } else if (y >= mGestureHeight) {
            height = mGestureHeight;
        } else {
            height = y;
        }


        layoutParames.height = height;
        mFlingY = layoutParames.height;
        mViewGroup.setLayoutParams(layoutParames);

        mExpanded = false;
        Log.i(TAG, "updateInsidePanelPos:layoutParames.width:" + layoutParames.width + ",height:" + layoutParames.height + ",mFlingY:" + mFlingY);
    }

    private void updateInsidePanelToporBottom(int y, float vel) {
        Log.d(TAG, "updateInsidePanelToporBottom: y:" + y + ",vel:" + vel);
        // Clamps the release velocity symmetrically, so a flick of 9000 px/s with a 4000 px/s cap
        // starts the fling at 4000.
        if (vel > mFlingGestureMaxOutputVelocityPx) {
                vel = mFlingGestureMaxOutputVelocityPx;
        } else if (vel < -mFlingGestureMaxOutputVelocityPx) {
                vel = -mFlingGestureMaxOutputVelocityPx;
        }

        mInsidePanelFlingVelocity = vel;
        mInsidePanelFlingY = y;
        mAnimating = true;
        // The fling starts on a later turn of the Handler's loop, after the current touch event
        // returns; an ACTION_MOVE before then removes it.
        mHandler.post(mInsidePanelPerformFling);
    }

    private final Runnable mInsidePanelPerformFling = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "mInsidePanelPerformFling Runnable ");
            performInsidePanelFling(mInsidePanelFlingY,mInsidePanelFlingVelocity);
        }
    };

    private void resetLastAnimTime() {
        mAnimLastTimeNanos = System.nanoTime();
    }

    private void incrementInsideAnim(long frameTimeNanos) {
        // Choreographer frame times use the same clock as System.nanoTime, and a frame stamped
        // before the reset gives a step of 0 instead of a negative one.
        long deltaT = Math.max(frameTimeNanos - mAnimLastTimeNanos, 0);
        float deltaTime = (deltaT * 0.000000001f);
        float y = mInsidePanelAnimY;
        float vel = mInsidePanelAnimVel;
        float accel = mInsidePanelAnimAccel;

        // Constant-acceleration step, with velocity subtracted. For example, y=200, vel=1000,
        // accel=0 and a 0.016 s frame give y=184.
        mInsidePanelAnimY = y - (vel * deltaTime) - (0.5f * accel * deltaTime * deltaTime);
        mInsidePanelAnimVel = vel + (accel * deltaTime);
        mAnimLastTimeNanos = frameTimeNanos;
    }

    /**
     * Clamps a value to the range [0, 1]; NaN passes through, because both comparisons are false
     * for it.
     */
    private final float saturate(float val) {
        if (val < 0) {
            return 0;
        } else if (val > 1) {
            return 1;
        }
        return val;
    }

    private void trackMovement(MotionEvent event) {
        // Add movement to velocity tracker using raw screen X and Y coordinates instead
        // of window coordinates because the window frame may be moving at the same time.
        float offsetX = event.getRawX() - event.getX();
        float offsetY = event.getRawY() - event.getY();
        event.offsetLocation(offsetX, offsetY);
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(event);
        }
        // Undoes the shift so the event is unchanged when it returns to the caller.
        event.offsetLocation(-offsetX, -offsetY);
    }

    /**
     * Only logs; the pause hook and hidePopUpWindow below do the same.
     */
    public void updateAfterCameraResume() {
        Log.i(TAG, "updateAfterCameraResume");

    }

    public void updateAfterCameraPause() {
        Log.i(TAG, "updateAfterCameraPause");

    }

    public void hidePopUpWindow() {
        Log.i(TAG, "hidePopUpWindow");
    }

    public int getPanelMeasureWidth() {
        return mScreenWidth;
    }

    /**
     * Current panel height, never less than the minimum; before the first update mFlingY is 0, so
     * the minimum is returned.
     */
    public int getPanelMeasureHeight() {
        int minHeight = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_gesture_space_height)
                + mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_control_panel_gesture_height);
        return mFlingY >= minHeight ? mFlingY : minHeight;
    }

    /**
     * Setting mListView to null makes later setOrientation and onLayout calls skip their work, so
     * onLayout never reaches the nulled mGuideImage.
     */
    public void releaseView() {
        if (mListView != null) {
            Iterator<CameraMenuBasicView> iter = mListView.iterator();
            while (iter.hasNext()) {
                CameraMenuBasicView camera = iter.next();
                if (camera != null) {
                    camera.releaseView();
                }
            }

            mListView.clear();
            mListView = null;
        }
        removeAllViewsInLayout();
        removeAllViews();
        // Drops any velocity tracker left by a touch that never got ACTION_UP or ACTION_CANCEL.
        releaseVelocityTracker();
        mGuideImage = null;
        setBackground(null);
    }

    /**
     * Forwards the rotation to every non-null menu view in the list; null entries are skipped.
     */
    public void setOrientation(int degree, boolean isAnimation) {
        Log.i(TAG,"setOrientation: degree:"+degree);
        if (mListView != null) {
            Iterator<CameraMenuBasicView> iter = mListView.iterator();
            while (iter.hasNext()) {
                CameraMenuBasicView camera = iter.next();
                if (camera != null) {
                    camera.setOrientation(degree,isAnimation);
                }
            }
        }
    }

    public int getViewWidth() {
        return mScreenWidth;
    }

    /**
     * Returns the main panel height resource, not the current dragged height held in mFlingY.
     */
    public int getViewHeight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_mode_panel_layout_height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.i(TAG,"onLayout:width:"+(r-l)+",height:"+(b-t));
        if (mListView != null) {
            int count = mListView.size();
            // yOffset is this view's height minus the current panel height, so the guide image
            // sits where the visible panel strip starts. Only the guide image is positioned; other
            // children are not laid out here.
            int yOffset = (b-t) - getPanelMeasureHeight();
            int measuredWidth = mGuideImage.getMeasuredWidth();
            int measuredHeight = mGuideImage.getMeasuredHeight();
            int offsetX = (mScreenWidth - measuredWidth)/2;
            Log.i(TAG,"onLayout:measuredWidth:"+measuredWidth+",measuredHeight:"+measuredHeight+",offsetx:"+offsetX+",yoffset:"+yOffset);
            mGuideImage.layout(offsetX, yOffset,
                    offsetX + measuredWidth, yOffset + measuredHeight);
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        boolean done = false;
        final KeyguardManager mKM =
                (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);
        // Multi-touch and a restricted keyguard return false, so the event is not consumed.
        if ((ev.getPointerCount()>1) || (mKM.inKeyguardRestrictedInputMode()))
            return false;

        if (mCollapsing) {
            Log.i(TAG, "onTouchEvent collapsing ,so return");
            done = true;

        } else {
            done = true;
            final int action = ev.getAction();

            Rect rect = new Rect();
            int y;

            switch (action) {
                case MotionEvent.ACTION_DOWN: // 0
                    Log.d(TAG, "View MotionEvent.ACTION_DOWN mCollapsing = " + mCollapsing + ",mExpanded = "
                            + mExpanded + ",rect = "
                            + rect.contains((int) ev.getRawX(), (int) ev.getRawY()));

                    // Raw screen Y is the baseline for deltas, so they do not depend on this
                    // view's own position.
                    mLastMotionY = ev.getRawY();
                    if (!mCollapsing && mExpanded
                            && !rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        break;
                    }
                    break;
                case MotionEvent.ACTION_UP: // 1
                case MotionEvent.ACTION_CANCEL: // 3

                    // A tracker first obtained here has seen only this event, so the computed
                    // velocity comes from this event alone.
                    if (mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain();
                    }
                    Log.d(TAG, "onTouchEvent MotionEvent.ACTION_UP = ");
                    mTouchDown = false;
                    y = (int) ev.getRawY();
                    float dy = y - mLastMotionY;
                    mViewDelta = (int)dy;
                    trackMovement(ev);
                    // Units of 1000 give pixels per second, the same units as the loaded velocity
                    // dimensions.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float yVel = mVelocityTracker.getYVelocity();
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;

                    Log.d(TAG, "ontouch mFlingY = " + mFlingY);

                    int mininum;

                    mininum = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_gesture_space_height)
                            + mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_control_panel_gesture_height);
                    // Only a height strictly between the minimum and full height gets a fling,
                    // starting from mFlingY minus the release delta. At either end the state is
                    // settled directly, and a height at full marks the panel expanded.
                    if (mFlingY > mininum && mFlingY < mGestureHeight) {
                        Log.d(TAG, "ontouch mFlingY = " + mFlingY);
                        updateInsidePanelToporBottom(mFlingY - mViewDelta, yVel);
                    } else {
                        if (mFlingY == 0) {
                            mExpandedVisible = false;
                        }
                        mAnimating = false;
                        mCollapsing = false;
                        if (mFlingY >= mGestureHeight) {
                            mExpanded = true;
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE: // 2
                    if (mTouchDown) {
                        Log.e(TAG, "onTouchEvent mTouchDown is true,so return");
                        break;
                    }
                    Log.i(TAG, "onTouchEvent MotionEvent.ACTION_MOVE:");
                    // A new drag cancels any pending fling and the frame callback, so the finger
                    // takes over from a running animation.
                    mHandler.removeCallbacks(mInsidePanelPerformFling);
                    mChoreographer.removeCallbacks(Choreographer.CALLBACK_ANIMATION, mInsideAnimationCallback, null);
                    mAnimating = false;
                    if (mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain();
                    }

                    if (!mExpandedVisible) {
                        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        }
                        mExpandedVisible = true;
                    }

                    int deltaY = (int) ev.getRawY() - (int) mLastMotionY;
                    int top = getTop() - deltaY;
                    int bottom = getBottom() - deltaY;
                    int height = 0, pos = 0;
                    Log.i(TAG,"onTouchEvent ACTION_MOVE: top:"+top+",bottom:"+bottom+",height:"+getPanelMeasureHeight());

                    if (top > getPanelMeasureHeight()) {
                        top = getPanelMeasureHeight();
                        int tempY = top - getPanelMeasureHeight();
                    }
                    mLastMotionY = (int) ev.getRawY();
                    height = getPanelMeasureHeight();
                    // Each move changes the height by the opposite of the finger delta: with a
                    // current height of 300, moving down 20 px gives 280 and moving up 20 px gives
                    // 320.
                    pos = height - deltaY;
                    updateInsidePanelPos(pos);
                    trackMovement(ev);
                    break;
            }
        }

        return done;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.i(TAG,"onInterceptTouchEvent");
        // Returns false so child views receive events first; this view handles only those that
        // reach its onTouchEvent.
        return false;
    }

    /**
     * Nulling the field makes a second call do nothing.
     */
    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

}
