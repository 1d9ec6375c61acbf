package com.oppo.camera.ui.menu;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Item with single TextView
 *
 */
public class SingleTextItemView extends BasicItemView {
    private static final String TAG = "SingleTextItemView";
    
    private TextView mItemTextView = null;
    private boolean mNeedAddBracket = false;
   
    public SingleTextItemView(Context context) {
        super(context);
    }
    
    @Override
    public void needAddBracket(boolean isNeed) {
        mNeedAddBracket = isNeed;
    }
    
    /**
     * @description obtain the width of this item
     * @return the actual width of this item
     */
    @Override
    public int getViewWidth() {
        /** correct the width of this item with the parent*/
        int width = 0;
        if (mItemTextView != null) {
            width = mItemTextView.getMeasuredWidth();
        }
        if (mItemViewLayoutListener != null) {
            width += mItemViewLayoutListener.getPaddingLeft();
            width += mItemViewLayoutListener.getPaddingRight();
            // The width is the measured text plus horizontal padding, but never less than the
            // listener's layout width. For example, text 80 + padding 10 + 10 = 100, with layout
            // width 120, returns 120.
            if (width <= mItemViewLayoutListener.getLayoutWidth()) {
                width = mItemViewLayoutListener.getLayoutWidth();
            }
        }
        return width;
    }
    
    /**
     * @description obtain the height of this item
     * @return the actual height of this item
     */
    @Override
    public int getViewHeight() {
        /** correct the height of this item with the parent*/
        int height = 0;
        if (mItemTextView != null) {
            height = mItemTextView.getMeasuredHeight();
        }
        if (mItemViewLayoutListener != null) {
            height += mItemViewLayoutListener.getPaddingTop();
            height += mItemViewLayoutListener.getPaddingBottom();
            // Same floor rule as the width: text height plus vertical padding, raised to the
            // listener's layout height.
            if (height <= mItemViewLayoutListener.getLayoutHeight()) {
                height = mItemViewLayoutListener.getLayoutHeight();
            }
        }
        return height;
    }
    
    /**
     * @description set the text of this item
     */
    @Override
    public void setItemText(String text) {
        // The TextView is created lazily on the first call. mItemTextListener is used here without
        // a null check, so it must be set before the first setItemText.
        if (mItemTextView == null) {
            mItemTextView = new TextView(mContext);
            mItemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItemTextListener.getItemTextSize());
            mItemTextView.setTextColor(mItemTextListener.getItemTextNormalColor());
    	    addView(mItemTextView);
            
            // The new child takes the current enabled state. A disabled item is dimmed to 0.5 here
            // whatever isNeedAshed last was.
            boolean isEnable = isEnabled();
            mItemTextView.setEnabled(isEnable);
            mItemTextView.setAlpha(isEnable ? 1.0f : 0.5f);
        }
        
        // The bracket flag is read only when text is set. Calling needAddBracket later does not
        // reformat text already shown.
        if (mNeedAddBracket) {
            mItemTextView.setText(addBracketToString(text));
        } else {
            mItemTextView.setText(text);
        }
        // Measured right away so getViewWidth/getViewHeight give a size before any layout pass.
        mItemTextView.measure(SCREEN_WIDTH, SCREEN_HEIGHT);
    }
    
    /**
     * @description set the state of this item, normal or selected
     */
    @Override
    public void setSelectState(boolean isSelected) {
        if (mItemTextView != null) {
            mItemTextView.setTextColor(isSelected ? mItemTextListener.getItemTextSelectColor() : mItemTextListener.getItemTextNormalColor());
            mItemTextView.getPaint().setAntiAlias(true);
        }
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mItemTextView != null) {
            mItemTextView.setEnabled(enabled);
        }
        setClickable(enabled);
    }
    
    /**
     * @description set the state of this item. Enable or disable 
     * @param isEnabled enable this item if true 
     * @param isNeedAshed if true this item will look ashed when disabled, or nothing to change
     */
    @Override
    public void setViewEnabled(boolean isEnabled, boolean isNeedAshed) {
        setEnabled(isEnabled);
        
        // Dimming applies only when disabled, so enabling always restores full alpha.
        isNeedAshed = isNeedAshed && !isEnabled;
        
        if (mItemTextView != null) {
            mItemTextView.setAlpha(isNeedAshed ? 0.5f : 1.0f);
        }

        this.setAlpha(isNeedAshed ? 0.5f : 1.0f);
    }
    
    /**
     * @description measure the width and height of this item
     * @param widthMeasureSpec the measure width
     * @param heightMeasureSpec the measure height
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (mItemTextView != null) {
            mItemTextView.measure(widthMeasureSpec, heightMeasureSpec);
            width = mItemTextView.getMeasuredWidth();
            height = mItemTextView.getMeasuredHeight();
        }
        // Reports the bare text size without padding. Padding is added only in
        // getViewWidth/getViewHeight. With no text yet, the size is 0 x 0.
        setMeasuredDimension(width, height);
    }
    
    /**
     * @description layout the child view of this item
     * @param changed whether or not the position of the view has been changed
     * @param left left top x coordinate of this item
     * @param top left top y coordinate of this item
     * @param right right bottom x coordinate of this item
     * @param bottom right bottom y coordinate of this item
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mItemTextView != null) {
            int width = right - left;
            int height = bottom - top;
            int l = 0;
            int t = 0;
            
            if (mItemViewLayoutListener != null) {
                width -= mItemViewLayoutListener.getPaddingLeft();
                width -= mItemViewLayoutListener.getPaddingRight();
                height -= mItemViewLayoutListener.getPaddingTop();
                height -= mItemViewLayoutListener.getPaddingBottom();
                
                l = mItemViewLayoutListener.getPaddingLeft();
                t = mItemViewLayoutListener.getPaddingTop();
            }
            
            int viewWidth = mItemTextView.getMeasuredWidth();
            int viewHeight = mItemTextView.getMeasuredHeight();
            // Centers the text in the padded area, e.g. inner width 100 and text width 60 gives l
            // = paddingLeft + 20.
            l += (width - viewWidth) / 2;
            t += (height - viewHeight) / 2;
            
            mItemTextView.layout(l, t, l + viewWidth, t + viewHeight);
        }
    }
    
    /**
     * Wraps the text after the last space in full-width brackets, e.g. "ISO 100" becomes "ISO
     * （100）". Null, empty, no space, or a trailing space returns the input unchanged. Only the
     * last space splits, so "A B C" becomes "A B （C）".
     */
    private String addBracketToString(String oldString) {
        String newString = oldString;
        if (newString != null && !newString.equals("")) {
            int lastSpaceIndex = newString.lastIndexOf(" ");
            if ((lastSpaceIndex >= newString.length() - 1) || (lastSpaceIndex < 0)) {
                return newString;
            }
            String frontString = newString.substring(0, lastSpaceIndex);
            frontString = frontString + " ";
            frontString = frontString + "（" + newString.substring(lastSpaceIndex + 1) + "）";
            newString = frontString;
        }
        return newString;
    }
    
    /**
     * @description release the resource of this Item
     */
    @Override
    public void release() {
        // After release, the text view is recreated only by a later setItemText. Until then, the
        // null checks make the other calls no-ops.
        if (mItemTextView != null) {
            removeView(mItemTextView);
            mItemTextView = null;
        }
        super.release();
    }
}
