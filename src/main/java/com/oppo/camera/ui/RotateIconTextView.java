/*
 * A LinearLayout that wraps an inflated icon-and-text layout and rotates it as a whole with a
 * RotateAnimation. The text size is fixed at construction from the default locale's language: "en"
 * gets one dimension and every other language another. setOrientation normalizes the requested
 * degree and works out start and target angles, then rotateViewGroup runs a 350 ms animation.
 * fillAfter keeps the final rotation applied after the animation ends.
 */
package com.oppo.camera.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.camera.R;

import java.util.Locale;

public class RotateIconTextView extends LinearLayout implements Rotatable {

    private static final String TAG = "RotateIconTextView";
    private ImageView mImageView;
    private TextView mTextView;
    /**
     * Rotation state in degrees; after each rotation mCurrentDegree holds the negated target, the
     * angle the animation ends at.
     */
    protected int mCurrentDegree = 0;
    protected int mStartDegree = 0;
    protected int mTargetDegree = 0;
    private boolean mClockwise = false;
    private RotateAnimation mRotateAnimation;
    private boolean mEnableAnimation = true;
    private View view;
    private final int TEXT_SIZE_EN;
    private final int TEXT_SIZE_CH;
    private boolean flag;
    public RotateIconTextView(Context context) {
        super(context);
        // The view is inflated unattached and then added, so this field holds the child that
        // removeInflateView takes out.
        view= LayoutInflater.from(context).inflate(R.layout.rotate_icon_text_view, this, false);
        addView(view);
        mImageView = (ImageView) findViewById(R.id.image_view);
        mTextView = (TextView) findViewById(R.id.text_view);
        TEXT_SIZE_EN = context.getResources().getDimensionPixelSize(R.dimen.text_size_en);
        TEXT_SIZE_CH = context.getResources().getDimensionPixelSize(R.dimen.text_size_cn);
        if(Locale.getDefault().getLanguage().equals("en")) {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_EN);
        } else {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_CH);
        }
    }

    public void removeInflateView(){
        this.removeView(view);
    }

    public void setPopupFlag(boolean flag){
        this.flag = flag;
    }

    public void setImage(int image) {
        if (mImageView != null) {
            mImageView.setImageResource(image);
        }
    }

    public void setImage(Drawable image) {
        if (mImageView != null) {
            mImageView.setImageDrawable(image);
        }
    }

    public void setText(int textId) {
        if (mTextView != null){
            mTextView.setText(textId);
        }
    }

    /**
     * Applies only when the current size is above 35 pixels (getTextSize returns pixels). The new
     * value is then read in scaled pixels: at 40px, setTextSize(14) gives 14sp, while at 30px
     * nothing changes.
     */
    public void setTextSize(float textSize){
        if (mTextView != null) {
            if (mTextView.getTextSize() > 35) {
                mTextView.setTextSize(textSize);
            }
        }
    }

    public void setTextGravity(){
        if (mTextView != null){
            mTextView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Only the "zh" language code counts; the country part of the locale is not checked.
     */
    public boolean isChineseLocale(){
        String language = Locale.getDefault().getLanguage();
        if(language.equals("zh")){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Unlike the resource-id overload, this one also centers the text.
     */
    public void setText(CharSequence text) {
        if (mTextView != null) {
            mTextView.setText(text);
            mTextView.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void setOrientation(int degree, boolean animation) {
        mEnableAnimation = animation;
        // Maps any input into 0..359 for the usual cases: 450 becomes 90, and -90 becomes -90 +
        // 360 = 270.
        int newDegree = degree >= 0 ? (degree % 360) : (degree % 360 + 360);
        // A repeated target is ignored, so no new animation starts.
        if (newDegree != mTargetDegree) {
            mTargetDegree = newDegree;
            if (mEnableAnimation) {
                mStartDegree = mCurrentDegree;
                // The difference is folded into -180..180 to pick the shorter direction: current 0
                // with target 270 gives 270, then -90, which is counterclockwise.
                int diff = mTargetDegree - mCurrentDegree;
                if (diff < 0)
                    diff += 360;
                if (diff > 180)
                    diff -= 360;
                mClockwise = diff >= 0;
            } else {
                // Without animation the current angle jumps straight to the target.
                mCurrentDegree = mTargetDegree;
            }
            rotateViewGroup();
        }
    }

    private void rotateViewGroup() {
        mCurrentDegree = -mTargetDegree;
        if (mEnableAnimation) {
            // A 0 to 270 turn is rewritten to target -90, so the animation runs from 0 to 90
            // instead of sweeping to -270.
            if (mStartDegree == 0 && mTargetDegree == 270) {
                mTargetDegree = -90;
            }
            // A start of -270 is rewritten to 90, so the animation to 0 covers 90 degrees instead
            // of 270.
            if (mStartDegree == -270 && mTargetDegree == 0) {
                mStartDegree = 90;
            }
            // The animation rotates from the start angle to the negated target, pivoting on the
            // view's center.
            mRotateAnimation = new RotateAnimation(mStartDegree,
                    -mTargetDegree, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            mRotateAnimation.setFillAfter(true);
            mRotateAnimation.setDuration(350);
            startAnimation(mRotateAnimation);
        } else {
            if (mStartDegree == 0 && mTargetDegree == 270) {
                mTargetDegree = -90;
            }
            if (mStartDegree == -270 && mTargetDegree == 0) {
                mStartDegree = 90;
            }
            // From and to are the same angle, so the view snaps to its new rotation; the animation
            // still runs so that fillAfter keeps the rotation applied.
            mRotateAnimation = new RotateAnimation(-mTargetDegree,
                    -mTargetDegree, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            mRotateAnimation.setFillAfter(true);
            mRotateAnimation.setDuration(350);
            startAnimation(mRotateAnimation);
        }

    }

}
