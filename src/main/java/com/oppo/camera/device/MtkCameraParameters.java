/*
 * Stores camera settings as string keys in the mParameters object inherited from CameraParameters.
 * Each getter reads one key and each setter writes one. Each getSupported method reads the same
 * key with a "-values" suffix and passes the raw string to the inherited split helper. Several
 * parent overrides map shared settings such as capture mode, ZSL and ISO onto these keys, and a
 * group of overrides return null. The setters only change the held values, and no method in this
 * class applies them to the camera.
 */
package com.oppo.camera.device;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

public class MtkCameraParameters extends CameraParameters {

	private final static String TAG = "MtkCameraParameters";

	/**
	 * Engineering focus modes for setFocusEngMode, which takes a plain int and does not check it
	 * against this range of 0 to 4.
	 */
	public static final int FOCUS_ENG_MODE_NONE = 0;
	public static final int FOCUS_ENG_MODE_BRACKET = 1;
	public static final int FOCUS_ENG_MODE_FULLSCAN = 2;
	public static final int FOCUS_ENG_MODE_FULLSCAN_REPEAT = 3;
	public static final int FOCUS_ENG_MODE_REPEAT = 4;

	/**
	 * Int camera modes for setCameraMode, which stores whatever int it is given without checking
	 * it against these.
	 */
	public static final int CAMERA_MODE_NORMAL = 0;
	public static final int CAMERA_MODE_MTK_PRV = 1;
	public static final int CAMERA_MODE_MTK_VDO = 2;
	public static final int CAMERA_MODE_MTK_VT = 3;

	/**
	 * Values for the "cap-mode" key written by setCaptureMode; getSupportedCaptureMode returns
	 * whichever of them the held parameters list under "cap-mode-values".
	 */
	public static final String CAPTURE_MODE_NORMAL = "normal";
	public static final String CAPTURE_MODE_BEST_SHOT = "bestshot";
	public static final String CAPTURE_MODE_EV_BRACKET_SHOT = "evbracketshot";
	public static final String CAPTURE_MODE_BURST_SHOT = "burstshot";
	public static final String CAPTURE_MODE_SMILE_SHOT = "smileshot";
	public static final String CAPTURE_MODE_CONTINUOUS_SHOT = "continuousshot";
	public static final String CAPTURE_MODE_FB = "face_beauty";
	public static final String CAPTURE_MODE_ASD = "asd";
	public static final String CAPTURE_MODE_HDR = "hdr";

	/**
	 * Direction strings for setPanoramaDirection, stored as given under "pano-dir".
	 */
	public static final String PANORAMA_DIR_TOP = "top";
	public static final String PANORAMA_DIR_DOWN = "down";
	public static final String PANORAMA_DIR_LEFT = "left";
	public static final String PANORAMA_DIR_RIGHT = "right";

	public static final String SENSOR_DEV_MAIN = "main";
	public static final String SENSOR_DEV_SUB = "sub";
	public static final String SENSOR_DEV_ATV = "atv";

	/**
	 * Focus mode strings kept as public constants for callers; nothing in this class writes them.
	 */
	public static final String FOCUS_MODE_MANUAL = "manual";
	public static final String FOCUS_MODE_FULLSCAN = "fullscan";

	private static final String TRUE = "true";
	private static final String FALSE = "false";

	/**
	 * Key names in the held parameters. A getSupported method appends "-values" to one of these,
	 * so the ISO choices are read from "iso-speed-values".
	 */
	private final static String KEY_FOCUS_DRAW = "af-draw";
	private final static String KEY_ZSD_MODE = "zsd-mode";
	private final static String KEY_ISOSPEED_MODE = "iso-speed";
	/**
	 * Written only by setISOSpeedEng, and kept apart from "iso-speed"; no getter here reads it
	 * back.
	 */
	private final static String ISO_SPEED_ENG = "iso-speed-eng";
	private final static String KEY_AFLAMP_MODE = "aflamp-mode";
	private final static String KEY_FOCUS_METER = "focus-meter";
	private final static String KEY_EXPOSURE = "exposure";
	private final static String KEY_EXPOSURE_METER = "exposure-meter";
	private final static String KEY_FD_MODE = "fd-mode";
	private final static String KEY_EDGE_MODE = "edge";
	private final static String KEY_HUE_MODE = "hue";
	private final static String KEY_SATURATION_MODE = "saturation";
	private final static String KEY_BRIGHTNESS_MODE = "brightness";
	private final static String KEY_CONTRAST_MODE = "contrast";
	private final static String KEY_DISP_X = "disp-x";
	private final static String KEY_DISP_Y = "disp-y";
	private final static String KEY_DISP_W = "disp-w";
	private final static String KEY_DISP_H = "disp-h";
	private final static String KEY_DISP_ROTATE = "disp-rotate";
	private final static String KEY_CAMERA_MODE = "cam-mode";

	private final static String KEY_FPS_MODE = "fps-mode";
	private final static String KEY_CAPTURE_MODE = "cap-mode";
	private final static String KEY_EIS_MODE = "eis-mode";

	private final static String KEY_BURST_SHOT_NUM = "burst-num";
	private final static String KEY_FOCUS_ENG_MODE = "afeng-mode";
	private final static String KEY_FOCUS_ENG_STEP = "afeng-pos";
	private final static String KEY_MATV_PREVIEW_DELAY = "tv-delay";
	private final static String KEY_PANORAMA_IDX = "pano-idx";
	private final static String KEY_PANORAMA_DIR = "pano-dir";

	/**
	 * Capture file name key; setCapturePath removes it when given null instead of writing null.
	 */
	private final static String KEY_CAPTURE_PATH = "capfname";
	/**
	 * Written by setPanoramaPath, so the panorama path goes under the raw file name key and not
	 * under "capfname".
	 */
	private final static String KEY_RAW_PATH = "rawfname";
	private final static String KEY_SHUTTER_SOUND = "shutter-sound";
	private final static String KEY_CAPS_EFFECT = "caps-effect";

	/**
	 * Hands the camera to the parent constructor; this class keeps no state of its own beyond its
	 * constants.
	 */
	public MtkCameraParameters(Camera camera) {
		super(camera);
		Log.v(TAG, "MtkCameraParameters()");
	}

	public String getEisMode() {
		return mParameters.get(KEY_EIS_MODE);
	}

	public void setEisMode(String eis) {
		mParameters.set(KEY_EIS_MODE, eis);
	}

	/**
	 * Reads "eis-mode-values" and leaves all parsing, including the case of an absent key, to
	 * split.
	 */
	public List<String> getSupportedEisMode() {
		String values = mParameters.get(KEY_EIS_MODE + "-values");
		return split(values);
	}

	public String getAFLampMode() {
		return mParameters.get(KEY_AFLAMP_MODE);
	}

	public void setAFLampMode(String aflamp) {
		mParameters.set(KEY_AFLAMP_MODE, aflamp);
	}

	public List<String> getSupportedAFLampMode() {
		String values = mParameters.get(KEY_AFLAMP_MODE + "-values");
		return split(values);
	}

	/**
	 * Writes the same int under both "cam-mode" and "mtk-cam-mode", so mode 2 stores 2 under each.
	 * getCameraMode reads back only "cam-mode", as a string.
	 */
	@Override
	public void setCameraMode(int mode) {
		mParameters.set(KEY_CAMERA_MODE, mode);
		String mtkCamMode = "mtk-cam-mode";
		mParameters.set(mtkCamMode, mode);
	}

	@Override
	public String getCameraMode() {
		return mParameters.get(KEY_CAMERA_MODE);
	}

	@Override
	public String getZSLMode() {
		return mParameters.get(KEY_ZSD_MODE);
	}

	@Override
	public void setZSLMode(String mode) {
		mParameters.set(KEY_ZSD_MODE, mode);
	}
	
	/**
	 * true writes "0" and false writes "1" to "mirror-enable". The early return keeps the true
	 * case from going on to overwrite that with "1". The rotation argument does not change what is
	 * written.
	 */
	@Override
	public void setMirrorMode(boolean mirror, int rotation) {
        if (mirror) {
        	mParameters.set("mirror-enable", "0");
        	return;
        } 
        mParameters.set("mirror-enable", "1");
    }
	
	/**
	 * Stores the five values as ints under the disp-x, disp-y, disp-w, disp-h and disp-rotate
	 * keys, with no range check and no getter here. A region of 0, 0, 720, 1280 with rotation 90
	 * is kept exactly as given.
	 */
	public void setDisplayRegion(int x, int y, int w, int h, int rotation) {
		mParameters.set(KEY_DISP_X, x);
		mParameters.set(KEY_DISP_Y, y);
		mParameters.set(KEY_DISP_W, w);
		mParameters.set(KEY_DISP_H, h);
		mParameters.set(KEY_DISP_ROTATE, rotation);
	}

	public String getISOSpeed() {
		return mParameters.get(KEY_ISOSPEED_MODE);
	}

	public void setISOSpeed(String speed) {
		mParameters.set(KEY_ISOSPEED_MODE, speed);
	}

	/**
	 * Writes the engineering ISO key, which is separate from the "iso-speed" key that setISOSpeed
	 * and setISOValue write.
	 */
	public void setISOSpeedEng(String speed) {
		mParameters.set(ISO_SPEED_ENG, speed);
	}

	public List<String> getSupportedISOSpeed() {
		String values = mParameters.get(KEY_ISOSPEED_MODE + "-values");
		return split(values);
	}

	public String getFocusMeter() {
		return mParameters.get(KEY_FOCUS_METER);
	}

	public void setFocusMeter(String meter) {
		mParameters.set(KEY_FOCUS_METER, meter);
	}

	public List<String> getSupportedFocusMeter() {
		String values = mParameters.get(KEY_FOCUS_METER + "-values");
		return split(values);
	}

	public String getExposure() {
		return mParameters.get(KEY_EXPOSURE);
	}

	public void setExposure(String value) {
		mParameters.set(KEY_EXPOSURE, value);
	}

	public List<String> getSupportedExposure() {
		String values = mParameters.get(KEY_EXPOSURE + "-values");
		return split(values);
	}

	public String getExposureMeter() {
		return mParameters.get(KEY_EXPOSURE_METER);
	}

	public void setExposureMeter(String meter) {
		mParameters.set(KEY_EXPOSURE_METER, meter);
	}

	public List<String> getSupportedExposureMeter() {
		String values = mParameters.get(KEY_EXPOSURE_METER + "-values");
		return split(values);
	}

	public String getFDMode() {
		return mParameters.get(KEY_FD_MODE);
	}

	public void setFDMode(String mode) {
		mParameters.set(KEY_FD_MODE, mode);
	}

	public List<String> getSupportedFDMode() {
		String values = mParameters.get(KEY_FD_MODE + "-values");
		return split(values);
	}

	public String getEdgeMode() {
		return mParameters.get(KEY_EDGE_MODE);
	}

	public void setEdgeMode(String mode) {
		mParameters.set(KEY_EDGE_MODE, mode);
	}

	public List<String> getSupportedEdgeMode() {
		String values = mParameters.get(KEY_EDGE_MODE + "-values");
		return split(values);
	}

	public String getHueMode() {
		return mParameters.get(KEY_HUE_MODE);
	}

	public void setHueMode(String mode) {
		mParameters.set(KEY_HUE_MODE, mode);
	}

	public List<String> getSupportedHueMode() {
		String values = mParameters.get(KEY_HUE_MODE + "-values");
		return split(values);
	}

	public String getSaturationMode() {
		return mParameters.get(KEY_SATURATION_MODE);
	}

	public void setSaturationMode(String mode) {
		mParameters.set(KEY_SATURATION_MODE, mode);
	}

	public List<String> getSupportedSaturationMode() {
		String values = mParameters.get(KEY_SATURATION_MODE + "-values");
		return split(values);
	}

	public String getBrightnessMode() {
		return mParameters.get(KEY_BRIGHTNESS_MODE);
	}

	public void setBrightnessMode(String mode) {
		mParameters.set(KEY_BRIGHTNESS_MODE, mode);
	}

	public List<String> getSupportedBrightnessMode() {
		String values = mParameters.get(KEY_BRIGHTNESS_MODE + "-values");
		return split(values);
	}

	public String getContrastMode() {
		return mParameters.get(KEY_CONTRAST_MODE);
	}

	public void setContrastMode(String mode) {
		mParameters.set(KEY_CONTRAST_MODE, mode);
	}

	public List<String> getSupportedContrastMode() {
		String values = mParameters.get(KEY_CONTRAST_MODE + "-values");
		return split(values);
	}

	public String getCaptureMode() {
		return mParameters.get(KEY_CAPTURE_MODE);
	}

	/**
	 * Logs before writing, so each capture mode change shows up in the log with its value.
	 */
	@Override
	public void setCaptureMode(String capMode) {
		Log.v(TAG, "setCaptureMode(), capMode: " + capMode);
		mParameters.set(KEY_CAPTURE_MODE, capMode);
	}

	public List<String> getSupportedCaptureMode() {
		String values = mParameters.get(KEY_CAPTURE_MODE + "-values");
		return split(values);
	}

	/**
	 * A null path removes the key instead of storing null, so a later read finds it absent.
	 */
	public void setCapturePath(String path) {
		if (path == null) {
			mParameters.remove(KEY_CAPTURE_PATH);
		} else {
			mParameters.set(KEY_CAPTURE_PATH, path);
		}
	}

	/**
	 * The burst count is stored as given, with no check for zero or negative values.
	 */
	public void setBurstShotNum(int num) {
		mParameters.set(KEY_BURST_SHOT_NUM, num);
	}

	/**
	 * Takes an int rather than a boolean and writes it as given under "af-draw".
	 */
	public void setFocusDrawMode(int isDraw) {
		mParameters.set(KEY_FOCUS_DRAW, isDraw);
	}

	public void setFocusEngMode(int mode) {
		mParameters.set(KEY_FOCUS_ENG_MODE, mode);
	}

	public void setFocusEngStep(int step) {
		mParameters.set(KEY_FOCUS_ENG_STEP, step);
	}

	public void setMATVDelay(int delay) {
		mParameters.set(KEY_MATV_PREVIEW_DELAY, delay);
	}

	public void setPanoramaIndex(int idx) {
		mParameters.set(KEY_PANORAMA_IDX, idx);
	}

	public void setPanoramaDirection(String dir) {
		mParameters.set(KEY_PANORAMA_DIR, dir);
	}

	/**
	 * The panorama path goes under "rawfname", a key that no method in this class reads.
	 */
	public void setPanoramaPath(String path) {
		mParameters.set(KEY_RAW_PATH, path);
	}

	public void setShutterSound(int enable) {
		mParameters.set(KEY_SHUTTER_SOUND, enable);
	}

	/**
	 * Reads "shutter-sound" through getInt, which parses the stored value; setShutterSound writes
	 * it as an int.
	 */
	public int getShutterSound() {
		return mParameters.getInt(KEY_SHUTTER_SOUND);
	}

	public void setCapsEffect(int value) {
		mParameters.set(KEY_CAPS_EFFECT, value);
	}

	/**
	 * Reads "caps-effect" through getInt, which parses the stored value; setCapsEffect writes it
	 * as an int.
	 */
	public int getCapsEffect() {
		return mParameters.getInt(KEY_CAPS_EFFECT);
	}

	/**
	 * This override and the four after it return null instead of a list or a mode, so callers must
	 * handle null from each of them.
	 */
	@Override
	public List<String> getSupportedPreviewFrameRateModes() {
		return null;
	}

	@Override
	public String getFaceDetectionMode() {
		return null;
	}

	@Override
	public List<String> getSupportedSceneDetectModes() {
		return null;
	}

	@Override
	public List<Camera.Size> getSupportedHfrSizes() {
		return null;
	}

	@Override
	public List<String> getSupportedTouchAfAec() {
		return null;
	}
	
	/**
	 * Reads supported ZSL modes from "zsd-mode-values", the list for the "zsd-mode" key that
	 * getZSLMode and setZSLMode use.
	 */
	@Override
	public List<String> getSupportedZSLModes() {
		String values = mParameters.get(KEY_ZSD_MODE + "-values");
		return split(values);
	}
	/**
	 * Shares the "iso-speed" key with getISOSpeed, so both getters return the same value.
	 */
	@Override
	public String getISOValue() {
		return mParameters.get(KEY_ISOSPEED_MODE);
	}
	/**
	 * Writes the same key as setISOSpeed, so whichever of the two runs last sets the value.
	 */
	@Override
	public void setISOValue(String value) {
		mParameters.set(KEY_ISOSPEED_MODE, value);
	}
	/**
	 * Reads the same "iso-speed-values" list as getSupportedISOSpeed.
	 */
	@Override
	public List<String> getSupportedIsoValues() {
		String values = mParameters.get(KEY_ISOSPEED_MODE + "-values");
		return split(values);
	}

	/**
	 * Empty body, so the mode passed in is not stored, and getFaceDetectionMode returns null
	 * regardless.
	 */
	@Override
	public void setFaceDetectionMode(String onOrOff) {
	}
}
