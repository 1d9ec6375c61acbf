package com.cyrarex.kakalib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Top bar with left and right image buttons and a centre title. init binds none of them, so
 * setText and the listener setters do nothing while the fields stay null.
 */
public class KakaTopNavView extends RelativeLayout {
    private Context mContext;
    private ImageButton mImgLeft, mImgRight;
    private TextView mCenterText;

    public KakaTopNavView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(context, attrs);
    }

    public void setText(String str) {
        if (mCenterText != null) {
            mCenterText.setText(str);
        }
    }

    public KakaTopNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context, attrs);
    }

    public KakaTopNavView(Context context) {
        // The two-argument constructor already runs init and sets mContext.
        this(context, null);
        mContext = context;
    }

    public void setLeftOnClickListener(OnClickListener l) {
        if (null != mImgLeft) {
            mImgLeft.setOnClickListener(l);
        }
    }

    public void setRightOnClickListener(OnClickListener l) {
        if (null != mImgRight) {
            mImgRight.setOnClickListener(l);
        }
    }

    private void init(Context context, AttributeSet attrs) {
    }

}
