/*
 * Shows a pop-up option list that hangs below an anchor view, with an anchor image on top and
 * separator images between the items. inflateOptionItemListView wraps the list in a new
 * RelativeLayout, adds it to the app root, and places it under the anchor's horizontal centre. The
 * add and remove methods keep one separator per gap between items and then resize that wrapper.
 * mOrientation decides both measurement and onLayout: at 0 and 180 the items stack vertically, at
 * 90 and 270 they run side by side, and 180 and 270 reverse the item order. While the list is
 * shown, an orientation change waits until the hide finishes; hidePopUpWindowEnd then applies it,
 * relayouts the list and rebuilds the animations.
 */
package com.oppo.camera.ui.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oppo.camera.R;

import java.util.ArrayList;

public class AncorOptionItemList extends BasicOptionItemList {
    private static final String TAG = "AncorOptionItemList";
    /**
     * True once inflateOptionItemListView has created the wrapper and found the root view;
     * refreshListLayout and rotateOptionList do nothing until then, because they use both of
     * those.
     */
    private boolean         mListinflate = false;
    /**
     * Peak vertical scale of the pop-in animation; the wrapper height is also multiplied by it so
     * the stretched list is not clipped.
     */
    private static final float OVERSHOOT = 1.05f;
    /**
     * False while an orientation stored in mOrientationTemp still waits to be applied by
     * rotateOptionList; nothing in this class sets it back to true.
     */
    private boolean         mRotateEnd = true;
    /**
     * Separator views, kept at one fewer than the number of items; onLayout places them by index
     * and picks the horizontal or vertical drawable for each.
     */
    private ArrayList<ImageView> mItemSpiltList = null;
    private ImageView mAncorImageView = null;
    private Drawable  mDrawable       = null;
    private Drawable  mHSpiltDrawable = null;
    private Drawable  mVSpiltDrawable = null;
    /**
     * Anchor centre x and bottom y, taken from the anchor's getLeft/getRight/getBottom before any
     * edge clamping, so onLayout can still aim the anchor image at the real anchor.
     */
    private int mAncorX = 0;
    private int mAncorY = 0;
    /**
     * Extra offsets passed to inflateOptionItemListView, reused on every relayout.
     */
    private int mMarginLeft = 0;
    private int mMarginTop  = 0;
    /**
     * Orientation in degrees (0, 90, 180 or 270) that measurement and layout use; mOrientationTemp
     * holds a pending value until rotateOptionList copies it over.
     */
    private int mOrientation = 0;
    private int mOrientationTemp = 0;
    /**
     * Wrapper added to the root view; its layout params set where the pop-up sits and how big it
     * is, and its visibility is switched on show and on hide end.
     */
    private RelativeLayout mOptionItemBackground = null;

    /**
     * The anchor image becomes the first child; separator views are only created later, as items
     * are added.
     */
    public AncorOptionItemList(Context context) {
        super(context);

        mDrawable       = mContext.getResources().getDrawable(R.drawable.menubar_popup_ancor);
        mHSpiltDrawable = mContext.getResources().getDrawable(R.drawable.ancor_list_item_spilt_h);
        mVSpiltDrawable = mContext.getResources().getDrawable(R.drawable.ancor_list_item_spilt_v);
        mAncorImageView = new ImageView(context);
        mAncorImageView.setImageDrawable(mDrawable);
        addView(mAncorImageView);
        mItemSpiltList = new ArrayList<ImageView>();
    }

    @Override
    public void setAncorLocation(int x, int y) {
        mAncorX = x;
        mAncorY = y;
    }

    @Override
    public void setSelectItemIndex(int selectedIndex) {
        // Only an index below the list size changes anything. Every item is then set to unselected
        // except the one at selectedIndex, so a negative index clears every selection.
        if (mOptionItems != null && mOptionItems.size() > selectedIndex) {
            for (int i = 0; i < mOptionItems.size(); i++) {
                MenuOptionItem option = mOptionItems.get(i);
                if (option != null) {
                    boolean selected = (i == selectedIndex);
                    option.setSelectState(selected);
                }
            }
        }
    }

    @Override
    protected void initializePopUpAnimation() {
        // Pop-in: the list slides down from one list height above and stretches vertically from
        // 0.35 to OVERSHOOT, pivoting on its top centre, over 300 ms.
        mPopUpFadeInAnimation = new AnimationSet(true);
        mPopUpFadeInAnimation.addAnimation(new TranslateAnimation(0, 0, -getItemsMeasureHeight(), 0));
        mPopUpFadeInAnimation.addAnimation(new ScaleAnimation(1,1,0.35f,OVERSHOOT,getItemsMeasureWidth()/2,0));
        mPopUpFadeInAnimation.setAnimationListener(mPopUpInAnimationListener);
        mPopUpFadeInAnimation.setDuration(300);
        mPopUpFadeInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        // Follow-up animation that settles the list from the OVERSHOOT scale back to 1.
        mPopUpFadeInAnimationEnd = new AnimationSet(true);
        mPopUpFadeInAnimationEnd.addAnimation(new ScaleAnimation(1,1,OVERSHOOT,1,getItemsMeasureWidth()/2,0));
        mPopUpFadeInAnimationEnd.setDuration(300);
        mPopUpFadeInAnimationEnd.setInterpolator(new AccelerateDecelerateInterpolator());

        // Pop-out: slides up by one list height while shrinking to half height. All three
        // animations capture the current measured size, so they must be rebuilt after a size
        // change, as rotateOptionList does.
        mPopUpFadeOutAnimation = new AnimationSet(true);
        mPopUpFadeOutAnimation.addAnimation(new TranslateAnimation(0, 0,0, -getItemsMeasureHeight()));
        mPopUpFadeOutAnimation.addAnimation(new ScaleAnimation(1,1,1,0.5f,getItemsMeasureWidth()/2,0));
        mPopUpFadeOutAnimation.setAnimationListener(mPopUpOutAnimationListener);
        mPopUpFadeOutAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mPopUpFadeOutAnimation.setDuration(300);
    }

    @Override
    public void inflateOptionItemListView(View anchor, int leftmargin, int topmargin) {
        // A null anchor returns without doing anything or logging.
        if (anchor != null) {
            mRootView = (ViewGroup)anchor.getRootView().findViewById(R.id.camera_app_root);;
            if (mRootView != null) {
                int measureWidth = getItemsMeasureWidth();
                int measureHeight = getItemsMeasureHeight();
                // Horizontal centre of the anchor, e.g. left 100 and right 180 give 140; the
                // bottom edge is the list's top.
                int ancorx = (anchor.getRight()-anchor.getLeft())/2 + anchor.getLeft();
                int ancory = anchor.getBottom();
                // Stored before clamping, so mAncorX keeps the true centre while ancorx may be
                // moved below.
                setAncorLocation(ancorx, ancory);
                // Keep the list inside the right edge of the root view
                if(measureWidth/2 + ancorx > mRootView.getWidth()){
                    ancorx = mRootView.getWidth()-measureWidth/2;
                }
                // The list fills the wrapper and is pushed down only by topmargin.
                RelativeLayout.LayoutParams listparam = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                listparam.topMargin = topmargin;
                mOptionItemBackground = new RelativeLayout(mContext);
                mOptionItemBackground.addView(this, listparam);

                // With centre 140 and width 200 the wrapper starts at x 40, plus leftmargin. In
                // the clamped case (980) it starts at 880.
                int backgroundx = ancorx-measureWidth/2;
                int backgroundy = anchor.getBottom();
                int backgroundw = measureWidth;
                // The height is scaled by OVERSHOOT and rounded up by one pixel to cover the
                // stretch. For example, a bottom of 120 and a list height of 300 give (420 * 1.05)
                // + 1 = 442.
                int backgroundh = (int)((backgroundy + measureHeight)* OVERSHOOT) + 1;
                RelativeLayout.LayoutParams param =
                        new RelativeLayout.LayoutParams(backgroundw,backgroundh);
                param.leftMargin = backgroundx + leftmargin;
                param.topMargin = backgroundy;
                mRootView.addView(mOptionItemBackground, param);
                mMarginTop = topmargin;
                mMarginLeft = leftmargin;
                mListinflate = true;
            } else {
                Log.v(TAG, "inflateOptionItemListView(), Exception: mRootView is null.");
            }
        }
    }

    /**
     * After items change, moves and resizes the wrapper, but only if the new measured size differs
     * from this view's current size. Unlike rotateOptionList, it leaves the list's own params
     * alone and uses no OVERSHOOT factor.
     */
    private void refreshListLayout() {
        if(mListinflate) {
            int measureWidth = getItemsMeasureWidth();
            int measureHeight = getItemsMeasureHeight();
            if(measureWidth != getWidth() || measureHeight != getHeight()){
                RelativeLayout.LayoutParams param =
                        new RelativeLayout.LayoutParams(measureWidth, measureHeight);
                int x = mAncorX - measureWidth/2 + mMarginLeft;
                // The right clamp comes first and the left clamp second, so a list wider than the
                // root ends up at x 0.
                if(x + measureWidth > mRootView.getWidth()){
                    x = mRootView.getWidth()-measureWidth;
                }
                if(x < 0){
                    x = 0;
                }
                param.leftMargin = x;
                param.topMargin = mAncorY;
                mOptionItemBackground.setLayoutParams(param);
            }
        }
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        // A repeated orientation is ignored, and the animation flag is not used. A new value is
        // stored as pending rather than applied straight away.
        if(mOrientation != orientation){
            mOrientationTemp = orientation;
            mRotateEnd = false;
            // While visible, the list is hidden first and hidePopUpWindowEnd applies the rotation,
            // so the list never changes size on screen. When hidden, the rotation applies at once.
            if(isShown()){
                hidePopUpWindow();
            }else{
                rotateOptionList();
            }
        }
    }

    @Override
    public void showPopUpWindow() {
        super.showPopUpWindow();
        if(mOptionItemBackground != null){
            mOptionItemBackground.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void hidePopUpWindowEnd(){
        // The wrapper goes GONE together with the list. Any pending rotation is then applied while
        // nothing is shown.
        if(mOptionItemBackground != null){
            mOptionItemBackground.setVisibility(View.GONE);
        }
        rotateOptionList();
    }

    private void rotateOptionList() {
        // Because mRotateEnd is never reset here, every later hide end also redoes this relayout
        // with the same orientation.
        if(!mRotateEnd){
            // Must come before measuring, since getItemsMeasureWidth and getItemsMeasureHeight
            // switch on mOrientation.
            mOrientation = mOrientationTemp;
            if(mOptionItems != null && mOptionItems.size() > 0){
                for(MenuOptionItem option : mOptionItems){
                    if(option != null){
                        // Items are rotated without animation because the list is hidden at this
                        // point.
                        option.setOrientation(mOrientation, false);
                    }
                }
            }
            if(mListinflate) {
                int measureWidth = getItemsMeasureWidth();
                int measureHeight = getItemsMeasureHeight();
                // Same centring and clamping as refreshListLayout, based on the unclamped anchor
                // centre.
                int x = mAncorX - measureWidth/2 + mMarginLeft;
                if(x + measureWidth > mRootView.getWidth()){
                    x = mRootView.getWidth()-measureWidth;
                }
                if(x < 0){
                    x = 0;
                }
                // The list itself is resized to the new measurement inside the wrapper, keeping
                // the original top offset.
                RelativeLayout.LayoutParams listparam = new RelativeLayout.LayoutParams
                        (measureWidth, measureHeight);
                listparam.topMargin = mMarginTop;
                setLayoutParams(listparam);

                // The wrapper height again includes room for the OVERSHOOT stretch, without the
                // extra pixel that inflateOptionItemListView adds.
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams
                        (measureWidth, (int)((mAncorY + measureHeight)*OVERSHOOT));
                param.leftMargin = x;
                param.topMargin = mAncorY;
                mOptionItemBackground.setLayoutParams(param);
                mOptionItemBackground.requestLayout();
                mOptionItemBackground.invalidate();
                // Rebuilt because the animation distances and pivot come from the size just
                // computed.
                initializePopUpAnimation();
            }
        }
    }

    @Override
    public boolean addOptionItem(MenuOptionItem option){
        if(super.addOptionItem(option)){
            // Colours are only applied when the base class accepted the item; a rejected item
            // returns false untouched.
            option.setItemViewBgColor(mContext.getResources().getColor(R.color.ancor_pop_up_bg_color),
                       mContext.getResources().getColor(R.color.ancor_pop_up_bg_select_color));
            // A separator is added for every item after the first, which keeps mItemSpiltList at
            // one fewer than the item count.
            if(mOptionItems.size() > 1){
                ImageView spiltimage = new ImageView(mContext);
                addView(spiltimage);
                mItemSpiltList.add(spiltimage);
            }
            refreshListLayout();
        }else{
            return false;
        }
        return true;
    }

    @Override
    public boolean addOptionItem(MenuOptionItem option, int index) {
        // option is used here before the base call, so it must not be null.
        Log.v(TAG, "addOptionItem(), index: " + index + ", ValueName: " + option.getOptionItemValueName());
        if(super.addOptionItem(option, index)){
            option.setItemViewBgColor(mContext.getResources().getColor(R.color.ancor_pop_up_bg_color),
                       mContext.getResources().getColor(R.color.ancor_pop_up_bg_select_color));
            if(mOptionItems.size() > 1){
                ImageView spiltimage = new ImageView(mContext);
                addView(spiltimage);
                mItemSpiltList.add(spiltimage);
            }

            refreshListLayout();
        }else{
            return false;
        }
        return true;
    }

    @Override
    public void removeOptionItem(int index) {
        if(index >= 0 && index < mOptionItems.size()){
            MenuOptionItem option = mOptionItems.get(index);
            mOptionItems.remove(index);
            option.release();
            // Separators are interchangeable because onLayout assigns them by position, so
            // removing the first one keeps the count at one fewer than the item count. The view's
            // background is cleared before it is dropped.
            if(mItemSpiltList.size() > 0){
                ImageView spiltimage = mItemSpiltList.get(0);
                spiltimage.setBackground(null);
                removeView(spiltimage);
                mItemSpiltList.remove(0);
            }
            refreshListLayout();
        }else{
            // An out-of-range index only logs; no item is released.
            Log.v(TAG, "removeOptionItem(), exception: the index is error, index: " + index);
        }
    }

    @Override
    public void removeOptionItem(MenuOptionItem option) {
        // A null option or one not in the list is ignored without logging.
        if (option != null && mOptionItems.contains(option)) {
            mOptionItems.remove(option);
            option.release();
            if(mItemSpiltList.size() > 0){
                ImageView spiltimage = mItemSpiltList.get(0);
                spiltimage.setBackground(null);
                removeView(spiltimage);
                mItemSpiltList.remove(0);
            }
            refreshListLayout();
        }
    }

    @Override
    public int getItemsMeasureWidth() {
        // An empty list, or an orientation other than 0, 90, 180 or 270, measures 0 wide.
        int x = 0;
        if (mOptionItems != null && mOptionItems.size() > 0) {
            switch (mOrientation) {
            // Vertical stack: the width is the widest item, e.g. items 100, 120 and 80 give 120.
            case 0:
            case 180:
                for(MenuOptionItem option : mOptionItems) {
                    if(option != null) {
                        int optionx = option.getOptionItemWidth();
                        if(x < optionx) {
                            x = optionx;
                        }
                    }
                }
                break;

            case 90:
            // Side by side: the widths are summed plus one vertical separator per gap, e.g. 100 +
            // 120 + 80 + 2 * 2 = 304 for 2-pixel separators.
            case 270:
                for(MenuOptionItem option : mOptionItems) {
                    if(option != null) {
                        x = x + option.getOptionItemWidth();
                    }
                }
                if(mOptionItems.size() > 0) {
                    x = x + (mItemSpiltList.size()) * mVSpiltDrawable.getIntrinsicWidth();
                }
                break;
            }
        }
        return x;
    }

    @Override
    public int getItemsMeasureHeight() {
        int y = 0;
        if (mOptionItems != null && mOptionItems.size() > 0) {
            switch (mOrientation) {
            case 0:
            case 180:
                // The anchor image's height is counted only while the image exists, so none of it
                // is added after release.
                if(mAncorImageView != null) {
                    y = y + mDrawable.getIntrinsicHeight();
                }
                for(MenuOptionItem option : mOptionItems) {
                    if(option != null) {
                        y = y + option.getMeasuredHeight();
                    }
                }
                // Example: an anchor of 20, three items of 60 and 1-pixel separators give 20 + 180
                // + 2 = 202.
                if(mOptionItems.size() > 0) {
                    y = y + (mItemSpiltList.size()) * mHSpiltDrawable.getIntrinsicHeight();
                }
                break;
            case 90:
            case 270:
                // Side by side: the tallest item plus the anchor image, e.g. 60 + 20 = 80.
                for(MenuOptionItem option : mOptionItems) {
                    if(option != null) {
                        int optiony = option.getMeasuredHeight();
                        if(y < optiony) {
                            y = optiony;
                        }
                    }
                }
                if(mAncorImageView != null) {
                    y = y + mDrawable.getIntrinsicHeight();
                }
                break;
            }
        }
        return y;
    }

    /**
     * Positions every child by hand from the measured sizes, with no call to the parent layout. It
     * relies on there being at least items − 1 separators, which the add and remove methods keep.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mOptionItems != null && mOptionItems.size() > 0) {
            int measureWidth = right-left;
            int measureHeight = bottom-top;
            int layoutt = 0;
            int layoutl = 0;
            switch (mOrientation){
            case 0:
                if(mAncorImageView != null){
                    int ancorw = mAncorImageView.getMeasuredWidth();
                    int ancorh = mAncorImageView.getMeasuredHeight();
                    // Turns the anchor centre into list coordinates by subtracting the wrapper's
                    // and this view's left edges, then centres the image on it. With centre 1050,
                    // a wrapper at 880 and a 24-pixel image, it lands at 158, still over the
                    // anchor after clamping.
                    layoutl = mAncorX-left-mOptionItemBackground.getLeft()-ancorw/2;
                    mAncorImageView.layout(layoutl,layoutt,layoutl + ancorw,layoutt + ancorh);
                    layoutt = layoutt + ancorh;
                    layoutl = 0;
                }
                for (int i= 0; i < mOptionItems.size(); i++){
                    MenuOptionItem option = mOptionItems.get(i);
                    // Separator i-1 goes above item i, so a separator only ever sits between two
                    // items. The size check is always true inside the loop, which leaves i > 0 as
                    // the deciding test.
                    if(mOptionItems != null && mOptionItems.size() > 0 && i > 0) {
                        ImageView spiltimage = mItemSpiltList.get(i-1);
                        // The background is set on every layout because a rotation can switch a
                        // separator between the horizontal and vertical drawable.
                        spiltimage.setBackground(mHSpiltDrawable);
                        spiltimage.layout(layoutl,layoutt,
                                 layoutl + measureWidth, layoutt + mHSpiltDrawable.getIntrinsicHeight());
                        layoutt = layoutt + mHSpiltDrawable.getIntrinsicHeight();
                    }
                    if(option != null) {
                        int optionh = option.getMeasuredHeight();
                        option.layout(layoutl, layoutt, layoutl + measureWidth, layoutt + optionh);
                        layoutt = layoutt + optionh;
                    }
                }
                break;
            case 90:
                if(mAncorImageView != null){
                    int ancorw = mAncorImageView.getMeasuredWidth();
                    int ancorh = mAncorImageView.getMeasuredHeight();
                    layoutl = mAncorX-left-mOptionItemBackground.getLeft()-ancorw/2;
                    mAncorImageView.layout(layoutl,layoutt,layoutl + ancorw,layoutt + ancorh);
                    layoutt = layoutt + ancorh;
                    layoutl = 0;
                }
                for (int i= 0; i < mOptionItems.size(); i++){
                    MenuOptionItem option = mOptionItems.get(i);
                    if(mOptionItems != null && mOptionItems.size() > 0 && i > 0) {
                        ImageView spiltimage = mItemSpiltList.get(i-1);
                        spiltimage.setBackground(mVSpiltDrawable);
                        // Vertical separators run from below the anchor image to the bottom of the
                        // list.
                        spiltimage.layout(layoutl,layoutt, layoutl + mVSpiltDrawable.getIntrinsicWidth(), measureHeight);
                        layoutl = layoutl + mVSpiltDrawable.getIntrinsicWidth();
                    }
                    if(option != null) {
                        int optionw = option.getMeasuredWidth();
                        option.layout(layoutl, layoutt, layoutl + optionw, measureHeight);
                        layoutl = layoutl + optionw;
                    }
                }
                break;
            case 180:
                if(mAncorImageView != null){
                    int ancorw = mAncorImageView.getMeasuredWidth();
                    int ancorh = mAncorImageView.getMeasuredHeight();
                    layoutl = mAncorX-left-mOptionItemBackground.getLeft()-ancorw/2;
                    mAncorImageView.layout(layoutl,layoutt,layoutl + ancorw,layoutt + ancorh);
                    layoutt = layoutt + ancorh;
                    layoutl = 0;
                }
                // Items are laid out in reverse order when rotated
                for(int i = mOptionItems.size()-1; i >= 0; i--){
                    MenuOptionItem option = mOptionItems.get(i);
                    if(option != null) {
                        int optionh = option.getMeasuredHeight();
                        option.layout(layoutl, layoutt, measureWidth, layoutt + optionh);
                        layoutt = layoutt + optionh;
                    }
                    if(mOptionItems != null && mOptionItems.size() > 0 && i > 0) {
                        ImageView spiltimage = mItemSpiltList.get(i-1);
                        spiltimage.setBackground(mHSpiltDrawable);
                        spiltimage.layout(layoutl, layoutt, measureWidth, layoutt + mHSpiltDrawable.getIntrinsicHeight());
                        layoutt = layoutt + mHSpiltDrawable.getIntrinsicHeight();
                    }
                }
                break;
            case 270:
                if(mAncorImageView != null){
                    int ancorw = mAncorImageView.getMeasuredWidth();
                    int ancorh = mAncorImageView.getMeasuredHeight();
                    layoutl = mAncorX-left-mOptionItemBackground.getLeft()-ancorw/2;
                    mAncorImageView.layout(layoutl,layoutt,layoutl + ancorw,layoutt + ancorh);
                    layoutt = layoutt + ancorh;
                    layoutl = 0;
                }
                for(int i = mOptionItems.size()-1; i >= 0; i--) {
                    MenuOptionItem option = mOptionItems.get(i);
                    if(option != null) {
                        int optionw = option.getMeasuredWidth();
                        option.layout(layoutl, layoutt, layoutl + optionw, measureHeight);
                        layoutl = layoutl + optionw;
                    }
                    if(mOptionItems != null && mOptionItems.size() > 0 && i > 0) {
                        ImageView spiltimage = mItemSpiltList.get(i-1);
                        spiltimage.setBackground(mVSpiltDrawable);
                        spiltimage.layout(layoutl,layoutt,layoutl + mVSpiltDrawable.getIntrinsicWidth(), measureHeight);
                        layoutl = layoutl + mVSpiltDrawable.getIntrinsicWidth();
                    }
                }
                break;
            // Any other orientation lays out the same way as 0.
            default:
                if(mAncorImageView != null){
                    int ancorw = mAncorImageView.getMeasuredWidth();
                    int ancorh = mAncorImageView.getMeasuredHeight();
                    layoutl = mAncorX-left-mOptionItemBackground.getLeft()-ancorw/2;
                    mAncorImageView.layout(layoutl,layoutt,layoutl + ancorw,layoutt + ancorh);
                    layoutt = layoutt + ancorh;
                    layoutl = 0;
                }
                for (int i= 0; i < mOptionItems.size(); i++){
                    MenuOptionItem option = mOptionItems.get(i);
                    if(mOptionItems != null && mOptionItems.size() > 0 && i > 0) {
                        ImageView spiltimage = mItemSpiltList.get(i-1);
                        spiltimage.setBackground(mHSpiltDrawable);
                        spiltimage.layout(layoutl,layoutt,
                                layoutl + measureWidth, layoutt + mHSpiltDrawable.getIntrinsicHeight());
                        layoutt = layoutt + mHSpiltDrawable.getIntrinsicHeight();
                    }
                    if(option != null) {
                        int optionh = option.getMeasuredHeight();
                        option.layout(layoutl, layoutt, layoutl + measureWidth, layoutt + optionh);
                        layoutt = layoutt + optionh;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void release(){
        // Detaches and clears the anchor image and every separator, then drops the drawables.
        // After this the list cannot be measured with its anchor or take further add or remove
        // calls, so it must be the last call.
        if(mAncorImageView != null) {
            removeView(mAncorImageView);
            mAncorImageView.setImageDrawable(null);
            mAncorImageView = null;
        }
        if(mItemSpiltList != null && mItemSpiltList.size() > 0){
            for(int i = 0; i < mItemSpiltList.size(); i++){
                ImageView spiltimage = mItemSpiltList.get(i);
                spiltimage.setBackground(null);
                removeView(spiltimage);
            }
            mItemSpiltList.clear();
        }
        mItemSpiltList = null;
        mDrawable       = null;
        mHSpiltDrawable = null;
        mVSpiltDrawable = null;
        // Takes the list out of its wrapper and the wrapper out of the root, so nothing from this
        // pop-up remains in the view tree before the base class releases its own state.
        if(mOptionItemBackground != null){
            mOptionItemBackground.removeView(this);
            if(mRootView != null) {
                mRootView.removeView(mOptionItemBackground);
            }
        }
        super.release();
    }
}
