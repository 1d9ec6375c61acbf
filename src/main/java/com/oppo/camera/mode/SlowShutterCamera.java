/*
 * Runs a long-exposure capture mode in which a SlowShutterBar slider picks an exposure time,
 * written to the camera's "exposure-time" parameter. initCameraMode pushes flash off, ISO auto and
 * the current exposure, then posts a handler message that shows and orients the bar and its
 * caption. onTimeChanged rewrites the exposure whenever the slider moves. startTakePicture marks a
 * capture in progress and sweeps the bar linearly for the selected duration, during which
 * setOrientation does nothing. onPictureTakenCallback resets the bar and forwards the picture
 * bytes, while pausing, recording and mode changes hide the bar.
 */
package com.oppo.camera.mode;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.oppo.camera.CameraConstant;
import com.oppo.camera.CameraDataCallback;
import com.oppo.camera.OnScreenHint;
import com.oppo.camera.R;
import com.oppo.camera.device.CameraManager;
import com.oppo.camera.device.CameraParameters;
import com.oppo.camera.ui.RotateTextView;
import com.oppo.camera.ui.SlowShutterBar;

import java.util.Locale;

/**
 *
 * Slow Shutter camera.
 *
 */
public class SlowShutterCamera implements CameraModeInterface, CameraConstant, SlowShutterBar.TouchListener {

    /**
     * The TAG for log.
     */
    private static final String TAG = "SlowShutterCamera";
    /** The Constant for message. */
    private static final int MSG_SET_VIEW_VISIBLE = 1;

    /**
     * Static, so shared by all instances: each constructor overwrites them, and setRotateTextView
     * reads them to place the caption.
     */
    private static int TEXT_WIDTH = 0;
    private static int TEXT_HEIGHT = 0;

    protected CameraParameters mParameters;

    private Activity mActivity;
    private CameraDataCallback mCameraDataCallback;
    private CameraManager.CameraProxy mCameraDevice;
    private SlowShutterBar mSlowShutterBar;
    private RotateTextView mSlowShutterMessage;
    /**
     * Exposure as a decimal string sent as "exposure-time"; "1" is the initial value and the one
     * chosen for the shortest slider times, and doBeforeSnapping skips its check for it.
     */
    private String mSlowShutterValue;

    /**
     * Slider time and travel width from the last onTimeChanged; startTakePicture uses them as the
     * sweep's duration and end position, and runs no sweep while mTime is 0.
     */
    private int mTime;
    private int mWidth;
    /**
     * True from startTakePicture until onPictureTakenCallback or onPause; while it is set,
     * setOrientation does nothing.
     */
    private boolean mIsPictureTaken;
    /**
     * True while the bar's button is held, from onButtomPressed to onButtomUp; stopTakePicture
     * returns it.
     */
    private boolean mbBottomPressed;

    /**
     * Pixel sizes read once from dimension resources in the constructor and used for placing the
     * caption.
     */
    private final int SCREEN_WIDTH;
    private final int SCREEN_HEIGHT;
    private final int TEXT_VERTICAL_Y;
    private final int TEXT_HORIZONTAL_X;
    private final int TEXT_HORIZONTAL_X_EN;
    private final int HOTIZONTAL_TO_LEFT;
    private final int HOTIZONTAL_TO_TOP;
    private final int BAR_HEIGHT;

    /**
     * The handler for this class.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Showing and orienting the bar is posted rather than done inline; every sender
            // removes a queued copy first, so at most one is pending.
            switch (msg.what) {
                case MSG_SET_VIEW_VISIBLE:
                    if (mSlowShutterBar != null) {
                        mSlowShutterBar.setVisibility(View.VISIBLE);
                    }
                    if (mSlowShutterMessage != null) {
                        mSlowShutterMessage.setVisibility(View.VISIBLE);
                    }
                    // Orientation comes from getData(2) and goes to both bar and caption directly,
                    // bypassing the capture check in setOrientation.
                    mSlowShutterBar.setOrientation((Integer)mCameraDataCallback
                            .getData(2));
                    setRotateTextView((Integer)mCameraDataCallback
                            .getData(2));
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Recreated for each capture with a nonzero mTime; it moves the bar through setPosetionPort.
     */
    private SlowShutterAnimate mSlowShutterAnimate = null;

    public SlowShutterCamera(Activity activity, CameraDataCallback cameraDataCallback,
            CameraManager.CameraProxy cameraDevice) {
        Log.v(TAG, "SlowShutterCamera()");
        mSlowShutterBar = null;
        mSlowShutterMessage = null;
        mSlowShutterValue = null;
        mTime = 0;
        mWidth = 0;
        mIsPictureTaken = false;
        mbBottomPressed = false;

        mActivity = activity;
        mCameraDataCallback = cameraDataCallback;
        mCameraDevice = cameraDevice;
        // Views are looked up by id in the activity's current layout; onConfigurationChanged
        // repeats the lookup.
        mSlowShutterBar = (SlowShutterBar) mActivity.findViewById(R.id.slowshutterBar);
        mSlowShutterMessage = (RotateTextView)mActivity.findViewById(R.id.slowshutterBarMessage);
        mSlowShutterValue = "1";

        SCREEN_WIDTH = activity.getResources().getDimensionPixelSize(R.dimen.screen_width);
        SCREEN_HEIGHT = activity.getResources().getDimensionPixelSize(R.dimen.screen_height);
        TEXT_VERTICAL_Y = activity.getResources().getDimensionPixelSize(
                R.dimen.slow_shutter_vertical_y);
        TEXT_HORIZONTAL_X = activity.getResources().getDimensionPixelSize(
                R.dimen.slow_shutter_horizontal_x);
        TEXT_HORIZONTAL_X_EN = activity.getResources().getDimensionPixelSize(
                R.dimen.slow_shutter_horizontal_x_en);
        HOTIZONTAL_TO_LEFT = activity.getResources().getDimensionPixelSize(
                R.dimen.slow_shutter_bar_horizontal_to_left);
        HOTIZONTAL_TO_TOP = activity.getResources().getDimensionPixelSize(
                R.dimen.slow_shutter_bar_horizontal_to_top);
        BAR_HEIGHT = activity.getResources().getDimensionPixelSize(R.dimen.slow_shutter_bar_height);
        // Caption width depends on whether the default locale's language code ends in "en";
        // setRotateTextView makes the same test for its rotated x offset.
        if (Locale.getDefault().getLanguage().endsWith("en")) {
            TEXT_WIDTH = activity.getResources()
                    .getDimensionPixelSize(R.dimen.slow_shutter_text_width_en);
        } else {
            TEXT_WIDTH = activity.getResources()
                    .getDimensionPixelSize(R.dimen.slow_shutter_text_width_cn);
        }
        TEXT_HEIGHT = activity.getResources().getDimensionPixelSize(R.dimen.slow_shutter_text_height);

    }

    @Override
    public void initCameraMode() {
        Log.v(TAG, "initCameraMode(), mSlowShutterValue: " + mSlowShutterValue);

        // getData(1) supplies the CameraParameters; they are changed in place and reach the device
        // only through the setParameters call below.
        mParameters = (CameraParameters)mCameraDataCallback.getData(1);
        mParameters.setFlashMode("off");
        mParameters.setISOValue("auto");
        mParameters.set("exposure-time", mSlowShutterValue);
        mCameraDevice.setParameters(mParameters);

        // Removing first keeps a repeated init from queuing two show messages.
        mHandler.removeMessages(MSG_SET_VIEW_VISIBLE);
        mHandler.sendEmptyMessage(MSG_SET_VIEW_VISIBLE);
        // The bar reports slider and button events to onTimeChanged, onButtomPressed and
        // onButtomUp; onPause unregisters it.
        mSlowShutterBar.setTouchListener(this);
    }

    @Override
    public void onResume() {
        // Resets the held-button flag so stopTakePicture starts from false.
        mbBottomPressed = false;
    }

    @Override
    public void onPause() {
        // Detaching the listener first stops slider and button events from reaching this mode
        // while it is hidden.
        mSlowShutterBar.setTouchListener(null);
        mHandler.removeMessages(MSG_SET_VIEW_VISIBLE);
        if (mSlowShutterBar != null) {
            mSlowShutterBar.setVisibility(View.GONE);
            // Clears the bar's capture state and stops any running sweep, matching the flags
            // cleared below.
            mSlowShutterBar.setPictureTaken(false);
            mSlowShutterBar.cancelAnimation();
            mSlowShutterBar.clearAnimation();
        }
        if (mSlowShutterMessage != null) {
            mSlowShutterMessage.setVisibility(View.GONE);
        }
        mbBottomPressed = false;
        mIsPictureTaken = false;
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void doBeforeSnapping() {
        // Skipped for "1"; otherwise the chosen exposure and the device's "estimate-snap-exp-time"
        // are compared as integers, e.g. "4000000" against an estimate of "1000000" shows the
        // over-exposure hint with show(3000).
        if (!mSlowShutterValue.equals("1")) {
            // Read fresh from the underlying Camera rather than from mParameters; a null result
            // skips the hint.
            String exptime = mCameraDevice.getCamera().getParameters().get("estimate-snap-exp-time");
            Log.v(TAG, "doBeforeSnapping,exptime:" + exptime
                    + " mSlowShutterValue:" + mSlowShutterValue);
            if (exptime != null) {
                if (Integer.parseInt(mSlowShutterValue) > Integer.parseInt(exptime)) {
                    OnScreenHint.makeText(mActivity,
                            mActivity.getResources().getString(R.string.over_exposure_hint_text))
                            .show(3000);
                }
            }
        }
    }

    @Override
    public void doBeforeRecording() {
        // Writes "0" to exposure-time before recording, then hides the bar and caption;
        // mParameters must already be filled by initCameraMode.
        mParameters.set("exposure-time", "0");
        mCameraDevice.setParameters(mParameters);
        // hide shutter bar of slow shutter
        setSlowShutterVisibility(View.GONE);
    }

    public void startTakePicture() {
        // Parameters are re-read here only to log the exposure actually set.
        mParameters = (CameraParameters)mCameraDataCallback.getData(1);
        Log.v(TAG, "startTakePicture,value:" + mParameters.get("exposure-time"));

        // Set before the sweep starts so rotations during the exposure leave the bar alone.
        mIsPictureTaken = true;
        if (mSlowShutterBar != null) {
            mSlowShutterBar.setPictureTaken(true);
            // For mTime 0 no sweep runs; otherwise e.g. mTime 2000 and mWidth 600 move the bar
            // from 0 to 600 over 2000 ms.
            if (mTime != 0) {
                mSlowShutterAnimate = new SlowShutterAnimate(mTime, mWidth);
                mSlowShutterBar.startAnimation(mSlowShutterAnimate);
            }
        }
    }

    @Override
    public void onPictureTakenCallback(byte[] data, Camera camera) {
        // Cleared before the setOrientation call below so its check lets it through, applying any
        // rotation skipped during the exposure.
        mIsPictureTaken = false;
        if (mSlowShutterBar != null) {
            // Puts the bar back at 0, where the sweep starts.
            mSlowShutterBar.setPosetionPort(0);
            mSlowShutterBar.setPictureTaken(false);
            setOrientation((Integer)mCameraDataCallback.getData(2));
            mSlowShutterBar.invalidate();
        }
        Log.v(TAG, "onPictureTakenCallback() -- SlowShutterCamera");
        // The picture bytes are passed on through execute(2, ...) with no processing in this mode.
        mCameraDataCallback.execute(2, new Object[]{data});
    }

    @Override
    public void onShutter() {
    }

    @Override
    public void onCaptureModeChanged(String newCaptureMode) {
        // Cancels a pending show so the bar does not reappear after being hidden below.
        mHandler.removeMessages(MSG_SET_VIEW_VISIBLE);

        mParameters = (CameraParameters)mCameraDataCallback.getData(1);
        // Leaving the mode writes "0" to exposure-time, as doBeforeRecording does, and the bar's
        // position is reset with restPosition.
        mParameters.set("exposure-time", "0");
        mCameraDevice.setParameters(mParameters);

        if (mSlowShutterBar != null) {
            mSlowShutterBar.setVisibility(View.GONE);
            mSlowShutterBar.restPosition();
        }

        if (mSlowShutterMessage != null) {
            mSlowShutterMessage.setVisibility(View.GONE);
        }
    }

    public long getStoreImageDelayedTime() {
        return 0;
    }

    @Override
    public Camera.PictureCallback getPictureCallback(Location loc) {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        if (mSlowShutterBar != null) {
            mSlowShutterBar.setVisibility(View.GONE);
        }
        if (mSlowShutterMessage != null) {
            mSlowShutterMessage.setVisibility(View.GONE);
        }
        // Hides the UI but returns false, leaving the back press unconsumed.
        return false;
    }

    @Override
    public void setCameraDevice(CameraManager.CameraProxy camera) {
    }

    /**
     * Set slow shutter UI visibility.
     * @param value visibility
     */
    public void setSlowShutterVisibility(int value) {
        if (mSlowShutterBar != null) {
            mSlowShutterBar.setVisibility(value);
        }
        if (mSlowShutterMessage != null) {
            mSlowShutterMessage.setVisibility(value);
        }
    }

    @Override
    public void setOrientation(int orientation) {
        // Ignored during a capture; onPictureTakenCallback reapplies the current orientation
        // afterwards.
        if (!mIsPictureTaken) {
            if (mSlowShutterBar != null) {
                mSlowShutterBar.setOrientation(orientation);
            }
            setRotateTextView(orientation);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Both views are looked up again after a configuration change, then re-shown, re-oriented
        // and re-wired the same way initCameraMode does.
        mSlowShutterBar = (SlowShutterBar)mActivity.findViewById(R.id.slowshutterBar);
        mSlowShutterMessage = (RotateTextView)mActivity.findViewById(R.id.slowshutterBarMessage);
        mHandler.removeMessages(MSG_SET_VIEW_VISIBLE);
        mHandler.sendEmptyMessage(MSG_SET_VIEW_VISIBLE);
        mSlowShutterBar.setTouchListener(this);
    }

    /**
     * Moves the slow shutter bar position linearly over the exposure time.
     */
    class SlowShutterAnimate extends Animation {
        /**
         * Duration in milliseconds and bar distance to cover, copied from mTime and mWidth when
         * the capture starts.
         */
        private int mDuration = 0;
        private int mWidth = 0;

        public SlowShutterAnimate(int time, int width) {
            mDuration = time;
            mWidth = width;
        }
        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // Duration and a linear interpolator are set in initialize, which Animation runs
            // before the first frame, so interpolatedTime grows evenly from 0 to 1.
            setDuration(mDuration);
            setInterpolator(new LinearInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Position is proportional to the elapsed fraction: width 600 at interpolatedTime 0.25
            // gives 150.
            float mPositon = mWidth * interpolatedTime;
            mSlowShutterBar.setPosetionPort(Math.round(mPositon));
        }
    }

    @Override
    public boolean stopTakePicture() {
        return mbBottomPressed;
    }

    public void setRotateTextView(int degree) {
        if (mSlowShutterMessage != null) {
            mSlowShutterMessage.setRotation(degree);
            // Degrees 0 and 180 both show the text unrotated; 90 and 270 both show it at 90. The
            // setRotation(degree) above is always replaced by one of these.
            if ((degree / 90) % 2 == 0) {
                // Upright caption is centred horizontally, e.g. screen width 1080 and text width
                // 300 give a left margin of 390, at the fixed TEXT_VERTICAL_Y.
                mSlowShutterMessage.setRotation(0);
                mSlowShutterMessage.setMargin((SCREEN_WIDTH - TEXT_WIDTH) / 2,
                        TEXT_VERTICAL_Y,
                        0, 0);
            } else {
                mSlowShutterMessage.setRotation(90);
                if (Locale.getDefault().getLanguage().endsWith("en")) {
                    // The second margin reduces to HOTIZONTAL_TO_TOP + BAR_HEIGHT/2 -
                    // TEXT_HEIGHT/2 up to integer rounding, centring the turned caption on the
                    // bar's span; e.g. top 20, bar 600, width 300, height 40 give 170 - 20 + 150 =
                    // 300.
                    mSlowShutterMessage.setMargin(-TEXT_HORIZONTAL_X_EN,
                            (HOTIZONTAL_TO_TOP + BAR_HEIGHT + HOTIZONTAL_TO_TOP - TEXT_WIDTH) / 2
                                    - TEXT_HEIGHT / 2 + TEXT_WIDTH / 2,
                            0, 0);
                } else {
                    mSlowShutterMessage.setMargin(-TEXT_HORIZONTAL_X,
                            (HOTIZONTAL_TO_TOP + BAR_HEIGHT + HOTIZONTAL_TO_TOP - TEXT_WIDTH) / 2
                                    - TEXT_HEIGHT / 2 + TEXT_WIDTH / 2,
                            0, 0);
                }
            }
        }
    }

    @Override
    public void onTimeChanged(int time, int width) {

        mParameters = (CameraParameters) mCameraDataCallback.getData(1);
        mTime = time;
        mWidth = width;
        // The quotient by 500 picks the exposure: 0-499 gives "1", 500-999 gives "500000", and
        // 1200 gives quotient 2 and "1000000". Quotients not listed, such as 3 or 5, leave
        // mSlowShutterValue unchanged, so the previous value is sent again.
        switch (mTime / 500) {
            case 0:
                mSlowShutterValue = "1";
                Log.v(TAG, "time:auto");
                break;
            case 1:
                mSlowShutterValue = "500000";
                Log.v(TAG, "time:0.5s");
                break;
            case 2:
                mSlowShutterValue = "1000000";
                Log.v(TAG, "time:1s");
                break;
            case 4:
                mSlowShutterValue = "2000000";
                Log.v(TAG, "time:2s");
                break;
            case 8:
                mSlowShutterValue = "4000000";
                Log.v(TAG, "time:4s");
                break;
            case 16:
                mSlowShutterValue = "8000000";
                Log.v(TAG, "time:8s");
                break;
            case 32:
                mSlowShutterValue = "16000000";
                Log.v(TAG, "time:16s");
                break;
            case 64:
                mSlowShutterValue = "32000000";
                Log.v(TAG, "time:32s");
                break;
            case 128:
                mSlowShutterValue = "64000000";
                Log.v(TAG, "time:64s");
                break;
            default:
                break;
        }
        // Written on every slider change, so the device holds the latest choice before any
        // capture.
        mParameters.set("exposure-time", mSlowShutterValue);
        mCameraDevice.setParameters(mParameters);
    }

    @Override
    public void onButtomPressed() {
        // The flag is set before execute(3, {4}) and cleared only after execute(3, {0}) in
        // onButtomUp, so stopTakePicture reads true across both calls.
        mbBottomPressed = true;
        mCameraDataCallback.execute(3, new Object[]{4});
    }

    @Override
    public void onButtomUp() {
        mCameraDataCallback.execute(3, new Object[]{0});
        mbBottomPressed = false;
    }

    @Override
    public boolean needCaptureAnimation() {
        return false;
    }

}
