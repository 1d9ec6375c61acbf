/*
 * Drives the camera's settings menu button: one icon that opens a pop-up list of child setting
 * options and routes key-based menu commands to them. Callers first pass option descriptions to
 * initializeMenuSettingIndicator, which builds two lists over the same entity objects:
 * mOriginalItemEntitis keeps every known entry in menu order, and mCurrentItemEntities holds the
 * subset currently offered. Child CameraMenuOption views are built lazily from the current list,
 * normally on the first showPopUpWindow. Until then, most commands act directly on the entities;
 * once mOptionItemList exists, they are forwarded to the child views instead.
 */
package com.oppo.camera.ui.menu.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.oppo.camera.CameraProcessManager;
import com.oppo.camera.R;
import com.oppo.camera.ui.CameraUITool;
import com.oppo.camera.ui.menu.BasicItemView;
import com.oppo.camera.ui.menu.BasicOptionItemList;
import com.oppo.camera.ui.menu.CameraMenuOption;
import com.oppo.camera.ui.menu.CameraMenuOptionEntity;
import com.oppo.camera.ui.menu.CameraMenuOptionInfo;
import com.oppo.camera.ui.menu.MenuOptionItem;
import com.oppo.camera.ui.menu.PopUpWindowManager;
import com.oppo.camera.ui.menu.SettingOptionItemList;

import java.util.ArrayList;
import java.util.List;

/**
 * A CameraMenuOption whose own view is only an icon; it acts as a container by overriding the menu
 * commands so they reach child entries.
 */
public class SettingOptionIndicator extends CameraMenuOption {
    private static final String TAG = "SettingOptionIndicator";

    /**
     * Normal icon; updateMenuOptionView swaps to MENU_PRESSES_ICON_ID while this menu or any child
     * pop-up is open.
     */
    private static final int MENU_ICON_ID = R.drawable.indicator_other_setting;
    private static final int MENU_PRESSES_ICON_ID = R.drawable.indicator_other_setting_pressed;

    /**
     * Every entry given to initializeMenuSettingIndicator or addNewOptionToSettingMenu, in menu
     * order; entries stay here while removed from display, so addContainMenuOption can put them
     * back in their old place.
     */
    private List<CameraMenuOptionEntity> mOriginalItemEntitis = null;
    /**
     * Entries currently offered, drawn from the same objects as mOriginalItemEntitis; null until
     * initialization finds at least one entry, which keeps menuOptionCanEnable false.
     */
    private List<CameraMenuOptionEntity> mCurrentItemEntities = null;

    /**
     * Shared by every child row so all rows get the same paddings and height.
     */
    private BasicItemView.ItemViewLayoutListener mItemViewLayoutListener = new SettingItemLayoutListenerImpl();

    public SettingOptionIndicator(Context context, CameraMenuOptionEntity.CameraMenuOptionEntityListener entityListener) {
        // Passes null for the second argument; this menu's child entries arrive later through
        // initializeMenuSettingIndicator.
        super(context, null, entityListener);
    }

    @Override
    public void initCameraMenuOptionView(int itemType) {
        super.initCameraMenuOptionView(itemType);

        setImageIcon(MENU_ICON_ID);
    }

    /**
     * Rebuilds both entity lists from items, skipping null entries; an existing mOptionItemList is
     * not touched here.
     */
    public void initializeMenuSettingIndicator(List<CameraMenuOptionInfo> items) {
        if (mOriginalItemEntitis == null) {
            mOriginalItemEntitis = new ArrayList<CameraMenuOptionEntity>();
        }

        // Dropped first so that an empty or all-null items list leaves the current list null
        // rather than empty.
        if (mCurrentItemEntities != null) {
            mCurrentItemEntities.clear();
            mCurrentItemEntities = null;
        }

        mOriginalItemEntitis.clear();
        if (items != null && items.size() > 0) {
            for (CameraMenuOptionInfo info : items) {
                if (info != null) {
                    CameraMenuOptionEntity entity = new CameraMenuOptionEntity(info, mCameraMenuOptionEntityListener);
                    mOriginalItemEntitis.add(entity);
                }
            }
        }

        if (mOriginalItemEntitis.size() > 0) {
            // A separate list over the same entity objects: removing an entry from the current
            // list later keeps it in the original list.
            mCurrentItemEntities = new ArrayList<CameraMenuOptionEntity>(mOriginalItemEntitis);
        }
    }

    @Override
    public String getOptionKey() {
        // Key of the indicator itself; commands carrying this key act on the whole menu rather
        // than on a child.
        return "pref_camera_setting_key";
    }

    @Override
    public void updateAfterCameraResume() {
        super.updateAfterCameraResume();

        // Children exist only after the pop-up list was built; before that there is nothing
        // further to notify.
        if (mOptionItemList != null) {
            for (int i = 0; i < mOptionItemList.getItemSize(); ++i) {
                CameraMenuOption m = (CameraMenuOption) mOptionItemList.getOptionItem(i);
                if (m != null) {
                    m.updateAfterCameraResume();
                }
            }
        }
    }

    @Override
    public void updateAfterCameraPause() {
        super.updateAfterCameraPause();

        // Same child forwarding as updateAfterCameraResume, for the pause case.
        if (mOptionItemList != null) {
            for (int i = 0; i < mOptionItemList.getItemSize(); ++i) {
                CameraMenuOption m = (CameraMenuOption) mOptionItemList.getOptionItem(i);
                if (m != null) {
                    m.updateAfterCameraPause();
                }
            }
        }
    }

    /**
     * Builds one CameraMenuOption per current entity, with switch-style rows for on/off entries
     * and title/value rows otherwise. With no current entries nothing is built and mOptionItemList
     * stays null, which every caller checks.
     */
    @Override
    protected void initializeOptionItems() {
        Log.v(TAG, "initializeOptionItems()");
        if (mCurrentItemEntities != null && mCurrentItemEntities.size() > 0) {
            mOptionItemList = new SettingOptionItemList(mContext);
            mItemTextListener = new SettingItemTextListenerImpl();
            if (mRequestLayoutListener == null) {
                mRequestLayoutListener = new RequestLayoutListenerImpl();
            }

            // Iterates a copy because a failed add removes the entity from mCurrentItemEntities
            // inside the loop, which would otherwise break iteration with a
            // ConcurrentModificationException.
            for (CameraMenuOptionEntity entity : new ArrayList<CameraMenuOptionEntity>(mCurrentItemEntities)) {
                if (entity != null) {
                    CameraMenuOption item = new CameraMenuOption(mContext, entity);
                    item.setOptionItemGroupType(entity.getOptionGroupType());
                    if (entity.getOptionOnOff()) {
                        item.initCameraMenuOptionView(ITEM_TYPE_SWITCH_TEXT, mItemTextListener);
                    } else {
                        item.initCameraMenuOptionView(ITEM_TYPE_TITLE_VALUE, mItemTextListener);
                    }
                    item.updateItemTitle();
                    item.setItemViewLayoutListener(mItemViewLayoutListener);
                    item.setRequestLayoutListener(mRequestLayoutListener);

                    // Dropping the rejected entity keeps mCurrentItemEntities index-aligned with
                    // the children, which addContainMenuOption relies on when it inserts by index.
                    if (!mOptionItemList.addOptionItem(item)) {
                        mCurrentItemEntities.remove(entity);
                        Log.v(TAG, "initializeOptionItems(), Exception: add item error, key: " + entity.getOptionKey());
                    }
                }
            }

            mOptionItemList.setOptionItemListListener(this);
            mOptionItemList.inflateOptionItemListView(mOptionItemView, 0, 0);
        }
    }

    /**
     * Matches this menu's own key or a key owned by a shown child: child views are asked when they
     * exist, otherwise the current entities are compared. Entries that are only in the original
     * list do not match.
     */
    @Override
    public boolean isCurrentOptionKey(String key) {
        boolean ret = false;
        if (getOptionKey().equals(key)) {
            ret = true;
        } else {
            if (mOptionItemList != null) {
                for (int i = 0; i < mOptionItemList.getItemSize(); ++i) {
                    CameraMenuOption m = (CameraMenuOption) mOptionItemList.getOptionItem(i);
                    if (m != null && m.isCurrentOptionKey(key)) {
                        ret = true;
                        break;
                    }
                }
            } else {
                if (mCurrentItemEntities != null) {
                    for (CameraMenuOptionEntity entity : mCurrentItemEntities) {
                        if (entity != null) {
                            if (entity.getOptionKey().equals(key)) {
                                ret = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Like isCurrentOptionKey but looks only at entities. The original list is searched only when
     * the current list is null, so with a non-null current list a hidden entry gives false;
     * example: original [A,B], current [A], key B returns false.
     */
    public boolean isContainOptionKey(String key) {
        boolean ret = false;
        if (getOptionKey().equals(key)) {
            ret = true;
        } else {
            if (mCurrentItemEntities != null) {
                for (CameraMenuOptionEntity entity : mCurrentItemEntities) {
                    if (entity != null) {
                        if (entity.getOptionKey().equals(key)) {
                            ret = true;
                            break;
                        }
                    }
                }
            } else {
                if (mOriginalItemEntitis != null) {
                    for (CameraMenuOptionEntity entity : mOriginalItemEntitis) {
                        if (entity != null) {
                            if (entity.getOptionKey().equals(key)) {
                                ret = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Requests a blurred bitmap for the list background, builds the children on first use, then
     * shows the list.
     */
    @Override
    public void showPopUpWindow() {

        if (mCameraMenuOptionEntityListener != null) {
			// The callback may run later; it applies the bitmap only if the list exists at that
			// moment and the bitmap is non-null, otherwise the bitmap is ignored.
			mCameraMenuOptionEntityListener.getGaussianBlurBitmap(new CameraProcessManager.GaussianBlurAvailableListener() {
				@Override
				public void onGaussianBlurAvailable(Bitmap gaussianBitmap) {
					if (null != mOptionItemList && null != gaussianBitmap) {
						mOptionItemList.setOptionListBackground(gaussianBitmap);
					}
				}
			});
        }

        // Orientation is set only right after creation, so a newly built list matches the current
        // orientation from the entity listener.
        if (mOptionItemList == null) {
            initializeOptionItems();
            if (mOptionItemList != null) {
                mOptionItemList.setOrientation(mCameraMenuOptionEntityListener.getOrientation(), false);
            }
        }

        // Reached even when initialization left mOptionItemList null, as for a menu with no
        // entries.
        PopUpWindowManager.showPopUpWindow(mOptionItemList);
    }

    /**
     * True while this menu's own list is shown or, failing that, while any child has its own
     * pop-up open; onBackPressed, onClick and the icon all use this combined state.
     */
    @Override
    public boolean getPopUpWindowState() {
        boolean ret = false;
        if (mOptionItemList != null) {
            if (mOptionItemList.isShown()) {
                ret = true;
            } else {
                for (int i = 0; i < mOptionItemList.getItemSize(); ++i) {
                    MenuOptionItem m = mOptionItemList.getOptionItem(i);
                    if (m != null) {
                        if (m instanceof CameraMenuOption) {
                            if (((CameraMenuOption) m).getPopUpWindowState()) {
                                ret = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    @Override
    protected int getPopUpWindowMarginTop() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.menu_setting_popup_magin_top);
    }

    /**
     * Consumes the back key only when something is open, closing it through hidePopUpWindow; false
     * lets the caller handle the key.
     */
    @Override
    public boolean onBackPressed() {
        boolean ret = false;

        if (getPopUpWindowState()) {
            hidePopUpWindow();
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * The entity listener may veto the click; a false return leaves pop-up and icon untouched.
     * Otherwise the pop-up is toggled and the icon refreshed to match.
     */
    @Override
    public void onClick(View v) {

        if (mCameraMenuOptionEntityListener != null) {
            boolean ret = mCameraMenuOptionEntityListener.onMenuButtonClick(getOptionKey());
            if (!ret) {
                Log.v(TAG, "onClick(), onMenuButtonClick(Key): " + getOptionKey() + " return false.");
                return;
            }
        }

        if (getPopUpWindowState()) {
            hidePopUpWindow();
        } else {
            showPopUpWindow();
        }

        updateMenuOptionView();
    }

    @Override
    public void onItemSelected(MenuOptionItem v, int position) {
        Log.v(TAG, "onItemSelected(), position: " + position);
        if (v != null) {
            // A selected row behaves as if its own view was clicked, passing null as the view.
            if (v instanceof CameraMenuOption) {
                ((CameraMenuOption) v).onClick(null);
            }
        }
    }

    /**
     * When this menu's own pop-up begins to show, any child pop-up still open is first closed
     * without animation.
     */
    @Override
    public void showPopUpWindowBegin(String key) {
        if (getOptionKey().equals(key)) {
            for (int i = 0; i < mOptionItemList.getItemSize(); ++i) {
                MenuOptionItem m = mOptionItemList.getOptionItem(i);
                if (m != null) {
                    if (m instanceof CameraMenuOption) {
                        ((CameraMenuOption) m).hidePopUpWindowWithNoAnimation();
                    }
                }
            }
        }
    }

    @Override
    public void showPopUpWindowEnd(String key) {
        // Switches to the pressed icon once the list is up; hidePopUpWindowBegin below refreshes
        // again as hiding starts.
        updateMenuOptionView();
    }

    @Override
    public void hidePopUpWindowBegin(String key) {
        updateMenuOptionView();
    }

    @Override
    protected boolean menuOptionCanEnable() {
        // The indicator can be enabled only while at least one entry is offered.
        if (mCurrentItemEntities == null || mCurrentItemEntities.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Its own key disables the whole indicator, marks it overridden and closes any open pop-up.
     * Other keys go to the first child that accepts them; before children exist, the matching
     * current entity is disabled and given resetKeyValue through setOptionValueNoToPreferences.
     * Returns whether any key matched.
     */
    @Override
    public boolean disableMenuOption(String key, String resetKeyValue) {
        boolean ret = false;
        if (getOptionKey().equals(key)) {
            ret = true;
            mOverrided = true;

            setViewEnabled(false, true);
            if (getPopUpWindowState()) {
                hidePopUpWindow();
            }
        } else {
            if (mOptionItemList != null) {
                for (int i = 0; i < mOptionItemList.getItemSize(); ++i) {
                    CameraMenuOption item = (CameraMenuOption) mOptionItemList.getOptionItem(i);
                    if (item != null) {
                        if (item.disableMenuOption(key, resetKeyValue)) {
                            ret = true;
                            break;
                        }
                    }
                }
            } else {
                // Only shown entries are searched here, so a key that is currently removed from
                // display returns false.
                if (mCurrentItemEntities != null) {
                    for (CameraMenuOptionEntity entity : mCurrentItemEntities) {
                        if (entity != null) {
                            if (entity.getOptionKey().equals(key)) {
                                ret = true;
                                entity.setOptionEnabled(false);
                                entity.setOptionValueNoToPreferences(resetKeyValue);
                                break;
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Mirror of disableMenuOption; the own-key branch clears mOverrided and re-enables the view
     * but does not reopen any pop-up.
     */
    @Override
    public boolean enableMenuOption(String key, String resetKeyValue) {
        boolean ret = false;
        if (getOptionKey().equals(key)) {
            ret = true;
            mOverrided = false;

            setViewEnabled(true, false);
        } else {
            if (mOptionItemList != null) {
                for (int i = 0; i < mOptionItemList.getItemSize(); ++i) {
                    CameraMenuOption item = (CameraMenuOption) mOptionItemList.getOptionItem(i);
                    if (item != null) {
                        if (item.enableMenuOption(key, resetKeyValue)) {
                            ret = true;
                            break;
                        }
                    }
                }
            } else {
                if (mCurrentItemEntities != null) {
                    for (CameraMenuOptionEntity entity : mCurrentItemEntities) {
                        if (entity != null) {
                            if (entity.getOptionKey().equals(key)) {
                                ret = true;
                                entity.setOptionEnabled(true);
                                entity.setOptionValueNoToPreferences(resetKeyValue);
                                break;
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Value-level changes are applied only through child views, so the children are built here if
     * missing. With no current entries the list stays null and false is returned.
     */
    @Override
    public boolean disableMenuOptionItems(String key, String[] values) {
        boolean ret = false;
        if (mOptionItemList == null) {
            initializeOptionItems();
        }

        if (mOptionItemList != null) {
            for (int i = 0; i < mOptionItemList.getItemSize(); ++i) {
                CameraMenuOption item = (CameraMenuOption) mOptionItemList.getOptionItem(i);
                if (item != null) {
                    if (item.disableMenuOptionItems(key, values)) {
                        ret = true;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Same forced build and first-match forwarding as disableMenuOptionItems, enabling the values
     * instead.
     */
    @Override
    public boolean enableMenuOptionItems(String key, String[] values) {
        boolean ret = false;
        if (mOptionItemList == null) {
            initializeOptionItems();
        }

        if (mOptionItemList != null) {
            for (int i = 0; i < mOptionItemList.getItemSize(); ++i) {
                CameraMenuOption item = (CameraMenuOption) mOptionItemList.getOptionItem(i);
                if (item != null) {
                    if (item.enableMenuOptionItems(key, values)) {
                        ret = true;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Before children exist, each value is added to the first current entity with that key; a key
     * match returns true even when values is null or empty. Hidden entries are not updated.
     */
    @Override
    public boolean addMenuOptionItems(String key, String... values) {
        boolean ret = false;
        if (mOptionItemList != null) {
            for (int i = 0; i < mOptionItemList.getItemSize(); ++i) {
                CameraMenuOption item = (CameraMenuOption) mOptionItemList.getOptionItem(i);
                if (item != null) {
                    if (item.addMenuOptionItems(key, values)) {
                        ret = true;
                        break;
                    }
                }
            }
        } else {
            if (mCurrentItemEntities != null) {
                for (CameraMenuOptionEntity entity : mCurrentItemEntities) {
                    if (entity != null) {
                        if (entity.getOptionKey().equals(key)) {
                            ret = true;
                            if (values != null && values.length > 0) {
                                for (int i = 0; i < values.length; ++i) {
                                    entity.addOptionItem(values[i]);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Same routing as addMenuOptionItems, removing the values instead.
     */
    @Override
    public boolean removeMenuOptionItems(String key, String... values) {
        boolean ret = false;
        if (mOptionItemList != null) {
            for (int i = 0; i < mOptionItemList.getItemSize(); ++i) {
                CameraMenuOption item = (CameraMenuOption) mOptionItemList.getOptionItem(i);
                if (item != null) {
                    if (item.removeMenuOptionItems(key, values)) {
                        ret = true;
                        break;
                    }
                }
            }
        } else {
            if (mCurrentItemEntities != null) {
                for (CameraMenuOptionEntity entity : mCurrentItemEntities) {
                    if (entity != null) {
                        if (entity.getOptionKey().equals(key)) {
                            ret = true;
                            if (values != null && values.length > 0) {
                                for (int i = 0; i < values.length; ++i) {
                                    entity.removeOptionItem(values[i]);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Re-shows a hidden entry. The own key just clears mMenuItemRemoved; other keys count only
     * when present in the original list, and a key already shown returns true with no change.
     */
    @Override
    public boolean addContainMenuOption(String key, int visibility) {
        boolean ret = false;

        if (getOptionKey().equals(key)) {
            ret = true;
            mMenuItemRemoved = false;
        } else {
            if (mOriginalItemEntitis != null && mCurrentItemEntities != null
                    && findValueInList(key, mOriginalItemEntitis)) {
                if (!findValueInList(key, mCurrentItemEntities)) {
                    ret = true;
                    int itemIndex = findIndexOfValue(key, mOriginalItemEntitis);
                    int addIndex = 0;

                    // insert right after the nearest preceding original entry that is still shown
                    if (itemIndex != 0) {
                        // Example: original [A,B,C,D], current [A,D], key C: itemIndex is 2, B at
                        // i=1 is not shown, A at i=0 sits at current index 0, so addIndex is 1 and
                        // current becomes [A,C,D]. If no earlier entry is shown, addIndex stays 0.
                        for (int i = itemIndex - 1; i >= 0; --i) {
                            int index = findIndexOfValue(mOriginalItemEntitis.get(i).getOptionKey(),
                                    mCurrentItemEntities);
                            if (index >= 0) {
                                addIndex = index + 1;
                                break;
                            }
                        }
                    }

                    CameraMenuOptionEntity entity = mOriginalItemEntitis.get(itemIndex);
                    if (entity != null) {
                        // The value is reloaded so the re-shown row starts from the stored value.
                        entity.reloadOptionValue();
                        mCurrentItemEntities.add(addIndex, entity);
                        // When children exist, a matching child is inserted at the same index so
                        // list and mCurrentItemEntities stay aligned; a failed add undoes the
                        // insert into the current list.
                        if (mOptionItemList != null) {
                            CameraMenuOption item = new CameraMenuOption(mContext, entity);
                            item.setOptionItemGroupType(entity.getOptionGroupType());
                            if (entity.getOptionOnOff()) {
                                item.initCameraMenuOptionView(ITEM_TYPE_SWITCH_TEXT, mItemTextListener);
                            } else {
                                item.initCameraMenuOptionView(ITEM_TYPE_TITLE_VALUE, mItemTextListener);
                            }
                            item.updateItemTitle();
                            item.setItemViewLayoutListener(mItemViewLayoutListener);
                            item.setRequestLayoutListener(mRequestLayoutListener);

                            if (!mOptionItemList.addOptionItem(item, addIndex)) {
                                mCurrentItemEntities.remove(entity);
                                Log.v(TAG, "addContainMenuOption(), Exception: add item error, key: " + entity.getOptionKey());
                            } else {
                                mOptionItemList.requestLayout();
                            }
                        }
                        Log.v(TAG, "addContainMenuOption(), key: " + key + ", addIndex: " + addIndex);
                    }
                } else {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * The own key marks the whole indicator removed and closes any open pop-up. Otherwise the
     * entry leaves the current list and its child view is released and removed, while it stays in
     * the original list for addContainMenuOption.
     */
    @Override
    public boolean removeMenuOption(String key) {
        boolean ret = false;

        if (getOptionKey().equals(key)) {
            ret = true;
            mMenuItemRemoved = true;

            if (getPopUpWindowState()) {
                hidePopUpWindow();
            }
        } else {
            if (mCurrentItemEntities != null && findValueInList(key, mCurrentItemEntities)) {
                ret = true;
                // Index taken before the child loop; the entity is removed after its view so both
                // lists shrink together.
                int removeIndex = findIndexOfValue(key, mCurrentItemEntities);
                if (mOptionItemList != null) {
                    for (int i = 0; i < mOptionItemList.getItemSize(); ++i) {
                        CameraMenuOption m = (CameraMenuOption) mOptionItemList.getOptionItem(i);
                        if (m != null) {
                            if (key.equals(m.getOptionKey())) {
                                m.releaseView();
                                mOptionItemList.removeOptionItem(m);
                                mOptionItemList.requestLayout();
                                break;
                            }
                        }
                    }
                }

                mCurrentItemEntities.remove(removeIndex);
                Log.v(TAG, "removeMenuOption(), key: " + key);
            }
        }

        return ret;
    }

    /**
     * Appends at the end of the current list; does nothing before initialization created that
     * list.
     */
    public void addNewOptionToSettingMenu(CameraMenuOptionInfo optionInfo) {
        if (mCurrentItemEntities != null) {
            addNewOptionToSettingMenu(optionInfo, mCurrentItemEntities.size());
        }
    }

    /**
     * Inserts a new entry into both lists: addIndex is clamped to the current list range, and in
     * the original list the entry follows the current entry just before it. Example: original
     * [A,B,C], current [A,C], addIndex 1 gives current [A,X,C]; A is at original index 0, so X
     * goes to 1, giving [A,X,B,C]. addIndex 9 clamps to 2, giving [A,C,X], and C's index 2 plus
     * one equals the size, so X is appended.
     */
    public void addNewOptionToSettingMenu(CameraMenuOptionInfo optionInfo, int addIndex) {
        if (mCurrentItemEntities == null || mOriginalItemEntitis == null) {
            return;
        }

        CameraMenuOptionEntity entity = new CameraMenuOptionEntity(optionInfo, mCameraMenuOptionEntityListener);

        if (addIndex < 0) {
            addIndex = 0;
        }
        if (addIndex >= mCurrentItemEntities.size()) {
            addIndex = mCurrentItemEntities.size();
        }

        mCurrentItemEntities.add(addIndex, entity);

        // At index 0 there is no predecessor, so the entry also goes first in the original list.
        if (addIndex == 0) {
            mOriginalItemEntitis.add(addIndex, entity);
        } else {
            CameraMenuOptionEntity e = mCurrentItemEntities.get(addIndex - 1);
            // If the predecessor's key is not found, -1 becomes 0 after the increment and the
            // entry is put first.
            int index = findIndexOfValue(e.getOptionKey(), mOriginalItemEntitis);
            ++index;
            if (index >= mOriginalItemEntitis.size()) {
                mOriginalItemEntitis.add(entity);
            } else {
                mOriginalItemEntitis.add(index, entity);
            }
        }

        Log.v(TAG, "addNewOptionToSettingMenu(), index: " + addIndex + ", key: " + optionInfo.getOptionKey());

        if (mOptionItemList != null) {
            CameraMenuOption item = new CameraMenuOption(mContext, entity);

            item.setOptionItemGroupType(entity.getOptionGroupType());
            if (mRequestLayoutListener == null) {
                mRequestLayoutListener = new RequestLayoutListenerImpl();
            }
            if (entity.getOptionOnOff()) {
                item.initCameraMenuOptionView(ITEM_TYPE_SWITCH_TEXT, mItemTextListener);
            } else {
                item.initCameraMenuOptionView(ITEM_TYPE_TITLE_VALUE, mItemTextListener);
            }
            item.updateItemTitle();
            item.setItemViewLayoutListener(mItemViewLayoutListener);
            item.setRequestLayoutListener(mRequestLayoutListener);

            // On failure the entry is taken out of both lists and its entity released, so the
            // lists stay aligned with the children.
            if (!mOptionItemList.addOptionItem(item, addIndex)) {
                mOriginalItemEntitis.remove(entity);
                mCurrentItemEntities.remove(entity);
                Log.v(TAG, "addNewOptionToSettingMenu(), Exception: add Option Item Error, key: " + entity.getOptionKey());
                entity.release();
            } else {
                mOptionItemList.requestLayout();
            }
        }

    }

    /**
     * Finds the entry in the current list first, then among hidden entries, and shows it again for
     * a non-empty items list or removes it from display otherwise. Returns true whenever the key
     * is found in either list.
     */
    @Override
    public boolean updateSupportedOptionItems(String key, List<String> items) {
        boolean ret = false;
        Log.v(TAG, "updateSupportedOptionItems(), key: " + key + ", supportedValues: " + items);
        CameraMenuOptionEntity entity = null;

        if (mCurrentItemEntities != null && mOriginalItemEntitis != null) {
            int index = findIndexOfValue(key, mCurrentItemEntities);
            if (index >= 0) {
                entity = mCurrentItemEntities.get(index);
            } else {
                index = findIndexOfValue(key, mOriginalItemEntitis);
                if (index >= 0) {
                    entity = mOriginalItemEntitis.get(index);
                }
            }

            if (entity != null && entity.getOptionKey().equals(key)) {
                ret = true;
                // On/off entries: the entity is updated and reloaded before re-showing, so a child
                // built by addContainMenuOption reads the new values.
                if (entity.getOptionOnOff()) {
                    if (items != null && items.size() > 0) {
                        entity.updateSupportedItems(items);
                        entity.reloadOptionValue();

                        addContainMenuOption(key, getVisibility());
                    } else {
                        removeMenuOption(key);
                    }
                } else {
                    // Other entries: shown again first, then the matching child receives the new
                    // items, then the entity itself is updated.
                    if (items != null && items.size() > 0) {
                        addContainMenuOption(key, getVisibility());

                        if (mOptionItemList != null) {
                            // The child is found by key: index was taken before the entry was shown again.
                            for (int i = 0; i < mOptionItemList.getItemSize(); ++i) {
                                CameraMenuOption m = (CameraMenuOption) mOptionItemList.getOptionItem(i);
                                if (m != null && key.equals(m.getOptionKey())) {
                                    m.updateSupportedOptionItems(key, items);
                                    break;
                                }
                            }
                        }

                        entity.updateSupportedItems(items);
                    } else {
                        removeMenuOption(key);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Reloads one key through the first child that accepts it or, before children exist, the first
     * current entity with that key. Hidden entries are skipped.
     */
    @Override
    public boolean reloadPreference(String key) {
        boolean ret = false;
        if (mOptionItemList != null) {
            for (int i = 0; i < mOptionItemList.getItemSize(); ++i) {
                CameraMenuOption item = (CameraMenuOption) mOptionItemList.getOptionItem(i);
                if (item != null) {
                    if (item.reloadPreference(key)) {
                        ret = true;
                        break;
                    }
                }
            }
        } else {
            if (mCurrentItemEntities != null) {
                for (CameraMenuOptionEntity entity : mCurrentItemEntities) {
                    if (entity != null) {
                        if (entity.getOptionKey().equals(key)) {
                            ret = true;
                            entity.reloadOptionValue();
                            break;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Reloads every shown entry, through the children when they exist, otherwise through the
     * current entities.
     */
    @Override
    public void reloadPreference() {
        if (mOptionItemList != null) {
            for (int i = 0; i < mOptionItemList.getItemSize(); ++i) {
                CameraMenuOption item = (CameraMenuOption) mOptionItemList.getOptionItem(i);
                if (item != null) {
                    item.reloadPreference();
                }
            }
        } else {
            if (mCurrentItemEntities != null) {
                for (CameraMenuOptionEntity entity : mCurrentItemEntities) {
                    if (entity != null) {
                        entity.reloadOptionValue();
                    }
                }
            }
        }
    }

    /**
     * Closes whichever layer is open: the own list if it is shown, otherwise every child's pop-up.
     */
    @Override
    public void hidePopUpWindow() {
        if (mOptionItemList != null) {
            if (mOptionItemList.isShown()) {
                mOptionItemList.hidePopUpWindow();
            } else {
                for (int i = 0; i < mOptionItemList.getItemSize(); ++i) {
                    MenuOptionItem m = mOptionItemList.getOptionItem(i);
                    if (m != null) {
                        if (m instanceof CameraMenuOption) {
                            ((CameraMenuOption) m).hidePopUpWindow();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void updateMenuOptionView() {
        // The icon follows the combined state, so an open child pop-up also keeps the pressed
        // icon.
        if (getPopUpWindowState()) {
            setImageIcon(MENU_PRESSES_ICON_ID);
        } else {
            setImageIcon(MENU_ICON_ID);
        }

        if (mOptionItemView != null) {
            mOptionItemView.invalidate();
        }
    }

    /**
     * Entities in the current list also come from the original list, so only the original list's
     * entities are released; the current list is merely emptied. Both lists are null afterwards.
     */
    @Override
    public void release() {
        if (mOriginalItemEntitis != null) {
            for (CameraMenuOptionEntity entity : mOriginalItemEntitis) {
                if (entity != null) {
                    entity.release();
                }
            }
            mOriginalItemEntitis.clear();
            mOriginalItemEntitis = null;
        }

        if (mCurrentItemEntities != null) {
            mCurrentItemEntities.clear();
            mCurrentItemEntities = null;
        }

        super.release();
    }

    /**
     * Gives the indicator button an accessibility description from a string resource.
     */
    @Override
    public void addItemViewToParent(ViewGroup parent) {
        super.addItemViewToParent(parent);

        if (mOptionItemView != null) {
            mOptionItemView.setContentDescription(mContext.getResources().getString(R.string.pref_camera_settings_category));
        }
    }

    /**
     * Row geometry for every setting child: horizontal paddings and row height come from dimension
     * resources, the other values are zero.
     */
    private class SettingItemLayoutListenerImpl implements BasicItemView.ItemViewLayoutListener {

        @Override
        public int getPaddingLeft() {
            return mContext.getResources().getDimensionPixelSize(R.dimen.setting_menu_panel_padding_left_right);
        }

        @Override
        public int getPaddingRight() {
            return mContext.getResources().getDimensionPixelSize(R.dimen.setting_menu_panel_padding_left_right);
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
        public int getPaddingIconText() {
            return 0;
        }

        @Override
        public int getLayoutWidth() {
            return 0;
        }

        @Override
        public int getLayoutHeight() {
            return mContext.getResources().getDimensionPixelSize(R.dimen.setting_menu_item_layout_height);
        }

    }

    /**
     * Text sizes and colors for setting rows; normal and selected value text read the same color
     * resource, so selection does not change the value color.
     */
    private class SettingItemTextListenerImpl implements BasicItemView.ItemTextListener {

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
            return mContext.getResources().getColor(R.color.setting_menu_text_value_color);
        }

        @Override
        public int getItemTextSelectColor() {
            return mContext.getResources().getColor(R.color.setting_menu_text_value_color);
        }

    }

    /**
     * Lets a child ask for a re-layout of the whole list; the null check skips the call when no
     * list exists.
     */
    private class RequestLayoutListenerImpl implements BasicOptionItemList.RequestLayoutListener {

        @Override
        public void onRequestLayout() {
            if (mOptionItemList != null) {
                mOptionItemList.requestLayout();
            }
        }

    }

    /**
     * Linear search by option key using CameraUITool.equals; returns the first matching index, or
     * -1 for a null key, a null list or no match.
     */
    private int findIndexOfValue(String value, List<CameraMenuOptionEntity> values) {
        if (value != null && values != null) {
            for (int i = 0; i < values.size(); i++) {
                String entityKey = values.get(i).getOptionKey();
                if (CameraUITool.equals(value, entityKey)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Same search as findIndexOfValue, reduced to a yes or no answer.
     */
    private boolean findValueInList(String value, List<CameraMenuOptionEntity> values) {
        if (value != null && values != null) {
            for (int i = 0; i < values.size(); i++) {
                String entityKey = values.get(i).getOptionKey();
                if (CameraUITool.equals(value, entityKey)) {
                    return true;
                }
            }
        }
        return false;
    }
}
