/*
 * Shows camera mode tiles in a grid that scrolls sideways by page, four across and two down per
 * screen-wide page. Long-press drag reorders the tiles, tiles can be deleted with animation, and
 * the tiles slide in while the enclosing panel is pulled open. dispatchTouchEvent records each
 * press, and onTouchEvent passes events to a GestureDetector whose long press starts a drag and
 * whose tap opens a mode or the download screen. During a drag a snapshot floats in a
 * WindowManager overlay; onSwapItem and moveDropPosition animate neighbours before
 * adapter.exchange and onExchange reorder mAllItemList. One Handler runs edge scrolling, page
 * jumps, delayed deletion, flag timers and the fling loop that feeds offsetChildTopAndBottom;
 * mAllItemList must stay index-aligned with the adapter list.
 */
package com.oppo.camera.ui.menu.newmode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Choreographer;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.camera.NetLocationPermissionDialog;
import com.oppo.camera.R;
import com.oppo.camera.download.CameraDBManager;
import com.oppo.camera.download.DownLoadActivity;
import com.oppo.camera.download.LocalDownloadinfo;
import com.oppo.camera.ui.CameraUIManager;
import com.oppo.camera.ui.menu.OptionItemInfo;

import java.util.ArrayList;

/**
 * Acts as the permission dialog listener, so executeAllow can repeat the download launch once the
 * user consents, and as the scroll listener, so the parent can push page count and current page
 * into updateBounds.
 */
public class DragGrid extends ViewGroup implements NetLocationPermissionDialog.NetPermissionDialogListener,
HorizontalScrollGridView.HorzontalScrollListener {

    /**
     * Marks the add tile: it is compared with a tile's content description and with an item's
     * value name, and that tile opens the download screen instead of a mode.
     */
    private static final String ADD_DESCRIPTION = "add";
    private static final String TAG = "DragGrid";

    /**
     * While true, the touch, layout and animation steps below write their state to the log.
     */
    private static final boolean DBG_MOTION = true;
    public static final int SCROLL_VERTICAL_NULL = 0;
    public static final int SCROLL_VERTICAL_UPTOTOP = 1;
    public static final int SCROLL_VERTICAL_DOWNTOBOTTOM = 2;
    /**
     * Tiles per page, four columns times two rows; onMeasure counts pages with it and
     * layoutChildrenTop uses it to pick the current page's tiles.
     */
    private final int TOTAL_COUNT_PAGE = 8;
    private NewModeMenuListener mNewModeMenuListener = null;
    private CameraUIManager.CameraUIListener mCameraUIListener = null;

    /**
     * Where the dragged tile's data sits; each moveDropPosition walk starts here, and a committed
     * exchange moves it to mDropPosition.
     */
    private int mStartPosition;
    /**
     * Slot under the finger that the current walk moves toward; it is the end position passed to
     * the adapter's exchange.
     */
    private int mDropPosition;
    /**
     * Position the animation walk has reached; moveDropPosition resets it to mStartPosition and
     * then steps it one slot at a time.
     */
    private int mDragPosition;
    private long dragResponseMS = 1000;

    /**
     * Time of the previous fling step, set by resetLastAnimTime and by every incrementInsideAnim
     * call.
     */
    long mAnimLastTimeNanos;



    /**
     * Hosts the floating drag image as its own window, so it can follow the finger across the
     * whole screen, not just this view.
     */
    private WindowManager mWindowManager;
    /**
     * Overlay position and size; onDragItem rewrites x and y on every move and pushes them with
     * updateViewLayout.
     */
    private WindowManager.LayoutParams mWindowLayoutParams;

    /**
     * Snapshot of the dragged tile taken in doLongClick; initAllItems and release recycle it.
     */
    private Bitmap mDragBitmap;
    /**
     * Finger offset inside the tile at the press; subtracting it keeps the same spot of the
     * floating image under the finger.
     */
    private int mPoint2ItemTop;
    private int mPoint2ItemLeft;
    /**
     * Raw minus view coordinates at the press; adding it turns grid-relative positions into screen
     * positions for the overlay window.
     */
    private int mOffset2Top;
    private int mOffset2Left;
    /**
     * Press point in view coordinates, captured on ACTION_DOWN before the gesture detector decides
     * on a long press.
     */
    private int mDownX;
    private int mDownY;
    /**
     * Latest drag point in grid coordinates, where x includes the current page's offset when on a
     * later page.
     */
    private int moveX;
    private int moveY;
    private int mViewDelta;
    /**
     * Edge scroll direction set by mScrollRunnable: -1 near the right border, +1 near the left, 0
     * elsewhere; the page jump uses its negation.
     */
    private int mScrollX;
    /**
     * True from a successful long press until the finger lifts or enters the header band.
     */
    private boolean isDrag = false;

    /**
     * Set while a neighbour's shift animation runs; onDragItem skips swap checks while it is true,
     * so a new walk cannot start mid-animation.
     */
    private boolean isMoving = false;

    /**
     * Set when a delete exchange arrives and cleared by mWaitDeleteFinished 400 ms later.
     */
    private boolean isDeleting = false;

    private boolean isMovingDropPosition = false;
    /**
     * Set after a page jump during a drag; from then on x values are folded modulo the screen
     * width when placing the overlay.
     */
    private boolean mIsTurnNextPage = false;
    /**
     * Ensures only one delayed page jump is scheduled at a time.
     */
    private boolean mIsJumpPending = false;

    /**
     * Set by setWaitExitEditMode and cleared 1000 ms later; while set, taps do not call
     * exitEditMode again.
     */
    private boolean isWaitExitEditMode = false;

    private ImageView mDragImageView;

    /**
     * Tile being dragged; it stays invisible while its overlay copy is shown.
     */
    private ViewGroup mStartDragItemView = null;

    private Vibrator mVibrator;

    /**
     * Left inset of the first column within a page, set in onLayout; offsetChildTopAndBottom
     * compares tile lefts against it to tell the columns apart.
     */
    private int mItemGap;

    /**
     * Raw x thresholds half a tile width in from each screen edge; outside them mScrollRunnable
     * starts edge scrolling.
     */
    private int mLeftScrollBorder;
    private int mRightScrollBorder;
    /**
     * Opened only to check for new plugins in initAllItems and closed and cleared right after.
     */
    private CameraDBManager mCameraDBManager = null;
    private Context mContext;
    private int mScreenWidth;
    private int mScreenHeight;
    private static final int speed = 1;

    /**
     * Main-thread handler for every posted runnable here; pause removes the fling and timer
     * runnables from it.
     */
    private Handler mHandler = new Handler();
    /**
     * Item infos supplied by the caller; doClick and executeAllow read them to build the name
     * lists for the download screen.
     */
    ArrayList<OptionItemInfo> mInitItemList = new ArrayList<OptionItemInfo>();
    /**
     * Tile views in display order; index i must match adapter position i, and onExchange keeps the
     * two in step.
     */
    ArrayList<View> mAllItemList = new ArrayList<View>();

    /**
     * Page state pushed by the scroll parent through updateBounds; mCurrentPage converts touch x
     * to grid x.
     */
    private int mCurrentPage = 0;
    private int mTotalPages = 1;
    /**
     * Latest raw screen position of the finger; mScrollRunnable compares mRawX with the scroll
     * borders.
     */
    private int mRawX;
    private int mRawY;
    /**
     * Grid shape per page: four columns and two rows; positions run row by row within a page, then
     * page by page.
     */
    private static final int MAX_ITEM_NUM_EACH_LINE = 4;
    private static final int MAX_ITEM_NUM_EACH_COLMN = 2;
    /**
     * Vertical step of one row plus top padding, set in onLayout; the slide-in starts tiles
     * several of these steps low.
     */
    private int mMoveTotalDis;
    /**
     * Extra panel travel each column waits before rising, giving the staggered column-by-column
     * slide-in.
     */
    private int mItemEachOffset;
    /**
     * Column pitch (tile width plus horizontal gap) after onLayout, used to identify columns by
     * left edge.
     */
    private int mItemEachWidth;
    /**
     * Device rotation in degrees, used to place the delete button and plugin badge on each tile.
     */
    private int mOrientation;

    /**
     * Panel offset divided by mGestureHeight; a positive value drives the slide-in, a negative one
     * marks the tiles as settled.
     */
    private float mMoveRatio;
    private float mPositionOffset;
    /**
     * When false, long presses do not start a drag.
     */
    private boolean mEnableEditMode = true;
    private DragAdapter mAdapter;
    /** Horizontal scroll parent that pages the grid. */
    private HorizontalScrollGridView mHorizontalScrollView;
    private int mDirection = 1;
    private boolean mItemToAppear = true;
    /**
     * Set once the fourth column (or the last tile of a short page) reaches its end position;
     * doInsideAnimation uses it to end the fling loop.
     */
    private boolean mIsLastAnimatedFinished = false;
    /**
     * Once true, updateInsidePanelPos ignores new offsets until resetsetFinished clears it.
     */
    private boolean mIsFinished = false;
    /**
     * String form of the newest shift animation; only the end callback of that animation commits
     * the exchange.
     */
    private String LastAnimationID;
    /**
     * Set by clearAnimation; while set, moveDropPosition stops before animating any tile.
     */
    private boolean mIsPanelMenuHiding = false;
    /**
     * With isMtkPlatform, selects the smallest fixed time step in incrementInsideAnim.
     */
    private boolean mIsIncreMent = false;
    private GestureDetector mGesturelistener;
    /**
     * Full panel travel in pixels; offsets, ratios and fling positions are measured against it.
     */
    private int mGestureHeight;
    /**
     * Fling tuning loaded by loadPanelViewDimens; performInsidePanelFling reads the collapse and
     * expand thresholds and accelerations, and updateInsidePanelToporBottom the output clamp.
     */
    private float mSelfExpandVelocityPx;
    private float mSelfCollapseVelocityPx;
    private float mFlingExpandMinVelocityPx;
    private float mFlingCollapseMinVelocityPx;
    private float mCollapseMinDisplayFraction;
    private float mExpandMinDisplayFraction;
    private float mExpandAccelPx;
    private float mCollapseAccelPx;
    private float mFlingGestureMaxXVelocityPx;
    private float mFlingGestureMaxOutputVelocityPx;
    /**
     * Fling state integrated by incrementInsideAnim: position in pixels, velocity and
     * acceleration.
     */
    private float mInsidePanelAnimY;
    private float mInsidePanelAnimVel;
    private float mInsidePanelAnimAccel;
    private Choreographer mChoreographer;
    /**
     * Values handed from updateInsidePanelToporBottom to mInsidePanelPerformFling, since a posted
     * Runnable takes no arguments.
     */
    private int mInsidePanelFlingY;
    private float mInsidePanelFlingVelocity;
    /**
     * One fling step; passing 0 as the time makes the elapsed time clamp to 0, and
     * incrementInsideAnim steps by a fixed time instead.
     */
    private final Runnable mInsideAnimationCallback = new Runnable() {
        @Override
        public void run() {
            doInsideAnimation(0);
        }
    };
    private final Runnable mInsidePanelPerformFling = new Runnable() {
        @Override
        public void run() {
            performInsidePanelFling(mInsidePanelFlingY, mInsidePanelFlingVelocity);
        }
    };

    public DragGrid(Context context) {
        this(context, null);
    }

    public DragGrid(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Caches services, the screen size and fling dimensions; the screen size is read once here, so
     * all later layout and hit math uses the size at construction.
     */
    public DragGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mVibrator = (Vibrator) context.getSystemService(
                Context.VIBRATOR_SERVICE);
        mWindowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);

        int defaultLayoutHeight = context.getResources().getDimensionPixelSize(
                R.dimen.newmenu_mode_panel_toal_layout_height);
        int defaultWidth = context.getResources().getDimensionPixelSize(
                R.dimen.newmenu_mode_item_layout_width);
        mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
        mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
        mItemEachOffset = context.getResources().getDimensionPixelSize(R.dimen.newmenu_gridview_icon_animate_offset);
        // getOffsetTop reads mScreenHeight, so this line must stay after the screen size lines
        // above.
        mOffsetTopHeight = getOffsetTop(context);
        // Long press and single tap are recognised from the events fed to it in onTouchEvent.
        mGesturelistener = new GestureDetector(context, new MyGestureListener());
        mChoreographer = Choreographer.getInstance();
        loadPanelViewDimens();
        if (DBG_MOTION) {
            Log.i(TAG, "CameraNewModeMenuPanel construct");
        }
    }

    /**
     * Reads panel gesture and fling constants from resources; getFraction with base 1 yields the
     * plain fraction, so a 30% resource gives 0.3.
     */
    private void loadPanelViewDimens() {
        final Resources res = mContext.getResources();
        mGestureHeight = res.getDimensionPixelSize(
                R.dimen.newmenu_mode_panel_layout_height);
        if (DBG_MOTION) {
            Log.i(TAG, "loadDimens:mGestureHeight:" + mGestureHeight);
        }
        mSelfExpandVelocityPx = res.getDimension(
                R.dimen.self_expand_velocity);
        mSelfCollapseVelocityPx = res.getDimension(
                R.dimen.self_collapse_velocity);
        mFlingExpandMinVelocityPx = res.getDimension(
                R.dimen.fling_expand_min_velocity);
        mFlingCollapseMinVelocityPx = res.getDimension(
                R.dimen.fling_collapse_min_velocity);
        mCollapseMinDisplayFraction = res.getFraction(
                R.dimen.collapse_min_display_fraction, 1, 1);
        mExpandMinDisplayFraction = res.getFraction(
                R.dimen.expand_min_display_fraction, 1, 1);
        mExpandAccelPx = res.getDimension(R.dimen.expand_accel);
        mCollapseAccelPx = res.getDimension(R.dimen.collapse_accel);
        mFlingGestureMaxXVelocityPx = res.getDimension(
                R.dimen.fling_gesture_max_x_velocity);
        mFlingGestureMaxOutputVelocityPx = res.getDimension(
                R.dimen.fling_gesture_max_output_velocity);
    }

    /**
     * Set before initAllItems, touch handling or measuring, since most of those paths call the
     * adapter without a null check.
     */
    public void setAdapter(DragAdapter adapter) {
        mAdapter = adapter;
    }

    private DragAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Rebuilds every tile from the adapter: detaches old tiles' orientation listeners and
     * animations, drops the drag snapshot and overlay, removes the old views, then creates one
     * tile per adapter item, sized a quarter screen wide by half the panel tall, e.g. 270 px wide
     * on a 1080 px screen.
     */
    public void  initAllItems() {
        int count = getItemCount();
        int itemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_mode_item_layout_width);
        int itemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_mode_item_layout_height);
        int defaultHeight = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_mode_panel_layout_height);
        int totalWidth = mScreenWidth ;
        int eachWidth = mScreenWidth  / MAX_ITEM_NUM_EACH_LINE;
        int eachHeight = defaultHeight / MAX_ITEM_NUM_EACH_COLMN;
        for (int i = 0; i < mAllItemList.size(); i++) {
            ViewGroup item = (ViewGroup)mAllItemList.get(i);
            if (item != null) {
                OppoRotateViewGroup rotateview = (OppoRotateViewGroup) item.getChildAt(0);
                assert rotateview != null;
                rotateview.disableOrientationListener();
                rotateview.clearAnimation();
            }
        }
        if (mDragBitmap != null) {
            mDragBitmap.recycle();
        }
        removeDragImage();

        for (View v : mAllItemList) {
            removeView(v);
        }
        mAllItemList.clear();

        // Tiles are added in adapter order, which sets up the index match between mAllItemList and
        // the adapter list.
        for (int i = 0; i < count; i++) {
            View v = mAdapter.getItemView(i, eachWidth, eachHeight, this);

            mAllItemList.add(v);
            addView(v);
        }


        // Places each delete button for the rotation: by default only the normal left margin; 270
        // uses the alternate left margin with the normal top margin; 180 the normal left with the
        // alternate top; 90 only the normal top margin.
        for (View v : mAllItemList) {
            View btn = ((ViewGroup) v).findViewById(R.id.btn_delete);
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btn.getLayoutParams();
            int margin = mContext.getResources().getDimensionPixelSize(R.dimen.drag_item_delete_btn_leftmargin);
            int margin2 = mContext.getResources().getDimensionPixelSize(R.dimen.drag_item_delete_btn_leftmargin_270);

            lp.leftMargin = margin;
            lp.topMargin = 0;
            if (mOrientation == 270) {
                lp.leftMargin = margin2;
                lp.topMargin = margin;
            } else if (mOrientation == 180) {
                lp.leftMargin = margin;
                lp.topMargin = margin2;
            } else if (mOrientation == 90) {
                lp.leftMargin = 0;
                lp.topMargin = margin;
            }
            btn.setLayoutParams(lp);
            // Only the add tile carries the new-plugin badge, shown when the database reports a
            // new plugin and hidden otherwise.
            if (v != null && ADD_DESCRIPTION.equals(v.getContentDescription())) {
                if (mCameraDBManager == null) {
                    mCameraDBManager = new CameraDBManager(mContext);
                }
                ImageView pluginImage = (ImageView)v.findViewById(R.id.image_new_plugin_plag);
                pluginImage.setImageResource(R.drawable.image_new_pluig);
                if(mCameraDBManager.containNewPlugin()){
                    pluginImage.setVisibility(View.VISIBLE);
                }else{
                    pluginImage.setVisibility(View.GONE);
                }
                mCameraDBManager.closeDataBase();
                mCameraDBManager = null;
            }
        }




    }
    /**
     * Shows the badge on every add tile without asking the database, for the case where a new
     * plugin has already been reported.
     */
    public void notifyNewPlugin() {
        Log.v(TAG, "notifyNewPlugin()");
        if (mAllItemList != null
            && !mAllItemList.isEmpty()) {
            ImageView pluginImage;
            for (View view : mAllItemList) {
                if (view != null && ADD_DESCRIPTION.equals(view.getContentDescription())) {
                    pluginImage = (ImageView)view.findViewById(R.id.image_new_plugin_plag);
                    pluginImage.setImageResource(R.drawable.image_new_pluig);
                    pluginImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Re-places delete buttons and the add tile's badge for a new rotation; the same angle again
     * returns at once. The badge goes top-right for 0, 360 and other angles, top-left for 90,
     * bottom-right for 270 and bottom-left for 180, with its two margins swapped to match.
     */
    public void setOrientation(int degree) {
        if (mOrientation == degree) {
            return;
        }
        mOrientation = degree;

        if (DBG_MOTION) {
            Log.i(TAG, "setOrientation mOrientation:" + mOrientation + ",mAllItemList:" + mAllItemList.size());
        }
        for (View v : mAllItemList) {

            View btn = ((ViewGroup) v).findViewById(R.id.btn_delete);
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btn.getLayoutParams();
            int margin = mContext.getResources().getDimensionPixelSize(R.dimen.drag_item_delete_btn_leftmargin);
            int margin2 = mContext.getResources().getDimensionPixelSize(R.dimen.drag_item_delete_btn_leftmargin_270);
            lp.leftMargin = margin;
            lp.topMargin = 0;
            if (mOrientation == 270) {
                lp.leftMargin = margin2;
                lp.topMargin = margin;
            } else if (mOrientation == 180) {
                lp.leftMargin = margin;
                lp.topMargin = margin2;
            } else if (mOrientation == 90) {
                lp.leftMargin = 0;
                lp.topMargin = margin;
            }
            btn.setLayoutParams(lp);
            if (v != null && ADD_DESCRIPTION.equals(v.getContentDescription())) {
                ImageView plugin = (ImageView)v.findViewById(R.id.image_new_plugin_plag);
                // The badge is made square from its measured width, which is 0 until it has gone
                // through a measure pass.
                int width = plugin.getMeasuredWidth();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,width);
                int rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.drag_item_plugin_flag_margin_right);
                int topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.drag_item_plugin_flag_margin_top);
                switch (mOrientation){
                    case 0:
                    case 360:
                    default:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.rightMargin = rightMargin;
                        layoutParams.topMargin = topMargin;
                        break;
                    case 90:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        layoutParams.leftMargin = topMargin;
                        layoutParams.topMargin = rightMargin;

                        break;
                    case 270:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.rightMargin = topMargin;
                        layoutParams.bottomMargin = rightMargin;
                        break;
                    case 180:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        layoutParams.leftMargin = rightMargin;
                        layoutParams.bottomMargin = topMargin;
                        break;
                }
                ((ViewGroup) v).removeView(plugin);
                ((ViewGroup) v).addView(plugin, layoutParams);
                v.requestLayout();
            }

        }
    }
    /**
     * Returns the tile at position, or logs and returns null for -1 or a position at or past the
     * list size.
     */
    private View getChildAtPoisition(int position) {
        View view = null;
        if (position != -1 && position < mAllItemList.size()) {
            view = mAllItemList.get(position);
        } else {
            if (DBG_MOTION) {
                Log.e(TAG, "getChildAtPoisition is abnormal !!! position:" + position);
            }
        }
        return view;
    }
    private int getItemCount() {
        return mAdapter.getCount();
    }


    /**
     * Besides stopping every tile and delete button animation, sets the hiding flag that makes
     * moveDropPosition stop; doLongClick and pause clear it.
     */
    @Override
    public void clearAnimation() {
        mIsPanelMenuHiding = true;
        for (int i = 0; i < mAllItemList.size(); i++) {
            ViewGroup item = (ViewGroup) mAllItemList.get(i);
            item.clearAnimation();
            Button dBtn = (Button)item.findViewById(R.id.btn_delete);
            dBtn.clearAnimation();
        }
    }

    public void dumpAllItem() {
        int i =0;
        for (View v : mAllItemList) {
            TextView tv = (TextView) ((ViewGroup) v).findViewById(R.id.tv_newmode_name);
            if (DBG_MOTION) {
                Log.i(TAG, "dumpAllItem " +tv.getText().toString() + " v(x,y): (" + v.getX() +"," + v.getY()+ ")"+ " visible:"
                        + v.getVisibility());
            }
            i++;
        }
    }

    public void setNewModeMenuListener(NewModeMenuListener listener) {
        if (DBG_MOTION) {
            Log.i(TAG, "setNewModeMenuListener");
        }
        this.mNewModeMenuListener = listener;
    }

    public void setUiListener(CameraUIManager.CameraUIListener cameraUIListener) {
        if (DBG_MOTION) {
            Log.i(TAG, "setUiListener");
        }
        this.mCameraUIListener = cameraUIListener;
    }
    /**
     * Registers this grid as the parent's scroll listener, which is how updateBounds learns the
     * page count and current page.
     */
    public void setParent(HorizontalScrollGridView scrollview) {
        if (DBG_MOTION) {
            Log.i(TAG, "setParent");
        }
        this.mHorizontalScrollView = scrollview;
        this.mHorizontalScrollView.setHorzontalScrollListener(this);
    }

    public void setEnableEditMode(boolean enable) {
        mEnableEditMode = enable;
    }

    /**
     * Starts a drag at position: the three position fields all become position, the tile is
     * snapshotted into mDragBitmap, a translucent copy goes into an overlay window at the tile's
     * screen spot, and the original is hidden. Returns early when there is no adapter, editing is
     * off or the panel is moving.
     */
    private void doLongClick(int position) {
        DragAdapter adapter = getAdapter();
        if (adapter == null || !mEnableEditMode
                || this.mNewModeMenuListener.isNewModePanelMoving()) {
            return;
        }
        try {
            mDropPosition = mDragPosition = mStartPosition = position;
            isDrag = true;
            mIsPanelMenuHiding = false;
            mHorizontalScrollView.setDrag(true);
            mVibrator.vibrate(50);
            adapter.notifyDataSetChanged();
            Log.i(TAG, "doLongClick:positon:" + position);
            mStartDragItemView = (ViewGroup) getChildAtPoisition(mDragPosition);
            // Child 1 of the tile is made visible before the snapshot, so it appears in the
            // dragged image.
            mStartDragItemView.getChildAt(1).setVisibility(View.VISIBLE);
            // Destroying the cache first forces a fresh capture; the bitmap is copied out so the
            // cache can be freed right after.
            mStartDragItemView.destroyDrawingCache();
            mStartDragItemView.setDrawingCacheEnabled(true);
            mDragBitmap = Bitmap.createBitmap(mStartDragItemView.getDrawingCache());
            mStartDragItemView.destroyDrawingCache();
            // mDownX and mDownY come from the last ACTION_DOWN handled in dispatchTouchEvent.
            mPoint2ItemTop = mDownY - mStartDragItemView.getTop();
            mPoint2ItemLeft = mDownX - mStartDragItemView.getLeft();
            removeDragImage();
            createDragImage(mDragBitmap, mDownX, mDownY);
            mStartDragItemView.setVisibility(View.INVISIBLE);
            isMoving = false;
            mIsTurnNextPage = false;
            mIsJumpPending = false;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a tap: in edit mode or on an empty slot it only leaves edit mode, unless an exit is
     * already pending, and returns false. The last tile, when it is the add tile, launches the
     * download screen; any other tile is forwarded to the listener. Those two paths return true.
     */
    private boolean doClick(int position) {
        DragAdapter adapter = getAdapter();
        View view = getChildAtPoisition(position);
        int itemCnt = mAllItemList.size();
        if (view == null || adapter == null || adapter.isEidtMode()) {
            if (!isWaitExitEditMode) {
                mNewModeMenuListener.exitEditMode();
            }
        } else {
            if (position == itemCnt - 1
                    && ADD_DESCRIPTION.equals(view.getContentDescription())) {
                // The last "add" item has no edit mode; it opens the download activity
                if ((mNewModeMenuListener != null
                        && mNewModeMenuListener.beforeDownLoadClicked())) {
                    return true;
                }

                // When the permission dialog is shown the launch waits; executeAllow repeats it if
                // the user allows.
                NetLocationPermissionDialog locationDialog = mCameraUIListener
                        .getNetLocationPermissionDialog();
                if (locationDialog != null
                        && locationDialog.showDialog(mCameraUIListener
                                .getSharedPreferences(), 0, this, null)) {
                    return true;
                }

                ArrayList<String> launcher_names = new ArrayList<String>();
                for (OptionItemInfo info : mInitItemList) {
                    if (!"common".equals(info.getItemValue()) && !ADD_DESCRIPTION.equals(info.getItemValueName())) {
                        launcher_names.add(info.getItemValueName());
                    }
                }
                // Collects item values rather than display names from the listener's front/rear
                // list, skipping common and add entries, to pass to getDownloadinfos.
                ArrayList<String> installed_names = new ArrayList<String>();

                for (OptionItemInfo info : mNewModeMenuListener.loadFrontRearArray(mInitItemList)) {
                    if (!"common".equals(info.getItemValue()) && !ADD_DESCRIPTION.equals(info.getItemValueName())) {
                        installed_names.add(info.getItemValue());
                    }
                }
                // The result comes back to the hosting activity's onActivityResult under request
                // code 1001.
                Intent intent = new Intent();
                intent.setClass(mContext, DownLoadActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(
                    "camera_intent_data_plugins",
                        mNewModeMenuListener.getDownloadinfos(installed_names));
                bundle.putInt("camera_id", mNewModeMenuListener.getCameraId());
                bundle.putIntArray("download_image_list", mNewModeMenuListener.getDownLoadImageResourceId());
                intent.putExtra("camera_intent_data", bundle);
                // The context must be an Activity; a cast or launch failure is caught and only
                // logged.
                try {
                    ((Activity)mContext).startActivityForResult(intent, 1001);
                    ((Activity)mContext).overridePendingTransition(
                            R.anim.down_load_activity_in, R.anim.camera_activity_out);
                    mNewModeMenuListener.hidePopupWindowCB();

                } catch (Exception e) {
                    Log.v(TAG, "Exception: " + e.toString());
                }

                return true;
            }

            // An add tile that is not last is consumed here without being forwarded.
            if (view != null && position < itemCnt) {
                Log.v(TAG, "onItemClick: position:" + position + ",des:" + view.getContentDescription() + ",count:" + (itemCnt -1));
                if (!ADD_DESCRIPTION.equals(view.getContentDescription())) {
                    mNewModeMenuListener.doClick(view, position);
                }

                return true;
            }
        }
        return false;
    }

    public void setDragResponseMS(long dragResponseMS) {
        this.dragResponseMS = dragResponseMS;
    }

    /**
     * Keeps the caller's list object itself; release later clears it and sets the field to null.
     */
    public void setInitItemList(ArrayList<OptionItemInfo> modeItemInfos) {
        mInitItemList = modeItemInfos;
    }

    public ArrayList<OptionItemInfo> getInitList(){
        return mInitItemList;
    }

    public boolean isMoving() {
        return isMoving;
    }

    public boolean isDeleting() {
        return isDeleting;
    }

    public boolean isMovingDropPosition() {
        return isMovingDropPosition;
    }
    private int mOffsetTopHeight;
    /**
     * Maps a grid point to a slot or -1: x must fall inside the centred tile within its
     * quarter-screen cell, y within two rows after the top padding. Example: screen 1080, tile 200
     * wide, 240 tall, gap 20, top 20, point (1400, 300): 1400 % 270 = 50 is inside 35..235, y
     * becomes 280 with 280 % 260 = 20 > 0, page 1 adds 8 and x becomes 320, giving 320 / 270 +
     * (280 / 260) × 4 + 8 = 13.
     */
    private int pointToItemPosition(int x, int y) {
        int top = mContext.getResources().getDimensionPixelSize(R.dimen.drag_item_padding_top);
        int gap = mContext.getResources().getDimensionPixelSize(R.dimen.drag_item_vertical_padding_gap);
        int itemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_mode_item_layout_width);
        int itemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_mode_item_layout_height);
        int defaultHeight = (itemHeight + gap) * 2;
        int totalWidth = mScreenWidth ;
        int eachWidth = mScreenWidth  / MAX_ITEM_NUM_EACH_LINE;
        int eachHeight = defaultHeight / MAX_ITEM_NUM_EACH_COLMN;

        int position = -1;
        int xx = x % eachWidth;
        int mount = 0;
        if (xx > (eachWidth - itemWidth) / 2 && xx < (eachWidth - itemWidth) / 2 + itemWidth) {
            if (y < defaultHeight) {
                y -= top;
                int yy = y % (itemHeight + gap);
                // A point in the vertical gap gives 0, and one above the top padding goes
                // negative; Java's remainder keeps the sign, so both are rejected.
                if (yy > 0) {
                    if( x > totalWidth){
                        mount = (x / totalWidth ) * MAX_ITEM_NUM_EACH_LINE * MAX_ITEM_NUM_EACH_COLMN;
                        x = x % totalWidth;
                    }
                    position = x / eachWidth + (y / (itemHeight + gap)) * MAX_ITEM_NUM_EACH_LINE + mount;
                }

            }
        }
        if (DBG_MOTION) {
            Log.i(TAG, "pointToItemPosition:point(x,y): (" +x +"," + y +"), position:" +position );

        }
        return position;
    }

    /**
     * Records the press point, its slot and the raw-minus-view offsets before children and
     * onTouchEvent see the event; a press outside every slot goes straight on. On lift it stops
     * edge scrolling.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (DBG_MOTION) {
            Log.i(TAG, "dispatchTouchEvent:" +ev.getAction() + " isDrag:" +isDrag);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();
                mDragPosition = pointToItemPosition(mDownX, mDownY);
                if (mDragPosition == -1) {
                    return super.dispatchTouchEvent(ev);
                }
                if (getAdapter() != null) {
                    getAdapter().setDownPosition(mDragPosition);
                }
                mOffset2Top = (int) (ev.getRawY() - mDownY);
                mOffset2Left = (int) (ev.getRawX() - mDownX);
                // After a page jump the view x already holds the page offset, so the offset is
                // folded into one screen: raw 100 minus view 1180 gives -1080, and -1080 % 1080 is
                // 0.
                if (mIsTurnNextPage) {
                    mOffset2Left %= mScreenWidth;
                }

                int headHeight =  mContext.getResources().getDimensionPixelSize(
                        R.dimen.newmenu_mode_panel_toal_layout_height);
                int magin = mContext.getResources().getDimensionPixelSize(
                        R.dimen.newmenu_mode_panel_magin_bottom);
                int itemWidth =  mContext.getResources().getDimensionPixelSize(
                        R.dimen.newmenu_mode_item_layout_width);
                // Edge scroll starts once the raw x is within half a tile of either screen edge.
                mLeftScrollBorder = itemWidth / 2;
                mRightScrollBorder = mScreenWidth  - ( itemWidth / 2 );
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                mHandler.removeCallbacks(mScrollRunnable);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hit test in this view's coordinates with inclusive edges.
     */
    private boolean isTouchInItem(View dragView, int x, int y) {
        int leftOffset = dragView.getLeft();
        int topOffset = dragView.getTop();
        if (x >= leftOffset && x <= leftOffset+dragView.getWidth() && y >= topOffset && y <= topOffset+dragView.getHeight()) {
            return true;
        }
        return false;
    }
    /**
     * Follows the finger during a drag: adds the page offset when on a later page and x is still
     * within one screen (page 1, x 300 becomes 1380), ends the drag in the top header band,
     * otherwise moves the overlay and checks for a swap.
     */
    void actionDragMove(MotionEvent ev) {
        if (isDrag) {
            moveX = (int) ev.getX();
            moveY = (int) ev.getY();
            if (mCurrentPage != 0 && moveX < mScreenWidth) { // map to the current page's coordinates
                moveX += mCurrentPage * mScreenWidth;
            }
            mRawX = (int) ev.getRawX();
            mRawY = (int) ev.getRawY();
            if (DBG_MOTION) {
                Log.i(TAG,"actionDragMove:moveX:"+moveX+",mRawX:"+mRawX);
            }
            int headHeight =  mContext.getResources().getDimensionPixelSize(
                        R.dimen.newmenu_control_panel_gesture_height);
            // Entering the top band of gesture height ends the drag like a lift, except
            // mIsTurnNextPage is kept.
            if (moveY <= headHeight) {
                isDrag = false;
                onStopDrag();
                mHorizontalScrollView.setDrag(false);
                mHandler.removeCallbacks(mJumpNextPageRunnable);
                mHandler.removeCallbacks(mScrollRunnable);
                return;
            }
            onDragItem(moveX,moveY);
        }
    }

    /**
     * Ends a drag on lift: removes the overlay, clears the page-turn flag, re-enables parent
     * scrolling and cancels pending edge scroll and page jump.
     */
    void actionDragUp(MotionEvent ev) {
        if (isDrag) {
            if (DBG_MOTION) {
                Log.i(TAG, "actionDragUp:ACTION_UP");
            }
            isDrag = false;
            onStopDrag();
            mIsTurnNextPage = false;
            mHorizontalScrollView.setDrag(false);
            mHandler.removeCallbacks(mJumpNextPageRunnable);
            mHandler.removeCallbacks(mScrollRunnable);
        }
    }

    /**
     * Every event reaches the gesture detector first. While dragging with an overlay, moves and
     * lifts drive the drag and all events are consumed. Otherwise, in edit mode a press is
     * consumed so the lift arrives here, and a lift on empty space leaves edit mode.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int X = (int) ev.getX();
        int Y = (int) ev.getY();
        int tempPosition = 0;
        if (DBG_MOTION) {
            Log.i(TAG, "onTouchEvent:"+ev.getAction()+" isDrag:"+isDrag);
        }
        mGesturelistener.onTouchEvent(ev);
        if (isDrag && mDragImageView != null) {

            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    actionDragMove(ev);
                    break;
                case MotionEvent.ACTION_UP:
                    actionDragUp(ev);
                    break;
            }
        } else {
            if (getAdapter() != null && getAdapter().isEidtMode() && !isWaitExitEditMode) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return true;
                    case MotionEvent.ACTION_UP:
                        tempPosition = pointToItemPosition(X, Y);
                        if (DBG_MOTION) {
                            Log.i(TAG, "onTouchEvent:tempPosition:" + tempPosition);
                        }
                        if (tempPosition == -1) {
                            mNewModeMenuListener.exitEditMode();
                            return true ;
                        }
                        break;
                }
            } else {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    tempPosition = pointToItemPosition(X, Y);
                    // A miss maps to -1, which is also below the size, so every press is consumed
                    // and the detector receives the rest of the gesture.
                    if (tempPosition < mAllItemList.size()) {
                        return true;
                    }
                }
            }

            return super.onTouchEvent(ev);
        }
        return true;
    }

    /**
     * Shows the snapshot in a window at the tile's screen position: down point minus finger offset
     * gives the tile's view position, and the raw offset converts it to the screen. It is 80%
     * opaque, and neither focusable nor touchable, so touches keep reaching this view.
     */
    private void createDragImage(Bitmap bitmap, int downX, int downY) {
        int defaultHeight = mContext.getResources().getDimensionPixelSize(
                R.dimen.newmenu_mode_panel_toal_layout_height);
        int itemWidth = mContext.getResources().getDimensionPixelSize(
                R.dimen.newmenu_mode_item_layout_width);
        int itemHeight = mContext.getResources().getDimensionPixelSize(
                R.dimen.newmenu_mode_item_layout_height);
        int statusHeight = mWindowManager.getDefaultDisplay().getHeight();
        mWindowLayoutParams = new WindowManager.LayoutParams();
        mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
        mWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowLayoutParams.x = downX - mPoint2ItemLeft + mOffset2Left;
        mWindowLayoutParams.y = downY - mPoint2ItemTop + mOffset2Top;
        if (DBG_MOTION) {
            Log.i(TAG, "createDragImage: x:" + mWindowLayoutParams.x + ",downX:" + downX);
        }
        mWindowLayoutParams.alpha = 0.8f;
        // The two flags are distinct single bits, so adding them gives the same value as OR-ing
        // them.
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE+
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mWindowLayoutParams.width = itemWidth;
        mWindowLayoutParams.height = itemHeight;
        mDragImageView = new ImageView(getContext());
        mDragImageView.setImageBitmap(bitmap);
        mWindowManager.addView(mDragImageView, mWindowLayoutParams);
    }

    /**
     * Does nothing when there is no overlay, so it can be called more than once.
     */
    private void removeDragImage() {
        if (mDragImageView != null) {
            mWindowManager.removeView(mDragImageView);
            mDragImageView = null;
        }
    }

    /**
     * Distance from the screen top to the panel's top edge: screen height minus the panel's total
     * height.
     */
    private int getOffsetTop(Context context) {
        int defaultLayoutHeight = context.getResources().getDimensionPixelSize(
                R.dimen.newmenu_mode_panel_toal_layout_height);
        int defaultWidth = context.getResources().getDimensionPixelSize(
                R.dimen.newmenu_mode_item_layout_width);
        int OffsetTop = mScreenHeight - defaultLayoutHeight ;
        if (DBG_MOTION) {
            Log.i(TAG, "getStatusHeight: OffsetTop:" + OffsetTop);
        }
        return OffsetTop;
    }
    /**
     * Moves the overlay with the finger and, unless a shift animation is running, checks for a new
     * drop slot and runs the edge check. After a page jump x is folded into one screen for the
     * overlay (1380 becomes 300 on a 1080 screen), while the swap check keeps the full grid x.
     */
    private void onDragItem(int moveX, int moveY) {
        int currentPage = mHorizontalScrollView.getCurrentPageIndex();
        int offsetX = moveX;
        int offsetPointX = 0;
        offsetPointX = mPoint2ItemLeft;
        if (mIsTurnNextPage) {
            offsetX = moveX % mScreenWidth;
        }
        if (DBG_MOTION) {
            Log.i(TAG, "onDragItem: offsetX:" + offsetX +",mPoint2ItemLeft:"+mPoint2ItemLeft + ",mOffset2Left:" +mOffset2Left
                    + ",mIsTurnNextPage:" +mIsTurnNextPage);
        }
        mWindowLayoutParams.x = offsetX - offsetPointX + mOffset2Left;
        mWindowLayoutParams.y = moveY - mPoint2ItemTop + 0 + mOffset2Top;
        if (DBG_MOTION) {
            Log.i(TAG, "onDragItem: mWindowLayoutParams.x:" + mWindowLayoutParams.x + ",moveX:" + offsetX + ",isMoving:" + isMoving);
        }
        mWindowManager.updateViewLayout(mDragImageView, mWindowLayoutParams);

        if (!isMoving) {
            onSwapItem(moveX,moveY);
            // Each move re-runs the edge check, and the runnable reposts itself every 25 ms while
            // the finger stays near an edge.
            mHandler.post(mScrollRunnable);
        }
    }

    /**
     * Starts a walk only when the finger is over a slot other than the current walk position; slot
     * 0 and the last slot never take a dragged tile.
     */
    private void onSwapItem(int moveX, int moveY) {
        int tempPosition = pointToItemPosition(moveX, moveY);
        if (DBG_MOTION) {
            Log.i(TAG, "onSwapItem:tempPosition:" +tempPosition + ",mDragPosition:" +mDragPosition
                    + ",mDropPosition:"+mDropPosition + ",mStartPosition:"+mStartPosition + ",moveX:" + moveX
                    + ", page"+ mHorizontalScrollView.getCurrentPageIndex());
        }

        if (tempPosition != -1 && tempPosition < mAllItemList.size()-1 && tempPosition > 0 && tempPosition != mDragPosition) {
            mDropPosition = tempPosition;
            moveDropPosition(mDropPosition,false);
        }
    }
    /**
     * Horizontal shift, in tile widths, for the tile moving from endPos to oldPos. Same row:
     * oldPos - endPos, so from 3 to 2 gives -1. Same page, other row: column difference, so 4 to 3
     * gives 3. Other page: 4 - oldPos % 4 + endPos % 4, so 8 to 7 gives 1.
     */
    private int  getMoveAnimateTargetX(int oldPos,int endPos) {
        int offset = 0;
        if(oldPos / MAX_ITEM_NUM_EACH_LINE == endPos / MAX_ITEM_NUM_EACH_LINE) {
            offset = oldPos  -  endPos;
        } else if( oldPos / (MAX_ITEM_NUM_EACH_COLMN* MAX_ITEM_NUM_EACH_LINE) ==
                endPos / (MAX_ITEM_NUM_EACH_COLMN* MAX_ITEM_NUM_EACH_LINE)) {
            offset = ( oldPos % MAX_ITEM_NUM_EACH_LINE   - (endPos  % MAX_ITEM_NUM_EACH_LINE));
        } else {
            offset = (MAX_ITEM_NUM_EACH_LINE - (oldPos % MAX_ITEM_NUM_EACH_LINE) + ((endPos  % MAX_ITEM_NUM_EACH_LINE)));
        }
        return offset;
    }
    /**
     * Vertical shift in tile heights: 0 within a row, otherwise the row difference inside a page,
     * so a move from 4 to 3 gives 0 - 1 = -1, one row up.
     */
    private int  getMoveAnimateTargetY(int oldPos,int endPos) {
        int offset = 0;
        if(oldPos / MAX_ITEM_NUM_EACH_LINE == endPos / MAX_ITEM_NUM_EACH_LINE) {
            offset = 0;
        } else {
            int Oldpos = oldPos % (MAX_ITEM_NUM_EACH_COLMN*MAX_ITEM_NUM_EACH_LINE);
            int Endpos =  endPos  % (MAX_ITEM_NUM_EACH_COLMN*MAX_ITEM_NUM_EACH_LINE);
            offset = (Oldpos/MAX_ITEM_NUM_EACH_LINE - Endpos/MAX_ITEM_NUM_EACH_LINE);
        }
        return offset;
    }
    /**
     * Animates each tile between the walk start and the target one slot toward the dragged tile's
     * old place, and the last animation's end commits the move through the adapter. A delete walks
     * from position to the list end so later tiles close the gap. Stops at a null tile, at a
     * common or add item outside deletes, or while hiding.
     */
    private void moveDropPosition(int position,final boolean isDelete) {

        DragAdapter adapter = getAdapter();
        int count = adapter.getCount();
        int half = count % 2 == 0 ? count / 2 : count / 2 +1;
        boolean equal = false;
        mDropPosition = position;
        if (!equal) {
            // Every walk restarts at mStartPosition, where the dragged tile's data sits after the
            // last committed exchange.
            if (mDragPosition != mStartPosition) {
                mDragPosition = mStartPosition;
            }
            int MoveNum = mDropPosition - mDragPosition;
            if (isDelete) {
                 MoveNum = (count - mDropPosition - 1);
            } else {
                if(mDragPosition == mDropPosition){
                    MoveNum = 0 ;
                }
            }
            if (DBG_MOTION) {
                Log.i(TAG, "moveDropPosition:mDropPosition:" +mDropPosition +
                        ",mDragPosition:" +mDragPosition + ",mStartPosition:"+mStartPosition + ",MoveNum:"+MoveNum);
            }

            if (MoveNum != 0) {
                final int itemMoveNum = Math.abs(MoveNum);
                isMovingDropPosition = true;
                for (int step = 0; step < itemMoveNum; step++) {
                    // Example: start 2, target 5 gives three steps, so the tiles at 3, 4 and 5
                    // each slide one slot back; a delete at 2 with 6 items also moves 3, 4 and 5.
                    final int holdPosition = MoveNum > 0 ? mDragPosition + 1 : mDragPosition - 1;
                    float Xoffset = getMoveAnimateTargetX(mDragPosition, holdPosition);
                    float Yoffset = getMoveAnimateTargetY(mDragPosition, holdPosition);
                    if (DBG_MOTION) {
                        Log.i(TAG, "moveDropPosition:Xoffset:" +Xoffset+ ",Yoffset:" +Yoffset+ ",holdPosition:" +holdPosition);
                    }

                    final int moveViewPos = holdPosition;
                    final ViewGroup moveView = (ViewGroup) getChildAtPoisition(moveViewPos);
                    if (moveView == null ||
                            (("common".equals(adapter.getList().get(moveViewPos).getItemValue()))
                         && (!isDelete))
                            || (ADD_DESCRIPTION.equals(adapter.getList().get(moveViewPos).getItemValueName()))
                            && (!isDelete)) {
                        if (DBG_MOTION){
                            Log.e(TAG,"moveDropPosition:moveView is null,so return");
                        }
                        isMoving = false;
                        return;
                    }
                    if (mIsPanelMenuHiding) {
                        moveView.clearAnimation();
                        isMoving = false;
                        if (DBG_MOTION) {
                            Log.e(TAG, "moveDropPosition:moveView clearAnimation,so return");

                        }
                        return;
                    }
                    Animation animation = getMoveAnimation(Xoffset, Yoffset);
                    if (DBG_MOTION) {
                        Log.i(TAG, "moveDropPosition: Xoffset:" + Xoffset + ",Yoffset:" + Yoffset);
                    }
                    moveView.startAnimation(animation);
                    mDragPosition = holdPosition;
                    // The field is reset and set again on every step, so after the loop it names
                    // the final step's animation.
                    LastAnimationID = null;
                    if (LastAnimationID == null) {
                        LastAnimationID = animation.toString();
                        if (DBG_MOTION) {
                            Log.i(TAG, "moveDropPosition:LastAnimationID:" + LastAnimationID);
                        }
                    }

                    final boolean isdelete = isDelete;
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Once a normal tile starts shifting, isMoving becomes true, which
                            // blocks new swaps until the commit; it stays false when the moving
                            // item is common or the one before it is the add item.
                            if (mIsPanelMenuHiding && moveViewPos == adapter.getList().size()) {
                                isMoving = false;
                                if (DBG_MOTION) {
                                    Log.e(TAG, ("moveDropPosition:moveView animate is abnormal,so return"));

                                }
                                return;
                            }
                            if("common".equals(adapter.getList().get(moveViewPos).getItemValue())
                                    || ADD_DESCRIPTION.equals(adapter.getList().get(moveViewPos-1).getItemValueName())) {
                                isMoving = false;
                            } else {
                                isMoving = true;
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            String animaionID = animation.toString();
                            if (DBG_MOTION) {
                                Log.i(TAG, "moveDropPosition:LastAnimationID 1:" + LastAnimationID+",animaionID:"+(animaionID.equalsIgnoreCase(LastAnimationID)));
                            }
                            // Only the final step's end runs the commit; earlier steps just clear
                            // their own animation.
                            if (animaionID.equalsIgnoreCase(LastAnimationID)) {
                                // Commits the move from walk start to drop slot, and the drop slot
                                // becomes the start for the next walk.
                                adapter.exchange(mStartPosition, mDropPosition,isdelete);
                                mStartPosition = mDropPosition;
                                isMoving = false;
                                LastAnimationID = null;
                            }
                            // With fillAfter off, clearing returns the tile to its laid-out spot;
                            // onExchange's requestLayout then moves it to its new slot.
                            moveView.clearAnimation();

                        }

                    });

                }
               // Cleared as soon as the animations are started, not when they end.
               isMovingDropPosition = false;
            }

        }
    }


    /**
     * Removes the overlay, keeps the adapter in edit mode after the drop, then refreshes and
     * relays out; isDrag is already false here, so a following onUpdate shows every tile again.
     */
    private void onStopDrag() {
        if (DBG_MOTION) {
            Log.i(TAG, "onStopDrag");
        }
        removeDragImage();
        DragAdapter adapter = getAdapter();
        adapter.setEidtMode(true);
        adapter.notifyDataSetChanged();
        requestLayout();
    }

    /**
     * x and y are multiples of the tile's own size; the 400 ms duration equals the delay used for
     * mWaitDeleteFinished.
     */
    private Animation getMoveAnimation(float x, float y) {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,
                x, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,y);
        translateAnimation.setFillAfter(false);
        translateAnimation.setDuration(400);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        return translateAnimation;
    }

    @Override
    public void touchEventProcess(MotionEvent ev) {
    }

    @Override
    public void updateBounds(int totalpages,int mCurrentpage) {
        mTotalPages = totalpages;
        mCurrentPage = mCurrentpage;
        if (DBG_MOTION) {
            Log.i(TAG, "updateBounds: mOffset2Left:" +mOffset2Left +",mCurrentPage:"+mCurrentPage);
        }
        mOffset2Left = 0;
    }

    /**
     * Removes the last tile view once a delete exchange has run, then leaves edit mode when two or
     * fewer tiles remain or refreshes otherwise. If the adapter has left edit mode, it asks the
     * listener to save.
     */
    private final Runnable mDeleteRunnable = new Runnable() {
        @Override
        public void run() {
            if(!isDeleting()){
                isDeleting = true;
            }
            // When onExchange gets a delete with equal start and end, it appends that tile to the
            // list end, so the last entry is the one removed here.
            int pos = mAllItemList.size()-1;
            ViewGroup vg = (ViewGroup)mAllItemList.get(pos);
            TextView tv = (TextView) vg.findViewById(R.id.tv_newmode_name);
            Log.i(TAG, "mDeleteRunnable position:"+pos+" "+tv.getText().toString());
            removeView(vg);
            mAllItemList.remove(pos);
            if(mAllItemList.size() <= 2){
                mNewModeMenuListener.exitEditMode();
            } else {
                getAdapter().notifyDataSetChanged();
            }
            DragAdapter adapter = getAdapter();
            if (!adapter.isEidtMode()) {
                mNewModeMenuListener.saveAgainExitMode();
            }

        }
    };

    /**
     * Clears isDeleting 400 ms after a delete exchange, once the shift animation has had time to
     * run.
     */
    private final Runnable mWaitDeleteFinished = new Runnable() {
        @Override
        public void run() {
            if(isDeleting()){
                isDeleting = false;
            }

        }
    };
    /**
     * Ends the 1000 ms window during which taps will not call exitEditMode again.
     */
    private final Runnable mWaitExitEditModeFinished = new Runnable() {
        @Override
        public void run() {
            isWaitExitEditMode = false ;
            if (DBG_MOTION) {
                Log.i(TAG, "mWaitExitEditModeFinished :"+isWaitExitEditMode);
            }

        }
    };

    /**
     * Callbacks from the adapter to this grid for deletes, refreshes and exchanges.
     */
    public DragAdapter.DataChangedListner mDataChangedListner = new DragAdapter.DataChangedListner() {

        @Override
        public boolean onDelete(int position) {
            boolean result = true;
            if(getChildAtPoisition(position) != null) {
                getChildAtPoisition(position).setVisibility(View.GONE);
                mStartPosition = position;
                if (mStartPosition < getItemCount() - 1) {
                    moveDropPosition(mStartPosition, true);
                }
            } else {
                Log.i(TAG, "onDelete getChild is null position:"+position+",mStartPosition:"+mStartPosition);
                result = false;
            }
            return result;
        }

        @Override
        public void onUpdate() {
            ViewGroup v;
            int position = 0;
            Button btn_del = null;
            DragAdapter adapter = getAdapter();
            if (DBG_MOTION) {
                Log.e(TAG, "onUpdate mAllItemList.size:" +mAllItemList.size());
            }
            if (!(mAllItemList.size() == getItemCount())) {
                if (DBG_MOTION) {
                    Log.e(TAG, "onUpdate size dismatch!!" );
                }
            } else {
                for (View vv : mAllItemList) {
                    v = (ViewGroup)vv;
                    btn_del = (Button)v.findViewById(R.id.btn_delete);
                    if (adapter.isEidtMode() && (!(adapter.getList().get(position).getIsLocalSetted()))) {
                        btn_del.setVisibility(View.VISIBLE);
                    } else {
                        btn_del.setVisibility(View.INVISIBLE);
                    }
                    if (!isDrag) {
                        v.setVisibility(View.VISIBLE);
                    }
                    position++;
                }
            }


        }

        @Override
        public void onExchange(int startPosition, int endPosition , boolean isDelete) {
            if (DBG_MOTION) {
                Log.i(TAG, "onExchange startPosition:" + startPosition +" endPosition:" + endPosition);
            }
            View startObject = mAllItemList.get(startPosition);
            if(startPosition == endPosition && isDelete){
                mAllItemList.remove(startPosition);
                mAllItemList.add(startObject);
            } else if (startPosition < endPosition) {
                mAllItemList.add(endPosition + 1, startObject);
                mAllItemList.remove(startPosition);
            } else {
                mAllItemList.add(endPosition, startObject);
                mAllItemList.remove(startPosition + 1);
            }
            if (isDelete) {
                isDeleting = true;
                mHandler.post(mDeleteRunnable);
                // The 400 ms delay matches one shift animation.
                mHandler.postDelayed(mWaitDeleteFinished,400);
            }

            // Relayout places each tile by its new list index.
            requestLayout();

        }

        @Override
        public boolean isMoving() {
            return DragGrid.this.isMoving();
        }
        @Override
        public boolean isDeleting() {
            return DragGrid.this.isDeleting();
        }


       @Override
       public void setWaitExitEditMode(){
           isWaitExitEditMode = true;
           mHandler.removeCallbacks(mWaitExitEditModeFinished);
           mHandler.postDelayed(mWaitExitEditModeFinished,1000);
       }
    };

    /**
     * Width is one screen per eight tiles, at least one page, and height the panel height, both
     * exact; the parent's specs are not consulted. Example: 9 tiles give (9 + 7) / 8 = 2 pages,
     * twice the screen width. Every child is measured at the fixed tile size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int defaultheight = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_mode_panel_layout_height);
        int defaultWidth = mScreenWidth;
        int itemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_mode_item_layout_width);
        int itemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_mode_item_layout_height);

        int pageCount = (( mAllItemList.size() + TOTAL_COUNT_PAGE - 1 ) / TOTAL_COUNT_PAGE);
        if (pageCount <= 0) {
            pageCount = 1;
        }
        int width = MeasureSpec.makeMeasureSpec(mScreenWidth  * pageCount ,
                MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(defaultheight, MeasureSpec.EXACTLY);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int defWidth = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
            int defHeight = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
            child.measure(defWidth, defHeight);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Places tiles page by page, two rows of four each: x = page × screen width + centring inset +
     * column × (tile + gap), y = top + row × (tile height + vertical gap). Example: screen 1080,
     * tile 200, gap 40 gives inset (1080 - 120 - 800) / 2 = 80, and tile 5 lands at x 320 in row
     * 1. Layout waits until there are as many views as items.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int count = 0;
        if (mAdapter == null) {
            Log.e(TAG,"onLayout mAdapter is null ,so return" );
            return ;
        }
        if (mAllItemList.size() >= getItemCount()) {
            if (DBG_MOTION) {
                Log.i(TAG,"mAdapter:" +(mAdapter == null) +" changed:"+changed +" onLayout: " + l + "," + t + "," + r + "," + b);
            }
            int top = mContext.getResources().getDimensionPixelSize(R.dimen.drag_item_padding_top);
            int gap = mContext.getResources().getDimensionPixelSize(R.dimen.drag_item_horzontal_padding_gap);
            int vgap = mContext.getResources().getDimensionPixelSize(R.dimen.drag_item_vertical_padding_gap);
            int itemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_mode_item_layout_width);
            int itemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_mode_item_layout_height);
            int defaultHeight = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_mode_panel_layout_height);
            int totalWidth = mScreenWidth  ;
            int eachWidth = totalWidth / MAX_ITEM_NUM_EACH_LINE;
            int eachHeight = defaultHeight / MAX_ITEM_NUM_EACH_COLMN;
            int count2 = mAllItemList.size();
            // Only an upper bound for the page loop; the return inside stops right after the last
            // tile.
            int pagecount = count2 / MAX_ITEM_NUM_EACH_LINE * 2;
            int offsetx = (mScreenWidth  - gap * (MAX_ITEM_NUM_EACH_LINE - 1) - itemWidth * MAX_ITEM_NUM_EACH_LINE) / 2;
            mMoveTotalDis = itemHeight + vgap+top;
            mItemEachWidth = eachWidth;
            int x = 0;
            int y = 0;
            mItemGap = offsetx;
            // Set again to the column pitch, the spacing offsetChildTopAndBottom compares tile
            // lefts against.
            mItemEachWidth = gap + itemWidth;
            Log.i(TAG, "onlayout:gap:"+gap+",mItemEachWidth:"+mItemEachWidth +",offsetX:"+offsetx);
            for (int x2 = 0; x2 <= pagecount; x2++) {
                for (int y2 = 0; y2 < MAX_ITEM_NUM_EACH_COLMN; y2++) {
                    for (int x0 = 0 ; x0 < MAX_ITEM_NUM_EACH_LINE; x0++) {
                        if (count >= count2) {
                            return;
                        }
                        View v = mAllItemList.get(count);
                        x = x2 * totalWidth + offsetx + (count % MAX_ITEM_NUM_EACH_LINE)* (itemWidth + gap);
                        y = top + (itemHeight + vgap )* y2;
                        v.layout(x, y, x +itemWidth, y + itemHeight);
                        count++;
                    }
                }
            }
        } else {
            Log.i(TAG,"init ...");
        }
    }

    /**
     * Edge scroll check: near the right border it sets direction -1, near the left +1, and reposts
     * itself every 25 ms; elsewhere it stops itself and any pending jump. A set direction
     * schedules a page jump 1.5 s later.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int offsetX = moveX - (mScreenWidth * mCurrentPage );
            if (DBG_MOTION) {
                Log.i(TAG, "mScrollRunnable:moveX:" +moveX + ",mRightScrollBorder:" +mRightScrollBorder+",mLeftScrollBorder:"+mLeftScrollBorder + ",mRawX:"+mRawX+",offsetX:"
                        +offsetX);
            }

            // Keep scrolling while the finger is near either screen edge
            if (mRawX > mRightScrollBorder
                    ) {
                mScrollX = -speed;
               if (DBG_MOTION) {
                   Log.i(TAG, "mScrollRunnable:scrollX:" +mScrollX);
               }
               mHandler.postDelayed(mScrollRunnable, 25);
            } else if (mRawX < mLeftScrollBorder ){
                mScrollX = speed;
               if (DBG_MOTION) {
                   Log.i(TAG, "mScrollRunnable 1:scrollX:" +mScrollX);
               }
               mHandler.postDelayed(mScrollRunnable, 25);
            } else {
                mScrollX = 0;
                if (DBG_MOTION) {
                   Log.i(TAG, "mScrollRunnable 2:scrollX:" +mScrollX);
                }
                mHandler.removeCallbacks(mScrollRunnable);
                mHandler.removeCallbacks(mJumpNextPageRunnable);
                mIsJumpPending = false;
            }
            View view = getChildAtPoisition(mDragPosition);
            // The pending flag stops each 25 ms repeat from rescheduling the jump and pushing it
            // further back.
            if(view != null && mScrollX != 0 && !mIsJumpPending) {
                if (DBG_MOTION) {
                    Log.i(TAG, "mHorizontalScrollView.smoothScrollBy:" +mScrollX);
                }
                mIsJumpPending = true;
                mHandler.postDelayed(mJumpNextPageRunnable,1500);
            }

        }
    };

    /**
     * Jumps one page, passing +1 for the right edge and -1 for the left; afterwards
     * mIsTurnNextPage makes overlay x values fold modulo the screen width.
     */
    private final Runnable mJumpNextPageRunnable = new Runnable() {
        @Override
        public void run() {

            if (DBG_MOTION) {
                Log.i(TAG, "mJumpNextPageRunnable:x:" +-mScrollX);
            }
            mIsJumpPending = false;
            mHorizontalScrollView.jumpToNextPage(-mScrollX);
            int currentPage = mHorizontalScrollView.getCurrentPageIndex();
            int itemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_mode_item_layout_width);
            mIsTurnNextPage = true;

            return;
        }
    };

    public boolean IsLastAnimatedFinished(){
        return mIsLastAnimatedFinished;
    }

    /**
     * Sets or clears the flag that freezes updateInsidePanelPos and puts tiles straight at their
     * end positions.
     */
    public void resetsetFinished(boolean reset) {
        mIsFinished = reset;
    }

    /**
     * Clamps the velocity to plus or minus the output limit and posts a fling from hideHeight;
     * with a limit of 3000, -4500 becomes -3000.
     */
    public void updateInsidePanelToporBottom(int hideHeight,float velocityPx) {
        if (velocityPx > mFlingGestureMaxOutputVelocityPx) {
            velocityPx = mFlingGestureMaxOutputVelocityPx;
        } else if (velocityPx < -mFlingGestureMaxOutputVelocityPx) {
            velocityPx = -mFlingGestureMaxOutputVelocityPx;
        }
        mInsidePanelFlingVelocity = velocityPx;
        mInsidePanelFlingY = hideHeight;
        mHandler.post(mInsidePanelPerformFling);
    }

    /**
     * Lays out the current page's tiles for a panel offset, ignored when there are no tiles or
     * after the slide-in finished. Removing a queued fling step lets a direct position update
     * replace it.
     */
    public void updateInsidePanelPos(float offset) {

        if (mAllItemList == null  || mAllItemList.size() == 0 || mIsFinished) {
            if (DBG_MOTION) {
                Log.i(TAG, "updateInsidePanelPos: mAllitemlist size is null ,so return" );
            }
            return;
        }
        mHandler.removeCallbacks(mInsideAnimationCallback);
        // Example: an offset of 150 on a 300 px gesture height gives a ratio of 0.5.
        mMoveRatio = offset / mGestureHeight;
        mPositionOffset = offset;
        layoutChildrenTop();
    }

    /**
     * Only the current page's eight slots move, e.g. indexes 8 to 15 on page 1, further limited by
     * the child count.
     */
    private void layoutChildrenTop() {
        View child;
        for (int i = mCurrentPage * TOTAL_COUNT_PAGE; i < (mCurrentPage+1)* TOTAL_COUNT_PAGE && i < getChildCount(); i++) {
            child = mAllItemList.get(i);
            int pos = 0;
            pos = i;
            offsetChildTopAndBottom(pos, child);
        }
    }

    /**
     * Computes a tile's top during the slide-in. Its column comes from matching its page-relative
     * left to mItemGap plus whole column pitches, and each later column's ratio is delayed by
     * mItemEachOffset more. A tile sits (1 - ratio) × 3 steps low, second-row tiles one more step
     * plus their normal row step: with step 280 and ratio 0.5, row 0 is at 420 and row 1 at 840.
     */
    private void offsetChildTopAndBottom(int pos, View child) {
        int offsetTop = 0;
        float ration = 0.0f;
        if (mMoveRatio > 0.0f
                && mDirection == 1
                && mItemToAppear) {
            ration = mPositionOffset / mGestureHeight;
            int curOffset = child.getLeft() - mCurrentPage * mScreenWidth;
            if (curOffset == mItemGap) {
                offsetTop += (int)((1.0f - ration) * mMoveTotalDis * 3);
                if ((pos - mCurrentPage * TOTAL_COUNT_PAGE) > 3) {
                    offsetTop += (int)((1.0f - ration) * mMoveTotalDis) * 1;
                }
            } else if( curOffset == (mItemGap + mItemEachWidth)) {
                ration = (mPositionOffset - mItemEachOffset) / mGestureHeight;
                offsetTop += (int)((1.0f - ration) * mMoveTotalDis * 3);
                if ((pos - mCurrentPage * TOTAL_COUNT_PAGE) > 3) {
                    offsetTop += (int)((1.0f - ration) * mMoveTotalDis) * 1;
                }
            } else if (curOffset == (mItemGap + mItemEachWidth * 2)){
                ration = (mPositionOffset - mItemEachOffset * 2) / mGestureHeight;
                offsetTop += (int)((1.0f - ration) * mMoveTotalDis * 3);
                if ((pos - mCurrentPage * TOTAL_COUNT_PAGE) > 3) {
                    offsetTop += (int)((1.0f - ration) * mMoveTotalDis) * 1;
                }
            }else if (curOffset == (mItemGap + mItemEachWidth * 3)){
                ration = (mPositionOffset - mItemEachOffset * 3) / mGestureHeight;

                // The fourth column is checked for having reached its end top (0 for row 0,
                // mMoveTotalDis for row 1), which marks the slide-in done.
                if(ration >= 1.0f) {
                   if( (child.getTop() == mMoveTotalDis
                       && (pos - mCurrentPage * TOTAL_COUNT_PAGE) > 3)
                       || (child.getTop() == 0
                           && (pos - mCurrentPage * TOTAL_COUNT_PAGE) <= 3)) {
                            mIsLastAnimatedFinished = true;
                            if (DBG_MOTION) {
                                Log.i(TAG,"offsetChildTopAndBottom child.getTop() set mIsLastAnimatedFinished :"+ child.getTop()
                                        + ",position:"+pos);
                            }
                       }
                }
                offsetTop += (int)((1.0f - ration) * mMoveTotalDis * 3);
                if ((pos - mCurrentPage * TOTAL_COUNT_PAGE) > 3) {
                    offsetTop += (int)((1.0f - ration) * mMoveTotalDis) * 1;
                }

            }
            // With fewer than four tiles on the page, the last one present rises last.
            if (ration >= 1.0f && child.getTop() == 0 && pos == mAllItemList.size() - 1
                    && (pos - mCurrentPage * TOTAL_COUNT_PAGE) < 3) {
                mIsLastAnimatedFinished = true;
            }
            // Second-row tiles always keep one row step of offset, including at the end position.
            if ((pos - mCurrentPage * TOTAL_COUNT_PAGE) > 3) {
                offsetTop += mMoveTotalDis;
            }
            // At ratio 1 or after finishing, tiles go straight to their end tops, 0 or one row
            // step.
            if (ration >= 1.0f || mIsFinished) {
                offsetTop = 0;
                 if ((pos - mCurrentPage * TOTAL_COUNT_PAGE) > 3) {
                    offsetTop += mMoveTotalDis;
                }
            }
        } else if (mMoveRatio < 0.0f) {
            // Closed past its end: every tile is back at rest.
            mIsLastAnimatedFinished = true;
        }
        // Left edge and size stay as they are; only the vertical position changes.
        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();
        child.layout(child.getLeft(), offsetTop,
                child.getLeft() + w, offsetTop + h);
    }

    /**
     * Performs an 'expanding' or 'collapsing' fling based on the passed-in {@code velocity}.
     * @param y The current panel offset.
     * @param velocity The current velocity of the motion.
     */
    public void performInsidePanelFling(int y, float velocity) {
        Log.d("TAG", "View performInsidePanelFling y = " + y + ", vel = " + velocity);

        mInsidePanelAnimY = y;
        mInsidePanelAnimVel = velocity;
        // The first branch uses the collapse acceleration, which through incrementInsideAnim pulls
        // y toward 0; it is taken unless the fling is faster than the collapse minimum toward
        // negative, or y is past the collapse threshold while slower than the expand minimum. The
        // else branch uses the negated expand acceleration, which raises y. Either way a velocity
        // against the chosen direction is zeroed.
        if (!(velocity < -mFlingCollapseMinVelocityPx)
                && !(y > (mGestureHeight * (1 - mCollapseMinDisplayFraction))
                && velocity < mFlingExpandMinVelocityPx)) {
            mInsidePanelAnimAccel = mCollapseAccelPx;
            if (velocity < 0) {
                mInsidePanelAnimVel = 0.0f;
            }
        } else {
            mInsidePanelAnimAccel = -mExpandAccelPx;
            if (velocity > 0) {
                mInsidePanelAnimVel = 0.0f;
            }
        }
        resetLastAnimTime();
        mHandler.post(mInsideAnimationCallback);
    }

    /**
     * Advances one step. It ends at 0 when y has reached 0 and the last column is in place, and
     * ends at full height, setting mIsFinished, when the tiles are done or finishing was forced.
     * Otherwise it lays out at the new y and posts the next step.
     */
    private void doInsideAnimation(long invalidateTimeNanos) {
        incrementInsideAnim(invalidateTimeNanos);
        if (mInsidePanelAnimY <= 0.0f && mIsLastAnimatedFinished) {
            mIsLastAnimatedFinished = false;
            mInsidePanelAnimY = 0;
            mInsidePanelAnimAccel = 0;
            mInsidePanelAnimVel = 0;
            updateInsidePanelPos(0);
            mHandler.removeCallbacks(mInsideAnimationCallback);
            if (DBG_MOTION) {
                Log.i(TAG, "doInsideAnimation animY is smaller 0,so return" );
            }
            return;
        }
        if (mIsLastAnimatedFinished || mIsFinished) {
            mIsLastAnimatedFinished = false;
            mInsidePanelAnimY = 0;
            mInsidePanelAnimAccel = 0;
            mInsidePanelAnimVel = 0;
            if (DBG_MOTION) {
                Log.i(TAG, "doInsideAnimation animY is larger mGestureHeight,so return" );

            }
            mIsFinished = true;
            updateInsidePanelPos(mGestureHeight);
            mHandler.removeCallbacks(mInsideAnimationCallback);
            return;
        }
        updateInsidePanelPos((int)(mInsidePanelAnimY));
        // Posting rather than looping returns to the message queue between steps, so each layout
        // can be processed before the next.
        mHandler.post(mInsideAnimationCallback);
    }

    /**
     * Fixed-time kinematic step: y' = y - v·t - ½·a·t² and v' = v + a·t. t is 0.01 while the ratio
     * is below 1 and 0.005 at or above, or 0.0005 when isMtkPlatform and increment mode are both
     * true. Example: y 300, v 1000, a 2000, t 0.01 gives y' = 289.9 and v' = 1020.
     */
    private void incrementInsideAnim(long invalidateTimeNanos) {
        long diff = Math.max(invalidateTimeNanos - mAnimLastTimeNanos, 0);
        float ratio = mMoveRatio;
        float t;
        if (mCameraUIListener.isMtkPlatform() && mIsIncreMent) {
            t = 0.0005f;
        }  else {
            if (ratio < 1.0f) {
                t = 0.01f;
            } else {
                t = 0.005f;
            }
        }
        float y = mInsidePanelAnimY;
        float v = mInsidePanelAnimVel;
        float a = mInsidePanelAnimAccel;
        mInsidePanelAnimY = (y - (v * t) - (0.5f * a * t * t));
        mInsidePanelAnimVel = a * t + v;
        mAnimLastTimeNanos = invalidateTimeNanos;
    }

    private void resetLastAnimTime() {
        mAnimLastTimeNanos = System.nanoTime();
    }
    /**
     * Selects the smallest fixed time step on the platform checked in incrementInsideAnim, slowing
     * the fling.
     */
    public void setIncrementAnimAccess(boolean isInc) {
        mIsIncreMent = isInc;
    }

    /**
     * Cancels queued fling steps and flag timers, stops tile animations and resets transient
     * flags; clearAnimation sets the hiding flag, which is cleared right after.
     */
    public void pause(){
        mHandler.removeCallbacks(mInsideAnimationCallback);
        mHandler.removeCallbacks(mInsidePanelPerformFling);
        mHandler.removeCallbacks(mWaitDeleteFinished);
        mHandler.removeCallbacks(mWaitExitEditModeFinished);
        isDeleting = false;
        isMovingDropPosition = false;
        isWaitExitEditMode = false;
        clearAnimation();
        mIsPanelMenuHiding = false;
        mIsIncreMent = false;
        mIsLastAnimatedFinished = false;
    }
    /**
     * Tears down tiles, both lists and the drag resources; afterwards both list fields are null,
     * so methods that touch them would throw.
     */
    public void release(){
        if (DBG_MOTION)
            Log.i(TAG,"release:size:"+mAllItemList.size()+",mDragBitmap:"+mDragBitmap);
        ViewGroup oneView;
        for (int i = 0; i < mAllItemList.size(); i++) {
            oneView = (ViewGroup) mAllItemList.get(i);
            if (oneView != null) {
                OppoRotateViewGroup v = (OppoRotateViewGroup) oneView.getChildAt(0);
                assert v != null;
                v.disableOrientationListener();
                v.clearAnimation();
                oneView.setBackground(null);
                oneView.removeAllViews();
                DragGrid.this.removeView(oneView);
            }
        }
        removeAllViews();
        mAllItemList.clear();
        mAllItemList = null;
        mInitItemList.clear();
        mInitItemList = null;
        if (mDragBitmap != null) {
            mDragBitmap.recycle();
            mDragBitmap = null;
        }
        removeDragImage();
    }
    /**
     * Turns detector callbacks into drags and taps, first adding the current page's offset to x as
     * in actionDragMove.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            if(DBG_MOTION) {
                Log.i(TAG, "onLongPress");
            }
            int x = (int) e.getX();
            if( mCurrentPage != 0
                    && x < mScreenWidth ){ // map to the current page's coordinates
                x += mCurrentPage * mScreenWidth;
            }
            int position = pointToItemPosition(x ,(int) e.getY()); // current press position
            DragAdapter adapter = getAdapter();
            // A drag needs a still panel, an in-range slot, editing allowed, an item not locally
            // set, and anything but the add item in last position.
            if (!mNewModeMenuListener.isNewModePanelMoving() && position >= 0 &&
                    position < mAllItemList.size() &&
                    mEnableEditMode
                    && !(adapter.getList().get(position).getIsLocalSetted())
                    && (!ADD_DESCRIPTION.equals(adapter.getList().get(position).getItemValueName()) || (position != adapter.getList().size() -1))) {
                adapter.setEidtMode(true);
                doLongClick(position);
            }
        }

        @Override
        public boolean onSingleTapUp( MotionEvent e) {
            if(DBG_MOTION) {
                Log.i(TAG, "onSingleTapUp");
            }
            int x = (int) e.getX();
        
            if( mCurrentPage != 0
                    && x < mScreenWidth ){ // map to the current page's coordinates
                x += mCurrentPage * mScreenWidth;
            }
            int position = pointToItemPosition(x ,(int) e.getY()); // current tap position
            // Taps off every slot still report the event as handled.
            if ( position >= 0 ) {
                return doClick(position);
            }
            return true;
        }
    }
	/**
	 * Runs when the permission dialog is allowed and repeats doClick's download launch with the
	 * same extras.
	 */
	@Override
    public void executeAllow() {
		 ArrayList<String> launcher_names = new ArrayList<String>();
			for (OptionItemInfo info : mInitItemList) {
				if (!"common".equals(info.getItemValue()) && !ADD_DESCRIPTION.equals(info.getItemValueName())) {
					launcher_names.add(info.getItemValueName());
				}
			}
			ArrayList<String> installed_names = new ArrayList<String>();

			for (OptionItemInfo info : mNewModeMenuListener.loadFrontRearArray(mInitItemList)) {
				if (!"common".equals(info.getItemValue()) && !ADD_DESCRIPTION.equals(info.getItemValueName())) {
					installed_names.add(info.getItemValue());
				}
			}
			Intent intent = new Intent();
			intent.setClass(mContext, DownLoadActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("camera_id", mNewModeMenuListener.getCameraId());
			bundle.putParcelableArrayList(
				"camera_intent_data_plugins",
					mNewModeMenuListener.getDownloadinfos(installed_names));
			bundle.putIntArray("download_image_list", mNewModeMenuListener.getDownLoadImageResourceId());
			intent.putExtra("camera_intent_data", bundle);
			try {
				((Activity)mContext).startActivityForResult(intent, 1001);
				((Activity)mContext).overridePendingTransition(
						R.anim.down_load_activity_in, R.anim.camera_activity_out);
				mNewModeMenuListener.hidePopupWindowCB();

			} catch (Exception e) {
				Log.v(TAG, "Exception: " + e.toString());
			}
		}

	@Override
    public void executeReject() {

    }
    /**
     * Callbacks to the menu owner: taps and selection, leaving edit mode and saving,
     * download-screen data and the panel's moving state.
     */
    public interface NewModeMenuListener {
        public void onItemSelected(View view, int position);
        public void doClick(View view, int position);
        public void exitEditMode();
        public void hidePopupWindowCB();
        public boolean isNewModePanelMoving();
        public int[] getDownLoadImageResourceId();
        public ArrayList<LocalDownloadinfo> getDownloadinfos(
                ArrayList<String> installed_names);
        public int getCameraId();
        public ArrayList<OptionItemInfo> loadFrontRearArray(
                ArrayList<OptionItemInfo> list);
        public boolean beforeDownLoadClicked();
        public void saveAgainExitMode();
    }
}
