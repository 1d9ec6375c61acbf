/*
 * Lays out menu option items as a grid of rows in a popup and animates opening and closing through
 * repeated relayout requests sent from a Handler. showPopUpWindow and hidePopUpWindow set the
 * shared animation fields (type, progress, distance) and start a chain of messages 15 ms apart.
 * Each tick notifies the RequestLayoutListener, and getItemsMeasureHeight and onLayout derive the
 * current height and first-row offset from those fields. The row width comes from getRowLength,
 * and a faint white background view covers the whole list. hidePopUpWindowWithNoAnimation and
 * release cancel pending ticks.
 */
package com.oppo.camera.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class PuckerOptionItemList extends BasicOptionItemList {
    private static final String TAG = "PuckerOptionItemList";
    private static final int MSG_CODE_REQUEST_LAYOUT_SHOW = 0;
    private static final int MSG_CODE_REQUEST_LAYOUT_HIDE = 1;
    private static final int MSG_CODE_REQUEST_LAYOUT_SHOW_ONE = 2;
    /**
     * Total first-row slide distance on show is 102; showPopUpWindow divides it by 17 to get the
     * initial per-tick step of 6.
     */
    private static final int ROW_ANIMATION_DISTANCE = 85 + 17;
    private RequestLayoutListener mRequestLayoutListener = null;
    private ImageView mBgImageView = null;
    private int mItemHeight = 0;
    private int mAnimationDistance = 0;
    /**
     * Per-tick step for mAnimationDistance. It stays fixed during the show phase, then shrinks by
     * 2 per tick, down to a minimum of 2, during the one-row phase.
     */
    private int ONE_ANIMATION_DISTANCE = 0;
    private boolean mAnimationing = false;
    /**
     * Animation progress, counted from 0 upward in steps of 0.07; once it passes 1, the show or
     * hide phase ends.
     */
    private float mInterpolator = 0;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_CODE_REQUEST_LAYOUT_SHOW:
                // Each message first cancels every pending one, so only one chain of ticks runs at
                // a time.
                mHandler.removeMessages(MSG_CODE_REQUEST_LAYOUT_SHOW);
                mHandler.removeMessages(MSG_CODE_REQUEST_LAYOUT_HIDE);
                mHandler.removeMessages(MSG_CODE_REQUEST_LAYOUT_SHOW_ONE);

                // Starting from 0, this test passes for about 15 ticks (0 through 0.98). With a
                // step of 6, the distance therefore falls from 102 to about 12 before this phase
                // ends.
                if (mInterpolator <= 1) {
                    if (mRequestLayoutListener != null) {
                        mRequestLayoutListener.onRequestLayout();
                    }
                    mInterpolator += 0.07f;
                    mAnimationDistance = mAnimationDistance - ONE_ANIMATION_DISTANCE;
                    mHandler.sendEmptyMessageDelayed(MSG_CODE_REQUEST_LAYOUT_SHOW, 15);
                } else {
                    mAnimationing = false;
                    mInterpolator = 0;
                    mAnimationType = 0;
                    if (mRequestLayoutListener != null) {
                        mRequestLayoutListener.onRequestLayout();
                    }
                    /* Start double row menu display 1 by 1 */
                    if (getListTotalRow() > 1) {
                        // With about 12 left, type 3 keeps the first row offset while the one-row
                        // phase slides it home. A single-row list ends here with type 0, where
                        // onLayout applies no offset.
                        if (mAnimationDistance >= 0) {
                            mAnimationType = 3;
                        }
                        mHandler.sendEmptyMessageDelayed(MSG_CODE_REQUEST_LAYOUT_SHOW_ONE, 15);
                    }
                }
                break;
            case MSG_CODE_REQUEST_LAYOUT_HIDE:
                mHandler.removeMessages(MSG_CODE_REQUEST_LAYOUT_SHOW);
                mHandler.removeMessages(MSG_CODE_REQUEST_LAYOUT_HIDE);
                mHandler.removeMessages(MSG_CODE_REQUEST_LAYOUT_SHOW_ONE);

                // Hide keeps mAnimationType 2, so getItemsMeasureHeight shrinks the height as
                // progress grows; the view is set GONE only after progress passes 1.
                if (mInterpolator <= 1) {
                    if (mRequestLayoutListener != null) {
                        mRequestLayoutListener.onRequestLayout();
                    }
                    mInterpolator += 0.07f;
                    mHandler.sendEmptyMessageDelayed(MSG_CODE_REQUEST_LAYOUT_HIDE, 15);
                } else {
                    mAnimationing = false;
                    mAnimationType = 0;
                    mInterpolator = 0;
                    PuckerOptionItemList.this.setVisibility(View.GONE);

                    if (mRequestLayoutListener != null) {
                        mRequestLayoutListener.onRequestLayout();
                    }
                }
                break;
            case MSG_CODE_REQUEST_LAYOUT_SHOW_ONE:
                mHandler.removeMessages(MSG_CODE_REQUEST_LAYOUT_SHOW);
                mHandler.removeMessages(MSG_CODE_REQUEST_LAYOUT_HIDE);
                mHandler.removeMessages(MSG_CODE_REQUEST_LAYOUT_SHOW_ONE);

                if (mAnimationDistance > 0) {
                    // The step decelerates by 2 per tick but never drops below 2, and the distance
                    // is clamped at 0. Starting from 12 with a step of 6, the distance goes 8, 6,
                    // 4, 2, 0, and the next tick stops the chain.
                    ONE_ANIMATION_DISTANCE = ONE_ANIMATION_DISTANCE - 2;
                    ONE_ANIMATION_DISTANCE = ONE_ANIMATION_DISTANCE >= 2
                            ? ONE_ANIMATION_DISTANCE
                            : 2;
                    mAnimationDistance = mAnimationDistance - ONE_ANIMATION_DISTANCE;
                    mAnimationDistance = mAnimationDistance >= 0 ? mAnimationDistance : 0;

                    if (mRequestLayoutListener != null) {
                        mRequestLayoutListener.onRequestLayout();
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_CODE_REQUEST_LAYOUT_SHOW_ONE, 15);
                } else {
                    mAnimationType = 0;
                    mAnimationDistance = 0;
                }
                break;
            }
        }
    };

    public PuckerOptionItemList(Context context) {
        super(context);
        // The background is a child of the list; onLayout stretches it to the full view size.
        mBgImageView = new ImageView(mContext);
        mBgImageView.setBackgroundColor(Color.WHITE);
        mBgImageView.setAlpha(0.03f);
        addView(mBgImageView);
    }

    @Override
    public boolean addOptionItem(MenuOptionItem optionItem) {
        if (super.addOptionItem(optionItem)) {
            // Every successful add overwrites this value, so onLayout spaces rows by the height of
            // the most recently added item.
            mItemHeight = optionItem.getMeasuredHeight();
            return true;
        }
        return false;
    }

    @Override
    public void inflateOptionItemListView(View rootView, int marginLeft, int marginTop) {
        if (rootView == null) {
            return;
        }
        if (rootView instanceof BasicItemView) {
            ((BasicItemView) rootView).addOptionListToIndicator(this);
            mRootView = (BasicItemView) rootView;
        }
    }

    @Override
    public void setSelectItemIndex(int index) {
        Log.v(TAG, "setSelectItemIndex(), selectIndex: " + index);
        // An index at or past the item count changes nothing, while a negative index deselects
        // every item.
        if (mOptionItems != null && mOptionItems.size() > index) {
            for (int i = 0; i < mOptionItems.size(); i++) {
                MenuOptionItem optionItem = mOptionItems.get(i);
                if (optionItem != null) {
                    optionItem.setSelectState(i == index);
                }
            }
        }
    }

    @Override
    public void setRequestLayoutListener(RequestLayoutListener requestLayoutListener) {
        mRequestLayoutListener = requestLayoutListener;
    }

    @Override
    public void showPopUpWindow() {
        Log.v(TAG, "showPopUpWindow(), key: " + mOptionItemListListener.getOptionKey());
        this.setVisibility(View.VISIBLE);
        mInterpolator = 0;
        // 102 / 17 = 6 per tick.
        ONE_ANIMATION_DISTANCE = ROW_ANIMATION_DISTANCE / 17;
        mAnimationDistance = ROW_ANIMATION_DISTANCE;
        mAnimationType = 1;
        mAnimationing = true;
        // Drops pending hide and one-row ticks so the show chain runs alone; the first SHOW tick
        // also clears any duplicate SHOW.
        mHandler.removeMessages(MSG_CODE_REQUEST_LAYOUT_HIDE);
        mHandler.removeMessages(MSG_CODE_REQUEST_LAYOUT_SHOW_ONE);
        mHandler.sendEmptyMessage(MSG_CODE_REQUEST_LAYOUT_SHOW);
    }

    @Override
    public void hidePopUpWindow() {
        Log.v(TAG, "hidePopUpWindow()");
        mAnimationing = false;
        mInterpolator = 0;
        // Type 2 with progress 0 makes getItemsMeasureHeight report the full height on the first
        // tick. The distance is zeroed because only show types offset the first row.
        mAnimationType = 2;
        mAnimationDistance = 0;
        mAnimationing = true;
        mHandler.removeMessages(MSG_CODE_REQUEST_LAYOUT_SHOW);
        mHandler.removeMessages(MSG_CODE_REQUEST_LAYOUT_SHOW_ONE);
        mHandler.sendEmptyMessage(MSG_CODE_REQUEST_LAYOUT_HIDE);
    }

    @Override
    public void hidePopUpWindowWithNoAnimation() {
        Log.v(TAG, "hidePopUpWindowWithNoAnimation()");
        // Cancels every pending tick and resets the animation fields at once, then asks for a
        // single relayout with the list gone.
        this.setVisibility(View.GONE);
        mAnimationing = false;
        mHandler.removeMessages(MSG_CODE_REQUEST_LAYOUT_SHOW);
        mHandler.removeMessages(MSG_CODE_REQUEST_LAYOUT_HIDE);
        mHandler.removeMessages(MSG_CODE_REQUEST_LAYOUT_SHOW_ONE);
        mAnimationType = 0;
        mInterpolator = 0;
        mAnimationDistance = 0;
        if (mRequestLayoutListener != null) {
            mRequestLayoutListener.onRequestLayout();
        }
    }

    private float getInterpolator(float value) {
        // Ease-out curve f(v) = 2v - v^2: f(0) = 0, f(0.5) = 0.75 and f(1) = 1, so the size
        // changes fast at first and slows near the end.
        return 2 * value - value * value;
    }

    private int getRowLength() {
        int rowLength = 0;
        if (mOptionItems != null && mOptionItems.size() > 0) {
            int optionItemCount = mOptionItems.size();
            // The picture-size list always has two items per row. Other lists put up to 3 items in
            // one row, otherwise count minus 2 per row: 5 items give rows of 3, 7 items rows of 5.
            // An empty list gives 0, and each caller checks the size first because it divides by
            // this value.
            if ("pref_camera_picturesize_key".equals(mOptionItemListListener.getOptionKey())) {
                rowLength = 2;
            } else {
                rowLength = optionItemCount <= 3 ? optionItemCount : optionItemCount - 2;
            }
        }
        return rowLength;
    }

    @Override
    public boolean getPopUpWindowState() {
        return isShown();
    }

    @Override
    public int getItemsMeasureWidth() {
        int width = 0;
        if (mOptionItems != null && mOptionItems.size() > 0) {
            // The first item's width is used for every column.
            int optionItemWidth = mOptionItems.get(0).getOptionItemWidth();
            int rowLength = getRowLength();
            width = optionItemWidth * rowLength;
        }
        return width;
    }

    @Override
    public int getItemsMeasureHeight() {
        int height = 0;
        if (mOptionItems != null && mOptionItems.size() > 0) {
            int optionItemHeight = mOptionItems.get(0).getOptionItemHeight();
            int optionItemCount = mOptionItems.size();
            int rowLength = getRowLength();
            // The row count is a ceiling division: 5 items in rows of 3 give 5/3 + 1 = 2 rows.
            height = (optionItemCount / rowLength + (optionItemCount % rowLength == 0 ? 0 : 1))
                    * optionItemHeight;
        }

        // While showing, the height grows as f(progress); while hiding it is the full height minus
        // that. Types 0 and 3 return the full height.
        if (mAnimationing) {
            switch (mAnimationType) {
            case 1:
                height = (int) (height * getInterpolator(mInterpolator));
                break;
            case 2:
                height = height - (int) (height * getInterpolator(mInterpolator));
                break;
            }
        }
        return height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (mOptionItems != null && mOptionItems.size() > 0) {
            int optionItemWidth = mOptionItems.get(0).getOptionItemWidth();
            int optionItemHeight = mOptionItems.get(0).getOptionItemHeight();
            int optionItemCount = mOptionItems.size();
            int rowLength = getRowLength();
            width = optionItemWidth * rowLength;
            height = (optionItemCount / rowLength + (optionItemCount % rowLength == 0 ? 0 : 1))
                    * optionItemHeight;
        }
        setMeasuredDimension(width, height);
    }

    private int getListTotalRow() {
        int totalRow = 0;
        if (mOptionItems != null && mOptionItems.size() > 0) {
            int optionItemCount = mOptionItems.size();
            int rowLength = getRowLength();
            totalRow = optionItemCount / rowLength + (optionItemCount % rowLength == 0 ? 0 : 1);
        }
        return totalRow;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mOptionItems != null && mOptionItems.size() > 0) {
            int currentBottom = 0;
            int currentLeft = 0;

            int viewHeight = bottom - top;
            int viewWidth = right - left;
            int optionItemCount = mOptionItems.size();
            int rowLength = getRowLength();

            if (mBgImageView != null) {
                mBgImageView.layout(0, 0, viewWidth, viewHeight);
            }

            int totalRow = optionItemCount / rowLength
                    + (optionItemCount % rowLength == 0 ? 0 : 1);
            // Columns split the laid-out width evenly, which may differ from the measured width.
            int itemWidth = viewWidth / rowLength;
            for (int i = optionItemCount - 1; i >= 0; i--) {
                MenuOptionItem optionItem = mOptionItems.get(i);
                int rowIndex = i / rowLength;
                if (optionItem != null) {
                    currentLeft = (i % rowLength) * itemWidth;
                    // Positions are counted up from the bottom edge, so the grid stays anchored to
                    // the bottom of the view; with 2 rows, row 0 starts at viewHeight - 2 *
                    // mItemHeight.
                    currentBottom = viewHeight - (totalRow - rowIndex) * mItemHeight;
                    // The first row slides in separately while showing a multi-row list
                    if (totalRow > 1 && rowIndex == 0
                            && (mAnimationType == 3
                                || mAnimationType == 1))
                        currentBottom -= mAnimationDistance;
                    // Subtracting mAnimationDistance moves the first row up, by about 12 at the
                    // start of the one-row phase, until the distance reaches 0.
                    optionItem.layout(currentLeft, currentBottom, currentLeft + itemWidth,
                            currentBottom + mItemHeight);
                }
            }
        }
    }

    @Override
    public void release() {
        mRequestLayoutListener = null;
        mHandler.removeMessages(MSG_CODE_REQUEST_LAYOUT_SHOW);
        mHandler.removeMessages(MSG_CODE_REQUEST_LAYOUT_HIDE);
        // Removes every remaining message, including one-row ticks, so no tick runs after release.
        mHandler.removeCallbacksAndMessages(null);
        if (mBgImageView != null) {
            removeView(mBgImageView);
            mBgImageView = null;
        }

        super.release();
   }
}
