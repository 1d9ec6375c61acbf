package com.oppo.camera.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.oppo.camera.R;

/**
 * Menu item view with a TextView and a SlideSwitchView
 * 
 * 
 */
public class SwitchOptionItemView extends BasicItemView {
    private static final String TAG = "SwitchOptionItemView";

    private static final String SETTING_ON = "on";

    private int mTouchSlop = 0;
    private int mTouchDownY = 0;
    private int mTouchColor = 0;

    private TextView mTitleTextView = null;
    private SlideSwitchView mSlideSwitchView = null;

    public SwitchOptionItemView(Context context) {
        this(context, null);
    }

    /**
     * The switch child exists from construction. The title view is created only by setTitleText.
     */
    public SwitchOptionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSlideSwitchView();
        /** Get the touck slop. */
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mTouchColor = context.getResources().getColor(R.color.setting_menu_title_bg_color);
    }

    /**
     * @description initialize the SlideView
     */
    private void initSlideSwitchView() {
        mSlideSwitchView = new SlideSwitchView(mContext);
        this.addView(mSlideSwitchView);
    }

    /**
     * @description obtain the height of this item
     * @return the actual height of this item
     */
    @Override
    public int getViewHeight() {
        int height = 0;
        if (mSlideSwitchView != null) {
            height = mSlideSwitchView.getSlideViewHeight();
        }
        if (mItemViewLayoutListener != null) {
            height += mItemViewLayoutListener.getPaddingTop();
            height += mItemViewLayoutListener.getPaddingBottom();
            if (height <= mItemViewLayoutListener.getLayoutHeight()) {
                height = mItemViewLayoutListener.getLayoutHeight();
            }
        }
        return height;
    }

    /**
     * @description obtain the width of this item
     * @return the actual width of this item
     */
    @Override
    public int getViewWidth() {
        // Width comes only from the listener's layout width, and is 0 without a listener. Content
        // size is ignored.
        int width = 0;
        if (mItemViewLayoutListener != null) {
            width = mItemViewLayoutListener.getLayoutWidth();
        }
        return width;
    }

    /**
     * @description handle the touch event, highlighting the item while pressed
     * @param event the MotionEvent to judge how to deal with the touch event
     * @return the result of the default touch handling
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Press highlight: DOWN shows the color, and MOVE keeps it only while the finger stays
        // within touch slop vertically. Any other action, such as UP or CANCEL, clears it. The
        // super result is always returned, so click handling is unchanged.
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.setBackgroundColor(mTouchColor);
                    mTouchDownY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(event.getY() - mTouchDownY) < mTouchSlop) {
                        this.setBackgroundColor(mTouchColor);
                    } else {
                        this.setBackgroundColor(0);
                    }
                    break;
                default:
                    this.setBackgroundColor(0);
                    break;
            }
        }
        return super.onTouchEvent(event);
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

        if (mTitleTextView != null) {
            // Plain pixel counts have zero MeasureSpec mode bits, so they act as UNSPECIFIED specs
            // and the title takes its natural size.
            mTitleTextView.measure(width, height);
            int textWidth = mTitleTextView.getMeasuredWidth();
            int textHeight = mTitleTextView.getMeasuredHeight();
            t += (height - textHeight) / 2;
            mTitleTextView.layout(l, t, l + textWidth, t + textHeight);
            // Restores t so the switch below is centered from the padded top, independent of the
            // title's height.
            t -= (height - textHeight) / 2;
        }

        if (mSlideSwitchView != null) {
            // Right-aligns the switch inside the padding: l = paddingLeft + innerWidth -
            // switchWidth.
            l += width - mSlideSwitchView.getSlideViewWidth();
            t += (height - mSlideSwitchView.getSlideViewHeight()) / 2;
            mSlideSwitchView.layout(l, t, l + mSlideSwitchView.getSlideViewWidth(), t + mSlideSwitchView.getSlideViewHeight());
        }
    }

    /**
     * @description release the resource of this item
     */
    @Override
    public void release() {
        if (mTitleTextView != null) {
            removeView(mTitleTextView);
            mTitleTextView = null;
        }
        // The switch is detached before its bitmaps are recycled, so it is no longer drawn as a
        // child.
        if (mSlideSwitchView != null) {
            removeView(mSlideSwitchView);
            mSlideSwitchView.release();
            mSlideSwitchView = null;
        }
        super.release();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (mSlideSwitchView != null) {
            mSlideSwitchView.setEnabled(enabled);
        }
        if (mTitleTextView != null) {
            mTitleTextView.setEnabled(enabled);
        }
    }

    /**
     * @description set the state of this item. Enable or disable
     * @param isEnabled enable this item if true
     * @param isNeedAshed if true this item will look ashed when disabled, or nothing to
     *            change
     */
    @Override
    public void setViewEnabled(boolean isEnabled, boolean isNeedAshed) {
        setEnabled(isEnabled);

        // Dimming applies only when disabled. The switch, the title and this view all get the same
        // alpha.
        isNeedAshed = isNeedAshed && !isEnabled;

        if (mSlideSwitchView != null) {
            mSlideSwitchView.setAlpha(isNeedAshed ? 0.5f : 1.0f);
        }
        if (mTitleTextView != null) {
            mTitleTextView.setAlpha(isNeedAshed ? 0.5f : 1.0f);
        }
        this.setAlpha(isNeedAshed ? 0.5f : 1.0f);
    }

    /**
     * @description set the current opiton value to display. there is no
     *              animation.
     * @param value the current option value to display
     */
    @Override
    public void setItemValue(String value) {
        if (mSlideSwitchView != null) {
            // Only the exact string "on" turns the switch on. Any other value, including null,
            // shows it off.
            mSlideSwitchView.setSwitchState(SETTING_ON.equals(value), false);
        }
    }

    /**
     * @description set the current opiton value to display. there is animation.
     * @param value the current option value to display
     */
    @Override
    public void setItemValueWithAnmiation(String value) {
        if (mSlideSwitchView != null) {
            mSlideSwitchView.setSwitchState(SETTING_ON.equals(value), true);
        }
    }

    /**
     * @description register a listener to listen to the state change of
     *              SwitchView
     * @param l the listener
     */
    public void setSwitchStateChangeListener(SlideSwitchView.SwitchStateChangeListener l) {
        if (mSlideSwitchView != null) {
            mSlideSwitchView.setSwitchStateChangeListener(l);
        }
    }

    /**
     * @description set the title text of this item
     */
    @Override
    public void setTitleText(String text) {
        if (mTitleTextView == null) {
            mTitleTextView = new TextView(mContext);
            // Title size and color are applied only if the text listener is set when the title is
            // first created.
            if (mItemTextListener != null) {
                mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItemTextListener.getItemTitleSize());
                mTitleTextView.setTextColor(mItemTextListener.getItemTitleColor());
            }
            addView(mTitleTextView);

            // A newly created title matches the item's current enabled state and is dimmed to 0.5
            // when disabled.
            boolean isEnable = isEnabled();
            mTitleTextView.setEnabled(isEnable);
            mTitleTextView.setAlpha(isEnable ? 1.0f : 0.5f);
        }
        mTitleTextView.setText(text);
    }
}
