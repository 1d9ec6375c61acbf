/*
 * Turns fingerprint-sensor navigation keys and further vendor key codes into camera rotations
 * through RotationUtils, stopping object tracking first. openFlingerPrint queues a handler message
 * that opens fingerprint navigation 2000 ms later, and closeFlingerPrint cancels that message and
 * releases the sensor; pause calls it. Between resume and pause the object is registered for
 * preference changes so the fingerprint enable flag follows "pref_camera_finger_print_key".
 * setOtherCodeManagerListener must be called before the delayed open runs and before the
 * preference is read, since both go through that listener.
 */
package com.oppo.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fingerprints.service.FingerprintManager;
import com.oppo.camera.tracker.TrackerManager;
import com.oppo.camera.ui.CameraConfig;
import com.oppo.camera.ui.CameraUIManager;
import com.oppo.camera.ui.menu.CameraSharedPreferenceListener;

public class OtherKeyCodeManager implements CameraSharedPreferenceListener {

    /**
     * Of these codes only MOVE_BACKWARD (225) and MOVE_FORWARD (226) have cases in onKeyDown and
     * onKeyUp; the others return false there.
     */
    public static final int KEYCODE_FLINGERPRINT_PRESS = 223;
    public static final int KEYCODE_FLINGERPRINT_TOUCH = 224;
    public static final int KEYCODE_FLINGERPRINT_MOVE_BACKWARD = 225;
    public static final int KEYCODE_FLINGERPRINT_MOVE_FORWARD = 226;
    public static final int KEYCODE_FLINGERPRINT_ROTATE_BACKWARD = 227;
    public static final int KEYCODE_FLINGERPRINT_ROTATE_FORWARD = 228;

    private static final String TAG = "KeyCodeManager";

    private static final int MSG_DELAY_OPENFLINGER_PRINT = 1;

    private Context mContext;
    private FingerprintManager mFingerPrintManager;
    /**
     * Passed to startNavigate; its only reaction is a log line.
     */
    private FingerprintManager.NavigateCallback mNavigateCallback = new NavigateResultCallback();
    private CameraUIManager mCameraUIManager = null;
    private TrackerManager mTrackedManager = null;
    /**
     * True only after the whole open sequence has succeeded and until closeFlingerPrint; it keeps
     * the sensor from being opened twice.
     */
    private boolean mFlingerOpened = false;
    /**
     * Counts key-down repeats of a held move key so that only the first one starts a rotation;
     * onKeyUp resets it.
     */
    private int mFlingerprintCount = 0;
    /**
     * True when the preference equals "on"; refreshed after a sensor open and on a change of that
     * preference.
     */
    private boolean mFlingerPrintEnable = false;
    private OtherCodeManagerListener mOtherCodeManagerListener = null;
    /**
     * Set by pause so that a delayed open reaching openFlingerPrintDelay does nothing.
     */
    private boolean mPaused = false;

    class NavigateResultCallback implements FingerprintManager.NavigateCallback {
        @Override
        public void onNavigateSwitchValueWrite(boolean success) {
            Log.d("KeyCodeManager", "onNavigateSwitchValueWrite, "
                    + " success = " + success);
        }
    }

    /**
     * Created without a Looper, so it runs on the looper of the thread that builds this object; it
     * only handles the delayed fingerprint open.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_DELAY_OPENFLINGER_PRINT:
                openFlingerPrintDelay();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    public OtherKeyCodeManager(Context context, CameraUIManager cameraUIManager,
                               TrackerManager trackerManager) {
        mContext = context;
        mCameraUIManager = cameraUIManager;
        mTrackedManager = trackerManager;
    }

    public void setOtherCodeManagerListener(OtherCodeManagerListener otherCodeManagerListener) {
        mOtherCodeManagerListener = otherCodeManagerListener;
    }

    public boolean getFlingerPrintEnable() {
        return mFlingerPrintEnable;
    }

    /**
     * Reads the preference through the listener, not the SharedPreferences passed to
     * onSharedPreferenceChanged; the log line shows the value before this update.
     */
    private void onCameraFingerPrintChanged() {
        Log.v(TAG, "mFlingerPrintEnable:" + mFlingerPrintEnable);
        ComboPreferences prefs = mOtherCodeManagerListener.getPreferences();
        mFlingerPrintEnable = prefs.getString(
                "pref_camera_finger_print_key",
                mContext.getString(R.string.pref_camera_finger_print_default)).
                equals("on");
    }

    /**
     * Only clears the paused flag and registers for preference changes; opening the sensor needs a
     * separate openFlingerPrint call.
     */
    public void resume() {
        mPaused = false;
        mCameraUIManager.registerCameraSharedPreferenceListener(this);
    }

    public void pause() {
        Log.v(TAG, "pause");

        mPaused = true;
        // Also drops a queued delayed open.
        closeFlingerPrint();
        mCameraUIManager.unRegisterCameraSharedPreferenceListener(this);
    }

    public CameraConfig getCameraConfig() {
        if (mOtherCodeManagerListener != null) {
            return mOtherCodeManagerListener.getCameraConfig();
        } else {
            return null;
        }
    }

    public void closeFlingerPrint() {
        // Removing the pending message first means a close within the 2000 ms window cancels an
        // open that has not run.
        mHandler.removeMessages(MSG_DELAY_OPENFLINGER_PRINT);

        Log.v(TAG, "closeFlingerPrint(),mFlingerOpened:" + mFlingerOpened);
        // Nothing is released unless the open sequence completed; a failed open has already
        // released its manager.
        if (mFingerPrintManager != null && mFlingerOpened) {
                Log.v(TAG, "mFingerPrintManager.navigatePause  before");
                mFingerPrintManager.navigatePause();
                Log.v(TAG, "mFingerPrintManager.navigatePause  after");
                Log.v(TAG, "mFingerPrintManager.release");
                mFingerPrintManager.release();
                mFlingerOpened = false;
                mFingerPrintManager = null;
        }
    }

    public void openFlingerPrint() {
        Log.v(TAG, "openFlingerPrint()");
        // Each call queues another message; a later run finds mFlingerOpened true and does
        // nothing, unless the earlier open failed.
        mHandler.sendEmptyMessageDelayed(MSG_DELAY_OPENFLINGER_PRINT, 2000);
    }

    public void openFlingerPrintDelay() {
        Log.v(TAG, "openFlingerPrintDelay(),mFlingerOpened:" + mFlingerOpened);
        if (mPaused)
            return;

        // parseBoolean is true only for "true" in any letter case and false for null;
        // getCameraConfig must not return null here, which needs the listener to be set.
        Boolean mSupportFlingerPrint = Boolean.parseBoolean(
                getCameraConfig().getConfigValue("camera_finger_print"));
        if (mSupportFlingerPrint) {
            if (!mFlingerOpened) {
                // If open or start throws, the exception is printed, a manager already opened is
                // released, and mFlingerOpened stays false, so a later call tries again. The enable
                // preference is read either way.
                try {
                    mFingerPrintManager = FingerprintManager.open();
                    Log.d(TAG, "mFingerPrintManager.open  before");
                    mFingerPrintManager.startNavigate(mNavigateCallback);
                    Log.d(TAG, "mFingerPrintManager.open after ");
                    Log.d(TAG, "mFingerPrintManager.navigateContinue");
                    mFingerPrintManager.navigateContinue();
                    mFlingerOpened = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mFingerPrintManager != null) {
                        mFingerPrintManager.release();
                        mFingerPrintManager = null;
                    }
                }
                onCameraFingerPrintChanged();
            }
        }
    }

    // 320-323, 340 and 342 are vendor-specific key codes
    public boolean onKeyDown(int keycodes) {
        // While video is recording no key is consumed; returning false leaves it to the caller.
        boolean ret = false;
        if ((mOtherCodeManagerListener != null) && mOtherCodeManagerListener.getIsVideoRecoding()) {
            return ret;
        }
        switch (keycodes) {
        case KEYCODE_FLINGERPRINT_MOVE_BACKWARD:
            if (mFlingerPrintEnable) {
                // Example: holding 225 sends repeated key-downs, the count goes 1, 2, 3 and only
                // the first starts a rotation block; the key-up sets it back to 0. With the
                // preference off the key is still consumed but does nothing.
                mFlingerprintCount++;
                if (mFlingerprintCount == 1) {
                    if (mTrackedManager.getTrackingFlag()) {
                        mTrackedManager.stopObjectTracker();
                    }
                    RotationUtils.startRotationBlock(RotationUtils.ROTATION_MODE_DEFAULT, RotationUtils.ROTATION_DIRECTION_TO_BACK,
                            RotationUtils.ROTATION_ANGLE_TOTLA_SLOW, RotationUtils.ROTATION_SPEED_SPEED_4, RotationUtils.ROTATION_ENABLE);
                }
            }
            ret = true;
            break;
        case KEYCODE_FLINGERPRINT_MOVE_FORWARD:
            if (mFlingerPrintEnable) {
                mFlingerprintCount++;
                if (mFlingerprintCount == 1) {
                    if (mTrackedManager.getTrackingFlag()) {
                        mTrackedManager.stopObjectTracker();
                    }
                    RotationUtils.startRotationBlock(RotationUtils.ROTATION_MODE_DEFAULT, RotationUtils.ROTATION_DIRECTION_TO_FRONT,
                            RotationUtils.ROTATION_ANGLE_TOTLA_SLOW, RotationUtils.ROTATION_SPEED_SPEED_4, RotationUtils.ROTATION_ENABLE);
                }
            }
            ret = true;
            break;
        // Passes a literal 15 as the angle argument instead of ROTATION_ANGLE_TOTLA_SLOW, and
        // onKeyUp does not call stopRotate for 320.
        case 320:
            if (mTrackedManager.getTrackingFlag()) {
                mTrackedManager.stopObjectTracker();
            }
            RotationUtils.startRotationBlock(RotationUtils.ROTATION_MODE_DEFAULT, RotationUtils.ROTATION_DIRECTION_TO_FRONT,
                    15, RotationUtils.ROTATION_SPEED_SPEED_4, RotationUtils.ROTATION_ENABLE);
            ret = true;
            break;
        // Stops tracking and resets the rotation state; onKeyUp does not consume key-ups for 321
        // and 323.
        case 321:
        case 323:
            if (mTrackedManager.getTrackingFlag()) {
                mTrackedManager.stopObjectTracker();
            }
            RotationUtils.resetCameraStatus();
            ret = true;
            break;
        case 322:
            if (mTrackedManager.getTrackingFlag()) {
                mTrackedManager.stopObjectTracker();
            }
            RotationUtils.startRotationBlock(RotationUtils.ROTATION_MODE_DEFAULT, RotationUtils.ROTATION_DIRECTION_TO_BACK,
                    15, RotationUtils.ROTATION_SPEED_SPEED_4, RotationUtils.ROTATION_ENABLE);
            ret = true;
            break;
        // 340 and 342 act like the move keys but without the enable flag or the repeat counter, so
        // every key-down starts a rotation block.
        case 340:
            if (mTrackedManager.getTrackingFlag()) {
                mTrackedManager.stopObjectTracker();
            }
            RotationUtils.startRotationBlock(RotationUtils.ROTATION_MODE_DEFAULT, RotationUtils.ROTATION_DIRECTION_TO_FRONT,
                    RotationUtils.ROTATION_ANGLE_TOTLA_SLOW, RotationUtils.ROTATION_SPEED_SPEED_4, RotationUtils.ROTATION_ENABLE);
            ret = true;
            break;
        case 342:
            if (mTrackedManager.getTrackingFlag()) {
                mTrackedManager.stopObjectTracker();
            }
            RotationUtils.startRotationBlock(RotationUtils.ROTATION_MODE_DEFAULT, RotationUtils.ROTATION_DIRECTION_TO_BACK,
                    RotationUtils.ROTATION_ANGLE_TOTLA_SLOW, RotationUtils.ROTATION_SPEED_SPEED_4, RotationUtils.ROTATION_ENABLE);
            ret = true;
            break;
        default:
            break;
        }
        return ret;
    }

    public boolean onKeyUp(int keycodes) {
        boolean ret = false;
        if ((mOtherCodeManagerListener != null) && mOtherCodeManagerListener.getIsVideoRecoding()) {
            return ret;
        }
        switch (keycodes) {
        case KEYCODE_FLINGERPRINT_MOVE_BACKWARD:
        case KEYCODE_FLINGERPRINT_MOVE_FORWARD:
        case 340:
        case 342:
            // The counter is reset only while enabled, but stopRotate runs in every case listed
            // here.
            if (mFlingerPrintEnable) {
                mFlingerprintCount = 0;
            }
            RotationUtils.stopRotate();
            ret = true;
            break;
        // Key-ups for 320 and 322 are only consumed; their rotation is not stopped here.
        case 320:
            ret = true;
            break;
        case 322:
            ret = true;
            break;
        default:
            break;
        }
        return ret;
    }

    @Override
    public boolean onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.v(TAG, "onSharedPreferenceChanged");

        if ("pref_camera_finger_print_key".equals(key)) {
            onCameraFingerPrintChanged();
            return true;
        }
        return false;
    }

    /**
     * Supplies the preferences, config and recording state used above; getIsVideoRecoding
     * returning true makes both key handlers ignore every key.
     */
    public interface OtherCodeManagerListener {
        public ComboPreferences getPreferences();
        public CameraConfig getCameraConfig();
        public boolean getIsVideoRecoding();
    }

}
