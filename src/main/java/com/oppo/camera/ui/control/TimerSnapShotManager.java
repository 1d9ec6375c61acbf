/*
 * Runs a self-timer countdown before a picture is taken, driving a number indicator and the
 * shutter button through one Handler. startTakePicDelay shows the indicator and posts the first
 * tick. Each tick then shows the icon for the remaining count, asks the listener to react, and
 * reposts itself one second later. Once the count runs out, reset hides the indicator and the
 * listener's onTimeOut fires. Views come from initializeTimerSnapShotManager, and
 * startTakePicDelay and reset must not run after releaseTimerSnapShotManager, which nulls the
 * handler they use.
 */
package com.oppo.camera.ui.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.oppo.camera.R;
import com.oppo.camera.ui.RotateImageView;

public class TimerSnapShotManager {
    public static final int TIMER_VALUE_10 = 10;
    public static final int TIMER_VALUE_5 = 5;
    private static final int MSG_UPDATE_TIME = 1;
    private static final int MSG_DO_ANIMATION = 2;
    private static final int MSG_SET_IMAGE_RESOURCE = 3;
    private static final int MSG_SET_DEFAULT_IMAGE = 4;
    private static final int DEFUALT_ICON = R.drawable.btn_shutter_camera_src;
    private static final int[] NUMBER_ICONS = {R.drawable.timer_1, R.drawable.timer_2,
                R.drawable.timer_3, R.drawable.timer_4, R.drawable.timer_5};
    private static final String TAG = "TimerSnapShotManager";

    private boolean mIsRunning = false;

    private ImageView mShutterButton = null;

    private int mTime = 0;

    private RotateImageView mTimerIndicator = null;

    private TimerOutListener mTimerOutListener = null;


    /**
     * Built with no Looper argument, so it binds to the creating thread's looper, and every view
     * change and listener callback runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int index;
            switch (msg.what) {
                case MSG_UPDATE_TIME:
                    // Trace with mTime 5: the first tick gives index 4 and shows timer_5. The tick
                    // at mTime 1 shows timer_1 and drops mTime to 0. The next tick gives index -1
                    // and times out.
                    index = mTime - 1;
                    if (index < 0) {
                        // Reset runs before onTimeOut, so the listener already sees isRunning
                        // false and no pending ticks.
                        reset();
                        if (mTimerOutListener != null) {
                            mTimerOutListener.onTimeOut();
                        }
                        // Sent after reset, which removes only tick messages, so the default icon
                        // still returns 200 ms later.
                        mHandler.sendEmptyMessageDelayed(MSG_SET_DEFAULT_IMAGE, 200);
                    } else {
                        if (mTimerOutListener != null) {
                            mTimerOutListener.onTimeChanged();
                        }
                        // With a count above five, as with TIMER_VALUE_10, there is no digit icon,
                        // so the indicator keeps its current image until index 4.
                        if (index < NUMBER_ICONS.length) {
                            setImageResource(NUMBER_ICONS[index]);
                        }
                        --mTime;
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
                    }
                    break;

                // Restarts from full size and opacity, then grows to 1.5x while fading out over
                // one second, the same span as a tick.
                case MSG_DO_ANIMATION:
                    if (mTimerIndicator != null) {
                        mTimerIndicator.setScaleX(1f);
                        mTimerIndicator.setScaleY(1f);
                        mTimerIndicator.setAlpha(1f);
                        mTimerIndicator.animate().setDuration(1000)
                        .scaleX(1.5f).scaleY(1.5f).alpha(0f);
                    }
                    break;
                case MSG_SET_IMAGE_RESOURCE:
                    Log.v(TAG, "mTimerIndicator = " + mTimerIndicator);
                    if (mTimerIndicator != null) {
                        mTimerIndicator.clearAnimation();
                        mTimerIndicator.setScaleX(1f);
                        mTimerIndicator.setScaleY(1f);
                        mTimerIndicator.setAlpha(1f);
                        mTimerIndicator.setImageResource(msg.arg1);
                        // Queued after the new image is set, so each digit starts its pop-and-fade
                        // fully visible.
                        mHandler.sendEmptyMessage(MSG_DO_ANIMATION);
                    }
                    break;
                case MSG_SET_DEFAULT_IMAGE:
                    if (mTimerIndicator != null) {
                        mTimerIndicator.setImageResource(DEFUALT_ICON);
                    }
                break;
            }
        }
    };

    public void initializeTimerSnapShotManager(Activity activity) {
        mShutterButton = (RotateImageView) activity.findViewById(R.id.shutter_button);
        mTimerIndicator = (RotateImageView) activity.findViewById(R.id.timer_number);
    }

    public void releaseTimerSnapShotManager() {
        mShutterButton = null;
        mTimerIndicator = null;
        mTimerOutListener = null;
        mHandler = null;
    }

    public void setTime(int time) {
        mTime = time;
    }

    public void startTakePicDelay() {
        // A count of zero, whether never set or cleared by reset, falls back to five seconds.
        if (mTime == 0) {
            mTime = TIMER_VALUE_5;
        }
        mIsRunning = true;
        if (mTimerIndicator != null) {
            mTimerIndicator.setVisibility(View.VISIBLE);
        }
        mHandler.sendEmptyMessage(MSG_UPDATE_TIME);

        if (mShutterButton != null) {
            // The shutter stays blank while counting. Restoring it is left to the listener's
            // onResetButton.
            mShutterButton.setImageDrawable(null);
        }

    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public void reset() {
        mTime = 0;
        mIsRunning = false;
        if (mTimerIndicator != null) {
            mTimerIndicator.clearAnimation();
            mTimerIndicator.setVisibility(View.GONE);
        }
        clearMessage();
        // The listener is told to restore the button only when both the button was found and a
        // listener is set.
        if (mShutterButton != null && mTimerOutListener != null) {
            mTimerOutListener.onResetButton();
        }
    }

    private void setImageResource(int resIdIn) {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_SET_IMAGE_RESOURCE;
        msg.arg1 = resIdIn;
        mHandler.sendMessage(msg);
    }

    private void clearMessage() {
        // Only tick messages are dropped. Pending image, animation and default-icon messages still
        // run.
        if (mHandler.hasMessages(MSG_UPDATE_TIME)) {
            mHandler.removeMessages(MSG_UPDATE_TIME);
        }
    }

    public void setTimerOutListener(TimerOutListener timerOutListener) {
        this.mTimerOutListener = timerOutListener;
    }

    public void setDegree(int degree) {
        if (mTimerIndicator != null) {
            // Rotates the indicator with animation. setDegreeWithoutAnimation applies the angle at
            // once.
            mTimerIndicator.setOrientation(degree, true);
        }
    }

    public void setDegreeWithoutAnimation(int degree) {
        if (mTimerIndicator != null) {
            mTimerIndicator.setOrientation(degree, false);
        }
    }

    /**
     * Callbacks arrive on the handler's thread: onTimeChanged once per shown count, then
     * onResetButton and onTimeOut when the count runs out.
     */
    public static interface TimerOutListener {
        public void onTimeOut();
        public void onTimeChanged();
        public void onResetButton();
    }
}
