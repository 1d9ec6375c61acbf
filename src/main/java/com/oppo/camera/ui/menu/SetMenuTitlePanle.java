/*
 * Builds the title bar of the settings menu: a back-camera icon followed by the settings title
 * text, both created in the constructor with sizes and margins from dimension resources. onLayout
 * places the icon at the left margin and the text after it plus a gap, each centred vertically.
 * getPanleWidth and getPanleHeight measure the children and cache the results, so the parent can
 * size the panel before laying it out. release removes both children and clears the icon image.
 */
package com.oppo.camera.ui.menu;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.camera.R;

public class SetMenuTitlePanle extends RelativeLayout {
    /** Measure size */
    private static int MEASURE_SIZW = 1000;

    /** The context */
    private Context mContext = null;
    /** The back camera image */
    private ImageView mCameraImageView = null;
    /** The title text */
    private TextView mTitleTextView = null;
    /** The text backimage padding */
    private int mTitleBackImagePaddingText = 0;
    /** The titel layout height */
    private int mTitleLayoutHeight = 0;
    /** The title margin left */
    private int mTitleMarginLeft = 0;
    /** The title width */
    private int mTitleWidth = 0;
    /** The title height */
    private int mTitleHeight = 0;

    /**
     * Constructor
     * @param context
     */
    public SetMenuTitlePanle(Context context) {
        super(context);
        mContext = context;
        mTitleTextView = new TextView(mContext);
        mTitleTextView.setText(R.string.pref_camera_settings_category);
        // The text size is given in raw pixels because the dimension has already been converted to
        // pixels.
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,
                mContext.getResources().getDimensionPixelSize(R.dimen.setting_menu_title_size));
        mTitleTextView.setTextColor(mContext.getResources().getColor(R.color.setting_menu_title_color));
        addView(mTitleTextView);
        
        mCameraImageView = new ImageView(mContext);
        mCameraImageView.setImageResource(R.drawable.btn_setting_back_camera);
        
        addView(mCameraImageView);

        // These three pixel values drive layout: the minimum height of the title bar, the left
        // margin before the icon, and the gap between icon and text.
        mTitleLayoutHeight  =  mContext.getResources().getDimensionPixelSize(R.dimen.setting_menu_title_layout_height);
        mTitleMarginLeft  =  mContext.getResources().getDimensionPixelSize(R.dimen.setting_menu_title_margin_left);
        mTitleBackImagePaddingText  =  mContext.getResources().getDimensionPixelSize(R.dimen.setting_menu_title_icon_text_padding);
    }
    
    /*
     * (non-Javadoc)
     * @see android.widget.RelativeLayout#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width  = 0;
        int height = b - t;
        int left   = 0;
        int top    = 0;
        int right  = 0; 
        int bottom = 0;     

        if(mCameraImageView != null) {
            width  = mCameraImageView.getMeasuredWidth();
            height = mCameraImageView.getMeasuredHeight();
            left = mTitleMarginLeft;
            // Centres the icon vertically: in a 144 px tall panel, a 48 px icon gets top (144 -
            // 48) / 2 = 48.
            top = (b - t - height) / 2;
            right  = left + width;
            bottom = top + height;  
            mCameraImageView.layout(left, top, right, bottom);

            // After the icon, left becomes margin + icon width + gap, which is where the text
            // starts. Without the icon the text starts at 0 with no margin.
            left += width;
            left += mTitleBackImagePaddingText;
        }

        if(mTitleTextView != null) {
            width  = mTitleTextView.getMeasuredWidth();
            height = mTitleTextView.getMeasuredHeight();
            top = (b - t - height) / 2;
            right  = left + width; 
            bottom = top + height;      
            mTitleTextView.layout(left, top, right, bottom);
        }           
    }

    /**
     * Get the panle width
     * @return The panle width
     */
    public int getPanleWidth() {
        // Computed once. After the first positive result the cached width is returned, so text
        // changed later does not widen it.
        if(mTitleWidth <= 0) {
            mTitleWidth = mTitleMarginLeft + mTitleBackImagePaddingText;

            if(mTitleTextView != null) {
                // The raw 1000 carries no mode bits, so it is read as an unspecified measure spec
                // and the text reports its natural size.
                mTitleTextView.measure(MEASURE_SIZW, MEASURE_SIZW);
                mTitleWidth += mTitleTextView.getMeasuredWidth();
            }
            if(mCameraImageView != null) {
                mTitleWidth += mCameraImageView.getMeasuredWidth();
            }
        }
        return mTitleWidth;
    }

    /**
     * Get the panle height
     * @return The panle height
     */
    public int getPanleHeight() {
        // Recomputed only while below the minimum layout height. Because the result is raised to
        // that minimum, a nonzero minimum means it is computed once.
        if(mTitleHeight < mTitleLayoutHeight) {
            mTitleHeight = 0;

            if(mTitleTextView != null) {
                mTitleTextView.measure(MEASURE_SIZW, MEASURE_SIZW);
                mTitleHeight += mTitleTextView.getMeasuredHeight();
            }

            if(mCameraImageView != null) {
                // The content height is the taller of text and icon, then raised to the minimum:
                // text 40 and icon 48 give 48, which a 120 px minimum lifts to 120.
                mTitleHeight = (mCameraImageView.getMeasuredHeight() >= mTitleHeight) ? mCameraImageView
                        .getMeasuredHeight() : mTitleHeight;
            }              
            mTitleHeight = mTitleHeight > mTitleLayoutHeight ? mTitleHeight : mTitleLayoutHeight;
        }           
        return mTitleHeight;
    }

    /**
     * Release
     */
    public void release() {
        if(mTitleTextView != null) {
            removeView(mTitleTextView);
            mTitleTextView = null;
        }

        if(mCameraImageView != null) {
            removeView(mCameraImageView);
            // Clearing the image drops the icon's drawable reference before the view is discarded.
            mCameraImageView.setImageBitmap(null);
            mCameraImageView = null;
        }   
    }
}
