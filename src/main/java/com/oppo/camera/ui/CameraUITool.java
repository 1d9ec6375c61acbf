package com.oppo.camera.ui;

import android.graphics.Paint;
import android.util.Log;
import android.widget.TextView;

import com.oppo.camera.ui.menu.CameraMenuOptionInfo;
import com.oppo.camera.ui.menu.OptionItemInfo;

import java.util.ArrayList;

/**
 * This class is to support main UI
 */
public class CameraUITool {
	/**
	 * Helpers for finding option items by value or display name and for checking that menu options
	 * and items are complete.
	 */
	private static final String TAG = "CameraUITool";
	
	/**
	 * Find the index of the searched item in the items.
	 * @param value the searched item
	 * @param items items
	 * @return if not exist return -1, otherwise return the index of the searched item
	 */
	public static int findIndexOfValue(String value, ArrayList<OptionItemInfo> items) {
	    // A null value never matches, not even an item whose value is null. A null list gives -1.
	    if (value == null || items == null) {
	        return -1;
	    }
	    // The scan returns the first match, so with duplicate values the lowest index wins.
	    for (int i = 0; i < items.size(); i++) {
	    	OptionItemInfo item = items.get(i);
	        if (equals(value, item.getItemValue())) {
	            return i;
	        }
	    }
	    return -1;
	}
	
	/**
	 * Find the index of the searched item in the items.
	 * @param value the searched item
	 * @param items items
	 * @return if not exist return -1, otherwise return the index of the searched item
	 */
	public static int findIndexOfValueName(String value, ArrayList<OptionItemInfo> items) {
	    // Same as findIndexOfValue, but compares the display name instead of the value.
	    if (value == null || items == null) {
	        return -1;
	    }
	    for (int i = 0; i < items.size(); i++) {
	    	OptionItemInfo item = items.get(i);
	        if (equals(value, item.getItemValueName())) {
	            return i;
	        }
	    }
	    return -1;
	}
	
	/**
	 * Compare two objects, determine whether equal
	 * @param object object1
	 * @param other object2
	 */
	public static boolean equals(Object object, Object other) {
	    // The reference check makes two nulls equal. Otherwise the first object's equals decides,
	    // so (null, "a") is false.
	    return (object == other) || (object != null && object.equals(other));
	}

	/**
	 * Check whether the searched item is in the items.
	 * @param value the searched item
	 * @param items items
	 * @return true if an item has the searched value, otherwise false
	 */
	public static boolean findValueInList(String value, ArrayList<OptionItemInfo> items) {
        // A null value or list gives false, so a null value is never reported as present.
        if (value == null || items == null) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
        	OptionItemInfo item = items.get(i);
            if (equals(value, item.getItemValue())) {
                return true;
            }
        }
        return false;
	}

	/**
	 * An option is valid only with a non-empty key and at least one item. The title is optional.
	 */
	public static boolean checkCameraMenuOptionInfo(CameraMenuOptionInfo cameraMenuOptionInfo) {
		if (cameraMenuOptionInfo == null) {
			Log.v(TAG, "checkCameraMenuOptionInfo(), mCameraMenuOptionInfo is null.");
			return false;
		}

		if (cameraMenuOptionInfo.getOptionKey() == null || cameraMenuOptionInfo.getOptionKey().equals("")) {
			Log.v(TAG, "checkCameraMenuOptionInfo(), mCameraMenuOptionInfo.mOptionKey is null.");
			return false;
		}

		if (cameraMenuOptionInfo.getOptionItems() == null
				|| cameraMenuOptionInfo.getOptionItems().size() <= 0) {
			Log.v(TAG, "checkCameraMenuOptionInfo(), mCameraMenuOptionInfo has no items.");
			return false;
		}

		// A missing title is only logged, it does not make the option invalid
		if (cameraMenuOptionInfo.getOptionTitle() == null || cameraMenuOptionInfo.getOptionTitle().equals("")) {
			Log.v(TAG, "checkCameraMenuOptionInfo(), mCameraMenuOptionInfo.mOptionTitle is null.");
		}

		return true;
	}

	/**
	 * An item is valid only with a non-empty value, a non-empty value name and an icon.
	 */
	public static boolean checkOptionItemInfo(OptionItemInfo optionItemInfo) {
		if (optionItemInfo == null) {
			Log.v(TAG, "checkOptionItemInfo(), optionItemInfo is null");
			return false;
		}

		if (optionItemInfo.getItemValue() == null || optionItemInfo.getItemValue().equals("")) {
			Log.v(TAG, "checkOptionItemInfo(), optionItemInfo value is null:" + optionItemInfo.getItemValue());
			return false;
		}

		if (optionItemInfo.getItemValueName() == null || optionItemInfo.getItemValueName().equals("")) {
			Log.v(TAG, "checkOptionItemInfo(), optionItemInfo value name is null");
			return false;
		}

		if (optionItemInfo.getItemIcon() == null) {
			Log.v(TAG, "checkOptionItemInfo(), optionItemInfo icon is null");
			return false;
		}

		return true;
	}

	/**
	 * Returns the pixel width of the text alone as drawn with the view's paint, truncated to int,
	 * so padding and drawables are not included. A null view or empty text gives 0.
	 */
	public static int getTextViewWidth(TextView textView) {
		int textViewWidth = 0;
		if (textView != null) {
			String textString = textView.getText().toString();
			if (textString != null && !textString.equals("")) {
				Paint paint = textView.getPaint();
				textViewWidth = (int) paint.measureText(textString);
			}
		}
		return textViewWidth;
	}
}
