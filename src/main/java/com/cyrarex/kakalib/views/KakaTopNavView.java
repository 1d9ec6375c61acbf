/*
 * Every constructor reaches init: the one-argument form through the two-argument one, and the
 * others directly. init builds the children and keeps references to them. setText and the two
 * listener setters act only on those stored children and do nothing when a child is null.
 */
package com.cyrarex.kakalib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.camera.R;

/**
 * Top bar with left and right image buttons and a centre title, which init inflates and binds.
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
        // Delegating means init runs in the two-argument constructor.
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
        // Passing this as the root attaches the layout's views directly under this RelativeLayout,
        // so the findViewById calls that follow search this view's own subtree.
        inflate(context, R.layout.kakalib_top_nav, this);
        mImgLeft = (ImageButton) findViewById(R.id.kakalib_nav_left);
        mImgRight = (ImageButton) findViewById(R.id.kakalib_nav_right);
        mCenterText = (TextView) findViewById(R.id.kakalib_nav_title);
    }

}
