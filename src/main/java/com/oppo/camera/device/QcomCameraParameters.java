/*
 * Reads and writes vendor-specific camera settings by storing string values under fixed key names
 * in the inherited mParameters, overriding the accessors declared by CameraParameters. Most
 * getters return the stored string as is, and most setters store the caller's value without
 * checks. Each getSupported... method reads its key with a "-values" suffix and hands that string
 * to the inherited split or splitSize helper. Touch indices are stored as "XxY" text and parsed
 * back into the nested Coordinate type by strToCoordinate. No method here applies settings to the
 * camera object itself; each only reads or changes mParameters.
 */
package com.oppo.camera.device;

import android.hardware.Camera;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * the QcomCameraParameters class provides the APIs to set/get the settings of qualcomm platform camera devices.
 */
public class QcomCameraParameters extends CameraParameters {
    /**
     * Log tag used by the constructor and by strToCoordinate's parse-error message.
     */
    private static final String TAG = "QcomCameraParameters";

    /**
     * Parameter key names, one per setting. The list of values a setting supports is read from the
     * same key with "-values" appended, e.g. "iso" and "iso-values".
     */
    private static final String KEY_QC_LENSSHADE = "lensshade";
    private static final String KEY_QC_AUTO_EXPOSURE = "auto-exposure";
    private static final String KEY_QC_SHARPNESS = "sharpness";
    private static final String KEY_QC_MAX_SHARPNESS = "max-sharpness";
    private static final String KEY_QC_MAX_SATURATION = "max-saturation";
    private static final String KEY_QC_CONTRAST = "contrast";
    private static final String KEY_QC_SCENE_DETECT = "scene-detect";
    private static final String KEY_QC_ISO_MODE = "iso";
    private static final String KEY_QC_MEMORY_COLOR_ENHANCEMENT = "mce";
    private static final String KEY_QC_POWER_MODE = "power-mode";
    private static final String KEY_QC_POWER_MODE_SUPPORTED = "power-mode-supported";
    private static final String KEY_QC_CAMERA_MODE = "camera-mode";
    private static final String KEY_QC_VIDEO_HIGH_FRAME_RATE = "video-hfr";
    private static final String KEY_QC_PREVIEW_FRAME_RATE_MODE = "preview-frame-rate-mode";
    private static final String KEY_QC_DENOISE = "denoise";
    private static final String KEY_QC_CONTINUOUS_AF = "continuous-af";
    private static final String KEY_QC_FACE_DETECTION = "face-detection";
    private static final String KEY_QC_MAX_NUM_REQUESTED_FACES = "qc-max-num-requested-faces";
    private static final String KEY_QC_REDEYE_REDUCTION = "redeye-reduction";
    private static final String KEY_QC_TOUCH_AF_AEC = "touch-af-aec";
    private static final String KEY_QC_SKIN_TONE_ENHANCEMENT = "skinToneEnhancement";
    private static final String KEY_QC_AE_BRACKET_HDR = "ae-bracket-hdr";
    private static final String KEY_QC_SELECTABLE_ZONE_AF = "selectable-zone-af";
    private static final String KEY_QC_HFR_SIZE = "hfr-size";
    private static final String KEY_QC_GPS_LATITUDE_REF = "gps-latitude-ref";
    private static final String KEY_QC_GPS_LONGITUDE_REF = "gps-longitude-ref";
    private static final String KEY_QC_GPS_ALTITUDE_REF = "gps-altitude-ref";
    private static final String KEY_QC_GPS_STATUS = "gps-status";
    private static final String KEY_QC_EXIF_DATETIME = "exif-datetime";
    private static final String KEY_QC_TOUCH_INDEX_AEC = "touch-index-aec";
    private static final String KEY_QC_TOUCH_INDEX_AF = "touch-index-af";
    private static final String KEY_QC_SUPPORTED_CAMERA_FEATURES = "qc-camera-features";
    private static final String KEY_QC_ZSL = "zsl";
    private static final String KEY_QC_HISTOGRAM = "histogram";
    /**
     * Read by isSingleOutputEnabled, where only the exact string "true" counts as enabled.
     */
    private static final String KEY_SINGLE_ISP_OUTPUT_ENABLED  = "single-isp-output-enabled";


    /**
     * Public mode values for callers to compare against or pass into the mode setters; no method
     * in this class reads them.
     */
    public static final String FOCUS_MODE_NORMAL = "normal";
    public static final String SCENE_MODE_BACKLIGHT = "backlight";
    public static final String SCENE_MODE_FLOWERS = "flowers";
    public static final String SCENE_MODE_ASD = "asd";

    /**
     * Used as TRUE.equals(value), so a null value gives false instead of throwing.
     */
    private static final String TRUE = "true";
    private static final String FALSE = "false";


    /**
     * mParameters, used by every accessor below, is not declared here and comes from
     * CameraParameters; the log line only records construction.
     */
    public QcomCameraParameters(Camera camera) {
        super(camera);
        Log.v(TAG, "QcomCameraParameters()");
    }


    @Override
    public boolean isSingleOutputEnabled () {
        // Returns false for null and for anything other than lowercase "true", e.g. "TRUE" or "1".
        String support = mParameters.get(KEY_SINGLE_ISP_OUTPUT_ENABLED);
        return (TRUE.equals(support));
    }


    /**
     * Returns the feature value as an int, with 0 doubling as the result when the stored text
     * cannot be parsed.
     */
    public int getSupportedCameraFeatures() {
        int feature = 0;
        // A NumberFormatException from getInt is swallowed, so a non-numeric value leaves feature
        // at 0 instead of failing the caller.
        try {
            feature = mParameters.getInt(KEY_QC_SUPPORTED_CAMERA_FEATURES);
        }catch (NumberFormatException ex) {
        }
        return feature;
    }

    public void setMaxFacesRequested(int facesrequested) {
        // Stored through the int overload; no range check is made here.
        mParameters.set(KEY_QC_MAX_NUM_REQUESTED_FACES, facesrequested);
    }

    // HFR Size
    @Override
    public List<Camera.Size> getSupportedHfrSizes() {
        // Reads "hfr-size-values" and passes the string to the inherited splitSize as read,
        // without a null check.
        String str = mParameters.get(KEY_QC_HFR_SIZE + "-values");
        return splitSize(str);
    }

    // touch-af-aec
    @Override
    public List<String> getSupportedTouchAfAec() {
        // Like every getSupported... method below, reads key + "-values" and returns whatever the
        // inherited split yields for that string.
        String str = mParameters.get(KEY_QC_TOUCH_AF_AEC + "-values");
        return split(str);
    }
    // preview-frame-rate-mode
    @Override
    public List<String> getSupportedPreviewFrameRateModes() {
        String str = mParameters.get(KEY_QC_PREVIEW_FRAME_RATE_MODE + "-values");
        return split(str);
    }
    // scene-detect
    @Override
    public List<String> getSupportedSceneDetectModes() {
        String str = mParameters.get(KEY_QC_SCENE_DETECT + "-values");
        return split(str);
    }
    // lensshade
    @Override
    public List<String> getSupportedLensShadeModes() {
        String str = mParameters.get(KEY_QC_LENSSHADE + "-values");
        return split(str);
    }
    //Histogram
    @Override
    public List<String> getSupportedHistogramModes() {
        String str = mParameters.get(KEY_QC_HISTOGRAM + "-values");
        return split(str);
    }
    //Skin Tone Enhancement
    @Override
    public List<String> getSupportedSkinToneEnhancementModes() {
        String str =
                mParameters.get(KEY_QC_SKIN_TONE_ENHANCEMENT + "-values");
        return split(str);
    }
    //auto-exposure
    @Override
    public List<String> getSupportedAutoexposure() {
        String str = mParameters.get(KEY_QC_AUTO_EXPOSURE + "-values");
        return split(str);
    }
    //mce
    @Override
    public List<String> getSupportedMemColorEnhanceModes() {
        String str =
                mParameters.get(KEY_QC_MEMORY_COLOR_ENHANCEMENT + "-values");
        return split(str);
    }
    //zsl
    @Override
    public List<String> getSupportedZSLModes() {
        String str = mParameters.get(KEY_QC_ZSL + "-values");
        return split(str);
    }
    //Video hfr
    @Override
    public List<String> getSupportedVideoHighFrameRateModes() {
        String str = mParameters.get(KEY_QC_VIDEO_HIGH_FRAME_RATE + "-values");
        return split(str);
    }
    //continuous-af
    @Override
    public List<String> getSupportedContinuousAfModes() {
        String str =
                mParameters.get(KEY_QC_CONTINUOUS_AF + "-values");
        return split(str);
    }
    //denoise
    @Override
    public List<String> getSupportedDenoiseModes() {
        String str = mParameters.get(KEY_QC_DENOISE + "-values");
        return split(str);
    }
    //Selectable Zone AF
    @Override
    public List<String> getSupportedSelectableZoneAf() {
        String str =
                mParameters.get(KEY_QC_SELECTABLE_ZONE_AF + "-values");
        return split(str);
    }
    //face-detection
    @Override
    public List<String> getSupportedFaceDetectionModes() {
        String str =
                mParameters.get(KEY_QC_FACE_DETECTION + "-values");
        return split(str);
    }
    //Red eye Reduction
    @Override
    public List<String> getSupportedRedeyeReductionModes() {
        String str =
                mParameters.get(KEY_QC_REDEYE_REDUCTION + "-values");
        return split(str);
    }
    //GPS Altitude Ref
    @Override
    public void setGpsAltitudeRef(double altitude) {
        // Stored as Double.toString text, so 1 becomes "1.0" rather than "1".
        mParameters.set(KEY_QC_GPS_ALTITUDE_REF, Double.toString(altitude));
    }
    //GPS Status
    @Override
    public void setGpsStatus(double status) {
        mParameters.set(KEY_QC_GPS_STATUS, Double.toString(status));
    }
    //AEC index
    @Override
    public void setTouchIndexAec(int x, int y) {
        // Encoded as "<x>x<y>", e.g. (120, 340) becomes "120x340"; getTouchIndexAec reverses this
        // through strToCoordinate.
        String v = Integer.toString(x) + "x" + Integer.toString(y);
        mParameters.set(KEY_QC_TOUCH_INDEX_AEC, v);
    }

    @Override
    public Coordinate getTouchIndexAec() {
        // Yields null when the stored string is null or contains no 'x'.
        String str = mParameters.get(KEY_QC_TOUCH_INDEX_AEC);
        return strToCoordinate(str);
    }
    // AF index
    @Override
    public void setTouchIndexAf(int x, int y) {
        // Same "XxY" format as the AEC index, under its own key.
        String v = Integer.toString(x) + "x" + Integer.toString(y);
        mParameters.set(KEY_QC_TOUCH_INDEX_AF, v);
    }

    @Override
    public Coordinate getTouchIndexAf() {
        String str = mParameters.get(KEY_QC_TOUCH_INDEX_AF);
        return strToCoordinate(str);
    }
    //Sharpness
    @Override
    public void setSharpness(int sharpness){
        // Valid range is 0 to max-sharpness inclusive: with a max of 6, values 0 through 6 are
        // stored, while 7 or -1 throws before anything is written. The max is read again from the
        // parameters on every call.
        if (sharpness < 0 || sharpness > getMaxSharpness()) {
            throw new IllegalArgumentException("Invalid Sharpness " + sharpness);
        }
        mParameters.set(KEY_QC_SHARPNESS, String.valueOf(sharpness));
    }

    @Override
    public boolean isPowerModeSupported() {
        String support = mParameters.get(KEY_QC_POWER_MODE_SUPPORTED);
        // Same exact "true" rule as isSingleOutputEnabled.
        return (TRUE.equals(support));
    }

    @Override
    public int getSharpness() {
        // Unlike getSupportedCameraFeatures there is no fallback, so a parse error from getInt
        // reaches the caller.
        return mParameters.getInt(KEY_QC_SHARPNESS);
    }
    @Override
    public int getMaxSharpness() {
        return mParameters.getInt(KEY_QC_MAX_SHARPNESS);
    }
    /**
     * Not an override; read like max-sharpness, with no fallback.
     */
    public int getMaxSaturation() {
        return mParameters.getInt(KEY_QC_MAX_SATURATION);
    }

    //ISO
    @Override
    public String getISOValue() {
        return mParameters.get(KEY_QC_ISO_MODE);
    }

    @Override
    public void setISOValue(String iso) {
        // Stored unchecked; getSupportedIsoValues gives the list a caller can check against first.
        mParameters.set(KEY_QC_ISO_MODE, iso);
    }

    // ISO
    @Override
    public List<String> getSupportedIsoValues() {
        String str = mParameters.get(KEY_QC_ISO_MODE + "-values");
        return split(str);
    }


    //GPS Latitude Ref
    @Override
    public void setGpsLatitudeRef(String latRef) {
        mParameters.set(KEY_QC_GPS_LATITUDE_REF, latRef);
    }
    //GPS Longitude Ref
    @Override
    public void setGpsLongitudeRef(String lonRef) {
        mParameters.set(KEY_QC_GPS_LONGITUDE_REF, lonRef);
    }
    //Exif date time
    @Override
    public void setExifDateTime(String dateTime) {
        mParameters.set(KEY_QC_EXIF_DATETIME, dateTime);
    }
    //Touch AF/AEC
    @Override
    public String getTouchAfAec() {
        return mParameters.get(KEY_QC_TOUCH_AF_AEC);
    }

    @Override
    public void setTouchAfAec(String touchAfAec) {
        mParameters.set(KEY_QC_TOUCH_AF_AEC, touchAfAec);
    }
    //Red eye Reduction
    @Override
    public String getRedeyeReductionMode() {
        return mParameters.get(KEY_QC_REDEYE_REDUCTION);
    }

    @Override
    public void setRedeyeReductionMode(String redeyeReduction) {
        mParameters.set(KEY_QC_REDEYE_REDUCTION, redeyeReduction);
    }
    // Preview Frame rate
    @Override
    public String getPreviewFrameRateMode() {
        return mParameters.get(KEY_QC_PREVIEW_FRAME_RATE_MODE);
    }

    @Override
    public void setPreviewFrameRateMode(String previewFrameRate) {
        mParameters.set(KEY_QC_PREVIEW_FRAME_RATE_MODE, previewFrameRate);
    }
    //scene-detect
    @Override
    public String getSceneDetectMode() {
        return mParameters.get(KEY_QC_SCENE_DETECT);
    }

    @Override
    public void setSceneDetectMode(String sceneDetect) {
        mParameters.set(KEY_QC_SCENE_DETECT, sceneDetect);
    }
    //ae-bracket-hdr
    @Override
    public String getAEBracket() {
        return mParameters.get(KEY_QC_AE_BRACKET_HDR);
    }
    //power-mode
    @Override
    public void setPowerMode(String power) {
        mParameters.set(KEY_QC_POWER_MODE, power);
    }
    //power-mode
    @Override
    public String getPowerMode() {
        return mParameters.get(KEY_QC_POWER_MODE);
    }
    //ae-bracket-hdr
    @Override
    public void setAEBracket(String aeBracket) {
        // Stored as given, with no check against any supported list.
        mParameters.set(KEY_QC_AE_BRACKET_HDR, aeBracket);
    }
    //lensshade
    @Override
    public String getLensShade() {
        return mParameters.get(KEY_QC_LENSSHADE);
    }

    @Override
    public void setLensShade(String lensShade) {
        mParameters.set(KEY_QC_LENSSHADE, lensShade);
    }
    //auto-exposure
    @Override
    public String getAutoExposure() {
        return mParameters.get(KEY_QC_AUTO_EXPOSURE);
    }

    @Override
    public void setAutoExposure(String autoExposure) {
        mParameters.set(KEY_QC_AUTO_EXPOSURE, autoExposure);
    }
    //mce
    @Override
    public String getMemColorEnhance() {
        return mParameters.get(KEY_QC_MEMORY_COLOR_ENHANCEMENT);
    }

    @Override
    public void setMemColorEnhance(String toneEnhance) {
        mParameters.set(KEY_QC_MEMORY_COLOR_ENHANCEMENT, toneEnhance);
    }
    //zsl
    @Override
    public String getZSLMode(){
        return mParameters.get(KEY_QC_ZSL);
    }

    @Override
    public void setZSLMode(String zsl){
        mParameters.set(KEY_QC_ZSL, zsl);
    }
    //camera-mode
    @Override
    public String getCameraMode(){
        return mParameters.get(KEY_QC_CAMERA_MODE);
    }

    @Override
    public void setCameraMode(int cameramode){
        // Written through the int overload, while getCameraMode returns the same key as a string,
        // so 1 reads back as "1".
        mParameters.set(KEY_QC_CAMERA_MODE, cameramode);
    }
    //snapshot-picture-flip, mirror
    @Override
    public void setMirrorMode(boolean flip, int degree) {
        // Rotation is set first on every call, whatever the flip choice.
        mParameters.setRotation(degree);
        // flip true stores "off"; otherwise the flip axis depends on the rotation degree.
        if (flip) {
            mParameters.set("snapshot-picture-flip", "off");
        } else {
            // Multiples of 180 (0, 180, 360) give "flip-h"; others such as 90 or 270 give
            // "flip-v". Java's % keeps the sign, so -90 % 180 is -90 and also selects "flip-v".
            if ((degree % 180) == 0) {
                mParameters.set("snapshot-picture-flip", "flip-h");
            } else {
                mParameters.set("snapshot-picture-flip", "flip-v");
            }
        }
    }
    //video-hfr
    @Override
    public String getVideoHighFrameRate() {
        return mParameters.get(KEY_QC_VIDEO_HIGH_FRAME_RATE);
    }

    @Override
    public void setVideoHighFrameRate(String videoHFR) {
        mParameters.set(KEY_QC_VIDEO_HIGH_FRAME_RATE, videoHFR);
    }
    //denoise
    @Override
    public String getDenoise() {
        return mParameters.get(KEY_QC_DENOISE);
    }
    //continuous-af
    @Override
    public String getContinuousAf() {
        return mParameters.get(KEY_QC_CONTINUOUS_AF);
    }

    @Override
    public void setDenoise(String denoise) {
        mParameters.set(KEY_QC_DENOISE, denoise);
    }

    @Override
    public void setContinuousAf(String af) {
        mParameters.set(KEY_QC_CONTINUOUS_AF, af);
    }

    //selectable-zone-af
    @Override
    public String getSelectableZoneAf() {
        return mParameters.get(KEY_QC_SELECTABLE_ZONE_AF);
    }

    @Override
    public void setSelectableZoneAf(String selectableZoneAf) {
        mParameters.set(KEY_QC_SELECTABLE_ZONE_AF, selectableZoneAf);
    }
    //face-detection
    @Override
    public String getFaceDetectionMode() {
        return mParameters.get(KEY_QC_FACE_DETECTION);
    }

    @Override
    public void setFaceDetectionMode(String faceDetection) {
        mParameters.set(KEY_QC_FACE_DETECTION, faceDetection);
    }
    /**
     * Parses a comma-separated list of "XxY" tokens, e.g. "1x2,bad,3x4" gives [(1,2),(3,4)],
     * because tokens without an 'x' are logged and skipped. StringTokenizer drops empty tokens, so
     * "1x2,,3x4" gives the same result.
     */
    private ArrayList<Coordinate> splitCoordinate(String str) {
        if (str == null) {
            return null;
        }

        StringTokenizer tokenizer = new StringTokenizer(str, ",");
        ArrayList<Coordinate> substrings = new ArrayList<Coordinate>();
        while (tokenizer.hasMoreElements()) {
            Coordinate coord = strToCoordinate(tokenizer.nextToken());
            if(coord != null) {
                substrings.add(coord);
            }
        }
        // An empty result comes back as null rather than an empty list, so null input and input
        // with no valid coordinate look the same to the caller.
        if (substrings.size() == 0) {
            return null;
        }

        return substrings;
    }

    /**
     * Splits at the first 'x', so "120x340" gives (120, 340); negative values such as "-3x-4" also
     * parse because the minus signs sit outside the split point.
     */
    private Coordinate strToCoordinate(String str) {
        if (str == null) return null;

        int pos = str.indexOf('x');
        if (pos != -1) {
            String x = str.substring(0, pos);
            String y = str.substring(pos + 1);
            // Integer.parseInt throws NumberFormatException for pieces like the empty y in "12x"
            // or the "a" in "ax5"; only a missing 'x' turns into a null return.
            return new Coordinate(Integer.parseInt(x), Integer.parseInt(y));
        }
        Log.e(TAG, "Invalid Coordinate parameter string=" + str);
        return null;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing QcomCameraParameters; its
     * fields are public and mutable.
     */
    public class Coordinate {
        public int xCoordinate;
        public int yCoordinate;
        public Coordinate( int x, int y ){
            xCoordinate = x;
            yCoordinate = y;
        }
        @Override
        public boolean equals(Object coord) {
            // Equal only to another Coordinate with the same x and y; null and other types fail
            // the instanceof test and give false.
            if (coord instanceof Coordinate) {
                Coordinate c = (Coordinate) coord;
                return (xCoordinate == c.xCoordinate) && (yCoordinate == c.yCoordinate);
            }
            return false;
        }
    }
}
