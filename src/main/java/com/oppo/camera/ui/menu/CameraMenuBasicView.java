package com.oppo.camera.ui.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Grid menu item: an icon above a centred title, sized by its ViewLayoutListener and turned as a
 * whole with the device orientation.
 */
public class CameraMenuBasicView extends RelativeLayout {
    private ImageView mIconView = null;
    private TextView mTitleView = null;
    private ViewLayoutListener mViewLayoutListener = null;

    public interface ViewLayoutListener {
        int getViewWidth();

        int getViewHeight();

        int getTextColor();

        int getTextSize();

        int getTextMarginTop();
    }

    public CameraMenuBasicView(Context context) {
        super(context);
        mIconView = new ImageView(context);
        mIconView.setId(generateViewId());
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.addRule(CENTER_HORIZONTAL);
        addView(mIconView, iconParams);
        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(BELOW, mIconView.getId());
        titleParams.addRule(CENTER_HORIZONTAL);
        addView(mTitleView, titleParams);
    }

    public void setViewLayoutListener(ViewLayoutListener listener) {
        mViewLayoutListener = listener;
        if (listener != null) {
            mTitleView.setTextColor(listener.getTextColor());
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, listener.getTextSize());
            ((LayoutParams) mTitleView.getLayoutParams()).topMargin = listener.getTextMarginTop();
        }
    }

    public String getTitleText() {
        return mTitleView.getText().toString();
    }

    public void setImageIcon(Bitmap icon) {
        mIconView.setImageBitmap(icon);
    }

    public void setImageIcon(int resId) {
        mIconView.setImageResource(resId);
    }

    public void setTitleText(String title) {
        mTitleView.setText(title);
    }

    public void setTitleText(int resId) {
        mTitleView.setText(resId);
    }

    public int getViewWidth() {
        return mViewLayoutListener != null ? mViewLayoutListener.getViewWidth() : getMeasuredWidth();
    }

    public int getViewHeight() {
        return mViewLayoutListener != null ? mViewLayoutListener.getViewHeight() : getMeasuredHeight();
    }

    public void setOrientation(int orientation, boolean animation) {
        if (animation) {
            animate().rotation(-orientation).setDuration(200).start();
        } else {
            setRotation(-orientation);
        }
    }

    public void releaseView() {
        mIconView.setImageDrawable(null);
        mViewLayoutListener = null;
        setOnClickListener(null);
    }
}
