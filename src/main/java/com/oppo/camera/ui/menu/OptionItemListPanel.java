/*
 * Keeps menu option items in one flat list and also spreads them over four stacked child lists
 * (main, shutter, assistant and extend) chosen by each item's group type, so the add and remove
 * methods must change both structures together. getItemsMeasureHeight and onLayout stack the
 * non-empty groups top to bottom with a fixed gap before every group after the main one. The
 * difference between that stacked height and the view height becomes the scroll range. Touch
 * handling takes over a vertical drag once it passes the touch slop, damps movement outside the
 * range, and on release drives a Scroller whose steps computeScroll applies frame by frame.
 */
package com.oppo.camera.ui.menu;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.oppo.camera.R;

public class OptionItemListPanel extends BasicOptionItemList {
    private static final String TAG = "OptionItemListPanel";

    /**
     * Both values feed only the spring-back duration in scrollToRightPosition, where every full
     * 200 px of distance adds 200 ms.
     */
    private static final int BASELINE_FLING_VELOCITY = 200;
    private static final int FLING_VELOCITY_INFLUENCE = 200;
    /**
     * Width in pixels of the overscroll zone at each end: inside it a drag moves a third as far,
     * and beyond it only a tenth of the movement past the zone is applied.
     */
    private static final int SCROLLER_DISTANCE = 200;

    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    private float mLastMotionY = 0;
    private Scroller mScroller;
    /**
     * Largest allowed scrollY, recomputed on every layout as content height minus view height;
     * zero or negative means the content fits and touch scrolling stays off.
     */
    private int mCanScrollerHeight = 0;
    private int mSettingListPaddingLeftRight = 0;
    private int mSetingGroupPaddingTop = 0;
    private int OPTION_ITEM_SPILT_HEIGHT = 0;

    /**
     * Set to scrolling by onInterceptTouchEvent once a move passes the slop, and reset to rest on
     * up or cancel by either touch method.
     */
    private int mTouchState = TOUCH_STATE_REST;
    private int mTouchSlop = 0;

    private OptionItemList mMainItemList = null;
    private OptionItemList mShutterOptionItemList = null;
    private OptionItemList mAssistantOptionItemList = null;
    private OptionItemList mExtendOptionItemList = null;

    private VelocityTracker mVelocityTracker = null;

    public OptionItemListPanel(Context context) {
        super(context);
        // The three dimensions are read before the child lists are built because every list is
        // configured with them.
        mSettingListPaddingLeftRight = mContext.getResources().getDimensionPixelSize(
                R.dimen.setting_menu_list_spilt_padding_left_right);
        OPTION_ITEM_SPILT_HEIGHT = mContext.getResources().getDimensionPixelSize(
                R.dimen.setting_menu_item_spilt_height);
        mSetingGroupPaddingTop = mContext.getResources().getDimensionPixelSize(
                R.dimen.setting_menu_group_padding_top);

        // The main list is the only one without a title or title separator; all four use item
        // separators of the same height at 0.15 alpha.
        mMainItemList = new OptionItemList(mContext);
        mMainItemList.setNeedTitleSpilt(false);
        mMainItemList.setNeedItemSpilt(true);
        mMainItemList.setTitleAndSpiltPadding(mSettingListPaddingLeftRight);
        mMainItemList.setItemSpiltHeightAndAlpha(OPTION_ITEM_SPILT_HEIGHT, 0.15f);
        // Children are added in the same order that onLayout stacks them.
        addView(mMainItemList);

        mShutterOptionItemList = new OptionItemList(mContext);
        mShutterOptionItemList.setNeedTitleSpilt(true);
        mShutterOptionItemList.setNeedItemSpilt(true);
        mShutterOptionItemList.setListTitle(R.string.pref_camera_shutter_mode);
        mShutterOptionItemList.setTitleAndSpiltPadding(mSettingListPaddingLeftRight);
        mShutterOptionItemList.setItemSpiltHeightAndAlpha(OPTION_ITEM_SPILT_HEIGHT, 0.15f);
        addView(mShutterOptionItemList);

        mAssistantOptionItemList = new OptionItemList(mContext);
        mAssistantOptionItemList.setNeedTitleSpilt(true);
        mAssistantOptionItemList.setNeedItemSpilt(true);
        mAssistantOptionItemList.setListTitle(R.string.pref_camera_assistant_function);
        mAssistantOptionItemList.setTitleAndSpiltPadding(mSettingListPaddingLeftRight);
        mAssistantOptionItemList.setItemSpiltHeightAndAlpha(OPTION_ITEM_SPILT_HEIGHT, 0.15f);
        addView(mAssistantOptionItemList);

        mExtendOptionItemList = new OptionItemList(mContext);
        mExtendOptionItemList.setNeedTitleSpilt(true);
        mExtendOptionItemList.setNeedItemSpilt(true);
        mExtendOptionItemList.setListTitle(R.string.pref_camera_extend_function);
        mExtendOptionItemList.setTitleAndSpiltPadding(mSettingListPaddingLeftRight);
        mExtendOptionItemList.setItemSpiltHeightAndAlpha(OPTION_ITEM_SPILT_HEIGHT, 0.15f);
        addView(mExtendOptionItemList);

        // A decelerate factor of 4 makes every animated scroll slow down sharply near its end.
        mScroller = new Scroller(context, new DecelerateInterpolator(4.0F));
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // The scaled slop is the distance a finger must travel before onInterceptTouchEvent takes
        // the gesture from the children.
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean addOptionItem(MenuOptionItem optionItem) {
        Log.v(TAG, "addOptionItem()");

        boolean tReturnValue = false;
        // Null and duplicate items are refused. A group type other than main, shutter, assistant
        // or extend returns false and adds nothing.
        if (optionItem != null && !mOptionItems.contains(optionItem)) {

            switch (optionItem.getOptionItemGroupType()) {
            case MenuOptionItem.OPTION_ITEM_GROUP_TYPE_MAIN:
                // Items are appended at the end of both the flat list and their group, so the
                // relative order within a group is the same in both.
                mOptionItems.add(optionItem);
                mMainItemList.addOptionItem(optionItem);
                tReturnValue = true;
                break;
            case MenuOptionItem.OPTION_ITEM_GROUP_TYPE_SHUTTER:
                mOptionItems.add(optionItem);
                mShutterOptionItemList.addOptionItem(optionItem);
                tReturnValue = true;
                break;
            case MenuOptionItem.OPTION_ITEM_GROUP_TYPE_ASSISTANT:
                mOptionItems.add(optionItem);
                mAssistantOptionItemList.addOptionItem(optionItem);
                tReturnValue = true;
                break;
            case MenuOptionItem.OPTION_ITEM_GROUP_TYPE_EXTEND:
                mOptionItems.add(optionItem);
                mExtendOptionItemList.addOptionItem(optionItem);
                tReturnValue = true;
                break;
            default:
                Log.v(TAG, "addOptionItem(), the MenuOptionItem GroupType error!");
                break;
            }
        }
        return tReturnValue;
    }

    /**
     * Converts a flat-list position into a position inside the item's group and keeps each group's
     * items contiguous in the flat list. The position is moved to the group's first or last item
     * when it falls outside that group. An index below zero is refused, and one past the end is
     * clamped to the list size.
     */
    @Override
    public boolean addOptionItem(MenuOptionItem optionItem, int index) {
        Log.v(TAG, "addOptionItem(), index: " + index);

        boolean tReturnValue = false;

        if (index < 0) {
            Log.v(TAG, "addOptionItem(), Exception: index is error, index: " + index);
            return tReturnValue;
        }

        if (index > mOptionItems.size()) {
            index = mOptionItems.size();
        }

        if (optionItem != null && !mOptionItems.contains(optionItem)) {
            int tInsertIndex = 0;
            int tLastIndex = 0;
            int tFirstIndex = 0;
            switch (optionItem.getOptionItemGroupType()) {
            case MenuOptionItem.OPTION_ITEM_GROUP_TYPE_MAIN:
                // Flat positions of the group's current first and last items; the group list is
                // asked for its item at index size minus one and at zero.
                tLastIndex = mOptionItems.indexOf(mMainItemList.getOptionItem(mMainItemList.getItemSize() - 1));
                tFirstIndex = mOptionItems.indexOf(mMainItemList.getOptionItem(0));
                // With flat [M0, M1, S0, S1], adding a main item at 3 gives tLastIndex 1, so it
                // goes to flat 2 and group slot 2, right after M1.
                if (index > tLastIndex) {
                    // The first item of an empty group keeps the caller's flat index.
                    index = tLastIndex >= 0 ? tLastIndex + 1 : index;
                    tInsertIndex = mMainItemList.getItemSize();
                } else if (index > tFirstIndex) {
                    tInsertIndex = mMainItemList.getOptionItemIndex(mOptionItems.get(index));
                } else {
                    // A position at or before the group's first item becomes the front of the
                    // group, e.g. a shutter item at index 0 goes to flat 2, group slot 0.
                    index = tFirstIndex;
                    tInsertIndex = 0;
                }

                // A negative slot means the group list could not place the item found at the flat
                // position; then neither list is changed.
                if (tInsertIndex >= 0) {
                    mOptionItems.add(index, optionItem);
                    mMainItemList.addOptionItem(optionItem, tInsertIndex);
                    tReturnValue = true;
                } else {
                    Log.v(TAG, "addOptionItem(), Exception: add OptionItem to OPTION_ITEM_GROUP_TYPE_MAIN Error"
                                + ", insertIndex: " + tInsertIndex);
                    tReturnValue = false;
                }
                break;
            // The shutter, assistant and extend cases repeat the main-group mapping against their
            // own lists.
            case MenuOptionItem.OPTION_ITEM_GROUP_TYPE_SHUTTER:
                tLastIndex = mOptionItems.indexOf(mShutterOptionItemList.getOptionItem(mShutterOptionItemList.getItemSize() - 1));
                tFirstIndex = mOptionItems.indexOf(mShutterOptionItemList.getOptionItem(0));
                if (index > tLastIndex) {
                    // The first item of an empty group keeps the caller's flat index.
                    index = tLastIndex >= 0 ? tLastIndex + 1 : index;
                    tInsertIndex = mShutterOptionItemList.getItemSize();
                } else if (index > tFirstIndex) {
                    tInsertIndex = mShutterOptionItemList.getOptionItemIndex(mOptionItems.get(index));
                } else {
                    index = tFirstIndex;
                    tInsertIndex = 0;
                }

                if (tInsertIndex >= 0) {
                    mOptionItems.add(index, optionItem);
                    mShutterOptionItemList.addOptionItem(optionItem, tInsertIndex);
                    tReturnValue = true;
                } else {
                    Log.v(TAG, "addOptionItem(), Exception: add OptionItem to OPTION_ITEM_GROUP_TYPE_SHUTTER Error"
                                + ", insertIndex: " + tInsertIndex);
                    tReturnValue = false;
                }
                break;
            case MenuOptionItem.OPTION_ITEM_GROUP_TYPE_ASSISTANT:
                tLastIndex = mOptionItems.indexOf(mAssistantOptionItemList.getOptionItem(mAssistantOptionItemList.getItemSize() - 1));
                tFirstIndex = mOptionItems.indexOf(mAssistantOptionItemList.getOptionItem(0));
                if (index > tLastIndex) {
                    // The first item of an empty group keeps the caller's flat index.
                    index = tLastIndex >= 0 ? tLastIndex + 1 : index;
                    tInsertIndex = mAssistantOptionItemList.getItemSize();
                } else if (index > tFirstIndex) {
                    tInsertIndex = mAssistantOptionItemList.getOptionItemIndex(mOptionItems.get(index));
                } else {
                    index = tFirstIndex;
                    tInsertIndex = 0;
                }

                if (tInsertIndex >= 0) {
                    mOptionItems.add(index, optionItem);
                    mAssistantOptionItemList.addOptionItem(optionItem, tInsertIndex);
                    tReturnValue = true;
                } else {
                    Log.v(TAG, "addOptionItem(), Exception: add OptionItem to OPTION_ITEM_GROUP_TYPE_ASSISTANT Error"
                                + ", insertIndex: " + tInsertIndex);
                    tReturnValue = false;
                }
                break;
            case MenuOptionItem.OPTION_ITEM_GROUP_TYPE_EXTEND:
                tLastIndex = mOptionItems.indexOf(mExtendOptionItemList.getOptionItem(mExtendOptionItemList.getItemSize() - 1));
                tFirstIndex = mOptionItems.indexOf(mExtendOptionItemList.getOptionItem(0));
                if (index > tLastIndex) {
                    // The first item of an empty group keeps the caller's flat index.
                    index = tLastIndex >= 0 ? tLastIndex + 1 : index;
                    tInsertIndex = mExtendOptionItemList.getItemSize();
                } else if (index > tFirstIndex) {
                    tInsertIndex = mExtendOptionItemList.getOptionItemIndex(mOptionItems.get(index));
                } else {
                    index = tFirstIndex;
                    tInsertIndex = 0;
                }

                if (tInsertIndex >= 0) {
                    mOptionItems.add(index, optionItem);
                    mExtendOptionItemList.addOptionItem(optionItem, tInsertIndex);
                    tReturnValue = true;
                } else {
                    Log.v(TAG, "addOptionItem(), Exception: add OptionItem to OPTION_ITEM_GROUP_TYPE_EXTEND Error"
                                + ", insertIndex: " + tInsertIndex);
                    tReturnValue = false;
                }
                break;
            default:
                tReturnValue = false;
                Log.v(TAG, "addOptionItem(), Exception: the MenuOptionItem GroupType error!");
                break;
            }
        }

        return tReturnValue;
    }

    @Override
    public void removeOptionItem(MenuOptionItem optionItem) {
        Log.v(TAG, "removeOptionItem()");

        // Looks up the flat position and removes through the index overload, so both structures
        // are updated in one place.
        if (optionItem != null && mOptionItems.contains(optionItem)) {
            int tIndex = mOptionItems.indexOf(optionItem);
            removeOptionItem(tIndex);
        }
    }

    @Override
    public void removeOptionItem(int index) {
        Log.v(TAG, "removeOptionItem(), index: " + index);

        if (index >= 0 && index < mOptionItems.size()) {
            MenuOptionItem tOptionItem = mOptionItems.get(index);
            // The item is taken out of the flat list before its group is checked, so an item with
            // an unknown group type still leaves the flat list.
            mOptionItems.remove(index);

            int tOptionItemGroupType = tOptionItem.getOptionItemGroupType();
            Log.v(TAG, "removeOptionItem(), tOptionItemGroupType: " + tOptionItemGroupType);
            switch (tOptionItemGroupType) {
            case MenuOptionItem.OPTION_ITEM_GROUP_TYPE_MAIN:
                mMainItemList.removeOptionItem(tOptionItem);
                break;
            case MenuOptionItem.OPTION_ITEM_GROUP_TYPE_SHUTTER:
                mShutterOptionItemList.removeOptionItem(tOptionItem);
                break;
            case MenuOptionItem.OPTION_ITEM_GROUP_TYPE_ASSISTANT:
                mAssistantOptionItemList.removeOptionItem(tOptionItem);
                break;
            case MenuOptionItem.OPTION_ITEM_GROUP_TYPE_EXTEND:
                mExtendOptionItemList.removeOptionItem(tOptionItem);
                break;
            default:
                Log.v(TAG, "removeOptionItem(), the MenuOptionItem GroupType error!");
                break;
            }
        } else {
            Log.v(TAG, "removeOptionItem(), exception: the index is error, index: " + index);
        }
    }

    @Override
    public void hidePopUpWindow() {
        // Starts a 50 ms scroll back to the top only when the panel is scrolled; computeScroll
        // applies the steps.
        if (getScrollY() != 0) {
            mScroller.startScroll(0, getScrollY(), 0, -getScrollY(), 50);
        }
    }

    @Override
    public int getItemsMeasureHeight() {
        // With main 300, shutter 200, an empty assistant group, extend 100 and a gap of 20, the
        // sum is 300 + 20 + 200 + 20 + 100 = 640.
        int tOptionItemListHeight = 0;

        if (mMainItemList != null) {
            tOptionItemListHeight = tOptionItemListHeight + mMainItemList.getItemsMeasureHeight();
        }

        // A group after the main one adds its height and the gap only when it holds items; the
        // main group is always counted.
        if (mShutterOptionItemList != null && mShutterOptionItemList.getItemSize() > 0) {
            tOptionItemListHeight = tOptionItemListHeight + mSetingGroupPaddingTop;
            tOptionItemListHeight = tOptionItemListHeight + mShutterOptionItemList.getItemsMeasureHeight();
        }

        if (mAssistantOptionItemList != null && mAssistantOptionItemList.getItemSize() > 0) {
            tOptionItemListHeight = tOptionItemListHeight + mSetingGroupPaddingTop;
            tOptionItemListHeight = tOptionItemListHeight + mAssistantOptionItemList.getItemsMeasureHeight();
        }

        if (mExtendOptionItemList != null && mExtendOptionItemList.getItemSize() > 0) {
            tOptionItemListHeight = tOptionItemListHeight + mSetingGroupPaddingTop;
            tOptionItemListHeight = tOptionItemListHeight + mExtendOptionItemList.getItemsMeasureHeight();

            // When the extend list reports its sub-menu state as true, one more gap is added,
            // making 660 in the example above.
            if (mExtendOptionItemList.getSubMenuState() == true) {
                tOptionItemListHeight = tOptionItemListHeight + mSetingGroupPaddingTop;
            }
        }
        return tOptionItemListHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int top = 0;
        int width = r - l;
        int height = b - t;
        int tListHeight = 0;

        // Worked from the example: 640 of content in a 500 px view allows scrolling up to 140.
        mCanScrollerHeight = getItemsMeasureHeight() - height;
        if (mMainItemList != null) {
            tListHeight = mMainItemList.getItemsMeasureHeight();
            // A group of zero height is laid out with zero height at the current top and no gap,
            // so the next group starts where it would have.
            if (tListHeight > 0) {
                int newTop = top + tListHeight;
                mMainItemList.layout(left, top, width, newTop);
                top = newTop;
            } else {
                mMainItemList.layout(left, top, width, top + tListHeight);
            }
        }

        if (mShutterOptionItemList != null) {
            tListHeight = mShutterOptionItemList.getItemsMeasureHeight();
            if (tListHeight > 0) {
                top = top + mSetingGroupPaddingTop;
                int newTop = top + tListHeight;
                mShutterOptionItemList.layout(left, top, width, newTop);
                top = newTop;
            } else {
                mShutterOptionItemList.layout(left, top, width, top + tListHeight);
            }
        }

        if (mAssistantOptionItemList != null) {
            tListHeight = mAssistantOptionItemList.getItemsMeasureHeight();
            if (tListHeight > 0) {
                top = top + mSetingGroupPaddingTop;
                int newTop = top + tListHeight;
                mAssistantOptionItemList.layout(left, top, width, newTop);
                top = newTop;
            } else {
                mAssistantOptionItemList.layout(left, top, width, top + tListHeight);
            }
        }

        if (mExtendOptionItemList != null) {
            tListHeight = mExtendOptionItemList.getItemsMeasureHeight();
            if (tListHeight > 0) {
                top = top + mSetingGroupPaddingTop;
                int newTop = top + tListHeight;
                mExtendOptionItemList.layout(left, top, width, newTop);
                top = newTop;
                // The sub-menu scroll check runs only after the extend list has its new bounds and
                // only when the content overflows the view.
                if (mCanScrollerHeight > 0) {
                    subMenuScroll();
                }
            } else {
                mExtendOptionItemList.layout(left, top, width, top + tListHeight);
            }
        }
    }

    /**
     * Aligns the scroll with the bottom limit according to the extend list's sub-menu animation
     * state; states other than 1, 2 and 3 do nothing.
     */
    private void subMenuScroll() {
        if (mExtendOptionItemList != null) {
            int tSubMenuAnimationState = mExtendOptionItemList.getSubMenuAnimationState();
            int tCurrentY = getScrollY();
            switch (tSubMenuAnimationState) {
                case 1:
                case 3:
                    // In state 1 or 3, a panel scrolled short of the bottom limit is moved to it
                    // with a zero-length scroll, which lands on the next computeScroll.
                    if (tCurrentY < mCanScrollerHeight) {
                        if (!mScroller.isFinished()) {
                            mScroller.abortAnimation();
                        }
                        mScroller.startScroll(0, getScrollY(), 0, mCanScrollerHeight - getScrollY(), 0);
                        invalidate();
                    }
                    break;
                case 2:
                    // In state 2, a panel scrolled past the bottom limit is animated back to it
                    // over one second.
                    if (tCurrentY > mCanScrollerHeight) {
                        if (!mScroller.isFinished()) {
                            mScroller.abortAnimation();
                        }
                        mScroller.startScroll(0, getScrollY(), 0, mCanScrollerHeight - getScrollY(), 1000);
                        invalidate();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // Damps the movement when scrolling past either end of the list.
    @Override
    public void scrollBy(int x, int y) {
        // The top case keeps only a tenth of the overshoot beyond -200: from -190 a drag of -30
        // would reach -220, (-20)/10 is -2, so the view ends at -202. From 0 a drag of -30 inside
        // the zone becomes -10. A move that lands outside the range is divided even when it points
        // back toward it. Integer division truncates toward zero.
        int tCurrentY = getScrollY();
        int tAfterMoveY = tCurrentY + y;
        if (tAfterMoveY <= -SCROLLER_DISTANCE) {
            y = (y + SCROLLER_DISTANCE + tCurrentY) / 10 - SCROLLER_DISTANCE - tCurrentY;
        } else if (tAfterMoveY < 0) {
            y = y / 3;
        } else if (tAfterMoveY > mCanScrollerHeight && tAfterMoveY < mCanScrollerHeight + SCROLLER_DISTANCE) {
            y = y / 3;
        } else if (tAfterMoveY >= mCanScrollerHeight + SCROLLER_DISTANCE) {
            // Mirrors the top case at the bottom. With a range of 500, from 690 a drag of 30 would
            // reach 720, (720 - 700)/10 is 2, and the view ends at 702.
            y = (y + tCurrentY - mCanScrollerHeight - SCROLLER_DISTANCE) / 10 + mCanScrollerHeight + SCROLLER_DISTANCE - tCurrentY;
        }
        super.scrollBy(x, y);
    }

    @Override
    public void computeScroll() {
        // Each frame with the Scroller still running jumps to its current position and posts
        // another invalidate, which asks for the next frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A negative range means the content fits, so events go to the default handling; a range
        // of exactly zero still runs the slop check below.
        if (mCanScrollerHeight < 0) {
            return super.onInterceptTouchEvent(ev);
        }
        int action = ev.getAction();
        // Once dragging has started, every later move is taken without further checks.
        if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
            return true;
        }

        boolean tReturnValue = false;

        acquireVelocityTrackerAndAddMovement(ev);

        float y = ev.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if (mScroller != null && !mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mLastMotionY = y;
            break;

        case MotionEvent.ACTION_MOVE:
            // mLastMotionY stays at the press position here, so the slop is measured from the
            // press, and the first move handled by onTouchEvent scrolls by the whole distance
            // since the press.
            int mYMoveDiff = (int) Math.abs(mLastMotionY - y);
            if (mYMoveDiff > mTouchSlop) {
                mTouchState = TOUCH_STATE_SCROLLING;
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mTouchState = TOUCH_STATE_REST;
            break;
        }

        // Returning true takes the gesture from the child lists; later events of the gesture go to
        // onTouchEvent.
        if (mTouchState != TOUCH_STATE_REST) {
            tReturnValue = true;
        }
        return tReturnValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true for every other event keeps the rest of the gesture coming to this view.
        if (mCanScrollerHeight <= 0) {
            return super.onTouchEvent(ev);
        }

        acquireVelocityTrackerAndAddMovement(ev);

        float y = ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (mScroller != null && !mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mLastMotionY = y;
            break;

        case MotionEvent.ACTION_MOVE:
            // Finger moving up gives a positive difference and a larger scrollY. The cast drops
            // the fraction, and that fraction is lost because the stored position is the exact
            // coordinate.
            int yDiff = (int) (mLastMotionY - y);
            mLastMotionY = y;
            scrollBy(0, yDiff);
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Spring-back runs before the state is reset, and the tracker is recycled so the next
            // press obtains a new one.
            scrollToRightPosition();
            releaseVelocityTracker();
            mTouchState = TOUCH_STATE_REST;
            break;
        }

        return true;
    }

    /**
     * Brings an overscrolled panel back into range over an animated scroll. A position inside (0,
     * range] is left alone; above the range it returns to the bottom limit, and at or above zero
     * of the top it returns to 0.
     */
    private void scrollToRightPosition() {
        int tMinDuringMillions = 1500;
        int tDuringMillions = tMinDuringMillions;
        int tMoveY = 0;
        int tCurrentY = getScrollY();
        if (tCurrentY > 0) {
            if (Math.abs(getScrollY()) <= mCanScrollerHeight) {
                return;
            }
            tMoveY = mCanScrollerHeight - tCurrentY;
        } else {
            tMoveY = 0 - tCurrentY;
        }

        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }

        // The division truncates, so the duration grows in whole 200 ms steps: moving back 250 px
        // takes 1500 + 1 * 200 = 1700 ms.
        tDuringMillions = tMinDuringMillions + (Math.abs(tMoveY) / FLING_VELOCITY_INFLUENCE)
                * BASELINE_FLING_VELOCITY;
        if (tDuringMillions < tMinDuringMillions) {
            tDuringMillions = tMinDuringMillions;
        }

        // Scroll bars are kept visible for the length of the animation.
        awakenScrollBars(tDuringMillions);
        mScroller.startScroll(0, getScrollY(), 0, tMoveY, tDuringMillions);
        scrollBy(0, tMoveY);
        invalidate();
    }

    /**
     * Obtains a tracker on the first event after a release and records every event passed in.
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
     * Frees each group list, detaches it and clears the reference before releasing the tracker and
     * the base state. getItemsMeasureHeight and onLayout check the lists for null, but the add and
     * remove methods use them without a check, so those must not be called after this.
     */
    @Override
    public void release() {
        if (mMainItemList != null) {
            mMainItemList.release();
            removeView(mMainItemList);
            mMainItemList = null;
        }

        if (mShutterOptionItemList != null) {
            mShutterOptionItemList.release();
            removeView(mShutterOptionItemList);
            mShutterOptionItemList = null;
        }

        if (mAssistantOptionItemList != null) {
            mAssistantOptionItemList.release();
            removeView(mAssistantOptionItemList);
            mAssistantOptionItemList = null;
        }

        if (mExtendOptionItemList != null) {
            mExtendOptionItemList.release();
            removeView(mExtendOptionItemList);
            mExtendOptionItemList = null;
        }

        releaseVelocityTracker();

        super.release();
    }
}
