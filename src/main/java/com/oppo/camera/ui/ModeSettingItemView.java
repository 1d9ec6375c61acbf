/*
 * One mode entry: it inflates a layout with an icon and a label, sizes the label by the default
 * locale's language, and rotates itself to follow the device orientation. setOrientation brings
 * the angle into [0, 360) and records a direction. rotateViewGroup then starts a 350 ms
 * RotateAnimation about the view's centre, kept in place after it ends by fill-after. The view
 * turns the opposite way to the device, so the stored current angle is the negated target.
 */
package com.oppo.camera.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.camera.R;

import java.util.Locale;

public class ModeSettingItemView extends LinearLayout implements Rotatable {
    protected int mCurrentDegree = 0;
    protected int mStartDegree = 0;
    protected int mTargetDegree = 0;
    private boolean mClockwise = false;
    private boolean mEnableAnimation = true;
    private RotateAnimation mRotateAnimation;

    private ImageView mModeView;
    private TextView mModeText;
    
    /**
     * Both sizes are pixel values read once from dimension resources.
     */
    private final int TEXT_SIZE_EN;
    private final int TEXT_SIZE_CH;

    public ModeSettingItemView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.mode_setting_item, this);
        mModeView     = (ImageView) findViewById(R.id.mode_item_view);
        mModeText = (TextView) findViewById(R.id.mode_item_text);
        TEXT_SIZE_EN = context.getResources().getDimensionPixelSize(R.dimen.text_size_en);
        TEXT_SIZE_CH = context.getResources().getDimensionPixelSize(R.dimen.text_size_cn);
        Log.e("ModeSettingItemView", "Locale.getDefault().getLanguage() = " + Locale.getDefault().getLanguage() + " TEXT_SIZE_EN" + TEXT_SIZE_EN);
        // A Chinese-language default locale uses the CN size. Every other language takes the else
        // branch and uses the EN size.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            mModeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_CH);
        } else if (Locale.getDefault().getLanguage().equals("zh")) {
            mModeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_EN - 4);
        } else {
            mModeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_EN);
        }
    }

    /**
     * The old bitmap is recycled before the new resource is decoded. The current drawable must
     * therefore be a BitmapDrawable, or the cast fails, and its bitmap must not be in use
     * elsewhere.
     */
    public void setImage(int id) {
        if (mModeView != null){
            if (mModeView.getDrawable() != null && ((BitmapDrawable)mModeView.getDrawable()).getBitmap() != null) {
                MemoryUtil.recycleBitmap(((BitmapDrawable)mModeView.getDrawable()).getBitmap());
            }
            mModeView.setImageBitmap(BitmapFactory.decodeResource(getResources(), id));
        }
    }
    
    public void setText(CharSequence text) {
        if (mModeText != null){
            mModeText.setText(text);
        }
    }

    public void setOrientation(int degree, boolean animation) {
        mEnableAnimation = animation;
        // Normalises any angle: -90 becomes -90 + 360 = 270, and 450 becomes 90. A repeat of the
        // current target does nothing.
        degree = (degree >= 0) ? degree % 360 : degree % 360 + 360;
        if (degree != mTargetDegree) {
            mTargetDegree = degree;
            if (mEnableAnimation) {
                mStartDegree = mCurrentDegree;
                int diff = mTargetDegree - mCurrentDegree;
                // Example: current 0 and target 270 give a diff of 270. That is over 180, so it
                // becomes -90, which is counter-clockwise.
                diff = diff >= 0 ? diff : 360 + diff; // make it in range [0, 360).
                // Make it in range [-179, 180]. That's the shorted distance between the
                // two angles
                diff = diff > 180 ? diff - 360 : diff;
                mClockwise = (diff >= 0) ? true : false;
            } else {
                mCurrentDegree = mTargetDegree;
            }
            rotateViewGroup();
        }
    }

    private void rotateViewGroup() {
        // For example, a target of 90 leaves the view at -90.
        mCurrentDegree = -mTargetDegree;
        if (mEnableAnimation) {
            // Going from 0 to 270, the end angle -270 is rewritten to 90, a quarter turn. From
            // that state, a change back to 0 starts at -270, which is rewritten to 90, so the view
            // turns 90 to 0 instead of a full three quarters.
            if (mStartDegree == 0 && mTargetDegree == 270) {
                mTargetDegree = -90;
            }
            if (mStartDegree == -270 && mTargetDegree == 0) {
                mStartDegree = 90;
            }
            mRotateAnimation = new RotateAnimation(mStartDegree, -mTargetDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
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
            // Start and end are equal, so with fill-after the view jumps to the new angle without
            // visible motion.
            mRotateAnimation = new RotateAnimation(-mTargetDegree, -mTargetDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mRotateAnimation.setFillAfter(true);
            mRotateAnimation.setDuration(350);
            startAnimation(mRotateAnimation);
        }
    }
}
