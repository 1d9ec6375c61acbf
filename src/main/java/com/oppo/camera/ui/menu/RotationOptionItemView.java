/*
 * Wraps a single RotateIconTextView so a menu item can show an icon and text that rotate with the
 * device orientation. Setters, listener registrations and orientation changes are forwarded to
 * that child, and onLayout stretches it over the whole item. The item's size is the child's size
 * plus the padding from the layout listener kept in the base class, but never less than that
 * listener's layout size. An inner adapter gives the child its text size, color and target size,
 * read from the base-class listeners each time it is asked. After release the child is gone, and
 * the guarded forwarding methods do nothing.
 */
package com.oppo.camera.ui.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class RotationOptionItemView extends BasicItemView {
    private static final String TAG = "RotationOptionItemView";

    /**
     * The only child view. It is null after release, which is why each forwarding method checks
     * it.
     */
    private RotateIconTextView mIconTextView = null;
    /**
     * One adapter object serves as both the layout listener and the text-layout listener of the
     * child.
     */
    private LayoutListenerImpl mLayoutListenerImpl = null;

    public RotationOptionItemView(Context context) {
        super(context);
        mIconTextView = new RotateIconTextView(context);
        addView(mIconTextView);
        mLayoutListenerImpl = new LayoutListenerImpl();
    }

    @Override
    public void setImageIcon(Bitmap bitmap) {
        if (mIconTextView != null) {
            mIconTextView.setImageIcon(bitmap);
        }
    }

    @Override
    public void setItemText(String text) {
        if (mIconTextView != null) {
            mIconTextView.setImageText(text);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mIconTextView != null) {
            mIconTextView.setEnabled(enabled);
        }
    }

    @Override
    public void setViewEnabled(boolean enabled, boolean ashed) {
        setEnabled(enabled);
        boolean isAshed = false;
        // The item is greyed to half opacity only when it is disabled and asked to be ashed. An
        // enabled item stays fully opaque even when ashed is true.
        if (ashed && !enabled) {
            isAshed = true;
        } else {
            isAshed = false;
        }
        if (mIconTextView != null) {
            mIconTextView.setAlpha(isAshed ? 0.5f : 1f);
        }
        // Alpha is set on both the child and this view, and Android multiplies them, so a dimmed
        // item draws the child at 0.5 times 0.5, a quarter opacity.
        setAlpha(isAshed ? 0.5f : 1f);
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        if (mIconTextView != null) {
            mIconTextView.setOrientation(orientation, animation);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mIconTextView != null) {
            int width = r - l;
            int height = b - t;
            // The child fills the item from the item's own origin, so the item's position in its
            // parent does not enter the child's coordinates.
            mIconTextView.layout(0, 0, width, height);
        }
    }

    @Override
    public void setItemViewLayoutListener(ItemViewLayoutListener listener) {
        super.setItemViewLayoutListener(listener);
        if (mIconTextView != null) {
            // The base class keeps the listener passed in. The child gets the adapter, which reads
            // that stored listener whenever it asks for a size.
            mIconTextView.setLayoutListener(mLayoutListenerImpl);
        }
    }

    @Override
    public void setItemTextListener(ItemTextListener listener) {
        super.setItemTextListener(listener);
        if (mIconTextView != null) {
            mIconTextView.setTextLayoutListener(mLayoutListenerImpl);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        if (mIconTextView != null) {
            mIconTextView.setOnClickListener(listener);
        }
    }

    @Override
    public void setOnTouchEventListener(OnTouchEventListener listener) {
        super.setOnTouchEventListener(listener);
        if (mIconTextView != null) {
            mIconTextView.setOnTouchEventListener(listener);
        }
    }

    @Override
    public int getViewWidth() {
        int width = 0;
        if (mIconTextView != null) {
            width += mIconTextView.getViewWidth();
        }
        if (mItemViewLayoutListener != null) {
            width += mItemViewLayoutListener.getPaddingLeft();
            width += mItemViewLayoutListener.getPaddingRight();
            // The result is the larger of content plus padding and the listener's layout width. An
            // 80 px icon with 10 px padding on each side gives 100, which a 120 px layout width
            // raises to 120. Without a listener only the child's width is returned.
            width = (width <= mItemViewLayoutListener.getLayoutWidth()) ? mItemViewLayoutListener.getLayoutWidth() : width;
        }
        return width;
    }

    @Override
    public int getViewHeight() {
        int height = 0;
        if (mIconTextView != null) {
            height += mIconTextView.getViewHeight();
        }
        if (mItemViewLayoutListener != null) {
            height += mItemViewLayoutListener.getPaddingTop();
            height += mItemViewLayoutListener.getPaddingBottom();
            // Same rule as the width: 60 px of content plus 8 + 8 padding gives 76, which stays 76
            // against a 70 px layout height.
            height = (height <= mItemViewLayoutListener.getLayoutHeight()) ? mItemViewLayoutListener.getLayoutHeight() : height;
        }
        return height;
    }

    @Override
    public void setContentDescription(CharSequence contentDescription) {
        if (mIconTextView != null) {
            mIconTextView.setContentDescription(contentDescription);
        }
    }

    @Override
    public void release() {
        super.release();
        if (mIconTextView != null) {
            // The child is removed from this view before it is released and dropped.
            removeView(mIconTextView);
            mIconTextView.release();
            mIconTextView = null;
        }
        mLayoutListenerImpl = null;
    }

    /**
     * Reads values from the listeners stored in the base class on each call, and returns 0 for any
     * value whose listener has not been set.
     */
    private class LayoutListenerImpl implements RotateIconTextView.LayoutListener ,
            RotateIconTextView.TextLayoutListener {

        @Override
        public float getTextSize() {
            return (mItemTextListener != null) ? mItemTextListener.getItemTextSize() : 0;
        }

        @Override
        public int getTextColor() {
            return (mItemTextListener != null) ? mItemTextListener.getItemTextNormalColor() : 0;
        }

        @Override
        public int getMeasuredWidth() {
            return (mItemViewLayoutListener != null) ? mItemViewLayoutListener.getLayoutWidth() : 0;
        }

        @Override
        public int getMeasuredHeight() {
            return (mItemViewLayoutListener != null) ? mItemViewLayoutListener.getLayoutHeight() : 0;
        }
    }
}
