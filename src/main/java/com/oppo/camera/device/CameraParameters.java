/*
 * Wraps an android.hardware.Camera together with a cached Camera.Parameters snapshot. The
 * delegating setters here change only that snapshot, and nothing reaches the device until
 * setParameters() pushes it. getParameters() replaces the snapshot with a fresh copy from the
 * device, so calling it between edits and the push discards those edits. Vendor-specific features
 * are either abstract or default to no-ops and to null, -1 or false results that subclasses
 * override. Protected helpers at the end parse comma-separated value lists and "WxH" size strings
 * for those subclasses.
 */
package com.oppo.camera.device;

import android.hardware.Camera;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public abstract class CameraParameters {
    private static final String TAG = "CameraParameters";
    /**
     * Appending this to a key such as "contrast" gives "contrast-values", the form of key whose
     * value is a comma-separated list of supported values; split turns such a list into a List.
     */
    protected static final String SUPPORTED_VALUES_SUFFIX = "-values";

    /**
     * These keys are read and written as raw strings through mParameters.get/set by
     * setCaptureMode, getContrast, setContrast, getSaturation and setSaturation, because
     * Camera.Parameters has no typed accessor for them.
     */
    private static final String KEY_CAPTURE_MODE = "cap-mode";
    private static final String KEY_CONTRAST_MODE = "contrast";
    private static final String KEY_SATURATION_MODE = "saturation";

    /**
     * ISO value strings; which of them a device accepts depends on the subclass's setISOValue and
     * getSupportedIsoValues.
     */
    public static final String ISO_AUTO = "auto";
    public static final String ISO_HJR = "ISO_HJR";
    public static final String ISO_100 = "ISO100";
    public static final String ISO_200 = "ISO200";
    public static final String ISO_400 = "ISO400";
    public static final String ISO_800 = "ISO800";
    public static final String ISO_1600 = "ISO1600";

    public static final String AUTO_EXPOSURE_FRAME_AVG          = "frame-average";
    public static final String AUTO_EXPOSURE_CENTER_WEIGHTED    = "center-weighted";
    public static final String AUTO_EXPOSURE_SPOT_METERING      = "spot-metering";

    /**
     * The zone AF values reuse the metering literals plus "auto", so a string alone does not tell
     * whether it came from a metering or a zone AF list.
     */
    public static final String SELECTABLE_ZONE_AF_AUTO = "auto";
    public static final String SELECTABLE_ZONE_AF_SPOTMETERING = "spot-metering";
    public static final String SELECTABLE_ZONE_AF_CENTER_WEIGHTED = "center-weighted";
    public static final String SELECTABLE_ZONE_AF_FRAME_AVERAGE = "frame-average";

    /**
     * Several groups below share the literals "enable"/"disable" and "on"/"off", so comparing by
     * value cannot tell which feature a string belongs to.
     */
    public static final String MCE_ENABLE = "enable";
    public static final String MCE_DISABLE = "disable";

    public static final String NORMAL_POWER = "Normal_Power";
    public static final String LOW_POWER = "Low_Power";

    public static final String SCENE_DETECT_ON = "on";
    public static final String SCENE_DETECT_OFF = "off";

    public static final String ZSL_ON = "on";
    public static final String ZSL_OFF = "off";

    public static final String VIDEO_HFR_OFF = "off";
    public static final String VIDEO_HFR_2X = "60";
    public static final String VIDEO_HFR_3X = "90";
    public static final String VIDEO_HFR_4X = "120";

    public static final String AE_BRACKET = "AE-Bracket";
    public static final String AE_BRACKET_HDR = "HDR";
    public static final String AE_BRACKET_HDR_OFF = "Off";

    public static final String CONTINUOUS_AF_ON = "caf-on";
    public static final String CONTINUOUS_AF_OFF = "caf-off";

    public static final String TOUCH_AF_AEC_ON = "touch-on";
    public static final String TOUCH_AF_AEC_OFF = "touch-off";

    public static final String DENOISE_ON = "denoise-on";
    public static final String DENOISE_OFF = "denoise-off";

    public static final String LENSSHADE_ENABLE = "enable";
    public static final String LENSSHADE_DISABLE = "disable";

    public static final String HISTOGRAM_ENABLE = "enable";
    public static final String HISTOGRAM_DISABLE = "disable";

    public static final String SKIN_TONE_ENHANCEMENT_ENABLE = "enable";
    public static final String SKIN_TONE_ENHANCEMENT_DISABLE = "disable";

    public static final String REDEYE_REDUCTION_ENABLE = "enable";
    public static final String REDEYE_REDUCTION_DISABLE = "disable";

    /**
     * Holds the local snapshot that the setters edit. It stays null if the constructor's fetch
     * failed, and of the methods here only getSceneMode and getSupportedPreviewFrameRates check
     * for that; getParameters() fills it again.
     */
    protected Camera.Parameters mParameters = null;
    /**
     * Besides fetching and pushing parameters, strToSize uses this camera to create Camera.Size
     * instances, since Size is an inner class of Camera.
     */
    protected Camera mCamera = null;

    /**
     * A RuntimeException from getParameters is logged and swallowed, so construction never fails
     * for that reason and the object can recover through a later getParameters() call.
     */
    public CameraParameters(Camera camera) {
        mCamera = camera;
        try {
            mParameters = mCamera.getParameters();
        } catch (RuntimeException e) {
            Log.e(TAG, "getParameters failed (empty parameters)" + e);
            e.printStackTrace();
        }
    }

    /**
     * Replaces the cache with a new copy read from the device and returns that same object, so
     * later edits made on the returned object are also seen by this wrapper.
     */
    public Camera.Parameters getParameters() {
        mParameters = mCamera.getParameters();
        return mParameters;
    }

    /**
     * Any exception, including the RuntimeException Camera.setParameters throws for a rejected
     * value, is only logged. Callers get no failure signal, and the cached snapshot may keep
     * values the device refused.
     */
    public void setParameters(Camera.Parameters parameters) {
        try {
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            Log.e(TAG, "setParameters fail!!!" + e);
            e.printStackTrace();
        }
    }

    /**
     * Usual last step after a batch of setter calls on this wrapper.
     */
    public void setParameters() {
        setParameters(mParameters);
    }

    /**
     * Returns the snapshot as the semicolon-separated key=value string of Camera.Parameters;
     * together with unflatten it can save and restore a snapshot, which still needs
     * setParameters() to take effect.
     */
    public String flatten() {
        return mParameters.flatten();
    }

    public void unflatten(String params) {
        mParameters.unflatten(params);
    }

    public void remove(String key) {
        mParameters.remove(key);
    }

    /**
     * Raw escape hatch for keys without a typed method; the value only reaches the device after
     * setParameters().
     */
    public void set(String key, String value) {
        mParameters.set(key,value);
    }

    public void set(String key, int value) {
        mParameters.set(key,value);
    }

    public String get(String key) {
        return mParameters.get(key);
    }

    public int getInt(String key) {
        return mParameters.getInt(key);
    }

    public void setPreviewSize(int width, int height) {
        mParameters.setPreviewSize(width, height);
    }

    public Camera.Size getPreviewSize() {
        return mParameters.getPreviewSize();
    }

    public List<Camera.Size> getSupportedPreviewSizes() {
        return mParameters.getSupportedPreviewSizes();
    }

    public List<Camera.Size> getSupportedVideoSizes() {
        return mParameters.getSupportedVideoSizes();
    }

    public Camera.Size getPreferredPreviewSizeForVideo() {
        return mParameters.getPreferredPreviewSizeForVideo();
    }

    public void setJpegThumbnailSize(int width, int height) {
        mParameters.setJpegThumbnailSize(width, height);
    }

    public List<Camera.Size> getSupportedJpegThumbnailSizes() {
        return mParameters.getSupportedJpegThumbnailSizes();
    }

    public void setJpegThumbnailQuality(int quality) {
        mParameters.setJpegThumbnailQuality(quality);
    }

    public int getJpegThumbnailQuality() {
        return mParameters.getJpegThumbnailQuality();
    }

    public void setJpegQuality(int quality) {
        mParameters.setJpegQuality(quality);
    }

    public int getJpegQuality() {
        return mParameters.getJpegQuality();
    }

    public abstract void setISOValue(String iso);

    public abstract String getISOValue();

    public abstract List<String> getSupportedIsoValues();

    public void setPreviewFpsRange(int min, int max) {
        mParameters.setPreviewFpsRange(min, max);
    }

    /**
     * Writes the current range into the caller's array at indices 0 (min) and 1 (max), so the
     * array needs at least two elements; values are fps times 1000, for example 30000 for 30 fps.
     */
    public void getPreviewFpsRange(int[] range) {
        mParameters.getPreviewFpsRange(range);
    }

    /**
     * Each entry is a two-element {min, max} array in the same fps-times-1000 units that
     * setPreviewFpsRange expects.
     */
    public List<int[]> getSupportedPreviewFpsRange() {
        return mParameters.getSupportedPreviewFpsRange();
    }

    public void setPreviewFormat(int pixel_format) {
        mParameters.setPreviewFormat(pixel_format);
    }

    public int getPreviewFormat() {
        return mParameters.getPreviewFormat();
    }

    public List<Integer> getSupportedPreviewFormats() {
        return mParameters.getSupportedPreviewFormats();
    }

    public void setPictureSize(int width, int height) {
        mParameters.setPictureSize(width, height);
    }

    public Camera.Size getPictureSize() {
        return mParameters.getPictureSize();
    }

    public List<Camera.Size> getSupportedPictureSizes() {
        return mParameters.getSupportedPictureSizes();
    }

    public void setPictureFormat(int pixel_format) {
        mParameters.setPictureFormat(pixel_format);
    }

    public int getPictureFormat() {
        return mParameters.getPictureFormat();
    }

    public List<Integer> getSupportedPictureFormats() {
        return mParameters.getSupportedPictureFormats();
    }

    public void setRotation(int rotation) {
        mParameters.setRotation(rotation);
    }

    public void setGpsLatitude(double latitude) {
        mParameters.setGpsLatitude(latitude);
    }

    public void setGpsLongitude(double longitude) {
        mParameters.setGpsLongitude(longitude);
    }

    public void setGpsAltitude(double altitude) {
        mParameters.setGpsAltitude(altitude);
    }

    /**
     * The GPS reference setters and setExifDateTime do nothing in this class; only a subclass
     * override gives them any effect.
     */
    public void setGpsLatitudeRef(String latRef) {
    }

    public void setGpsLongitudeRef(String lonRef) {
    }

    public void setGpsAltitudeRef(double altRef) {
    }

    public void setExifDateTime(String dateTime) {
    }

    public void setGpsTimestamp(long timestamp) {
        mParameters.setGpsTimestamp(timestamp);
    }

    public void setGpsProcessingMethod(String processing_method) {
        mParameters.setGpsProcessingMethod(processing_method);
    }

    public void removeGpsData() {
        mParameters.removeGpsData();
    }

    /**
     * No-op in this class, like the reference setters above.
     */
    public void setGpsStatus(double status) {
    }

    public String getWhiteBalance() {
        return mParameters.getWhiteBalance();
    }

    public void setWhiteBalance(String value) {
        mParameters.setWhiteBalance(value);
    }

    public List<String> getSupportedWhiteBalance() {
        return mParameters.getSupportedWhiteBalance();
    }

    public String getColorEffect() {
        return mParameters.getColorEffect();
    }

    public void setColorEffect(String value) {
        mParameters.setColorEffect(value);
    }

    public List<String> getSupportedColorEffects() {
        return mParameters.getSupportedColorEffects();
    }

    /**
     * The touch AF/AEC, sharpness and coordinate accessors are vendor features: this class answers
     * null or -1 meaning not available, and does nothing on set.
     */
    public String getTouchAfAec() {
        return null;
    }

    public void setTouchAfAec(String touch) {
    }

    public void setTouchIndexAec(int x, int y) {
    }

    /**
     * The coordinate type comes from QcomCameraParameters; this class never creates one and always
     * answers null.
     */
    public QcomCameraParameters.Coordinate getTouchIndexAec() {
        return null;
    }

    public void setTouchIndexAf(int x, int y) {
    }

    public QcomCameraParameters.Coordinate getTouchIndexAf() {
        return  null;
    }

    public void setSharpness(int sharpness) {
    }

    /**
     * Returns -1 as the "no sharpness control" marker; getMaxSharpness uses the same value.
     */
    public int getSharpness() {
        return -1;
    }

    public int getMaxSharpness() {
        return -1;
    }

    public String getAntibanding() {
        return mParameters.getAntibanding();
    }

    public void setAntibanding(String antibanding) {
        mParameters.setAntibanding(antibanding);
    }

    public List<String> getSupportedAntibanding() {
        return mParameters.getSupportedAntibanding();
    }

    /**
     * Returns "auto" when there is no snapshot, so callers reading the scene mode before a
     * successful fetch get a usable value instead of a NullPointerException.
     */
    public String getSceneMode() {
        return mParameters == null ? Camera.Parameters.SCENE_MODE_AUTO : mParameters.getSceneMode();
    }

    public void setSceneMode(String value) {
        mParameters.setSceneMode(value);
    }

    public List<String> getSupportedSceneModes() {
        return mParameters.getSupportedSceneModes();
    }

    public String getFlashMode() {
        return mParameters.getFlashMode();
    }

    /**
     * A null value leaves the current flash mode unchanged, unlike setFocusMode, which passes null
     * straight through.
     */
    public void setFlashMode(String value) {
        Log.v(TAG,"setFlashMode(), value: "+value);
        if (value != null) {
            mParameters.setFlashMode(value);
        }
     }

    public List<String> getSupportedFlashModes() {
        return mParameters.getSupportedFlashModes();
    }

    public String getFocusMode(){
        return mParameters.getFocusMode();
    }

    public void setFocusMode(String value){
        Log.v(TAG,"setFocusMode: "+value);
        mParameters.setFocusMode(value);
    }

    public List<String> getSupportedFocusModes() {
        return mParameters.getSupportedFocusModes();
    }

    /**
     * Camera mode, preview frame rate modes, scene detect, ZSL, HFR sizes, face detection and
     * touch AF/AEC lists are abstract, so every concrete subclass must supply them.
     */
    public abstract String getCameraMode();

    public abstract void setCameraMode(int cameramode);

    public abstract List<String> getSupportedPreviewFrameRateModes();

    /**
     * Frame rate mode is unsupported here: get answers null and set does nothing.
     */
    public String getPreviewFrameRateMode() {
        return null;
    }

    public void setPreviewFrameRateMode(String rateMode) {
    }

    /**
     * Stored under the raw "cap-mode" key; the value is not checked against any supported list.
     */
    public void setCaptureMode(String capMode) {
        Log.v(TAG,"setCaptureMode(), capMode: "+capMode);
        mParameters.set(KEY_CAPTURE_MODE, capMode);
    }

    /**
     * Returns null when the device snapshot has no "contrast" entry; getSaturation behaves the
     * same for "saturation".
     */
    public String getContrast() {
        return mParameters.get(KEY_CONTRAST_MODE);
    }

    public void setContrast(String contrast) {
        mParameters.set(KEY_CONTRAST_MODE, contrast);
    }

    public String getSaturation() {
        return mParameters.get(KEY_SATURATION_MODE);
    }

    public void setSaturation(String saturation) {
        mParameters.set(KEY_SATURATION_MODE, saturation);
    }

    public float getFocalLength() {
        return mParameters.getFocalLength();
    }

    public float getHorizontalViewAngle() {
        return mParameters.getHorizontalViewAngle();
    }

    public float getVerticalViewAngle() {
        return mParameters.getVerticalViewAngle();
    }

    /**
     * The value is an index, not EV: EV equals index times getExposureCompensationStep(), so index
     * 2 with a 0.5 step gives +1 EV. The valid range runs from getMinExposureCompensation() to
     * getMaxExposureCompensation().
     */
    public int getExposureCompensation() {
        return mParameters.getExposureCompensation();
    }

    public void setExposureCompensation(int value) {
        mParameters.setExposureCompensation(value);
    }

    public int getMaxExposureCompensation() {
        return mParameters.getMaxExposureCompensation();
    }

    public int getMinExposureCompensation() {
        return mParameters.getMinExposureCompensation();
    }

    public float getExposureCompensationStep() {
        return mParameters.getExposureCompensationStep();
    }

    /**
     * The lock only takes effect if isAutoExposureLockSupported() is true, and, like the other
     * setters, only after setParameters().
     */
    public void setAutoExposureLock(boolean toggle) {
        mParameters.setAutoExposureLock(toggle);
    }

    public boolean getAutoExposureLock() {
        return mParameters.getAutoExposureLock();
    }

    public boolean isAutoExposureLockSupported() {
        return mParameters.isAutoExposureLockSupported();
    }

    public void setAutoWhiteBalanceLock(boolean toggle) {
        mParameters.setAutoWhiteBalanceLock(toggle);
    }

    public boolean getAutoWhiteBalanceLock() {
        return mParameters.getAutoWhiteBalanceLock();
    }

    public boolean isAutoWhiteBalanceLockSupported() {
        return mParameters.isAutoWhiteBalanceLockSupported();
    }

    /**
     * The zoom is an index from 0 to getMaxZoom(). getZoomRatios() maps each index to a ratio
     * times 100, so 100 means 1x and 200 means 2x.
     */
    public int getZoom() {
        return mParameters.getZoom();
    }

    public void setZoom(int value) {
        mParameters.setZoom(value);
    }

    public boolean isZoomSupported() {
        return mParameters.isZoomSupported();
    }

    public int getMaxZoom() {
        return mParameters.getMaxZoom();
    }

    public List<Integer> getZoomRatios() {
        return mParameters.getZoomRatios();
    }

    public boolean isSmoothZoomSupported() {
        return mParameters.isSmoothZoomSupported();
    }

    /**
     * Fills the caller's array with near, optimal and far focus distances, so it needs three
     * elements.
     */
    public void getFocusDistances(float[] output) {
        mParameters.getFocusDistances(output);
    }

    /**
     * A result of 0 means focus areas are not supported; setFocusAreas should pass at most this
     * many areas.
     */
    public int getMaxNumFocusAreas() {
        return mParameters.getMaxNumFocusAreas();
    }

    public List<Camera.Area> getFocusAreas() {
        return mParameters.getFocusAreas();
    }

    public void setFocusAreas(List<Camera.Area> focusAreas) {
        mParameters.setFocusAreas(focusAreas);
    }

    /**
     * A result of 0 means metering areas are not supported; setMeteringAreas has the same limit
     * rule as focus areas.
     */
    public int getMaxNumMeteringAreas() {
        return mParameters.getMaxNumMeteringAreas();
    }

    public List<Camera.Area> getMeteringAreas() {
        return mParameters.getMeteringAreas();
    }

    public void setMeteringAreas(List<Camera.Area> meteringAreas) {
        mParameters.setMeteringAreas(meteringAreas);
    }

    public int getMaxNumDetectedFaces() {
        return mParameters.getMaxNumDetectedFaces();
    }

    /**
     * Tells the camera that recording is intended, which can change preview behaviour once pushed
     * with setParameters().
     */
    public void setRecordingHint(boolean hint) {
        mParameters.setRecordingHint(hint);
    }
    public boolean isVideoSnapshotSupported() {
        return mParameters.isVideoSnapshotSupported();
    }

    public void setVideoStabilization(boolean toggle) {
        mParameters.setVideoStabilization(toggle);
    }

    public boolean getVideoStabilization() {
        return mParameters.getVideoStabilization();
    }

    public boolean isVideoStabilizationSupported() {
        return mParameters.isVideoStabilizationSupported();
    }

    /**
     * Red-eye, scene detect, AE bracket, power mode and lens shade default to null on get and do
     * nothing on set; a null result here means the feature is not offered.
     */
    public String getRedeyeReductionMode() {
        return null;
    }

    public void setRedeyeReductionMode(String value) {
    }

    public String getSceneDetectMode() {
        return null;
    }

    public void setSceneDetectMode(String value) {
    }

    public String getAEBracket() {
        return null;
    }

    public void setPowerMode(String powerMode) {
    }

    public String getPowerMode() {
        return null;
    }

    public abstract List<String> getSupportedSceneDetectModes();

    public void setAEBracket(String mode) {
    }

    public String getLensShade() {
        return null;
    }

    public void setLensShade(String lensshade) {
    }

    public abstract void setFaceDetectionMode(String value);
    public abstract String getFaceDetectionMode();

    public String getAutoExposure() {
        return null;
    }

    public void setAutoExposure(String value) {
    }

    /**
     * The supported-value lists from here on default to null, so callers should treat null as "not
     * supported" rather than expect an empty list.
     */
    public List<String> getSupportedAutoexposure() {
        return null;
    }

    public String getMemColorEnhance() {
        return null;
    }

    public void setMemColorEnhance(String mce) {
    }

    public List<String> getSupportedMemColorEnhanceModes() {
        return null;
    }

    public String getVideoHighFrameRate() {
        return null;
    }

    public void setVideoHighFrameRate(String hfr) {
    }

    public abstract List<Camera.Size> getSupportedHfrSizes();

    public List<String> getSupportedVideoHighFrameRateModes() {
        return null;
    }

    public String getDenoise() {
        return null;
    }

    public String getContinuousAf() {
        return null;
    }

    public void setDenoise(String value) {
    }

    public void setContinuousAf(String value) {
    }

    public abstract String getZSLMode();

    public abstract List<String> getSupportedZSLModes();

    public abstract void setZSLMode(String value);

    public abstract void setMirrorMode(boolean enable, int mode);

    public String getSelectableZoneAf() {
        return null;
    }

    public void setSelectableZoneAf(String value) {
    }

    /**
     * Defaults to false; only a subclass can report single output or power mode support.
     */
    public boolean isSingleOutputEnabled() {
        return false;
    }

    public boolean isPowerModeSupported() {
        return false;
    }

    public List<String> getSupportedLensShadeModes() {
        return null;
    }

    public List<String> getSupportedHistogramModes() {
        return null;
    }

    public List<String> getSupportedContinuousAfModes() {
        return null;
    }

    public List<String> getSupportedSkinToneEnhancementModes() {
        return null;
    }

    public List<String> getSupportedFaceDetectionModes() {
        return null;
    }

    public List<String> getSupportedSelectableZoneAf() {
        return null;
    }

    public List<String> getSupportedDenoiseModes() {
        return null;
    }

    public List<String> getSupportedRedeyeReductionModes() {
        return null;
    }

    public abstract List<String> getSupportedTouchAfAec();

    /**
     * Legacy single frame-rate API; setPreviewFpsRange is the range-based replacement.
     */
    @Deprecated
    public void setPreviewFrameRate(int fps){
        mParameters.setPreviewFrameRate(fps);
    }
    @Deprecated
    public int getPreviewFrameRate(){
        return mParameters.getPreviewFrameRate();
    }
    @Deprecated
    public List<Integer> getSupportedPreviewFrameRates(){
        // Returns null rather than throwing when there is no snapshot.
        return mParameters == null ? null : mParameters.getSupportedPreviewFrameRates();
    }

    // Splits a comma delimited string to an ArrayList of String
    // Return null if the passing string is null.
    protected ArrayList<String> split(String str) {
        // StringTokenizer skips empty tokens and does not trim spaces, so "a,,b" gives [a, b], "a,
        // b" gives ["a", " b"], and an empty string gives an empty list, not null.
        if (str == null) {
            return null;
        }
        // split the string and create array list
        StringTokenizer tokenizer = new StringTokenizer(str, ",");
        ArrayList<String> substrings = new ArrayList<String>();
        while (tokenizer.hasMoreElements()) {
            substrings.add(tokenizer.nextToken());
        }
        return substrings;
    }

    // Splits a comma delimited string to an ArrayList of Size.
    // Return null if the passing string is null or no valid size is found.
    protected ArrayList<Camera.Size> splitSize(String str) {
        // Tokens that strToSize rejects are dropped, for example "640x480,bad,320x240" gives two
        // sizes. A token that contains 'x' but has non-numeric parts, such as "640x", throws
        // NumberFormatException, which is not caught here.
        if (str == null) {
            return null;
        }
        StringTokenizer tokenizer = new StringTokenizer(str, ",");
        ArrayList<Camera.Size> sizeList = new ArrayList<Camera.Size>();
        while (tokenizer.hasMoreElements()) {
            Camera.Size size = strToSize(tokenizer.nextToken());
            if (size != null) sizeList.add(size);
        }
        // Returns null instead of an empty list, so callers should check for null only.
        if (sizeList.size() == 0) sizeList = null;
        return sizeList;
    }

    // Parses a string (ex: "480x320") to Size object.
    // Return null if the passing string is null or contains no 'x'.
    protected Camera.Size strToSize(String str) {
        // Splits at the first 'x' and parses each side as a decimal int, so "480x320" gives width
        // 480 and height 320. Spaces around the numbers make parseInt throw.
        if (str == null) return null;
        int pos = str.indexOf('x');
        if (pos != -1) {
            String width = str.substring(0, pos);
            String height = str.substring(pos + 1);
            // The Size is created as an inner instance of the wrapped camera, since Camera.Size is
            // a non-static inner class.
            return mCamera.new Size(Integer.parseInt(width),
                    Integer.parseInt(height));
        }
        Log.e(TAG, "Invalid size parameter string=" + str);
        return null;
    }

}
