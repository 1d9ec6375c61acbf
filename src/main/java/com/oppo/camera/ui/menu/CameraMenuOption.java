/*
 * Shows one camera setting as a menu item built on a CameraMenuOptionEntity, which holds the key,
 * values, titles, icons and selected index. If the entity reports on/off, a click or switch change
 * flips between its two values in place. Otherwise the click opens a pop-up list that is built
 * lazily from the entity's items and writes the choice back through onItemSelected. mOverrided
 * (forced disabled), mMenuItemRemoved (forced hidden) and mOptionItemList (null until built, or
 * after removal) shape every later call. The key-taking methods act only when the key matches this
 * option's key and return true only then, so a caller can offer one request to many options.
 */
package com.oppo.camera.ui.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.oppo.camera.R;
import com.oppo.camera.ui.CameraUITool;

import java.util.List;

/**
 * Camera option item with option key
 */
public class CameraMenuOption extends MenuOptionItem implements com.oppo.camera.ui.menu.BasicOptionItemList.OptionItemListListener ,
																com.oppo.camera.ui.menu.PopUpWindowAnimationListener  {
	
	/**
	 * Compared with the entity's current value only for the record-location option, to decide
	 * whether the location dialog is needed.
	 */
	private static final String SETTING_OFF = "off";
	private static final String SETTING_ON = "on";
	
	// whether the item be overrided.
	protected boolean mOverrided = false;
	
	// The menu item may be removed from container.
	protected boolean mMenuItemRemoved = false;
	
	// the menu option entity for camera menu
	protected CameraMenuOptionEntity mCameraMenuOptionEntity = null;
	
	// The item list of this option item
	protected BasicOptionItemList mOptionItemList = null;
	
	// The listener of camera menu option entity.
	protected CameraMenuOptionEntity.CameraMenuOptionEntityListener mCameraMenuOptionEntityListener = null;
	
	// The listener supplies the text sizes and colors of the option item views.
	protected BasicItemView.ItemTextListener mItemTextListener = null;
	
	// The listener is called to adjust the layout of menu option item view.
	protected BasicItemView.ItemViewLayoutListener mItemViewLayoutListener = null;
	
	// Request to relayout the menu option item view.
	protected BasicOptionItemList.RequestLayoutListener mRequestLayoutListener = null;
	
	// Log.
    private static final String TAG = "CameraMenuOption";
    
    /**
     * Reads the listener from the entity at once, so menuOptionEntity must not be null here.
     */
    public CameraMenuOption(Context context, CameraMenuOptionEntity menuOptionEntity) {
		super(context);
		mCameraMenuOptionEntity = menuOptionEntity;
		mCameraMenuOptionEntityListener = mCameraMenuOptionEntity.getCameraMenuOptionEntityListener();
	}
    
    /**
     * With a null optionInfo the entity stays null, getOptionKey returns null and the entity-based
     * updates below do nothing.
     */
    public CameraMenuOption(Context context, CameraMenuOptionInfo optionInfo, CameraMenuOptionEntity.CameraMenuOptionEntityListener listener) {
		super(context);
		mCameraMenuOptionEntityListener = listener;
		if(optionInfo != null){
			mCameraMenuOptionEntity = new CameraMenuOptionEntity(optionInfo, mCameraMenuOptionEntityListener);
		}
	}
    
    /**
     * Initialize the camera menu option view.
     * @param itemType : the type of the option item. 
     * @param textListener : the font size, color to be used.
     */
    public void initCameraMenuOptionView(int itemType, BasicItemView.ItemTextListener textListener) {
    	Log.v(TAG, "initCameraMenuOptionView(), itemType: " + itemType + ", listener: " + textListener + ", key: " + getOptionKey());
    	// The item type and text listener are applied before updateMenuOptionView pushes the icon,
    	// value and text into the item.
    	setItemType(itemType, textListener);
    	// Update the views of this option item.
    	updateMenuOptionView();
    	menuOptionCanEnable();
    	// Registering makes showPopUpWindowBegin and hidePopUpWindowEnd refresh this item whenever
    	// PopUpWindowManager animates a pop-up.
    	PopUpWindowManager.registerPopUpAnimationListener(this);
    	if(mCameraMenuOptionEntity != null){
    		// if mOverrided is true, the option item is disabled.
    		mOverrided = !mCameraMenuOptionEntity.getOptionEnabled();
    		// mOverrided doubles as the ashed flag, so a disabled entity gives mOverrided true and
    		// setViewEnabled then takes its forced (false, true) branch.
    		setViewEnabled(mCameraMenuOptionEntity.getOptionEnabled(), mOverrided);
    	}
    }
    
    /**
     * Initialize the camera menu option view.
     * @param itemType : the type of the option item. 
     */
    public void initCameraMenuOptionView(int itemType) {
    	// Same as the two-argument form with no text listener.
    	initCameraMenuOptionView(itemType, null);
    }
    
    /**
     * Pairs with the unregister in updateAfterCameraPause.
     */
    public void updateAfterCameraResume(){
    	PopUpWindowManager.registerPopUpAnimationListener(this);
    }
    
    public void updateAfterCameraPause(){
    	// The open list is closed without animation before unregistering, so it is not left open
    	// across the pause.
    	if(getPopUpWindowState()){
    		hidePopUpWindowWithNoAnimation();
    	}
    	PopUpWindowManager.unRegisterPopUpAnimationListener(this);
    }
    
    /**
     * The requested visibility is overridden with GONE when the item was removed by
     * removeMenuOption, or when the entity has no items at all.
     */
    public void setVisibility(int visible){
    	if(mCameraMenuOptionEntity != null){
    		// If the option item size is 0 or the option item be removed, don't show this option.
    		super.setVisibility(((mMenuItemRemoved) || mCameraMenuOptionEntity.getOptionItemSize() <= 0) ? View.GONE : visible);
    	}else{
    		// This option item be removed, don't show this option.
    		super.setVisibility(((mMenuItemRemoved) ? View.GONE : visible));
    	}
    }
    
    /**
     * Set request layout listener. The listener called to request relayout the menu option item view.
     * @param listener : the listener.
     */
    public void setRequestLayoutListener(BasicOptionItemList.RequestLayoutListener listener){
    	// Kept in the field so a list built later by initializeOptionItems gets the same listener.
    	mRequestLayoutListener = listener;
    	if(mOptionItemList != null){
    		mOptionItemList.setRequestLayoutListener(mRequestLayoutListener);
    	}
    }
    
    /**
     * Set the item whether be enabled or disabled.
     * @param isEnable : true, the item be enabled, or false, the item be disabled.
     * @param isNeedAshed : true, show the item ashed, or false.
     */
    public void setViewEnabled(boolean isEnable, boolean isNeedAshed){
    	// The arguments are honoured only when the item is not overridden and has at least two
    	// values; otherwise it is always drawn disabled and ashed. For example, an entity with one
    	// value given (true, false) still ends disabled, and the entity's enabled flag is cleared
    	// to match.
    	if(!mOverrided && menuOptionCanEnable()){
    		super.setViewEnabled(isEnable, isNeedAshed);
    		if(mCameraMenuOptionEntity != null){
    			mCameraMenuOptionEntity.setOptionEnabled(isEnable);
    		}
    	}else{
    		super.setViewEnabled(false, true);
    		if(mCameraMenuOptionEntity != null){
    			mCameraMenuOptionEntity.setOptionEnabled(false);
    		}
    	}
    }
    
    /**
     * Get the option key of this option item.
     */
    public String getOptionKey(){
		// Null when there is no entity.
		return mCameraMenuOptionEntity != null ? mCameraMenuOptionEntity.getOptionKey() : null;
    }
    
    public boolean isCurrentOptionKey(String key){
		// Goes through CameraUITool.equals with the key from getOptionKey, which is null when
		// there is no entity.
		return CameraUITool.equals(getOptionKey(), key);
	}
    
    public boolean onBackPressed(){
    	// Always false, so this item never consumes a back press.
    	return false;
    }
	
	/**
	 * Called by the pop-up list. The entity is written and the item redrawn only when the index
	 * changes; for example, picking the current index 1 again writes nothing but still closes the
	 * pop-up.
	 */
	public void onItemSelected(MenuOptionItem view, int selectIndex){
		if(mCameraMenuOptionEntity != null){
			int oldIndex = mCameraMenuOptionEntity.getOptionIndex();
			if(oldIndex != selectIndex){
				mCameraMenuOptionEntity.setOptionValueIndex(selectIndex);
				updateMenuOptionView();
			}
			if(mOptionItemList != null){
				// The list highlight is taken back from the entity after the write, not from
				// selectIndex.
				mOptionItemList.setSelectItemIndex(mCameraMenuOptionEntity.getOptionIndex());
			}
			hidePopUpWindow();
			if(mOptionItemView != null){
				mOptionItemView.invalidate();
			}
		}
	}
	
	
	public boolean getPopUpWindowState(){
		// Counts as open only when the list exists and is shown on screen.
		return ((mOptionItemList != null) && mOptionItemList.isShown());
	}
	
	public boolean getMenuOptionOnOff(){
		// False when there is no entity, so such an item is treated as a pop-up option.
		return ((mCameraMenuOptionEntity != null) ? mCameraMenuOptionEntity.getOptionOnOff() : false);
	}
	
	public boolean getMenuOptionRemoved(){
		return mMenuItemRemoved;
	}
	
	public void updateItemTitle(){
		if(mCameraMenuOptionEntity != null){
			// Refreshes the title from the entity, for example after the entity's title text
			// changes.
			setOptionItemTitle(mCameraMenuOptionEntity.getOptionTitle());
		}
	}
	
	public void setOrientation(int orientation, boolean isAnimated) {
		// Rotates the pop-up list along with the item when the list exists.
		super.setOrientation(orientation, isAnimated);
		if(mOptionItemList != null){
			mOptionItemList.setOrientation(orientation, isAnimated);
		}
	}
	
	// Initialize the option item list.
	protected void initializeOptionItems(){
		Log.v(TAG, "initializeOptionItems()");
		// Only options that are not on/off get a list; on/off options toggle in place.
		if(mCameraMenuOptionEntity != null && !mCameraMenuOptionEntity.getOptionOnOff()){
			 int optionItemSize = mCameraMenuOptionEntity.getOptionItemSize();
			 // Fresh listeners are stored on every build, and addMenuOptionItems reuses these
			 // fields for views it inserts later.
			 mItemViewLayoutListener = new PuckerOptionItemLayoutListenerImpl();
	         mItemTextListener = new PuckerItemTextListenerImpl();
			 // With zero items no list is made and mOptionItemList stays null.
			 if(optionItemSize > 0){
				 // Create the pop up list with one item view per option item.
				 mOptionItemList = new PuckerOptionItemList(mContext);
				 for(int i = 0; i < optionItemSize; i++){
					 MenuOptionItem optionItem = new MenuOptionItem(mContext);
					 optionItem.setItemType(ITEM_TYPE_SINGLE_TEXT, mItemTextListener);
					 // Only the picture-size option asks its item views for brackets.
					 optionItem.needAddBracket(mCameraMenuOptionEntity.getOptionKey().equals("pref_camera_picturesize_key"));
					 // Get the option item info of specified option item.
					 OptionItemInfo itemInfo = mCameraMenuOptionEntity.getOptionItemOfIndex(i);
					 optionItem.setOptionItemText(itemInfo.getItemValueName());
					 optionItem.setItemViewLayoutListener(mItemViewLayoutListener);
					 mOptionItemList.addOptionItem(optionItem);
				 }
				 mOptionItemList.setListTitle(mCameraMenuOptionEntity.getOptionTitle());
				 mOptionItemList.setSelectItemIndex(mCameraMenuOptionEntity.getOptionIndex());
				 mOptionItemList.setOptionItemListListener(this);
				 mOptionItemList.setRequestLayoutListener(mRequestLayoutListener);
				 // The list is inflated against this item's view with zero offsets and then
				 // hidden, so it appears only through showPopUpWindow.
				 mOptionItemList.inflateOptionItemListView(mOptionItemView, 0, 0);
				 mOptionItemList.setVisibility(View.GONE);
			 }
		}
	}
	
	protected int getPopUpWindowMarginTop(){
		// The gap above the pop-up, read from a dimension resource in pixels.
		return mContext.getResources().getDimensionPixelSize(R.dimen.menu_item_popup_magin_top);
	}
	
	/**
	 * Releasing and nulling the list makes the next showPopUpWindow or item-level method rebuild
	 * it from the entity's current items.
	 */
	public void removePopUpWindow(){
		Log.v(TAG, "removePopUpWindow()");
		if(mOptionItemList != null){
			mOptionItemList.release();
			mOptionItemList = null;
		}
	}
    
    /**
     * Release the pop window, views, listeners and option data.
     */
	public void release(){
		// The entity is released and nulled first, so getOptionKey returns null afterwards.
		if(mCameraMenuOptionEntity != null){
			mCameraMenuOptionEntity.release();
			mCameraMenuOptionEntity = null;
		}
		mItemViewLayoutListener = null;
		mItemTextListener = null;
		mRequestLayoutListener = null;
		// Unregistering comes before the list is removed, so no pop-up callback reaches this item
		// while it is torn down.
		PopUpWindowManager.unRegisterPopUpAnimationListener(this);
		removePopUpWindow();
		super.release();
	}
	
	/**
     * Release the pop window, views and listeners.
     */
    public void releaseView(){
		// Unlike release, the entity and its value are kept; only views, listeners and the pop-up
		// are dropped.
		mItemViewLayoutListener = null;
		mItemTextListener = null;
		mRequestLayoutListener = null;
		PopUpWindowManager.unRegisterPopUpAnimationListener(this);
		removePopUpWindow();
		super.releaseView();
	}
    
    
    /**
     * Show the pop up window of this option item.
     */
	public void showPopUpWindow(){
		Log.v(TAG, "showPopUpWindow(), mOptionItemList: " + mOptionItemList);
		// Builds the list on first use and sets it to the orientation from the entity listener
		// without animation, so it opens already rotated; that listener must be set when the list
		// is built here.
		if(mOptionItemList == null){
			initializeOptionItems();
			if(mOptionItemList != null){
				mOptionItemList.setVisibility(View.GONE);
				mOptionItemList.setOrientation(mCameraMenuOptionEntityListener.getOrientation(), false);
			}
		}
		PopUpWindowManager.showPopUpWindow(mOptionItemList);
	}
	
	
	public void hidePopUpWindow(){
		// Does nothing when there is no list or it is not shown, so it can be called freely.
		if(mOptionItemList != null && mOptionItemList.isShown()){
	        mOptionItemList.hidePopUpWindow();
		}
	}
	
	public void hidePopUpWindowWithNoAnimation() {
        // Same guard as hidePopUpWindow, but closes the list without animation.
        if (mOptionItemList != null && mOptionItemList.isShown()) {
        	mOptionItemList.hidePopUpWindowWithNoAnimation();
        }
    }
	
	protected void updateMenuOptionView(){
		// Update icon.
		if(mCameraMenuOptionEntity != null && mCameraMenuOptionEntity.getOptionItemSize() > 0){
			// Uses the light icon when the entity has light icons, otherwise the plain icon; a
			// missing or empty entity clears the icon.
			if(mCameraMenuOptionEntity.isOptionLightIconsNull()){
				setImageIcon(mCameraMenuOptionEntity.getOptionIcon());
			}else{
				setImageIcon(mCameraMenuOptionEntity.getOptionLightIcon());
			}
		}else{
			setImageIcon(null);
		}
		
		// Update the item value and item text.
		if(mCameraMenuOptionEntity != null){
			// Pushes both the raw value and its display name, so the item shows what the entity
			// currently holds.
			setOptionItemValue(mCameraMenuOptionEntity.getOptionValue());
			setOptionItemText(mCameraMenuOptionEntity.getOptionValueName());
		}
		if(mOptionItemView != null){
			mOptionItemView.invalidate();
		}
	}
	
	/**
	 * Update the supported options. Some limit maybe changed, so supported options maybe change too.
	 * @param key : the key. If not equal to the key of this option item, the method is ignored.
	 * @param list : the supported options.
	 * @return true, the key belongs to this option item. Or false.
	 */
	public boolean updateSupportedOptionItems(String key, List<String> list){
		// Returns true on a key match even when the supported list brings no change. When the
		// entity's items change, the old pop-up is discarded because its views describe the old
		// set, and it is rebuilt on demand.
		boolean result = false;
		if(getOptionKey().equals(key)){
			Log.v(TAG, "updateSupportedOptionItems(), key: " + key);
			if(mCameraMenuOptionEntity != null && mCameraMenuOptionEntity.updateSupportedItems(list)){
				Log.v(TAG, "updateSupportedOptionItems(), mOptionItemList: " + mOptionItemList);
				if(mOptionItemList != null){
					removePopUpWindow();
				}
				updateMenuOptionView();
				// One remaining value gives a disabled, ashed item that is still visible; two or
				// more re-enable it only when it is not overridden and the menu panel is enabled.
				if(mCameraMenuOptionEntity.getOptionItemSize() < 2){
					setViewEnabled(false, true);
				}else if(!mOverrided && mCameraMenuOptionEntityListener.getMenuPanelEnable()){
					setViewEnabled(true, false);
				}
				// With zero values the item is hidden; otherwise the value is reloaded from the
				// preference against the new set.
				if(mCameraMenuOptionEntity.getOptionItemSize() <= 0){
					setVisibility(View.GONE);
				}else{
					reloadPreference();
				}
			}
			result = true;
		}
        return result;
	}
	
	private boolean getLocationAvaliable(){
        // Location counts as available when either the "gps" or the "network" provider is enabled.
        boolean mIsLocationAvaliable = Settings.Secure.isLocationProviderEnabled(mContext.getContentResolver(), "gps");
        boolean mIsNetAvaliable = Settings.Secure.isLocationProviderEnabled(mContext.getContentResolver(), "network");
        return mIsLocationAvaliable || mIsNetAvaliable;
    }
	
	public void onClick(View v){
		if(mCameraMenuOptionEntity != null && mCameraMenuOptionEntityListener != null){
	    	// The entity listener can veto any click by returning false, leaving value and pop-up
	    	// untouched.
	    	if(!mCameraMenuOptionEntityListener.onMenuButtonClick(getOptionKey())){
	    		 Log.v(TAG, "onClick(), onMenuButtonClick(Key): " + getOptionKey() + " return false.");
				return;
			}
	    	if(mCameraMenuOptionEntity.getOptionOnOff()){
	    		 if("pref_camera_recordlocation_key".equals(getOptionKey())){
	    	            // Turning record-location on while no location provider is enabled shows
	    	            // the dialog instead of toggling; the dialog buttons decide the value.
	    	            if( SETTING_OFF.equals(mCameraMenuOptionEntity.getOptionValue()) && !getLocationAvaliable()){
	    	                AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext,R.style.DialogAlert);
	    	                mBuilder.setTitle(R.string.location_title);
	    	                mBuilder.setMessage(R.string.location_content);
	    	                mBuilder.setPositiveButton(R.string.location_setting,mLocationDialogSettingListener);
	    	                mBuilder.setNegativeButton(R.string.location_cancle,mLocationCancleListener);
	    	                mBuilder.create().show();
	    	                return;
	    	            }
	    	    	}
	    		if(mCameraMenuOptionEntity.getOptionItemSize() == 2){
		    		int oldIndex = mCameraMenuOptionEntity.getOptionIndex();
					// Flips between the two indices: old 0 gives 2 - 0 - 1 = 1, old 1 gives 0.
					// Options whose item count is not two are not toggled here.
					int newIndex = 2 - oldIndex - 1;
					mCameraMenuOptionEntity.setOptionValueIndex(newIndex);
					mOptionItemView.setItemValueWithAnmiation(mCameraMenuOptionEntity.getOptionValue());
	    		}
	    	}else{
	    		// A click on a list option toggles its pop-up open or closed.
	    		if(getPopUpWindowState()){
	    			hidePopUpWindow();
				}else{
					showPopUpWindow();
				}
			}
	    	// The item is redrawn after every accepted click, whichever branch ran.
	    	updateMenuOptionView();
	    }
	}
	
	/**
	 * The positive button stores the on value and opens the system location settings screen; any
	 * exception thrown by either step is caught and ignored.
	 */
	private final DialogInterface.OnClickListener mLocationDialogSettingListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            try {
                 mCameraMenuOptionEntity.setOptionValue(SETTING_ON);
                 mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } catch (Exception e) {
            }
        }
    };
    
    /**
     * The negative button leaves the stored value as it is and shows it on the item again.
     */
    private final DialogInterface.OnClickListener mLocationCancleListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        	setOptionItemValue(mCameraMenuOptionEntity.getOptionValue());
        }
    };

	/**
	 * Follows the same record-location and two-value toggle rules as onClick, with no listener
	 * veto and no pop-up, and only for on/off entities.
	 */
	public void onSwitchStateChange(boolean switchOn){
		Log.v(TAG, "onSwitchStateChange(), switchOn: " + switchOn);
		if(mCameraMenuOptionEntity != null && mCameraMenuOptionEntity.getOptionOnOff()){
	    	 if("pref_camera_recordlocation_key".equals(getOptionKey())){
 	            if( SETTING_OFF.equals(mCameraMenuOptionEntity.getOptionValue()) && !getLocationAvaliable()){
 	                AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext,R.style.DialogAlert);
 	                mBuilder.setTitle(R.string.location_title);
 	                mBuilder.setMessage(R.string.location_content);
 	                mBuilder.setPositiveButton(R.string.location_setting,mLocationDialogSettingListener);
 	                mBuilder.setNegativeButton(R.string.location_cancle,mLocationCancleListener);
					// The item view is set back to the stored value before the dialog is shown, so
					// the item keeps showing the old value until a button is chosen.
					mOptionItemView.setItemValue(mCameraMenuOptionEntity.getOptionValue());
 	                mBuilder.create().show();
	            }else{
	            	int itemSize = mCameraMenuOptionEntity.getOptionItemSize();
	        		if(itemSize == 2){
	        			int oldIndex = mCameraMenuOptionEntity.getOptionIndex();
	        			// Same flip as onClick: index 0 becomes 1 and 1 becomes 0.
	        			int newIndex = 2 - oldIndex - 1;
	        			mCameraMenuOptionEntity.setOptionValueIndex(newIndex);
	        		}
	        		updateMenuOptionView();
	    	    }
    	    }else{
    	    	// Options other than record-location toggle directly when they hold exactly two
    	    	// values.
    	    	int itemSize = mCameraMenuOptionEntity.getOptionItemSize();
	    		if(itemSize == 2){
	    			int oldIndex = mCameraMenuOptionEntity.getOptionIndex();
					int newIndex = 2 - oldIndex - 1;
					mCameraMenuOptionEntity.setOptionValueIndex(newIndex);
	    		}
	    		updateMenuOptionView();
    	    }
		}
	}
	
	protected boolean menuOptionCanEnable(){
		// An option needs at least two values before it can be enabled.
		return (mCameraMenuOptionEntity != null && mCameraMenuOptionEntity.getOptionItemSize() >= 2);
	}
	
	// Disable this menu option item by key.
	// When option item is disabled, the value enforced to keyValue. And not save to camera preference.
	public boolean disableMenuOption(String key, String keyValue){
		// Only an option that could be enabled gets overridden; a key match still returns true.
		// mOverrided is set before setViewEnabled so that call takes its forced disabled branch.
		boolean result = false;
		if(getOptionKey().equals(key)){
			Log.v(TAG, "disableMenuOption(), key: " + key);
			// If this menu option item can be enabled, disable it.
			if(menuOptionCanEnable()){
				mOverrided = true;
				setViewEnabled(false, true);
				// With a null keyValue the item is only disabled and keeps its value; otherwise
				// the forced value is applied without touching the preference, and the plain icon
				// is shown.
				if(keyValue != null && mCameraMenuOptionEntity != null && mCameraMenuOptionEntity.setOptionValueNoToPreferences(keyValue)){
					setImageIcon(mCameraMenuOptionEntity.getOptionIcon());
					setOptionItemValue(mCameraMenuOptionEntity.getOptionValue());
				}
				if(mOptionItemView != null){
					mOptionItemView.invalidate();
				}
			}
			result = true;
		}
		return result;
	}
	
	// Re-Enable this menu option item by key.
	// When option item is enabled, the value is reloaded from camera preference.
	public boolean enableMenuOption(String key, String keyValue){
		// mOverrided is cleared before setViewEnabled so the enable request is honoured. A null
		// keyValue restores the stored preference; a given one is applied without saving it.
		boolean result = false;
		if(getOptionKey().equals(key)){
			Log.v(TAG, "enableMenuOption(), key: " + key);
			// If this menu option item can be enabled, re-enable it.
			if(menuOptionCanEnable()){
				mOverrided = false;
				setViewEnabled(true, false);
				if(keyValue == null){
					reloadPreference();
				}else if(mCameraMenuOptionEntity != null && mCameraMenuOptionEntity.setOptionValueNoToPreferences(keyValue)){
					setImageIcon(mCameraMenuOptionEntity.getOptionIcon());
					setOptionItemValue(mCameraMenuOptionEntity.getOptionValue());
				}
				if(mOptionItemView != null){
					mOptionItemView.invalidate();
				}
			}
			result = true;
		}
		return result;
	}
	
	public boolean disableMenuOptionItems(String key, String[] disableItems){
		// Per-value item views live in the pop-up list, so the list is built first when missing.
		// Values the entity does not know give a negative index and are skipped, and on/off
		// options are left alone.
		boolean result = false;
		if(getOptionKey().equals(key)){
			Log.v(TAG, "disableMenuOptionItems(), key: " + key);
			if(mCameraMenuOptionEntity != null && !mCameraMenuOptionEntity.getOptionOnOff()
					&& (disableItems != null) && disableItems.length > 0){
				if(mOptionItemList == null){
					initializeOptionItems();
				}
				if(mOptionItemList != null){
					for(int i = 0; i < disableItems.length; i++){
						int index = mCameraMenuOptionEntity.getIndexOfValue(disableItems[i]);
						if(index >= 0){
						   MenuOptionItem itemView = mOptionItemList.getOptionItem(index);
						   itemView.setViewEnabled(false, true);
						}
					}
				}
			}
			result = true;
		}
		return result;
	}
	
	public boolean enableMenuOptionItems(String key, String[] enableItems){
		// Mirror of disableMenuOptionItems: known values get their item views enabled, unknown
		// ones are skipped.
		boolean result = false;
		if(getOptionKey().equals(key)){
			Log.v(TAG, "enableMenuOptionItems(), key: " + key);
			if(mCameraMenuOptionEntity != null && !mCameraMenuOptionEntity.getOptionOnOff()
					&& (enableItems != null) && enableItems.length > 0){
				if(mOptionItemList == null){
					initializeOptionItems();
				}
				if(mOptionItemList != null){
					for(int i = 0; i < enableItems.length; i++){
						int index = mCameraMenuOptionEntity.getIndexOfValue(enableItems[i]);
						if(index >= 0){
						   MenuOptionItem itemView = mOptionItemList.getOptionItem(index);
						   itemView.setViewEnabled(true, false);
						}
					}
				}
			}
			result = true;
		}
		return result;
	}
	
	public boolean addMenuOptionItems(String key, String... itemValues){
		// The entity decides where each value goes and returns a negative index when it adds
		// nothing. A view is inserted only when the list already exists; otherwise the next build
		// picks the value up from the entity.
		boolean result = false;
		if(getOptionKey().equals(key)){
			Log.v(TAG, "addMenuOptionItems(), key: " + key);
			if(mCameraMenuOptionEntity != null){
				if(itemValues != null && itemValues.length > 0){
					for(int i = 0; i < itemValues.length; i++){
						int optionItemIndex = mCameraMenuOptionEntity.addOptionItem(itemValues[i]);
						if(optionItemIndex >= 0 && mOptionItemList != null){
							MenuOptionItem optionItem = new MenuOptionItem(mContext);
							// Inserted items take the icon-text type with the value's icon and
							// light icon, using the listeners stored by initializeOptionItems.
							optionItem.setItemType(ITEM_TYPE_ICON_TEXT, mItemTextListener);
							OptionItemInfo itemInfo = mCameraMenuOptionEntity.getOptionItemOfIndex(optionItemIndex);
							optionItem.setOptionItemText(itemInfo.getItemValueName());
							optionItem.setItemViewLayoutListener(mItemViewLayoutListener);
							optionItem.setImageIcon(itemInfo.getItemIcon());
	                        optionItem.setHightLightIcon(itemInfo.getItemLightIcon());
							mOptionItemList.addOptionItem(optionItem, optionItemIndex);
						}
					}
					if(mOptionItemList != null){
				    	// Inserting can shift the selected position, so the highlight is reset
				    	// from the entity.
				    	mOptionItemList.setSelectItemIndex(mCameraMenuOptionEntity.getOptionIndex());
				    }
				}
			}
			result = true;
		}
		return result;
	}
	
	public boolean removeMenuOptionItems(String key, String... itemValues){
		// Each value the entity removes also removes the list view at the same index, then the
		// highlight and the item are refreshed; unknown values are skipped.
		boolean result = false;
		if(getOptionKey().equals(key)){
			Log.v(TAG, "removeMenuOptionItems(), key: " + key);
			if(mCameraMenuOptionEntity != null){
				if(itemValues != null && itemValues.length > 0){
					for(int i = 0; i < itemValues.length; i++){
						int optionItemIndex = mCameraMenuOptionEntity.removeOptionItem(itemValues[i]);
						if(optionItemIndex >= 0){
							if(mOptionItemList != null){
								mOptionItemList.removeOptionItem(optionItemIndex);
								mOptionItemList.setSelectItemIndex(mCameraMenuOptionEntity.getOptionIndex());
							}
							updateMenuOptionView();
						}
					}
				}
			}
			result = true;
		}
		return result;
	}
	
	public boolean addContainMenuOption(String key, int visible){
		// The preference is reloaded and the removed flag cleared before setVisibility, which
		// still hides an option with no values.
		boolean result = false;
		if(getOptionKey().equals(key)){
			reloadPreference();
			mMenuItemRemoved = false;
			setVisibility(visible);
			result = true;
		}
		return result;
	}
	
	public boolean removeMenuOption(String key){
		// Only sets the flag; the item is hidden by the next setVisibility call.
		boolean result = false;
		if(getOptionKey().equals(key)){
			mMenuItemRemoved = true;
			result = true;
		}
		return result;
	}
	
	public boolean reloadPreference(String key){
		// Reloads only on a key match, and says whether the key matched.
		boolean result = false;
		if(getOptionKey().equals(key)){
			reloadPreference();
			result = true;
		}
		return result;
	}
	
	public void reloadPreference(){
		Log.v(TAG, "reloadPreference(), key: " + getOptionKey() + ", mOverrided: " + mOverrided);
		// Skipped while overridden, so a value forced by disableMenuOption is not replaced by the
		// stored preference.
		if(mCameraMenuOptionEntity != null && !mOverrided){
			 mCameraMenuOptionEntity.reloadOptionValue();
			 updateMenuOptionView();
			 if(mOptionItemList != null){
				 mOptionItemList.setSelectItemIndex(mCameraMenuOptionEntity.getOptionIndex());
			 }
		}
	}

	public void showPopUpWindowBegin(String which){
		// Refreshes the item as any pop-up starts to show; which is not used.
		updateMenuOptionView();
	}

	public void showPopUpWindowEnd(String which){
		
	}

	public void hidePopUpWindowBegin(String which){
		
	}

	public void hidePopUpWindowEnd(String which){
		// Refreshes the item once any pop-up has finished hiding.
		updateMenuOptionView();
	}

	/**
	 * List item layout with no padding and zero width; only the height comes from a dimension
	 * resource.
	 */
	public class PuckerOptionItemLayoutListenerImpl implements BasicItemView.ItemViewLayoutListener{

		public int getPaddingLeft() {
			return 0;
		}

		public int getPaddingRight() {
			return 0;
		}

		public int getPaddingTop() {
			return 0;
		}

		public int getPaddingBottom() {
			return 0;
		}

		public int getLayoutWidth() {
			return 0;
		}

		public int getLayoutHeight() {
			return mContext.getResources().getDimensionPixelSize(R.dimen.dialog_option_item_height);
		}

		public int getPaddingIconText() {
			return 0;
		}
	}
	
	/**
	 * Text sizes and colours for the pop-up list items, all read from resources on each call.
	 */
	private class PuckerItemTextListenerImpl implements BasicItemView.ItemTextListener{

		public float getItemTitleSize() {
			return mContext.getResources().getDimension(R.dimen.setting_menu_title_size);
		}

		public float getItemTextSize() {
			return mContext.getResources().getDimension(R.dimen.setting_menu_value_text_size);
		}

		public int getItemTitleColor() {
			return mContext.getResources().getColor(R.color.setting_menu_title_color);
		}

		public int getItemTextNormalColor() {
			return mContext.getResources().getColor(R.color.pucker_list_item_text_color);
		}

		public int getItemTextSelectColor() {
			return mContext.getResources().getColor(R.color.pucker_list_item_text_color_select);
		}
	}
}
