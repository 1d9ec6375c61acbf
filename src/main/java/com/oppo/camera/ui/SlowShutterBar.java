/*
 * A custom View that draws a slow-shutter slider and lets the user drag its thumb to one of eight
 * stops: zero or 500 to 32000 ms in doublings. When (mOrientation / 90) % 2 is 0 the track runs
 * along x; otherwise it runs along y. setPosition turns dimension resources into absolute pixel
 * geometry, and onDraw paints the bar, the unfilled and filled parts of the track, and the thumb
 * from that geometry. A touch goes from dispatchTouchEvent to the hit test in ConversionPosition,
 * then to onSliderMoved while dragging and to performPosition on release. performPosition snaps
 * the thumb to the nearest stop and reports it through TouchListener. mWidth holds the snapped
 * offset, so setPosition can rebuild the layout after an orientation change and keep the chosen
 * stop.
 */
package com.oppo.camera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.oppo.camera.R;

public class SlowShutterBar extends View {

    private static final String TAG = "SlowShutterBar";

    private Drawable mUnfillDrawable = null;
    private Drawable mFillDrawable = null;
    private Drawable mButtonUnpress = null;
    private Drawable mButtonPress = null;
    private Drawable mBarDrawable_v = null;
    private Drawable mBarDrawable_h = null;

    private Rect mUnfillRect = new Rect();
    private Rect mFillRect = new Rect();
    private Rect mButtonRect = new Rect();
    private Rect mBarRect = new Rect();

    private TouchListener mTouchListener = null;

    /**
     * Absolute pixel coordinates of each stop along the track. setPosition sets each one as the
     * track start plus its resource offset.
     */
    private int mPosition_500ms = 0;
    private int mPosition_1000ms = 0;
    private int mPosition_2000ms = 0;
    private int mPosition_4000ms = 0;
    private int mPosition_8000ms = 0;
    private int mPosition_16000ms = 0;
    private int mPosition_32000ms = 0;
    /**
     * mWidth is the snapped thumb's offset from the track start, and mTime is the matching value
     * in ms (0 for the lowest stop). Only performPosition and restPosition write them.
     */
    private int mWidth = 0;
    private int mTime = 0;

    /**
     * Track bounds. mSliderPosition is the edge between the filled and unfilled drawing.
     * mButtomPosition is the thumb centre along the track. mButtomPositionY is the cross-axis edge
     * the hit test measures from.
     */
    private int mSliderBarLeft = 0;
    private int mSliderBarRight = 0;
    private int mSlidreBarTop = 0;
    private int mSlidreBarBottom = 0;
    private int mSliderPosition = 0;
    private int mButtomPosition = 0;
    private int mButtomPositionY = 0;
    private int mBarLeft = 0;
    private int mBarTop = 0;
    private int mBarRight = 0;
    private int mBarBottom = 0;

    /**
     * Only the parity of mOrientation / 90 is used: 0 and 180 give an x track, while 90 and 270
     * give a y track.
     */
    private int mOrientation = 0;

    /**
     * mButtomPressed is true from a DOWN that hits the thumb until UP or CANCEL. mIsPictureTaken
     * blocks both the hit test and orientation changes.
     */
    private boolean mButtomPressed = false;
    private boolean mSliderPosChange = false;
    private boolean mIsPictureTaken = false;

    /**
     * These finals are read through getContext() in field initializers, which run after
     * super(context, attrs), so the context is already set.
     */
    private final int HOTIZONTAL_TO_LEFT = this.getContext().getResources().getDimensionPixelSize(R.dimen.slow_shutter_bar_horizontal_to_left);
    private final int HOTIZONTAL_TO_TOP = this.getContext().getResources().getDimensionPixelSize(R.dimen.slow_shutter_bar_horizontal_to_top);
    private final int VERTICAL_TO_LEFT = this.getContext().getResources().getDimensionPixelSize(R.dimen.slow_shutter_bar_vertical_to_left);
    private final int VERTICAL_TO_TOP = this.getContext().getResources().getDimensionPixelSize(R.dimen.slow_shutter_bar_vertical_to_top);

    private final int SLIDERBAR_TO_BAR_HOTIZONTAL = this.getContext().getResources().getDimensionPixelSize(R.dimen.slow_shutter_sliderbar_to_bar_horizontal);
    private final int SLIDERBAR_TO_BAR_TOP = this.getContext().getResources().getDimensionPixelSize(R.dimen.slow_shutter_sliderbar_to_bar_top);
    private final int SLIDERBAR_TO_BAR_BOTTOM = this.getContext().getResources().getDimensionPixelSize(R.dimen.slow_shutter_sliderbar_to_bar_bottom);
    private final int BUTTON_WIDTH = this.getContext().getResources().getDimensionPixelSize(R.dimen.slow_shutter_button_width);
    /**
     * The minimum distance a drag must move from the current thumb position before the thumb
     * follows.
     */
    private final int THRESHOLD_FIRST_MOVE = this.getContext().getResources().getDimensionPixelSize(R.dimen.slow_shutter_threshhold_first_move);
    private final int BAR_WIDTH = this.getContext().getResources().getDimensionPixelSize(R.dimen.slow_shutter_bar_width);
    private final int BAR_HEIGHT = this.getContext().getResources().getDimensionPixelSize(R.dimen.slow_shutter_bar_height);
    private final int BUTTON_TO_BAR_TOP = this.getContext().getResources().getDimensionPixelSize(R.dimen.slow_shutter_button_to_bar_top);
    private final int CLICK_EAREA = this.getContext().getResources().getDimensionPixelSize(R.dimen.slow_shutter_click_earea);

    /**
     * Offsets of each stop from the track start. performPosition's midpoint tests assume they rise
     * in this order.
     */
    private final int POSITION_WIDTH_AUTO_TO_500MS = this.getContext().getResources().getDimensionPixelSize(R.dimen.slow_shutter_auto_to_500ms);
    private final int POSITION_WIDTH_AUTO_TO_1000MS = this.getContext().getResources().getDimensionPixelSize(R.dimen.slow_shutter_auto_to_1000ms);
    private final int POSITION_WIDTH_AUTO_TO_2000MS = this.getContext().getResources().getDimensionPixelSize(R.dimen.slow_shutter_auto_to_2000ms);
    private final int POSITION_WIDTH_AUTO_TO_4000MS = this.getContext().getResources().getDimensionPixelSize(R.dimen.slow_shutter_auto_to_4000ms);
    private final int POSITION_WIDTH_AUTO_TO_8000MS = this.getContext().getResources().getDimensionPixelSize(R.dimen.slow_shutter_auto_to_8000ms);
    private final int POSITION_WIDTH_AUTO_TO_16000MS = this.getContext().getResources().getDimensionPixelSize(R.dimen.slow_shutter_auto_to_16000ms);
    private final int POSITION_WIDTH_AUTO_TO_32000MS = this.getContext().getResources().getDimensionPixelSize(R.dimen.slow_shutter_auto_to_32000ms);

    /**
     * onButtomPressed fires after a DOWN that hits the thumb. onTimeChanged fires on release
     * before onButtomUp, with the ms value and the offset from the track start.
     */
    public interface TouchListener {
        void onButtomPressed();

        void onButtomUp();

        void onTimeChanged(int timechange, int width);
    }

    /**
     * setPosition runs with mOrientation and mWidth still 0, so the track starts along x with the
     * thumb at its start.
     */
    public SlowShutterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Resources res = context.getResources();

        mUnfillDrawable = res.getDrawable(R.drawable.slowshutter_bar_unfill);
        mFillDrawable = res.getDrawable(R.drawable.slowshutter_bar_fill);
        mButtonUnpress = res.getDrawable(R.drawable.slowshutter_bar_unpress);
        mButtonPress = res.getDrawable(R.drawable.slowshutter_bar_press);
        mBarDrawable_v = res.getDrawable(R.drawable.slowshutter_bar_vertical);
        mBarDrawable_h = res.getDrawable(R.drawable.slowshutter_bar_hotizontal);
        setPosition();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order of drawing is the stacking order: bar first, then the track halves, then the
        // thumb on top.
        mBarRect.set(mBarLeft, mBarTop, mBarRight, mBarBottom);
        if ((mOrientation / 90) % 2 == 0) {
            mBarDrawable_v.setBounds(mBarRect);
            mBarDrawable_v.draw(canvas);

        } else {
            mBarDrawable_h.setBounds(mBarRect);
            mBarDrawable_h.draw(canvas);
        }
        drawUnfilled(canvas);
        drawFilled(canvas);
        drawButtom(canvas);
    }

    /**
     * Both branches are needed after any change to mOrientation or mWidth. They set the bar
     * bounds, the track bounds, the seven stop coordinates and the thumb, in that order.
     */
    private void setPosition() {
        if ((mOrientation / 90) % 2 == 0) {
            mBarLeft = VERTICAL_TO_LEFT;
            mBarTop = VERTICAL_TO_TOP;
            mBarRight = VERTICAL_TO_LEFT + BAR_HEIGHT;
            mBarBottom = mBarTop + BAR_WIDTH;
            mSliderBarLeft = VERTICAL_TO_LEFT + SLIDERBAR_TO_BAR_HOTIZONTAL;
            mSliderBarRight = mSliderBarLeft + (BAR_HEIGHT-SLIDERBAR_TO_BAR_HOTIZONTAL*2);
            mSlidreBarTop = VERTICAL_TO_TOP + SLIDERBAR_TO_BAR_TOP;
            mSlidreBarBottom = mSlidreBarTop + (BAR_WIDTH - SLIDERBAR_TO_BAR_TOP - SLIDERBAR_TO_BAR_BOTTOM);
            mPosition_500ms = mSliderBarLeft + POSITION_WIDTH_AUTO_TO_500MS;
            mPosition_1000ms = mSliderBarLeft + POSITION_WIDTH_AUTO_TO_1000MS;
            mPosition_2000ms = mSliderBarLeft + POSITION_WIDTH_AUTO_TO_2000MS;
            mPosition_4000ms = mSliderBarLeft + POSITION_WIDTH_AUTO_TO_4000MS;
            mPosition_8000ms = mSliderBarLeft + POSITION_WIDTH_AUTO_TO_8000MS;
            mPosition_16000ms = mSliderBarLeft + POSITION_WIDTH_AUTO_TO_16000MS;
            mPosition_32000ms = mSliderBarLeft + POSITION_WIDTH_AUTO_TO_32000MS;
            // The thumb is rebuilt from mWidth. For example, mWidth equal to
            // POSITION_WIDTH_AUTO_TO_2000MS puts the thumb exactly on mPosition_2000ms.
            mButtomPosition = mSliderBarLeft + mWidth;
            mButtomPositionY = mSlidreBarTop;
            mSliderPosition = mButtomPosition;

        } else {
            // The bar is BAR_WIDTH across x and BAR_HEIGHT down y here, the reverse of the other
            // branch. The track is inset by the same margins, turned.
            mBarLeft = HOTIZONTAL_TO_LEFT;
            mBarTop = HOTIZONTAL_TO_TOP;
            mBarRight = HOTIZONTAL_TO_LEFT + BAR_WIDTH;
            mBarBottom = mBarTop + BAR_HEIGHT;
            mSliderBarLeft = HOTIZONTAL_TO_LEFT + SLIDERBAR_TO_BAR_BOTTOM;
            mSliderBarRight = mSliderBarLeft + (BAR_WIDTH-SLIDERBAR_TO_BAR_TOP - SLIDERBAR_TO_BAR_BOTTOM);
            mSlidreBarTop = HOTIZONTAL_TO_TOP + SLIDERBAR_TO_BAR_HOTIZONTAL;
            mSlidreBarBottom = mSlidreBarTop + (BAR_HEIGHT- SLIDERBAR_TO_BAR_HOTIZONTAL*2);
            mPosition_500ms = mSlidreBarTop + POSITION_WIDTH_AUTO_TO_500MS;
            mPosition_1000ms = mSlidreBarTop + POSITION_WIDTH_AUTO_TO_1000MS;
            mPosition_2000ms = mSlidreBarTop + POSITION_WIDTH_AUTO_TO_2000MS;
            mPosition_4000ms = mSlidreBarTop + POSITION_WIDTH_AUTO_TO_4000MS;
            mPosition_8000ms = mSlidreBarTop + POSITION_WIDTH_AUTO_TO_8000MS;
            mPosition_16000ms = mSlidreBarTop + POSITION_WIDTH_AUTO_TO_16000MS;
            mPosition_32000ms = mSlidreBarTop + POSITION_WIDTH_AUTO_TO_32000MS;
            mButtomPosition = mSlidreBarTop + mWidth;
            // In this orientation the hit band is measured leftward from the track's right edge.
            mButtomPositionY = mSliderBarRight;
            mSliderPosition = mButtomPosition;

        }
    }

    /**
     * The unfilled part runs from mSliderPosition to the track's end, whether that end is on the
     * right or the bottom.
     */
    private void drawUnfilled(Canvas canvas) {
        if ((mOrientation / 90) % 2 == 0) {
            mUnfillRect.set(mSliderPosition, mSlidreBarTop, mSliderBarRight, mSlidreBarBottom);
        } else {
            mUnfillRect.set(mSliderBarLeft, mSliderPosition, mSliderBarRight, mSlidreBarBottom);
        }
        mUnfillDrawable.setBounds(mUnfillRect);
        mUnfillDrawable.draw(canvas);
    }

    /**
     * The filled part is the mirror of drawUnfilled: from the track start up to mSliderPosition.
     */
    private void drawFilled(Canvas canvas) {
        if ((mOrientation / 90) % 2 == 0) {
            mFillRect.set(mSliderBarLeft, mSlidreBarTop, mSliderPosition, mSlidreBarBottom);
        } else {
            mFillRect.set(mSliderBarLeft, mSlidreBarTop, mSliderBarRight, mSliderPosition);
        }
        mFillDrawable.setBounds(mFillRect);
        mFillDrawable.draw(canvas);
    }

    private void drawButtom(Canvas canvas) {
        if ((mOrientation / 90) % 2 == 0) {
            // The thumb is centred on mButtomPosition along the track, with a fixed pixel shift.
            // Across the track it sits BUTTON_TO_BAR_TOP below the bar top, or in the other
            // orientation BUTTON_TO_BAR_TOP in from the bar's right edge.
            mButtonRect.set(mButtomPosition-BUTTON_WIDTH/2+8, mBarTop+BUTTON_TO_BAR_TOP, mButtomPosition+BUTTON_WIDTH/2+8, mBarTop+BUTTON_TO_BAR_TOP+BUTTON_WIDTH);
        } else {
            mButtonRect.set(mBarLeft+(BAR_WIDTH-BUTTON_TO_BAR_TOP-BUTTON_WIDTH), mButtomPosition-BUTTON_WIDTH/2+5, mBarLeft+(BAR_WIDTH-BUTTON_TO_BAR_TOP), mButtomPosition+BUTTON_WIDTH/2+5);
        }
        if (mButtomPressed) {
            mButtonPress.setBounds(mButtonRect);
            mButtonPress.draw(canvas);
        } else {
            mButtonUnpress.setBounds(mButtonRect);
            mButtonUnpress.draw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.v(TAG, "dispatchTouchEvent");
        if (!isEnabled()) {
            return false;
        }
        final int action = event.getAction();
        int x = 0;
        int y = 0;
        x = (int) event.getX();
        y = (int) event.getY();
        int mPositionX = 0;
        int mPositionY = 0;
        // The coordinates are swapped so that mPositionX always lies along the track and
        // mPositionY across it, whichever the orientation.
        if ((mOrientation / 90)%2 == 0) {
            mPositionX = x;
            mPositionY = y;
        } else {
            mPositionX = y;
            mPositionY = x;
        }

        switch(action) {
        case MotionEvent.ACTION_DOWN:
            ConversionPosition(mPositionX, mPositionY);
            if (mButtomPressed) {
              // The DOWN also runs onSliderMoved. A tap within THRESHOLD_FIRST_MOVE of the thumb
              // leaves it in place.
              onSliderMoved(mPositionX);
              if (mTouchListener != null) {
                  mTouchListener.onButtomPressed();
              }
            } else {
               // Returning false for a DOWN that misses the thumb makes the framework send this
               // view no further events of that gesture.
               return false;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mButtomPressed) {
               onSliderMoved(mPositionX);
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mButtomPressed) {
                // Snapping happens only if the gesture started on the thumb. Listeners get
                // onTimeChanged from performPosition, then onButtomUp.
                performPosition();
                mButtomPressed = false;
                if (mTouchListener != null) {
                    mTouchListener.onButtomUp();
                }
            }
        break;
        }
        return true;
    }

    /**
     * Hit test for the thumb: within CLICK_EAREA of its edges along the track, and within
     * BAR_WIDTH across it. It only ever sets mButtomPressed; ACTION_UP or ACTION_CANCEL clears
     * it. Touches are ignored while a picture is taken.
     */
    private void ConversionPosition(int x, int y) {
        if ((x >= mButtomPosition-BUTTON_WIDTH/2-CLICK_EAREA) && (x <= mButtomPosition+BUTTON_WIDTH/2+CLICK_EAREA) && !mIsPictureTaken) {//limit the earea of click event
            if ((mOrientation / 90)%2 == 0) {
                if ((y >= mButtomPositionY) && (y <= mButtomPositionY+BAR_WIDTH)) {//limit the earea of click event
                  mButtomPressed = true;
                }
            } else {
                // Here y holds the screen x, and it is accepted within BAR_WIDTH left of
                // mButtomPositionY, which equals mSliderBarRight.
                if ((y >= mButtomPositionY-BAR_WIDTH) && (y <= mButtomPositionY)) {//limit the earea of click event
                  mButtomPressed = true;
                }
            }
        }
    }

    /**
     * The point is clamped to the track, and the thumb moves only if the clamped point is more
     * than THRESHOLD_FIRST_MOVE from the thumb. mSliderPosChange is cleared at once, so each call
     * tests again against the thumb's new position. With threshold 10 and the thumb at 100, a
     * point at 105 leaves it, while 115 moves it to 115.
     */
    private void onSliderMoved(int point) {
        int newSliderPos;
        int mPositionPoint;

        if ((mOrientation / 90)%2 == 0) {
           newSliderPos = clamp(point, mSliderBarLeft, mSliderBarRight);
           mPositionPoint = newSliderPos - mSliderBarLeft;
        } else {
           newSliderPos = clamp(point, mSlidreBarTop, mSlidreBarBottom);
           mPositionPoint = newSliderPos - mSlidreBarTop;
        }

        int delta = mButtomPosition - newSliderPos;
        if (delta > THRESHOLD_FIRST_MOVE
             || delta < -THRESHOLD_FIRST_MOVE) {
            mSliderPosChange = true;
        }

        if (mSliderPosChange) {
            mSliderPosChange = false;
            mButtomPosition = newSliderPos;
            mSliderPosition = mButtomPosition;
         }
        // Redraws even when the thumb stayed, which also shows the pressed thumb image after a
        // DOWN.
        invalidate();
    }

    /**
     * Bounds are inclusive, and max is checked first.
     */
    private int clamp(int value, int min, int max) {
        if (value > max) {
           value = max;
        } else if (value < min) {
            value = min;
        }
        return value;
    }

    /**
     * Snaps the thumb to the nearest stop, with boundaries at the integer midpoints between
     * neighbouring offsets. For example, with a track start of 20 and offsets 40 and 80 for the
     * first two stops: mPosition_500ms is 60, the zero/500 boundary is 40 and the 500/1000
     * boundary is 80. A thumb at 70 snaps to 60 with mWidth 40 and mTime 500.
     */
    private void performPosition() {
        Log.v(TAG, "performPosition(), mButtomPosition: " + mButtomPosition);
        int mTempPosition = 0;
         if ((mOrientation / 90)%2 == 0) {
             mTempPosition = mSliderBarLeft;
         } else {
             mTempPosition = mSlidreBarTop;
         }

         // The zero stop has no lower bound. A thumb at the track start or below lands here.
         if (mButtomPosition <= mTempPosition + POSITION_WIDTH_AUTO_TO_500MS/2) {
             mButtomPosition = mTempPosition;
             mWidth = 0;
             mTime = 0;
         } else if ((mButtomPosition > mTempPosition + POSITION_WIDTH_AUTO_TO_500MS/2)
                     && (mButtomPosition <= mPosition_500ms + (POSITION_WIDTH_AUTO_TO_1000MS-POSITION_WIDTH_AUTO_TO_500MS)/2)) {
             mButtomPosition = mPosition_500ms;
             mWidth = POSITION_WIDTH_AUTO_TO_500MS;
             mTime = 500;
         } else if ((mButtomPosition > mPosition_500ms + (POSITION_WIDTH_AUTO_TO_1000MS-POSITION_WIDTH_AUTO_TO_500MS)/2)
                     && (mButtomPosition <= mPosition_1000ms + (POSITION_WIDTH_AUTO_TO_2000MS-POSITION_WIDTH_AUTO_TO_1000MS)/2)) {
             mButtomPosition = mPosition_1000ms;
             mWidth = POSITION_WIDTH_AUTO_TO_1000MS;
             mTime = 1000;
         } else if ((mButtomPosition > mPosition_1000ms + (POSITION_WIDTH_AUTO_TO_2000MS-POSITION_WIDTH_AUTO_TO_1000MS)/2)
                     && (mButtomPosition <= mPosition_2000ms + (POSITION_WIDTH_AUTO_TO_4000MS-POSITION_WIDTH_AUTO_TO_2000MS)/2)) {
             mButtomPosition = mPosition_2000ms;
             mWidth = POSITION_WIDTH_AUTO_TO_2000MS;
             mTime = 2000;
         } else if ((mButtomPosition > mPosition_2000ms + (POSITION_WIDTH_AUTO_TO_4000MS-POSITION_WIDTH_AUTO_TO_2000MS)/2)
                     && (mButtomPosition <= mPosition_4000ms + (POSITION_WIDTH_AUTO_TO_8000MS-POSITION_WIDTH_AUTO_TO_4000MS)/2)) {
             mButtomPosition = mPosition_4000ms;
             mWidth = POSITION_WIDTH_AUTO_TO_4000MS;
             mTime = 4000;
         } else if ((mButtomPosition > mPosition_4000ms + (POSITION_WIDTH_AUTO_TO_8000MS-POSITION_WIDTH_AUTO_TO_4000MS)/2)
                     && (mButtomPosition <= mPosition_8000ms + (POSITION_WIDTH_AUTO_TO_16000MS-POSITION_WIDTH_AUTO_TO_8000MS)/2)) {
             mButtomPosition = mPosition_8000ms;
             mWidth = POSITION_WIDTH_AUTO_TO_8000MS;
             mTime = 8000;
         } else if ((mButtomPosition > mPosition_8000ms + (POSITION_WIDTH_AUTO_TO_16000MS-POSITION_WIDTH_AUTO_TO_8000MS)/2)
                     && (mButtomPosition <= mPosition_16000ms + (POSITION_WIDTH_AUTO_TO_32000MS-POSITION_WIDTH_AUTO_TO_16000MS)/2)) {
             mButtomPosition = mPosition_16000ms;
             mWidth = POSITION_WIDTH_AUTO_TO_16000MS;
             mTime = 16000;
         } else if ((mButtomPosition > mPosition_16000ms + (POSITION_WIDTH_AUTO_TO_32000MS-POSITION_WIDTH_AUTO_TO_16000MS)/2)
                     && (mButtomPosition <= mPosition_16000ms + POSITION_WIDTH_AUTO_TO_32000MS)) {
             mButtomPosition = mPosition_32000ms;
             mWidth = POSITION_WIDTH_AUTO_TO_32000MS;
             mTime = 32000;
         }

         // Called on every release, even when the stop has not changed.
         if (mTouchListener != null) {
            mTouchListener.onTimeChanged(mTime, mWidth);
        }

         // The fill edge follows the snapped thumb, undoing any offset set by setPosetionPort.
         mSliderPosition = mButtomPosition;
         invalidate();
    }

    /**
     * Ignored while a picture is taken. Otherwise the geometry is rebuilt from mWidth, so the
     * thumb keeps its stop in the new orientation.
     */
    public void setOrientation(int Orientation) {
        if (!mIsPictureTaken) {
            mOrientation = Orientation;
            setPosition();
            invalidate();
        }
    }

    /**
     * Moves only the fill edge, to the given number of pixels before the thumb. The thumb stays
     * put: with the thumb at 200, a position of 50 ends the fill at 150. cancelAnimation restores
     * it.
     */
    public void setPosetionPort(int position) {
        mSliderPosition = mButtomPosition - position;
        invalidate();
    }

    public void setTouchListener(TouchListener Listener) {
        mTouchListener = Listener;
    }

    /**
     * Clears the stored stop without redrawing or moving the thumb. The thumb goes back to the
     * track start only when setPosition next runs, through setOrientation.
     */
    public void restPosition() {
        mWidth = 0;
        mTime = 0;
    }

    /**
     * While true, touches cannot press the thumb and setOrientation does nothing.
     */
    public void setPictureTaken(boolean pictureTaken) {
        mIsPictureTaken = pictureTaken;
    }

    /**
     * Cancels any animation attached to this view and puts the fill edge back on the thumb.
     */
    public void cancelAnimation() {
        Animation animation = getAnimation();
        if (animation != null) {
            animation.cancel();
        }
        mSliderPosition = mButtomPosition;
        invalidate();
    }
}
