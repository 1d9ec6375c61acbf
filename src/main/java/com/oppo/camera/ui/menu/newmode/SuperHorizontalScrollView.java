package com.oppo.camera.ui.menu.newmode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view turned page by page: mTotalPages pages of equal width, mCurrentPage the
 * one shown (from 0). Subclasses move between pages in fling(); a release without a page change
 * springs back to the current page.
 */
public class SuperHorizontalScrollView extends HorizontalScrollView {
    protected int mTotalPages = 1;
    protected int mCurrentPage = 0;
    protected int mScreenWidth = 0;
    protected int mScreenHeight = 0;

    public SuperHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Width of one page: the content shared out over the pages. */
    protected int getPageWidth() {
        View content = getChildAt(0);
        if (content == null || mTotalPages <= 0) {
            return getWidth();
        }
        return content.getWidth() / mTotalPages;
    }

    /**
     * Scrolls back to the start of the current page.
     *
     * @return whether the view had to move
     */
    public boolean spingback() {
        int target = mCurrentPage * getPageWidth();
        if (getScrollX() == target) {
            return false;
        }
        smoothScrollTo(target, 0);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            spingback();
        }
        return handled;
    }
}
