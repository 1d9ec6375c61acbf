/*
 * Shows a pop-up camera menu panel that places its item views in pages of a fixed grid and lets
 * the user swipe sideways between pages. Items added through addItem are kept in mListView and
 * also added as children. Each add or remove recounts the pages for the layout type and adds or
 * removes the pairs of arrow guides between pages. A ListViewListener supplies the cell size, the
 * animation ids and the option key, and it receives item clicks; layout does nothing until one is
 * set. A drag past the touch slop is taken from the children and scrolls the view, and on release
 * a Scroller with a custom interpolator settles on a page.
 */
package com.oppo.camera.ui.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.oppo.camera.R;

import java.util.ArrayList;

/**
 * A view which consists of a scrolling feature and provide item click
 * selection.
 */
public class CameraMenuListView extends RelativeLayout {

    private static final String TAG = "CameraMenuListView";

    // Menu items's layout
    public static final int LAYOUT_TYPE_1_N = 0; // 1 row * variable columns
    public static final int LAYOUT_TYPE_1_4 = 1; // 1 row * 4 columns
    /**
     * Holds four items per page, like LAYOUT_TYPE_1_4, but in two rows, so its page is only two
     * cells wide.
     */
    public static final int LAYOUT_TYPE_2_2 = 2; // 2 rows * 2 columns
    public static final int LAYOUT_TYPE_2_3 = 3; // 2 rows * 3 columns
    public static final int LAYOUT_TYPE_3_3 = 4; // 3 rows * 3 columns

    // guide graph between two page, for example arrow like this '<-|->'
    private static final int GUIDE_PADDING_LEFT_RIGHT = 15;

    /**
     * REST leaves the gesture to the child items; SCROLLING means this view has taken the gesture
     * over and drags the pages itself.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    // some parameters for animation
    private static final float FLING_VELOCITY_INFLUENCE = 0.4f;
    /**
     * Fling speed in pixels per second at which an animated page change gets exactly 40% of its
     * base duration added; faster flings add less and slower ones add more.
     */
    private static final float BASELINE_FLING_VELOCITY = 2500.f;
    /**
     * Compared against a velocity computed over 1000 ms, so it is in pixels per second; the sign
     * of the velocity picks the direction.
     */
    private static final int SNAP_VELOCITY = 600;

    private Animation mPopUpFadeInAnimation = null, mPopUpFadeOutAnimation = null;

    /**
     * The order of this list decides each item's page and slot in onLayout and the index reported
     * on click, whatever the child order of the layout.
     */
    private ArrayList<CameraMenuBasicView> mListView = null; // it contains
                                                             // the menu items
    private ArrayList<ImageView> mLeftGuideList = null; // Arrow like '<-'
    /**
     * updateTotalPage keeps one left and one right arrow per page boundary, so each list holds
     * mTotalPage - 1 views once any items exist.
     */
    private ArrayList<ImageView> mRightGuideList = null;// Arrow like '->'

    private Context mContext = null;
    private Drawable mLeftGuideDrawable = null, mRightGuideDrawable = null;
    /**
     * X of the last touch event, used for the slop test and as the base for each drag step.
     */
    private float mLastMotionX = 0.0f;

    // layout
    private int mPageWidth = 0; // one page width
    /**
     * Fixed by the constructor; it picks the background, the page size, the grid math in onLayout
     * and the measured size.
     */
    private int mLayoutType = LAYOUT_TYPE_1_N;

    /**
     * Page indices are 1-based, so the current page starts at 1, and scrollToPage clamps it to
     * 1..mTotalPage.
     */
    private int mTotalPage = 1, mCurrentPageIndex = mTotalPage;
    private int mScrollGuideWidth = 0, mScrollGuideHeight = 0;

    // slop
    private int mTouchState = TOUCH_STATE_REST;
    /**
     * Touch slop in pixels from ViewConfiguration; the maximum velocity caps the VelocityTracker
     * result on release.
     */
    private int mTouchSlop = 0, mMaximumVelocity = 0;

    /**
     * -1 means nothing selected. It is read only in onLayout, so a change moves the highlight at
     * the next layout pass.
     */
    private int mSelectItemIndex = -1;
    private ImageView mSeclctItemBg = null;

    /**
     * One listener instance is shared by every item; it finds the clicked item by its identity in
     * mListView.
     */
    private ItemClickListener mItemClickListener = new ItemClickListener();
    private ListViewListener mListViewListener = null;

    private ScrollInterpolator mScrollInterpolator = null;
    private VelocityTracker mVelocityTracker = null;
    private Scroller mScroller;

    /**
     * Callback the menu depends on: item cell size for layout, page width and measured size,
     * animation resource ids for show and hide, the option key passed to PopUpWindowManager, and
     * the selection report.
     */
    public interface ListViewListener {
        public void onItemSelected(CameraMenuBasicView baseItemView, int index);

        public String getOptionKey();

        public int getItemLayoutWidth();

        public int getItemLayoutHeight();

        public int getPopUpFadeInAnimationId();

        public int getPopUpFadeOutAnimationId();
    }

    /**
     * Reports the start and end of the fade-in to PopUpWindowManager under the listener's option
     * key; it does nothing if no listener is set.
     */
    private final class PopUpFadeInAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            if (mListViewListener != null) {
                PopUpWindowManager.showPopUpWindowBegin(mListViewListener.getOptionKey());
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mListViewListener != null) {
                PopUpWindowManager.showPopUpWindowEnd(mListViewListener.getOptionKey());
            }
        }
    }

    /**
     * Same as the fade-in listener, but it reports hide begin and end.
     */
    private final class PopUpFadeOutAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            if (mListViewListener != null) {
                PopUpWindowManager.hidePopUpWindowBegin(mListViewListener.getOptionKey());
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mListViewListener != null) {
                PopUpWindowManager.hidePopUpWindowEnd(mListViewListener.getOptionKey());
            }
        }
    }

    /**
     * Ignores clicks while the list is empty or no listener is set. A view not in mListView gets
     * index -1 and is dropped.
     */
    private class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if ((null == mListView) || (mListView.size() <= 0) || (null == mListViewListener)) {
                return;
            }

            int index = mListView.indexOf(v);

            Log.v(TAG, "ItemClickListener, onClick(), index: " + index);
            if (index >= 0) {
                // The index is stored before the callback runs, so the callback sees it in place,
                // though the highlight moves only on the next layout.
                mSelectItemIndex = index;
                mListViewListener.onItemSelected((CameraMenuBasicView) v, index);
            }
        }
    }

    /**
     * Builds the empty menu for one layout type: list and guide containers, arrow drawables, a
     * Scroller driven by the custom interpolator, touch thresholds, the selection highlight and
     * the background, and it starts hidden.
     */
    public CameraMenuListView(Context context, int type) {
        super(context);

        mContext = context;
        mLayoutType = type;

        mListView = new ArrayList<CameraMenuBasicView>();
        mLeftGuideList = new ArrayList<ImageView>();
        mRightGuideList = new ArrayList<ImageView>();
        mLeftGuideDrawable = mContext.getResources().getDrawable(R.drawable.arrow_to_left);
        mRightGuideDrawable = mContext.getResources().getDrawable(R.drawable.arrow_to_right);
        // Both arrows are sized from the left drawable, so the right arrow is laid out in the same
        // box.
        mScrollGuideWidth = mLeftGuideDrawable.getIntrinsicWidth();
        mScrollGuideHeight = mLeftGuideDrawable.getIntrinsicHeight();
        mScrollInterpolator = new ScrollInterpolator();
        mScroller = new Scroller(context, mScrollInterpolator);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

        initSeclctItemBg();

        initCameraMenuListViewBg();

        // At this point isShown() is false and the value is GONE, so the overridden setVisibility
        // does not scroll.
        setVisibility(View.GONE);
    }

    /**
     * There is no case for LAYOUT_TYPE_1_N, so that layout gets no background from here.
     */
    private void initCameraMenuListViewBg() {
        switch (mLayoutType) {
            case LAYOUT_TYPE_1_4:
                this.setBackgroundResource(R.drawable.mode_setting_bg);
                break;
            case LAYOUT_TYPE_2_2:
                this.setBackgroundResource(R.drawable.setting_bg_2x2);
                break;
            case LAYOUT_TYPE_2_3:
                this.setBackgroundResource(R.drawable.settng_bg_2x3);
                break;
            case LAYOUT_TYPE_3_3:
                this.setBackgroundResource(R.drawable.setting_bg_3x3);
                break;
        }
    }

    /**
     * Creates the highlight image for the selected item, using a separate pressed drawable for the
     * 1x4 mode bar.
     */
    private void initSeclctItemBg() {
        mSeclctItemBg = new ImageView(mContext);
        if (mLayoutType == LAYOUT_TYPE_1_4) {
            mSeclctItemBg.setImageResource(R.drawable.mode_item_pressed);
        } else {
            mSeclctItemBg.setImageResource(R.drawable.item_pressed);
        }
        mSeclctItemBg.setVisibility(View.VISIBLE);
        // Added as the first child, so it is drawn beneath the items.
        this.addView(mSeclctItemBg, 0);
    }

    /**
     * Loads each fade animation only if it is still null and attaches the listener that reports to
     * PopUpWindowManager. It reads ids from mListViewListener, so a listener must be set first.
     */
    private void initializePopUpAnimation() {
        if (mPopUpFadeInAnimation == null) {
            mPopUpFadeInAnimation = AnimationUtils.loadAnimation(mContext,
                    mListViewListener.getPopUpFadeInAnimationId());
            mPopUpFadeInAnimation.setAnimationListener(new PopUpFadeInAnimationListener());
        }

        if (mPopUpFadeOutAnimation == null) {
            mPopUpFadeOutAnimation = AnimationUtils.loadAnimation(mContext,
                    mListViewListener.getPopUpFadeOutAnimationId());
            mPopUpFadeOutAnimation.setAnimationListener(new PopUpFadeOutAnimationListener());
        }
    }

    /**
     * Adding the highlight back goes through initSeclctItemBg, which inserts it at child 0 again;
     * removing it sets the field to null, which makes onLayout skip it.
     */
    public void setNeedSeclctItemBg(boolean needSelectItemBg) {
        if (needSelectItemBg) {
            if (null == mSeclctItemBg) {
                initSeclctItemBg();
            }
        } else {
            if (null != mSeclctItemBg) {
                this.removeView(mSeclctItemBg);
                mSeclctItemBg = null;
            }
        }
    }

    // if mSeclctItemBg is visible, it will be displayed at item selected.
    public void setSelectItemIndex(int selectItemIndex) {
        // Negative values are ignored, so this call cannot clear the selection back to -1.
        if (selectItemIndex < 0) {
            return;
        }

        if (selectItemIndex != mSelectItemIndex) {
            mSelectItemIndex = selectItemIndex;
        }
    }

    /**
     * Besides storing the listener, it loads the fade animations and fixes mPageWidth as the cell
     * width times the columns per page. For example, cells 100 wide in LAYOUT_TYPE_2_3 give 300.
     * LAYOUT_TYPE_1_N has no case and keeps the width it had.
     */
    public void setListViewListener(ListViewListener listViewListener) {
        mListViewListener = listViewListener;

        initializePopUpAnimation();

        switch (mLayoutType) {
            case LAYOUT_TYPE_1_4:
                mPageWidth = mListViewListener.getItemLayoutWidth() * 4;
                break;
            case LAYOUT_TYPE_2_2:
                mPageWidth = mListViewListener.getItemLayoutWidth() * 2;
                break;
            case LAYOUT_TYPE_2_3:
                mPageWidth = mListViewListener.getItemLayoutWidth() * 3;
                break;
            case LAYOUT_TYPE_3_3:
                mPageWidth = mListViewListener.getItemLayoutWidth() * 3;
                break;
        }
    }

    /**
     * Passes orientation and the animation flag to every non-null item.
     */
    public void setOrientation(int orientation, boolean isAnimation) {
        if ((mListView == null)) {
            return;
        }

        for (CameraMenuBasicView baseItemView : mListView) {
            if (baseItemView == null) {
                continue;
            }
            baseItemView.setOrientation(orientation, isAnimation);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // When the view goes from not shown to visible, it first jumps back to page 1 without
        // animation, so each opening starts on the first page.
        if (visibility == View.VISIBLE && !this.isShown()) {
            scrollToDefaultPage();
        }

        super.setVisibility(visibility);
    }

    /**
     * Setting null here makes the next show or hide reload the animation from the listener's
     * resource id.
     */
    public void setPopUpFadeInAnimation(Animation animation) {
        mPopUpFadeInAnimation = animation;
    }

    public void setPopUpFadeOutAnimation(Animation animation) {
        mPopUpFadeOutAnimation = animation;
    }

    /**
     * show current popup window with animation in. This function must be called
     * in UI Thread.
     */
    public void showPopUpWindow() {
        this.setVisibility(View.VISIBLE);
        // Clearing any running animation first stops a fade-out still in progress from finishing
        // over the new fade-in.
        this.clearAnimation();
        if (mPopUpFadeInAnimation == null) {
            initializePopUpAnimation();
        }
        this.startAnimation(mPopUpFadeInAnimation);
    }

    /**
     * hide current popup window with animation out. This function must be
     * called in UI Thread.
     */
    public void hidePopUpWindow() {
        // A view that is not shown has nothing to fade, and the manager gets no hide begin or end
        // calls.
        if (!this.isShown()) {
            return;
        }
        this.clearAnimation();
        if (mPopUpFadeOutAnimation == null) {
            initializePopUpAnimation();
        }
        // The view becomes GONE right after the fade-out starts; the begin and end reports come
        // from the animation's listener.
        this.startAnimation(mPopUpFadeOutAnimation);
        this.setVisibility(View.GONE);
    }

    /**
     * hide current popup window without animation out. This function must be
     * called in UI Thread.
     */
    public void hidePopUpWindowWithNoAnimation() {
        this.clearAnimation();
        this.setVisibility(View.GONE);

        // With no animation there is no listener callback, so the end is reported here directly;
        // this needs mListViewListener to be non-null.
        PopUpWindowManager.hidePopUpWindowEnd(mListViewListener.getOptionKey());
    }

    public boolean getPopUpWindowState() {
        return this.isShown();
    }

    /**
     * Jumps without animation to page 1; it does nothing when there is only one page or page 1 is
     * already current.
     */
    public void scrollToDefaultPage() {
        if (mTotalPage <= 1) {
            return;
        }

        if (mCurrentPageIndex == 1) {
            return;
        }

        scrollToPage(1, 0, false);
    }

    /**
     * Releases the items and guides and removes all children. It then sets the context, scroller,
     * listeners, drawables and animations to null. Afterwards addItem, getSize and the scroll
     * methods read null fields without checks, so this ends the view's use.
     */
    public void release() {
        if (mListView != null) {
            for (CameraMenuBasicView item : mListView) {
                if (item != null) {
                    item.releaseView();
                }
            }
            mListView.clear();
            mListView = null;
        }

        // release left guide arrow
        if (mLeftGuideList != null) {
            if (mLeftGuideList.size() > 0) {
                for (ImageView imageView : mLeftGuideList) {
                    if (imageView != null) {
                        imageView.setBackground(null);
                        this.removeView(imageView);
                    }
                }
            }

            mLeftGuideList.clear();
            mLeftGuideList = null;
        }
        // release right guide arrow
        if (mRightGuideList != null) {
            if (mRightGuideList.size() > 0) {
                for (ImageView imageView : mRightGuideList) {
                    if (imageView != null) {
                        imageView.setBackground(null);
                        this.removeView(imageView);
                    }
                }
            }

            mRightGuideList.clear();
            mRightGuideList = null;
        }

        // Both calls together remove any remaining children, including the selection highlight.
        this.removeAllViewsInLayout();
        this.removeAllViews();

        releaseVelocityTracker();

        if (mLeftGuideDrawable != null) {
            mLeftGuideDrawable = null;
        }

        if (mRightGuideDrawable != null) {
            mRightGuideDrawable = null;
        }

        mScroller = null;
        mScrollInterpolator = null;
        mContext = null;
        mListViewListener = null;
        mItemClickListener = null;
        mSeclctItemBg = null;
        mPopUpFadeInAnimation = null;
        mPopUpFadeOutAnimation = null;

        this.setBackground(null);
    }

    public int getSize() {
        return mListView.size();
    }

    public CameraMenuBasicView getView(int index) {
        // An out-of-range index gives null rather than throwing.
        return (index < 0) || (index >= mListView.size()) ? null : mListView.get(index);
    }

    /**
     * Duplicates and null are ignored. A new item is appended and may add a page with its arrow
     * guides.
     */
    public void addItem(CameraMenuBasicView itemView) {
        if ((itemView != null) && !mListView.contains(itemView)) {
            itemView.setOnClickListener(mItemClickListener);
            mListView.add(itemView);
            this.addView(itemView);

            updateTotalPage();
        }
    }

    public void addItem(CameraMenuBasicView itemView, int position) {
        if ((itemView != null) && !mListView.contains(itemView)) {
            // Position is clamped to 0..size, so -3 inserts first and a value past the end
            // appends. Only the list order changes; the child is still appended to the layout.
            if (position < 0) {
                position = 0;
            }

            if (position > mListView.size()) {
                position = mListView.size();
            }

            itemView.setOnClickListener(mItemClickListener);
            mListView.add(position, itemView);
            this.addView(itemView);

            updateTotalPage();
        }
    }

    public void removeItem(int position) {
        // Out-of-range positions are ignored. The view is removed from the layout before the list
        // so both stay in step.
        if ((position >= 0) && (position < mListView.size())) {
            CameraMenuBasicView itemView = mListView.get(position);
            this.removeView(itemView);
            mListView.remove(position);

            updateTotalPage();
        }
    }

    public void removeItem(CameraMenuBasicView itemView) {
        if (itemView != null) {
            this.removeView(itemView);
            // An item not in the list is simply not removed; the page count is still recomputed.
            mListView.remove(itemView);

            updateTotalPage();
        }
    }

    /**
     * Recomputes the page count with ceiling division by the items per page, then adds or removes
     * arrow pairs so there are pages - 1 pairs. An empty list returns early and leaves the page
     * count and guides unchanged.
     */
    private void updateTotalPage() {
        int totalPage = 0, totalNum = mListView.size();
        if (totalNum > 0) {
            switch (mLayoutType) {
                // A single row of variable columns is one page.
                case LAYOUT_TYPE_1_N:
                    totalPage = 1;
                    break;
                case LAYOUT_TYPE_1_4:
                case LAYOUT_TYPE_2_2:
                    // Ceiling division: 9 items at 4 per page give 9/4 + 1 = 3 pages, and 8 items
                    // give exactly 2.
                    if (totalNum % 4 == 0) {
                        totalPage = totalNum / 4;
                    } else {
                        totalPage = totalNum / 4 + 1;
                    }
                    break;
                case LAYOUT_TYPE_2_3:
                    if (totalNum % 6 == 0) {
                        totalPage = totalNum / 6;
                    } else {
                        totalPage = totalNum / 6 + 1;
                    }
                    break;
                case LAYOUT_TYPE_3_3:
                    if (totalNum % 9 == 0) {
                        totalPage = totalNum / 9;
                    } else {
                        totalPage = totalNum / 9 + 1;
                    }
                    break;
            }

            // Growing from 1 to 3 pages adds 2 pairs, one for each new boundary between pages.
            if (totalPage > mTotalPage) {
                for (int i = 0; i < totalPage - mTotalPage; i++) {
                    ImageView leftImageView = new ImageView(mContext);
                    leftImageView.setBackground(mLeftGuideDrawable);
                    mLeftGuideList.add(leftImageView);
                    this.addView(leftImageView);

                    ImageView rightImageView = new ImageView(mContext);
                    rightImageView.setBackground(mRightGuideDrawable);
                    mRightGuideList.add(rightImageView);
                    this.addView(rightImageView);
                }
            } else if (totalPage < mTotalPage) {
                // Removes from the end: going from 4 pages to 2 walks i from 2 down to 1, deleting
                // 2 of the 3 pairs and keeping the one boundary still needed.
                for (int i = mTotalPage - 2; i >= totalPage - 1; i--) {
                    ImageView leftImageView = mLeftGuideList.get(i);
                    this.removeView(leftImageView);
                    mLeftGuideList.remove(i);

                    ImageView rightImageView = mRightGuideList.get(i);
                    this.removeView(rightImageView);
                    mRightGuideList.remove(i);
                }
            }

            mTotalPage = totalPage;

            // If the current page no longer exists, jump to the new last page at once without
            // animation.
            if (mCurrentPageIndex > mTotalPage) {
                mCurrentPageIndex = mTotalPage;
                scrollToPage(mCurrentPageIndex, 0, false);
            }
        }
    }

    /**
     * Gives the width of one page: the cell width times the columns per page. In LAYOUT_TYPE_1_N
     * it is the width of all items in a row. It returns 0 until a listener is set.
     */
    public int getListMeasureWidth() {
        int listWidth = 0, itemWidth = 0;

        if (mListViewListener != null) {
            itemWidth = mListViewListener.getItemLayoutWidth();
            switch (mLayoutType) {
                case LAYOUT_TYPE_1_N:
                    listWidth = itemWidth * mListView.size();
                    break;
                case LAYOUT_TYPE_1_4:
                    listWidth = itemWidth * 4;
                    break;
                case LAYOUT_TYPE_2_2:
                    listWidth = itemWidth * 2;
                    break;
                case LAYOUT_TYPE_2_3:
                case LAYOUT_TYPE_3_3:
                    listWidth = itemWidth * 3;
                    break;
                default:
                    Log.v(TAG, "getListMeasureWidth(), mLayoutType is Error.");
                    break;
            }
        }

        return listWidth;
    }

    /**
     * Gives the cell height times the rows per page, or 0 if no listener is set.
     */
    public int getListMeasureHeight() {
        int listHeight = 0, itemHeight = 0;

        if (mListViewListener != null) {
            itemHeight = mListViewListener.getItemLayoutHeight();
            switch (mLayoutType) {
                case LAYOUT_TYPE_1_N:
                case LAYOUT_TYPE_1_4:
                    listHeight = itemHeight;
                    break;
                case LAYOUT_TYPE_2_2:
                case LAYOUT_TYPE_2_3:
                    listHeight = itemHeight * 2;
                    break;
                case LAYOUT_TYPE_3_3:
                    listHeight = itemHeight * 3;
                    break;
                default:
                    Log.v(TAG, "getListMeasureHeight(), mLayoutType is Error.");
                    break;
            }
        }

        return listHeight;
    }

    /**
     * Makes the page current, clamped to 1..mTotalPage, and starts a Scroller move so that page
     * (pageIndex - 1) * getWidth() lines up with the left edge. computeScroll then applies each
     * step.
     */
    private void scrollToPage(int pageIndex, int velocity, boolean isAnimation) {
        Log.v(TAG, "scrollToPage(), pageIndex: " + pageIndex);

        mCurrentPageIndex = pageIndex;
        if (mCurrentPageIndex > mTotalPage) {
            mCurrentPageIndex = mTotalPage;
        } else if (mCurrentPageIndex < 1) {
            mCurrentPageIndex = 1;
        }

        // The offset is measured from the current scroll position. For example, width 300, scrollX
        // 120 and page 2 give delta 180.
        int delta = (pageIndex - 1) * getWidth() - getScrollX();
        int duration = 200;

        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }

        // Animated moves use the overshoot tension 1.3; a jump turns the overshoot off in the
        // interpolator.
        if (isAnimation) {
            mScrollInterpolator.setDistance(1);
        } else {
            mScrollInterpolator.disableSettle();
        }

        velocity = Math.abs(velocity);
        // Base 200 ms. At 2500 px/s the ratio is 1 and 200 * 0.4 = 80 is added, giving 280. At
        // 5000 px/s, 40 is added for 240. With no velocity, 100 is added for 300. The compound
        // assignment truncates back to int.
        if (velocity > 0) {
            duration += (duration / (velocity / BASELINE_FLING_VELOCITY))
                    * FLING_VELOCITY_INFLUENCE;
        } else {
            duration += 100;
        }

        awakenScrollBars(isAnimation ? duration : 0);

        // With zero duration the Scroller reaches its end on the first computeScroll, so a jump
        // without animation lands in one frame.
        mScroller.startScroll(getScrollX(), 0, delta, 0, isAnimation ? duration : 0);

        invalidate();
    }

    /**
     * Called by the framework while drawing. It copies each Scroller step into the scroll position
     * and keeps asking for redraws until the move ends.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Nothing is placed before a listener gives the cell size, or after release.
        if ((null == mListViewListener) || (null == mListView)) {
            return;
        }

        int count = mListView.size();
        int itemLayoutWidth = mListViewListener.getItemLayoutWidth();
        int itemLayoutHeight = mListViewListener.getItemLayoutHeight();

        // specify item layout.
        int childLeft = 0, childTop = 0;

        // specify children position.
        for (int i = 0; i < count; i++) {
            CameraMenuBasicView item = mListView.get(i);
            // This resolves to the item view itself, found through its child index.
            View v = getChildAt(indexOfChild(item));

            // Each item is centred in its cell: a 60-wide view in a 100-wide cell gets an offset
            // of 20.
            int leftOffsetToParent = (itemLayoutWidth - item.getViewWidth()) / 2;
            int topOffsetToParent = (itemLayoutHeight - item.getViewHeight()) / 2;

            switch (mLayoutType) {
                case LAYOUT_TYPE_1_N:
                case LAYOUT_TYPE_1_4:
                    // A single row: pages of 4 cells follow one another because the left edge
                    // simply advances one cell per index.
                    childLeft = leftOffsetToParent + itemLayoutWidth * i;
                    childTop = topOffsetToParent;
                    break;
                case LAYOUT_TYPE_2_2:
                    // For i = 6 with 2 columns: page 6/4 = 1, column 6%2 = 0, row (6/2)%2 = 1, so
                    // it sits first in the second row of page two.
                    childLeft = leftOffsetToParent + (i / 4) * mPageWidth + (i % 2) * itemLayoutWidth;
                    childTop = topOffsetToParent + ((i / 2) % 2) * itemLayoutHeight;
                    break;
                case LAYOUT_TYPE_2_3:
                    // For i = 7 with 3 columns: page 7/6 = 1, column 7%3 = 1, row (7/3)%2 = 0, so
                    // it sits second in the top row of page two.
                    childLeft = leftOffsetToParent + (i / 6) * mPageWidth + (i % 3)
                            * itemLayoutWidth;
                    childTop = topOffsetToParent + ((i / 3) % 2) * itemLayoutHeight;
                    break;
                case LAYOUT_TYPE_3_3:
                    childLeft = leftOffsetToParent + (i / 9) * mPageWidth + (i % 3)
                            * itemLayoutWidth;
                    // Rows wrap every 3 here, so ((i / 3) % 3) takes rows 0..2 of each nine-item
                    // page.
                    childTop = topOffsetToParent + ((i / 3) % 3) * itemLayoutHeight;
                    break;
            }

            v.layout(childLeft, childTop, childLeft + item.getViewWidth(), childTop
                    + item.getViewHeight());

            // The highlight uses its measured size and is centred over the selected item's box, so
            // it can be larger than the item.
            if ((mSelectItemIndex == i) && (mSeclctItemBg != null)) {
                int viewWidth = mSeclctItemBg.getMeasuredWidth();
                int viewHeight = mSeclctItemBg.getMeasuredHeight();

                childLeft = childLeft - (viewWidth - item.getViewWidth()) / 2;
                childTop = childTop - (viewHeight - item.getViewHeight()) / 2;

                mSeclctItemBg.layout(childLeft, childTop, childLeft + viewWidth, childTop
                        + viewHeight);
            }
        }

        // specify scroll guide position.
        if (mLeftGuideList.size() > 0) {
            // Arrows are centred vertically in this view's own height, with one pair at each page
            // boundary.
            int offsetY = 0, heightTotal = b - t;

            for (int i = 0; i < mLeftGuideList.size(); i++) {
                ImageView rightGuide = mRightGuideList.get(i);
                ImageView leftGuide = mLeftGuideList.get(i);

                offsetY = (heightTotal - mScrollGuideHeight) / 2;
                // With mPageWidth 300 and a 15 padding, boundary i = 0 at x 300 places the right
                // arrow ending at 285 and the left arrow starting at 315, one on each side of the
                // boundary.
                int offsetX = mPageWidth * (i + 1) - GUIDE_PADDING_LEFT_RIGHT;

                rightGuide.layout(offsetX - mScrollGuideWidth, offsetY, offsetX, offsetY
                        + mScrollGuideHeight);

                leftGuide.layout(offsetX + GUIDE_PADDING_LEFT_RIGHT * 2, offsetY, offsetX
                        + GUIDE_PADDING_LEFT_RIGHT * 2 + mScrollGuideWidth, offsetY
                        + mScrollGuideHeight);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With a single page nothing scrolls, so every touch goes to the items.
        if (mTotalPage <= 1) {
            return false;
        }

        final int action = event.getAction();
        // Once a drag has started, later moves are taken without redoing the slop test.
        if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
            return true;
        }

        acquireVelocityTrackerAndAddMovement(event);

        final float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                // A touch down while a page change is still animating takes the gesture at once,
                // so the user can catch the moving pages.
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTouchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_MOVE:
                final int xMoveDiff = (int) Math.abs(mLastMotionX - x);

                // Only a horizontal move beyond the slop turns a tap on an item into a page drag.
                if (xMoveDiff > mTouchSlop) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }
                break;
        }

        return mTouchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTotalPage <= 1) {
            // Single-page menus consume the event without scrolling.
            return true;
        }

        acquireVelocityTrackerAndAddMovement(event);

        final float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mScroller != null && !mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }

                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive delta means the finger moved left, so the content scrolls right; each
                // step is clamped to the scroll range.
                final int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;

                if (deltaX < 0) {
                    final int availableToScroll = getScrollX();
                    if (availableToScroll > 0) {
                        // Cannot scroll left of page 1: scrollX 40 and a delta of -70 scroll only
                        // -40.
                        scrollBy(Math.max(-availableToScroll, deltaX), 0);
                    }
                } else if (deltaX > 0) {
                    // The right limit is the end of the last page, mPageWidth * mTotalPage, minus
                    // the visible width.
                    final int availableToScroll = mPageWidth * mTotalPage - getScrollX() - getWidth();
                    if (availableToScroll > 0) {
                        scrollBy(Math.min(availableToScroll, deltaX), 0);
                    }
                } else {
                    awakenScrollBars();
                }
                break;
            case MotionEvent.ACTION_UP:
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity in pixels per second, capped by the system maximum; a positive value
                // means the finger moved right.
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                final int velocityX = (int) velocityTracker.getXVelocity();

                // A fast swipe right goes back one page and a fast swipe left goes forward one
                // page; at the first or last page it falls through to snapping to the nearest
                // page.
                if (velocityX > SNAP_VELOCITY && mCurrentPageIndex > 1) {
                    // fling to previous page
                    scrollToPage(mCurrentPageIndex - 1, velocityX, true);
                } else if (velocityX < -SNAP_VELOCITY && mCurrentPageIndex < mTotalPage) {
                    // fling to next page
                    scrollToPage(mCurrentPageIndex + 1, velocityX, true);
                } else {
                    // scroll to nearest page according to scroll offset.
                    final int whichPage = (getScrollX() + (getWidth() / 2)) / getWidth() + 1;
                    // Nearest page by rounding: width 300 and scrollX 160 give (160 + 150) / 300 +
                    // 1 = 2, while scrollX 140 gives page 1.
                    if ((whichPage > 0) && (whichPage <= mTotalPage)) {
                        scrollToPage(whichPage, 0, true);
                    }
                }

                // The tracker is recycled after each gesture and obtained again on the next event.
                mTouchState = TOUCH_STATE_REST;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                // scroll to nearest page according to scroll offset.
                final int whichPage = (getScrollX() + (getWidth() / 2)) / getWidth() + 1;

                // A cancelled gesture snaps to the nearest page without any fling.
                if ((whichPage > 0) && (whichPage <= mTotalPage)) {
                    scrollToPage(whichPage, 0, true);
                }

                mTouchState = TOUCH_STATE_REST;
                releaseVelocityTracker();
                break;
        }

        return true;
    }

    /**
     * Creates the tracker lazily, so one exists from the first event of a gesture until it is
     * released.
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
     * Overshoot curve: with positive tension the scroll passes the target slightly and then
     * settles back; with zero tension it eases out without overshoot.
     */
    private class ScrollInterpolator implements Interpolator {

        private static final float DEFAULT_TENSION = 1.3f;
        private float mTension = DEFAULT_TENSION;

        public ScrollInterpolator() {

        }

        public void setDistance(int distance) {
            // Only setDistance(1) is called here, which keeps 1.3; larger distances would divide
            // the tension down, and zero or negative distances keep the default.
            mTension = distance > 0 ? DEFAULT_TENSION / distance : DEFAULT_TENSION;
        }

        /**
         * disable settle(so called "spring back")
         */
        public void disableSettle() {
            mTension = 0.f;
        }

        @Override
        public float getInterpolation(float t) {
            // With u = t - 1 the result is u*u*((T+1)*u + T) + 1, which is 0 at t = 0 and 1 at t =
            // 1; T = 0 reduces it to the cubic ease-out u*u*u + 1.
            t -= 1.0f;
            return t * t * ((mTension + 1) * t + mTension) + 1.0f;
        }
    }
}
