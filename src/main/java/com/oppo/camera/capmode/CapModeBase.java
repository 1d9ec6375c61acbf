/*
 * Defines the shared base for a camera capture mode: final public entry points that the host
 * calls, each paired with a hook that a concrete mode overrides. The constructor, initCameraMode
 * and resume pull preferences and the root view from the CameraInterface and CameraUIInterface
 * collaborators and register one pop-up animation listener; pause, deInitCameraMode and
 * beforeRecording unregister it, and destory drops most references. A shot runs capture, then
 * beforeSnapping (which raises mIsInCapturIng), then captureProcess with the mode's four
 * callbacks, then afterSnapping; afterPictureCallbackProcessBase lowers the flag again. Preference
 * getters feed checkNeedRestartPreview, which compares the mode's wishes against the
 * ParameterManagerInterface.
 */
package com.oppo.camera.capmode;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.oppo.camera.ActivityBase;
import com.oppo.camera.ParameterManagerInterface;
import com.oppo.camera.R;
import com.oppo.camera.ui.CameraUIInterface;
import com.oppo.camera.ui.menu.PopUpWindowAnimationListener;

public abstract class CapModeBase {
    private static final String TAG = "CapModeBase";


    /**
     * Preview state codes exposed to other classes; no method in this class reads them.
     */
    public static final int PREVIEW_STOPPED = 0;
    public static final int PREVIEW_STARTED = 1;
    public static final int SNAPSHOT_IN_PROGRESS = 3;
    public static final int SWITCHING_CAMERA = 4;
    /**
     * Capture animation type codes exposed to other classes; no method in this class reads them.
     */
    public static final int CAMERA_CAPTURE_TYPE_ANIMATION_NORMAL = 0;
    public static final int CAMERA_CAPTURE_TYPE_ANIMATION_AFTER_SNAP = 1;
    public static final int CAMERA_CAPTURE_TYPE_ANIMATION_AFTER_FIRST_SHUTTER = 2;

    protected CameraUIInterface mCameraUIInterface;
    protected ParameterManagerInterface mParameterManager;
    protected CameraInterface mCameraInterface;
    protected Activity mActivity;
    protected int mOrientation = 0;
    protected int mCameraId = 0;
    protected boolean mIsInBurstCapture = false;
    /**
     * Raised only in beforeSnapping and lowered on refusal there, in pause, in
     * afterPictureCallbackProcessBase and, in ZSL mode, in disableBurstShot; getIsCapturingState
     * reports it.
     */
    protected boolean mIsInCapturIng;
    protected boolean mPaused = false;
    /**
     * Re-read from the CameraInterface in the constructor, setForceMode, initCameraMode,
     * cameraIdChanged and updatePreferences, and set to null by destory.
     */
    protected SharedPreferences mPreferences = null;
    protected ViewGroup mCameraRootView = null;
    protected Context mPackageContext = null;
    /**
     * Both stay null unless a subclass assigns them; the getters hand them out unchanged.
     */
    protected GestureDetector.OnGestureListener mGestureListener = null;
    protected ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = null;
    /**
     * A single instance is created per mode, so the same object is registered and unregistered
     * with the UI each time.
     */
    private PopUpWindowAnimationListener mPopUpWindowAnimationListener = null;
    /**
     * The mode's name as stored under pref_camera_mode_key by setForceMode.
     */
    private String mPrefix;

    /**
     * Hooks every concrete mode must implement; the final public methods below call them.
     */
    protected abstract void onInitCameraMode();

    protected abstract void onDeInitCameraMode();

    protected abstract void onBeforePreview();

    protected abstract void onAfterStartPreview();

    /**
     * Returning false from onBeforeSnapping cancels the shot and lowers the capturing flag; the
     * result of onAfterSnapping is ignored by afterSnapping.
     */
    protected abstract boolean onBeforeSnapping();

    protected abstract boolean onAfterSnapping();

    protected abstract void onBeforeRecording();

    protected abstract void onAfterRecording();

    protected abstract void onResume();

    protected abstract void onPause();

    protected abstract void onStop();

    protected abstract void onDestory();

    protected abstract boolean onBackPressed();

    protected abstract boolean onStopTakePicture();

    /**
     * These four callbacks are fetched fresh on each capture and passed in this order to
     * captureProcess.
     */
    protected abstract Camera.ShutterCallback getShutterCallback();

    protected abstract Camera.PictureCallback getRawCallback();

    protected abstract Camera.PictureCallback getPostViewCallback();

    protected abstract Camera.PictureCallback getJpegCallback();

    /**
     * Runs after CameraInterface.afterPictureCallbackProcess and before the capturing flag is
     * lowered.
     */
    protected abstract void onAfterPictureCallbackProcess(byte[] data, Camera camera);

    protected abstract boolean onNeedCaptureAnimation();

    protected boolean onSingleTapUp() {
        return false;
    }

    /**
     * Consulted only when checkNeedRestartPreview finds no size or ZSL difference.
     */
    protected boolean onNeedReStartPreview() {
        return false;
    }

    protected boolean onNeedChangeRotateCamera() {
        return true;
    }

    protected void onZoomValueChanged(int newZoomValue) {
    }

    protected void onCameraIdChanged() {
    }

    /**
     * mainModule and CameraUI are dereferenced at once, so neither may be null; mParameterManager
     * stays null until updateParameterManager is called.
     */
    public CapModeBase(String prefix, Activity activity, CameraInterface mainModule, CameraUIInterface CameraUI) {
        mPrefix = prefix;
        mActivity = activity;
        mCameraInterface = mainModule;
        mCameraUIInterface = CameraUI;
        mPreferences = mCameraInterface.getSharedPreferences();
        mCameraRootView = mCameraUIInterface.getCameraRootView();
        mPopUpWindowAnimationListener = new PopUpWindowAnimationListenerImpl();
    }

    public final String getPrefix() {
        return mPrefix;
    }

    /**
     * The mode preference is written and the listener registered before the subclass hook runs, so
     * onResume sees the stored mode already set to mPrefix.
     */
    public final void resume() {
        mPaused = false;
        setForceMode();
        mCameraUIInterface.registerPopUpAnimationListener(mPopUpWindowAnimationListener);
        onResume();
    }

    /**
     * Clearing the flag here means getIsCapturingState reports false after a pause even if a
     * picture callback never arrived.
     */
    public final void pause() {
        mPaused = true;
        mIsInCapturIng = false;
        mCameraUIInterface.unRegisterPopUpAnimationListener(mPopUpWindowAnimationListener);
        onPause();
    }

    public final void stop() {
        onStop();
    }

    /**
     * The hook runs first while references are still set; afterwards any method that dereferences
     * the cleared fields throws NullPointerException. mCameraUIInterface is kept.
     */
    public final void destory() {
        onDestory();
        mPreferences = null;
        mPackageContext = null;
        mCameraRootView = null;
        mActivity = null;
        mCameraInterface = null;
        mPopUpWindowAnimationListener = null;
        mParameterManager = null;
    }

    public void onConfigurationChanged(Configuration config) {
    }

    public boolean onCameraMetaData(byte[] data, Camera camera) {
        return false;
    }

    public void onTouchEvent(MotionEvent event) {
    }

    public void onPreviewOk() {

    }

    /**
     * Writes mPrefix only when the stored mode differs, and reloads the mode menu only then; with
     * no stored value the default "common" is compared, so a mode whose prefix is "common" writes
     * nothing. apply() persists asynchronously.
     */
    public void setForceMode() {
        mPreferences = mCameraInterface.getSharedPreferences();
        String modePref = mPreferences.getString("pref_camera_mode_key", "common");
        Log.v(TAG, "setForceMode() capMode: " + modePref + " mPrefix: " + mPrefix);
        if (!modePref.equals(mPrefix)) {
            SharedPreferences.Editor editPref = mPreferences.edit();
            editPref.putString("pref_camera_mode_key", mPrefix);
            editPref.apply();
            mCameraUIInterface.reloadCameraModeMenu();
        }
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void updateParameterManager(ParameterManagerInterface parameterManager) {
        Log.v(TAG, "updateParameterManager()");
        mParameterManager = parameterManager;
    }

    /**
     * The root view and preferences are refreshed before onInitCameraMode so the hook sees current
     * values; if the mode menu is already open, showPopUpWindowBegin is replayed so the new mode
     * reacts as if that pop-up had just begun.
     */
    public final void initCameraMode() {
        Log.v(TAG, "initCameraMode()");
        mCameraRootView = mCameraUIInterface.getCameraRootView();
        mCameraUIInterface.registerPopUpAnimationListener(mPopUpWindowAnimationListener);
        mPreferences = mCameraInterface.getSharedPreferences();
        onInitCameraMode();
        if (mCameraUIInterface.isModeMenuPopUp()) {
            showPopUpWindowBegin("pref_camera_mode_key");
        }
    }

    /**
     * The hook runs while the root view is still set; the view reference is dropped only
     * afterwards.
     */
    public final void deInitCameraMode() {
        Log.i(TAG, "deInitCameraMode");
        onDeInitCameraMode();
        mCameraUIInterface.unRegisterPopUpAnimationListener(mPopUpWindowAnimationListener);
        mCameraRootView = null;
    }

    public final void beforePreview() {
        onBeforePreview();
    }

    public final void afterStartPreview() {
        onAfterStartPreview();
    }

    /**
     * The capturing flag is raised before beforeCaptureProcess runs and lowered again if that
     * call or the mode's hook refuses. Face detection is stopped only when both the base and the mode agree to shoot.
     */
    private final boolean beforeSnapping() {
        mIsInCapturIng = true;
        boolean ret = mCameraInterface.beforeCaptureProcess();
        if (!ret) {
            mIsInCapturIng = false;
        } else {
            ret = onBeforeSnapping();
            if (ret) {
                mCameraInterface.stopFaceDetection();
            } else {
                mIsInCapturIng = false;
            }
        }
        return ret;
    }

    /**
     * Always reports success, whatever the hook returns.
     */
    private final boolean afterSnapping() {
        mCameraInterface.afterCaptureProcess();
        onAfterSnapping();
        return true;
    }

    protected void onBeforeShutterCallbackProcess() {
    }

    /**
     * The six shutter and picture relays share one order: the CameraInterface step first, then the
     * mode's hook.
     */
    public final void beforeShutterCallbackProcessBase() {
        mCameraInterface.beforeShutterCallbackProcess();
        onBeforeShutterCallbackProcess();
    }

    protected void onShutterCallbackProcessBase() {
    }

    public final void shutterCallbackProcessBase() {
        mCameraInterface.shutterCallbackProcess();
        onShutterCallbackProcessBase();
    }

    protected void onAfterShutterCallbackProcess() {
    }

    public final void afterShutterCallbackProcessBase() {
        mCameraInterface.afterShutterCallbackProcess();
        onAfterShutterCallbackProcess();
    }

    protected void onBeforePictureCallbackProcess(byte[] data, Camera camera) {
    }

    public final void beforePictureCallbackProcessBase(byte[] data, Camera camera) {
        mCameraInterface.beforePictureCallbackProcess(data, camera);
        onBeforePictureCallbackProcess(data, camera);
    }

    protected void onPictureCallbackProcess(byte[] data, Camera camera) {
    }

    public final void pictureCallbackProcessBase(byte[] data, Camera camera) {
        mCameraInterface.pictureCallbackProcess(data, camera);
        onPictureCallbackProcess(data, camera);
    }

    /**
     * The capturing flag is lowered only after both the host and the mode have handled the
     * picture; rotation then starts unless the mode's onStartRotateCamera returns false.
     */
    public final void afterPictureCallbackProcessBase(byte[] data, Camera camera) {
        mCameraInterface.afterPictureCallbackProcess(data, camera);
        onAfterPictureCallbackProcess(data, camera);

        mIsInCapturIng = false;
        if (startRotateCamera()) {
            mCameraInterface.startRotateCamera();
        }
    }

    /**
     * Only a query; the rotation itself is started by the caller through the CameraInterface.
     */
    public final boolean startRotateCamera() {
        return onStartRotateCamera();
    }

    protected boolean onStartRotateCamera() {
        return true;
    }


    public final void burstShotCapture() {
        onBurstShotCapture();
    }

    protected void onBurstShotCapture() {
    }

    /**
     * @return capture succeed or failed, some capture may failed in some case.
     **/
    public final boolean capture() {
        // Returns false without calling captureProcess when beforeSnapping refuses; true means the
        // capture was requested, not that a picture was saved.
        boolean ret = false;
        if (!beforeSnapping()) {
            ret = false;
        } else {
            mCameraInterface.captureProcess(getShutterCallback(),
                    getRawCallback(),
                    getPostViewCallback(),
                    getJpegCallback());
            afterSnapping();
            ret = true;
        }
        return ret;
    }

    /**
     * beforeRecording unregisters and afterRecording re-registers the listener, so pop-up
     * animations are not forwarded to the mode while recording.
     */
    public final void beforeRecording() {
        onBeforeRecording();
        mCameraUIInterface.unRegisterPopUpAnimationListener(mPopUpWindowAnimationListener);
    }

    public final void afterRecording() {
        onAfterRecording();
        mCameraUIInterface.registerPopUpAnimationListener(mPopUpWindowAnimationListener);
    }

    public final boolean needCaptureAnimation() {
        return onNeedCaptureAnimation();
    }

    public final boolean backPressed() {
        return onBackPressed();
    }

    public final boolean stopTakePicture() {
        return onStopTakePicture();
    }

    public boolean beforeInitMode() {
        return onBeforeInitMode();
    }

    protected boolean onBeforeInitMode() {
        return false;
    }

    public void setCameraId(int id) {
        mCameraId = id;
    }

    /**
     * The ID and preferences are always updated, but onCameraIdChanged is skipped while
     * ActivityBase.mRotateCameraAuto is true; setCameraId only stores the ID.
     */
    public void cameraIdChanged(int id) {
        mCameraId = id;
        mPreferences = mCameraInterface.getSharedPreferences();
        if (!ActivityBase.mRotateCameraAuto) {
            onCameraIdChanged();
        }
    }

    public void zoomValueChanged(int newZoomValue) {
        onZoomValueChanged(newZoomValue);
    }

    public boolean needChangeRotateCamera() {
        return onNeedChangeRotateCamera();
    }

    /**
     * Capability defaults; a mode overrides only the ones it changes.
     */
    public boolean getSupportZoomChange() {
        return true;
    }

    public boolean getSupportTimerShot() {
        return true;
    }

    public boolean getSupportFaceDetection() {
        return true;
    }

    public boolean getSupportTouchFocus() {
        return true;
    }

    public boolean getSupportBurstShot() {
        return false;
    }

    public boolean getSupportObjectTrack() {
        return false;
    }

    public boolean getSupportAssistantLine() {
        return true;
    }

    public boolean getMenuOptionEnable(String key) {
        return true;
    }

    public boolean getForceRetainModeEnable() {
        return false;
    }

    /**
     * Null means the mode has no preferred preview size, so checkNeedRestartPreview skips the
     * preview comparison.
     */
    public Camera.Size getPreferPreviewSize(ParameterManagerInterface paraMgr) {
        return null;
    }

    /**
     * Parses the stored "WIDTHxHEIGHT" at the first 'x' and overwrites the fields of the Size
     * returned by paraMgr.getPictureSize(); for "4160x3120", pos is 4, width 4160 and height 3120.
     * A value without 'x' makes substring throw StringIndexOutOfBoundsException and non-digits
     * throw NumberFormatException; no stored value returns null.
     */
    public Camera.Size getPreferPictureSize(ParameterManagerInterface paraMgr) {
        String value = getPictureSize();
        Camera.Size size = paraMgr.getPictureSize();
        if (value != null) {
            int pos = value.indexOf("x");
            size.width = Integer.parseInt(value.substring(0, pos));
            size.height = Integer.parseInt(value.substring(pos + 1));
        } else {
            size = null;
        }
        return size;
    }

    /**
     * Only "on" yields true; "off", any other string or the resource default other than "on"
     * yields false.
     */
    public boolean getZSLMode() {
        boolean ret = false;
        String modePref = null;
        modePref = mPreferences.getString("pref_camera_zsl_key",
                mActivity.getString(R.string.pref_camera_zsl_default));

        if (modePref != null) {
            if (modePref.equals("on")) {
                ret = true;
            } else if (modePref.equals("off")) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Taken from the UI rather than from the preferences like the other modes.
     */
    public String getFocusMode() {
        return mCameraUIInterface.getFocusMode();
    }

    public String getFlashMode() {
        return mPreferences.getString("pref_camera_flashmode_key",
                mActivity.getString(R.string.pref_camera_flashmode_default));
    }

    public String getSceneMode() {
        return mPreferences.getString("pref_camera_scenemode_key",
                mActivity.getString(R.string.pref_camera_scenemode_default));
    }

    public String getWhiteBalance() {
        return mPreferences.getString("pref_camera_whitebalance_key",
                mActivity.getString(R.string.pref_camera_whitebalance_default));
    }

    /**
     * Null when no size was ever stored, which makes getPreferPictureSize return null.
     */
    public String getPictureSize() {
        return mPreferences.getString("pref_camera_picturesize_key", null);
    }

    /**
     * Camera.Size.equals compares width and height. Example: no preferred preview size, stored
     * "4160x3120" while the manager's size is 4000x3000, so ret becomes true; the ZSL check still
     * runs, and onNeedReStartPreview is asked only when all checks found nothing.
     */
    public final boolean checkNeedRestartPreview(ParameterManagerInterface paraMgr) {
        boolean ret = false;
        Camera.Size currPreivewSize = paraMgr.getPreviewSize();
        Camera.Size currPictureSize = paraMgr.getPictureSize();

        // getPreferPreviewSize is called twice, so an override must return the same answer on both
        // calls.
        if (getPreferPreviewSize(paraMgr) != null) {
            if (!getPreferPreviewSize(paraMgr).equals(currPreivewSize)) {
                ret = true;
            }
        }

        // getPreferPictureSize() writes into the manager's picture size, so skip it once a restart is known
        if (!ret && getPreferPictureSize(paraMgr) != null) {
            if (!getPreferPictureSize(paraMgr).equals(currPictureSize)) {
                ret = true;
            }
        }

        // A ZSL mismatch forces a restart even when both sizes match.
        if (paraMgr.isZslMode() != getZSLMode()) {
            ret = true;
        }
        return (ret) ? true : onNeedReStartPreview();
    }

    public boolean getIsCapturingState() {
        return mIsInCapturIng;
    }

    public void setVoiceRecordResult(String state) {
    }

    public boolean keepCameraModeVoiceIdentify() {
        return false;
    }

    protected void ondisableBurstShot() {
    }

    /**
     * The hook runs first; mParameterManager must have been set by updateParameterManager or this
     * throws NullPointerException, and outside ZSL mode the capturing flag is left as it is.
     */
    public final void disableBurstShot() {
        ondisableBurstShot();
        if (mParameterManager.isZslMode()) {
            mIsInCapturIng = false;
        }
    }

    public void onUpdateCameraSettingMenu() {
    }

    protected void onHidePopUpWindowBegin(String key) {
    }

    /**
     * The four pop-up relays are reached through PopUpWindowAnimationListenerImpl and only forward
     * to the mode's hooks.
     */
    public final void hidePopUpWindowBegin(String key) {
        onHidePopUpWindowBegin(key);
    }

    protected void onHidePopUpWindowEnd(String key) {
    }

    public final void hidePopUpWindowEnd(String key) {
        onHidePopUpWindowEnd(key);
    }

    protected void onShowPopUpWindowBegin(String key) {
    }

    public final void showPopUpWindowBegin(String key) {
        onShowPopUpWindowBegin(key);
    }

    protected void onShowPopUpWindowEnd(String key) {
    }

    public final void showPopUpWindowEnd(String key) {
        onShowPopUpWindowEnd(key);
    }

    protected void onShowPostCaptureAlert() {
    }

    /**
     * Both alert relays are no-ops unless a mode overrides their hooks.
     */
    public final void showPostCaptureAlert() {
        onShowPostCaptureAlert();
    }

    protected void onHidePostCaptureAlert() {
    }

    public final void hidePostCaptureAlert() {
        onHidePostCaptureAlert();
    }

    public GestureDetector.OnGestureListener getGestureListener() {
        return mGestureListener;
    }

    public ScaleGestureDetector.OnScaleGestureListener getScaleGestureListener() {
        return mScaleGestureListener;
    }

    /**
     * Lets the host refresh the cached preferences after it swaps the SharedPreferences object.
     */
    public void updatePreferences() {
        mPreferences = mCameraInterface.getSharedPreferences();
    }

    /**
     * Forwards each UI pop-up event to the outer class's final relays, which in turn call the
     * overridable hooks.
     */
    private final class PopUpWindowAnimationListenerImpl implements PopUpWindowAnimationListener {

        @Override
        public void hidePopUpWindowBegin(String key) {
            CapModeBase.this.hidePopUpWindowBegin(key);
        }

        @Override
        public void hidePopUpWindowEnd(String key) {
            CapModeBase.this.hidePopUpWindowEnd(key);
        }

        @Override
        public void showPopUpWindowBegin(String key) {
            CapModeBase.this.showPopUpWindowBegin(key);
        }

        @Override
        public void showPopUpWindowEnd(String key) {
            CapModeBase.this.showPopUpWindowEnd(key);
        }

    }
}
