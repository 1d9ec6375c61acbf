/*
 * Draws a two-state slide switch from three resource bitmaps and animates the change between
 * states. A click, or setSwitchState with animation, stores the old state in mAnimationState, sets
 * the new one in mSwitchState and starts a frame loop. In that loop each onDraw crops the old
 * background by a growing offset until it passes the total distance, then draws the new background
 * while the offset shrinks back to zero, calling invalidate to get the next frame. release
 * recycles and nulls the bitmaps and drops both listeners.
 */
package com.oppo.camera.ui.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.oppo.camera.R;

/**
 * Paint a slide switch.
 * 
 */
public class SlideSwitchView extends View {
    private static final String TAG = "SlideSwitchView";

    public static final int SWITCH_OFF = 0;
    public static final int SWITCH_ON = 1;

    private int mSwitchState = SWITCH_OFF;
    
    private Context mContext = null;
    /**
     * Clicks toggle with (state + 1) % 2, so 0 becomes 1 and 1 becomes 0. The listener is told the
     * new state before the animation begins.
     */
    private OnClickListener mClickListenerImpl = new OnClickListener() {
        public void onClick(View view) {
            mAnimationState = mSwitchState;
            mSwitchState = (mSwitchState + 1) % 2;
            if (mStateChangeListener != null) {
                mStateChangeListener.onSwitchStateChange(mSwitchState == SWITCH_ON);
            }
            mStartAnimation = true;
            mAnimationWidth = 0;
            // The animation itself runs in onDraw; this only starts the first frame.
            invalidate(); // only send a message to change the view.
        }
    };

    /** The three bitmaps of ths slide swith view*/
    private Bitmap mSlideSwitchOffBg = null;
    private Bitmap mSlideSwitchOnBg = null;
    private Bitmap mSlideSwitchBar = null;
    
    private int mSlideViewWidth = 0;
    private int mSlideViewHeight = 0;
    private int mAnimationWidth = 0;
    /**
     * Derived in initViewImage. For a 100 px wide background the total is 100 * 3 / 5 = 60 and one
     * step is 60 / 5 = 12.
     */
    private int TOTAL_ANIMATION_DISTANCE = 0;
    private int ONE_ANIMATION_DISTANCE = 0;
    private boolean mStartAnimation = false;
    /**
     * Holds the state whose background is drawn while an animation runs. It stays the old state
     * until the offset passes the total distance.
     */
    private int mAnimationState = SWITCH_OFF;

    private SwitchStateChangeListener mStateChangeListener = null;
    public static interface SwitchStateChangeListener {
        public void onSwitchStateChange(boolean isOn);
    }

    public SlideSwitchView(Context context) {
        this(context, null);
    }

    public SlideSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        initViewImage();
        this.setOnClickListener(mClickListenerImpl);
    }

    private void initViewImage() {
        Log.v(TAG, "initViewImage()");
        Resources res = getResources();
        mSlideSwitchBar = BitmapFactory.decodeResource(res,
                R.drawable.slide_switch_bar).copy(Bitmap.Config.ARGB_8888, true);
        mSlideSwitchOnBg = BitmapFactory.decodeResource(res,
                R.drawable.slide_switch_on_bg).copy(Bitmap.Config.ARGB_8888, true);
        mSlideSwitchOffBg = BitmapFactory.decodeResource(res,
                R.drawable.slide_switch_off_bg).copy(Bitmap.Config.ARGB_8888, true);

        // The on background sets the view size reported by getSlideViewWidth and
        // getSlideViewHeight.
        mSlideViewWidth = mSlideSwitchOnBg.getWidth();
        mSlideViewHeight = mSlideSwitchOnBg.getHeight();
        TOTAL_ANIMATION_DISTANCE = mSlideViewWidth * 3/5;
        ONE_ANIMATION_DISTANCE = TOTAL_ANIMATION_DISTANCE/5;
    }

    public int getSlideViewHeight() {
        return mSlideViewHeight;
    }

    public int getSlideViewWidth() {
        return mSlideViewWidth;
    }
    
    /**
     * @description set the switch state
     * @param isOn true means turn on the switch, or turn off
     */
    public void setSwitchState(boolean isOn, boolean withAnimation) {
        // Only a click notifies the state change listener; this method never does.
        int newState = isOn ? SWITCH_ON : SWITCH_OFF;
        if (withAnimation) {
            // With animation, setting the current state again does nothing.
            if (newState != mSwitchState) {
                mAnimationState = mSwitchState;
                mSwitchState = newState;
                mStartAnimation = true;
                mAnimationWidth = 0;
                invalidate();
            }
        } else {
            // No new animation starts here. If one is already running, onDraw then compares
            // against this new state.
            mSwitchState = newState;
            invalidate();
        }
    }

    public void setSwitchStateChangeListener(SwitchStateChangeListener l) {
        mStateChangeListener = l;
    }

    /**
     * @description paint all the components in this view
     * @param canvas the canvas used to paint the view
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int stateToDraw = mSwitchState;
        Rect bgSrcRect = null;
        Rect screenRect = null;
        if (mStartAnimation) {
            stateToDraw = mAnimationState;
            // The source skips the left mAnimationWidth columns of the background. The destination
            // starts at x 2 and moves its right edge in by the same amount. The bar is always
            // drawn whole.
            bgSrcRect = new Rect(mAnimationWidth, 0, mSlideViewWidth , mSlideViewHeight);
            screenRect = new Rect(2, 0, mSlideViewWidth-mAnimationWidth , mSlideViewHeight);
        }
        // Only 0 and 1 draw anything.
        switch (stateToDraw) {
            case SWITCH_OFF:
                drawBitmap(canvas, bgSrcRect, screenRect, mSlideSwitchOffBg);
                drawBitmap(canvas, null, null, mSlideSwitchBar);
                break;
            case SWITCH_ON:
                drawBitmap(canvas, bgSrcRect, screenRect, mSlideSwitchOnBg);
                drawBitmap(canvas, null, null, mSlideSwitchBar);
                break;
        }
        
        // With width 100 the old state is drawn at offsets 0, 12, 24, 36, 48 and 60. The offset
        // then reaches 72, over 60, so the new state is drawn at 72, 60, 48, 36, 24 and 12. At 0
        // the flag clears, and the frame already requested draws uncropped.
        if (mStartAnimation) {
            if (mAnimationState != mSwitchState) {
                mAnimationWidth += ONE_ANIMATION_DISTANCE;
                if (mAnimationWidth > TOTAL_ANIMATION_DISTANCE) {
                    mAnimationState = mSwitchState;
                }
            } else {
                mAnimationWidth -= ONE_ANIMATION_DISTANCE;
                if (mAnimationWidth <= 0) {
                    mStartAnimation = false;
                }
            }
            invalidate();
        }
    }
    
    /**
     * @description paint the bitmap to the canvas.
     * @param canvas the canvas to use to paint the bitmap.
     * @param src The region of the bitmap to be drawn.
     * @param dst The destination of the bitmap.
     * @param bmp the bitmap to draw.
     */
    private void drawBitmap(Canvas canvas, Rect src, Rect dst, Bitmap bmp) {
        // With a null destination the bitmap is drawn at its own size from the origin. A null
        // source means the whole bitmap.
        if (dst == null) {
            dst = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        }
        canvas.drawBitmap(bmp, src, dst, new Paint());
    }
    
    /**
     * @description release the resource of this item
     */
    public void release() {
        Log.v(TAG, "release()");
        if (mSlideSwitchBar != null) {
            mSlideSwitchBar.recycle();
            mSlideSwitchBar = null;
        }
        if (mSlideSwitchOffBg != null) {
            mSlideSwitchOffBg.recycle();
            mSlideSwitchOffBg = null;
        }
        if (mSlideSwitchOnBg != null) {
            mSlideSwitchOnBg.recycle();
            mSlideSwitchOnBg = null;
        }
        mStateChangeListener = null;

        // Clearing the click listener stops clicks from changing the state after the bitmaps are
        // gone.
        this.setOnClickListener(null);
        mClickListenerImpl = null;
    }
}
