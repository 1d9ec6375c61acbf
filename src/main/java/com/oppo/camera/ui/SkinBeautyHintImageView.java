/*
 * Draws a bitmap and an optional one-line caption on a canvas turned to the current orientation,
 * and animates turns at a fixed rate. setImage and setText load the content, and setOrientation
 * picks a target angle and an end time. onDraw then moves mCurrentDegree toward the target,
 * calling invalidate until the end time passes. recycle frees the bitmap and drops the context,
 * paint and text.
 */
package com.oppo.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.oppo.camera.R;

import java.util.Locale;

public class SkinBeautyHintImageView extends ImageView {
    private static final String TAG = "SkinBeautyHintImageView";

    private int mCurrentDegree = 0;
    private int mStartDegree = 0;
    private int mTargetDegree = 0;
    private boolean mClockwise = false;
    /**
     * Degrees per second, so a 90 degree turn takes 90*1000/360 = 250 ms.
     */
    private static final int ANIMATION_SPEED = 360;
    private boolean mEnableAnimation = true;
    private long mAnimationStartTime = 0L;
    private long mAnimationEndTime = 0L;
    
    private int mWidth = 0;
    private int mHeight = 0;

    private Context mContext = null;
    private Paint mTextPaint = null;
    private String mTypeText;
    
    private int TEXT_SIZE_EN = 20;
    private int TEXT_SIZE_CH = 20;
    private Bitmap mImageBitmap = null;
    /**
     * Baseline y of the caption, measured from the top of the rotated canvas.
     */
    private final int mTextMarginTop;
    
    public SkinBeautyHintImageView(Context context) {
        this(context, null);
    }
    
    public SkinBeautyHintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mTextMarginTop = mContext.getResources().getDimensionPixelSize(R.dimen.skin_beauty_hint_image_text_magin_top);
        TEXT_SIZE_EN = mContext.getResources().getDimensionPixelSize(R.dimen.skin_beauty_hint_image_text_size_en);
        TEXT_SIZE_CH = mContext.getResources().getDimensionPixelSize(R.dimen.skin_beauty_hint_image_text_size_ch);
    }
    
    public void setText(int resourcesId) {
        // An id of 0 keeps the previous caption but still creates the paint.
        if (resourcesId != 0) {
            mTypeText = mContext.getResources().getString(resourcesId);
        }
        
        // The paint is built once, so the English or other text size is picked from the locale at
        // the first call only.
        if (mTextPaint == null) {
            mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setColor(0xFFFFFFFF);
                if (Locale.getDefault().getLanguage().equals("en")) {
                    mTextPaint.setTextSize(TEXT_SIZE_EN);
                } else {
                    mTextPaint.setTextSize(TEXT_SIZE_CH);
                }

        }
    }
    
    public void setImage(int id) {
        // The previous bitmap is recycled before being replaced, so only one decoded image is held
        // at a time.
        if (mImageBitmap != null) {
            mImageBitmap.recycle();
            mImageBitmap = null;
        }
        // The decoded resource is copied into a mutable ARGB_8888 bitmap.
        mImageBitmap = BitmapFactory.decodeResource(mContext.getResources(), id).copy(Bitmap.Config.ARGB_8888, true);
    }
    

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = right - left;
        mHeight = bottom - top;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // The angle is rebuilt from elapsed time on each frame, so dropped frames do not slow the
        // turn.
        if (mCurrentDegree != mTargetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < mAnimationEndTime) {
                int deltaTime = (int) (time - mAnimationStartTime);
                int degree = (mStartDegree +
                        (mClockwise ? deltaTime : -deltaTime) * ANIMATION_SPEED / 1000);
                // Wraps into 0..359; for example -45 % 360 is -45, and adding 360 gives 315.
                degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                mCurrentDegree = degree;
                invalidate();
            } else {
                mCurrentDegree = mTargetDegree;
            }
        }

        // The canvas turns the opposite way to the orientation, about the view centre.
        canvas.rotate(-mCurrentDegree, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        
        if (mImageBitmap != null) {
            // Drawn at the top-left corner of the rotated canvas, without scaling.
            canvas.drawBitmap(mImageBitmap, 0, 0, null);
        }
        
        if (mTypeText != null && !mTypeText.equals("")) {
            if (Locale.getDefault().getLanguage().equals("en")) {
                // The caption is centred horizontally; English text sits 4 px higher than other
                // languages.
                canvas.drawText(mTypeText, mWidth / 2f, mTextMarginTop - 4, mTextPaint);
            } else {
                canvas.drawText(mTypeText, mWidth / 2f, mTextMarginTop, mTextPaint);
            }
        }
    }
    
    public void setOrientation(int degree, boolean animation) {
        // Maps any angle into 0..359 (for example -90 becomes 270), so equal angles compare equal.
        degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
        if (degree != mTargetDegree) {
            mTargetDegree = degree;
            // A hidden view skips the animation and jumps straight to the target.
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
                // The end time is the shortest-turn size over the speed; 90 degrees gives 250 ms.
                mAnimationEndTime = mAnimationStartTime + Math.abs(diff) * 1000 / ANIMATION_SPEED;
            } else {
                mCurrentDegree = mTargetDegree;
            }
            invalidate();
        }
    }
    
    /**
     * Afterwards onDraw paints neither the image nor the caption, because both are null.
     */
    public void recycle() {
        if (mImageBitmap != null) {
            mImageBitmap.recycle();
            mImageBitmap = null;
        }
        mContext = null;
        mTextPaint = null;
        mTypeText = null;
    }
}
