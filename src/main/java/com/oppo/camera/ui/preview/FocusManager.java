/*
 * Tracks the camera's focus state and turns preview taps into focus and metering areas for the
 * driver. It also drives the focus indicator or face view and triggers tap-shutter and delayed
 * captures. A tap enters through onSingleTapUp, which maps view coordinates to driver coordinates
 * with the inverted matrix built by setMatrix, passes the areas to CameraFocusListener and starts
 * autofocus. The driver reports back through onAutoFocus or onAutoFocusMoving, which update
 * mFocusState and the indicator and post messages to MainHandler on the main looper. MainHandler
 * performs the delayed resets, success frames and captures, all sharing mFocusState, mFocusArea
 * and mMeteringArea. Most entry points do nothing until setCameraFocusListener sets mInitialized,
 * and after cameraOnDestroy the handler and listeners are null.
 */
package com.oppo.camera.ui.preview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;

import com.oppo.camera.CameraConstant;
import com.oppo.camera.R;
import com.oppo.camera.Storage;
import com.oppo.camera.Util;
import com.oppo.camera.ui.CameraUIManager;
import com.oppo.camera.ui.FocusIndicator;
import com.oppo.camera.ui.menu.PopUpWindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * FocusManager class for CameraActivity.
 */
public class FocusManager implements CameraConstant {
    private static final String TAG = "FocusManager";

    /**
     * Set from outside through setLongTouchScreen; while true, canTapShutter returns false, so a
     * long press never fires the tap shutter.
     */
    private boolean mLongTouchScreen = false;
    /**
     * Set when onShutterDown locks AE/AWB and cleared by onShutterUp unless a capture is running;
     * setAeAfLock and getAeAfLock expose it.
     */
    private boolean mAeAfbLock = false;
    /**
     * Only setCameraFocusListener sets this to true; until then, shutter, tap, UI and reset calls
     * return early.
     */
    private boolean mInitialized = false;
    private boolean mMirror = false;

    /**
     * While true, onShutterDown does not lock AE/AWB.
     */
    private boolean mZslEnabled = false;

    // Whether the current tap focus was triggered by the user touching the preview.
    private boolean mFromUserTouchFocus = false;

    private Activity mCameraActivity = null;
    private CameraUIManager.CameraUIListener mCameraUIListener = null;

    private FaceView mFaceView = null;
    private FocusIndicatorRotateLayout mFocusIndicator = null;

    private Handler mHandler = null;

    /**
     * An entry type of 3 disables the tap shutter in canTapShutter; the default is 1.
     */
    private int mCameraEntryType = 1;
    /**
     * Holds one of the FOCUS_STATE_* values; every change goes through setFocusState so it is
     * logged.
     */
    private int mFocusState = FOCUS_STATE_IDLE;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mDisplayOrientation;

    /**
     * Null means no touch focus is active. onSingleTapUp creates both lists with one area of
     * weight 1, and resetTouchFocus nulls them. updateFocusUI and onAutoFocus test this list for
     * null to tell touch focus from other focus.
     */
    private List<Camera.Area> mFocusArea = null;
    private List<Camera.Area> mMeteringArea = null;

    private CameraFocusListener mCameraFocusListener = null;

    private CameraFocusCaptureListener mCameraFocusCaptureListener = null;

    /**
     * Inverse of the driver-to-view transform, including mirroring; calculateTapArea uses it to
     * map view rectangles into driver coordinates.
     */
    private Matrix mMatrix = null;
    /**
     * Same inverse transform built without mirroring, used for object-tracking rectangles.
     */
    private Matrix mTrackMatrix = null;

    /**
     * Recomputed on each getFocusMode call unless an override is set; updateFocusUI reads it to
     * decide what to show during continuous focus.
     */
    private String mFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
    /**
     * When non-null, getFocusMode returns this value unchanged and skips the supported-mode check.
     */
    private String mOverrideFocusMode = null;

    /**
     * Only the value "on" enables the tap shutter; it is reloaded in cameraOnResume and
     * onSharedPreferenceChanged.
     */
    private String mTapShutterMode = "off";

    /**
     * All delays are in milliseconds. After an autofocus result, the touch-focus reset waits
     * FOCUS_FRAME_DELAY, and SHOW_SUCCESS uses the same delay.
     */
    private static final int FOCUS_FRAME_DELAY = 1000;
    private static final int RESET_TOUCH_FOCUS_DELAY = 3000;
    private static final int CENTER_SCREEN_TOUCH_FOCUS_DELAY = 600;
    private static final int FOCUS_TAB_CAPTURE_DELAY = 100;

    public static final int FOCUS_STATE_IDLE = 0; // Preview Idle.
    public static final int FOCUS_STATE_FOCUSING = 1; // Perform user or auto
                                                        // focus.
    public static final int FOCUS_STATE_CAPTURE = 2; // Taking picture.
    public static final int FOCUS_STATE_SUCCESS = 3; // User or auto focus
                                                        // success.
    public static final int FOCUS_STATE_FAIL = 4; // User or auto focus failed.
    public static final int FOCUS_STATE_FOCUSING_SNAP_ON_FINISH = 5; // Focusing,
                                                                        // capture
                                                                        // when
                                                                        // finished.
    public static final int FOCUS_STATE_CONTINUE_FOCUSING = 6; // Continuous
                                                                // auto focus
                                                                // in progress.

    private static final int RESET_TOUCH_FOCUS = 0;
    /**
     * Message codes dispatched by MainHandler; RESET_TOUCH_FOCUS is 0.
     */
    private static final int SHOW_SUCCESS = 1;
    private static final int FOCUS_TAB_CAPTURE = 2;
    private static final int CENTER_SCREEN_TOUCH_FOCUS = 3;
    private static final int CAPTURE_WHATERVER_CASE = 4;
    /**
     * Fallback wait in milliseconds: if focus never reports after checkDelayCapture,
     * CAPTURE_WHATERVER_CASE forces the capture after this time.
     */
    private static final int FOCUS_NO_RESPOND_DELAY = 2000;

    /**
     * setFocusParameters receives the manager's own area lists; a null metering list is passed
     * when focus was not started by a user touch.
     */
    public interface CameraFocusListener {
        void autoFocus();
        void cancelAutoFocus();
        void setFocusParameters(List<Camera.Area> focusArea, List<Camera.Area> meteringArea);
        void setTrackingParameters(Rect rect);
        void startFaceDetection();
        void stopFaceDetection();
        boolean isMtkPlatForm();
    }

    /**
     * cameraCapture performs the actual shot; enableAllCameraView is used to disable views while a
     * tap-shutter capture is pending.
     */
    public interface CameraFocusCaptureListener {
        void cameraCapture();
        void enableAllCameraView(boolean enabled, boolean needEnable);
    }

    public interface CameraTrackingObjListener {
        /**
         * update render & tracking's rect view according to sensor rectf.
         * @param sensorTrackingObjDetectRect render & tracking's rect view according to sensor.
         */
        public Rect trackingRectConvert(Rect sensorTrackingObjDetectRect);
    }

    /**
     * The handler is bound to the activity's main looper, so delayed focus and capture messages
     * run on the UI thread.
     */
    public FocusManager(Activity cameraActivity, CameraUIManager.CameraUIListener cameraUIListener) {
        mCameraActivity = cameraActivity;
        mHandler = new MainHandler(mCameraActivity.getMainLooper());
        mMatrix = new Matrix();
        mTrackMatrix = new Matrix();
        mCameraUIListener = cameraUIListener;
    }

    /**
     * Must run after the layout is inflated; tap focus and resetTouchFocus dereference the
     * indicator it finds.
     */
    public void cameraOnCreate() {
        mFocusIndicator =
                (FocusIndicatorRotateLayout)mCameraActivity.findViewById(R.id.focus_indicator_rotate_layout);
    }

    /**
     * The preference is reread on every resume, so a change made while paused takes effect.
     */
    public void cameraOnResume() {
        SharedPreferences perferences = mCameraUIListener.getSharedPreferences();
        mTapShutterMode = perferences.getString("pref_camera_tapshutter_key",
                mCameraActivity.getString(R.string.pref_camera_tapshutter_default));
    }

    /**
     * Pending messages are removed first, so no delayed reset or capture fires after the preview
     * has stopped.
     */
    public void cameraOnPause() {
        removeMessages();
        onPreviewStopped();
    }

    /**
     * Releases all references; afterwards any method that uses the handler, listeners or indicator
     * cannot be called again.
     */
    public void cameraOnDestroy() {
        mCameraActivity = null;
        mFaceView = null;
        mCameraFocusListener = null;
        mCameraUIListener = null;
        mCameraFocusCaptureListener = null;
        mHandler = null;
        mMatrix = null;
        mTrackMatrix = null;
        if (mFocusIndicator != null) {
            mFocusIndicator.clear();
            mFocusIndicator = null;
        }

        if (mFocusArea != null) {
            mFocusArea.clear();
            mFocusArea = null;
        }

        if (mMeteringArea != null) {
            mMeteringArea.clear();
            mMeteringArea = null;
        }
    }

    /**
     * Marks the manager ready and applies the UI's current mirror setting so the tap matrix
     * matches the active camera.
     */
    public void setCameraFocusListener(CameraFocusListener cameraFocusListener) {
        Log.v(TAG, "setCameraFocusListener()");
        mCameraFocusListener = cameraFocusListener;
        mInitialized = true;
        if (mCameraFocusListener != null) {
            // set default camera mirror set.
            setMirror(mCameraUIListener.getMirror());
        }
    }

    public void setCameraFocusCaptureListener(CameraFocusCaptureListener cameraFocusCaptureListener) {
        mCameraFocusCaptureListener = cameraFocusCaptureListener;
    }

    public void setCameraEntryType(int cameraEntryType) {
        mCameraEntryType = cameraEntryType;
    }

    /**
     * Matrices are rebuilt only when the size actually changes.
     */
    public void setPreviewSize(int width, int height) {
        if (mPreviewWidth != width || mPreviewHeight != height) {
            mPreviewWidth = width;
            mPreviewHeight = height;
            setMatrix();
        }
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
        setMatrix();
    }

    public void setDisplayOrientation(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
        setMatrix();
    }

    public void setFaceView(FaceView faceView) {
        mFaceView = faceView;
    }

    /**
     * Skipped while either preview dimension is 0, so the matrices keep their previous value,
     * which is identity before the first valid size.
     */
    private void setMatrix() {
        if (mPreviewWidth != 0 && mPreviewHeight != 0) {
            final Matrix matrix = new Matrix();
            Util.prepareMatrix(matrix, mMirror, mDisplayOrientation, mPreviewWidth,
                mPreviewHeight);
            // In face detection, the matrix converts the driver coordinates to
            // UI
            // coordinates. In tap focus, the inverted matrix converts the UI
            // coordinates to driver coordinates.
            matrix.invert(mMatrix);
            // The tracking matrix uses the same orientation and size but no mirroring.
            final Matrix mtrackMatrix = new Matrix();
            Util.prepareMatrix(mtrackMatrix, false, mDisplayOrientation, mPreviewWidth,
                mPreviewHeight);
            mtrackMatrix.invert(mTrackMatrix);
        }
    }

    /**
     * Returns true whenever the tap-shutter key changed, even if the value is the same, telling
     * the caller the key was handled.
     */
    public boolean onSharedPreferenceChanged(SharedPreferences pref, String key) {
        boolean result = false;
        if ("pref_camera_tapshutter_key".equals(key)) {
            String tapShutterMode = pref.getString("pref_camera_tapshutter_key",
                    mCameraActivity.getString(R.string.pref_camera_tapshutter_default));
            if (!tapShutterMode.equals(mTapShutterMode)) {
                mTapShutterMode = tapShutterMode;
            }
            result = true;
        }
        return result;
    }

    /**
     * Half-press handler: it locks AE/AWB when supported and not already locked, and pushes the
     * current areas so the driver picks up the lock.
     */
    public void onShutterDown() {
        if (!mInitialized) {
            return;
        }

        // Lock AE/AWB when touch capture
        if (mCameraUIListener.getParameterManager().getAeAwLockSupported() && !mAeAfbLock
                && !mZslEnabled) {
            mAeAfbLock = true;
            mCameraFocusListener.setFocusParameters(mFocusArea, mMeteringArea);
        }

        if (needAutoFocusCall()) {
            // Do not focus if touch focus has been triggered.
            if (mFocusState != FOCUS_STATE_SUCCESS && mFocusState != FOCUS_STATE_FAIL) {
                autoFocus();
            }
        }
    }

    /**
     * Release handler: AE/AWB stays locked while mFocusState is CAPTURE, so the lock holds through
     * a capture that is already under way.
     */
    public void onShutterUp() {
        if (!mInitialized) {
            return;
        }

        if (needAutoFocusCall()) {
            // User released half-pressed focus key.
            if (mFocusState == FOCUS_STATE_FOCUSING || mFocusState == FOCUS_STATE_SUCCESS
                    || mFocusState == FOCUS_STATE_FAIL) {
                cancelCameraAutoFocus();
            }
        }

        // Unlock AE/AWB after touch capture
        if (mCameraUIListener.getParameterManager().getAeAwLockSupported() && mAeAfbLock
                && mFocusState != FOCUS_STATE_CAPTURE) {
            mAeAfbLock = false;
            mCameraFocusListener.setFocusParameters(mFocusArea, mMeteringArea);
        }
    }

    /**
     * All five conditions must hold. Center and programmatic focus pass fromUserTouch=false, which
     * keeps mFromUserTouchFocus false and blocks the tap shutter for them.
     */
    private boolean canTapShutter() {
        return mTapShutterMode.equals("on")
                && !mCameraUIListener.IsVideoRecording() &&
                mCameraEntryType != 3
                && mFromUserTouchFocus && !mLongTouchScreen;
    }

    /**
     * forceCapture bypasses only the tap-shutter check; an uninitialized manager, a nonzero
     * storage status or a running FOCUSING state still cancel the shot.
     */
    private void cameraCapture(boolean forceCapture) {
        Log.v(TAG, "cameraCapture(), mFocusState: " + mFocusState + " forceCapture: " + forceCapture);
        if (!mInitialized || Storage.mStorageStatus != 0) {
            return;
        }
        // Capture only when tap shutter applies or the capture is forced.
        if (!canTapShutter() && !forceCapture) {
            return;
        }

        // cancel capture. auto focus is focusing
        if (mFocusState == FOCUS_STATE_FOCUSING) {
            return;
        }

        // While the callback runs, the state is CAPTURE, so onSingleTapUp ignores taps and
        // onShutterUp keeps the AE/AWB lock.
        setFocusState(FOCUS_STATE_CAPTURE);

        mCameraFocusCaptureListener.cameraCapture();

        // Return to idle so that checkDelayCapture no longer sees a focusing state.
        setFocusState(FOCUS_STATE_IDLE);
        // The pending touch-focus reset is dropped, so the touch area and indicator stay as they
        // are after the shot.
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    /**
     * When focus is running, the state becomes SNAP_ON_FINISH and true is returned. For example,
     * from CONTINUE_FOCUSING the capture then fires when onAutoFocus or onAutoFocusMoving(false)
     * reports, or after 2000 ms through CAPTURE_WHATERVER_CASE.
     */
    public boolean checkDelayCapture() {
        boolean state = mFocusState == FOCUS_STATE_FOCUSING || mFocusState == FOCUS_STATE_CONTINUE_FOCUSING;
        Log.v(TAG, "checkDelayCapture(), mFocusState: " + mFocusState);
        if (state) {
            setFocusState(FOCUS_STATE_FOCUSING_SNAP_ON_FINISH);
            mHandler.sendEmptyMessageDelayed(CAPTURE_WHATERVER_CASE, FOCUS_NO_RESPOND_DELAY);
        }

        // if return true, module will delay capture
        return state;
    }

    public void setFocusState(int focusState) {
        Log.v(TAG, "setFocusState(), mFocusState: " + mFocusState + "=>" + focusState);
        mFocusState = focusState;
    }

    public void setLongTouchScreen(boolean longTouch) {
        mLongTouchScreen = longTouch;
    }

    /**
     * Results arriving in any state other than FOCUSING or SNAP_ON_FINISH are ignored, such as a
     * late callback after a cancel or reset.
     */
    public void onAutoFocus(boolean focused) {
        Log.v(TAG, "onAutoFocus(), focused: " + focused + ", mFocusState: " + mFocusState);
        if (mFocusState != FOCUS_STATE_FOCUSING && mFocusState != FOCUS_STATE_FOCUSING_SNAP_ON_FINISH) {
            return;
        }

        // Read before the state is overwritten, because SUCCESS or FAIL no longer shows that a
        // capture was waiting.
        boolean hasCapture = mFocusState == FOCUS_STATE_FOCUSING_SNAP_ON_FINISH;
        if (focused) {
            setFocusState(FOCUS_STATE_SUCCESS);
        } else {
            setFocusState(FOCUS_STATE_FAIL);
        }

        updateFocusUI();
        // If this is triggered by touch focus, cancel focus after a while
        if (mFocusArea != null) {
            // Only touch focus, which has a non-null area list, is reset after 1000 ms.
            mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, FOCUS_FRAME_DELAY);
        }
        // A waiting capture is sent at once with arg1=1 to force it. A tap-shutter capture is sent
        // after 100 ms with arg1=0. Both remove the fallback message so only one shot is taken.
        if (canTapShutter() || hasCapture) {
            mHandler.removeMessages(FOCUS_TAB_CAPTURE);
            mHandler.removeMessages(CAPTURE_WHATERVER_CASE);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FOCUS_TAB_CAPTURE, hasCapture ? 1 : 0, 0),
                    hasCapture ? 0 : FOCUS_TAB_CAPTURE_DELAY);
        }
    }

    /**
     * Updates the focus indicator while continuous auto focus is moving.
     */
    public void onAutoFocusMoving(boolean start) {
        Log.v(TAG, "onAutoFocusMoving, moving: " + start + " mFocusState: " + mFocusState);

        // While a pop-up is shown or a face is detected, the indicator is hidden and the state is
        // left unchanged.
        if (PopUpWindowManager.getPopUpWindowState() || (mFaceView != null && mFaceView.faceExists())) {
            mFocusIndicator.clear();
            return;
        }

        // Ignored during touch focus, success, fail or capture, so continuous focus movement does
        // not override a touch result.
        if (mFocusState != FOCUS_STATE_IDLE && mFocusState != FOCUS_STATE_CONTINUE_FOCUSING
                && mFocusState != FOCUS_STATE_FOCUSING_SNAP_ON_FINISH) {
            return;
        }

        if (start) {
            setFocusState(FOCUS_STATE_CONTINUE_FOCUSING);
            mFocusIndicator.showStart();
        } else {
            // A waiting capture treats the end of movement as success. onAutoFocus(true) then sets
            // SUCCESS and posts a forced capture with no delay.
            if (mFocusState == FOCUS_STATE_FOCUSING_SNAP_ON_FINISH) {
                onAutoFocus(true);
            } else {
                setFocusState(FOCUS_STATE_IDLE);
                mFocusIndicator.showSuccess(true);
            }
        }
    }

    /**
     * Focuses at the center of the preview, now or after a short delay.
     */
    public void sceenCenterTouchFocus(boolean delay) {
        Log.v(TAG, "sceenCenterTouchFocus(), delay: " + delay);
        // Removing the earlier message first means repeated delayed calls restart the 600 ms wait
        // instead of stacking.
        mHandler.removeMessages(CENTER_SCREEN_TOUCH_FOCUS);
        if (delay) {
            mHandler.sendEmptyMessageDelayed(CENTER_SCREEN_TOUCH_FOCUS, CENTER_SCREEN_TOUCH_FOCUS_DELAY);
        } else {
            if(mFocusIndicator != null) {
                // Taps the preview center with fromUserTouch=false, so no tap shutter fires and no
                // metering area is sent.
                onSingleTapUp(mPreviewWidth / 2, mPreviewHeight / 2, false);
            }
        }
    }

    /**
     * Focuses at the given point, clamped to the preview bounds.
     */
    public void onUserFocus(int x, int y) {
        Log.v(TAG, "onUserFocus(): (x,y)=(" + x + "," + y + ")");
        if(mFocusIndicator != null) {
            // Coordinates are clamped into the preview. For example, with a 1080x1440 preview,
            // (-5, 1500) becomes (0, 1439).
            if (x < 0) {
                x = 0;
            }
            if (y < 0) {
                y = 0;
            }
            x = x > mPreviewWidth - 1 ? mPreviewWidth - 1 : x;
            y = y > mPreviewHeight - 1 ? mPreviewHeight - 1 : y;
            onSingleTapUp(x, y, false);
        }
    }

    public void onSingleTapUp(int x, int y, boolean fromUserTouch) {
        // Taps are ignored until initialized and while a capture is running.
        if (!mInitialized || mFocusState == FOCUS_STATE_CAPTURE) {
            return;
        }

        Log.v(TAG, "onSingleTapUp(), fromUserTouch: " + fromUserTouch);

        // Stored before any canTapShutter call below, because that check depends on this flag.
        mFromUserTouchFocus = fromUserTouch;
        // Check how whether the focus mode is supported.
        if (!mCameraUIListener.getParameterManager().getFocusAreaSupported()) {
            // Without focus-area support, only the front camera reacts, and only with a
            // tap-shutter capture.
            if (mCameraUIListener.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (canTapShutter()) {
                    cameraCapture(false);
                }
            }
            return;
        }

        // Let users be able to cancel previous touch focus.
        if (mFocusArea != null && (mFocusState == FOCUS_STATE_FOCUSING ||
                mFocusState == FOCUS_STATE_SUCCESS || mFocusState == FOCUS_STATE_FAIL)) {
            cancelCameraAutoFocus();
        }

        // Disable all views while a tap shutter capture is pending.
        if (canTapShutter()) {
            // Views stay disabled until the capture path enables them again.
            mCameraFocusCaptureListener.enableAllCameraView(false, true);
        }

        // Initialize variables.
        int focusWidth = mFocusIndicator.getWidth();
        int focusHeight = mFocusIndicator.getHeight();

        // Check if the focus indicator has been layout.
        if (focusWidth == 0 || focusHeight == 0) {
            Log.v(TAG, "UI Component not initialized, cancel this touch");
            return;
        }

        int previewWidth = mPreviewWidth;
        int previewHeight = mPreviewHeight;

        // The lists are created once per touch session; later taps overwrite the rectangles in
        // place.
        if (mFocusArea == null) {
            mFocusArea = new ArrayList<Camera.Area>();
            mFocusArea.add(new Camera.Area(new Rect(), 1));

            mMeteringArea = new ArrayList<Camera.Area>();
            mMeteringArea.add(new Camera.Area(new Rect(), 1));
        }

        // Convert the coordinates to driver format.
        // AE area is bigger because exposure is sensitive and
        // easy to over- or underexposure if area is too small.
        calculateTapArea(focusWidth, focusHeight, 1f, x, y, previewWidth, previewHeight,
                mFocusArea.get(0).rect);
        // Example with a 200x200 indicator, a tap at (50,50) and a 1080x1440 preview: the focus
        // rect is (0,0,200,200) and the 1.5x metering rect is clamp(50-150,0,780)=0, giving
        // (0,0,300,300), both before the matrix mapping.
        calculateTapArea(focusWidth, focusHeight, 1.5f, x, y, previewWidth, previewHeight,
                mMeteringArea.get(0).rect);

        // Use margin to set the focus indicator to the touched area.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)mFocusIndicator
                .getLayoutParams();
        // Same clamping as the areas, so the indicator frame stays inside the preview.
        int left = Util.clamp(x - focusWidth / 2, 0, previewWidth - focusWidth);
        int top = Util.clamp(y - focusHeight / 2, 0, previewHeight - focusHeight);
        p.setMargins(left, top, 0, 0);
        // Disable "center" rule because we no longer want to put it in the
        // center.
        int[] rules = p.getRules();
        // The center rule must be removed or the margins would be ignored; resetTouchFocus
        // restores it.
        rules[RelativeLayout.CENTER_IN_PARENT] = 0;
        mFocusIndicator.requestLayout();

        // Stop face detection because we want to specify focus and metering
        // area.
        mCameraFocusListener.stopFaceDetection();

        // Set focus and metering areas.
        if (fromUserTouch) {
            mCameraFocusListener.setFocusParameters(mFocusArea, mMeteringArea);
        } else {
            // Programmatic focus sends no metering area, so exposure is left to the driver.
            mCameraFocusListener.setFocusParameters(mFocusArea, null);
        }

        if (!mCameraUIListener.getParameterManager().getFocusAreaSupported()) {
            updateFocusUI();
            // Ignore previous reset operation.
            mHandler.removeMessages(RESET_TOUCH_FOCUS);
            mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
            mHandler.removeMessages(SHOW_SUCCESS);
            mHandler.sendEmptyMessageDelayed(SHOW_SUCCESS, FOCUS_FRAME_DELAY);
        } else {
            // Autofocus runs with the new areas; its result arrives through onAutoFocus.
            autoFocus();
        }
    }

    public void onPreviewStarted() {
        setFocusState(FOCUS_STATE_IDLE);
    }

    public void onPreviewStopped() {
        setFocusState(FOCUS_STATE_IDLE);
        // If auto focus was in progress, it would have been canceled.
        resetTouchFocus();
        updateFocusUI();
    }

    public void onCameraReleased() {
        onPreviewStopped();
    }

    /**
     * The face view is paused during touch autofocus and resumed in resetCameraFocusState.
     */
    private void autoFocus() {
        Log.v(TAG, "Start autofocus.");
        if (mFaceView != null) {
            mFaceView.pause();
        }
        mCameraFocusListener.autoFocus();
        setFocusState(FOCUS_STATE_FOCUSING);
        updateFocusUI();
        // Cancel any pending resets
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    public void cancelCameraAutoFocus() {
        Log.v(TAG, "cancelCameraAutoFocus()");
        // Cancel the driver's auto focus, then reset the focus state.
        mCameraFocusListener.cancelAutoFocus();
        // The driver is cancelled first so a late result finds the state no longer FOCUSING and is
        // ignored.
        resetCameraFocusState();
    }

    /**
     * Returns to a state with no touch area: the areas are nulled, the face view resumes and the
     * indicator clears. Any queued reset is removed because this is that reset.
     */
    public void resetCameraFocusState() {
        resetTouchFocus();
        if (mFaceView != null) {
            mFaceView.resume();
        }
        setFocusState(FOCUS_STATE_IDLE);
        clearFocusView();
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    public String getFocusMode() {
        Log.v(TAG, "getFocusMode()");
        if (mOverrideFocusMode != null) {
            return mOverrideFocusMode;
        }

        List<String> supportedFocusModes = mCameraUIListener.getParameterManager()
                .getSupportedFocusModes();
        // Fallback chain: continuous picture, then auto, then fixed. For example, a supported list
        // of [auto, macro] gives auto, and a null list gives fixed.
        mFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        if (!isSupported(mFocusMode, supportedFocusModes)) {
            if (isSupported(Camera.Parameters.FOCUS_MODE_AUTO, supportedFocusModes)) {
                mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
            } else {
                // Neither continuous picture nor auto focus is supported.
                mFocusMode = Camera.Parameters.FOCUS_MODE_FIXED;
            }
        }
        Log.v(TAG, "mFocusMode: " + mFocusMode);
        return mFocusMode;
    }

    public void updateFocusUI() {
        if (!mInitialized) {
            return;
        }

        boolean faceExists = mFaceView != null && mFaceView.faceExists();
        // When faces are detected, the face view shows focus feedback in place of the indicator.
        FocusIndicator focusIndicator = faceExists ? mFaceView : mFocusIndicator;

        if (mFocusState == FOCUS_STATE_IDLE) {
            if (mFocusArea == null) {
                focusIndicator.clear();
            } else {
                // Users touch the preview and the indicator represents the
                // metering area. Either focus area is not supported or
                // autoFocus call is not required.
                focusIndicator.showStart();
            }
        } else if (mFocusState == FOCUS_STATE_FOCUSING || mFocusState == FOCUS_STATE_CAPTURE) {
            focusIndicator.showStart();
        } else if (mFocusState == FOCUS_STATE_SUCCESS) {
            focusIndicator.showSuccess(true);
        } else if (mFocusState == FOCUS_STATE_FAIL) {
            focusIndicator.showFail(true);
        } else if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mFocusMode)) {
            focusIndicator.showSuccess(true);
        }
    }

    /**
     * Restores the centered indicator and nulls the areas so the next tap creates fresh lists.
     */
    public void resetTouchFocus() {
        if (!mInitialized) {
            return;
        }

        // Put focus indicator to the center.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)mFocusIndicator
                .getLayoutParams();
        int[] rules = p.getRules();
        rules[RelativeLayout.CENTER_IN_PARENT] = RelativeLayout.TRUE;
        p.setMargins(0, 0, 0, 0);

        mFocusIndicator.clear();
        mFocusArea = null;
        mMeteringArea = null;
    }

    /**
     * The area is the indicator size scaled by areaMultiple and truncated, centered on the tap and
     * clamped inside the preview. It is mapped into driver coordinates and written into the
     * caller's rect.
     */
    private void calculateTapArea(int focusWidth, int focusHeight, float areaMultiple, int x, int y,
            int previewWidth, int previewHeight, Rect rect) {
        int areaWidth = (int) (focusWidth * areaMultiple);
        int areaHeight = (int) (focusHeight * areaMultiple);
        int left = Util.clamp(x - areaWidth / 2, 0, previewWidth - areaWidth);
        int top = Util.clamp(y - areaHeight / 2, 0, previewHeight - areaHeight);
        RectF rectF = new RectF(left, top, left + areaWidth, top + areaHeight);
        mMatrix.mapRect(rectF);
        Util.rectFToRect(rectF, rect);
    }

    /**
     * Same computation as calculateTapArea using the current indicator and preview sizes, but it
     * returns a new Rect instead of filling one.
     */
    public Rect calculatePointToArea(float areaMultiple, int x, int y) {
        int areaWidth = (int) (mFocusIndicator.getWidth() * areaMultiple);
        int areaHeight = (int) (mFocusIndicator.getHeight() * areaMultiple);
        int left = Util.clamp(x - areaWidth / 2, 0, mPreviewWidth - areaWidth);
        int top = Util.clamp(y - areaHeight / 2, 0, mPreviewHeight - areaHeight);
        Rect rect = new Rect();
        RectF rectF = new RectF(left, top, left + areaWidth, top + areaHeight);
        mMatrix.mapRect(rectF);
        Util.rectFToRect(rectF, rect);
        return rect;
    }

    /**
     * True only after a finished focus, whether it succeeded or failed.
     */
    public boolean isFocusCompleted() {
        return mFocusState == FOCUS_STATE_SUCCESS || mFocusState == FOCUS_STATE_FAIL;
    }

    public int getCurrentFocusState() {
        return mFocusState;
    }

    public boolean isFocusingSnapOnFinish() {
        return mFocusState == FOCUS_STATE_FOCUSING_SNAP_ON_FINISH;
    }

    /**
     * Cancels pending resets, center-focus requests and both kinds of capture message.
     */
    public void removeMessages() {
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
        mHandler.removeMessages(CENTER_SCREEN_TOUCH_FOCUS);
        mHandler.removeMessages(FOCUS_TAB_CAPTURE);
        mHandler.removeMessages(CAPTURE_WHATERVER_CASE);
    }

    public void overrideFocusMode(String focusMode) {
        mOverrideFocusMode = focusMode;
    }

    public void setAeAfLock(boolean lock) {
        mAeAfbLock = lock;
    }

    public boolean getAeAfLock() {
        return mAeAfbLock;
    }

    /**
     * A null list counts as unsupported.
     */
    private static boolean isSupported(String value, List<String> supported) {
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    private boolean needAutoFocusCall() {
        return false;
    }

    public void setZslEnable(boolean enabled) {
        mZslEnabled = enabled;
    }

    public boolean getZslEnable() {
            return mZslEnabled;
    }

    /**
     * Maps a sensor rectangle through the unmirrored inverse matrix, clears the face view and
     * hands the result to the listener. A null rect does nothing, and mFaceView must be set.
     */
    public void trackingRectConvert(Rect sensorTrackingObjDetectRect) {
        Rect r = sensorTrackingObjDetectRect;
        if (r != null) {
            int width = mPreviewWidth;
            int height = mPreviewHeight;
            Rect converted = new Rect();
            RectF beforRectf = new RectF();
            beforRectf.set(r);
            Matrix matrix = new Matrix();
            mTrackMatrix.invert(matrix);
            mTrackMatrix.mapRect(beforRectf);
            Util.rectFToRect(beforRectf, converted);
            Log.i(TAG, "trackingRectConvert convert:" + converted + ",original rect:" + r);
            mFaceView.clear();
            mCameraFocusListener.setTrackingParameters(converted);
        }
    }

    /**
     * Inverts mTrackMatrix back to the forward transform, so this maps in the opposite direction
     * to trackingRectConvert. The input must not be null.
     */
    public Rect trackingObjUpRectConvert(Rect sensorTrackingObjDetectRect) {
        Rect converted = new Rect();
        Rect r = sensorTrackingObjDetectRect;
        RectF beforRectf = new RectF();
        beforRectf.set(r);
        Matrix matrix = new Matrix();
        mTrackMatrix.invert(matrix);
        matrix.mapRect(beforRectf);
        Util.rectFToRect(beforRectf, converted);
        Log.i(TAG, "trackingObjUpRectConvert convert:" + converted + ",original rect:" + r);
        return converted;
    }

    public void setTrackingFlag(boolean flag) {
        if (mFaceView != null) {
            mFaceView.setTrackingFlag(flag);
        }
    }

    public void clearFocusView() {
        if (mFocusIndicator != null) {
            mFocusIndicator.clear();
        }
    }

    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // When isMtkPlatForm reports true, the driver's autofocus is cancelled too. Face
                // detection restarts because onSingleTapUp stopped it.
                case RESET_TOUCH_FOCUS:
                    if (mCameraFocusListener != null && mCameraFocusListener.isMtkPlatForm()) {
                        mCameraFocusListener.cancelAutoFocus();
                    }
                    resetCameraFocusState();
                    mCameraFocusListener.startFaceDetection();
                    break;

                // Same indicator choice as updateFocusUI: the face view when faces exist,
                // otherwise the focus indicator.
                case SHOW_SUCCESS:
                    boolean faceExists = mFaceView != null && mFaceView.faceExists();
                    FocusIndicator focusIndicator = faceExists ? mFaceView : mFocusIndicator;
                    focusIndicator.showSuccess(true);
                    break;

                // arg1 of 1 marks a forced capture that was waiting for focus to finish.
                case FOCUS_TAB_CAPTURE:
                    mHandler.removeMessages(FOCUS_TAB_CAPTURE);
                    cameraCapture(msg.arg1 == 1);
                    break;

                case CENTER_SCREEN_TOUCH_FOCUS:
                    mHandler.removeMessages(CENTER_SCREEN_TOUCH_FOCUS);
                    sceenCenterTouchFocus(false);
                    break;

                // The fallback removes the other capture message so the shot is taken once,
                // forced, whatever the focus state is unless still FOCUSING.
                case CAPTURE_WHATERVER_CASE:
                    Log.w(TAG, "CAPTURE_WHATERVER_CASE");
                    mHandler.removeMessages(CAPTURE_WHATERVER_CASE);
                    mHandler.removeMessages(FOCUS_TAB_CAPTURE);
                    cameraCapture(true);
                    break;

                default:
                    break;
            }
        }
    }

}
