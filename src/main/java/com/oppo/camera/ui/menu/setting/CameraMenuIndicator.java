/*
 * Builds and refreshes a settings-menu indicator whose pop-up lists an option's values as
 * icon-and-text items. initializeOptionItems creates one MenuOptionItem per value from the option
 * entity, selects the current index and inflates the list into mOptionItemView.
 * updateMenuOptionView picks the indicator icon from the entity and the pop-up state.
 * addMenuOptionItems appends values for a matching key and removes a pop-up built from the old
 * values. Two inner listeners supply text sizes, colors and item dimensions from resources.
 */
package com.oppo.camera.ui.menu.setting;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.oppo.camera.R;
import com.oppo.camera.ui.menu.AncorOptionItemList;
import com.oppo.camera.ui.menu.BasicItemView;
import com.oppo.camera.ui.menu.CameraMenuOption;
import com.oppo.camera.ui.menu.CameraMenuOptionEntity;
import com.oppo.camera.ui.menu.CameraMenuOptionInfo;
import com.oppo.camera.ui.menu.MenuOptionItem;
import com.oppo.camera.ui.menu.OptionItemInfo;

public class CameraMenuIndicator extends CameraMenuOption{
    private static final String TAG = "CameraMenuIndicator";
    
    public CameraMenuIndicator(Context context, CameraMenuOptionInfo info, 
            CameraMenuOptionEntity.CameraMenuOptionEntityListener listener) {
        super(context, info, listener);
        
        // One text listener is shared by every item, which initializeOptionItems passes to
        // setItemType.
        mItemTextListener = new ItemTextListenerImpl();
    }
    
    @Override
    protected void initializeOptionItems() {
        Log.v(TAG, "initializeOptionItems()");
        // init option items
        
        if (mCameraMenuOptionEntity.getOptionOnOff() == true) {
            // On/off options get no value list, so nothing is built and mOptionItemList is left as
            // it was.
            return;
        }
        
        final int optionItemSize = mCameraMenuOptionEntity.getOptionItemSize();
        // With zero items no list is created.
        if (optionItemSize > 0) {
            mOptionItemList = new AncorOptionItemList(mContext);
            mItemViewLayoutListener = new AncorOptionItemLayoutListenerImpl();
            // Items are added in entity index order, so item i matches option index i when the
            // selection is set below.
            for (int i = 0; i < optionItemSize; ++i) {
                MenuOptionItem itemView = new MenuOptionItem(mContext);
                itemView.setItemType(ITEM_TYPE_ICON_TEXT, mItemTextListener);
                OptionItemInfo info = mCameraMenuOptionEntity.getOptionItemOfIndex(i);
                itemView.setOptionItemText(info.getItemValueName());
                itemView.setImageIcon(info.getItemIcon());
                itemView.setHightLightIcon(info.getItemLightIcon());
                itemView.setItemViewLayoutListener(mItemViewLayoutListener);
                mOptionItemList.addOptionItem(itemView);
            }
            mOptionItemList.setSelectItemIndex(mCameraMenuOptionEntity.getOptionIndex());
            // This indicator receives the list's callbacks.
            mOptionItemList.setOptionItemListListener(this);
            // The list is placed in mOptionItemView with zero left offset and the resource top
            // margin.
            mOptionItemList.inflateOptionItemListView(mOptionItemView, 0, 
                    mContext.getResources().getDimensionPixelSize(R.dimen.ancor_option_margin_top));
        }
        
    }
    
    @Override
    protected void updateMenuOptionView() {
        
        // With no entity or no items the indicator shows no icon.
        if (mCameraMenuOptionEntity == null || mCameraMenuOptionEntity.getOptionItemSize() <= 0) {
            setImageIcon(null);
        } else {
            // indicator should be set to the option light icon, when in activated PopUpWindow status.
            if(mCameraMenuOptionEntity.isOptionLightIconsNull() || !getPopUpWindowState()) {
                // Falls back to the normal icon when no light icons exist, even while the pop-up
                // is open.
                setImageIcon(mCameraMenuOptionEntity.getOptionIcon());
            } else {
                setImageIcon(mCameraMenuOptionEntity.getOptionLightIcon());
            }
        }
        
        // Redraws so the new icon shows; skipped while the item view does not exist.
        if (mOptionItemView != null) {
            mOptionItemView.invalidate();
        }
    }
    
    @Override
    public boolean addMenuOptionItems(String optionKey, String...items) {
        // add option item to the options
        
        if (getOptionKey().equals(optionKey)) {
            Log.v(TAG, "addMenuOptionItems(), key: " + optionKey);
            // True is still returned for a matching key when items is null or empty and nothing is
            // added.
            if (mCameraMenuOptionEntity != null && items != null && items.length > 0) {
                for (int i = 0; i < items.length; ++i) {
                    mCameraMenuOptionEntity.addOptionItem(items[i]);
                }
                // The pop-up is removed only if a list was already built, since that list shows
                // the values from before the addition.
                if (mOptionItemList != null) {
                    removePopUpWindow();
                }
            }
            
            // Other keys return false, so a caller can tell which indicator owns the key.
            return true;
        }
        return false;
    }
    
    @Override
    public void addItemViewToParent(ViewGroup group) {
        // The base call runs first, and the description is then set only if an item view exists.
        super.addItemViewToParent(group);
        
        if (mOptionItemView != null) {
            // Flash indicators are described as such; any other indicator by its option title.
            mOptionItemView.setContentDescription(getOptionKey().contains("flashmode")
                    ? mContext.getResources().getString(R.string.accessibility_flash_indicator)
                    : mCameraMenuOptionEntity.getOptionTitle());
        }
    }
    
    /**
     * Each getter reads its resource on every call; nothing is cached.
     */
    private class ItemTextListenerImpl implements BasicItemView.ItemTextListener {
        
        @Override
        public float getItemTitleSize() {
            return mContext.getResources().getDimension(R.dimen.setting_menu_title_size);
        }

        @Override
        public float getItemTextSize() {
            return mContext.getResources().getDimension(R.dimen.setting_menu_value_text_size);
        }

        @Override
        public int getItemTitleColor() {
            return mContext.getResources().getColor(R.color.setting_menu_title_color);
        }

        @Override
        public int getItemTextNormalColor() {
            return mContext.getResources().getColor(R.color.menu_item_text_color);
        }

        @Override
        public int getItemTextSelectColor() {
            return mContext.getResources().getColor(R.color.menu_item_text_color_selected);
        }
        
    }
    
    /**
     * Pop-up item layout: equal horizontal padding, no vertical padding, and fixed item width and
     * height.
     */
    private class AncorOptionItemLayoutListenerImpl implements BasicItemView.ItemViewLayoutListener {
        
        @Override
        public int getPaddingLeft() {
            return mContext.getResources().getDimensionPixelSize(R.dimen.ancor_option_item_padding_left);
        }

        @Override
        public int getPaddingRight() {
            // Right padding reuses the left-padding dimension, keeping items symmetric.
            return mContext.getResources().getDimensionPixelSize(R.dimen.ancor_option_item_padding_left);
        }

        @Override
        public int getPaddingTop() {
            return 0;
        }

        @Override
        public int getPaddingBottom() {
            return 0;
        }

        @Override
        public int getLayoutWidth() {
            return mContext.getResources().getDimensionPixelSize(R.dimen.ancor_option_item_width);
        }

        @Override
        public int getLayoutHeight() {
            return mContext.getResources().getDimensionPixelSize(R.dimen.ancor_option_item_height);
        }

        @Override
        public int getPaddingIconText() {
            return mContext.getResources().getDimensionPixelSize(R.dimen.ancor_option_item_padding_text_icon);
        }
        
    }
}
