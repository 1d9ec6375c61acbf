/*
 * Implements a camera mode picker that the user drags up from a handle to show a paged, editable
 * grid of capture modes, and that closes again by fling, tap or method call. During a drag,
 * onInterceptTouchEvent and onTouchEvent resize the inner gesture panel directly. On release they
 * pass the height and velocity to a Choreographer frame loop, which steps the motion each frame
 * until the panel reaches zero or full height. The chosen mode lives in a CameraMenuOptionEntity,
 * which drives the handle's title or icon and the shutter button bitmap; the bitmap changes
 * through a two-half 3D rotation. The ordered mode list for each camera id is kept in the global
 * SharedPreferences as a size key plus indexed keys, read and repaired by loadArray and rewritten
 * when edits are committed. setCameraUIListener must run before any touch, shelter or menu call,
 * and after release the panel must not be used, since release nulls the context, handler and
 * listener.
 */
package com.oppo.camera.ui.menu.newmode;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.oppo.camera.CameraProcessManager;
import com.oppo.camera.NetLocationPermissionDialog;
import com.oppo.camera.R;
import com.oppo.camera.download.LocalDownloadinfo;
import com.oppo.camera.statistics.CameraStatisticsUtil;
import com.oppo.camera.ui.CameraConfig;
import com.oppo.camera.ui.CameraUIManager;
import com.oppo.camera.ui.CameraUITool;
import com.oppo.camera.ui.control.CameraControlUIManager;
import com.oppo.camera.ui.control.ShutterButton;
import com.oppo.camera.ui.menu.CameraMenuOptionEntity;
import com.oppo.camera.ui.menu.CameraMenuOptionInfo;
import com.oppo.camera.ui.menu.OptionItemInfo;
import com.oppo.camera.ui.menu.PopUpWindowManager;

import java.util.ArrayList;

/**
 * Serves as the callback target for the drag grid, its adapter, the horizontal scroller, the
 * option entity and the location permission dialog, so most state changes in those views come back
 * through the overrides below.
 */
public class CameraNewModeMenuPanel extends LinearLayout implements
                                                        NetLocationPermissionDialog.LocationPermissionDialogListener,
                                                        CameraMenuOptionEntity.CameraMenuOptionEntityListener,
                                                        DragAdapter.UpdateGridListner,
                                                        DragGrid.NewModeMenuListener,
                                                        HorizontalScrollGridView.GetNewModePanelAnimatingListener,
                                                        OppoSlidingDrawer.OppoSlidingDrawerListener {
    private static final String TAG = "CameraNewModeMenuPanel";
    /**
     * Message code handled by mHandler, whose arg1 carries the target height passed to
     * updateInsidePanelPos.
     */
    private static final int    MSG_EXPENDEDVIEW = 1;
    public static final int REAR_CAMERA_TOTAL_LOCAL = 1;

    private DragAdapter              mDragAdapter;

    private OppoSlidingDrawer    mSlidingDrawer; // sliding drawer
    private FrameLayout          mHandlerDrawer;
    private HorizontalScrollGridView     mHorizontalScrollView;
    private ImageView            mSeperationLine;
    private ImageView            mGestureSeperationLine;
    private RelativeLayout mIndicatorLayout;
    private RelativeLayout mSeperationLayout;
    private Choreographer          mChoreographer;
    private final int SLIDE_SHOW_HEIGHT = 300;
    private WindowManager          mWindowManager;
    private RelativeLayout                 mShelterLayout;
    private ImageView             mShelterSeperateLine;
    private ImageView                 mShelterSeperateLine169;
    private ImageView             mGesturePanelLine;
    private CameraMenuOptionEntity mCameraMenuOptionEntity;
    private DragGrid         mDragGrid;
    private ImageView     mImageIcon;
    private ImageView                  mTopSeperatline;
    private TextView             mGestureTitle;
    private ImageView mGestureIcon;
    private FrameLayout        mGesturePanel;
    private RelativeLayout       mHandlerContent;
    /**
     * Option index whose shutter icon SwapViews shows halfway through the flip; applyRotation sets
     * it before the first half starts.
     */
    private int                  mSwitchNextIndex;
    private RelativeLayout mProgressSpinner;
    private TextView progressTextView;
    /**
     * Number of modes after the first that loadArray restores for the rear camera when the stored
     * list does not start with common, so a rebuilt rear list has at most six entries.
     */
    public static final int   DEFAULT_FACTORY_MODE_COUNT_EXCEPTION_COMMON = 5;

    /**
     * True between showShelterBg and hideShelterBg, and cleared on pause; it makes sure each
     * PopUpWindowManager begin and end call fires once per opening, even though showShelterBg runs
     * on every frame.
     */
    private boolean mIsSheltered;
    /**
     * Set by changeUiAccordingToPreviewSize; the shelter and separator helpers use it to choose
     * the translucent overlay styling over the opaque one.
     */
    private boolean mIsFullScreen;
    /**
     * True when the selected mode is anything other than common; the handle then shows the mode
     * title instead of the gesture icon.
     */
    private boolean mIsSwicthCapMode;
    private boolean mForce;
    private CameraControlUIManager.CurrentCapModeBitmapListener mCurrentCapModeBitmapListener;
    /**
     * Mode remembered by forceAddCameraMode when no list is stored yet; the first-run front-camera
     * path in loadArray appends it to the default list.
     */
    private String mFroceAddMode;

    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    private static final int INVALID_POINTER = -1;

    private int mScreenHeight;
    private int mTouchSlop;

    /**
     * Pointer id captured on ACTION_DOWN; a move event that no longer contains this pointer is
     * ignored by the slop check.
     */
    private int mActivePointerId = INVALID_POINTER;
    /**
     * REST or SCROLLING; onInterceptTouchEvent claims the gesture only in SCROLLING, after which
     * onTouchEvent gets the remaining events.
     */
    private int mTouchState = TOUCH_STATE_REST;
    private float mLastMotionX;
    /**
     * Raw screen Y of the last processed touch; raw values stay valid while this view changes
     * height under the finger, where local Y would shift.
     */
    private float mLastMotionY;
    private int mType = -1;
    private boolean mCanScroll = false;
    /**
     * Camera id given to initializeModeMenu; it picks the storage prefix when edits are saved
     * later.
     */
    private int mCameraId;

    /**
     * Only its isFinished state is read, on ACTION_DOWN, to choose the initial touch state.
     */
    private Scroller mScroller;
    /**
     * Obtained lazily on the first drag move or release, and recycled right after the release
     * velocity is read, so each drag starts with an empty tracker.
     */
    private VelocityTracker mVelocityTracker;
    private CameraUIManager mCameraUIManager = null;
    private CameraUIManager.CameraUIListener mCameraUIListener = null;
    private Context mContext = null;
    /**
     * Cleared by enableCameraModeMenu(false); both touch handlers and getMenuPanelEnable read it.
     */
    private boolean mEnabled = true;
    private boolean mIsFirstTimeDraw = false;

    /**
     *dimens of the inside panel for its two states (expanded and collapsed),
     *all animation values are calculated from them
     */

    private int mGestureHeight;//gesture panel height when expanded
    private int mDownBounceMinHeight;//when down-bounce,min animate height
    private int mDownBounceMaxHeight;//when down-bounce,max animate height
    private int mHideHeightOffset;
    /**
     *fling_expand_min_velocity  which specs for user animate to max height velocity
     *fling_collapse_min_velocity which specs for user animate to min height velocity
     *collapse_min_display_fraction which specs for pixels value,when height lower middle value
     *,then animate to min height
     *expand_min_display_fraction which specs for pixels value,when height higher middle value
     *,then animate to max height
     *expand_accel which specs for animate velocity pixels accelerated when expands
     *collapse_accel which specs for animate velocity pixels accelerated when collapses simulating gravity
     */
    private float mSelfCollapseVelocityPx;
    private float mSelfExpandVelocityPx;
    private float mFlingExpandMinVelocityPx;
    private float mFlingCollapseMinVelocityPx;
    private float mCollapseMinDisplayFraction;
    private float mExpandMinDisplayFraction;
    private float mExpandAccelPx;
    private float mCollapseAccelPx;
    private float mFlingGestureMaxXVelocityPx;
    private float mFlingGestureMaxOutputVelocityPx;

    /**
     *current height of the gesture panel
     */
    private int mFlingY;

    private float mScrollBit;

    /**
     *panel state flags, mCollapsing is set while collapsing
     **/
    private boolean mCollapsing = false;
    /**
     * Set only when the panel reaches full height, either in doInsideAnimation or on a release at
     * full height. Every updateInsidePanelPos call clears it, so it must be set after the last
     * resize.
     */
    private boolean mExpanded = false;
    private boolean mTouchDown = false;
    private boolean mAnimating = false;
    /**
     * Set on the first drag move and cleared when the panel closes or hideShelterBg ends the popup
     * session; getModeMenuExpanding reports it.
     */
    private boolean mExpandedVisible = false;
    /**
     * Set by a down touch on the collapsed panel and cleared once the finger moves past the slop.
     * If it is still set on release, the panel plays the short tap bounce instead of following a
     * drag.
     */
    private boolean mIsDownUpAnimate = false;
    /**
     * While set, drag moves are ignored and a release calls onCameraShutterButtonLongClickReleased
     * on the listener instead of settling the panel.
     */
    private boolean isBurstShot = false;
    /**
     * When set, both touch handlers return true right after their initialization check, so the
     * panel cannot be dragged.
     */
    private boolean isVideoFromThirdApp = false;

    /**
     * View and position of a selection held back while the location permission dialog is up;
     * executeAllow replays them and resets them to null and -1.
     */
    private View mParam1ForDialog = null;
    private int mParam2ForDialog = -1;

    /**
     *these animate variables are used by the
     *inside panel animation whether collapse or expand, with input velocity
     *and accel the panel's current height is calculated on each frame
     */
    private float mInsidePanelAnimY;//current height
    private float mInsidePanelAnimVel;//current animated velocity
    private float mInsidePanelAnimAccel;//current animated accelerated velocity

    /**
     *these animate variables are used by
     *performInsidePanelFling
     */
    private int mInsidePanelFlingY;//input fling's y
    private float mInsidePanelFlingVelocity;//input fling's velocity specs for input speed

    /**
     *distance moved since the last motion y
     */
    private int mViewDelta;

    /***
    animating time sequence collection
    */
    long    mAnimLastTimeNanos;

    private CameraPanelViewGroup mCameraPanelViewGroup;
    /**
     * Hooks that let the owner veto an action before the panel carries it out.
     */
    public interface CameraNewModeMenuPanelListener{
         /**
         * @return should return true if the event is to be intercepted by CameraNewModeMenuPanel
         */
         boolean beforeDownLoadClicked();
         /**
          * Called with the value of the tapped mode before it is selected; returning true cancels
          * the selection, so the title, option index, statistics and shutter icon stay as they
          * were.
          */
         boolean beforeOnItemSelected(String mode);
     }

    private CameraNewModeMenuPanelListener mCameraNewModeMenuPanelListener = null;
    public void setCameraNewModeMenuPanelListener(CameraNewModeMenuPanelListener cameraNewModeMenuPanelListener) {
        mCameraNewModeMenuPanelListener = cameraNewModeMenuPanelListener;
    }

    public CameraNewModeMenuPanel(Context context) {
         this(context, null);
    }

    /**
     * Reads the screen height, touch slop and animation dimensions once. Choreographer.getInstance
     * binds to the calling thread's Looper, so the panel must be built on a Looper thread, and its
     * frame callbacks then run on that thread.
     */
    public CameraNewModeMenuPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mDragAdapter = new DragAdapter(mContext);

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mScreenHeight = wm.getDefaultDisplay().getHeight();

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mScroller = new Scroller(context);

        mChoreographer = Choreographer.getInstance();

        loadPanelViewDimens();

        Log.i(TAG, "CameraNewModeMenuPanel construct");
    }

    /**
     *these dimens are used by the inside panel animation
     */
    private void loadPanelViewDimens() {
        // getDimension returns display-scaled float pixels, so the velocities and accelerations
        // are in pixels per second and pixels per second squared, matching incrementInsideAnim,
        // where the time step is in seconds; getFraction with base 1 returns the raw fraction.
        Resources res = mContext.getResources();
        mGestureHeight = res.getDimensionPixelSize(R.dimen.newmenu_mode_panel_layout_height);
        //when down bounce,use ui value not be computed
        mDownBounceMinHeight = res.getDimensionPixelSize(R.dimen.newmenu_down_bounce_animate_min_height);
        mDownBounceMaxHeight = res.getDimensionPixelSize(R.dimen.newmenu_down_bounce_animate_max_height);
        mHideHeightOffset = res.getDimensionPixelSize(R.dimen.newmenu_down_hide_height_offset);
        Log.i(TAG,"loadDimens:mGestureHeight:"+mGestureHeight+",mDownBounceMaxHeight:"+mDownBounceMaxHeight);
        mSelfExpandVelocityPx = res.getDimension(R.dimen.self_expand_velocity);
        mSelfCollapseVelocityPx = res.getDimension(R.dimen.self_collapse_velocity);
        mFlingExpandMinVelocityPx = res.getDimension(R.dimen.fling_expand_min_velocity);
        mFlingCollapseMinVelocityPx = res.getDimension(R.dimen.fling_collapse_min_velocity);
        mCollapseMinDisplayFraction = res.getFraction(R.dimen.collapse_min_display_fraction, 1, 1);
        mExpandMinDisplayFraction = res.getFraction(R.dimen.expand_min_display_fraction, 1, 1);
        mExpandAccelPx = res.getDimension(R.dimen.expand_accel);
        mCollapseAccelPx = res.getDimension(R.dimen.collapse_accel);
        mFlingGestureMaxXVelocityPx = res.getDimension(R.dimen.fling_gesture_max_x_velocity);
        mFlingGestureMaxOutputVelocityPx = res.getDimension(R.dimen.fling_gesture_max_output_velocity);
    }

    /**
     * Looks up the child views of the inflated layout and wires the grid and scroller back to this
     * panel. The progress spinner starts gone; doInsideAnimation shows it when the panel opens
     * with no initial items, and initializeModeMenu hides it again.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHandlerContent = (RelativeLayout) findViewById(R.id.content);
        mGesturePanel = (FrameLayout) findViewById(R.id.parent_gesture_panel);
        mGestureIcon = (ImageView) findViewById(R.id.gestures_icon);
        mGestureIcon.setContentDescription(mContext.getResources().getString(R.string.accessibility_mode_picker));
        mTopSeperatline = (ImageView) findViewById(R.id.separate_line);
        // Stays hidden until showShelterBg makes it visible; hideShelterBg hides it again.
        mTopSeperatline.setVisibility(View.INVISIBLE);
        mGestureTitle = (TextView) findViewById(R.id.gestures_title);
        mGestureTitle.setContentDescription(mContext.getResources().getString(R.string.accessibility_mode_picker));
        mHandlerDrawer = (FrameLayout) findViewById(R.id.gestures_frameLayout);
        mHorizontalScrollView = (HorizontalScrollGridView) findViewById(R.id.scrollView);
        mHorizontalScrollView.setHorizontalScrollBarEnabled(false);
        mHorizontalScrollView.setGetNewModePanelAnimatingListener(this);
        mHorizontalScrollView.setVisibility(View.VISIBLE);
        mProgressSpinner = (RelativeLayout) findViewById(R.id.progress_layout);
        progressTextView = (TextView) findViewById(R.id.progress_textView);
        progressTextView.setText(mContext.getResources().getString(R.string.progress_text));
        mProgressSpinner.setVisibility(View.GONE);
        mDragGrid = (DragGrid) findViewById(R.id.gridview);
        mDragGrid.setNewModeMenuListener(this);
        mDragGrid.setParent(mHorizontalScrollView);
        mIndicatorLayout = (RelativeLayout) findViewById(R.id.indicator_layout);
        mHorizontalScrollView.setIndicatorLayout(mIndicatorLayout,null);
        mShelterSeperateLine169 = (ImageView) findViewById(R.id.shelter_seperate169);
        Log.i(TAG,"onFinishInflate");

    }

    /**
     * Switches between full-screen preview styling, where the panel lies translucently over the
     * preview, and the normal opaque styling. It first collapses any open menu. It reads
     * mShelterLayout and mGesturePanelLine, which only setCameraUIListener supplies, so that call
     * must come first.
     */
    public void changeUiAccordingToPreviewSize(boolean full){
        Log.i(TAG,"changeUiAccordingToPreviewSize: full:"+full);
        hideModeMenuPopup();

        if (full) {
            mIsFullScreen = true;
            mShelterLayout.setBackgroundColor(Color.parseColor("#00191919"));

            mHandlerDrawer.setBackgroundColor(Color.parseColor("#00191919"));
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mHandlerContent.getLayoutParams();
            int total_height = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_mode_panel_layout_height);
            int bottom_height = 0;
            // The content grows by two handle heights only while it is at its base height, so
            // repeated full-screen calls do not stack. With a 300 px base and a 20 px handle, the
            // first call gives 340 px, and a second call sees 340 and adds nothing.
            if (lp.height == total_height) {
                bottom_height = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_control_panel_gesture_height)*2;
                RelativeLayout.LayoutParams lpl = (RelativeLayout.LayoutParams)mIndicatorLayout.getLayoutParams();
                // The indicator is raised by the same amount and only in the same case, so it
                // stays aligned with the taller content.
                lpl.bottomMargin = lpl.bottomMargin + mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_control_panel_gesture_height)*2;
                mIndicatorLayout.setLayoutParams(lpl);
            }
            lp.height = lp.height + bottom_height;
            mHandlerContent.setLayoutParams(lp);
            mHandlerContent.setBackgroundColor(Color.parseColor("#7f191919"));
            mHorizontalScrollView.setBackgroundColor(Color.parseColor("#00191919"));
            mShelterLayout.setVisibility(View.VISIBLE);
            mShelterSeperateLine169.setVisibility(View.VISIBLE);
            mGesturePanelLine.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gesture_panel_layout_line_full));
            mGesturePanelLine.setVisibility(View.VISIBLE);
        } else {
            mIsFullScreen = false;
            mShelterLayout.setBackgroundColor(0xff000000);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mHandlerContent.getLayoutParams();
            int total_height = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_mode_panel_layout_height);
            int bottom_height = 0;
            // The opposite of the full-screen branch: the two extra handle heights are removed
            // only when the content is taller than its base. So 340 px returns to 300 px and 300
            // px stays 300 px.
            if (lp.height > total_height) {
                bottom_height = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_control_panel_gesture_height)*2;
            }
            lp.height = lp.height - bottom_height;
            mHandlerContent.setLayoutParams(lp);
            mHandlerContent.setBackgroundColor(Color.parseColor("#00191919"));
            mHorizontalScrollView.setBackgroundResource(R.drawable.horzontal_background);
            mHandlerDrawer.setBackgroundColor(Color.parseColor("#FF000000"));
            RelativeLayout.LayoutParams lpl = (RelativeLayout.LayoutParams)mIndicatorLayout.getLayoutParams();
            // The indicator margin is set outright to one handle height rather than reduced, which
            // undoes any full-screen offset whatever its size.
            lpl.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_control_panel_gesture_height);
            mIndicatorLayout.setLayoutParams(lpl);
            mShelterSeperateLine169.setVisibility(View.INVISIBLE);
            mGesturePanelLine.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gesture_panel_layout_line));

            mGesturePanelLine.setVisibility(View.VISIBLE);
            hideShelterBg();
        }

        // The handle shows the mode title for any mode other than common, and the gesture icon
        // otherwise.
        if (mIsSwicthCapMode) {
            mGestureTitle.setVisibility(View.VISIBLE);
            mGestureIcon.setVisibility(View.INVISIBLE);
        } else {
            mGestureTitle.setVisibility(View.INVISIBLE);
            mGestureIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     *animates the expanded panel back to its collapsed state
     */
    private void animateInsideCollapse() {
        // Starts the collapse from where the panel currently is: from the live animation height if
        // a fling or bounce is running, or from one pixel below full height when expanded.
        // Starting below full height keeps doInsideAnimation from treating the first frame as
        // fully open. Otherwise it starts from zero, and the first frame ends at once.
        mCollapsing = true;
        final int y;
        if (mAnimating) {//if it is from down-bounce
            y = (int) mInsidePanelAnimY;
        } else if (mExpanded) {
            y = mGestureHeight - 1;//max value
        } else {
            y = 0;
        }
        performInsidePanelFling(y, mSelfCollapseVelocityPx);
    }

    /**
     *this is to do fling action,which like touch move action
     */
    private void performInsidePanelFling(int y,float vel) {
        // Seeds the frame loop with a start height and velocity and picks the acceleration. A
        // positive velocity lowers the height, matching screen Y, where a downward finger gives a
        // positive VelocityTracker value. A fast upward fling, or a height past the expand
        // threshold without a strong downward fling, gets a negative acceleration, which raises
        // the height toward full; every other case gets a positive acceleration toward zero.
        Log.i(TAG, "View performInsidePanelFling y = " + y + ", vel = " + vel);
        mInsidePanelAnimY = y;
        mInsidePanelAnimVel = vel;
        showShelterBg();

        // The threshold is mGestureHeight times one minus the collapse fraction. With a 600 px
        // height and a fraction of 0.25 it is 450 px, so a release at 500 px with a gentle
        // downward speed still opens the panel.
        if ((vel < -mFlingCollapseMinVelocityPx) || (y > mGestureHeight * (1.0f - mCollapseMinDisplayFraction)
                && (vel < mFlingExpandMinVelocityPx))) {
            mInsidePanelAnimAccel = -mExpandAccelPx;
            // It's going down. Set a minimum velocity.
            if (vel > 0) {
                mInsidePanelAnimVel = 0;
            }
        } else {
            mInsidePanelAnimAccel = mCollapseAccelPx;
            // It's going up. Set a minimum velocity.
            if (vel < 0) {
                mInsidePanelAnimVel = 0;
            }
        }
        // A collapse request overrides the choice above with the negative acceleration and drops
        // any negative start velocity. The height then starts falling at the positive
        // self-collapse velocity, and the acceleration eats into that velocity frame by frame.
        if (mCollapsing) {
            mInsidePanelAnimAccel = -mExpandAccelPx;
            if (vel < 0) {
                mInsidePanelAnimVel = 0;
            }
        }
        // The clock is reset and any pending frame is removed before posting. This keeps a single
        // callback chain running and makes the first time step start from now rather than from an
        // earlier animation.
        resetLastAnimTime();
        mChoreographer.removeCallbacks(Choreographer.CALLBACK_ANIMATION,
                mInsideAnimationCallback, null);
        mChoreographer.postCallback(Choreographer.CALLBACK_ANIMATION, mInsideAnimationCallback, null);
    }

    /**
     * it is to do animate from 0~max, one frame per call
      */
    private void doInsideAnimation(long frameTimeNanos) {
        // Runs one frame: it steps the motion, then either snaps to collapsed, snaps to fully
        // open, or applies the height and posts the next frame. Neither end branch reposts, which
        // stops the chain.
        incrementInsideAnim(frameTimeNanos);
        // Reaching zero resets all animation values and state flags and restores the collapsed
        // styling; updateInsidePanelPos(0) clamps the real height up to the handle minimum.
        if (mInsidePanelAnimY <= 0) {
            mInsidePanelAnimY = 0;
            mInsidePanelAnimAccel = 0;
            mInsidePanelAnimVel = 0;
            updateInsidePanelPos(0);

            mExpandedVisible = false;
            mAnimating = false;
            mCollapsing = false;
            mIsDownUpAnimate = false;
            hideShelterBg();
            hideSeperateline();
            Log.d(TAG,"doInsideAnimation mInsidePanelAnimY is smaller 0,so reset and return");
            return;
        } else if (mInsidePanelAnimY > mGestureHeight-1) {//fully expanded
            // The animation height is reset to zero on full opening too, and that is what
            // isNewModePanelMoving reads to report that the panel has stopped.
            mInsidePanelAnimY = 0;
            mInsidePanelAnimAccel = 0;
            mInsidePanelAnimVel = 0;
            mChoreographer.removeCallbacks(Choreographer.CALLBACK_ANIMATION,
                    mInsideAnimationCallback, null);
            updateInsidePanelPos(mGestureHeight);

            mAnimating = false;
            mCollapsing = false;
            // This must come after updateInsidePanelPos, because that call clears mExpanded.
            mExpanded = true;
            mExpandedVisible = false;
            showSeperateline();
            // An empty initial item list means no modes have been supplied yet, so the spinner
            // shows until initializeModeMenu receives them.
            if (mDragGrid.getInitList().size() == 0) {
                mProgressSpinner.setVisibility(View.VISIBLE);
            }

            Log.i(TAG,"doInsideAnimation: y is large totalheight,so return");
            return;
        } else {
            updateInsidePanelPos((int)mInsidePanelAnimY);
            mChoreographer.postCallback(Choreographer.CALLBACK_ANIMATION, mInsideAnimationCallback,
                    null);
        }
    }

    /**
     *this resolve changing inside panel's height to invoke root panel to adjust layout
     */
    private void updateInsidePanelPos(int y) {
        // Applies a height to the gesture panel and to this view, clamped between the handle
        // minimum (gesture space plus handle height) and mGestureHeight. With a 40 px minimum and
        // a 600 px maximum, 25 gives 40, 700 gives 600 and 300 stays 300. The clamped value goes
        // into mFlingY for the release logic in onTouchEvent. This view's own layout params are
        // cast to RelativeLayout.LayoutParams, so its parent must be a RelativeLayout.
        LayoutParams lpl = (LayoutParams) mGesturePanel
                .getLayoutParams();
        int bottom_height = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_gesture_space_height)
                            + mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_control_panel_gesture_height);
        if (y <= bottom_height) {//hide gesturepanel
            lpl.height = bottom_height;
        } else if (y >= mGestureHeight) {//show gesturepanel
            lpl.height = mGestureHeight;
        } else {//normal case
            lpl.height = y;
            // Only an in-between height calls resetsetFinished(false) on the grid; the clamped
            // ends leave the grid's state unchanged.
            mDragGrid.resetsetFinished(false);
        }
        mFlingY = lpl.height;
        mGesturePanel.setLayoutParams(lpl);
        showShelterBg();

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.height = lpl.height;
        setLayoutParams(lp);

        mExpanded = false;
    }

    /**
     * clamps the velocity and posts a fling with it
     */
    private void updateInsidePanelToporBottom(int y,float vel) {
        // Limits the release velocity to plus or minus mFlingGestureMaxOutputVelocityPx and stores
        // it with the start height. The fling is posted on mHandler, so it starts after the
        // current touch event returns. Setting mAnimating makes a collapse requested while it runs
        // start from the live animation height.
        if (vel > mFlingGestureMaxOutputVelocityPx) {
            vel = mFlingGestureMaxOutputVelocityPx;
        } else if (vel < -mFlingGestureMaxOutputVelocityPx) {
            vel = -mFlingGestureMaxOutputVelocityPx;
        }
        mInsidePanelFlingVelocity = vel;
        mInsidePanelFlingY = y;
        mAnimating = true;
        mHandler.post(mInsidePanelPerformFling);
    }

    /**
     * it is to set start of animate time sequence
     */
    private void resetLastAnimTime() {
        // Uses System.nanoTime, the time base of Choreographer frame times, so the first time step
        // is the gap since the fling began.
        mAnimLastTimeNanos = System.nanoTime();
    }

    /**
     * advances the inside panel animation by the elapsed time
     */
    private void incrementInsideAnim(long frameTimeNanos) {

        // Steps constant-acceleration motion: y' = y − v·dt − ½·a·dt² and v' = v + a·dt, with dt
        // in seconds and never negative. Example: y = 300 px, v = 1000 px/s, a = 2000 px/s² and dt
        // = 0.016 s give y' ≈ 300 − 16 − 0.256 ≈ 283.7 and v' = 1032.
        long deltaNanos = Math.max(frameTimeNanos - mAnimLastTimeNanos, 0);
        float dt = deltaNanos * 0.000000001f;

        float y = mInsidePanelAnimY;
        float vel = mInsidePanelAnimVel;
        float accel = mInsidePanelAnimAccel;
        // During the tap bounce, once the height passes mDownBounceMaxHeight, the velocity is set
        // to that height's pixel value and the acceleration's sign is flipped, turning the rise
        // into a fall. This repeats on every frame the height stays above the limit.
        if (mIsDownUpAnimate && (mInsidePanelAnimY > mDownBounceMaxHeight)) {//when down bounce animate,to slow velocity
            mInsidePanelAnimVel = mDownBounceMaxHeight;
            vel = mInsidePanelAnimVel;
            mInsidePanelAnimAccel = -accel;
            accel = mInsidePanelAnimAccel;
        }

        mInsidePanelAnimY = y - vel * dt - 0.5f * accel * dt * dt;
        // Tells the grid whether the height is below mHideHeightOffset, but only when the
        // listener's isMtkPlatform() returns true; otherwise the flag is set to false. The
        // listener must be set here.
        if (mCameraUIListener.isMtkPlatform()&&mInsidePanelAnimY < mHideHeightOffset) {
            mDragGrid.setIncrementAnimAccess(true);
        } else {
            mDragGrid.setIncrementAnimAccess(false);
        }
        mInsidePanelAnimVel = vel + accel * dt;
        mAnimLastTimeNanos = frameTimeNanos;
    }

    private final float saturate(float f) {
        if (f < 0) {
            f = 0f;
        } else {
            if (f > 1) {
                f = 1f;
            }
        }
        return f;
    }

    /**
     * it is to update the panel position on MSG_EXPENDEDVIEW
     */
    private Handler mHandler = new Handler() {
        // Built with the no-argument Handler constructor, so it runs on the Looper of the thread
        // that created the panel.
        @Override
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

    /**
     * it is to perform the pending fling
     */
    private Runnable mInsidePanelPerformFling = new Runnable() {
        // Deferred entry point for updateInsidePanelToporBottom; it reads the stored height and
        // velocity when it runs, not when it was posted.
        @Override
        public void run() {
            performInsidePanelFling(mInsidePanelFlingY,
                    mInsidePanelFlingVelocity);
        }
    };

    /**
     * it runs one animation frame with the choreographer frame time
     */
    private final Runnable mInsideAnimationCallback = new Runnable() {
        // Uses the Choreographer's frame time rather than the current clock, so each step matches
        // the display's frame timing.
        @Override
        public void run() {
            doInsideAnimation(mChoreographer.getFrameTimeNanos());
        }
    };

    /**
     * it is to track touch move action in screen coordinates
     */
    private void trackMovement(MotionEvent event) {
        // Offset the fake x/y by the screen offset
        final float offsetX = event.getRawX() - event.getX();
        // The tracker gets the event in screen coordinates, because the view resizes during the
        // drag and local Y would move with it. The offset is undone afterwards, so the caller's
        // event is left as it was.
        final float offsetY = event.getRawY() - event.getY();
        event.offsetLocation(offsetX, offsetY);
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(event);
        }
        event.offsetLocation(-offsetX, -offsetY);
    }

    public void notifyNewPlugin() {
        if (mDragGrid != null) {
            mDragGrid.notifyNewPlugin();
        }
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setBurstShot(boolean hit) {
        this.isBurstShot = hit;
    }

    public void setCameraEntryTypeForVideo(boolean isVideo) {
        isVideoFromThirdApp = isVideo;
    }

    /**
     * Decides whether the panel takes a gesture from its children. In edit mode every event goes
     * to the drag grid; an uninitialized camera or a third-party video session swallows
     * everything; a disabled panel passes everything on. Otherwise it records the down position
     * and claims the gesture once the finger moves vertically more than twice the touch slop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        boolean result = false;

        if (mDragAdapter.isEidtMode()) {//not handled in edit mode
            Log.e(TAG,"view onInterceptTouchEvent is in edit mode ,so return");
            return false;
        } else if (!mCameraUIListener.getIsFirstTimeInitialized()){
            Log.i(TAG,"onInterceptTouchEvent is not initial,so return");
            return  true;
        } else if (isVideoFromThirdApp) {
            Log.i(TAG, "onInterceptTouchEvent is video from third app,so return");
            return true;
        } else if (!mEnabled) {
            Log.d(TAG, "onInterceptTouchEvent mEnabled action = " + action + " mEnabled: " + mEnabled);
            return result;
        } else if ((action == MotionEvent.ACTION_MOVE)
                && (mTouchState != TOUCH_STATE_REST)) {
            return result;
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {

                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                if (pointerIndex == -1) {//active pointer is not in this event
                    break;
                }
                final float y = ev.getRawY();

                final int yDiff = (int) Math.abs(y - mLastMotionY);
                // With a touch slop of 8 px, the finger must travel more than 16 px vertically
                // before the panel takes over.
                final boolean yMoved = yDiff > mTouchSlop * 2;

                if (yMoved) {
                    mTouchState = TOUCH_STATE_SCROLLING;

                    // During a burst shot the shelter stays hidden even though the gesture is
                    // claimed.
                    if (!isBurstShot) {
                        showShelterBg();
                    }

                    mLastMotionY = y;
                    mIsDownUpAnimate = false;
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                final float y = ev.getRawY();
                mLastMotionY = y;
                // A down touch on the collapsed, enabled panel arms the tap bounce; a later move
                // past the slop disarms it.
                if (!mExpanded && mEnabled) {
                    mIsDownUpAnimate = true;
                }

                mActivePointerId = ev.getPointerId(0);
                // If the scroller were still running, the down touch would continue that scroll
                // and be claimed at once.
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
                        : TOUCH_STATE_SCROLLING;
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release the drag
                mTouchState = TOUCH_STATE_REST;
                mActivePointerId = INVALID_POINTER;

                // A release without a qualifying move plays the tap bounce: a fling from
                // mDownBounceMinHeight with a fixed negative velocity, whose handling is then
                // decided by performInsidePanelFling.
                if (mIsDownUpAnimate) {
                    updateInsidePanelToporBottom(mDownBounceMinHeight, -354.0f);
                    mTouchState = TOUCH_STATE_REST;
                }
                break;
        }
        // The gesture is claimed only while scrolling, and onTouchEvent then receives the rest of
        // it.
        result = mTouchState != TOUCH_STATE_REST;
        return  result;
    }

    /**
     * onTouchEvent, which just turn panel open or collapsing
     * when finger paused
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Follows a drag by resizing the panel directly and, on release, either completes a
        // partial opening with a fling or settles the final state. Multi-touch, and a disabled
        // panel outside burst shots, return false. A missing listener, an uninitialized camera, a
        // third-party video session or a running collapse consume the event without acting on it.
        // Edit mode returns false so the grid keeps the event.
        boolean result = false;
        if (ev.getPointerCount() > 1) {
            Log.i(TAG, "onTouchEvent getPointerCount is larger than 1,so return"+ev.getPointerCount());
            return result;
        } else if (mCameraUIListener == null) {
            Log.i(TAG, "onTouchEvent mCameraUIListener is null,so return");
            result = true;
            return result;
        } else if (!mCameraUIListener.getIsFirstTimeInitialized()){
            Log.i(TAG,"onTouchEvent is not initial,so return");
            result = true;
            return result;
        } else if (isVideoFromThirdApp) {
            Log.i(TAG, "onInterceptTouchEvent is video from third app,so return");
            result = true;
            return result;
        } else if (mCollapsing) {
            Log.i(TAG,"onTouchEvent collapsing ,so return");
            result = true;
            return result;
        } else if ((!mEnabled) && (!isBurstShot)) {
            Log.i(TAG, "onTouchEvent mEnabled : " + mEnabled);
            return result;
        }

        if (mDragAdapter.isEidtMode()) {
            return result;
        }

        final int action = ev.getAction();
        Rect rect = new Rect();
        mGesturePanel.getGlobalVisibleRect(rect);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (!mCollapsing && mExpanded && !rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                }
                if (mIsDownUpAnimate) {
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if ((!mTouchDown && !isBurstShot)) {
                    Log.i(TAG, "onTouchEvent MotionEvent.ACTION_MOVE:");

                    if (mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain();
                    }

                    if (!mExpandedVisible) {
                        if ((mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                        }
                        mExpandedVisible = true;
                    }

                    // Raw Y deltas keep the motion independent of the panel's own resizing: moving
                    // the finger up 30 px gives delta_y = −30, so a 200 px panel becomes 230 px,
                    // and the grid is given the same height.
                    int delta_y = ((int)ev.getRawY()) - ((int)mLastMotionY);
                    int top = mGesturePanel.getTop() - delta_y;
                    int bottom = mGesturePanel.getBottom() - delta_y;

                    if (top > getHeight()) {
                        top = mGesturePanel.getHeight();
                        bottom = top - mGesturePanel.getHeight();
                    }
                    mLastMotionY = (int)ev.getRawY();

                    int hei = mGesturePanel.getHeight();
                    mIsDownUpAnimate = false;
                    updateInsidePanelPos(hei-delta_y);
                    mDragGrid.updateInsidePanelPos((hei-delta_y));
                    trackMovement(ev);
                    break;
                } else {
                    Log.e(TAG, "onTouchEvent ACTION_MOVE ");
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (isBurstShot) {
                    Log.d(TAG, "onTouchEvent ACTION_UP");
                    mCameraUIListener.onCameraShutterButtonLongClickReleased();
                    break;
                }
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                mTouchDown = false;
                // mViewDelta is the movement since the last processed move, so mFlingY −
                // mViewDelta is where the panel would be once that last step is applied.
                int delta_y = ((int)ev.getRawY());
                mViewDelta = (int) (delta_y - mLastMotionY);
                trackMovement(ev);
                mVelocityTracker.computeCurrentVelocity(1000);//pixels per second
                float yVel = mVelocityTracker.getYVelocity();
                releaseVelocityTracker();
                int bottom_height = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_gesture_space_height)
                                    + mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_control_panel_gesture_height);
                // Strictly between the handle minimum and full height the panel is partly open,
                // and a fling with the release velocity finishes it, unless the tap bounce is
                // armed.
                if (mFlingY > bottom_height && mFlingY < mGestureHeight) {//panel partly opened
                    if (!mIsDownUpAnimate) {
                        updateInsidePanelToporBottom(mFlingY - mViewDelta, yVel);
                        mDragGrid.updateInsidePanelToporBottom(mFlingY - mViewDelta, yVel);
                    }
                    break;
                }
                if (mFlingY == 0) {
                    mExpandedVisible = false;
                }

                // At an end height no fling is needed and the flags are settled directly: full
                // height marks the panel expanded and shows the separator, and any other height
                // hides the shelter.
                mAnimating = false;
                mCollapsing = false;
                if (mFlingY >= mGestureHeight) {
                    mExpanded = true;
                    showSeperateline();
                }
                if (!mExpanded) {
                    hideShelterBg();
                }
                // If the grid's own animation is still running, it also gets the release position
                // and velocity.
                if (!mDragGrid.IsLastAnimatedFinished()) {
                    mDragGrid.updateInsidePanelToporBottom(mFlingY - mViewDelta, yVel);
                }

                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Recycles the tracker and clears the field, so the next drag obtains a fresh one.
     */
    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    public boolean getModeMenuPopupState() {
        Log.v(TAG, "getModeMenuPopupState(), mExpanded: " + mExpanded);
        return mExpanded;
    }

    public boolean getModeMenuExpanding() {
        Log.v(TAG, "getModeMenuExpanding(), mExpandedVisible:"+mExpandedVisible);
        return mExpandedVisible;
    }

    /**
     * Animated close. It runs only from the fully open state, and only while the grid is not
     * deleting, not moving a drop position and not running a delete animation, so those operations
     * are not interrupted. Pending edits are committed through updateCameraModeMenu, which also
     * saves them, before edit mode ends.
     */
    public void hideModeMenuPopup() {
        mExpandedVisible = false;
        if (mExpanded && (!mDragAdapter.getDeleteAnimateState())
                && (!mDragGrid.isDeleting())
                && !mDragGrid.isMovingDropPosition()) {
            mDragGrid.clearAnimation();
            if (mDragAdapter.isEidtMode()) {
                updateCameraModeMenu(mDragAdapter.getList(),false);
                mDragAdapter.setEidtMode(false);
                mDragAdapter.notifyDataSetChanged();
            }

            mDragAdapter.resetAnimateState();
            setBurstShot(false);
            animateInsideCollapse();
        } else {
            Log.e(TAG,"hideModeMenuPopup donot exit,for:isDeleting:"+mDragGrid.isDeleting()
                                                    +",isMovingDropPosition:"+mDragGrid.isMovingDropPosition());
            // When the close is refused, grid animations are still cleared unless a delete
            // animation is running.
            if (!mDragAdapter.getDeleteAnimateState()) {
                mDragGrid.clearAnimation();
            }
        }
    }

    /**
     * Closes without animation and returns true when it did. Unlike hideModeMenuPopup, it also
     * closes a partly open panel, detected by a non-zero animation height or a height above the
     * handle minimum. It commits pending edits, resets every animation value and flag, restores
     * the collapsed styling and pauses the grid.
     */
    public boolean hideModeMenuPopupDirect() {//hides the panel without animation
        boolean closed = false;
        int bottom_height = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_gesture_space_height)
                + mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_control_panel_gesture_height);
        Log.i(TAG,"hideModeMenuPopupDirect  mInsidePanelAnimY:"+mInsidePanelAnimY+",mFlingY:"+mFlingY
                +",mExpanded:"+mExpanded);
        if ((!mDragAdapter.getDeleteAnimateState())
                && (!mDragGrid.isDeleting())
                && (!mDragGrid.isMovingDropPosition())
                && (mExpanded||(!mExpanded&&((mInsidePanelAnimY != 0) || (mFlingY > bottom_height))))) {
            mDragGrid.clearAnimation();
            if (mDragAdapter.isEidtMode()) {
                updateCameraModeMenu(mDragAdapter.getList(),false);
                mDragAdapter.setEidtMode(false);
                mDragAdapter.notifyDataSetChanged();
            }
            mDragAdapter.resetAnimateState();
            setBurstShot(false);

            mInsidePanelAnimY = 0;
            mInsidePanelAnimAccel = 0;
            mInsidePanelAnimVel = 0;
            updateInsidePanelPos(0);
            mExpandedVisible = false;
            mAnimating = false;
            mCollapsing = false;
            mIsDownUpAnimate = false;

            mFlingY = 0;
            hideShelterBg();
            hideSeperateline();

            closed = true;
            mDragGrid.pause();
        } else {
            Log.e(TAG,"hideModeMenuPopupDirect donot exit,for:isDeleting:"+mDragGrid.isDeleting()
                    +",isMovingDropPosition:"+mDragGrid.isMovingDropPosition());
            mExpandedVisible = false;
            mDragGrid.clearAnimation();
        }
        return closed;
    }

    /**
     * Selects a mode by value and refreshes the handle; the shutter icon is replaced only for
     * modes other than common. Before initializeModeMenu has created the option entity, it only
     * clears the title flag.
     */
    public void updateModeOptionInfo(String str_mode) {
        Log.v(TAG, "updateModeOptionInfo(), str_mode: " + str_mode);
        if (mCameraMenuOptionEntity != null) {
            mCameraMenuOptionEntity.setOptionValue(str_mode);
            mGestureTitle.setText(mCameraMenuOptionEntity.getOptionValueName());
            if("common".equals(mCameraMenuOptionEntity.getOptionValue())) {
                mIsSwicthCapMode = false;
                mGestureTitle.setVisibility(View.INVISIBLE);
                mGestureIcon.setVisibility(View.VISIBLE);

            } else {
                mIsSwicthCapMode = true;
                ShutterButton button = mCameraUIManager.getCameraShutterButton();
                if (button != null) {
                    button.setImageBitmap(mCameraMenuOptionEntity.getOptionShutterNormalIcon());
                }
                mGestureTitle.setVisibility(View.VISIBLE);
                mGestureIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            mIsSwicthCapMode = false;
        }
    }

    /*
     * appends the given modes that are not saved yet to the saved mode list
     */
    public void saveAddItemList(ArrayList<String> infos,int cameraId) {
        // Appends to the stored list each non-null string in infos that the camera's list does not
        // already hold, then saves once. For example, stored [common, beauty] and infos [beauty,
        // X] give [common, beauty, X]; when nothing is new, storage is not written.
        Log.v(TAG, "saveAddItemList:infos:" + infos);

        ArrayList<String> itemList = loadStringArray(cameraId);
        ArrayList<String> addList = new ArrayList<String>();
        for (String str_add: infos) {
            if (str_add != null) {
                boolean add = true;
                for (String str_exist: itemList) {
                    if (str_exist != null && str_add.equals(str_exist)) {
                        add = false;
                        break;
                    }
                }
                if (add) {
                    addList.add(str_add);
                }
            }
        }
        if (addList.size() > 0) {
            itemList.addAll(addList);
            saveStringArray(itemList, cameraId);
        }
    }

    /**
     * Only the degree is passed on, to the grid.
     */
    public void setOrientation(int degree, boolean animation) {
        mDragGrid.setOrientation(degree);
    }

    public void setUiMgr(CameraUIManager mgr) {
    }

    /**
     * Supplies the UI manager, the listener and the shelter views that live outside this layout,
     * and registers a bitmap listener with the manager. It must run before any touch, shelter or
     * menu call, since those read these fields, and it ends with hideShelterBg so the panel starts
     * in collapsed styling.
     */
    public void setCameraUIListener(CameraUIManager uimgr,CameraUIManager.CameraUIListener cameraUIListener,
                                    RelativeLayout shelterLayout,ImageView shelterSeperateLine,ImageView panelLine) {
        mCameraUIManager = uimgr;
        mCameraUIListener = cameraUIListener;
        mShelterLayout = shelterLayout;
        mShelterSeperateLine = shelterSeperateLine;
        mGesturePanelLine = panelLine;
        mCurrentCapModeBitmapListener = new CurrentCapModeBitmapListenerImpl();
        mCameraUIManager.setCurrentCapModeBitmapListener(mCurrentCapModeBitmapListener);
        mDragGrid.setUiListener(mCameraUIListener);
        hideShelterBg();
    }

    public void hidePostCaptureAlert() {
        mGestureIcon.setVisibility(View.VISIBLE);
    }

    public void showPostCaptureAlert() {
        mGestureIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds or refreshes the mode list for a camera, and does nothing when initmodeItemInfos is
     * empty. The stored order comes back through loadArray. For calls from another app it is cut
     * down to common and beauty with editing disabled, and when nothing usable is stored it is
     * replaced by modeItemInfos.
     */
    public void initializeModeMenu(ArrayList<OptionItemInfo> modeItemInfos,
                                   ArrayList<OptionItemInfo> initmodeItemInfos,
                                   int camera_id,boolean fromOtherApp,String curModeStr) {
        Log.v(TAG, "initializeModeMenu(), modeItemInfos size: "
                + modeItemInfos.size() + ",init.size:"+initmodeItemInfos.size()
                +" curModeStr:"+curModeStr);
        // One-element out parameter; loadArray sets it to 1 when it had to create a default list
        // for the camera.
        int[] setDefault = new int[1];

        if (initmodeItemInfos.size() >0) {
            mProgressSpinner.setVisibility(View.INVISIBLE);
            mDragGrid.setInitItemList(initmodeItemInfos);
            mCameraId = camera_id;
            ArrayList<OptionItemInfo> itemList = loadArray(initmodeItemInfos,camera_id,setDefault);//according to saved info to level item info
            if (fromOtherApp) {
                ArrayList<OptionItemInfo> permitList = new ArrayList<OptionItemInfo>();
                for (OptionItemInfo exsitMode : itemList) {
                    if ("common".equals(exsitMode.getItemValue()) || "beauty".equals(exsitMode.getItemValue())) {
                        permitList.add(exsitMode);
                    }
                }
                itemList = permitList;
                mDragGrid.setEnableEditMode(false);
            }else if (itemList == null || itemList.size() == 0) {
                itemList = modeItemInfos;
            }
            if (itemList != null && itemList.size()>0) {
                for (OptionItemInfo mode:itemList) {
                    // If any item fails CameraUITool.checkOptionItemInfo, the whole list falls
                    // back to initmodeItemInfos.
                    if (!CameraUITool.checkOptionItemInfo(mode)) {
                        Log.v(TAG, "initializeModeMenu(), modeItemInfos mode is Error.");
                        itemList = initmodeItemInfos;
                    }
                }
            } else {
                Log.v(TAG, "initializeModeMenu(), itemList is null.");
                return;
            }


            Log.v(TAG, "initializeModeMenu(), itemList size: " + itemList.size());

            // The first call creates the option entity under pref_camera_mode_key with the first
            // item as its default, and builds the grid; later calls go through
            // updateCameraModeMenu instead.
            if (mCameraMenuOptionEntity == null) {
                CameraMenuOptionInfo modeMenuOptionInfo = new CameraMenuOptionInfo();
                modeMenuOptionInfo.setOptionKey("pref_camera_mode_key");
                modeMenuOptionInfo.setOptionTitle(mContext.getResources().getString(
                        R.string.pref_camera_mode_title));
                modeMenuOptionInfo.setOptionOnOff(false);
                modeMenuOptionInfo.setOptionItems(itemList);
                modeMenuOptionInfo.setOptionDefaultValue(itemList.get(0).getItemValue());
                mCameraMenuOptionEntity = new CameraMenuOptionEntity(modeMenuOptionInfo, this);
                if (curModeStr != null) {
                    mCameraMenuOptionEntity.setOptionValue(curModeStr);
                }

                Log.v(TAG,"initializeModeMenu(), name: "+mCameraMenuOptionEntity.getOptionValueName());
                mGestureTitle.setText(mCameraMenuOptionEntity.getOptionValueName());
                ShutterButton button = mCameraUIManager.getCameraShutterButton();
                // The shutter icon is left alone while video is recording.
                if (button != null && !mCameraUIListener.IsVideoRecording()) {
                    button.setImageBitmap(mCameraMenuOptionEntity.getOptionShutterNormalIcon());
                }
                // In edit mode loadAndSetup is skipped, so the adapter keeps the list currently
                // being edited.
                if (!mDragAdapter.isEidtMode()) {
                    loadAndSetup(itemList, !fromOtherApp);
                }
                mCameraUIListener.updatePluginList();

                Log.v(TAG, "initializeModeMenu(), mCameraPanelViewGroup is null,so add: ");
            } else {
                Log.v(TAG, "initializeModeMenu(), mCameraPanelViewGroup is not null, setDefault[0]:"+setDefault[0]);
                // When loadArray has just created the front camera's default list, beauty is
                // selected in place of curModeStr.
                updateCameraModeMenu(itemList, fromOtherApp,setDefault[0] == 1 && camera_id == 1 ? "beauty": curModeStr);
            }
            if("common".equals(mCameraMenuOptionEntity.getOptionValue())) {
                mGestureTitle.setVisibility(View.INVISIBLE);
                mGestureIcon.setVisibility(View.VISIBLE);
                mIsSwicthCapMode = false;
            } else {
                mGestureTitle.setVisibility(View.VISIBLE);
                mGestureIcon.setVisibility(View.INVISIBLE);
                mIsSwicthCapMode = true;
            }
        }

    }

    /**
     * True only when the panel is fully open and in edit mode.
     */
    public boolean beforeCameraShutterButtonClick() {
        return  getModeMenuPopupState()&& mDragAdapter.isEidtMode();
    }

    /**
     * Returns true if the panel was open. When it is open in edit mode, the edit is committed
     * unless an item is being moved; when it is open outside edit mode, it is collapsed. When it
     * is closed, the adapter's list is saved unless the call comes from another app. A null
     * adapter list returns false without saving.
     */
    public boolean setNewModeMenuListOrder(boolean fromOtherApp) {
        boolean isMenuInit = true;
        if (getModeMenuPopupState()) {
            if (mDragAdapter.isEidtMode()) {
                if (!mDragGrid.isMoving()) {
                    updateCameraModeMenu(mDragAdapter.getList(),false);
                }
            } else {
                animateInsideCollapse();
            }
        } else {
            if (!fromOtherApp) {
                if (mDragAdapter.getList() == null) {
                    return false;
                }
                updateCameraModeMenu(mDragAdapter.getList(),false);
            }
            isMenuInit = false;
        }
        return  isMenuInit;
    }

    private void updateCameraModeMenu(ArrayList<OptionItemInfo> modeItemInfos,boolean fromOtherApp) {
        updateCameraModeMenu(modeItemInfos, fromOtherApp, null);
    }

    /**
     * Replaces the entity's items, saves them for mCameraId unless fromOtherApp, rebuilds the grid
     * and refreshes the selection, and always leaves edit mode. A non-null curModeStr is selected
     * before reloadOptionValue runs. The entity must already exist from initializeModeMenu, since
     * it is used unconditionally after the guarded save.
     */
    private void updateCameraModeMenu(ArrayList<OptionItemInfo> modeItemInfos,boolean fromOtherApp,String curModeStr) {
        Log.v(TAG, "updateCameraModeMenu(), modeItemInfos: " + modeItemInfos.size()+" fromOtherApp:"+fromOtherApp
                +" curModeStr: "+curModeStr);
        if (mCameraMenuOptionEntity != null) {
            mCameraMenuOptionEntity.setOptionItems(modeItemInfos);
            if (!fromOtherApp){
                saveArray(modeItemInfos,mCameraId);
            }
        }
        loadAndSetup(modeItemInfos, !fromOtherApp);
        if (curModeStr != null) {
            mCameraMenuOptionEntity.setOptionValue(curModeStr);
        }
        mCameraMenuOptionEntity.reloadOptionValue();

        Log.v(TAG,"updateCameraModeMenu(), name: "+mCameraMenuOptionEntity.getOptionValueName());
        if ("common".equals(mCameraMenuOptionEntity.getOptionValue())) {
            Log.i(TAG, "updateCameraModeMenu common");
            mGestureTitle.setVisibility(View.INVISIBLE);
            mGestureIcon.setVisibility(View.VISIBLE);
        } else {
            Log.i(TAG, "updateCameraModeMenu other");
            mGestureTitle.setVisibility(View.VISIBLE);
            mGestureIcon.setVisibility(View.INVISIBLE);
            mGestureTitle.setText(mCameraMenuOptionEntity.getOptionValueName());
        }
        ShutterButton button = mCameraUIManager.getCameraShutterButton();
        if (button != null) {
            button.setImageBitmap(mCameraMenuOptionEntity.getOptionShutterNormalIcon());
        }
        mDragAdapter.setEidtMode(false);
        mDragAdapter.notifyDataSetChanged();
        mCameraUIListener.updatePluginList();
    }
    /**
     * Adds a mode to the camera's stored list if it is missing. With a stored size of 3 and the
     * mode absent, it writes the mode at index 3 and sets the size to 4. When nothing is stored
     * yet, the mode is only remembered in mFroceAddMode for the first-run front list in loadArray.
     */
    public void forceAddCameraMode(String mode,int cameraId) {
        Log.v(TAG, "forceAddCameraMode,mode:" + mode);
        SharedPreferences sp = getGlobalSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        String prefix = "NewMode_back_";
        if (cameraId == 1) {
            prefix = "NewMode_front_";
        }
        int size = sp.getInt(prefix + "size", 0);
        if (size != 0) {
            for (int i = 0; i < size; ++i) {
                String modeTem = sp.getString(prefix + i, "");
                if (mode.equals(modeTem)) {
                    return;
                }
            }
            editor.putInt(prefix + "size", size + 1);
            editor.putString(prefix + size, mode);
            editor.commit();
            Log.v(TAG, "forceAddCameraMode,end");
            return;
        }
        mFroceAddMode = mode;
    }
    /**
     * Stores a list as a size key plus one key per index, with the prefix NewMode_front_ for
     * camera 1 and NewMode_back_ for any other id. Writing stops at the first item named add, and
     * the size is one less when such an item exists, so [common, beauty, add] stores size 2 with
     * indices 0 and 1. Keys at or past the new size stay in place, but loaders only read indices
     * below the size. Returns the result of commit.
     */
    private boolean saveArray(ArrayList<OptionItemInfo> modeItemInfos,int camera_id)
    {
        SharedPreferences sp = getGlobalSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        String prefix = "NewMode_back_";
        if (camera_id == 1) {
            prefix = "NewMode_front_";
        }
        boolean isAdd = false;
        for (OptionItemInfo info:modeItemInfos) {
            if ("add".equals(info.getItemValueName())){
                isAdd = true;
                break;
            }

        }
        if (isAdd) {
            editor.putInt(prefix + "size", modeItemInfos.size() - 1);
            Log.i(TAG,"saveArray add is true:size:"+(modeItemInfos.size() - 1)+",isAdd:"+isAdd);
        } else {
            editor.putInt(prefix + "size", modeItemInfos.size());
            Log.i(TAG,"saveArray add is false:size:"+(modeItemInfos.size()));
        }
        for (int i = 0; i < modeItemInfos.size(); i++) {
            if("add".equals(modeItemInfos.get(i).getItemValueName())){
                Log.i(TAG,"saveArray: is add,so break:");
                break;
            }
            Log.i(TAG,"saveArray: i:"+i+",name:"+modeItemInfos.get(i).getItemValue());
            editor.remove(prefix + i);
            editor.putString(prefix + i, modeItemInfos.get(i).getItemValue());
        }
        return editor.commit();
    }

    /**
     * Same storage layout as saveArray but for plain values. An add entry is skipped rather than
     * ending the loop, and the stored size still drops by one when one is present.
     */
    private boolean saveStringArray(ArrayList<String> itemStringList, int camera_id) {
        SharedPreferences sp = getGlobalSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        String prefix = "NewMode_back_";
        if (camera_id == 1) {
            prefix = "NewMode_front_";
        }
        boolean isAdd = false;
        for (String info : itemStringList) {
            if ("add".equals(info)){
                isAdd = true;
                break;
            }

        }
        if (isAdd) {
            editor.putInt(prefix + "size", itemStringList.size() - 1);
            Log.i(TAG,"saveStringArray add is true:size:"+(itemStringList.size() - 1)+",isAdd:"+isAdd);
        } else {
            editor.putInt(prefix + "size", itemStringList.size());
            Log.i(TAG,"saveStringArray add is false:size:"+(itemStringList.size()));
        }
        for (int i = 0; i < itemStringList.size(); i++) {
            if("add".equals(itemStringList.get(i))){
                Log.i(TAG,"saveStringArray: is add, so ignore");
                continue;
            }
            Log.i(TAG,"saveStringArray: i:"+i+",name:"+itemStringList.get(i));
            editor.remove(prefix + i);
            editor.putString(prefix + i, itemStringList.get(i));
        }
        return editor.commit();
    }

    /**
     * Returns the camera's stored mode list as items from modeItemInfos, repairing storage along
     * the way, or null when modeItemInfos is empty. With nothing stored, it builds a default list,
     * saves it and sets setDefault[0] to 1. Otherwise each stored value is matched against
     * modeItemInfos.
     */
    private ArrayList<OptionItemInfo> loadArray(ArrayList<OptionItemInfo> modeItemInfos,int camera_id,int[] setDefault)
    {
        SharedPreferences sp = getGlobalSharedPreferences();
        sp.edit();
        ArrayList<OptionItemInfo> optionItems = new ArrayList<OptionItemInfo>();
        if(modeItemInfos.size()<=0) {
            return null;
        }
        String prefix = "NewMode_back_";
        if (camera_id == 1) {
            prefix = "NewMode_front_";
        }
        int size = sp.getInt(prefix + "size", 0);
        Log.i(TAG,"loadArray:size:"+size+",cameraId:"+camera_id);
        // Rear first run: the list becomes only the first supplied item, which is saved, and it is
        // returned at the end of the method.
        if(camera_id == 0 && size < 1) {//it may be from ota or first start
            optionItems.clear();
            optionItems.add(modeItemInfos.get(0));//Common mode first pos
            int i = 1;
            if (i < modeItemInfos.size()) {

            }
            Log.i(TAG,"loadArray camera id is rear reset,for first time size:"+optionItems.size());
            if (setDefault.length > 0) {
                setDefault[0] = 1;
            }
            saveArray(optionItems, camera_id);
        } else if(camera_id == 1 && size < 1) {
            optionItems.clear();
            optionItems.add(modeItemInfos.get(0));
            for(int i = 1;i<modeItemInfos.size();i++) {
                String mode = modeItemInfos.get(i).getItemValue();
                if ("beauty".equals(mode)) {
                    // Beauty goes straight after the first item even if the forced mode was met
                    // earlier. With items [common, X, beauty] and X forced, the list goes from
                    // [common, X] to [common, beauty, X]. Without a forced mode the loop stops at
                    // beauty.
                    if (optionItems.size() != 1) {
                        optionItems.add(1, modeItemInfos.get(i));
                    } else {
                        optionItems.add(modeItemInfos.get(i));
                    }
                    if (mFroceAddMode == null) {
                        break;
                    }
                }
                if (mFroceAddMode != null && mFroceAddMode.equals(modeItemInfos.get(i).getItemValue())) {
                    optionItems.add(modeItemInfos.get(i));
                }
            }
            Log.i(TAG,"loadArray camera id is front reset,for first time size:"+optionItems.size());
            saveArray(optionItems, camera_id);
            if (setDefault.length > 0) {
                setDefault[0] = 1;
            }
            return optionItems;
        } else {//normal case
            boolean needSaveArray = false;
            optionItems.clear();
            // A stored value with no matching item is dropped and triggers a re-save, so modes no
            // longer supplied disappear from storage; when exactly one item is supplied, it is
            // added once in place of the missing entries.
            for (int i = 0; i < size; ++i) {
                String value = sp.getString(prefix + i, null);
                OptionItemInfo item = findIndexOfValue(value, modeItemInfos);
                if (null != item) {
                    optionItems.add(item);
                } else {
                    Log.i(TAG, "item null,loadArray:i:" + i + ",str:" + prefix + " value:" + value);
                    if (modeItemInfos.size() == 1) {//a saved mode may have been removed by an update
                        OptionItemInfo modeInfo = modeItemInfos.get(0);
                        if (findIndexOfValue(modeInfo.getItemValue(), optionItems) == null) {
                            optionItems.add(modeInfo);
                        }
                    }
                    needSaveArray = true;
                }
            }
            if (needSaveArray) {
                saveArray(optionItems, camera_id);
            }
            // A list that does not start with common is rebuilt from the supplied items. The rear
            // camera gets the first item plus up to DEFAULT_FACTORY_MODE_COUNT_EXCEPTION_COMMON
            // more, and the front camera gets the first item plus beauty; either way the result is
            // saved.
            if (optionItems.size() > 0 && camera_id == 0 && !"common".equals(optionItems.get(0).getItemValue())) {
                Log.i(TAG,"loadArray camera id is rear reset,because ota is not have common mode");
                optionItems.clear();
                optionItems.add(modeItemInfos.get(0));
                for (int i = 1; i < modeItemInfos.size() && i <= DEFAULT_FACTORY_MODE_COUNT_EXCEPTION_COMMON;i++) {
                    optionItems.add(modeItemInfos.get(i));
                }
                saveArray(optionItems, camera_id);
            } else if (optionItems.size() > 0 && camera_id == 1 && !"common".equals(optionItems.get(0).getItemValue())){
                Log.i(TAG,"loadArray camera id is front reset,because ota is not have common mode");
                optionItems.clear();
                optionItems.add(modeItemInfos.get(0));
                for(int i = 1;i<modeItemInfos.size();i++) {
                    String mode = modeItemInfos.get(i).getItemValue();
                    if ("beauty".equals(mode)) {
                        optionItems.add(modeItemInfos.get(i));
                        break;
                    }
                }
                saveArray(optionItems, camera_id);
                return optionItems;
            }
        }

        return optionItems;
    }

    /**
     * Reads the camera's stored values without matching them to items and skips null entries, so
     * the result can be shorter than the stored size.
     */
    private ArrayList<String> loadStringArray(int camera_id) {
        SharedPreferences sp = getGlobalSharedPreferences();
        sp.edit();
        ArrayList<String> itemStringList = new ArrayList<String>();
        String prefix = "NewMode_back_";
        if (camera_id == 1) {
            prefix = "NewMode_front_";
        }
        int size = sp.getInt(prefix + "size", 0);
        Log.i(TAG,"loadStringArray:size:"+size+",cameraId:"+camera_id);
        itemStringList.clear();
        for (int i = 0; i < size; ++i) {
            String value = sp.getString(prefix + i, null);
            if (value != null) {
                itemStringList.add(value);
            } else {
                Log.i(TAG, "item null,loadStringArray:i:" + i + ",str:" + prefix + " value:" + value);
            }
        }
        return itemStringList;
    }

    /**
     * Recognizes the add placeholder by the display name callers pass in.
     */
    public boolean ignoreItem(String item_name) {
        boolean ignore = false;
        //filter out the "add" item
        if ("add".equals(item_name)) {
            ignore = true;
        }
        return ignore;
    }

    /*
     * which front and rear item info array loading before mode selecting
     */
    @Override
    public ArrayList<OptionItemInfo> loadFrontRearArray(ArrayList<OptionItemInfo> initItemInfos) {
        // Builds the list of supplied items available to the listener's current camera, in the
        // order of initItemInfos and without add placeholders. Camera 0 takes the items in the
        // rear list; camera 1 takes the items in the front list, plus unsupported items present in
        // the rear list. Any other id, or a missing listener, gives an empty list. Both loadArray
        // calls may rewrite storage.
        ArrayList<OptionItemInfo> optionItems = new ArrayList<OptionItemInfo>();
        boolean isFrontInstalled = false;
        boolean isRearInstalled = false;
        int[] setDefault = new int[1];
        ArrayList<OptionItemInfo> rearList = loadArray(initItemInfos,0,setDefault);
        setDefault[0] = 0;
        ArrayList<OptionItemInfo> frontList = loadArray(initItemInfos,1,setDefault);
        Log.i(TAG,"rearList:"+rearList.size());
        for (OptionItemInfo info:rearList) {
            Log.i(TAG, "loadFrontRearArray rear:"+info.getItemValueName());
        }
        for (OptionItemInfo info:frontList) {
            Log.i(TAG, "loadFrontRearArray front:"+info.getItemValueName());
        }
        for (OptionItemInfo info : initItemInfos) {
            if (ignoreItem(info.getItemValueName())) {
                continue;
            }

            Log.i(TAG, "info:"+info.getItemValueName());
            for (OptionItemInfo rearInfo : rearList) {
                if (ignoreItem(rearInfo.getItemValueName())) {
                    continue;
                }
                if (rearInfo.getItemValue().equals(info.getItemValue())) {
                    isRearInstalled = true;
                    break;
                }
            }
            for (OptionItemInfo frontinfo : frontList) {
                if (ignoreItem(frontinfo.getItemValueName())) {
                    continue;
                }
                if (frontinfo.getItemValue().equals(info.getItemValue())) {
                    isFrontInstalled = true;
                    break;
                }
            }
            if(mCameraUIListener != null) {
                int cameraId = mCameraUIListener.getCameraId();
                Log.v(TAG, "loadFrontRearArray(), cameraId: "+cameraId);
                switch (cameraId) {
                    case 0:
                        if (isRearInstalled) {
                            optionItems.add(info);
                        }
                        break;
                    case 1:
                        if (isFrontInstalled) {
                            optionItems.add(info);
                            break;
                        }
                        if (!info.getSupported() && isRearInstalled) {
                            optionItems.add(info);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                Log.v(TAG, "loadFrontRearArray(), mCameraUIListener is null.");
            }

            // Both flags are reset for each supplied item, so each item is judged on its own.
            isFrontInstalled = false;
            isRearInstalled = false;
        }
        return optionItems;
    }

    /**
     * Returns the first item whose value equals value, skipping null entries, or null when nothing
     * matches or either argument is null; despite the name it returns the item, not an index.
     */
    private OptionItemInfo findIndexOfValue(String value, ArrayList<OptionItemInfo> items) {
        if(value == null || items == null) {
            return null;
        }

        for (int i = 0, n = items.size(); i < n; ++i) {
            OptionItemInfo info = items.get(i);
            if(info == null) {
                continue;
            }
            if(CameraUITool.equals(value, info.getItemValue())) {
                return info;
            }
        }

        return null;
    }

    public void updateAfterCameraResume() {
        Log.v(TAG, "updateAfterCameraResume(), ");
    }

    /**
     * On pause the panel closes without animation and the grid is paused. mIsSheltered is cleared
     * so the next opening calls showPopUpWindowBegin again.
     */
    public void updateAfterCameraPause() {
        Log.v(TAG, "updateAfterCameraPause()");
        if (mDragAdapter.isEidtMode()) {
        }
        hideModeMenuPopupDirect();
        mDragGrid.pause();
        mIsSheltered = false;
    }

    public void updateAftercameraOnDestroy() {
        // Cancels every pending frame and deferred fling so no animation callback runs after
        // destroy; unlike release, it keeps the context, handler and views.
        Log.v(TAG, "updateAftercameraOnDestroy()");
        mIsSwicthCapMode = false;
        mInsidePanelAnimY = 0;
        mInsidePanelAnimAccel = 0;
        mInsidePanelAnimVel = 0;
        mHandler.removeMessages(MSG_EXPENDEDVIEW);
        mChoreographer.removeCallbacks(Choreographer.CALLBACK_ANIMATION, mInsideAnimationCallback, null);
        mHandler.removeCallbacks(mInsidePanelPerformFling);
        mHandler.removeCallbacks(mInsideAnimationCallback);
    }

    @Override
    public void doClick(View view, int position) {
        // A tap on a different mode that needs network location goes through the permission dialog
        // first. When showDialog returns true, the view and position are kept for executeAllow and
        // nothing else happens yet; otherwise the mode is selected and the panel closed.
        final int index = mCameraMenuOptionEntity.getOptionIndex();

         if (mCameraUIListener.getNetLocationPermissionDialog() != null) {
             if ((index != position) && (mCameraMenuOptionEntity != null)
                     && (mCameraMenuOptionEntity.getOptionNetLocationPermssion(position))) {
                 if (mCameraUIListener.getNetLocationPermissionDialog().showDialog(getSharedPreferences(),
                         2,null, this)) {
                     mParam1ForDialog = view;
                     mParam2ForDialog = position;
                     return;
                 }
             }
         }

        onItemSelected(view, position);
        hidePopupWindowCB();
    }

    @Override
    public boolean beforeDownLoadClicked() {
        // False when no owner listener is set.
        return  ((mCameraNewModeMenuPanelListener != null)&&(mCameraNewModeMenuPanelListener.beforeDownLoadClicked()));
    }

    @Override
    public void onItemSelected(View view, int position) {
        // Re-selecting the current position does nothing. Otherwise the owner may veto, then the
        // title, option index and statistics are updated and the shutter starts its first
        // quarter-turn; SwapViews completes the icon change.
        if((mDragGrid != null)&&(mCameraMenuOptionEntity != null)) {
            final int index = mCameraMenuOptionEntity.getOptionIndex();
            Log.i(TAG, "onItemSelected:position:"+position
                    +",name:"+mCameraMenuOptionEntity.getOptionValueNameOfIndex(position));
            if (index != position) {
                if ((mCameraNewModeMenuPanelListener != null) &&
                        mCameraNewModeMenuPanelListener.beforeOnItemSelected(mCameraMenuOptionEntity.getOptionValueOfIndex(position))) {
                    return;
                }
                mGestureTitle.setText(mCameraMenuOptionEntity.getOptionValueNameOfIndex(position));
                mCameraMenuOptionEntity.setOptionValueIndex(position);
                if ("common".equals(mCameraMenuOptionEntity.getOptionValueOfIndex(position))) {
                    mIsSwicthCapMode = false;
                } else {
                    mIsSwicthCapMode = true;
                }
                if (mIsSwicthCapMode) {
                    mGestureTitle.setVisibility(View.VISIBLE);
                    mGestureIcon.setVisibility(View.INVISIBLE);
                } else {
                    mGestureTitle.setVisibility(View.INVISIBLE);
                    mGestureIcon.setVisibility(View.VISIBLE);
                }
                CameraStatisticsUtil.statistics(mContext, mCameraMenuOptionEntity.getOptionValueOfIndex(position), null);
                applyRotation(0, 90, index, position);
            }
        }
    }

    @Override
    public void hidePopupWindowCB() {
        if (mDragGrid != null) {
            hideModeMenuPopup();
        }
    }

    /**
     *enables or disables handling of the panel gesture
     **/
    public void enableCameraModeMenu(boolean enable, boolean animate) {
        // Sets the flag the touch handlers check; while it is false, drags are ignored unless a
        // burst shot is active.
        mEnabled = enable;
        Log.i(TAG, "enableCameraModeMenu mEnabled:"+mEnabled);
        if (null != mSlidingDrawer) {
            mSlidingDrawer.setEnabled(enable);
        }
    }

    public void disableCameraModeMenuOptions(String[] disableCameraModes) {
    }

    public void enableCameraModeMenuOptions(String[] enableCameraModes) {
    }

    public void addNewCameraMode(OptionItemInfo modeInfo) {
    }

    public void addNewCameraMode(OptionItemInfo modeInfo, int index) {
    }

    public void removeCameraMode(String modeName) {
    }

    public void reloadCameraModeMenu() {
        // Re-reads the selected value and passes it through updateModeOptionInfo, so the handle
        // and shutter icon match it.
        Log.v(TAG, "reloadCameraModeMenu()");
        if (mCameraMenuOptionEntity != null) {
            mCameraMenuOptionEntity.reloadOptionValue();
            updateModeOptionInfo(mCameraMenuOptionEntity.getOptionValue());
        }
    }


    public void release() {
        // Final teardown: removes the children, cancels callbacks, and nulls the context, handler
        // and listener. Nearly every other method dereferences these, so the panel must not be
        // used afterwards.
        Log.v(TAG, "release()");
        this.removeAllViews();
        mInsidePanelAnimY = 0;
        mInsidePanelAnimAccel = 0;
        mInsidePanelAnimVel = 0;
        mHandler.removeMessages(MSG_EXPENDEDVIEW);
        mChoreographer.removeCallbacks(Choreographer.CALLBACK_ANIMATION, mInsideAnimationCallback, null);
        mHandler.removeCallbacks(mInsidePanelPerformFling);
        mHandler.removeCallbacks(mInsideAnimationCallback);
        mContext = null;
        mHandler = null;
        mCameraUIListener = null;
        mDragGrid.release();
        mDragAdapter.release();
    }

    /**
     * These accessors forward to mCameraUIListener, so they need setCameraUIListener to have run
     * and release not to have.
     */
    @Override
    public SharedPreferences getSharedPreferences() {
        return mCameraUIListener.getSharedPreferences();
    }

    public SharedPreferences getGlobalSharedPreferences() {
        return mCameraUIListener.getGlobalSharedPreferences();
    }

    @Override
    public int getCameraId() {
        return mCameraUIListener.getCameraId();
    }

    @Override
    public boolean getMenuPanelEnable() {
        return mEnabled;
    }

    @Override
    public CameraConfig getCameraConfig() {
        return mCameraUIListener.getCameraConfig();
    }

    @Override
    public int getOrientation() {
        return mCameraUIListener.getOrientation();
    }

    //two rows per page
    private void loadAndSetup(final ArrayList<OptionItemInfo> modeItemInfos, boolean needAddPosition) {
        // Gives the adapter the list, appends the add slot when asked, binds the adapter to the
        // grid and sizes the grid to whole screen-width pages. A page holds two rows of four, so
        // the page count comes from the list size before any add slot: 8 items give one page and 9
        // give two.
        mDragAdapter.setList(modeItemInfos);
        if (needAddPosition) {
            mDragAdapter.addAddPosition();//add a add position after current item
        }
        mDragGrid.setAdapter(mDragAdapter);
        mDragGrid.initAllItems();
        mDragAdapter.setOnDataChangedListener(mDragGrid.mDataChangedListner);
        mDragAdapter.setUpdateDragGridColumns(this);

        int mItemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_mode_item_layout_width);
        int mHgap = mContext.getResources().getDimensionPixelSize(R.dimen.drag_item_horzontal_padding_gap);
        int mPaddingLeft = mContext.getResources().getDimensionPixelSize(R.dimen.drag_item_padding_left);
        int mPaddingRight = mContext.getResources().getDimensionPixelSize(R.dimen.drag_item_padding_right);
        int count = mDragAdapter.getCount();
        int fullPage = count / 8;
        int rest = count - fullPage * 8;
        int restColumns = 0;
        if (rest > 4) {
            restColumns = 4;
        } else {
            restColumns = rest;
        }
        int totalcolumns = fullPage * 4 + restColumns;
        int width = (totalcolumns) * (mItemWidth + mHgap) + mPaddingLeft + mPaddingRight;
        Log.i(TAG, "loadAndSetUp count:" + count + ",totalcolumns:" + totalcolumns + ",width:" + width);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int pageNum = ((modeItemInfos.size() - 1) / 8) + 1;
        width = screenWidth*pageNum;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
        mDragGrid.setLayoutParams(params);
        mHorizontalScrollView.setParameters(pageNum, 0, screenWidth - mHgap);
        mHorizontalScrollView.updateDrawerPageLayout(pageNum, 0);
    }

    @Override
    public void updateGestureTitle(String currTitle, final String setTitle, final Bitmap setBitmap) {
        // Renames the handle only when it still shows currTitle, so a title already changed
        // elsewhere is not overwritten; the shutter bitmap is swapped in the same case.
        if (mGestureTitle.getText().toString().equals(currTitle)) {
            mGestureTitle.setText(setTitle);
            ShutterButton button = mCameraUIManager.getCameraShutterButton();
            if (button != null) {
                button.setImageBitmap(setBitmap);
            }
        }
    }

    @Override
    public void hideShelterBg() {
        // Restores collapsed styling. In normal preview the shelter overlay is hidden and the
        // handle turns opaque; in full screen the overlay stays and only the lines change. The
        // first call after showShelterBg ends the popup session and clears mExpandedVisible, and
        // the handle icon points down again.
        if (!mIsFullScreen && (mShelterLayout.getVisibility() == View.VISIBLE)) {
            mShelterLayout.setVisibility(View.GONE);
            mShelterSeperateLine.setVisibility(View.INVISIBLE);
            mHandlerDrawer.setBackgroundColor(Color.parseColor("#FF000000"));
            mGesturePanelLine.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gesture_panel_layout_line));
        } else if (mIsFullScreen) {
            mHandlerDrawer.setBackgroundColor(Color.parseColor("#00191919"));
            mShelterSeperateLine169.setVisibility(View.INVISIBLE);
            mGesturePanelLine.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gesture_panel_layout_line_full));
            mGesturePanelLine.setVisibility(View.VISIBLE);
        }
        if (mIsSheltered) {
            mIsSheltered = false;
            mExpandedVisible = false;
            PopUpWindowManager.hidePopUpWindowEnd("pref_camera_mode_key");
        }
        if (mTopSeperatline.getVisibility() == View.VISIBLE) {
            mTopSeperatline.setVisibility(View.INVISIBLE);
        }
        mGestureIcon.setImageResource(R.drawable.oppo_gesture_handle_down);
    }

    @Override
    public void showShelterBg() {
        // Applies opened styling: in normal preview the shelter overlay is shown and the handle
        // background turns transparent. It runs on every animation frame through
        // updateInsidePanelPos, so the mIsSheltered guard limits hiding other popups and starting
        // this key's popup session to once per opening. The handle icon points up.
        if (!mIsFullScreen && ((mShelterLayout.getVisibility() != View.VISIBLE) || (mShelterLayout.getVisibility() == View.VISIBLE))) {
            mShelterLayout.setVisibility(View.VISIBLE);
            mShelterSeperateLine.setVisibility(View.INVISIBLE);
            mHandlerDrawer.setBackgroundColor(Color.parseColor("#00191919"));
        } else if (mIsFullScreen) {
            mHandlerDrawer.setBackgroundColor(Color.parseColor("#00191919"));
            mShelterSeperateLine169.setVisibility(View.VISIBLE);
            mShelterSeperateLine.setVisibility(View.INVISIBLE);
            mGesturePanelLine.setVisibility(View.INVISIBLE);
        }
        if (!mIsSheltered) {
            mIsSheltered = true;
            PopUpWindowManager.hidePopUpWindowWithNoAnimationNoCb();
            PopUpWindowManager.showPopUpWindowBegin("pref_camera_mode_key");
        }
        if (mTopSeperatline.getVisibility() != View.VISIBLE) {
            mTopSeperatline.setVisibility(View.VISIBLE);
        }
        mGestureIcon.setImageResource(R.drawable.oppo_gesture_handle_up);
    }

    @Override
    public boolean isNewModePanelMoving() {
        // Reads the animation height, which both ends of doInsideAnimation and the direct close
        // reset to zero; a finger drag alone never changes it.
        return mInsidePanelAnimY != 0;
    }

    private void hideSeperateline() {
        // Hides the separator shown at full opening; in full screen it also brings back the
        // full-screen handle line.
        if (!mIsFullScreen && mShelterSeperateLine.getVisibility() != View.VISIBLE) {
            mShelterSeperateLine.setVisibility(View.INVISIBLE);
            mShelterSeperateLine169.setVisibility(View.INVISIBLE);
        } else if (mIsFullScreen){
            mShelterSeperateLine169.setVisibility(View.INVISIBLE);
            mShelterSeperateLine.setVisibility(View.INVISIBLE);
            mGesturePanelLine.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gesture_panel_layout_line_full));
            mGesturePanelLine.setVisibility(View.VISIBLE);
        }
    }

    private void showSeperateline() {
        // Shown once the panel is fully open; in full screen it uses mShelterSeperateLine169 and
        // hides the handle line instead.
        if (!mIsFullScreen && mShelterSeperateLine.getVisibility() != View.VISIBLE) {
            mShelterSeperateLine.setVisibility(View.VISIBLE);
            mShelterSeperateLine169.setVisibility(View.INVISIBLE);
        } else if (mIsFullScreen){
            mShelterSeperateLine169.setVisibility(View.VISIBLE);
            mShelterSeperateLine.setVisibility(View.INVISIBLE);
            mGesturePanelLine.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getHandleHeight() {
        // Sum of the control panel size and the gesture handle height, both read from resources.
        return mContext.getResources().getDimensionPixelSize(R.dimen.control_panel_layout_height_or_width)
                        + mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_control_panel_gesture_height);
    }

    @Override
    public void exitEditMode() {
        if (mCameraMenuOptionEntity != null) {
            mCameraMenuOptionEntity.setOptionItems(mDragAdapter.getList());
            saveArray(mDragAdapter.getList(), mCameraId);
        }
        mCameraMenuOptionEntity.reloadOptionValue();
        if("common".equals(mCameraMenuOptionEntity.getOptionValue())) {
            mGestureTitle.setVisibility(View.INVISIBLE);
            mGestureIcon.setVisibility(View.VISIBLE);
        } else {
            mGestureTitle.setText(mCameraMenuOptionEntity.getOptionValueName());
        }
        ShutterButton button = mCameraUIManager.getCameraShutterButton();
        if (button != null) {
            button.setImageBitmap(mCameraMenuOptionEntity.getOptionShutterNormalIcon());
        }
        mDragAdapter.setEidtMode(false);
        mDragAdapter.notifyDataSetChanged();
        mCameraUIListener.updatePluginList();

        int mItemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_mode_item_layout_width);
        int mHgap = mContext.getResources().getDimensionPixelSize(R.dimen.drag_item_horzontal_padding_gap);
        int mPaddingLeft = mContext.getResources().getDimensionPixelSize(R.dimen.drag_item_padding_left);
        int mPaddingRight = mContext.getResources().getDimensionPixelSize(R.dimen.drag_item_padding_right);
        int count = mDragAdapter.getCount();
        int fullPage = count/8;
        int rest = count - fullPage*8;
        int restColumns = 0;
        if (rest > 4) {
            restColumns = 4;
        } else {
            restColumns = rest;
        }
        int totalcolumns = fullPage*4 + restColumns;
        int width = (totalcolumns) * (mItemWidth + mHgap) + mPaddingLeft + mPaddingRight;
        Log.i(TAG,"exitEditMode count:"+count+",totalcolumns:"+totalcolumns+",width:"+width+"name: "+mCameraMenuOptionEntity.getOptionValueName());
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // Page count from the adapter list at eight entries per page: 8 entries give one page and
        // 9 give two.
        int pageNum = ((mDragAdapter.getList().size() - 1) / 8) + 1;
        width = screenWidth*pageNum;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
        mDragGrid.setLayoutParams(params);
        mHorizontalScrollView.setParameters(pageNum, 0, screenWidth - mHgap);
        mHorizontalScrollView.updateDrawerPageLayout(pageNum, 0);
    }

    @Override
    public void saveAgainExitMode() {
        if (mCameraMenuOptionEntity != null) {
            mCameraMenuOptionEntity.setOptionItems(mDragAdapter.getList());
            saveArray(mDragAdapter.getList(),mCameraId);
        }
    }

    @Override
    public boolean isEditMode() {
        return mDragAdapter.isEidtMode();
    }

    @Override
    public boolean isPreviewStarted() {
        return  mCameraUIListener.isPreviewStarted();
    }

    @Override
    public void onRotateCameraIdClicked() {
    }

    @Override
    public ArrayList<LocalDownloadinfo> getDownloadinfos(ArrayList<String> installMode) {
        // Null when no listener is set.
        return (mCameraUIListener != null) ? mCameraUIListener.getDownloadinfos(installMode):null;
    }

    @Override
    public void getGaussianBlurBitmap(CameraProcessManager.GaussianBlurAvailableListener listener) {
    }

    //***********************3D shutter button animation*********************

    private final class DisplayNextView implements Animation.AnimationListener
    {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        /**
         * When the first quarter-turn ends, SwapViews is posted to the shutter button, so the icon
         * swap and the second half run on the button's next message.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            ShutterButton button = mCameraUIManager.getCameraShutterButton();
            if (button != null) button.post(new SwapViews());

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

    private int mCurrentIndex;

    /**
     * Lets the control UI ask for the current mode's shutter icon; it returns null when the
     * shutter button or the option entity is missing.
     */
    private class CurrentCapModeBitmapListenerImpl implements CameraControlUIManager.CurrentCapModeBitmapListener {

        @Override
        public Bitmap getCurrentCapModeBitmap() {
            ShutterButton button = mCameraUIManager.getCameraShutterButton();
            Bitmap bitmap = null;
            if ((button != null) && (mCameraMenuOptionEntity != null)) {
                bitmap = mCameraMenuOptionEntity.getOptionShutterNormalIcon();
            }
            return bitmap;
        }

        @Override
        public boolean getDeleteAnimateState() {
            return mDragAdapter.getDeleteAnimateState();
        }
    }

    /**
     * First half of the shutter flip: it rotates the button from start to end degrees about its
     * centre over 200 ms with acceleration, and keeps the end pose. The target index is stored for
     * SwapViews. Without a shutter button nothing animates, though the selection made in
     * onItemSelected stands.
     */
    private void applyRotation(float start, float end, int currentIndex, int nextIndex) {
        ShutterButton button = mCameraUIManager.getCameraShutterButton();
        if (button != null) {
            mCurrentIndex = currentIndex;
            mSwitchNextIndex = nextIndex;
            // Find the center of image
            final float centerX = button.getWidth() / 2.0f;
            final float centerY = button.getHeight() / 2.0f;

            // Create a new 3D rotation with the supplied parameter
            Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY,
                    310.0f, true);
            rotation.setDuration(200);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            rotation.setAnimationListener(new DisplayNextView());
            button.startAnimation(rotation);
        } else {
            Log.e(TAG,"applyRotation getButton is null ,so do nothing");
        }
    }

    private final class SwapViews implements Runnable
    {
        @Override
        public void run() {
            // Second half of the flip: at the 90-degree pose it sets the next mode's icon, then
            // rotates from 90 back to 0 degrees over 200 ms while decelerating. The background is
            // btn_viddo_shutter_camera when the manager's entry type is 2, and btn_shutter_camera
            // otherwise. An IndexOutOfBoundsException from this work is caught and its stack trace
            // printed.
            try {
                final ShutterButton button = mCameraUIManager.getCameraShutterButton();
                if (button != null) {
                    final float centerX = button.getWidth() / 2.0f;
                    final float centerY = button.getHeight() / 2.0f;
                    button.requestFocus();
                    Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY,
                            310.0f, false);

                    rotation.setDuration(200);
                    rotation.setFillAfter(true);
                    rotation.setInterpolator(new DecelerateInterpolator());
                    button.startAnimation(rotation);
                    button.setImageBitmap(mCameraMenuOptionEntity.getOptionShutterNormalIconOfIndex(mSwitchNextIndex));
                    if (mCameraUIManager.getmCameraEntryType() == 2) {
                        button.setBackgroundResource(R.drawable.btn_viddo_shutter_camera);
                    } else {
                        button.setBackgroundResource(R.drawable.btn_shutter_camera);
                    }
                    Log.i(TAG,"swapViews run");
                } else {
                    Log.e(TAG,"swapViews getButton is null ,so do nothing");
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void executeAllow() {
        // Replays the selection kept by doClick once the dialog allows it, then clears the stored
        // view and position, so a second allow does nothing.
        if (mParam1ForDialog != null && mParam2ForDialog != -1) {
            onItemSelected(mParam1ForDialog, mParam2ForDialog);
            hidePopupWindowCB();
            mParam1ForDialog = null;
            mParam2ForDialog = -1;
        }
    }

    @Override
    public void executeReject() {
    }

    @Override
    public boolean onMenuButtonClick(String key) {
        // Always reports the click as handled.
        return true;
    }

    @Override
    public int[] getDownLoadImageResourceId() {
        return mCameraUIListener.getDownLoadImageResourceId();
    }
}
