/*
 * Draws an optional bitmap icon above optional centered text, all rotated about the view center,
 * and animates orientation changes at a fixed angular speed. setOrientation records a target angle
 * and timing, and onDraw advances mCurrentDegree from the elapsed time, calling invalidate until
 * the end time passes. Text color and size come from a TextLayoutListener, while getViewWidth and
 * getViewHeight combine icon, text and LayoutListener sizes. Touch events go to an optional
 * listener before normal handling.
 */
package com.oppo.camera.ui.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class RotateIconTextView extends ImageView {
    private static final String TAG = "RotateIconTextView";

    private int mWidth;
    private int mHeight;

    /**
     * A turn lasts its angle divided by 360 seconds; for example, 90 degrees takes 250 ms.
     */
    private static final int ANIMATION_SPEED = 360; // 360 degrees/s
    private boolean mClockwise = false;
    private boolean mEnableAnimation = true;

    private Bitmap mViewIcon = null;

    private int mCurrentDegree = 0;
    private int mStartDegree = 0;
    private int mTargetDegree = 0;
    private long mAnimationStartTime = 0;
    private long mAnimationEndTime = 0;

    private Paint mTextPaint = null;
    private String mViewText = null;

    private LayoutListener mLayoutListener = null;
    private TextLayoutListener mTextLayoutListener = null;
    private BasicItemView.OnTouchEventListener mTouchEventListener = null;

    public RotateIconTextView(Context context) {
        super(context);
    }

    public void setImageIcon(Bitmap icon) {
        mViewIcon = icon;
        invalidate();
    }

    public void setImageText(String text) {
        mViewText = text;
        // The paint is created only once. Color and size are applied here only if a
        // TextLayoutListener was set first; otherwise setTextLayoutListener applies them later.
        if (mTextPaint == null) {
            mTextPaint = new Paint();
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            if (mTextLayoutListener != null) {
                mTextPaint.setColor(mTextLayoutListener.getTextColor());
                mTextPaint.setTextSize(mTextLayoutListener.getTextSize());
            }
        }
        invalidate();
    }

    public void setTextLayoutListener(TextLayoutListener listener) {
        mTextLayoutListener = listener;
        if (mTextPaint == null) {
            mTextPaint = new Paint();
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        }
        // The listener must be non-null, because its color and size are applied to the paint
        // immediately.
        mTextPaint.setColor(mTextLayoutListener.getTextColor());
        mTextPaint.setTextSize(mTextLayoutListener.getTextSize());
    }

    public void setLayoutListener(LayoutListener listener) {
        mLayoutListener = listener;
    }

    public void setOnTouchEventListener(BasicItemView.OnTouchEventListener listener) {
        mTouchEventListener = listener;
    }

    /**
     * Width is the largest of the icon width, the measured text width and the LayoutListener's
     * measured width. The text branch uses the paint created by setImageText.
     */
    public int getViewWidth() {
        int width = 0;
        if (mViewIcon != null) {
            width += mViewIcon.getWidth();
        }
        if (!TextUtils.isEmpty(mViewText)) {
            int textTotalWidth = (int) mTextPaint.measureText(mViewText);
            if (width <= textTotalWidth) {
                width = textTotalWidth;
            }
        }
        if (mLayoutListener != null) {
            if (width <= mLayoutListener.getMeasuredWidth()) {
                width = mLayoutListener.getMeasuredWidth();
            }
        }
        return width;
    }

    /**
     * Height stacks the icon and one text line (font bottom minus top), then rises to the
     * LayoutListener's measured height if that is larger.
     */
    public int getViewHeight() {
        int height = 0;
        if (mViewIcon != null) {
            height += mViewIcon.getHeight();
        }
        if (!TextUtils.isEmpty(mViewText)) {
            height += (int) (mTextPaint.getFontMetrics().bottom - mTextPaint.getFontMetrics().top);
        }
        if (mLayoutListener != null) {
            if (height <= mLayoutListener.getMeasuredHeight()) {
                height = mLayoutListener.getMeasuredHeight();
            }
        }
        return height;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setClickable(enabled);
        // A disabled view draws at half opacity and stops taking clicks.
        setAlpha(enabled ? 1.0f : 0.5f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The stored size gives the rotation pivot and the centering used in onDraw.
        mWidth = right - left;
        mHeight = bottom - top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCurrentDegree != mTargetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < mAnimationEndTime) {
                // Progress comes from elapsed time, not frame count: 100 ms into a clockwise turn
                // from 0 gives 100 * 360 / 1000 = 36 degrees.
                int deltaTime = (int) (time - mAnimationStartTime);
                int degree = mStartDegree + (mClockwise ? deltaTime : -deltaTime)
                * ANIMATION_SPEED / 1000;
                // Wraps negative angles: -90 % 360 is -90, and adding 360 gives 270.
                degree = degree >= 0 ? (degree % 360) : (degree % 360 + 360);
                mCurrentDegree = degree;
                // Requests another frame so the angle keeps advancing until the end time passes.
                invalidate();
            } else {
                mCurrentDegree = mTargetDegree;
            }
        }

        // The canvas is turned by the negative of mCurrentDegree about the view center before both
        // icon and text are drawn.
        canvas.rotate(-mCurrentDegree, mWidth / 2, mHeight / 2);
        int drawHeight = 0;
        boolean hasText = !TextUtils.isEmpty(mViewText);
        if (mViewIcon != null) {
            int left = (mWidth - mViewIcon.getWidth()) / 2;
            // With text present the icon sits at the top; without text it is centered vertically.
            int top = hasText ? 0 : (mHeight - mViewIcon.getHeight()) / 2;
            
            canvas.drawBitmap(mViewIcon, left, top, null);
            drawHeight = mViewIcon.getHeight();
        }

        if (hasText) {
            int textHeight = (int) (mTextPaint.getFontMetrics().bottom
                    - mTextPaint.getFontMetrics().top);
            // The text baseline lies below the icon by half of the height left after the icon and
            // one text line. The paint's CENTER alignment centers the text horizontally on mWidth
            // / 2.
            drawHeight += (mHeight - drawHeight - textHeight) / 2;
            canvas.drawText(mViewText, mWidth / 2.0f, drawHeight, mTextPaint);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchEventListener != null) {
            // The listener's result is ignored; the ImageView handling decides the return value.
            mTouchEventListener.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public void setOrientation(int degree, boolean animation) {
        // A view that is not shown never animates and jumps straight to the target.
        mEnableAnimation = isShown() ? animation : false;
        degree = degree >= 0 ? (degree % 360) : (degree % 360 + 360);
        if (degree != mTargetDegree) {
            mTargetDegree = degree;
            if (mEnableAnimation) {
                mStartDegree = mCurrentDegree;
                mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();

                // Rotate the shorter way round
                int diff = mTargetDegree - mCurrentDegree;
                // Maps the difference into the range -180 to 180. From 0 to 270, diff 270 becomes
                // -90, so the turn runs the other way for 90 * 1000 / 360 = 250 ms.
                diff = diff < 0 ? diff + 360 : diff;
                diff = diff > 180 ? diff - 360 : diff;
                mClockwise = diff >= 0;
                mAnimationEndTime = mAnimationStartTime
                        + Math.abs(diff) * 1000
                        / ANIMATION_SPEED;
            } else {
                mCurrentDegree = mTargetDegree;
            }
            invalidate();
        }
    }

    public interface LayoutListener {
        int getMeasuredWidth();

        int getMeasuredHeight();
    }

    public interface TextLayoutListener {
        float getTextSize();

        int getTextColor();
    }

    /**
     * Drops the references to the bitmap, paint, text and layout listeners, but keeps the touch
     * listener.
     */
    public void release() {
        mViewIcon = null;
        mTextPaint = null;
        mViewText = null;
        mLayoutListener = null;
        mTextLayoutListener = null;
    }
}
