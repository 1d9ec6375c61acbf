/*
 * Abstract base for menu item views, based on RelativeLayout. It holds the context, an optional
 * touch listener and two providers for layout and text metrics. Most setters are empty hooks that
 * subclasses may override, so calling one on a subclass that does not override it does nothing.
 * Subclasses must supply their size and an enabled state.
 */
package com.oppo.camera.ui.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public abstract class BasicItemView extends RelativeLayout {
    private static final String TAG = "BasicItemView";
    protected Context mContext = null;
    protected ItemViewLayoutListener mItemViewLayoutListener = null;
    protected ItemTextListener mItemTextListener = null;
    private OnTouchEventListener mTouchEventListener = null;
    /**
     * Screen size in pixels, read once in the constructor, so it does not follow a later change of
     * display size or rotation.
     */
    protected final int SCREEN_WIDTH;
    protected final int SCREEN_HEIGHT;

    public BasicItemView(Context context) {
        this(context, null);
    }

    public BasicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        SCREEN_WIDTH  = mContext.getResources().getDisplayMetrics().widthPixels;
        SCREEN_HEIGHT = mContext.getResources().getDisplayMetrics().heightPixels;
    }

    public abstract int getViewHeight();

    public abstract int getViewWidth();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mTouchEventListener != null) {
            // The listener gets the event first. If it returns true, the default handling is
            // skipped; otherwise RelativeLayout handles the event as usual.
            return mTouchEventListener.onTouchEvent(event) ? true : super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Empty default; only subclasses that draw a background or text give these setters an effect.
     */
    public void setItemViewBgColor(int normalColor, int pressedColor) {
    }

    public void setImageIcon(Bitmap image) {
    }

    public void setHightLightIcon(Bitmap image) {
    }

    public void setTitleText(String title) {
    }

    public void setItemText(String text) {
    }

    public void setItemValue(String valueText) {
    }

    public void setItemValueWithAnmiation(String value) {
    }

    public void setSelectState(boolean selected) {
    }

    public abstract void setViewEnabled(boolean enabled, boolean isNeedAshed);

    public void setOrientation(int orientation, boolean animation) {
    }

    public void needAddBracket(boolean needbracket) {
    }

    /**
     * Defaults: no sub-menu and animation state 0 unless a subclass reports otherwise.
     */
    public boolean getSubMenuState(){
        return false;
    }

    public int getSubMenuAnimationState(){
        return 0;
    }

    public void setItemViewLayoutListener(ItemViewLayoutListener listener) {
        mItemViewLayoutListener = listener;
    }

    public void setItemTextListener(ItemTextListener listener) {
        mItemTextListener = listener;
    }

    public void setOnTouchEventListener(OnTouchEventListener listener) {
        mTouchEventListener = listener;
    }

    public void addOptionListToIndicator(BasicOptionItemList optionList){
    }

    /**
     * Drops the context and all listener references. After this, touch events fall back to default
     * handling.
     */
    public void release(){
        mContext = null;
        mItemViewLayoutListener = null;
        mTouchEventListener = null;
        mItemTextListener = null;
    }

    public interface OnTouchEventListener {
        boolean onTouchEvent(MotionEvent event);
    }

    /**
     * Supplies the size and paddings an item view lays itself out with, including the gap between
     * icon and text.
     */
    public interface ItemViewLayoutListener {
        public int getLayoutWidth();

        public int getLayoutHeight();

        public int getPaddingLeft();

        public int getPaddingRight();

        public int getPaddingTop();

        public int getPaddingBottom();

        public int getPaddingIconText();
    }

    /**
     * Supplies the title and text colours and sizes, with separate colours for normal and selected
     * text.
     */
    public interface ItemTextListener {
        public int getItemTitleColor();

        public float getItemTitleSize();

        public float getItemTextSize();

        public int getItemTextNormalColor();

        public int getItemTextSelectColor();
    }

    @Override
    public void setContentDescription(CharSequence contentDescription) {
        super.setContentDescription(contentDescription);
    }
}
