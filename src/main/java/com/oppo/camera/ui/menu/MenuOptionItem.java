/*
 * Owns one menu item view of a kind chosen by setItemType(), and forwards content, layout, state
 * and rotation calls to it. Every forwarder checks for a missing view, so calls made before
 * setItemType() or after release() are ignored. Size getters return 0 in that case. The item
 * registers itself as the view's click, touch and (for switches) state listener. It turns clicks
 * into OnItemClickListener.onItemClick(this). The expected order is setItemType(), then content
 * setters, then addItemViewToParent(), and finally release() or releaseView().
 */
package com.oppo.camera.ui.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MenuOptionItem implements View.OnClickListener, BasicItemView.OnTouchEventListener,
		SlideSwitchView.SwitchStateChangeListener {
	private static final String TAG = "MenuOptionItem";
	
	public static final int ITEM_TYPE_ROTATION_ICON_TEXT = 0; 
	public static final int ITEM_TYPE_ICON_TEXT = 1;
	public static final int ITEM_TYPE_SWITCH_TEXT = 2;
	public static final int ITEM_TYPE_TITLE_VALUE = 3;
	public static final int ITEM_TYPE_SINGLE_TEXT = 4;
	
	/**
	 * Group type values are only stored and returned here, so callers can sort items into groups.
	 */
	public static final int OPTION_ITEM_GROUP_TYPE_NOMAL = 0;
	public static final int OPTION_ITEM_GROUP_TYPE_MAIN = 1;
	public static final int OPTION_ITEM_GROUP_TYPE_SHUTTER = 2;
	public static final int OPTION_ITEM_GROUP_TYPE_ASSISTANT = 3;
	public static final int OPTION_ITEM_GROUP_TYPE_EXTEND = 4;
	
	protected BasicItemView mOptionItemView = null;
	
	protected Context mContext = null;
	
	private ViewGroup mParentView = null;
	
	/**
	 * Text most recently set through setOptionItemText(). setOptionItemValue() does not update it.
	 */
	private String mOptionItemValueName = null;
	
	private OnItemClickListener mOnItemClickListener = null;
	
	private int mOptionItemGroupType = OPTION_ITEM_GROUP_TYPE_NOMAL;
	
	public MenuOptionItem(Context context) {
		mContext = context;
		mOptionItemGroupType = OPTION_ITEM_GROUP_TYPE_NOMAL;
	}
	
	public void setItemType(int itemType) {
		setItemType(itemType, null);
	}
	
	public void setItemType(int itemType, BasicItemView.ItemTextListener itemTextListener) {
		Log.v(TAG, "setItemType(), itemType: " + itemType);
		switch(itemType) {
		case ITEM_TYPE_ROTATION_ICON_TEXT:
			// Each type creates a different view class. A repeated call replaces the view
			// reference, and the listeners below are attached to the new view.
			mOptionItemView = new RotationOptionItemView(mContext);
			break;
			
		case ITEM_TYPE_ICON_TEXT:
			mOptionItemView = new IconTextItemView(mContext);
			break;
			
		case ITEM_TYPE_SWITCH_TEXT:
			mOptionItemView = new SwitchOptionItemView(mContext);
			((SwitchOptionItemView) mOptionItemView).setSwitchStateChangeListener(this);
			break;
		
		case ITEM_TYPE_TITLE_VALUE:
			mOptionItemView = new TitleValueNameView(mContext);
			break;
			
		case ITEM_TYPE_SINGLE_TEXT:
			mOptionItemView = new SingleTextItemView(mContext);
			break;
			
		default:
			break;
		}
		
		mOptionItemView.setItemTextListener(itemTextListener);
		mOptionItemView.setOnClickListener(this);
		mOptionItemView.setOnTouchEventListener(this);
	}
	
	public void setOptionItemGroupType(int optionItemGroupType) {
		mOptionItemGroupType = optionItemGroupType;
	}
	
	public int getOptionItemGroupType() {
		return mOptionItemGroupType;
	}
	
	public void setOptionItemValue(String optionItemValue) {
		if(mOptionItemView != null) {
			mOptionItemView.setItemValue(optionItemValue);
		}
	}
	
	public String getOptionItemValueName() {
		return mOptionItemValueName;
	}
	
	public void setOptionItemTitle(String titleName) {
		if(mOptionItemView != null) {
			mOptionItemView.setTitleText(titleName);
		}
	}
	
	public void setOptionItemTitle(int titleNameId) {
		if(mOptionItemView != null) {
			mOptionItemView.setTitleText(mContext.getResources().getString(titleNameId));
		}
	}
	
	public void setOptionItemText(int textId) {
		if(mOptionItemView != null) {
			mOptionItemValueName = mContext.getResources().getString(textId);
			mOptionItemView.setItemText(mOptionItemValueName);
		}
	}
	
	public void setOptionItemText(String optionItemTextContent) {
		if(mOptionItemView != null) {
			mOptionItemValueName = optionItemTextContent;
			mOptionItemView.setItemText(optionItemTextContent);
		}
	}
	
	public void setImageIcon(Bitmap bitmap) {
		if(mOptionItemView != null) {
			mOptionItemView.setImageIcon(bitmap);
		}
	}
	
	public void setImageIcon(int resId) {
		// Resource id 0 is skipped, so no decode is attempted for it.
		if(resId != 0) {
			if(mOptionItemView != null) {
				mOptionItemView.setImageIcon(BitmapFactory.decodeResource(mContext.getResources(), resId));
			}
		}
	}
	
	public void setHightLightIcon(Bitmap bitmap) {
        if(mOptionItemView != null) {
            mOptionItemView.setHightLightIcon(bitmap);
        }
    }
	
	public void setHightLightIcon(int resId) {
        if(mOptionItemView != null) {
            mOptionItemView.setHightLightIcon(BitmapFactory.decodeResource(mContext.getResources(), resId));
        }
    }
	
	public void needAddBracket(boolean isNeed) {
		if(mOptionItemView != null) {
			mOptionItemView.needAddBracket(isNeed);
		}
	}
	
	public interface OnItemClickListener {
		void onItemClick(MenuOptionItem optionItem);
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}
	
	public void setItemViewLayoutListener(BasicItemView.ItemViewLayoutListener itemViewLayoutListener) {
		if(mOptionItemView != null) {
			mOptionItemView.setItemViewLayoutListener(itemViewLayoutListener);
		}
	}
	
	public void setItemTextListener(BasicItemView.ItemTextListener itemTextListener) {
		if(mOptionItemView != null) {
			mOptionItemView.setItemTextListener(itemTextListener);
		}
	}
	
	public void addItemViewToParent(ViewGroup parentView) {
		Log.v(TAG, "addItemViewToParent()");
		if(parentView != null) {
			if(mOptionItemView != null) {
				try {
					// The parent is recorded before addView, so it is kept even if addView throws.
					// Any exception, such as the view already having a parent, is logged and
					// swallowed.
					mParentView = parentView;
					mParentView.addView(mOptionItemView);
				}catch (Exception e) {
					Log.v(TAG, "addItemViewToParent(), Exception: " + e.toString());
				}
			}
		}
	}
	
	protected void removeItemViewFromParent() {
		// The view is released, removed from the recorded parent if there is one, and dropped.
		if(mOptionItemView != null) {
			// The view releases its own children first. It is then detached from the parent it was
			// added to, if any.
			mOptionItemView.release();
			if(mParentView != null) {
				mParentView.removeView(mOptionItemView);
			}
			mOptionItemView = null;
		}
		mParentView = null;
	}
	
	public boolean getSubMenuState() {
		return mOptionItemView != null ? mOptionItemView.getSubMenuState() : false;
	}
	
	public int getSubMenuAnimationState() {
		return mOptionItemView != null ? mOptionItemView.getSubMenuAnimationState() : 0;
	}
	
	public int getOptionItemWidth() {
		return mOptionItemView != null ? mOptionItemView.getViewWidth() : 0;
	}
	
	public int getOptionItemHeight() {
		return mOptionItemView != null ? mOptionItemView.getViewHeight() : 0;
	}
	
	public void setItemViewBgColor(int nomalColor, int pressColor) {
		if(mOptionItemView != null) {
			mOptionItemView.setItemViewBgColor(nomalColor, pressColor);
		}
	}
	
	public void layout(int left, int top, int right, int bottom) {
		if(mOptionItemView != null) {
			mOptionItemView.layout(left, top, right, bottom);
		}
	}
	
	public void setOrientation(int degree, boolean animation) {
		if(mOptionItemView != null) {
			mOptionItemView.setOrientation(degree, animation);
		}
	}
	
	public void setViewEnabled(boolean enabled, boolean child_lock_ashed) {
		if(mOptionItemView != null) {
			mOptionItemView.setViewEnabled(enabled, child_lock_ashed);
		}
	}
	
	public void setSelectState(boolean isSelected) {
		if(mOptionItemView != null) {
			mOptionItemView.setSelectState(isSelected);
		}
	}
	
	public void setVisibility(int visibility) {
		if(mOptionItemView != null) {
			mOptionItemView.setVisibility(visibility);
		}
	}
	
	public int getVisibility() {
		return mOptionItemView != null ? mOptionItemView.getVisibility() : View.GONE;
	}
	
	public boolean isShown() {
		return mOptionItemView != null ? mOptionItemView.isShown() : false;
	}
	 
	/**
	 * Returns the item's computed content size from getViewWidth(), not the Android measure pass;
	 * it is the same as getOptionItemWidth().
	 */
	public int getMeasuredWidth() {
		return mOptionItemView != null ? mOptionItemView.getViewWidth() : 0;
	}
	
	public int getMeasuredHeight() {
		return mOptionItemView != null ? mOptionItemView.getViewHeight() : 0;
	}
	
	/**
	 * Both release paths detach the view and drop the context. This one also forgets the value
	 * name, while releaseView() keeps it readable.
	 */
	public void release() {
		removeItemViewFromParent();
		
		mContext = null;
		mOptionItemValueName = null;
	}
	
	public void releaseView() {
		removeItemViewFromParent();
		
		mContext = null;
	}

	@Override
	public void onClick(View v) {
		if(mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(this);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns false and takes no action, so it claims no touch events.
		return false;
	}

	@Override
	public void onSwitchStateChange(boolean isOn) {
	}
}
