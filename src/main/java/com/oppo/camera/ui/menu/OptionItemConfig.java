/*
 * Holds one key with an ordered list of distinct option strings. addOptionItem() ignores
 * duplicates, and getSupportedList() returns the live list itself, not a copy.
 */
package com.oppo.camera.ui.menu;

import java.util.ArrayList;
import java.util.List;

public class OptionItemConfig {
	
	private static final String TAG = "OptionItemConfig";
	
	private String mKey = null;
	
	private List<String> mOptionItems = null;
	
	public OptionItemConfig() {
		mOptionItems = new ArrayList<String>();
	}
	
	public String getKey() {
		return mKey;
	}
	
	public void setKey(String key) {
		mKey = key;
	}
	
	public void addOptionItem(String item) {
		if(!mOptionItems.contains(item)) {
			mOptionItems.add(item);
		}
	}
	
	public List<String> getSupportedList(){
		return mOptionItems;
	}
	
	public void release() {
		if(mOptionItems != null) {
			// The list is emptied before being dropped, so any caller still holding it from
			// getSupportedList() also sees it empty.
			mOptionItems.clear();
			mOptionItems = null;
		}
		mKey = null;
	}
}
