/*
 * A settings popup that fills the menu root and stacks, back to front, a bitmap background, the
 * menu background, a title strip, the title panel and the option list panel. Item add, remove,
 * lookup and selection calls are forwarded to the inner OptionItemListPanel.
 * inflateOptionItemListView attaches the popup to the menu root container, showPopUpWindow makes
 * the root and the popup visible and runs a scale-and-fade-in, and hidePopUpWindow runs the
 * reverse animation. The end-of-hide step recycles the background bitmap, hides the root and hides
 * the inner list, while hidePopUpWindowWithNoAnimation skips the animation and reports the hide to
 * PopUpWindowManager. release tears down the children and then releases the base.
 */
package com.oppo.camera.ui.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oppo.camera.ActivityBase;
import com.oppo.camera.R;

public class SettingOptionItemList extends BasicOptionItemList {
    private static final String TAG = "SettingOptionItemList";
    /** The option itemlist, Used to displayed the popupwindow's main */
    private BasicOptionItemList mOptionItemList = null;
    /** The option list background image */
    private ImageView mOptionListBg = null;
    /** The Setting menu background image */
    private ImageView mSettingListBg = null;
    /** The title background image */
    private ImageView mTitleBgImage = null;
    /** The setmenu title panle */
    private SetMenuTitlePanle mSetMenuTitlePanle = null;
    /** The background fade in animation */
    private Animation mbgAnimation = null;

    /**
     * Tapping the title panel closes the popup with the fade-out animation.
     */
    private View.OnClickListener mBackCameraOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hidePopUpWindow();
        }
    };

    @Override
    public boolean addOptionItem(MenuOptionItem optionItem) {
        // Returns false when the inner list is gone, as after release.
        return (mOptionItemList != null) ? mOptionItemList.addOptionItem(optionItem) : false;
    }

    @Override
    public boolean addOptionItem(MenuOptionItem optionItem, int index) {
        return (mOptionItemList != null) ? mOptionItemList.addOptionItem(optionItem, index) : false;
    }

    @Override
    public int getItemSize() {
        return (mOptionItemList != null) ? mOptionItemList.getItemSize() : 0;
    }

    @Override
    public MenuOptionItem getOptionItem(int index) {
        return (mOptionItemList != null) ? mOptionItemList.getOptionItem(index) : null;
    }

    /**
     * Show the popup window with the fade in animation
     */
    public void showPopUpWindow() {
        // Drop any running animation so the fade-in restarts from its first frame; a fade-out still
        // running ends here and hides the popup, so the popup is shown after it.
        clearAnimation();
        if (mRootView != null) {
            mRootView.setVisibility(View.VISIBLE);
        }
        setVisibility(View.VISIBLE);
        if (mPopUpFadeInAnimation == null) {
            initializePopUpAnimation();
        }
        if (mPopUpFadeInAnimation != null) {
            startAnimation(mPopUpFadeInAnimation);
        }
    }

    /**
     * Hide the popup window with the fade out animation
     */
    public void hidePopUpWindow() {
        Log.v(TAG , "hidePopUpWindow()");
        // isShown is true only if this view and every ancestor are visible and attached, so hiding
        // a popup that is already hidden starts no animation.
        if (isShown()) {
            clearAnimation();
            // Both animations are built together, so if either is null, neither exists yet.
            if (mPopUpFadeOutAnimation == null) {
                initializePopUpAnimation();
            }
            if (mPopUpFadeOutAnimation != null) {
                startAnimation(mPopUpFadeOutAnimation);
            }
        }
    }

    /**
     * Recycle the background and hide the root view once the popup window is hidden
     */
    @Override
    protected void hidePopUpWindowEnd() {
        if (mOptionListBg != null) {
            try {
                // The cast throws if the background is some other drawable type. The catch then
                // swallows it, and the remaining steps are skipped.
                BitmapDrawable drawable = (BitmapDrawable) mOptionListBg.getBackground();
                // The drawable is detached before its bitmap is recycled, so the view is not left
                // holding a recycled bitmap.
                mOptionListBg.setBackgroundDrawable(null);
                if (drawable != null) {
                    drawable.getBitmap().recycle();
                }
                mOptionListBg.setVisibility(View.GONE);

                if (mRootView != null) {
                    mRootView.setVisibility(View.GONE);
                }

                if (mOptionItemList != null) {
                    mOptionItemList.hidePopUpWindow();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Hide the popup window immediately
     */
    @Override
    public void hidePopUpWindowWithNoAnimation() {
        Log.v(TAG , "hidePopUpWindowWithNoAnimation()");
        clearAnimation();

        setVisibility(View.GONE);

        if (mRootView != null) {
            mRootView.setVisibility(View.GONE);
        }
        // The hide is reported straight to PopUpWindowManager under the option key from the list
        // listener, rather than through the end of an animation.
        PopUpWindowManager.hidePopUpWindowEnd(mOptionItemListListener.getOptionKey());
    }

    /**
     * Inflate the view in the rootview
     * @param optionView
     */
    public void inflateOptionItemListView(View optionView, int marginLeft, int marginTop) {
        if (optionView != null) {
            // The root container is looked up by id from the window root of the given view. A null
            // view keeps any root found earlier.
            mRootView = (ViewGroup) optionView.getRootView().findViewById(R.id.camera_setting_menu_root);
        }
        if (mRootView == null) {
            Log.v(TAG , "inflateOptionItemListView(), Exception: mRootView is null.");
            return;
        }
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.MATCH_PARENT);
        // The popup is added to fill the whole root container.
        mRootView.addView(this , param);
    }

    /**
     * Initialize the popup animation
     */
    @Override
    protected void initializePopUpAnimation() {
        Resources resources = mContext.getResources();
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        int ScreenHeight = resources.getDisplayMetrics().heightPixels;

        // Passing true makes the scale and alpha children share the set's interpolator.
        mPopUpFadeInAnimation = new AnimationSet(true);
        // The pivot is the screen centre in pixels, for example (540, 960) on a 1080 x 1920
        // display. Since the popup fills the root, this zooms around the middle of the display
        // when the root starts at the screen's top left.
        ScaleAnimation scale = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, screenWidth / 2,
                ScreenHeight / 2);
        mPopUpFadeInAnimation.addAnimation(scale);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        mPopUpFadeInAnimation.addAnimation(alphaAnimation);
        mPopUpFadeInAnimation.setAnimationListener(mPopUpInAnimationListener);
        // The fade-in shrinks from 110 % to full size while going from transparent to opaque over
        // 300 ms. The fade-out below is its exact reverse.
        mPopUpFadeInAnimation.setDuration(300L);

        mPopUpFadeOutAnimation = new AnimationSet(true);
        ScaleAnimation scaleout = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, screenWidth / 2,
                ScreenHeight / 2);
        mPopUpFadeOutAnimation.addAnimation(scaleout);
        AlphaAnimation alphaAnimationout = new AlphaAnimation(1.0f, 0.0f);
        mPopUpFadeOutAnimation.addAnimation(alphaAnimationout);
        mPopUpFadeOutAnimation.setAnimationListener(mPopUpOutAnimationListener);
        mPopUpFadeOutAnimation.setDuration(300L);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every touch keeps taps from reaching the views beneath the popup.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.RelativeLayout#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int left = 0;
        int top = 0;
        int right = width;
        int bottom = height;
        int titleHeight = 0;

        // Both backgrounds cover the whole popup.
        if (mOptionListBg != null) {
            mOptionListBg.layout(left, top, right, bottom);
        }

        if (mSettingListBg != null) {
            mSettingListBg.layout(left, top, right, bottom);
        }

        top = 0;
        if (mSetMenuTitlePanle != null) {
            // The title panel keeps its own measured width at the top left, and its height decides
            // where the list starts.
            titleHeight = mSetMenuTitlePanle.getPanleHeight();
            right = left + mSetMenuTitlePanle.getPanleWidth();
            bottom = top + titleHeight;
            mSetMenuTitlePanle.layout(left, top, right, bottom);
        }

        top = 0;
        if (mTitleBgImage != null) {
            left = 0;
            right = width;
            // The title strip spans the full width but only the title height, so without a title
            // panel it collapses to zero height.
            bottom = titleHeight;

            mTitleBgImage.layout(left, top, right, bottom);
        }

        // The list fills what remains: a 1080 x 1920 popup with a 144 px title gives the list (0,
        // 144, 1080, 1920).
        top = titleHeight;
        left = 0;
        right = width;
        bottom = height;
        if (mOptionItemList != null) {
            mOptionItemList.layout(left, top, right, bottom);
        }
    }

    /**
     * Remove the item at the index
     *
     * @param index
     *            the item of index
     */
    public void removeOptionItem(int index) {
        if (mOptionItemList != null) {
            mOptionItemList.removeOptionItem(index);
        }
    }

    /**
     * Remove the item
     *
     * @param optionItem
     *            the item to remove
     */
    public void removeOptionItem(MenuOptionItem optionItem) {
        if (mOptionItemList != null) {
            mOptionItemList.removeOptionItem(optionItem);
        }
    }

    /**
     * Set the popup window bg
     * @param bitmap
     */
    @SuppressWarnings("deprecation")
    public void setOptionListBackground(Bitmap bitmap) {
        // The passed bitmap is taken over. It becomes the new background when the popup is shown
        // and is recycled at once otherwise, so callers must not reuse it.
        if (mOptionListBg != null && isShown()) {
            try {
                BitmapDrawable drawable = (BitmapDrawable) mOptionListBg.getBackground();
                mOptionListBg.setBackgroundDrawable(null);
                if (drawable != null) {
                    // The previous background's bitmap is recycled here, so each new bitmap
                    // replaces and frees the last one.
                    drawable.getBitmap().recycle();
                }
                BitmapDrawable bg = new BitmapDrawable(bitmap);
                mOptionListBg.setBackgroundDrawable(bg);
                mOptionListBg.setVisibility(View.VISIBLE);
                // The new background fades in over 300 ms using the alpha animation made in the
                // constructor.
                mOptionListBg.startAnimation(mbgAnimation);
            } catch (Exception e) {
            }
        } else {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Set the selected item
     * @param index the item of index
     */
    public void setSelectItemIndex(int index) {
        if (mOptionItemList != null) {
            mOptionItemList.setSelectItemIndex(index);
        }
    }

    /**
     * Release
     */
    public void release() {
        if (mOptionItemList != null) {
            // The inner list is released before it is detached. The click listener is cleared
            // last, and the base release runs only after all children are gone.
            mOptionItemList.release();
            removeView(mOptionItemList);
            mOptionItemList = null;
        }

        if (mOptionListBg != null) {
            mOptionListBg.setBackgroundDrawable(null);
            removeView(mOptionListBg);
            mOptionListBg = null;
        }
        
        if (mSetMenuTitlePanle != null) {
            mSetMenuTitlePanle.release();
            removeView(mSetMenuTitlePanle);
            mSetMenuTitlePanle.setOnClickListener(null);
            mSetMenuTitlePanle = null;
        }
        
        if(mTitleBgImage  != null) {
            removeView(mTitleBgImage);
            mTitleBgImage.setBackground(null);
            mTitleBgImage = null;
        }
        
        if(mSettingListBg  != null) {
            removeView(mSettingListBg);
            mSettingListBg.setBackground(null);
            mSettingListBg = null;
        }
        
        mBackCameraOnClickListener = null;
        super.release();
    }

    /**
     * @param context
     */
    public SettingOptionItemList(Context context) {
        super(context);

        // Children are added back to front, so the bitmap background is drawn lowest and the
        // option list on top.
        mOptionListBg = new ImageView(mContext);
        mOptionListBg.setBackgroundDrawable(null);
        addView(mOptionListBg);

        mSettingListBg = new ImageView(mContext);
        // With the blur flag set, the menu background is a flat color instead of the drawable.
        if(ActivityBase.mSupprotSettingBlur) {
            mSettingListBg.setBackgroundColor(context.getResources().getColor(R.color.setting_panel_bg_color));
        } else {
            mSettingListBg.setBackgroundResource(R.drawable.setting_menu_bg);
        }
        addView(mSettingListBg);
        
        mTitleBgImage = new ImageView(mContext);
        mTitleBgImage.setBackgroundColor(context.getResources().getColor(R.color.setting_menu_title_bg_color));
        addView(mTitleBgImage);
        
        mSetMenuTitlePanle = new SetMenuTitlePanle(mContext);
        mSetMenuTitlePanle.setOnClickListener(mBackCameraOnClickListener);
        addView(mSetMenuTitlePanle);
        

        // All item operations of this class go through this panel.
        mOptionItemList = new OptionItemListPanel(mContext);
        addView(mOptionItemList);

        mbgAnimation = new AlphaAnimation(0.0f , 1.0f);
        mbgAnimation.setDuration(300L);
    }
}
