/*
 * Keeps a registry of capture modes keyed by their prefix, plus one active mode that most camera,
 * preview, touch and recording events are forwarded to. Modes enter the registry through addMode
 * or updateCameraMode. setCurrentMode activates one of them: it deinitializes the old mode, then
 * initializes the new one with the stored camera id and parameter manager. Some forwarders check
 * for a missing active mode and others dereference it directly, so those need setCurrentMode to
 * have succeeded first. pause drops the parameter manager until updateParameterManager supplies it
 * again. destroy frees every mode and nulls the registry, after which addMode and updateCameraMode
 * do nothing.
 */
package com.oppo.camera.capmode;

import android.hardware.Camera;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.oppo.camera.ParameterManagerInterface;
import com.oppo.camera.Plugin.PluginManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class ModeManager implements PluginManager.PluginManagerListener {
	private static final String TAG = "ModeManager";
	/**
	 * Null until the first successful setCurrentMode, and again after destroy.
	 */
	private CapModeBase mCurrentCaptureMode;
	/**
	 * Last id given to setCameraId or cameraIdChanged; it is pushed into each newly activated
	 * mode, so a mode selected later still gets the right camera.
	 */
	private int mCameraId = 0;
	/**
	 * While true, setCurrentMode lets an active mode with force-retain enabled keep itself instead
	 * of being replaced.
	 */
	private boolean isSwitchingCamera = false;
	/**
	 * Insertion-ordered, so destroy frees modes in registration order; remove-then-put moves a
	 * re-registered prefix to the end.
	 */
	private HashMap<String, CapModeBase> mCapModeMap = new LinkedHashMap<String, CapModeBase>();
	/**
	 * Handed to every mode before it is initialized or deinitialized; null after pause.
	 */
	private ParameterManagerInterface mParameterManagerInterface = null;

	public void addMode(CapModeBase mode) {
		Log.v(TAG, "addMode(), mode: " + mode.getPrefix());
		synchronized (this) {
			// Registration is skipped when the prefix equals the active mode's, so the live
			// instance is never replaced here. For example, with "common" active, adding another
			// "common" is ignored, while a new instance for an already-registered inactive prefix
			// replaces the old one.
			if (mCapModeMap != null && (mCurrentCaptureMode == null || !mCurrentCaptureMode.getPrefix().equals(mode.getPrefix()))) {
				if (mCapModeMap.containsKey(mode.getPrefix())) {
					mCapModeMap.remove(mode.getPrefix());
				}

				mCapModeMap.put(mode.getPrefix(), mode);
			}
		}
	}

	/**
	 * Unlike addMode, this also replaces the active mode's entry. The active mode falls back to
	 * the "common" entry (null if none is registered), and the old instance is torn down later on
	 * the UI thread of the new mode's activity. Not synchronized with addMode or destroy.
	 */
	public void updateCameraMode(final CapModeBase mode) {
		Log.v(TAG, "updateCameraMode(), mode: " + mode.getPrefix());
		if (mCapModeMap != null) {
			if (mCapModeMap.containsKey(mode.getPrefix())) {
				String modeValue = mode.getPrefix();

				if (mCurrentCaptureMode != null && modeValue.equals(mCurrentCaptureMode.getPrefix())) {
					mCapModeMap.remove(modeValue);
					mCapModeMap.put(modeValue, mode);

					// Captured in a final local because the Runnable runs after
					// mCurrentCaptureMode has already been reassigned.
					final CapModeBase capMode = mCurrentCaptureMode;
					// Becomes active by direct assignment; the id, parameter manager and init
					// steps that setCurrentMode performs are not run here.
					mCurrentCaptureMode = mCapModeMap.get("common");
					mode.mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The field is read when the Runnable runs, not when it is posted, so
							// a pause in between hands the old mode null.
							capMode.updateParameterManager(mParameterManagerInterface);
							capMode.deInitCameraMode();
							capMode.destory();
						}
					});
				} else {
					mCapModeMap.remove(modeValue);
					mCapModeMap.put(modeValue, mode);
				}
			} else {
				// An unknown prefix is only registered, never activated.
				mCapModeMap.put(mode.getPrefix(), mode);
			}
		}
	}

	/**
	 * Asks the target mode to prepare before a switch; returns false for a prefix with no
	 * registered mode.
	 */
	public boolean beforeOnItemSelected(String value) {
		CapModeBase mode = mCapModeMap.get(value);
		boolean result = false;
		if (mode != null) {
			result = mode.onBeforeInitMode();
			Log.i(TAG, "beforeOnItemSelected: mode(" + value + ") " + result);
		}
		return result;
	}

	/**
	 * Returns true only when the active mode actually changed. It returns false in three cases:
	 * the same prefix is requested again; a camera switch is in progress and the active mode
	 * retains itself via setForceMode; or the prefix is unknown.
	 */
	public boolean setCurrentMode(String modePrefixValue) {
		boolean change = false;
		if (mCurrentCaptureMode != null && mCurrentCaptureMode.getPrefix().equals(modePrefixValue)) {
			Log.v(TAG, "setCurrentMode(), the camera not change: "+ modePrefixValue);
		} else if (isSwitchingCamera && mCurrentCaptureMode != null
				&& mCurrentCaptureMode.getForceRetainModeEnable()) {
			mCurrentCaptureMode.setForceMode();
		} else {
			CapModeBase mode = mCapModeMap.get(modePrefixValue);
			if (mode == null) {
				Log.e(TAG, "cannot find cap mode for string ( "
						+ modePrefixValue + " ) and donot change mode!");
			} else {
				// The outgoing mode receives the current parameter manager before deinit, so it
				// tears down against the live parameters.
				if (mCurrentCaptureMode != null) {
					mCurrentCaptureMode.updateParameterManager(mParameterManagerInterface);
					mCurrentCaptureMode.deInitCameraMode();
				}

				mCurrentCaptureMode = mode;
				// Camera id and parameter manager are set before initCameraMode so that init
				// already sees them.
				mCurrentCaptureMode.setCameraId(mCameraId);
				mCurrentCaptureMode.updateParameterManager(mParameterManagerInterface);
				// The parameter manager's capture mode is reset to "normal" whichever mode is
				// chosen, and is skipped when no manager is held.
				if (mParameterManagerInterface != null) {
					mParameterManagerInterface
							.setCaptureMode("normal");
				}

				mCurrentCaptureMode.initCameraMode();

				// Marks this prefix's plugin entry true only when it exists and is false; absent
				// prefixes are left untouched.
				if (PluginManager.mSoFileIsLoaded.containsKey(mCurrentCaptureMode.getPrefix())
						&& !PluginManager.mSoFileIsLoaded.get(mCurrentCaptureMode.getPrefix())) {
					PluginManager.mSoFileIsLoaded.remove(mCurrentCaptureMode.getPrefix());
					PluginManager.mSoFileIsLoaded.put(mCurrentCaptureMode.getPrefix(), true);
				}
				Log.v(TAG, "setCurrentMode: mCurrentCaptureMode mode:"+mode.getPrefix());
				change = true;
			}
		}
		return change;
	}

	public void isSwitchingCamera(boolean switching) {
		isSwitchingCamera = switching;
	}

	/**
	 * This and the other forwarders below that have no null check require an active mode.
	 */
	public boolean onBackPressed() {
		return mCurrentCaptureMode.backPressed();
	}

	public void onPreviewOk() {
		if (mCurrentCaptureMode != null) 
		{
			mCurrentCaptureMode.onPreviewOk();
		}
	}
	
	public boolean checkNeedRestartPreview(ParameterManagerInterface paraMgr) {
		return mCurrentCaptureMode.checkNeedRestartPreview(paraMgr);
	}

	public String getCurrentMode() {
		return mCurrentCaptureMode == null ? null
				: mCurrentCaptureMode.getPrefix();
	}

	public boolean onSingleTapUp() {
		return mCurrentCaptureMode == null ? false : mCurrentCaptureMode.onSingleTapUp();
	}
	
	public void handleTouchEvent(MotionEvent event) {
		if (mCurrentCaptureMode != null) {
			mCurrentCaptureMode.onTouchEvent(event);
		}
	}
	
	public boolean onCameraMetaData(byte[] metaData, Camera camera) {
		return mCurrentCaptureMode == null ? false : mCurrentCaptureMode.onCameraMetaData(metaData, camera);
	}
	
	public GestureDetector.OnGestureListener getGestureListener() {
		return mCurrentCaptureMode == null ? null : mCurrentCaptureMode.getGestureListener();
	}

	public ScaleGestureDetector.OnScaleGestureListener getScaleGestureListener() {
		return mCurrentCaptureMode == null ? null : mCurrentCaptureMode.getScaleGestureListener();
	}
	
	/**
	 * The log line also dereferences the active mode.
	 */
	public void setPamBeforeStartPreview() {
		Log.v(TAG, "setPamBeforeStartPreview(), capMode: " + mCurrentCaptureMode.getPrefix());
		mCurrentCaptureMode.beforePreview();
	}

	public void afterStartPreview() {
		if (mCurrentCaptureMode != null) {
			mCurrentCaptureMode.afterStartPreview();
		}
	}

	/**
	 * Stored for future switches and pushed into the active mode at once.
	 */
	public void updateParameterManager(ParameterManagerInterface parameterManager) {
		this.mParameterManagerInterface = parameterManager;
		if (mCurrentCaptureMode != null) {
			mCurrentCaptureMode.updateParameterManager(parameterManager);
		}
	}

	public void updatePreferences() {
		if (mCurrentCaptureMode != null) {
			mCurrentCaptureMode.updatePreferences();
		}
	}

	public void updateCameraSettingMenu() {
		if (mCurrentCaptureMode != null) {
			mCurrentCaptureMode.onUpdateCameraSettingMenu();
		}
	}

	public void setOrientation(int degree) {
		if (mCurrentCaptureMode != null) {
			mCurrentCaptureMode.setOrientation(degree);
		}
	}

	public void burstShotCapture() {
		if (mCurrentCaptureMode != null) {
			mCurrentCaptureMode.burstShotCapture();
		}
	}

	public boolean capture() {
		return mCurrentCaptureMode.capture();
	}

	public boolean stopTakePicture() {
		return mCurrentCaptureMode.stopTakePicture();
	}

	public void disableBurstShot() {
		mCurrentCaptureMode.disableBurstShot();
	}

	public void beforeRecording() {
		mCurrentCaptureMode.beforeRecording();
	}

	public void afterRecording() {
		mCurrentCaptureMode.afterRecording();
	}

	public void setCameraId(int cameraId) {
		Log.v(TAG, "setCameraId, cameraId: " + cameraId);
		mCameraId = cameraId;
		if (mCurrentCaptureMode != null) {
			mCurrentCaptureMode.setCameraId(cameraId);
		}
	}

	/**
	 * Unlike setCameraId, this calls the mode's change hook and requires an active mode.
	 */
	public void cameraIdChanged(int cameraId) {
		Log.v(TAG, "cameraIdChanged, cameraId: " + cameraId);
		mCameraId = cameraId;
		mCurrentCaptureMode.cameraIdChanged(cameraId);
	}
	
	public void setVoiceRecordResult(String result) {
		mCurrentCaptureMode.setVoiceRecordResult(result);
	}

	public void showPostCaptureAlert() {
		mCurrentCaptureMode.showPostCaptureAlert();
	}

	public void hidePostCaptureAlert() {
		mCurrentCaptureMode.hidePostCaptureAlert();
	}

	public boolean keepCameraModeVoiceIdentify() {
		return mCurrentCaptureMode.keepCameraModeVoiceIdentify();
	}

	public boolean getSupportZoomChange() {
		return mCurrentCaptureMode.getSupportZoomChange();
	}

	public boolean getSupportTimerShot() {
		return mCurrentCaptureMode.getSupportTimerShot();
	}

	public boolean getSupportFaceDetection() {
		return mCurrentCaptureMode.getSupportFaceDetection();
	}

	public boolean getSupportTouchFocus() {
		return mCurrentCaptureMode.getSupportTouchFocus();
	}

	public boolean getSupportBurstShot() {
		return mCurrentCaptureMode.getSupportBurstShot();
	}

	public boolean getSupportObjectTrack() {
		return mCurrentCaptureMode.getSupportObjectTrack();
	}

	public boolean getSupportAssistantLine() {
		return mCurrentCaptureMode.getSupportAssistantLine();
	}

	public boolean getMenuOptionEnable(String preferenceString) {
		return mCurrentCaptureMode.getMenuOptionEnable(preferenceString);
	}

	public boolean getForceRetainModeEnable() {
		return mCurrentCaptureMode.getForceRetainModeEnable();
	}

	public String getFocusMode() {
		return mCurrentCaptureMode.getFocusMode();
	}

	public String getFlashMode() {
		return mCurrentCaptureMode.getFlashMode();
	}

	public String getSceneMode() {
		return mCurrentCaptureMode.getSceneMode();
	}

	public String getWhiteBalance() {
		return mCurrentCaptureMode.getWhiteBalance();
	}

	public String getPictureSize() {
		return mCurrentCaptureMode.getPictureSize();
	}

	public boolean getIsCapturingState() {
		return mCurrentCaptureMode.getIsCapturingState();
	}

	public boolean getIsNeedChangeRotateCamera() {
		return mCurrentCaptureMode.onNeedChangeRotateCamera();
	}

	public void resume() {
		if (mCurrentCaptureMode != null) {
			mCurrentCaptureMode.resume();
		}
	}

	public void pause() {
		if (mCurrentCaptureMode != null) {
			mCurrentCaptureMode.pause();
		}

		// Cleared after pausing the mode, so switches made before the next updateParameterManager
		// pass null and skip setCaptureMode.
		mParameterManagerInterface = null;
	}

	public void stop() {
		if (mCurrentCaptureMode != null) {
			mCurrentCaptureMode.stop();
		}
	}

	public void destroy() {
		// Shares the lock with addMode so registration cannot interleave with teardown.
		synchronized (this) {
			if (mCapModeMap != null) {
				Iterator<String> it = mCapModeMap.keySet().iterator();

				// clear resource of every cap modes
				while (it.hasNext()) {
					CapModeBase mode = mCapModeMap.get(it.next());
					if (mode != null) {
						// Every registered mode, the active one included, gets destory without a
						// prior deInitCameraMode.
						mode.destory();
					}
				}

				mCapModeMap.clear();
				// A null map turns later addMode and updateCameraMode calls into no-ops.
				mCapModeMap = null;
				mCurrentCaptureMode = null;
			}
		}
	}

	public void zoomValueChange(int zoom) {
		if (mCurrentCaptureMode != null) {
			mCurrentCaptureMode.zoomValueChanged(zoom);
		}
	}
}
