/*
 * Shows a multi-line hint made from one string resource split on "/". The lines are painted one
 * below another on a canvas turned to the current orientation, with a time-based rotation
 * animation. setHintText loads the lines and creates the paint, and onDraw spaces the lines over
 * the view height using locale-specific paddings. StartFadeIn makes the view visible and animates
 * it in; StartFadeOut animates it out and leaves it GONE when the animation ends.
 */
package com.oppo.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.oppo.camera.R;

import java.util.Locale;

public class SkinBeautyHintTextView extends TextView {
    private static final String TAG = "SkinBeautyHintTextView";

    private int mCurrentDegree = 0;
    private int mStartDegree = 0;
    private int mTargetDegree = 0;
    private boolean mClockwise = false;
    /**
     * Degrees per second; a 180 degree turn therefore lasts 500 ms.
     */
    private static final int ANIMATION_SPEED = 360;
    private boolean mEnableAnimation = true;
    private long mAnimationStartTime = 0L;
    private long mAnimationEndTime = 0L;
    
    /**
     * Paddings for languages other than English; the _EN set below is used when the default
     * locale's language is "en".
     */
    private final int TEXT_PADDING_TOP_CH;
    private final int TEXT_PADDING_LEFT_CH;
    private final int TEXT_PADDING_BOTTOM_CH;
    
    private final int TEXT_PADDING_TOP_EN;
    private final int TEXT_PADDING_LEFT_EN;
    private final int TEXT_PADDING_BOTTOM_EN;
    
    private final int TEXT_SIZE_EN;
    private final int TEXT_SIZE_CH;

    private Context mContext = null;
    private Paint mTextPaint = null;
    
    private Animation mFadeOutAnimation = null;
    private Animation mFadeInAnimation = null;
    
    /**
     * Height cached in onLayout; onDraw divides it among the hint lines.
     */
    private int mHeight = 0;

    /**
     * Lines produced by splitting the hint on "/", drawn in array order from top to bottom.
     */
    private String[] mHintSpiltText;
    private String mHintText;
    
    public SkinBeautyHintTextView(Context context) {
        this(context, null);
    }
    
    public SkinBeautyHintTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        
        TEXT_PADDING_TOP_CH = context.getResources().getDimensionPixelSize(R.dimen.skin_beauty_hint_text_padding_top_ch);
        TEXT_PADDING_LEFT_CH = context.getResources().getDimensionPixelSize(R.dimen.skin_beauty_hint_text_padding_left_ch);
        TEXT_PADDING_BOTTOM_CH = context.getResources().getDimensionPixelSize(R.dimen.skin_beauty_hint_text_padding_bottom_ch);
        TEXT_PADDING_TOP_EN = context.getResources().getDimensionPixelSize(R.dimen.skin_beauty_hint_text_padding_top_en);
        TEXT_PADDING_LEFT_EN = context.getResources().getDimensionPixelSize(R.dimen.skin_beauty_hint_text_padding_left_en);
        TEXT_PADDING_BOTTOM_EN = context.getResources().getDimensionPixelSize(R.dimen.skin_beauty_hint_text_padding_bottom_en);
        
        TEXT_SIZE_EN = context.getResources().getDimensionPixelSize(R.dimen.skin_beauty_hint_text_size_en);
        TEXT_SIZE_CH = context.getResources().getDimensionPixelSize(R.dimen.skin_beauty_hint_text_size_ch);
        
        // The animations are loaded here, so StartFadeIn and StartFadeOut can be called as soon as
        // the view is built.
        initAnimation();
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Stored before the superclass lays out, so it is set by the time the next draw runs.
        mHeight = bottom - top;
        super.onLayout(changed, left, top, right, bottom);
    }
    
    private void initAnimation() {
        mFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.skin_beauty_hint_text_fade_in);
        mFadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.skin_beauty_hint_text_fade_out);
        mFadeOutAnimation.setAnimationListener(mFadeOutAnimationListener);
    }
    
    public void StartFadeIn() {
        // The view must be visible before the animation starts, since a GONE view is not drawn.
        setVisibility(View.VISIBLE);
        startAnimation(mFadeInAnimation);
    }
    
    public void StartFadeOut() {
        // Visibility is not changed here; the listener hides the view once the animation has
        // finished.
        startAnimation(mFadeOutAnimation);
    }
    
    private Animation.AnimationListener mFadeOutAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Leaves the view GONE, so it takes no layout space until StartFadeIn shows it again.
            setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        
    };
    
    @Override
    protected void onDraw(Canvas canvas) {
        // The current angle is derived from the elapsed time since mAnimationStartTime and wrapped
        // into 0..359; invalidate repeats this until the end time.
        if (mCurrentDegree != mTargetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < mAnimationEndTime) {
                int deltaTime = (int) (time - mAnimationStartTime);
                int degree = (mStartDegree +
                        (mClockwise ? deltaTime : -deltaTime) * ANIMATION_SPEED / 1000);
                degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                mCurrentDegree = degree;
                invalidate();
            } else {
                mCurrentDegree = mTargetDegree;
            }
        }

        // Rotates the canvas opposite to the orientation, about the view centre.
        canvas.rotate(-mCurrentDegree, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        // Guards the paint as well: setHintText creates mTextPaint together with the lines, so no
        // lines means no paint is needed.
        if (mHintSpiltText != null && mHintSpiltText.length > 0) {
            if (Locale.getDefault().getLanguage().equals("en")) {
                // Example: height 200, top 40, bottom 20 and three lines give gap (200-40-20)/3 =
                // 46. Baselines fall at 40, 86 and 132.
                int gap = (mHeight - TEXT_PADDING_TOP_EN - TEXT_PADDING_BOTTOM_EN) / mHintSpiltText.length;
                for (int i = 0; i < mHintSpiltText.length; i++) {
                    int y = (TEXT_PADDING_TOP_EN + gap * i);
                    // Each line starts at a fixed left padding; y is a text baseline.
                    canvas.drawText(mHintSpiltText[i], TEXT_PADDING_LEFT_EN, y, mTextPaint);
                }
            }else {
                int gap = (mHeight - TEXT_PADDING_TOP_CH - TEXT_PADDING_BOTTOM_CH) / mHintSpiltText.length;
                for (int i = 0; i < mHintSpiltText.length; i++) {
                    int y = (TEXT_PADDING_TOP_CH + gap * i);
                    canvas.drawText(mHintSpiltText[i], TEXT_PADDING_LEFT_CH, y, mTextPaint);
                }
            }
        }
        
    }
    
    public void setHintText(int textId) {
        // A string with no "/" yields a single line. The language check in onDraw must match the
        // one here, so sizes and paddings come from the same locale set.
        mHintText = mContext.getResources().getString(textId);
        if (mHintText != null) {
            mHintSpiltText = mHintText.split("/");
        }
        
        // The paint is built on the first call only, so later locale changes do not alter the text
        // size.
        if (mTextPaint == null) {
            mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setFakeBoldText(false);
            if (Locale.getDefault().getLanguage().equals("en")) {
                mTextPaint.setTextSize(TEXT_SIZE_EN);
            } else {
                mTextPaint.setTextSize(TEXT_SIZE_CH);
            }
            mTextPaint.setColor(0xFFFFFFFF);
        }
    }
    
    public void setOrientation(int degree, boolean animation) {
        // Normalizes into 0..359; for example -90 becomes 270. A repeated target returns without
        // redrawing.
        degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
        if (degree != mTargetDegree) {
            mTargetDegree = degree;
            // When the view is not shown, the angle jumps straight to the target with no
            // animation.
            if (isShown()) {
                mEnableAnimation = animation;
            } else {
                mEnableAnimation = false;
            }
            if (mEnableAnimation) {
                mStartDegree = mCurrentDegree;
                mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();

                int diff = mTargetDegree - mCurrentDegree;
                diff = diff >= 0 ? diff : 360 + diff; // make it in range [0, 359]
                // Make it in range [-179, 180]. That way the appear to rotate
                // the short way
                // to 0 degrees.
                diff = diff > 180 ? diff - 360 : diff;
                mClockwise = diff >= 0;
                mAnimationEndTime = mAnimationStartTime + Math.abs(diff) * 1000 / ANIMATION_SPEED;
            } else {
                mCurrentDegree = mTargetDegree;
            }
            invalidate();
        }
    }
    
    /**
     * Drops the lines, animations, context and paint; onDraw then draws nothing because the lines
     * are null.
     */
    public void recycle() {
        mHintSpiltText = null;
        mFadeOutAnimation = null;
        mFadeInAnimation = null;
        mContext = null;
        mHintText = null;
        mTextPaint = null;
    }
}
