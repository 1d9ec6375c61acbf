/*
 * A settings menu item that shows a title above either a value line or an expanded option list,
 * reports its own size and places those children itself. setTitleText and setItemText create their
 * TextViews on first use and measure them at once, so getViewWidth, getViewHeight and onLayout can
 * read measured sizes without a separate measure pass. While an attached option list is shown, it
 * takes the value line's place: onLayout hides the text and lays the list out below the title.
 * getViewHeight may also collapse the list and fade the text back in.
 */
package com.oppo.camera.ui.menu;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.oppo.camera.R;

public class TitleValueNameView extends BasicItemView {
    private static final String TAG = TitleValueNameView.class.getSimpleName();

    private TextView mItemTitleView = null;
    private TextView mItemTextView = null;
    /**
     * Gap between the title and the value, read from resources; it is counted in the height even
     * when one of the two texts does not exist.
     */
    private int mTitleAndTextPadding = 0;

    private BasicOptionItemList mOptionItemList = null;
    private Animation mAnimation = null;

    /**
     * Inset of the option list on both its left and right side, independent of the layout
     * listener's padding.
     */
    private final int mOptionPaddingLeft;

    public TitleValueNameView(Context context) {
        super(context);

        mTitleAndTextPadding = mContext.getResources().getDimensionPixelSize(R.dimen.setting_menu_title_value_padding);
        mOptionPaddingLeft = context.getResources().getDimensionPixelSize(R.dimen.dialog_option_padding_left);

        // Fade-in lasting 200 ms, played on the value text when getViewHeight collapses the option
        // list.
        mAnimation = new AlphaAnimation(0f, 1f);
        mAnimation.setDuration(200);
    }

    @Override
    public void setTitleText(String title) {
        if (mItemTitleView == null) {
            mItemTitleView = new TextView(mContext);
            mItemTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItemTextListener.getItemTitleSize());
            mItemTitleView.setTextColor(mItemTextListener.getItemTitleColor());
            addView(mItemTitleView);

            // The title copies the view's enabled state only at creation, because setEnabled
            // reaches the title only if it already exists; a disabled view gives it alpha 0.5.
            boolean isEnable = isEnabled();
            mItemTitleView.setEnabled(isEnable);
            mItemTitleView.setAlpha(isEnable ? 1.0f : 0.5f);
        }

        mItemTitleView.setText(title);
        // Measured here so the width and height getters see the new text's size right after it is
        // set.
        mItemTitleView.measure(SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    @Override
    public void setItemText(String text) {
        if (mItemTextView == null) {
            mItemTextView = new TextView(mContext);
            mItemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItemTextListener.getItemTextSize());
            mItemTextView.setTextColor(mItemTextListener.getItemTextNormalColor());
            addView(mItemTextView);

            // setEnabled never updates the value text, so its enabled flag comes only from this
            // creation-time copy; its alpha can change later through setViewEnabled.
            boolean isEnable = isEnabled();
            mItemTextView.setEnabled(isEnable);
            mItemTextView.setAlpha(isEnable ? 1.0f : 0.5f);
        }

        mItemTextView.setText(text);
        mItemTextView.measure(SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    @Override
    public boolean getSubMenuState() {
        // True only when a list has been attached and is currently shown; with no list, the sub
        // menu counts as closed.
        return mOptionItemList != null && mOptionItemList.isShown();
    }

    @Override
    public int getSubMenuAnimationState() {
        // An attached list reports its own animation type; without one, the base class answer is
        // used.
        if (mOptionItemList != null) {
            return mOptionItemList.getAnimationType();
        }
        return super.getSubMenuAnimationState();
    }

    @Override
    public void addOptionListToIndicator(BasicOptionItemList optionItemList) {
        // A null argument is ignored and leaves any earlier list in place.
        if (optionItemList != null) {
            mOptionItemList = optionItemList;

            addView(mOptionItemList);
        }
    }

    @Override
    public int getViewWidth() {
        // Width is the widest of the title, the text and a shown list, plus left and right
        // padding, and at least the layout width. Example: title 120, text 80, list hidden,
        // padding 16 + 16 gives 152, which a layout width of 200 raises to 200.
        int measuredWidth = 0;

        if (mItemTitleView != null) {
            measuredWidth = mItemTitleView.getMeasuredWidth();
        }

        if (mItemTextView != null) {
            int width = mItemTextView.getMeasuredWidth();
            if (measuredWidth <= width) {
                measuredWidth = width;
            }
        }

        if (mOptionItemList != null && mOptionItemList.isShown()) {
            int width = mOptionItemList.getItemsMeasureWidth();
            if (measuredWidth <= width) {
                measuredWidth = width;
            }
        }

        if (mItemViewLayoutListener != null) {
            measuredWidth += mItemViewLayoutListener.getPaddingLeft();
            measuredWidth += mItemViewLayoutListener.getPaddingRight();
            if (measuredWidth <= mItemViewLayoutListener.getLayoutWidth()) {
                measuredWidth = mItemViewLayoutListener.getLayoutWidth();
            }
        }

        return measuredWidth;
    }

    @Override
    public int getViewHeight() {
        // The padding is counted first, so an empty view still has that height before the
        // listener's padding and minimum height are applied.
        int measuredHeight = mTitleAndTextPadding;

        if (mItemTitleView != null) {
            measuredHeight += mItemTitleView.getMeasuredHeight();
        }

        // A shown list replaces the text's height with its own items' height.
        if (mOptionItemList != null && mOptionItemList.isShown()) {
            measuredHeight += mOptionItemList.getItemsMeasureHeight();

            if (mItemViewLayoutListener != null && mItemTextView != null && mItemTitleView != null) {
                // Adds half the space left in the layout height after the title, text and gap.
                // Example: layout 100, title 30, text 20, gap 10 gives (100-30-20-10)/2 = 20. The
                // result is negative when the content is taller than the layout.
                int topOffset = (mItemViewLayoutListener.getLayoutHeight() - mItemTitleView.getMeasuredHeight() -
                        mItemTextView.getMeasuredHeight() - mTitleAndTextPadding) / 2;
                measuredHeight += topOffset;
            }
        } else if (mItemTextView != null) {
            measuredHeight += mItemTextView.getMeasuredHeight();
        }

        if (mItemViewLayoutListener != null) {
            measuredHeight += mItemViewLayoutListener.getPaddingTop();
            measuredHeight += mItemViewLayoutListener.getPaddingBottom();

            // With the list collapsed, the height is raised to at least the layout height.
            if (mOptionItemList == null || !mOptionItemList.isShown()) {
                if (measuredHeight <= mItemViewLayoutListener.getLayoutHeight()) {
                    measuredHeight = mItemViewLayoutListener.getLayoutHeight();
                }
            } else {
                // Asking for the height has side effects here. With animation type 2 and a total
                // below the layout height, the list is hidden without animation, the text is shown
                // with the fade, and the layout height is returned.
                if (mOptionItemList.getAnimationType() == 2 &&
                        measuredHeight < mItemViewLayoutListener.getLayoutHeight()) {
                    mOptionItemList.hidePopUpWindowWithNoAnimation();
                    if (mItemTextView != null) {
                        mItemTextView.setVisibility(View.VISIBLE);
                        mItemTextView.startAnimation(mAnimation);
                    }
                    measuredHeight = mItemViewLayoutListener.getLayoutHeight();
                }
            }
        }
        return measuredHeight;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mItemTitleView != null) {
            mItemTitleView.setEnabled(enabled);
        }
        // Clicks are accepted only while the view is enabled.
        setClickable(enabled);
    }

    @Override
    public void setViewEnabled(boolean enabled, boolean ashed) {
        setEnabled(enabled);

        // Greying applies only when the view is disabled and ashing is requested. (false, true)
        // gives alpha 0.5; (false, false) and any enabled call give 1.0.
        boolean enableAsh = !enabled && ashed;
        if (mItemTitleView != null) {
            mItemTitleView.setAlpha(enableAsh ? 0.5f : 1.0f);
        }

        if (mItemTextView != null) {
            mItemTextView.setAlpha(enableAsh ? 0.5f : 1.0f);
        }

        setAlpha(enableAsh ? 0.5f : 1.0f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int listWidth;
        int listLeft;
        int viewWidth = right - left;
        int viewHeight = bottom - top;
        // The title, gap and text form one block that is centred vertically.
        int maxItemViewHeight = mTitleAndTextPadding;
        if (mItemViewLayoutListener != null) {
            viewWidth -= mItemViewLayoutListener.getPaddingLeft();
            viewWidth -= mItemViewLayoutListener.getPaddingRight();
            viewHeight -= mItemViewLayoutListener.getPaddingTop();
            viewHeight -= mItemViewLayoutListener.getPaddingBottom();
        }

        if (mItemTitleView != null) {
            maxItemViewHeight += mItemTitleView.getMeasuredHeight();
        }

        if (mItemTextView != null) {
            maxItemViewHeight += mItemTextView.getMeasuredHeight();
        }

        // Without a layout listener, the block is centred in the padded height. With one, it is
        // centred in the listener's layout height and shifted by the top padding. Example: layout
        // 100, block 60, top padding 8 gives 20 + 8 = 28.
        int yOffset = (viewHeight - maxItemViewHeight) / 2;
        int xOffset = 0;
        if (mItemViewLayoutListener != null) {
            yOffset = (mItemViewLayoutListener.getLayoutHeight() - maxItemViewHeight) / 2;
            xOffset = mItemViewLayoutListener.getPaddingLeft();
            yOffset += mItemViewLayoutListener.getPaddingTop();
        }
        if (mItemTitleView != null) {
            // The right edge is the width minus both paddings, so the text is clipped to the
            // padded area.
            mItemTitleView.layout(xOffset, yOffset, viewWidth, yOffset + mItemTitleView.getMeasuredHeight());
            yOffset += mItemTitleView.getMeasuredHeight();
            yOffset += mTitleAndTextPadding;
        }

        if (mOptionItemList != null && mOptionItemList.isShown()) {
            if (mItemTextView != null) {
                // The value text is removed from layout while the list is shown. The list runs
                // from below the title down to the padded height.
                mItemTextView.setVisibility(View.GONE);
            }

            // The list spans the full width minus the option inset on each side. Example: width
            // 300, inset 24 gives left 24, width 252 and right 276.
            listWidth = right - left - (mOptionPaddingLeft * 2);
            listLeft = mOptionPaddingLeft;
            mOptionItemList.layout(listLeft, yOffset, listLeft + listWidth, viewHeight);
        } else if (mItemTextView != null) {
            // Visibility is restored here because an earlier pass with the list shown set the text
            // to GONE.
            mItemTextView.setVisibility(View.VISIBLE);

            mItemTextView.layout(xOffset, yOffset, viewWidth, yOffset + mItemTextView.getMeasuredHeight());
        }
    }

    @Override
    public void release() {
        // Clearing the title and text references makes later setTitleText and setItemText calls
        // build new TextViews. The option list is only detached from this view.
        if (mItemTitleView != null) {
            removeView(mItemTitleView);
            mItemTitleView = null;
        }

        if (mItemTextView != null) {
            removeView(mItemTextView);
            mItemTextView = null;
        }

        if (mOptionItemList != null) {
            removeView(mOptionItemList);
        }

        mAnimation = null;
        super.release();
    }
}
