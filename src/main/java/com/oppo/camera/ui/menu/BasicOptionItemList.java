package com.oppo.camera.ui.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;

import com.oppo.camera.ui.MemoryUtil;

import java.util.ArrayList;

/**
 * Base of the option lists (popups and the groups inside them): holds the option items, reports
 * item clicks to its OptionItemListListener, and shows or hides itself with fade animations whose
 * begin and end go out through PopUpWindowManager under the listener's option key.
 */
public abstract class BasicOptionItemList extends RelativeLayout {
    private static final String TAG = "BasicOptionItemList";

    protected Context mContext = null;
    protected ArrayList<MenuOptionItem> mOptionItems = null;
    protected ViewGroup mRootView = null;
    protected OptionItemListListener mOptionItemListListener = null;
    protected AnimationSet mPopUpFadeInAnimation = null;
    protected AnimationSet mPopUpFadeOutAnimation = null;
    protected AnimationSet mPopUpFadeInAnimationEnd = null;
    /** 0 idle, 1 showing, 2 hiding, 3 showing the second row. */
    protected int mAnimationType = 0;
    protected final int SCREEN_WIDTH;
    protected final int SCREEN_HEIGHT;

    protected MenuOptionItem.OnItemClickListener mItemClickListener = new MenuOptionItem.OnItemClickListener() {
        @Override
        public void onItemClick(MenuOptionItem optionItem) {
            if (mOptionItemListListener != null && mOptionItems != null) {
                mOptionItemListListener.onItemSelected(optionItem, mOptionItems.indexOf(optionItem));
            }
        }
    };

    protected Animation.AnimationListener mPopUpInAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            PopUpWindowManager.showPopUpWindowBegin(getOptionKey());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mPopUpFadeInAnimationEnd != null) {
                startAnimation(mPopUpFadeInAnimationEnd);
            }
            PopUpWindowManager.showPopUpWindowEnd(getOptionKey());
        }
    };

    protected Animation.AnimationListener mPopUpOutAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            PopUpWindowManager.hidePopUpWindowBegin(getOptionKey());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            setVisibility(View.GONE);
            hidePopUpWindowEnd();
            PopUpWindowManager.hidePopUpWindowEnd(getOptionKey());
        }
    };

    public BasicOptionItemList(Context context) {
        super(context);
        mContext = context;
        mOptionItems = new ArrayList<MenuOptionItem>();
        SCREEN_WIDTH = context.getResources().getDisplayMetrics().widthPixels;
        SCREEN_HEIGHT = context.getResources().getDisplayMetrics().heightPixels;
    }

    private String getOptionKey() {
        return mOptionItemListListener != null ? mOptionItemListListener.getOptionKey() : null;
    }

    public boolean addOptionItem(MenuOptionItem optionItem) {
        return insertOptionItem(optionItem, mOptionItems == null ? 0 : mOptionItems.size());
    }

    public boolean addOptionItem(MenuOptionItem optionItem, int index) {
        return insertOptionItem(optionItem, index);
    }

    private boolean insertOptionItem(MenuOptionItem optionItem, int index) {
        if (optionItem == null || mOptionItems == null || mOptionItems.contains(optionItem)) {
            return false;
        }
        index = Math.max(0, Math.min(index, mOptionItems.size()));
        optionItem.setOnItemClickListener(mItemClickListener);
        mOptionItems.add(index, optionItem);
        optionItem.addItemViewToParent(this);
        return true;
    }

    public void removeOptionItem(int index) {
        if (mOptionItems != null && index >= 0 && index < mOptionItems.size()) {
            mOptionItems.remove(index).releaseView();
        }
    }

    public void removeOptionItem(MenuOptionItem optionItem) {
        if (mOptionItems != null && optionItem != null && mOptionItems.remove(optionItem)) {
            optionItem.releaseView();
        }
    }

    public int getItemSize() {
        return mOptionItems != null ? mOptionItems.size() : 0;
    }

    /** Null when the index is out of range (-1 for an empty list). */
    public MenuOptionItem getOptionItem(int index) {
        return (mOptionItems != null && index >= 0 && index < mOptionItems.size())
                ? mOptionItems.get(index) : null;
    }

    public int getOptionItemIndex(MenuOptionItem optionItem) {
        return mOptionItems != null ? mOptionItems.indexOf(optionItem) : -1;
    }

    public void setSelectItemIndex(int index) {
    }

    public void setOrientation(int orientation, boolean animation) {
    }

    public void setListTitle(String title) {
    }

    /** The list owns the bitmap: one that it does not show is recycled. */
    public void setOptionListBackground(Bitmap bitmap) {
        MemoryUtil.recycleBitmap(bitmap);
    }

    public void setOptionItemListListener(OptionItemListListener listener) {
        mOptionItemListListener = listener;
    }

    public void setRequestLayoutListener(RequestLayoutListener listener) {
    }

    public void inflateOptionItemListView(View anchor, int marginLeft, int marginTop) {
    }

    public void setAncorLocation(int x, int y) {
    }

    public void showPopUpWindow() {
        // A fade-out still running ends here and hides the list, so the list is shown after it.
        clearAnimation();
        setVisibility(View.VISIBLE);
        if (mPopUpFadeInAnimation == null) {
            initializePopUpAnimation();
        }
        if (mPopUpFadeInAnimation != null) {
            startAnimation(mPopUpFadeInAnimation);
        }
    }

    public void hidePopUpWindow() {
        if (isShown()) {
            clearAnimation();
            if (mPopUpFadeOutAnimation == null) {
                initializePopUpAnimation();
            }
            if (mPopUpFadeOutAnimation != null) {
                startAnimation(mPopUpFadeOutAnimation);
            }
        }
    }

    public void hidePopUpWindowWithNoAnimation() {
        Log.v(TAG, "hidePopUpWindowWithNoAnimation()");
        clearAnimation();
        setVisibility(View.GONE);
        hidePopUpWindowEnd();
        PopUpWindowManager.hidePopUpWindowEnd(getOptionKey());
    }

    protected void hidePopUpWindowEnd() {
    }

    protected void initializePopUpAnimation() {
        mPopUpFadeInAnimation = new AnimationSet(true);
        mPopUpFadeInAnimation.addAnimation(new AlphaAnimation(0.0f, 1.0f));
        mPopUpFadeInAnimation.setAnimationListener(mPopUpInAnimationListener);
        mPopUpFadeInAnimation.setDuration(300L);

        mPopUpFadeOutAnimation = new AnimationSet(true);
        mPopUpFadeOutAnimation.addAnimation(new AlphaAnimation(1.0f, 0.0f));
        mPopUpFadeOutAnimation.setAnimationListener(mPopUpOutAnimationListener);
        mPopUpFadeOutAnimation.setDuration(300L);
    }

    public boolean getPopUpWindowState() {
        return isShown();
    }

    public int getItemsMeasureWidth() {
        int width = 0;
        if (mOptionItems != null) {
            for (MenuOptionItem optionItem : mOptionItems) {
                width = Math.max(width, optionItem.getOptionItemWidth());
            }
        }
        return width;
    }

    public int getItemsMeasureHeight() {
        int height = 0;
        if (mOptionItems != null) {
            for (MenuOptionItem optionItem : mOptionItems) {
                height += optionItem.getOptionItemHeight();
            }
        }
        return height;
    }

    public int getSubMenuAnimationState() {
        return 0;
    }

    public int getAnimationType() {
        return mAnimationType;
    }

    /** Releases the item views; the options' data stays with their owners. */
    public void release() {
        clearAnimation();
        if (mOptionItems != null) {
            for (MenuOptionItem optionItem : mOptionItems) {
                if (optionItem != null) {
                    optionItem.releaseView();
                }
            }
            mOptionItems.clear();
        }
        mOptionItemListListener = null;
        mPopUpFadeInAnimation = null;
        mPopUpFadeOutAnimation = null;
        mPopUpFadeInAnimationEnd = null;
    }

    public interface OptionItemListListener {
        void onItemSelected(MenuOptionItem item, int index);

        String getOptionKey();
    }

    public interface RequestLayoutListener {
        void onRequestLayout();
    }
}
