/*
 * Runs the default photo mode. On entry it registers a preference listener and sets up the
 * scene-detection icon; before each preview and shot it writes chroma-flash, scene and
 * capture-mode parameters through mParameterManager; on exit it resets them. Single shots pass
 * through ShutterCallback and JpegPictureCallback into the base-class hooks, which here play the
 * shutter sound, animate and restart preview. A burst starts in onBurstShotCapture, is counted in
 * the picture hooks against a limit of 50, and ends in ondisableBurstShot, which restores focus,
 * flash-derived and scene settings. Burst handling branches on isQualPlatform and preview setup on
 * isMtkPlatform.
 */
package com.oppo.camera.capmode;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.oppo.camera.ActivityBase;
import com.oppo.camera.ParameterManager;
import com.oppo.camera.R;
import com.oppo.camera.ui.CameraUIInterface;
import com.oppo.camera.ui.RotateImageView;
import com.oppo.camera.ui.menu.CameraSharedPreferenceListener;

import java.math.BigInteger;
import java.util.HashMap;

public class CommonCapMode extends CapModeBase {

	private static final String TAG = "CommonCapMode";
	private static final String CAPTURE_MODE_NAME = "normal";
	private static final String CAPTURE_MODE_COMMON = "common";
	private static final String CAPTURE_MODE_CONTINUOUS_SHOT = "continuousshot";
	private static final String CHROMA_FLASH_KEY = "chroma-flash";
	private static final String CHROMA_FLASH_ON = "chroma-flash-on";
	private static final String CHROMA_FLASH_OFF = "chroma-flash-off";
	private static final String FLASH_MODE_ON = "on";
	private static final String FLASH_MODE_OFF = "off";
	private static final String FLASH_MODE_AUTO = "auto";
	private static final String FLASH_MODE_TOURCH = "torch";
	/**
	 * Parsed into mBurstSnapNum by both picture hooks and sent as "burst-num" on the
	 * non-isQualPlatform path, so it is both the number of frames requested and the number
	 * counted.
	 */
	private static final String DEFAULT_CAPTURE_NUM = "50"; // 连拍张数是50张
	private static final String SCENE_MODE_ASD = "asd";
	private static final String SCENE_MODE_AUTO = "auto";
	private static final int UPDATE_PARAM_PREFERENCE = 4;
	/**
	 * Bytes kept free during a burst; with 80,000,000 bytes available, getLeftStorage leaves a
	 * budget of 30,000,000.
	 */
	private static final long LOW_STORAGE_THRESHOLD = 50000000;// 连拍停止时机，剩余存储空间
	private static final int MSG_CODE_HIDE_PICTURE_NUM = 1;
	/**
	 * Static, so every instance sees the project name read by the most recently constructed one.
	 */
	private static String mPrjVersion = null;
	private static final String PACKAGE_NAME = "com.oppo.camera";
	private Handler mMyHandler;
	/**
	 * Set by ondisableBurstShot on isQualPlatform when a burst ends before mReceivedSnapNum
	 * reaches mBurstSnapNum; cleared again by onBurstShotCapture.
	 */
	private boolean mIsBurstTouchOver = false; // 长拍结束且未拍完
	/**
	 * Reset in onBeforeSnapping and set wherever startPreview is called, so a single shot restarts
	 * preview at most once from the shutter and picture hooks.
	 */
	private boolean mCapturePreviewStarted = false;
	private int mBurstSnapNum = 1; // 拍摄总数
	private int mReceivedSnapNum = 0; // 拍摄第N张，过程量
	private int mCaptureType = 0;
	/**
	 * Shutter events seen for the current shot; 0 means the sound and animation have not played
	 * yet.
	 */
	private int mShutterCount = 0;
	private RotateImageView mAsdImageView = null;
	private MemoryManager mMemoryManager = new MemoryManager();
	private HashMap<String, String> mConfigs = new HashMap<String, String>();

	/**
	 * Holds the ASD preference value; only "on" selects the "asd" scene mode.
	 */
	private String mCameraAsdMode = FLASH_MODE_OFF;
	/**
	 * Gates onCameraMetaData: metadata is parsed only while this is "asd".
	 */
	private String mSceneMode = SCENE_MODE_AUTO;
	/**
	 * Saved only by non-ZSL bursts on isQualPlatform; ondisableBurstShot restores it and sets it
	 * back to null.
	 */
	private String mFocusModeBeforeBurst = null;

	/**
	 * Indexed by showAsdImageView: scene code 2 uses entry 0, code 5 uses entry 1, code 6 uses
	 * entry 2.
	 */
	private int[] mSceneImageResourceId = new int[] { R.drawable.asd_scene_portrait, R.drawable.asd_scene_hdr,
			R.drawable.asd_scene_night };
	/**
	 * A flash change recomputes chroma flash and pushes it at once; an ASD change re-evaluates the
	 * scene mode and pushes it. Returns false in every case.
	 */
	private CameraSharedPreferenceListener mSharedPreferenceListener = new CameraSharedPreferenceListener() {
		@Override
		public boolean onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if ("pref_camera_flashmode_key".equals(key) && mParameterManager != null) {
				String flashMode = sharedPreferences.getString(key, FLASH_MODE_OFF);
				setChromaFlash(flashMode);
				mParameterManager.updateParametersToFrameWork();
			}

			if ("pref_camera_asd_mode_key".equals(key)) {
				updateIntelligentSceneMode(true);
			}

			return false;
		}
	};

	public CommonCapMode(Activity activity, CameraInterface cameraInterface, CameraUIInterface cameraUIInterface) {
		super(CAPTURE_MODE_COMMON, activity, cameraInterface, cameraUIInterface);
		mPrjVersion = mCameraInterface.getProjectName();
		mPackageContext = mActivity;
	}

	@Override
	protected void onInitCameraMode() {
		Log.v(TAG, "onInitCameraMode()");

		if (mMyHandler == null) {
			// Built once per instance on the calling thread's looper; ondisableBurstShot posts
			// MSG_CODE_HIDE_PICTURE_NUM here, and UPDATE_PARAM_PREFERENCE is ignored.
			mMyHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_CODE_HIDE_PICTURE_NUM:
						Log.v(TAG, "MSG_CODE_HIDE_PICTURE_NUM");
						hidePictureNum();
						break;
					case UPDATE_PARAM_PREFERENCE:
					default:
						break;
					}
				}
			};
		}

		initAsdSceneView();

		if (mCameraUIInterface != null) {
			mCameraUIInterface.registerCameraSharedPreferenceListener(mSharedPreferenceListener);
			// Only the back camera offers the ASD option; the front camera forces it to "off" and
			// the scene to auto, so metadata parsing stays disabled.
			if (mCameraId == CameraInfo.CAMERA_FACING_BACK) {
				mCameraUIInterface.enableCameraSettingMenuOption("pref_camera_asd_mode_key", null);
				mCameraUIInterface.reloadSingleCameraSettingMenu("pref_camera_asd_mode_key");
			} else {
				mCameraUIInterface.disableCameraSettingMenuOption("pref_camera_asd_mode_key",
						FLASH_MODE_OFF);
				mSceneMode = SCENE_MODE_AUTO;
			}
		}
	}

	@Override
	protected void onDeInitCameraMode() {
		Log.v(TAG, "onDeInitCameraMode()");

		// All parameters are set before a single updateParametersToFrameWork, so the reset reaches
		// the framework as one change.
		if (mParameterManager != null) {
			setChromaFlash(FLASH_MODE_OFF);
			mParameterManager.set("common-capture-mode", "0");
			mParameterManager.setSceneMode("auto");
			mParameterManager.set("superzoom", "0");
			mSceneMode = SCENE_MODE_AUTO;
			mParameterManager.updateParametersToFrameWork();
		}

		if (mCameraUIInterface != null) {
			mCameraUIInterface.unRegisterCameraSharedPreferenceListener(mSharedPreferenceListener);
			mCameraUIInterface.disableCameraSettingMenuOption("pref_camera_asd_mode_key", FLASH_MODE_OFF);
		}

		hideAsdImageView();

		// Removing and nulling the view lets initAsdSceneView build a fresh one on the next init,
		// because it only builds when the field is null.
		if (mAsdImageView != null) {
			mCameraRootView.removeView(mAsdImageView);
			mAsdImageView = null;
		}
	}

	private void initAsdSceneView() {
		Log.v(TAG, "initAsdSceneView(), mPrjVersion: " + mPrjVersion);

		// The null check keeps repeated init calls from adding a second view; the icon starts GONE
		// until metadata reports a known scene.
		if (mCameraRootView != null && mAsdImageView == null) {
			mAsdImageView = new RotateImageView(mPackageContext);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.rightMargin = mPackageContext.getResources().getDimensionPixelSize(R.dimen.asd_image_margin_right);
			layoutParams.topMargin = mPackageContext.getResources().getDimensionPixelSize(R.dimen.asd_image_margin_top);
			mCameraRootView.addView(mAsdImageView, layoutParams);
			mAsdImageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onUpdateCameraSettingMenu() {
		// Without braces, the whole if/else below is the body of this null check.
		if (mCameraUIInterface != null)

			if (mCameraId == CameraInfo.CAMERA_FACING_BACK) {
				mCameraUIInterface.enableCameraSettingMenuOption("pref_camera_asd_mode_key", null);
				mCameraUIInterface.reloadSingleCameraSettingMenu("pref_camera_asd_mode_key");
			} else {
				mCameraUIInterface.disableCameraSettingMenuOption("pref_camera_asd_mode_key",
						FLASH_MODE_OFF);
				mSceneMode = SCENE_MODE_AUTO;
				hideAsdImageView();
			}
	}

	@Override
	protected void onResume() {
		if (mCameraUIInterface != null) {
			mCameraUIInterface.registerCameraSharedPreferenceListener(mSharedPreferenceListener);
		}
	}

	@Override
	protected void onZoomValueChanged(int index) {
		// Only writes the value; it reaches the framework on the next updateParametersToFrameWork.
		if (index > 0) {
			mParameterManager.set("superzoom", "1");
		} else {
			mParameterManager.set("superzoom", "0");
		}
	}

	@Override
	protected void onStop() {

	}

	@Override
	protected void onPause() {
		Log.v(TAG, "onPause()");
		// A pause during a burst ends it through disableBurstShot and hides the counter at once,
		// rather than waiting for the delayed message.
		if (mIsInBurstCapture) {
			disableBurstShot();
			mCameraUIInterface.hideBurstPicNum();
			mIsInBurstCapture = false;
		}

		if (mCameraUIInterface != null) {
			mCameraUIInterface.unRegisterCameraSharedPreferenceListener(mSharedPreferenceListener);
		}
		hideAsdImageView();
	}

	@Override
	protected void onDestory() {
		mMemoryManager = null;
		mSharedPreferenceListener = null;

		if (mAsdImageView != null && mCameraRootView != null) {
			mCameraRootView.removeView(mAsdImageView);
			mAsdImageView = null;
		}

		if (mConfigs != null) {
			mConfigs.clear();
			mConfigs = null;
		}
	}

	@Override
	protected void onBeforePreview() {
		Log.v(TAG, "onBeforePreview()");

		// On isMtkPlatform, normal capture mode and "burst-num" 0 undo the continuous-shot setup
		// from onBurstShotCapture. Elsewhere, chroma flash follows the current flash mode and the
		// scene mode is set without a push.
		if (mCameraInterface.isMtkPlatform()) {
			mParameterManager.setCaptureMode(CAPTURE_MODE_NAME);
			mParameterManager.set("burst-num", "0");
		} else {
			setChromaFlash(mParameterManager.getFlashMode());

			mParameterManager.set("common-capture-mode", "1");

			updateIntelligentSceneMode(false);
		}

	}

	private void setChromaFlash(String flashValue) {
		Log.v(TAG, "setChromaFlash(), flashMode: " + flashValue);
		// Written only while preview is started or stopped; in any other state the parameter stays
		// unchanged. "on" maps to chroma on, while "auto", "torch" or null map to off. The caller
		// must push the change.
		if (mParameterManager != null && ActivityBase.mSupportChromaFlash
				&& (mCameraInterface.getCameraState() == PREVIEW_STARTED
						|| mCameraInterface.getCameraState() == PREVIEW_STOPPED)) {
			String value = CHROMA_FLASH_OFF;
			if (FLASH_MODE_ON.equals(flashValue)) {
				value = CHROMA_FLASH_ON;
			}

			Log.v(TAG, "setChromaFlash(), chromaFlashMode: " + value);
			mParameterManager.set(CHROMA_FLASH_KEY, value);
		}
	}

	private void updateIntelligentSceneMode(boolean isNeedUpdateToFrameWork) {
		if (mParameterManager != null) {
			// ASD needs the main-menu app, the back camera and the preference "on"; for example,
			// the front camera with the preference "on" still gets "auto" and a hidden icon.
			mCameraAsdMode = mCameraInterface.isFromMainMenuApp() && mCameraId == CameraInfo.CAMERA_FACING_BACK ? mPreferences
					.getString("pref_camera_asd_mode_key", FLASH_MODE_OFF) : FLASH_MODE_OFF;
			if (FLASH_MODE_ON.equals(mCameraAsdMode)) {
				mParameterManager.setSceneMode("asd");
				mSceneMode = SCENE_MODE_ASD;
			} else {
				mParameterManager.setSceneMode("auto");
				mSceneMode = SCENE_MODE_AUTO;
				hideAsdImageView();
			}

			if (isNeedUpdateToFrameWork) {
				mParameterManager.updateParametersToFrameWork();
			}
		}
	}

	@Override
	protected boolean onBeforeSnapping() {
		Log.v(TAG, "onBeforeSnapping()");
		mShutterCount = 0; // 快门
		// The capture type decides in onAfterSnapping whether the animation plays there.
		mCaptureType = mCameraInterface.getCameraCaptureType();// 获取拍照类型
		mCapturePreviewStarted = false;
		setChromaFlash(mParameterManager.getFlashMode());

		// Pushes the chroma-flash value before the shot is taken.
		mParameterManager.updateParametersToFrameWork();
		return true;
	}

	@Override
	protected boolean onStopTakePicture() {
		return false;
	}

	@Override
	protected void onBeforeRecording() {
		setChromaFlash(FLASH_MODE_OFF);
		hideAsdImageView();
		mSceneMode = SCENE_MODE_AUTO;
	}

	@Override
	protected void onAfterRecording() {

	}

	@Override
	protected boolean onAfterSnapping() {
		Log.v(TAG, "onAfterSnapping(), mCaptureType: " + mCaptureType);
		switch (mCaptureType) {
		case CAMERA_CAPTURE_TYPE_ANIMATION_AFTER_SNAP:
			// Counting the shutter here makes onBeforeShutterCallbackProcess take its else branch
			// later instead of animating a second time.
			if (!mParameterManager.isZslMode() && !mIsInBurstCapture && mCameraInterface.isFromMainMenuApp()) {
				mShutterCount++;
				mCameraInterface.animateTakePicture();
				mCameraInterface.playShutterSound();
			}
			break;
		default:
			break;

		}

		return true;
	}

	@Override
	protected boolean onNeedCaptureAnimation() {
		return !mIsInBurstCapture;
	}

	@Override
	protected void onAfterStartPreview() {

	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	private void showAsdImageView(int scene) {
		int imageResourceId = -1;

		if (mAsdImageView != null) {
			// Codes match the switch in onCameraMetaData; any other code, such as 0, leaves -1 and
			// hides the icon. The orientation is reapplied on each show.
			switch (scene) {
			case 2:
				imageResourceId = mSceneImageResourceId[0];
				break;

			case 5:
				imageResourceId = mSceneImageResourceId[1];
				break;

			case 6:
				imageResourceId = mSceneImageResourceId[2];
				break;

			default:
				break;

			}

			if (imageResourceId > 0) {
				mAsdImageView.setImageDrawable(mPackageContext.getResources().getDrawable(imageResourceId));
				mAsdImageView.setVisibility(View.VISIBLE);
				mAsdImageView.setOrientation(mCameraInterface.getCurrentOrientation(), true);
			} else {
				hideAsdImageView();
			}
		}
	}

	private void hideAsdImageView() {
		if (mAsdImageView != null) {
			mAsdImageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setOrientation(int orientation) {
		super.setOrientation(orientation);

		if (mAsdImageView != null) {
			mAsdImageView.setOrientation(orientation, true);
		}
	}

	@Override
	public boolean onCameraMetaData(byte[] data, Camera camera) {

		// Each byte goes through toBinaryString: negative bytes give 32 bits cut to the last 8,
		// others are left-padded to 8. Prepending puts later bytes higher, so bytes 1,0,0,0 become
		// 1. A top bit of 1 comes out negative through intValue.
		if (SCENE_MODE_ASD.equals(mSceneMode)) {
			String binaryScene = "";
			String binaryState = "";
			int index = 0;

			// The first 4 bytes hold the state as a little-endian int
			for (index = 0; index < 4; index++) {
				binaryState = Integer.toBinaryString(data[index]);
				if (binaryState.length() > 8) {
					binaryState = binaryState.substring(binaryState.length() - 8);
				} else if (binaryState.length() < 8) {
					while (binaryState.length() < 8) {
						binaryState = "0" + binaryState;
					}
				}
				binaryScene = binaryState + binaryScene;
			}

			Integer state = new BigInteger(binaryScene, 2).intValue();
			// Only state 1 leads to reading the scene, and that needs at least 12 bytes.
			if (state == 1) {
				if (data != null && data.length < 12) {
					Log.v(TAG, "data.length is: " + data.length + ", error!");
				} else {
					// Bytes 8..11 hold the detected scene type
					binaryScene = "";
					for (index = 0; index < 4; index++) {
						binaryState = Integer.toBinaryString(data[index + 8]);
						if (binaryState.length() > 8) {
							binaryState = binaryState.substring(binaryState.length() - 8);
						} else if (binaryState.length() < 8) {
							while (binaryState.length() < 8) {
								binaryState = "0" + binaryState;
							}
						}
						binaryScene = binaryState + binaryScene;
					}

					// For example, bytes 8..11 = 5,0,0,0 give 5, logged as "HDR", and
					// showAsdImageView(5) picks the second drawable; the sceneMode string is only
					// logged.
					int asdModeType = new BigInteger(binaryScene, 2).intValue();
					String sceneMode = null;

					switch (asdModeType) {
					case 2:
						sceneMode = "PORTRAIT";
						break;

					case 5:
						sceneMode = "HDR";
						break;

					case 6:
						sceneMode = "NIGHT";
						break;

					default:
						sceneMode = "NORMAL";
						break;
					}

					Log.v(TAG, "onCameraMetaData(), asdModeType: " + asdModeType + ", sceneMode: " + sceneMode);
					showAsdImageView(asdModeType);
				}
			}
		}

		return false;
	}

	@Override
	protected void onBurstShotCapture() {
		Log.v(TAG, "onBurstShotCapture()");
		// Resetting the counters lets the picture hooks count frames from 1.
		mIsInBurstCapture = true;
		mReceivedSnapNum = 0;
		mIsBurstTouchOver = false;

		String value = null;

		if (mCameraInterface.isQualPlatform()) {
			mCameraInterface.setBurstCaptureEnable(true);

			// disable flash
			value = mParameterManager.getFlashMode();
			// Flash goes off unless torch is active or the flash preference is "diffused"; chroma
			// flash goes off in every case until ondisableBurstShot.
			if (!FLASH_MODE_TOURCH.equals(value)) {
				String flashmode = mPreferences.getString("pref_camera_flashmode_key", FLASH_MODE_OFF);
				if (!"diffused".equals(flashmode)) {
					mParameterManager.setFlashMode(FLASH_MODE_OFF);
				}
			}
			setChromaFlash(FLASH_MODE_OFF);

			// Outside ZSL, focus is forced to auto and the previous mode is kept for
			// ondisableBurstShot.
			if (!mParameterManager.isZslMode()) {// 非ZSL模式
				mFocusModeBeforeBurst = mParameterManager.getFocusMode();
				mParameterManager.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}

			// make asd auto
			if (SCENE_MODE_ASD.equals(mSceneMode)) {
				mParameterManager.setSceneMode(SCENE_MODE_AUTO);
				mSceneMode = SCENE_MODE_AUTO;
				hideAsdImageView();
			}

			// Everything is pushed before capture so the first frame already uses it.
			mParameterManager.updateParametersToFrameWork();
			
			capture();
		} else {
			mCameraInterface.stopFaceDetection();
			// to support Capture Mode
			mParameterManager.setCaptureMode(CAPTURE_MODE_CONTINUOUS_SHOT);
			// Requests DEFAULT_CAPTURE_NUM frames from the driver. onBeforePreview() on
			// isMtkPlatform() sets it back to 0.
			mParameterManager.set("burst-num", DEFAULT_CAPTURE_NUM);

			// 开启闪光灯拍时，打开手电筒
			value = mParameterManager.getFlashMode();
			// On this path, flash "auto" or "on" becomes torch so the light stays on across
			// frames; "off" is left alone.
			if (FLASH_MODE_AUTO.equals(value) || FLASH_MODE_ON.equals(value)) {
				mParameterManager.setFlashMode(FLASH_MODE_TOURCH);
			}
			mParameterManager.updateParametersToFrameWork();
			// Snapshots the heap limit and the storage budget; onAfterPictureCallbackProcess adds
			// each JPEG size against them.
			mMemoryManager.initMemory();

			capture();
		}
	}

	@Override
	protected boolean onNeedChangeRotateCamera() {
		return !mIsInBurstCapture;
	}

	@Override
	protected void onBeforeShutterCallbackProcess() {
		if (!mIsInBurstCapture) {
			Log.v(TAG, "onBeforeShutterCallbackProcess(), mShutterCount: " + mShutterCount);
			if (mShutterCount == 0) {
				mShutterCount++;

				mCameraInterface.playShutterSound();
				mCameraInterface.animateTakePicture();
			} else {
				if (!mParameterManager.isZslMode() && mCameraInterface.isFromMainMenuApp()) {
					mCapturePreviewStarted = true;
					mCameraInterface.startPreview();
				}
			}
		}
	}

	@Override
	protected void onShutterCallbackProcessBase() {
		Log.v(TAG, "onShutterCallbackProcessBase(), mIsInBurstCapture: " + mIsInBurstCapture);
		// Each shutter of an isQualPlatform burst requests the next frame with a new
		// LongshotShutterCallback and JPEG callback; once mIsInBurstCapture is cleared, no further
		// request is made.
		if (mIsInBurstCapture && mCameraInterface.isQualPlatform()) {
			mCameraInterface.captureProcess(new LongshotShutterCallback(), null, null, getJpegCallback());
		}
	}

	/**
	 * Skips beforeShutterCallbackProcessBase, so the single-shot sound and animation do not run,
	 * and ignores shutters that arrive after the burst has ended.
	 */
	private final class LongshotShutterCallback implements Camera.ShutterCallback {
		public void onShutter() {
			if (!getIsBurstCapture()) {
				Log.v(TAG, "onshutter,is not burst capture,so return");
			} else {
				Log.v(TAG, "onShutter()");
				shutterCallbackProcessBase();
				afterShutterCallbackProcessBase();
			}
		}
	}

	@Override
	protected void onBeforePictureCallbackProcess(byte[] data, Camera originCamera) {
		// Reset to 50 on every call, overriding the 20 that JpegPictureCallback's constructor
		// writes.
		mBurstSnapNum = Integer.parseInt(DEFAULT_CAPTURE_NUM);
		Log.i(TAG, "onBeforePictureCallbackProcess()1, mReceivedSnapNum:" + mReceivedSnapNum + ",mBurstSnapNum:"
				+ mBurstSnapNum + ",mIsBurstTouchOver:" + mIsBurstTouchOver);
		if (mIsInBurstCapture) {
			if (mCameraInterface.isQualPlatform()) {
				// Here counting stops once mIsBurstTouchOver is set or 50 is reached, so the
				// counter never shows more than 50; the other path checks only the count.
				if (!mIsBurstTouchOver && mReceivedSnapNum < mBurstSnapNum) {
					mReceivedSnapNum++;
					mCameraUIInterface.showBurstPicNum(mReceivedSnapNum);
					mCameraInterface.playShutterSound();
				}
			} else {
				if (mReceivedSnapNum < mBurstSnapNum) {
					mReceivedSnapNum++;
					mCameraUIInterface.showBurstPicNum(mReceivedSnapNum);
					mCameraInterface.playShutterSound();
				}
			}
		} else {
			// For a non-ZSL main-menu shot, preview restarts once; the flag blocks a second start
			// if the shutter hook already did it.
			if (!mCapturePreviewStarted && mCameraInterface.isFromMainMenuApp() && !mParameterManager.isZslMode()) {
				mCapturePreviewStarted = true;
				mCameraInterface.startPreview();
			}
		}
	}

	@Override
	protected void onAfterPictureCallbackProcess(byte[] data, Camera originCamera) {
		mBurstSnapNum = Integer.parseInt(DEFAULT_CAPTURE_NUM);
		Log.v(TAG, "onAfterPictureCallbackProcess: mReceivedSnapNum:" + mReceivedSnapNum + ",mBurstSnapNum:"
				+ mBurstSnapNum + ",mIsBurstTouchOver:" + mIsBurstTouchOver);

		if (mIsInBurstCapture) {
			if (mCameraInterface.isQualPlatform()) {
				// On the 50th frame the before-hook raises the count to 50 and this check then
				// ends the burst.
				if (mIsBurstTouchOver || mReceivedSnapNum == mBurstSnapNum) {
					disableBurstShot();
				}
			} else {
				// Example: with a 30,000,000-byte budget and 3,000,000-byte JPEGs, the tenth frame
				// brings usage to 30,000,000 and stops the burst.
				mMemoryManager.refresh(data.length); // 刷新本次连拍内存占用情况
				if (mReceivedSnapNum == mBurstSnapNum || mMemoryManager.isNeedStopCapture()) {
					// 拍摄预定的照片数或内存已无法继续支持连拍
					disableBurstShot();
				}
			}
		} else {
			// For a single shot on isMtkPlatform with flash not off in ZSL, preview is restarted
			// here.
			if (mCameraInterface.isMtkPlatform() && !FLASH_MODE_OFF.equals(getFlashMode())) {
				if (mParameterManager.isZslMode()) {
					mCameraInterface.startPreview();
				}
			}

			if (mCameraInterface.isFromMainMenuApp()) {
				mCameraInterface.startFaceDetection();
				mCameraUIInterface.enableAllCameraView(true, false);
			}
		}
	}

	@Override
	protected boolean onStartRotateCamera() {
		return !mIsInBurstCapture;
	}

	/**
	 * 长拍/连拍结束，恢复状态
	 */
	@Override
	protected void ondisableBurstShot() {
		Log.v(TAG, "ondisableBurstShot");
		// The guard makes repeated calls, from onPause or the picture hooks, do nothing.
		if (mIsInBurstCapture) {
			mIsInBurstCapture = false;
			mIsInCapturIng = false;
			mCameraInterface.setBurstCaptureEnable(false);

			// Outside ZSL, focus is restored before stopPreview, and preview is restarted further
			// down.
			if (!mParameterManager.isZslMode()) {
				if (mFocusModeBeforeBurst != null) {
					mParameterManager.setFocusMode(mFocusModeBeforeBurst);
					mFocusModeBeforeBurst = null;
				}
				mCameraInterface.stopPreview();
			}
			Log.v(TAG, "CameraTest Continuous Shot End");

			if (mCameraInterface.isQualPlatform()) {
				if (mReceivedSnapNum != mBurstSnapNum) {
					mIsBurstTouchOver = true;
				}

				// In ZSL, preference parameters, chroma flash and scene mode are reapplied and
				// pushed once; otherwise preview restarts and any failure is only logged.
				if (mParameterManager.isZslMode()) {
					mParameterManager.setCameraParameters(ParameterManager.UPDATE_PARAM_PREFERENCE);
					setChromaFlash(mParameterManager.getFlashMode());
					updateIntelligentSceneMode(false);
					mParameterManager.updateParametersToFrameWork();
				} else {
					try {
						mCapturePreviewStarted = true;
						mCameraInterface.startPreview();
					} catch (Exception e) {
						Log.e(TAG, "restartPreview error!" + e);
					}
				}

				// Removing before posting leaves a single pending hide, 500 ms after the latest
				// burst end.
				mMyHandler.removeMessages(MSG_CODE_HIDE_PICTURE_NUM);
				mMyHandler.sendEmptyMessageDelayed(MSG_CODE_HIDE_PICTURE_NUM, 500);
				mCameraInterface.startFaceDetection();
				mCameraInterface.startVoiceRec();
				mCameraUIInterface.enableAllCameraView(true, false);
			} else {
				// This path zeroes the count here; isQualPlatform keeps it until the next
				// onBurstShotCapture.
				mReceivedSnapNum = 0;
				mMyHandler.removeMessages(MSG_CODE_HIDE_PICTURE_NUM);
				mMyHandler.sendEmptyMessageDelayed(MSG_CODE_HIDE_PICTURE_NUM, 500);
				mCameraInterface.startPreview();
				mCameraInterface.startFaceDetection();
				mCameraInterface.startVoiceRec();
				mCameraUIInterface.enableAllCameraView(true, false);
			}

			mCameraInterface.startRotateCamera();
		}
	}

	private void hidePictureNum() {
		mCameraUIInterface.hideBurstPicNum();
	}

	private boolean getIsBurstCapture() {
		return mIsInBurstCapture;
	}

	/**
	 * 获取剩余空间 (以byte为单位),剩余空间=可用空间-LOW_STORAGE_THRESHOLD
	 */
	private long getLeftStorage() {
		// Goes negative when less than LOW_STORAGE_THRESHOLD is available, so the first refreshed
		// frame already exceeds the budget.
		return mCameraInterface.getAvailableStorage() - LOW_STORAGE_THRESHOLD;
	}

	@Override
	public boolean getSupportBurstShot() {
		return true;
	}

	@Override
	public boolean getSupportObjectTrack() {
		return true;
	}

	private class MemoryManager {
		private android.os.Debug.MemoryInfo mi;
		private long mMaxMemory;
		private long mUsedStorage;
		private long mLeftStorage;
		private Runtime mRuntime;

		/**
		 * 10 MiB is 10,485,760 bytes of heap headroom; the slow-down threshold is 44 MiB.
		 */
		private static final long MIN_LEFT_MEMEORY = 10 * 1024 * 1024;// 最小剩余内存
		private static final long SLOW_DOWN_LEFT_MEMORY = 44 * 1048576; // 需要降低拍摄速度的阈值

		public MemoryManager() {
			mRuntime = Runtime.getRuntime();
		}

		public void initMemory() {
			mMaxMemory = mRuntime.maxMemory();
			mLeftStorage = getLeftStorage();
			mUsedStorage = 0;
			Log.v(TAG, "initMemory() mMaxMemory=" + mMaxMemory);
		}

		public void refresh(long size_byte) {
			mUsedStorage += size_byte;
		}

		public boolean isNeedSlowDown(long leftStorage) {
			boolean res = false;

			if (leftStorage >= SLOW_DOWN_LEFT_MEMORY) {
				res = true;
			}
			Log.v(TAG, "isNeedSlowDown(" + leftStorage + ") return " + res);
			return res;
		}

		public boolean isNeedStopCapture() {
			boolean res = false;
			long realfree, freemem, totalmem;
			freemem = mRuntime.freeMemory();
			totalmem = mRuntime.totalMemory();
			// Example: max 256 MiB, total 100 MiB and free 20 MiB give 80 MiB in use and 176 MiB
			// of headroom, so this check alone does not stop the burst.
			realfree = mMaxMemory - (totalmem - freemem);

			if (realfree <= MIN_LEFT_MEMEORY) {
				Log.v(TAG, "realfree <= MIN_LEFT_MEMEORY");
				res = true;
			}

			if (mUsedStorage >= mLeftStorage) {
				Log.v(TAG, "mLeftStorage <= mUsedStorage");
				res = true;
			}
			return res;
		}

		public void logMemory(String reason) {
			// Logs private dirty, PSS and shared dirty pages for the dalvik, native, other and
			// total heaps, prefixed with the reason.
			mi = new android.os.Debug.MemoryInfo();
			android.os.Debug.getMemoryInfo(mi);
			String reasonStr = "logMemory() " + reason;
			Log.v(TAG, reasonStr + "         PrivateDirty    Pss     SharedDirty");
			Log.v(TAG, reasonStr + " dalvik: " + mi.dalvikPrivateDirty + ", " + mi.dalvikPss + ", "
					+ mi.dalvikSharedDirty + ".");
			Log.v(TAG, reasonStr + " native: " + mi.nativePrivateDirty + ", " + mi.nativePss + ", "
					+ mi.nativeSharedDirty + ".");
			Log.v(TAG, reasonStr + " other: " + mi.otherPrivateDirty + ", " + mi.otherPss + ", " + mi.otherSharedDirty
					+ ".");
			Log.v(TAG, reasonStr + " total: " + mi.getTotalPrivateDirty() + ", " + mi.getTotalPss() + ", "
					+ mi.getTotalSharedDirty() + ".");
		}
	}

	@Override
	protected ShutterCallback getShutterCallback() {
		return new ShutterCallback();
	}

	@Override
	protected final Camera.PictureCallback getRawCallback() {
		return null;
	}

	@Override
	protected final Camera.PictureCallback getPostViewCallback() {
		return null;
	}

	@Override
	protected final Camera.PictureCallback getJpegCallback() {
		return new JpegPictureCallback(null);
	}

	private final class ShutterCallback implements android.hardware.Camera.ShutterCallback {

		public ShutterCallback() {
		}

		public void onShutter() {
			Log.v(TAG, "onShutter()");
			// Runs the base hooks in the order before, during, after.
			beforeShutterCallbackProcessBase();
			shutterCallbackProcessBase();
			afterShutterCallbackProcessBase();
		}
	}

	private final class JpegPictureCallback implements Camera.PictureCallback {
		public JpegPictureCallback(Location loc) {
			// Sets mBurstSnapNum to 20 on each construction, and getJpegCallback builds a new
			// instance per call; the location argument is ignored.
			mBurstSnapNum = Integer.parseInt("20");
		}

		public void onPictureTaken(byte[] jpegData, Camera camera) {
			Log.v(TAG, "onPictureTaken()");
			// Hands the JPEG to the base hooks in order, which reach
			// onBeforePictureCallbackProcess and onAfterPictureCallbackProcess.
			beforePictureCallbackProcessBase(jpegData, camera);
			pictureCallbackProcessBase(jpegData, camera);
			afterPictureCallbackProcessBase(jpegData, camera);
		}
	}

}
