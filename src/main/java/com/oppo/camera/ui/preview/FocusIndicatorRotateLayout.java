package com.oppo.camera.ui.preview;

import android.content.Context;
import android.util.AttributeSet;

import com.oppo.camera.R;
import com.oppo.camera.ui.FocusIndicator;
import com.oppo.camera.ui.RotateLayout;

/**
 * The focus ring: it grows while focusing, then shrinks back showing success or failure, and
 * disappears a moment later.
 */
public class FocusIndicatorRotateLayout extends RotateLayout implements FocusIndicator {

    private static final int SCALING_UP_TIME = 1000;
    private static final int SCALING_DOWN_TIME = 200;
    private static final int DISAPPEAR_TIMEOUT = 200;

    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_FINISHING = 2;

    private int mState;

    private Runnable mDisappear = new Runnable() {
        public void run() {
            mChild.setBackgroundDrawable(null);
            mState = STATE_IDLE;
        }
    };

    private Runnable mEndAction = new Runnable() {
        public void run() {
            postDelayed(mDisappear, DISAPPEAR_TIMEOUT);
        }
    };

    public FocusIndicatorRotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setDrawable(int resid) {
        mChild.setBackgroundDrawable(getResources().getDrawable(resid));
    }

    public void showStart() {
        if (mState == STATE_IDLE) {
            setDrawable(R.drawable.ic_focus_focusing);
            animate().withLayer().setDuration(SCALING_UP_TIME).scaleX(1.5f).scaleY(1.5f);
            mState = STATE_FOCUSING;
        }
    }

    public void showSuccess(boolean timeout) {
        if (mState == STATE_FOCUSING) {
            setDrawable(R.drawable.ic_focus_focused);
            finish(timeout);
        }
    }

    public void showFail(boolean timeout) {
        if (mState == STATE_FOCUSING) {
            setDrawable(R.drawable.ic_focus_failed);
            finish(timeout);
        }
    }

    private void finish(boolean timeout) {
        animate().withLayer().setDuration(SCALING_DOWN_TIME).scaleX(1f).scaleY(1f)
                .withEndAction(timeout ? mEndAction : null);
        mState = STATE_FINISHING;
    }

    public void clear() {
        animate().cancel();
        removeCallbacks(mDisappear);
        mDisappear.run();
        setScaleX(1f);
        setScaleY(1f);
    }
}
