package com.oppo.camera.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.camera.R;

import java.util.ArrayList;

/**
 * List of all the ShutterOptionItem
 *
 */
public class OptionItemList extends BasicOptionItemList {

    /**
     * the log tag
     */
    private static final String TAG = "ShutterOptionItemList";

    /**
     * to store the list of spilt.
     */
    private ArrayList<ImageView> mSpiltList;

    /**
     * to indicate the TextView of the title.
     */
    private TextView mTitleTextView;

    /**
     * to indicate the height of the spilt which divide the title and menu item.
     */
    private int mTitleSpiltHeight;

    /**
     * to indicate the height of the spilt which divide two menu item.
     */
    private int mItemSpiltHeight;

    /**
     * to indicate the bottom padding of the title.
     */
    private int mTitleSpiltPaddingBottom;

    /**
     * to indicate the left&right padding of title and the spilt.
     */
    private int mTitleSpiltPaddingLeft;

    /**
     * to indicate the left&right margin of title.
     */
    private int mTitleSpiltMarginLeft;

    /**
     * to indicate the alpha of the item spilt
     */
    private float mItemSpiltAlpha;

    /**
     * whether need spilt to divide the title and first menu item.
     */
    private boolean mNeedTitleSpilt;

    /**
     * whether need spilt to divide two menu item.
     */
    private boolean mNeedItemSpilt;

    /**
     * to indicate the text size of title.
     */
    private static int mTitleTextSize = 0;

    /**
     * constructor
     * 
     * @param context the context
     */
    public OptionItemList(Context context) {
        super(context);

        mSpiltList = null;
        mTitleTextView = null;
        mTitleSpiltHeight = 4;
        mItemSpiltHeight = 3;
        mTitleSpiltPaddingBottom = 0;
        mTitleSpiltPaddingLeft = 0;
        mTitleSpiltMarginLeft = 0;
        mItemSpiltAlpha = 0.5f;
        mNeedTitleSpilt = false;
        mNeedItemSpilt = false;
        // mTitleTextSize is static, so each new instance sets it again for all instances.
        mTitleTextSize = mContext.getResources().getDimensionPixelSize(
                R.dimen.setting_menu_group_title_size);
        // This takes the place of the value 4 set above.
        mTitleSpiltHeight = mContext.getResources().getDimensionPixelSize(
                R.dimen.setting_menu_group_spilt_height);
        mTitleSpiltMarginLeft = mContext.getResources().getDimensionPixelSize(
                R.dimen.setting_menu_panel_padding_left_right);
        mSpiltList = new ArrayList<ImageView>();
    }

    /**
     * Called when the orientation changed, used to do some adjust to fit for the
     * orientation.
     * 
     * @param orientation The current orientation(ui in degrees and animation or not).
     */
    public void setOrientation(int orientation, boolean animation) {
    }

    /**
     * Set whether need spilt to divide the title and first menu item.
     * 
     * @param needSpilt True if need spilt.
     */
    public void setNeedTitleSpilt(boolean needSpilt) {
        if (mSpiltList != null) {
            if (needSpilt && !mNeedTitleSpilt) {
                ImageView imageView = new ImageView(mContext);
                imageView.setBackgroundColor(mContext.getResources().getColor(
                        R.color.list_item_title_spilt_color));
                // The title split always sits at index 0 of mSpiltList, and item splits follow it.
                // onLayout and the remove methods both rely on this order.
                mSpiltList.add(0, imageView);
                addView(imageView);
                mTitleSpiltPaddingBottom = mContext.getResources().getDimensionPixelSize(
                        R.dimen.setting_menu_group_title_spilt_padding_bottom);
                mNeedTitleSpilt = true;
            } else if (!needSpilt && mNeedTitleSpilt) {
                // While mNeedTitleSpilt is true, index 0 is the title split, so this list is never
                // empty here.
                ImageView spiltImage = mSpiltList.get(0);
                spiltImage.setBackground(null);
                mSpiltList.remove(0);
                removeView(spiltImage);
                mNeedTitleSpilt = false;
                // The bottom padding only counts while a title split is shown, so it goes back to
                // zero with it.
                mTitleSpiltPaddingBottom = 0;
            }
        }
    }

    /**
     * to get whether show the sub-menu.
     * 
     * @return True if showed the sub-menu, otherwise false returned.
     */

    public boolean getSubMenuState() {
        if (mOptionItems != null && mOptionItems.size() > 0) {
            for (MenuOptionItem item : mOptionItems) {
                // The result is true if any item currently shows its sub-menu.
                if (item != null && item.getSubMenuState()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * to get whether sub-menu is in animating.
     * 
     * @return the first non-zero animation state of the items, or 0.
     */
    @Override
    public int getSubMenuAnimationState() {
        if (mOptionItems != null && mOptionItems.size() > 0) {
            for (MenuOptionItem item : mOptionItems) {
                if (item != null) {
                    int state = item.getSubMenuAnimationState();
                    // The items are checked in list order, and the first non-zero state is
                    // returned.
                    if (state != 0) {
                        return state;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Set whether need spilt to divide two menu item.
     * 
     * @param needSpilt True if need spilt.
     */
    public void setNeedItemSpilt(boolean needSpilt) {
        // This only affects items added later and the layout of item splits. Existing splits are
        // not added or removed.
        mNeedItemSpilt = needSpilt;
    }

    /**
     * Set the title of the list. set empty if no title need.
     * 
     * @param title The title of the list.
     */
    public void setListTitle(String title) {
        // The title view is made only once. Later calls only change its text and measure it again.
        if (mTitleTextView == null) {
            mTitleTextView = new TextView(mContext);
            mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) mTitleTextSize);
            mTitleTextView.setTextColor(mContext.getResources().getColor(
                    R.color.setting_menu_group_title_color));
            addView(mTitleTextView);
        }
        mTitleTextView.setText(title);
        // The title is measured at once so getItemsMeasureHeight and onLayout can read its
        // measured height before any layout pass.
        mTitleTextView.measure(SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /**
     * Set the title of the list. set empty if no title need.
     * 
     * @param resID The title of the list.
     */
    public void setListTitle(int resID) {
        if (mTitleTextView == null) {
            mTitleTextView = new TextView(mContext);
            mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) mTitleTextSize);
            mTitleTextView.setTextColor(mContext.getResources().getColor(
                    R.color.setting_menu_group_title_color));
            addView(mTitleTextView);
        }
        mTitleTextView.setText(resID);
        mTitleTextView.measure(SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    public void setTitleAndSpiltPadding(int leftAndRight) {
        mTitleSpiltPaddingLeft = leftAndRight;
    }

    public void setItemSpiltHeightAndAlpha(int height, float alpha) {
        mItemSpiltHeight = height;
        mItemSpiltAlpha = alpha;
    }

    /**
     * Add all the menu item to the specific list.
     * 
     * @param optionItem The menu item to add
     * @return True if add successfully, otherwise false returned.
     */
    public boolean addOptionItem(MenuOptionItem optionItem) {
        // A null item or one already in the list is refused, so each item is added only once.
        if (optionItem == null || mOptionItems == null || mOptionItems.contains(optionItem)) {
            return false;
        } else {
            optionItem.setOnItemClickListener(mItemClickListener);
            mOptionItems.add(optionItem);
            optionItem.addItemViewToParent(this);
            // A split is added only from the second item on, so n items get n - 1 item splits.
            // With the title split the list holds n splits. Turning mNeedItemSpilt on later adds
            // no splits for items already in the list.
            if (mNeedItemSpilt && mOptionItems.size() > 1) {
                ImageView imageView = new ImageView(mContext);
                imageView.setBackgroundColor(Color.WHITE);
                imageView.setAlpha(mItemSpiltAlpha);
                // Splits are appended even when the item is inserted in the middle. They carry no
                // link to an item, because onLayout places each one by its position in the list.
                mSpiltList.add(imageView);
                addView(imageView);
            }
            return true;
        }
    }

    /**
     * Add all the menu item to the specific list.
     * 
     * @param optionItem The menu item to add
     * @return True if add successfully, otherwise false returned.
     */
    public boolean addOptionItem(MenuOptionItem optionItem, int index) {
        // Unlike the other overload, this does not check mOptionItems for null.
        if (optionItem == null || mOptionItems.contains(optionItem)) {
            return false;
        } else {
            // The index is clamped to 0..size. For example, index 9 with 3 items appends at index
            // 3.
            if(index < 0) {
                index = 0;
            }
            if(index >= mOptionItems.size()) {
                index = mOptionItems.size();
            }
            mOptionItems.add(index, optionItem);
            optionItem.setOnItemClickListener(mItemClickListener);
            optionItem.addItemViewToParent(this);
            if (mNeedItemSpilt && mOptionItems.size() > 1) {
                ImageView imageView = new ImageView(mContext);
                imageView.setBackgroundColor(Color.WHITE);
                imageView.setAlpha(mItemSpiltAlpha);
                mSpiltList.add(imageView);
                addView(imageView);
            }
            return true;
        }
    }

    /**
     * Remove all the option item by position index.
     * 
     * @param index position of the items
     */
    public void removeOptionItem(int index) {
        if (index < 0 || index >= mOptionItems.size()) {
            Log.v(TAG, "removeOptionItem(), exception: the index is error, index: " + index);
        } else {
            MenuOptionItem item = mOptionItems.get(index);
            mOptionItems.remove(index);
            item.releaseView();
            // The last split is dropped so the split count keeps following the item count.
            if (mSpiltList != null && mSpiltList.size() > 0) {
                ImageView imageView = mSpiltList.get(mSpiltList.size() - 1);
                if (mNeedTitleSpilt) {
                    // When only the title split is left, it stays. It is shown or hidden only
                    // through setNeedTitleSpilt.
                    if (mSpiltList.size() != 1) {
                        mSpiltList.remove(imageView);
                        removeView(imageView);
                    }
                } else {
                    mSpiltList.remove(imageView);
                    removeView(imageView);
                }
            }
        }
    }

    /**
     * Remove the option item that you need.
     * 
     * @param optionItem The menu item that you want to remove.
     */
    public void removeOptionItem(MenuOptionItem optionItem) {
        if (optionItem != null && mOptionItems.contains(optionItem)) {
            mOptionItems.remove(optionItem);
            optionItem.releaseView();
            if (mSpiltList != null && mSpiltList.size() > 0) {
                ImageView imageView = mSpiltList.get(mSpiltList.size() - 1);
                if (mNeedTitleSpilt) {
                    if (mSpiltList.size() != 1) {
                        mSpiltList.remove(imageView);
                        removeView(imageView);
                    }
                } else {
                    mSpiltList.remove(imageView);
                    removeView(imageView);
                }
            }
        }
    }

    /**
     * Get the measure height of the spilt list item, which include the height of all the menu item, the spilt etc.
     * 
     * @return measure height of the spilt list item
     */
    public int getItemsMeasureHeight() {
        int measureHeight = 0;
        if (mOptionItems != null && mOptionItems.size() > 0) {
            // This uses the height measured in setListTitle. The title padding is added even when
            // there is no title split, but it is 0 then.
            if (mTitleTextView != null) {
                measureHeight += mTitleTextView.getMeasuredHeight();
                measureHeight += mTitleSpiltPaddingBottom;
            }
            for (MenuOptionItem item : mOptionItems) {
                if (item != null) {
                    measureHeight += item.getOptionItemHeight();// get the height of the item.
                }
            }
            // Only splits that exist are counted, not the mNeedItemSpilt flag.
            if (mSpiltList != null && mSpiltList.size() > 0) {
                // The first split is the title split and the rest are item splits. For example, a
                // title split of 2 px and 3 entries with item splits of 3 px give 2 + 3 * 2 = 8.
                if (mNeedTitleSpilt) {
                    measureHeight += mTitleSpiltHeight + mItemSpiltHeight
                            * (mSpiltList.size() - 1);
                } else {
                    measureHeight += mSpiltList.size() * mItemSpiltHeight;
                }
            }
        }
        return measureHeight;
    }

    public void setSelectItemIndex(int selectedIndex) {
        // A negative index passes this check and clears the selection on every item. An index at
        // or past the end changes nothing.
        if (mOptionItems != null && mOptionItems.size() > selectedIndex) {
            for (int i = 0; i < mOptionItems.size(); i++) {
                MenuOptionItem optionItem = mOptionItems.get(i);
                if (optionItem != null) {
                    optionItem.setSelectState(i == selectedIndex);
                }
            }
        }
    }

    /**
     * Release all the resource in this item.
     */
    public void release() {
        if (mTitleTextView != null) {
            removeView(mTitleTextView);
            mTitleTextView = null;
        }
        // The split views are removed from this group before the list is cleared. Without that,
        // they would stay attached with no reference left.
        if (mSpiltList != null && mSpiltList.size() > 0) {
            for (int i = 0; i < mSpiltList.size(); i++) {
                ImageView imageView = mSpiltList.get(i);
                if (imageView != null) {
                    removeView(imageView);
                }
            }
            mSpiltList.clear();
        }
        // The base class is released after this class's own views are detached.
        super.release();
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mOptionItems != null) {
            int leftPos = 0;
            int topPos = 0;
            int rightPos = r - l;
            int bottomPos = b - t;
            int itemHeight = 0;

            if (mOptionItems.size() > 0) {
                if (mTitleTextView != null) {
                    mTitleTextView.setVisibility(View.VISIBLE);
                    itemHeight = mTitleTextView.getMeasuredHeight();
                    // The title is inset by the panel's left/right padding on both sides.
                    mTitleTextView.layout(mTitleSpiltMarginLeft, topPos, rightPos
                            - mTitleSpiltMarginLeft, topPos + itemHeight);
                    topPos += itemHeight;
                }

                if (mNeedTitleSpilt && mSpiltList != null) {
                    ImageView spiltImage = mSpiltList.get(0);
                    spiltImage.setVisibility(View.VISIBLE);
                    topPos += mTitleSpiltPaddingBottom;
                    // The title split and the item splits use the padding set by
                    // setTitleAndSpiltPadding.
                    spiltImage.layout(mTitleSpiltPaddingLeft, topPos, rightPos
                            - mTitleSpiltPaddingLeft, topPos + mTitleSpiltHeight);
                    topPos += mTitleSpiltHeight;
                }

                for (int i = 0; i < mOptionItems.size(); i++) {
                    MenuOptionItem optionItem = mOptionItems.get(i);
                    if (optionItem != null) {
                        itemHeight = optionItem.getOptionItemHeight();
                        optionItem.layout(leftPos, topPos, rightPos, topPos + itemHeight);
                        topPos += itemHeight;
                    }
                    // No split goes below the last item.
                    if (mNeedItemSpilt && i < mOptionItems.size() - 1 && mOptionItems.size() > 1 && mSpiltList != null) {
                        // Item split i goes below item i. It moves up one place in the list when
                        // the title split takes index 0.
                        int spiltIndex = i;
                        if (mNeedTitleSpilt) {
                            spiltIndex = i + 1;
                        }
                        ImageView spiltImage = spiltIndex < mSpiltList.size()
                                ? mSpiltList.get(spiltIndex) : null;
                        if(spiltImage != null) {
                            spiltImage.layout(mTitleSpiltPaddingLeft, topPos, rightPos - mTitleSpiltPaddingLeft, topPos + mItemSpiltHeight);
                            topPos += mItemSpiltHeight;
                            // The split below an item is hidden while that item's sub-menu is
                            // shown.
                            spiltImage.setVisibility(optionItem.getSubMenuState() ? View.GONE : View.VISIBLE);
                        }
                    }
                }
            } else {
                // An empty list shows neither its title nor its title split, but both views are
                // kept for when items come back.
                if (mTitleTextView != null) {
                    mTitleTextView.setVisibility(View.GONE);
                }
                if (mNeedTitleSpilt && mSpiltList != null) {
                    ImageView spiltImage = mSpiltList.get(0);
                    spiltImage.setVisibility(View.GONE);
                }

            }
        }
    }
}
