/*
 * Shows a scale-up pulse when a burst starts and scales back down on success or failure. When
 * asked to, it afterwards clears the child's background after a short pause. showStart grows the
 * layout to 1.5x. showSuccess and showFail shrink it to 1x, and if timeout is set the end action
 * posts Disappear after DISAPPEAR_TIMEOUT. clear stops everything at once and restores the idle
 * look.
 */
package com.oppo.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

public class BurstPicNumIndicatorRotateLayout extends RotateLayout {

    /**
     * Durations are in milliseconds, for the animator and for postDelayed.
     */
    private static final int SCALING_UP_TIME = 200;
    private static final int SCALING_DOWN_TIME = 100;
    private static final int DISAPPEAR_TIMEOUT = 200;

    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_FINISHING = 2;

    /**
     * Moves from FOCUSING in showStart, to FINISHING in showSuccess or showFail, to IDLE when
     * Disappear runs.
     */
    private int mState;
    private Runnable mDisappear = new Disappear();

    private class Disappear implements Runnable {
        public void run() {
            mChild.setBackgroundDrawable(null);
            mState = STATE_IDLE;
        }
    }

    private Runnable mEndAction = new EndAction();

    /**
     * Runs only when the shrink animation ends normally, so a cancelled animation never schedules
     * Disappear.
     */
    private class EndAction implements Runnable {
        public void run() {
            // Keep the indicator for some time.
            postDelayed(mDisappear, DISAPPEAR_TIMEOUT);
        }
    }

    public BurstPicNumIndicatorRotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setDrawable(int resid) {
        mChild.setBackgroundDrawable(getResources().getDrawable(resid));
    }
    

    private void setText(int burstCount) {
        
    }
    
    public void showStart(int burstCount) {        
        animate().withLayer()
                .setDuration(SCALING_UP_TIME)
                .scaleX(1.5f)
                .scaleY(1.5f);
        mState = STATE_FOCUSING;
    }
        
    /**
     * For example, 23 gives 2 and 123 gives 12; zero or a negative count gives 0.
     */
    public int getTens(int burstCount) {
        int tens = 0;
        if (burstCount > 0 && burstCount < 10) {
            tens = 0;
        } else if (burstCount > 9) {
            tens = burstCount / 10;
        } else {
            tens = 0;
        }
        
        return tens;
    }
    
    public int getUnits(int burstCount) {
        // Java's remainder keeps the sign, so 23 gives 3 but -7 gives -7.
        return burstCount % 10;
    }

    public void showSuccess(boolean timeout, int burstCount) {        
        animate().withLayer()
                .setDuration(SCALING_DOWN_TIME)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .withEndAction(timeout ? mEndAction : null);
        mState = STATE_FINISHING;
    }

    public void showFail(boolean timeout) {        
        animate().withLayer()
                .setDuration(SCALING_DOWN_TIME)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .withEndAction(timeout ? mEndAction : null);
        mState = STATE_FINISHING;
    }

    public void clear() {
        // Cancelling first keeps the end action from posting a new Disappear after the pending one
        // has been removed.
        animate().cancel();
        removeCallbacks(mDisappear);
        // Runs the reset directly instead of waiting for the delay, so the background is gone on
        // return.
        mDisappear.run();
        setScaleX(1.0f);
        setScaleY(1.0f);
    }
}
