/*
 * Shows camera mode items in a vertically paged grid of three columns, nine items per page. Touch
 * flings scroll between pages, and an edit mode lets items be dragged around.
 * initializePopUpContent builds one CameraPanelBasicView per option and passes each through
 * addItem, which keeps mListView, the child views and the page count in step; onLayout then places
 * each item by its list index. Touches either scroll the content and settle on a page via
 * scrollToPage, mScroller and computeScroll, or, in edit mode, move a floating snapshot window
 * started by a long click. A tap writes the chosen index to the option entity and calls the
 * NewModeMenuListener, so setNewModeMenuListener must be called before items are tapped.
 */
package com.oppo.camera.ui.menu.newmode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.oppo.camera.R;
import com.oppo.camera.ui.menu.CameraMenuBasicView;
import com.oppo.camera.ui.menu.CameraMenuOptionEntity;
import com.oppo.camera.ui.menu.CameraMenuOptionInfo;
import com.oppo.camera.ui.menu.OptionItemInfo;

import java.util.ArrayList;

public class CameraPanelViewGroup extends RelativeLayout {
    private static final String TAG = "CameraPanelViewGroup";
    /**
     * Scroll extent of one page, set in initializePopUpContent to three item heights; onTouchEvent
     * limits manual scrolling to this value times mTotalPage, minus the view height.
     */
    private int mPageHeiht = 0;
    private int mTotalPage = 1;
    /**
     * One-based index of the page being shown, moved by scrollToPage and pulled back by
     * updateTotalPage when pages are lost.
     */
    private int mCurrentPageIndex = 1;
    private Context mContext;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mScrollGuideWidth = 0;
    private int mScrollGuideHeight = 0;
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 0x1;

    /**
     * Becomes TOUCH_STATE_SCROLLING once a vertical drag passes the touch slop, or if a scroll
     * animation is still running at ACTION_DOWN; any non-rest state makes onInterceptTouchEvent
     * take the gesture from the items.
     */
    private int mTouchState = TOUCH_STATE_REST;
    private int mTouchSlop = 0;
    private int mMaximumVelocity = 0;
    /**
     * Vertical fling speed in pixels per second, as measured over 1000 ms in onTouchEvent. Above
     * it, a release turns to the neighbouring page instead of the nearest one.
     */
    private static final int SNAP_VELOCITY = 600;
    private int mSelectItemIndex = -1;
    private float mLastMotionY = 0.0f;
    /**
     * scrollToPage uses these two values to shorten the settle duration as fling speed rises.
     */
    private static final float BASELINE_FLING_VELOCITY = 2500.f;
    private static final float FLING_VELOCITY_INFLUENCE = 0.4f;
    private Scroller mScroller;
    private ScrollInterpolator mScrollInterpolator = null;
    private VelocityTracker mVelocityTracker = null;
    /**
     * Items in grid order; this order, not the ViewGroup's child order, decides each item's cell,
     * page and drag index.
     */
    private ArrayList<CameraPanelBasicView> mListView = null;
    /**
     * Added as a child in the constructor but kept out of mListView, so onLayout gives it no cell.
     */
    private ImageView mSeclctItemBg = null;
    private Drawable mDeleteBtnDrawable = null;
    private CameraMenuOptionEntity.CameraMenuOptionEntityListener mCameraMenuOptionEntityListener = null;
    private CameraMenuOptionInfo mCameraMenuOptionInfo = null;
    private CameraMenuOptionEntity mCameraMenuOptionEntity = null;

    private ItemClickListener mItemClickListener = new ItemClickListener();
    private ItemLongClickListener mItemLongClickListener = new ItemLongClickListener();
    private NewModeMenuListener mNewModeMenuListener = null;

    /**
     * Switched on by the first long click and off by a tap; while on, finger moves drag the
     * floating snapshot instead of scrolling.
     */
    private boolean IsEditMode = false;
    private boolean IsShowItem = true;

    private static final int GUIDE_PADDING_LEFT_RIGHT = 15;

    private int mStartPosition;
    private int mDropPosition;
    private int mHoldPosition;
    private int mDragPosition;
    /**
     * Index of the last item in the row above a partial last row, or -1 when the last row is full
     * or there is only one row; set in doLongClick.
     */
    private int mSpecialPosition = -1;
    /**
     * First index of the last row, or -1 when there is a single row.
     */
    private int mLeftBottomPosition = -1;
    /**
     * Tops of the special and left-bottom items, captured when a drag starts, or -1 when they were
     * not captured.
     */
    private int specialItemY;
    private int leftBtmItemY;

    /**
     * Grid metrics recomputed on each drag-starting long click; mRows is the item count divided by
     * mColumns, rounded up.
     */
    private int mRemaindCount;
    private int mTotalItemsCount;
    private int mRows;
    private int mColumns = 3;

    /**
     * Floating snapshot of the dragged item, shown in its own window through mWindowMgr; null when
     * no drag is in progress.
     */
    private ImageView mDragView = null;
    private View mItemSelectedView = null;
    private WindowManager mWindowMgr = null;
    private WindowManager.LayoutParams mWindowParams = null;
    /**
     * Raw screen coordinates of the latest touch, updated on every onTouchEvent call and on
     * ACTION_DOWN in onInterceptTouchEvent.
     */
    private int mLastX, mLastY;
    private boolean isCountXY = false;
    private boolean isMoving = false;
    /**
     * Difference between view-local and raw coordinates, taken once at the first edit-mode move;
     * onDrag subtracts it to place the snapshot.
     */
    private int xtox, ytoy;
    private int mItemHalfWidth;
    /**
     * Reused by pointToPosition so that each move does not allocate a new Rect.
     */
    private Rect mTouchFrame;

    public static final float DRAG_ITEM_VIEW_ALPHA = 0.9f;
    public static final float DRAG_ITEM_VIEW_SCALE = 1.1f;

    /**
     * toString of the animation that moves the last item in the current shuffle; onAnimationEnd
     * matches against it to know the whole shuffle has finished.
     */
    private String LastAnimationID;

    public CameraPanelViewGroup(Context context) {
        this(context, null);
    }

    public CameraPanelViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        Log.i(TAG, "CameraPanelViewGroup consturct E");
        mContext = context;
        Log.i(TAG, "CameraPanelViewGroup consturct X");

        mListView = new ArrayList<CameraPanelBasicView>();
        initSeclctItemBg();

        mWindowMgr = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Window for the drag snapshot. Top-left gravity makes x and y screen offsets, the format
        // is translucent, and the window is not touchable, so touches keep reaching this view
        // while the snapshot floats above it.
        mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowParams.alpha = DRAG_ITEM_VIEW_ALPHA;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        mWindowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        mScreenWidth = mWindowMgr.getDefaultDisplay().getWidth();
        mScreenHeight = mWindowMgr.getDefaultDisplay().getHeight();

        // The scroller shares this interpolator, so when scrollToPage changes its tension it
        // changes the curve of the next scroll.
        mScrollInterpolator = new ScrollInterpolator();
        mScroller = new Scroller(context, mScrollInterpolator);

        // ViewConfiguration scales the slop and the maximum fling speed to the screen density.
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    private void initSeclctItemBg() {
        Log.i(TAG, "initSeclctItemBg");
        mSeclctItemBg = new ImageView(mContext);
        mSeclctItemBg.setImageResource(R.drawable.item_pressed);
        mSeclctItemBg.setVisibility(View.VISIBLE);
        addView(mSeclctItemBg);
    }

    /**
     * Pages hold nine items, rounded up: 9 items give 1 page, 10 give 2, none give 0.
     */
    private void updateTotalPage() {
        int size = mListView.size();
        int totalPage = 0;
        int pageNum = 9;
        if (size > 0) {
            if (size % pageNum == 0) {
                totalPage = size / pageNum;
            } else {
                totalPage = size / pageNum + 1;
            }
        }
        Log.i(TAG, "updateTotalPage: size:" + size + ",totalPage:" + totalPage);
        mTotalPage = totalPage;
        // When removals leave the current page past the end, jump there without animation; settle
        // false makes the scroll duration 0.
        if (mCurrentPageIndex > mTotalPage) {
            mCurrentPageIndex = mTotalPage;
            scrollToPage(mCurrentPageIndex, 0, false);
        }
    }

    /**
     * Animates the scroll to a page. The target offset is (pageIndex - 1) view heights, so with a
     * 600-pixel-tall view page 3 sits at 1200. Any running scroll is aborted first, so the new one
     * starts from the current offset.
     */
    private void scrollToPage(int pageIndex, int velocity, boolean settle) {
        Log.i(TAG, "scrollToPage(), pageIndex: " + pageIndex);
        mCurrentPageIndex = pageIndex;
        if (mCurrentPageIndex > mTotalPage) {
            mCurrentPageIndex = mTotalPage;
        } else if (mCurrentPageIndex < 1) {
            mCurrentPageIndex = 1;
        }
        final int startY = getScrollY();
        final int targetY = (pageIndex - 1) * getHeight();
        final int dy = targetY - startY;
        int duration = 200;

        Log.i(TAG, "scrollToPage(), deltaY: " + dy + ",getHeight:" + getHeight() + ",getScrollY():"
                + getScrollY());

        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }

        // settle true gives tension 1.3 and a slight overshoot; false gives zero tension, and
        // together with the zero duration below the jump is immediate.
        if (settle) {
            mScrollInterpolator.setDistance(1);
        } else {
            mScrollInterpolator.disableSettle();
        }

        // Faster flings settle sooner. At 5000 px/s, 200 / (5000 / 2500) * 0.4 = 40, so the
        // duration is 240 ms; at 2500 px/s it is 280 ms; with no velocity it is a flat 300 ms.
        final int speed = Math.abs(velocity);
        if (speed > 0) {
            duration += (duration / (speed / BASELINE_FLING_VELOCITY))
                    * FLING_VELOCITY_INFLUENCE;
        } else {
            duration += 100;
        }

        awakenScrollBars(settle ? duration : 0);
        // This only starts the Scroller; computeScroll moves the content on each frame after
        // invalidate.
        mScroller.startScroll(0, startY, 0, dy, settle ? duration : 0);
        invalidate();
    }

    /**
     * Creates the tracker lazily on the first event of a gesture. releaseVelocityTracker recycles
     * it on up or cancel, so the next gesture starts with fresh samples.
     */
    private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Stores the option info and builds a CameraMenuOptionEntity with the listener. It then
     * creates one item per option, with its title, icon and a shared layout listener, and marks
     * the entity's current option as selected.
     */
    public void initializePopUpContent(CameraMenuOptionInfo optionInfo,
            CameraMenuOptionEntity.CameraMenuOptionEntityListener listener) {
        Log.v(TAG, "initializePopUpContent(),size:" + optionInfo.getOptionItems().size());
        mCameraMenuOptionInfo = optionInfo;
        mCameraMenuOptionEntityListener = listener;
        if (optionInfo != null) {
            mCameraMenuOptionEntity = new CameraMenuOptionEntity(optionInfo,
                    mCameraMenuOptionEntityListener);
        }
        if (mCameraMenuOptionEntity != null) {
            int length = mCameraMenuOptionEntity.getOptionItemSize();
            final CameraMenuBasicView.ViewLayoutListener itemLayoutListener = new CameraModeItemLayoutListener();
            // One page of scroll extent is three rows of item height.
            mPageHeiht = itemLayoutListener.getViewHeight() * 3;
            Log.i(TAG, "initializePopUpContent: pageHeight:" + mPageHeiht);
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    final CameraPanelBasicView itemView = new CameraPanelBasicView(
                            mContext);
                    OptionItemInfo itemInfo = mCameraMenuOptionEntity.getOptionItemOfIndex(i);
                    itemView.setTitleText(itemInfo.getItemValueName());
                    itemView.setImageIcon(itemInfo.getItemIcon());
                    itemView.setViewLayoutListener(itemLayoutListener);
                    addItem(itemView);
                }
                setSelectItemIndex(mCameraMenuOptionEntity.getOptionIndex());
            }
        }
    }

    /**
     * Negative indexes are ignored, so the previous selection stays.
     */
    public void setSelectItemIndex(int selectIndex) {
        if (selectIndex >= 0 && selectIndex != mSelectItemIndex) {
            mSelectItemIndex = selectIndex;
        }
        Log.i(TAG, "setSelectItemIndex:selectIndex:" + mSelectItemIndex);
    }

    /**
     * Null and duplicate items are ignored. Each new item gets the shared click and long-click
     * listeners, and the page count is updated afterwards.
     */
    public void addItem(CameraPanelBasicView item) {
        if (item == null || mListView.contains(item)) {
            return;
        }

        item.setOnClickListener(mItemClickListener);
        item.setOnLongClickListener(mItemLongClickListener);
        mListView.add(item);
        addView(item);
        updateTotalPage();
    }

    public void addItem(CameraPanelBasicView item, int index) {
        if (item == null || mListView.contains(item)) {
            return;
        }
        // Out-of-range indexes are clamped: -3 inserts at the front, and a value past the end
        // appends. The child is still appended with addView, but onLayout places items by list
        // index.
        if (index < 0) {
            index = 0;
        }
        if (index > mListView.size()) {
            index = mListView.size();
        }
        item.setOnClickListener(mItemClickListener);
        item.setOnLongClickListener(mItemLongClickListener);
        mListView.add(index, item);
        addView(item);
        updateTotalPage();
    }

    /**
     * Removes the view and its list entry, then recomputes the page count, which may pull the
     * current page back.
     */
    public void removeItem(int index) {
        if (index < 0 || index >= mListView.size()) {
            return;
        }
        CameraPanelBasicView item = mListView.get(index);
        removeView(item);
        mListView.remove(index);
        updateTotalPage();
    }

    public void removeItem(CameraPanelBasicView item) {
        if (item == null) {
            return;
        }
        removeView(item);
        mListView.remove(item);
        updateTotalPage();
    }

    public int getSize() {
        return mListView.size();
    }

    public CameraPanelBasicView getView(int index) {
        if (index < 0 || index >= mListView.size()) {
            return null;
        }
        return mListView.get(index);
    }

    /**
     * Passes the rotation to each item; the grid itself keeps its layout.
     */
    public void setOrientation(int degree, boolean animation) {
        Log.i(TAG, "setOrientation: degree:" + degree);
        if (mListView != null) {
            for (CameraPanelBasicView view : mListView) {
                if (view != null) {
                    view.setOrientation(degree, animation);
                }
            }
        }
    }

    /**
     * Tears the panel down. Items release their own resources, all children and the drag window
     * are removed, and the scroller, listeners and context are dropped. onLayout and computeScroll
     * check for the nulls left here.
     */
    public void release() {
        if (mListView != null) {
            for (CameraPanelBasicView view : mListView) {
                if (view != null) {
                    view.releaseView();
                }
            }
            mListView.clear();
            mListView = null;
        }

        removeAllViewsInLayout();
        removeAllViews();
        releaseVelocityTracker();
        stopDrag();

        if (mDeleteBtnDrawable != null) {
            mDeleteBtnDrawable = null;
        }

        mScroller = null;
        mScrollInterpolator = null;
        mContext = null;
        mItemClickListener = null;
        mItemLongClickListener = null;
        mSeclctItemBg = null;
        setBackground(null);
    }

    /**
     * Places items in a 3 × 3 grid per page, with pages stacked vertically. The column is i % 3,
     * the row within the page is i / 3 % 3, and the page is i / 9; for i = 10 that is column 1,
     * row 0 of page 1, the second page. Each item is offset by half the spare space in its cell.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (mListView != null) {
            int size = mListView.size();
            final int itemwidth = mContext.getResources().getDimensionPixelSize(
                    R.dimen.newmenu_mode_item_layout_width);
            final int itemHeight = mContext.getResources().getDimensionPixelSize(
                    R.dimen.newmenu_mode_item_layout_width);
            final int pageHeight = b - t;
            Log.i(TAG, "onLayout:itemwidth:" + itemwidth + ",itemHeight:" + itemHeight);
            final int pageLayoutHeight = mContext.getResources().getDimensionPixelSize(
                    R.dimen.newmenu_mode_panel_layout_height);
            final int rowLayoutHeight = mContext.getResources().getDimensionPixelSize(
                    R.dimen.newmenu_mode_panel_toal_layout_height);
            for (int i = 0; i < size; i++) {
                CameraPanelBasicView item = mListView.get(i);
                View child = getChildAt(indexOfChild(item));

                final int xoffset = (itemwidth - item.getViewWidth()) / 2;
                final int yoffset = (itemHeight - item.getViewHeight()) / 2;
                int childleft = xoffset + (i % 3) * itemwidth;
                int childTop = yoffset + (i / 9) * pageLayoutHeight + (i / 3 % 3) * itemHeight;
                child.layout(childleft, childTop, childleft + item.getViewWidth(), childTop
                        + item.getViewHeight());
            }
        }
    }

    /**
     * Takes the gesture from the items only when there is more than one page. On down it
     * intercepts if a scroll is still animating; on move it intercepts once the finger has moved
     * vertically more than the touch slop. Up and cancel reset the state and remove any drag
     * window.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mTotalPage <= 1) {
            return false;
        }
        final int action = ev.getAction();
        // Once scrolling has started, further moves go straight to onTouchEvent without the checks
        // below.
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
            return true;
        }

        acquireVelocityTrackerAndAddMovement(ev);

        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mLastMotionY = y;
                mLastX = (int) ev.getRawX();
                mLastY = (int) ev.getRawY();
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                Log.i(TAG, "onInterceptTouchEvent ACTION_DOWN:" + mTouchState + ",y:" + y);
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                mTouchState = TOUCH_STATE_REST;
                stopDrag();
                Log.i(TAG, "onInterceptTouchEvent ACTION_UP:" + mTouchState);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int yMoveDiff = (int) Math.abs(mLastMotionY - y);
                if (yMoveDiff > mTouchSlop) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }
                Log.i(TAG, "onInterceptTouchEvent ACTION_MOVE:" + mTouchState);
                break;
            }
        }
        return mTouchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With a single page, events are consumed and nothing scrolls.
        if (mTotalPage <= 1) {
            return true;
        }

        acquireVelocityTrackerAndAddMovement(ev);
        final float y = ev.getY();
        mLastX = (int) ev.getRawX();
        mLastY = (int) ev.getRawY();
        int dragx = (int) ev.getX();
        int dragy = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (mScroller != null) {
                    if (!mScroller.isFinished()) {
                        mScroller.abortAnimation();
                    }
                }
                mLastMotionY = y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // In edit mode the snapshot follows the finger. While no shuffle animation is
                // running, the touch point, shifted by the scroll offset into content coordinates,
                // picks a new drop position.
                if (getEditMode()) {

                    if (!isCountXY) {
                        xtox = dragx - mLastX;
                        ytoy = dragy - mLastY;
                        Log.i(TAG, "onTouchEvent:MOVE: dragx:" + dragx + ",dragy:" + dragy
                                + ",mLastX:" + mLastX + ",mLastY:" + mLastY + ",xtox:" + xtox
                                + "ytoy:" + ytoy);
                        isCountXY = true;
                    }
                    onDrag(dragx, dragy);
                    if (!isMoving) {
                        OnMove(dragx, dragy + getScrollY());
                    }
                } else {
                    // A finger moving down gives a negative delta and scrolls up, but not above 0.
                    // A finger moving up scrolls down, but not past mPageHeiht × mTotalPage minus
                    // the view height; with 2 pages, mPageHeiht 900 and height 900, scrolling
                    // stops at 900.
                    int deltaY = (int) (mLastMotionY - y);
                    mLastMotionY = y;
                    if (deltaY < 0) {
                        final int availableTOScroll = getScrollY();
                        if (availableTOScroll > 0) {
                            scrollBy(0, Math.max(-availableTOScroll, deltaY));
                        }
                    } else if (deltaY > 0) {
                        final int availableSCroll = mPageHeiht * mTotalPage - getScrollY()
                                - getHeight();
                        if (availableSCroll > 0) {
                            scrollBy(0, Math.min(availableSCroll, deltaY));
                        }
                    } else {
                        awakenScrollBars();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity in pixels per second, capped at the system's maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

                int velocityY = (int) velocityTracker.getYVelocity();
                // A fast downward fling goes to the previous page and a fast upward one to the
                // next. Otherwise the nearest page is chosen by rounding: with height 600 and
                // scrollY 350, (350 + 300) / 600 + 1 = 2.
                if ((velocityY > SNAP_VELOCITY) && (mCurrentPageIndex > 1)) {
                    scrollToPage(mCurrentPageIndex - 1, velocityY, true);
                } else if ((velocityY < -SNAP_VELOCITY) && (mCurrentPageIndex < mTotalPage)) {
                    scrollToPage(mCurrentPageIndex + 1, velocityY, true);
                } else {
                    int pageIndex = (getScrollY() + getHeight() / 2) / getHeight() + 1;
                    Log.i(TAG, "onTouchEvent: pageIndex:" + pageIndex);
                    if (pageIndex > 0 && pageIndex <= mTotalPage) {
                        scrollToPage(pageIndex, 0, true);
                    }
                }
                mTouchState = TOUCH_STATE_REST;
                releaseVelocityTracker();
                stopDrag();
                break;
            }
            // Cancel skips the fling check and just settles on the nearest page.
            case MotionEvent.ACTION_CANCEL: {
                int pageIndex = (getScrollY() + getHeight() / 2) / getHeight() + 1;
                Log.i(TAG, "onTouchEvent: pageIndex:" + pageIndex);
                if (pageIndex > 0 && pageIndex <= mTotalPage) {
                    scrollToPage(pageIndex, 0, true);
                }
                mTouchState = TOUCH_STATE_REST;
                releaseVelocityTracker();
                stopDrag();
                break;
            }
        }
        return true;
    }

    /**
     * Called by the framework while drawing; each call advances the scroller and requests another
     * frame until the scroll finishes.
     */
    @Override
    public void computeScroll() {
        if (mScroller != null && mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    public void updateAfterCameraResume() {
        Log.i(TAG, "updateAfterCameraResume");
    }

    public void updateAfterCameraPause() {
        Log.i(TAG, "updateAfterCameraPause");
    }

    public void hidePopUpWindow() {
        Log.i(TAG, "hidePopUpWindow");
    }

    public void setNewModeMenuListener(NewModeMenuListener listener) {
        Log.i(TAG, "setNewModeMenuListener");
        mNewModeMenuListener = listener;
    }

    /**
     * Returns the title of the item at the stored selection index.
     */
    public String getCurrentModeTitle() {
        CameraPanelBasicView item = mListView.get(mSelectItemIndex);
        if (item != null) {
            return item.getTitleText();
        }
        return null;
    }

    /**
     * Overshooting curve: with t' = t - 1 it returns t'²((tension + 1)t' + tension) + 1, going
     * from 0 at t = 0 to 1 at t = 1. With tension 1.3, t = 0.5 gives 1.0375, just past the end;
     * with tension 0 it is a cubic ease-out giving 0.875.
     */
    private class ScrollInterpolator implements Interpolator {
        private static final float DEFAULT_TENSION = 1.3f;
        private float mTension = DEFAULT_TENSION;

        public ScrollInterpolator() {
        }

        /**
         * Tension is 1.3 divided by the distance, and a non-positive distance keeps 1.3; this
         * class only ever passes 1.
         */
        public void setDistance(int distance) {
            mTension = distance > 0 ? DEFAULT_TENSION / distance : DEFAULT_TENSION;
        }

        public void disableSettle() {
            mTension = 0.f;
        }

        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * ((mTension + 1) * t + mTension) + 1.0f;
        }
    }

    /**
     * A tap on an item leaves edit mode, records the selection and reports it; taps on views not
     * in the list are ignored.
     */
    private class ItemClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (mListView == null || mListView.size() <= 0)
                return;

            int index = mListView.indexOf(v);
            Log.i(TAG, "ItemClickListener, onClick(), index: " + index);
            if (index >= 0) {
                setEditMode(false);
                mSelectItemIndex = index;
                onItemSelected((CameraPanelBasicView) v, index);
            }
        }
    }

    /**
     * The first long click only switches to edit mode and requests a layout; a later long click in
     * edit mode starts dragging that item. Returning true consumes the event, so no click follows.
     */
    private class ItemLongClickListener implements OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {

            if (mListView == null || mListView.size() <= 0)
                return true;

            if (!getEditMode()) {
                setEditMode(true);
                requestLayout();
            } else {
                doLongClick(mListView.indexOf(v));
            }
            return true;
        }
    }

    /**
     * Writes the position to the entity only when it differs from the current option, but hides
     * the popup either way.
     */
    private void onItemSelected(CameraPanelBasicView item, int position) {
        if (mCameraMenuOptionEntity != null) {
            int index = mCameraMenuOptionEntity.getOptionIndex();
            if (index != position) {
                mCameraMenuOptionEntity.setOptionValueIndex(position);
            }
            mNewModeMenuListener.hidePopupWindowCB();
        }
    }

    /**
     * Supplies item sizes and text styling from resources; initializePopUpContent also uses its
     * height for the page extent.
     */
    private class CameraModeItemLayoutListener implements CameraMenuBasicView.ViewLayoutListener {
        @Override
        public int getViewWidth() {
            return mContext.getResources()
                    .getDimensionPixelSize(R.dimen.newmenu_mode_item_layout_width);
        }

        @Override
        public int getViewHeight() {
            return mContext.getResources()
                    .getDimensionPixelSize(R.dimen.newmenu_mode_item_layout_height);
        }

        @Override
        public int getTextColor() {
            return mContext.getResources().getColor(R.color.menu_item_title_text_color);
        }

        @Override
        public int getTextSize() {
            return mContext.getResources().getDimensionPixelSize(R.dimen.menu_mode_title_text_size);
        }

        @Override
        public int getTextMarginTop() {
            return mContext.getResources().getDimensionPixelSize(R.dimen.menu_item_title_magin_top);
        }
    }

    private void setEditMode(boolean isEditMode) {
        IsEditMode = isEditMode;
        Log.i(TAG, "setEditMode:isEidtMode:" + IsEditMode);
    }

    private boolean getEditMode() {
        return IsEditMode;
    }

    private void setShowItem(boolean IsShowItem) {
        this.IsShowItem = IsShowItem;
        Log.i(TAG, "setShowItem:IsShowItem:" + IsShowItem);
    }

    private boolean getShowItem() {
        return IsShowItem;
    }

    /**
     * Prepares a drag. It records the start, drop and drag positions and works out the grid shape
     * and the two corner items. It then snapshots the item into a floating window at the last raw
     * touch point and hides the original.
     */
    private void doLongClick(int position) {// 长按项编辑状态
        Log.i(TAG, "doLongClick:position:" + position);
        mDropPosition = position;
        mDragPosition = position;
        mStartPosition = position;
        mTotalItemsCount = mListView.size();
        // With 8 items: 3 rows, remainder 2, special position 8 - 1 - 2 = 5, and left-bottom
        // position 3 × 2 = 6.
        mRows = mTotalItemsCount / mColumns;
        mRemaindCount = mTotalItemsCount % mColumns;
        if (mRemaindCount != 0) {
            mRows++;
        }
        // 计算特殊项目的位置
        mSpecialPosition = mTotalItemsCount - 1 - mRemaindCount;
        if (mRemaindCount == 0 || mRows == 1) {
            mSpecialPosition = -1;
        }

        if (mRows > 1) {
            mLeftBottomPosition = mColumns * (mRows - 1);
        } else {
            mLeftBottomPosition = -1;
        }

        Log.v("GridView", "count=" + mTotalItemsCount + ";specialPosition=" + mSpecialPosition + ",leftBottom="
                + mLeftBottomPosition);// 调试用

        // The special item's top is stored only when that item is not the one being dragged;
        // otherwise -1 makes OnMove measure from mLastY.
        if (mSpecialPosition != -1 && mSpecialPosition != mDragPosition && mDragPosition != -1) {
            View specialView = getView(mSpecialPosition);
            if (specialView != null) {
                specialItemY = specialView.getTop();
            } else {
                specialItemY = -1;
            }
        } else {
            specialItemY = -1;
        }

        if (mLeftBottomPosition != -1 && mLeftBottomPosition != mDragPosition && mDragPosition != -1) {
            View leftBtmView = getView(mLeftBottomPosition);
            if (leftBtmView != null) {
                leftBtmItemY = leftBtmView.getTop();
            } else {
                leftBtmItemY = -1;
            }
        } else {
            leftBtmItemY = -1;
        }

        /** 得到按下子项的view */
        View itemView = getView(mDragPosition);
        Log.i(TAG, "doLongCLick:getFirstVisiblePosition:");

        /** 得到选中子项的半宽，用于后续计算偏移值 */
        mItemHalfWidth = itemView.getWidth() / 2;

        mItemSelectedView = itemView;

        // 生成bitmap前确保子项可见
        itemView.setVisibility(View.VISIBLE);

        /***
         * 获得整个view的绘图缓存
         */
        itemView.destroyDrawingCache();
        // Destroying and then re-enabling the cache makes getDrawingCache capture the item as it
        // looks now.
        itemView.setDrawingCacheEnabled(true);
        Bitmap bm = Bitmap.createBitmap(itemView.getDrawingCache(true));

        Matrix matrix = new Matrix();
        Bitmap copyBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);

        // 把这个bitmap图片赋给ImageView，并实现这个图片随着手指移动事件移动而移动
        startDrag(copyBm, mLastX, mLastY);
        // Records the hidden flag before the item is made invisible. pointToPosition skips
        // invisible items, so the dragged item never counts as a drop target.
        hideDropItem();
        /***
         * 是用来隐藏拖动的Item，给人一种Item已经拖动了的错觉
         */
        itemView.setVisibility(View.INVISIBLE);
        // Clearing isMoving lets OnMove run on the next edit-mode move.
        isMoving = false;
    }

    /***
     * 实现Item的真正的拖动
     */

    private void startDrag(Bitmap bm, int x, int y) {
        // Removes any earlier snapshot window first, so only one floats at a time, then adds a new
        // ImageView window at the given screen point.
        stopDrag();
        mWindowParams.x = x;
        mWindowParams.y = y;

        Log.i(TAG, "startDrag:mWindowParams.x:" + mWindowParams.x + ",mWindowParams.y:"
                + mWindowParams.y);
        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(bm);
        mWindowMgr.addView(iv, mWindowParams);
        mDragView = iv;
    }

    /**
     * 移除拖动中的view
     */
    private void stopDrag() {
        if (mDragView != null) {
            mWindowMgr.removeView(mDragView);
            mDragView = null;
        }
    }

    /**
     * 这里是用来控制拖动起来，bitmap随着手指的移动而移动
     */
    private void onDrag(int x, int y) {
        // Places the snapshot at the touch point minus the offset captured on the first move, then
        // clamps its y between two panel dimensions before updating the window.
        if (mDragView != null) {
            mWindowParams.x = x - xtox;
            mWindowParams.y = y - ytoy;
            Log.i(TAG, "onDrag x:" + x + ",y:" + y + "mWindowParams.x:" + mWindowParams.x
                    + ",mWindowParams.x:" + mWindowParams.y);

            final int pageLayoutHeight = mContext.getResources().getDimensionPixelSize(
                    R.dimen.newmenu_mode_panel_layout_height);
            final int rowLayoutHeight = mContext.getResources().getDimensionPixelSize(
                    R.dimen.newmenu_mode_panel_magin_bottom);
            if (mWindowParams.y < pageLayoutHeight) {
                mWindowParams.y = pageLayoutHeight;
            } else if (mWindowParams.y > rowLayoutHeight) {
                mWindowParams.y = rowLayoutHeight;
            }
            mWindowMgr.updateViewLayout(mDragView, mWindowParams);
        }
    }

    /***
     * 移动的过程中，触屏移动的事件响应方法，实现走位动画算法
     */
    private void OnMove(int x, int y) {

        // y arrives in content coordinates, so hit testing against the children's hit rectangles
        // works on any page.
        int TempPosition = pointToPosition(x, y);
        int sOffsetY;
        // Each offset is the distance of the finger below the recorded top of the special or
        // left-bottom item, less half an item width; when no top was recorded, the distance from
        // mLastY is used instead.
        if (specialItemY == -1)
            sOffsetY = y - mLastY;
        else
            sOffsetY = y - specialItemY - mItemHalfWidth;
        int lOffsetY;
        if (leftBtmItemY == -1)
            lOffsetY = y - mLastY;
        else
            lOffsetY = y - leftBtmItemY - mItemHalfWidth;

        Log.i(TAG, "OnMove:x:" + x + ",y:" + y + ",specialItemY:" + specialItemY + ",mLasty:"
                + mLastY + ",TempPosition:" + TempPosition + ",leftBtmItemY:" + leftBtmItemY
                + ",sOffsetY:" + sOffsetY + ",lOffsetY:" + lOffsetY);
        // If the finger is over another item, that item becomes the drop target. Otherwise,
        // dragging the special or left-bottom item far enough down sends it to the last index,
        // which has no item of its own below to hit.
        if (TempPosition != -1 && TempPosition != mDragPosition) {// 手指移到了其他子项上
            mDropPosition = TempPosition;
        } else if ((mSpecialPosition != -1) && (mDragPosition == mSpecialPosition)
                && (sOffsetY >= mItemHalfWidth)) { // 如果是特殊项目
            mDropPosition = mTotalItemsCount - 1;
        } else if ((mLeftBottomPosition != -1) && (mDragPosition == mLeftBottomPosition)
                && (lOffsetY >= mItemHalfWidth)) { // 如果是左下角项目
            mDropPosition = mTotalItemsCount - 1;
        }
        moveDropPosition(mDropPosition, false);
    }

    /***
     * 改变Item的位置顺序。
     */
    private void moveDropPosition(int dropPosition, boolean isDelete) {
        // Shifts each item between the start and drop positions one cell toward the start,
        // stepping one index at a time, with the animations running together. Going forward from 2
        // to 4 with three columns, item 3 wraps to cell 2 (x +2, y -1) and item 4 moves one cell
        // left. Only the views move; mListView keeps its order here.
        mDropPosition = dropPosition;

        /** 从起始位置开始计算移动 */
        if (mDragPosition != mStartPosition) {
            mDragPosition = mStartPosition;
        }

        /** 计算需要移动的格数 */
        int MoveNum = mDropPosition - mDragPosition;
        if ((mDragPosition != mStartPosition) && (mDragPosition == mDropPosition)) {
            MoveNum = 0;
        }
        if (MoveNum != 0) {
            int itemMoveNum = Math.abs(MoveNum);
            for (int i = 0; i < itemMoveNum; i++) {
                float Xoffset, Yoffset;
                /** 往后移动一格 */
                if (MoveNum > 0) {
                    mHoldPosition = mDragPosition + 1;
                    if ((mDragPosition / mColumns) == (mHoldPosition / mColumns))
                        Xoffset = -1;
                    else
                        Xoffset = (mColumns - 1);

                    if ((mDragPosition / mColumns) == (mHoldPosition / mColumns))
                        Yoffset = 0;
                    else
                        Yoffset = -1;
                }
                /** 往前移动一格 */
                else {
                    mHoldPosition = mDragPosition - 1;
                    if ((mDragPosition / mColumns) == (mHoldPosition / mColumns))
                        Xoffset = 1;
                    else
                        Xoffset = -(mColumns - 1);

                    if ((mDragPosition / mColumns) == (mHoldPosition / mColumns))
                        Yoffset = 0;
                    else
                        Yoffset = 1;
                }

                // Stops at the first index with no item, leaving the remaining steps undone.
                View moveView = getView(mHoldPosition);
                if (moveView == null) {
                    Log.i(TAG, "moveDropPosition moveView is null,so return;");
                    return;
                }
                // Offsets are fractions of the moving view's own size, so one unit is one view
                // width or height.
                Animation animation = getMoveAnimation(Xoffset, Yoffset);
                moveView.startAnimation(animation);
                mDragPosition = mHoldPosition;

                // Marks the animation of the final step as the one whose end completes the
                // shuffle.
                if (mDragPosition == mDropPosition) {// 当返回的mDragPosition为最终要落到的位置，证明其为走位情况的最后一个item，将它的Id记录下来
                    LastAnimationID = animation.toString();
                }

                animation.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {
                        isMoving = true;
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    // Only the last animation moves the start position to the drop position and
                    // clears isMoving, which lets OnMove compute the next shuffle.
                    public void onAnimationEnd(Animation animation) {
                        String animaionID;
                        animaionID = animation.toString();// 得到这个动画的ID
                        if (animaionID.equalsIgnoreCase(LastAnimationID)) {// 当该动画的ID是最后一个动画的ID
                            mStartPosition = mDropPosition;// 记录新的起始位置
                            isMoving = false;
                        }
                    }
                });
            }
        }
    }

    /**
     * 拖动起来后，标记拖动项为隐藏
     */
    private void hideDropItem() {
        // Only records the flag; doLongClick is what makes the item invisible.
        setShowItem(false);
    }

    /***
     * 根据坐标，得到子项position
     */
    private int pointToPosition(int x, int y) {
        // Searches from the last item backwards, among visible items only, and returns the first
        // whose hit rectangle in content coordinates holds the point, or -1.
        Rect frame = mTouchFrame;
        if (frame == null) {
            mTouchFrame = new Rect();
            frame = mTouchFrame;
        }

        final int count = mListView.size();
        for (int i = count - 1; i >= 0; i--) {
            final View child = getView(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /***
     * 创建走位动画
     */
    private Animation getMoveAnimation(float x, float y) {
        TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, y);
        // fillAfter keeps each moved item at its new cell after the 600 ms animation ends.
        go.setFillAfter(true);
        go.setDuration(600);
        go.setInterpolator(new AccelerateDecelerateInterpolator());

        return go;
    }

    /** 放下时的缩放动画 */
    private Animation getDropAnimation() {
        // Shrinks from 120% to normal size over 550 ms, scaling about the view's top-left corner.
        ScaleAnimation scale = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f);
        scale.setDuration(550);
        scale.setFillAfter(true);
        return scale;
    }

    /** 放手后的动画效果 */
    private Animation getDownAnimation(float x, float y) {
        // Holds the view at a fixed offset of x and y of its own size while keeping it fully
        // transparent for 500 ms.
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, x,
                Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, y,
                Animation.RELATIVE_TO_SELF, y);
        go.setFillAfter(true);
        go.setDuration(500);

        AlphaAnimation alpha = new AlphaAnimation(0.0f, 0.0f);// 两个0.0代表完全透明，
        // 这两个值的取值范围都在0.0-1.0
        alpha.setFillAfter(true);
        alpha.setDuration(500);

        set.addAnimation(go);
        set.addAnimation(alpha);
        return set;
    }

    /**
     * Lets the owner close the popup after a mode is picked.
     */
    public interface NewModeMenuListener {
        public void hidePopupWindowCB();
    }

}
