/*
 * Keeps a working copy of the camera driver's parameter set, fills it from user preferences,
 * device configuration and a listener supplied by the camera screen, and pushes it back to the
 * device. The copy is read from the CameraProxy at construction and by initParameter, then edited
 * in place by the many setters. It reaches the hardware only when updateParametersToFrameWork
 * runs, either directly or at the end of setVideoCameraParameters and setFocusParameters. Photo
 * setup runs through setCameraParameters, whose bitmask picks initialize, zoom and preference
 * passes, and the preference pass ends with a platform-specific tail chosen by ActivityBase flags.
 * Most methods read the listener, context and preferences without null checks, so both listeners
 * must be set before use and release must come last.
 */
package com.oppo.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.hardware.Camera.Area;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.CameraProfile;
import android.os.SystemProperties;
import android.util.Log;

import com.oppo.camera.device.CameraManager.CameraProxy;
import com.oppo.camera.device.CameraParameters;
import com.oppo.camera.ui.CameraConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParameterManager implements ParameterManagerInterface {

    private static final String TAG = "ParameterManager";

    /**
     * Bit flags for setCameraParameters. UPDATE_PARAM_ALL is -1, which has every bit set, so it
     * selects the initialize, zoom and preference passes together. A caller wanting only zoom and
     * preference passes 2 | 4 = 6.
     */
    public static final int UPDATE_PARAM_ALL = -1;
    public static final int UPDATE_PARAM_INITIALIZE = 1;
    public static final int UPDATE_PARAM_ZOOM = 2;
    public static final int UPDATE_PARAM_PREFERENCE = 4;

    /**
     * Divisor that turns the stored sharpness level into a driver value: the driver maximum is
     * split into this many whole steps.
     */
    private static final int MAX_SHARPNESS_LEVEL = 6;

    /**
     * Local working copy. Edits here have no effect on the device until
     * updateParametersToFrameWork sends it.
     */
    private CameraParameters mParameters;
    private CameraParameterListener mCameraParameterListener = null;

    /**
     * Preview format read before any edit, so setPreviewSize can restore it after video setup has
     * changed it.
     */
    private int mDefaultPreviewFormat;
    /**
     * Last zoom index applied. setVideoCameraParameters reuses it, and the zoom setters keep it in
     * step with the listener.
     */
    private int mZoomValue = 0;
    private int mCameraId;
    /**
     * Written as the luma-adaptation value in qcomUpdateCameraParametersPreference. Nothing in
     * this class changes it from 3.
     */
    private int mbrightness = 3;
    /**
     * Scene mode last read from the listener by setSceneMode. setCommonParameters applies white
     * balance only while it equals "auto".
     */
    private String mSceneMode;
    /**
     * Power mode saved by qcomSetVideoCameraParameters before it forces low power.
     * qcomUpdateCameraParametersPreference restores it and clears this field, so each save is
     * restored at most once.
     */
    private String mOldPowerMode;

    /**
     * Capability flags computed once in initializeCapabilities from the parameters read at
     * construction. initParameter does not refresh them.
     */
    private boolean mFocusAreaSupported;
    private boolean mMeteringAreaSupported;
    private boolean mAeLockSupported;
    private boolean mAwbLockSupported;
    private boolean mContinousFocusSupported;

    protected CameraProxy mCameraDevice;
    private Context mContext;
    private SharedPreferences mPreferences;
    private PreviewSizeChangeListener mPreviewSizeChangeListener;

    /**
     * Entry type, compared against 1 and 3 in the video and flash code.
     */
    private int mCameraEntryType;
    /**
     * Recorder mode string, compared against fixed mode names. The default "rec_1080p" takes the
     * stabilization-enabled branch of the video setup and turns see-more on where the config
     * allows it.
     */
    private String mRecorderMode = "rec_1080p";

    /**
     * Receives the preview size each time setPreviewSize or setVideoCameraParameters finishes
     * choosing it. Both call it without a null check, so a listener must be registered first.
     */
    public interface PreviewSizeChangeListener {
        void onPreviewSizeChanged(Size size);
    }

    /**
     * Reads the parameters from the device immediately, so device must be non-null here even
     * though later methods check it. Records the untouched preview format and derives the
     * capability flags from this first copy.
     */
    public ParameterManager(Context context, CameraProxy device, SharedPreferences pref) {
        mCameraDevice = device;
        mPreferences = pref;
        mContext = context;
        mParameters = mCameraDevice.getParameters();
        mDefaultPreviewFormat = mParameters.getPreviewFormat();
        initializeCapabilities();
    }

    public void setPreviewSizeChangerListener(
            PreviewSizeChangeListener pChangeListener) {
        mPreviewSizeChangeListener = pChangeListener;
    }

    public void setCameraParameterListener(
            CameraParameterListener cameraParameterListener) {
        mCameraParameterListener = cameraParameterListener;
    }

    /**
     * Replaces the working copy with a fresh read from the device, discarding any edits not yet
     * sent. When the device is gone it only logs and keeps the old copy.
     */
    public void initParameter() {
        if (mCameraDevice != null) {
            mParameters = mCameraDevice.getParameters();
        } else {
            Log.v(TAG, "mCameraDevice is null");
        }
    }

    /**
     * Supplies the user's current choices. The getters are read on every pass rather than cached,
     * and setZoomValue receives the zoom index this class applies.
     */
    public interface CameraParameterListener {
        CameraConfig getCameraConfig();

        String getWhiteBalance();

        String getSceneMode();

        String getFlashMode();

        String getVideoFlashMode();

        String getPictureSize();

        String getZslMode();

        String getFocusMode();

        boolean getAeAfLock();

        int getZoomValue();

        void setZoomValue(int zoomValue);
    }

    /**
     * Drops every reference. Afterwards initParameter only logs, and methods that check for null,
     * such as updateParametersToFrameWork and setRotation, do nothing.
     */
    public void release() {
        mContext = null;
        mParameters = null;
        mPreferences = null;
        mCameraDevice = null;
        mPreviewSizeChangeListener = null;
        mCameraParameterListener = null;
    }

    public void setCameraId(int value) {
        mCameraId = value;
    }

    public CameraParameters getParameters() {
        return mParameters;
    }

    public void setVideoRecMode(String mode) {
        mRecorderMode = mode;
    }

    public void setCameraEntryType(int value) {
        mCameraEntryType = value;
    }

    /**
     * Adds platform-specific video settings on top of the generic ones: stabilization,
     * antibanding, ZSL off, anti-shake by recorder mode, low power, video HDR, color effect, an
     * optional YV12 preview and the high frame rate. It edits only the working copy;
     * setVideoCameraParameters sends it afterwards.
     */
    private void qcomSetVideoCameraParameters(CamcorderProfile profile) {
        Log.v(TAG, "qcomSetVideoCameraParameters");
        String vstabSupported = mParameters.get("video-stabilization-supported");
        // The stabilization key is written only when the driver advertises support through the
        // companion key.
        if ("true".equals(vstabSupported)) {
            mParameters.set("video-stabilization", "true");
        }

        String antiBanding = "auto";
        if (isSupported(antiBanding, mParameters.getSupportedAntibanding())) {
            mParameters.setAntibanding(antiBanding);
        }
        mParameters.setCameraMode(0);
        mParameters.setZSLMode("off");

        // parseBoolean returns false for null or for anything other than "true" (case ignored), so
        // a missing config entry skips the anti-shake key writes below.
        boolean shakeSupported = Boolean.parseBoolean(mCameraParameterListener.getCameraConfig()
                .getConfigValue("camera_electronic_anti_shake"));

        // 4K, slow playback, tracker recording and entry type 3 turn stabilization off, and every
        // other mode turns it on. The anti-shake key follows the same choice, but only when the
        // config allows it.
        if (mRecorderMode.equals("rec_4kuhd") || mRecorderMode.equals("rec_slow_playback") 
                || mRecorderMode.equals("rec_tracker") || mCameraEntryType == 3) {
            mParameters.set("oppo-eis-enable", "0");

            if (shakeSupported) {
                mParameters.set("dis", "disable");
            }
        } else {
            mParameters.set("oppo-eis-enable", "1");
            if (shakeSupported) {
                mParameters.set("dis", "enable");
            }
        }

        // The previous power mode is saved before low power is forced, so the photo preference
        // pass can put it back.
        mOldPowerMode = mParameters.getPowerMode();
        mParameters.setPowerMode("Low_Power");

        // Video HDR goes on only for camera 0 in "rec_hdr" mode. Every other camera or mode writes
        // it off, so leaving HDR mode clears it.
        if (mCameraId == 0) {
            Log.w(TAG, "qcomSetVideoCameraParameters set video hdr:" + mRecorderMode);
            if ("rec_hdr".equals(mRecorderMode)) {
                mParameters.set("video-hdr", "on");
            } else {
                mParameters.set("video-hdr", "off");
            }
        } else {
            mParameters.set("video-hdr", "off");
        }

        setColorEffect();

        // SystemProperties.get returns an empty string for an unset property, so the equals call
        // does not throw. The format changes only when the property is exactly "true".
        String propertyValue = SystemProperties.get("debug.camera.yv12");
        if (propertyValue.equals("true")) {
            Log.v(TAG, "preview format set to YV12");
            mParameters.setPreviewFormat(ImageFormat.YV12);
        }

        // The rate starts from the resource default, and "rec_1080p+" raises it to "60". Slow
        // playback raises it to "120" when the profile size is 1920x1080, 1280x720 or 720x480 and
        // also appears in the driver's HFR size list. For example, a 1280x720 profile with
        // 1280x720 listed gives "120", while a 640x480 profile keeps the default.
        String HighFrameRate = mContext.getString(R.string.pref_camera_hfr_default);
        String hfrsize = profile.videoFrameWidth + "x" + profile.videoFrameHeight;
        Log.v(TAG,"hfrsize: " + hfrsize);
        if ("rec_1080p+".equals(mRecorderMode)) {
            HighFrameRate = "60";
        }

        if ("rec_slow_playback".equals(mRecorderMode)) {
            List<Size> sizeList = mParameters.getSupportedHfrSizes();
            if (sizeList != null) {
                for (Size size : sizeList) {
                    if (size != null) {
                        Log.v(TAG, "supported hfr size : " + size.width + " " + size.height);
                        if (profile.videoFrameWidth == size.width && profile.videoFrameHeight == size.height) {
                            if (hfrsize.equals("1920x1080")) {
                                HighFrameRate = "120";
                            } else if (hfrsize.equals("1280x720")) {
                                HighFrameRate = "120";
                            } else if (hfrsize.equals("720x480")) {
                                HighFrameRate = "120";
                            }
                            Log.v(TAG,"HighFrameRate: " + HighFrameRate);
                            break;
                        }
                    }
                }
            }
        }

        // The chosen rate is applied only if the driver lists it; otherwise the previous high
        // frame rate setting stays.
        if (isSupported(HighFrameRate, mParameters.getSupportedVideoHighFrameRateModes())) {
            mParameters.setVideoHighFrameRate(HighFrameRate);
        }
    }

    /**
     * Prepares the working copy for recording with the given profile and sends it to the device at
     * the end. Frame rate, video size, picture size and preview size come from the profile, except
     * that entry type 1 in 4K mode fixes the picture size at 1920x1080 and switches the preview
     * format. Flash, zoom, focus, recording hint, scene mode and JPEG quality follow, then the
     * platform-specific settings.
     */
    public void setVideoCameraParameters(CamcorderProfile profile) {
        Log.v(TAG, "setVideoCameraParameters()");
        Log.v(TAG, "videoFrameWidth: " + profile.videoFrameWidth + ", videoFrameHeight: "
                + profile.videoFrameHeight);
        Log.v(TAG, "videoFrameRate: " + profile.videoFrameRate);
        mParameters.setPreviewFrameRate(profile.videoFrameRate);

        mParameters.set("video-size", profile.videoFrameWidth + "x" + profile.videoFrameHeight);

        boolean mRotateCamera = Boolean.parseBoolean(mCameraParameterListener.getCameraConfig()
                .getConfigValue("rotating_camera"));
        if (mRotateCamera) {
            // On a rotating camera the flip keys and camera position follow the status read from
            // Util. Status 0 gives horizontal flip and position 1; any other status gives no flip
            // and position 0.
            mParameters.set("preview-flip", Util.readCameraStatus() == 0 ? "flip-h"
                    : "off");
            mParameters.set("video-flip", Util.readCameraStatus() == 0 ? "flip-h"
                    : "off");
            mParameters.set("camera-position", Util.readCameraStatus() == 0 ? 1 : 0);
        }

        Log.v(TAG, "mRecorderMode: " + mRecorderMode);
        if (mCameraEntryType == 1 && mRecorderMode.equals("rec_4kuhd")) {
            mParameters.setPictureSize(1920, 1080);
            mParameters.set("preview-format", "nv12-venus");
        } else {
            mParameters.setPictureSize(profile.videoFrameWidth, profile.videoFrameHeight);
        }

        // Preview size always equals the profile frame size here. The listener is given the value
        // read back from the working copy.
        mParameters.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);

        String seeMore = mCameraParameterListener.getCameraConfig().getConfigValue(
                "support_video_see_more");
        // See-more is written only on devices whose config enables it: on for 1080p and 720p, off
        // for any other recorder mode.
        if ("true".equals(seeMore)) {
            if (mRecorderMode.equals("rec_1080p") || mRecorderMode.equals("rec_720p")) {
                mParameters.set("see-more", "on");
            } else {
                mParameters.set("see-more", "off");
            }
        }

        mPreviewSizeChangeListener.onPreviewSizeChanged(mParameters.getPreviewSize());

        // Only "torch" and "diffused" survive from the stored video flash preference. Any other
        // value, such as "on" or "auto", becomes "off".
        String flashMode = mPreferences.getString("pref_camera_videoflashmode_key",
                mContext.getString(R.string.pref_camera_video_flashmode_default));
        if (!flashMode.equals("torch") && !flashMode.equals("diffused")) {
            flashMode = "off";
        }

        List<String> supportedFlash = mParameters.getSupportedFlashModes();
        Log.v(TAG, "flashMode: " + flashMode + ", supportedFlash: " + supportedFlash);
        // A driver-supported mode turns the diffused flash off before the driver mode is set. An
        // unsupported "diffused" goes to the diffused flash path and leaves the driver flash mode
        // unchanged.
        if (isSupported(flashMode, supportedFlash)) {
            closeDiffusedFlash();
            mParameters.setFlashMode(flashMode);
        } else if(flashMode.equals("diffused")) {
            setDiffusedFlash();
        }

        // Reapplies the cached zoom index, so switching to video keeps the current zoom.
        if (mParameters.isZoomSupported()) {
            mParameters.setZoom(mZoomValue);
        }

        List<String> supportedFocus = mParameters.getSupportedFocusModes();
        if (isSupported("auto", supportedFocus)) {
            mParameters.setFocusMode("auto");
        }
        mParameters.setRecordingHint(true);

        mParameters.setSceneMode("auto");

        int jpegQuality = CameraProfile.getJpegEncodingQualityParameter(mCameraId,
                CameraProfile.QUALITY_HIGH);
        mParameters.setJpegQuality(jpegQuality);

        // Writes 0 to the shutter-sound key through setAudioStreamMute.
        setAudioStreamMute(0);

        // The platform flags are checked in order, so a device with both set runs only the first
        // branch. With neither set, only the generic settings above are sent.
        if (ActivityBase.mPlatformQualcomm) {
            qcomSetVideoCameraParameters(profile);
        } else if (ActivityBase.mPlatformMtk) {
            mParameters.setCaptureMode("normal");
            mParameters.setCameraMode(2);

            // Slow playback raises the preview frame rate to 100, overriding the profile rate set
            // at the start.
            if (mRecorderMode.equals("rec_slow_playback")) {
                mParameters.setPreviewFrameRate(100);
            }

            mParameters.setZSLMode("off");
            mParameters.set("preferred-preview-size-for-video", profile.videoFrameWidth
                    + "x" + profile.videoFrameHeight);
        }
        Log.v(TAG, "mParameters.getPreviewFrameRate()=" + mParameters.getPreviewFrameRate());

        updateParametersToFrameWork();
    }

    /**
     * Runs each pass whose bit is set, always in the order initialize, zoom, preference. The
     * result stays in the working copy until updateParametersToFrameWork runs.
     */
    @Override
    public void setCameraParameters(int updateSet) {
        Log.v(TAG, "setCameraParameters");
        if ((updateSet & UPDATE_PARAM_INITIALIZE) != 0) {
            updateCameraParametersInitialize();
        }

        if ((updateSet & UPDATE_PARAM_ZOOM) != 0) {
            updateCameraParametersZoom();
        }

        if ((updateSet & UPDATE_PARAM_PREFERENCE) != 0) {
            updateCameraParametersPreference();
        }
        Log.v(TAG, "setCameraParameters X");
    }

    /**
     * Resets photo defaults: the highest supported preview frame rate, recording hint off,
     * anti-shake off, and stabilization off where supported. For a rate list of 15, 24 and 30 the
     * preview is set to 30.
     */
    private void updateCameraParametersInitialize() {
        if (mParameters != null) {
            List<Integer> frameRates = mParameters.getSupportedPreviewFrameRates();
            if (frameRates != null) {
                Integer max = Collections.max(frameRates);
                mParameters.setPreviewFrameRate(max);
            }
            mParameters.setRecordingHint(false);

            mParameters.set("dis", "disable");

            String vstabSupported = mParameters.get("video-stabilization-supported");
            if ("true".equals(vstabSupported)) {
                mParameters.set("video-stabilization", "false");
            }
        }
    }

    /**
     * Takes the zoom index from the listener when one is set and otherwise keeps the cached one.
     * It applies the index only when the driver supports zoom, then echoes it back to the
     * listener.
     */
    private void updateCameraParametersZoom() {
        if (mCameraParameterListener != null) {
            mZoomValue = mCameraParameterListener.getZoomValue();
        }
        Log.v(TAG, "updateCameraParametersZoom(), mZoomValue: " + mZoomValue);
        if (mParameters.isZoomSupported()) {
            mParameters.setZoom(mZoomValue);
            mCameraParameterListener.setZoomValue(mZoomValue);
        }
    }

    /**
     * Applies the AE and AWB locks from the listener's single lock flag, each only if supported,
     * then the shared settings, then the platform tail. The tail must come after the shared
     * settings because qcomUpdateCameraParametersPreference reads the ZSL mode they write.
     */
    private void updateCameraParametersPreference() {
        Log.v(TAG, "updateCameraParametersPreference");
        if (mParameters != null) {
            if (mCameraParameterListener != null) {
                if (mAeLockSupported) {
                    mParameters.setAutoExposureLock(mCameraParameterListener.getAeAfLock());
                }

                if (mAwbLockSupported) {
                    mParameters.setAutoWhiteBalanceLock(mCameraParameterListener.getAeAfLock());
                }
            }
            setCommonParameters();

            if (ActivityBase.mPlatformQualcomm) {
                qcomUpdateCameraParametersPreference();
            } else if (ActivityBase.mPlatformMtk) {
                mtkUpdateCameraParametersPreference();
            }
            Log.v(TAG, "updateCameraParametersPreference X");
        }
    }

    /**
     * Order matters here. Picture size goes first because setPreviewSize derives the preview from
     * its aspect ratio. Scene mode goes before flash because settingFlashMode reads the scene back
     * from the working copy and forces flash off for "night".
     */
    private void setCommonParameters() {
        Log.v(TAG, "setCommonParameters()");
        setPictureSize();
        setPreviewSize(null);
        setSceneMode();
        settingFlashMode();

        mParameters.setZSLMode(mCameraParameterListener.getZslMode());

        // In any scene other than "auto", the previous white balance value stays in the working
        // copy.
        if ("auto".equals(mSceneMode)) {
            setWhiteBalance();
        }

        // While the AE/AF lock is on, focus is pinned to "auto" regardless of the listener's focus
        // mode.
        if (mCameraParameterListener.getAeAfLock()) {
            mParameters.setFocusMode("auto");
        } else {
            mParameters.setFocusMode(mCameraParameterListener.getFocusMode());
        }

        setAudioStreamMute(0);

        int jpegQuality = CameraProfile.getJpegEncodingQualityParameter(mCameraId,
                CameraProfile.QUALITY_HIGH);
        mParameters.setJpegQuality(jpegQuality);

        if (isSupported("auto",
                mParameters.getSupportedAntibanding())) {

            mParameters.setAntibanding("auto");
        }

        setISOValue();

        setExposureCompensation();

        setColorEffect();

        setContrast();

        setSaturation();
    }

    /**
     * Sets camera mode 1 and video HDR off. Unlike the other platform tail, it does not restore a
     * saved power mode.
     */
    private void mtkUpdateCameraParametersPreference() {
        Log.v(TAG, "mtkUpdateCameraParametersPreference()");

        if (mParameters != null) {
            mParameters.setCameraMode(1);
            mParameters.set("video-hdr", "off");
        }
    }

    /**
     * Applies resource defaults for touch AF/AEC, picture format, selectable zone AF, denoise,
     * red-eye, sharpness and auto exposure, each list-backed one only if the driver lists it. It
     * then undoes the video-only state: power mode, recording hint and video HDR.
     */
    private void qcomUpdateCameraParametersPreference() {
        Log.v(TAG, "qcomUpdateCameraParametersPreference()");

        mParameters.set("luma-adaptation", String.valueOf(mbrightness));

        boolean mRotateCamera = Boolean.parseBoolean(mCameraParameterListener.getCameraConfig()
                .getConfigValue("rotating_camera"));
        if (mRotateCamera) {
            mParameters.set("preview-flip", Util.readCameraStatus() == 0 ? "flip-h" : "off");
            mParameters.set("camera-position", Util.readCameraStatus() == 0 ? 1 : 0);
        }

        String touchAfAec = mContext.getString(R.string.pref_camera_touchafaec_default);
        if (isSupported(touchAfAec, mParameters.getSupportedTouchAfAec())) {
            mParameters.setTouchAfAec(touchAfAec);
        }

        String pictureFormat = mContext.getString(R.string.pref_camera_picture_format_default);
        mParameters.set("picture-format", pictureFormat);

        Log.v(TAG, "setJpegQuality:" + mParameters.getJpegQuality());

        String selectableZoneAf = mContext.getString(R.string.pref_camera_selectablezoneaf_default);
        if (isSupported(selectableZoneAf, mParameters.getSupportedSelectableZoneAf())) {
            mParameters.setSelectableZoneAf(selectableZoneAf);
        }

        // The denoise resource default is written whenever the driver reports any denoise list,
        // without a membership check. The raw denoise key is then written separately.
        if (mParameters.getSupportedDenoiseModes() != null) {
            String Denoise = mContext.getString(R.string.pref_camera_denoise_default);
            mParameters.setDenoise(Denoise);
        }

        mParameters.set("denoise", "denoise-on");
        mParameters.set("skinToneEnhancement", "enable");
        mParameters.set("oppo-eis-enable", "0");

        String redeyeReduction = mContext.getString(R.string.pref_camera_redeyereduction_default);
        if (isSupported(redeyeReduction, mParameters.getSupportedRedeyeReductionModes())) {
            mParameters.setRedeyeReductionMode(redeyeReduction);
        }

        // Scales the level by whole steps of the driver maximum. With maximum 30 and level "2", 30
        // / 6 = 5 and the value is 10; with a maximum below 6 the integer step is 0, so the value
        // is 0. The result is applied only between 0 and the maximum.
        String sharpnessStr = mContext.getString(R.string.pref_camera_sharpness_default);
        int sharpness = Integer.parseInt(sharpnessStr)
                * (mParameters.getMaxSharpness() / MAX_SHARPNESS_LEVEL);
        Log.v(TAG, "Sharpness value =" + sharpness);

        if ((sharpness >= 0) && (sharpness <= mParameters.getMaxSharpness())) {
            mParameters.setSharpness(sharpness);
        }

        String autoExposure = mContext.getString(R.string.pref_camera_autoexposure_default);
        Log.v(TAG, "autoExposure value =" + autoExposure);
        if (isSupported(autoExposure, mParameters.getSupportedAutoexposure())) {
            mParameters.setAutoExposure(autoExposure);
        }

        // Restores the power mode saved by qcomSetVideoCameraParameters and clears the saved copy,
        // so a second preference pass leaves the mode alone.
        if(mOldPowerMode != null) {
            mParameters.setPowerMode(mOldPowerMode);
            mOldPowerMode = null;
        }

        mParameters.set("recording-hint", "false");
        mParameters.set("video-hdr", "off");
        // Camera mode follows the ZSL mode written in setCommonParameters: "off" gives 0, and any
        // other value gives 1.
        if (mParameters.getZSLMode().equals("off")) {
            mParameters.setCameraMode(0);
        } else {
            mParameters.setCameraMode(1);
        }
    }

    /**
     * Passes the listener's picture size choice, or the config default when it has none, to
     * Util.getOptimalPictureSize and writes the size it returns. Returns early when the device or
     * working copy is null, as after release.
     */
    public void setPictureSize() {
        Log.v(TAG, "setPictureSize()");

        if (mCameraDevice == null || mParameters == null) {
            return;
        }

        List<Size> sizes = mParameters.getSupportedPictureSizes();
        String pictureSize = mCameraParameterListener.getPictureSize();
        Log.v(TAG, "setPictureSize(), pictureSize: " + pictureSize);

        if(pictureSize == null) {
            pictureSize = getDefaultPictureSize();
        }

        Size old_size = mParameters.getPictureSize();
        Size optimalSize = Util.getOptimalPictureSize(mContext, sizes, pictureSize);
        mParameters.setPictureSize(optimalSize.width, optimalSize.height);

        Size size = mParameters.getPictureSize();

        Log.v(TAG, "old_size:" + old_size.width + "x" + old_size.height);
        Log.v(TAG, "size:" + size.width + "x" + size.height);
        Log.v(TAG, "setPictureSize()" + mParameters.getPictureSize().width + "X"
                + mParameters.getPictureSize().height);
    }

    /**
     * Reads this camera's default picture size from the device config and stores it in the
     * preferences under the same key, so later reads find a value. apply updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    private String getDefaultPictureSize() {
        String defalutPictureSize =  mCameraParameterListener.getCameraConfig()
        .getOptionKeyDefaultValue("pref_camera_picturesize_key", mCameraId);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("pref_camera_picturesize_key", defalutPictureSize);
        editor.apply();
        return defalutPictureSize;
    }

    /**
     * Chooses the preview size from the picture size's aspect ratio. Exact 4:3 and 16:9 ratios
     * first try a fixed size from ActivityBase, falling back to Util.getOptimalPreviewSize when it
     * is absent or unsupported; other ratios always use the helper. A non-null profile overrides
     * the choice with the video frame size.
     */
    public void setPreviewSize(CamcorderProfile profile) {
        Size size = mParameters.getPictureSize();
        List<Size> sizes = mParameters.getSupportedPreviewSizes();
        Size preview = mParameters.getPreviewSize();

        // Cross-multiplication avoids floating point. 4000x3000 gives 12000 on both sides and is
        // 4:3; 1920x1080 gives 17280 on both sides and takes the 16:9 branch.
        if (size.width * 3 == size.height * 4) {
            if (ActivityBase.mPhotoPreviewSizeFor_4_3 != null) {
                String[] photoPreviewSize = ActivityBase.mPhotoPreviewSizeFor_4_3.split("x");

                // The fixed size string must have the form "WIDTHxHEIGHT". The parsed numbers are
                // written into the Size returned by getPreviewSize, which is then checked against
                // the supported list.
                preview.width = Integer.parseInt(photoPreviewSize[0]);
                preview.height = Integer.parseInt(photoPreviewSize[1]);
                if (!isSupported(preview, sizes)) {
                    Log.v(TAG, "setPreviewSize(), not support preview: " + ActivityBase.mPhotoPreviewSizeFor_4_3);
                    // mContext has to be a Camera instance here, or the cast throws
                    // ClassCastException.
                    preview = Util.getOptimalPreviewSize((Camera) mContext, sizes, (double) size.width / size.height);
                }
            } else {
                preview = Util.getOptimalPreviewSize((Camera) mContext, sizes, (double) size.width / size.height);
            }
        } else if (size.width * 9 == size.height * 16) {
            if (ActivityBase.mPhotoPreviewSizeFor_16_9 != null) {
                String[] photoPreviewSize = ActivityBase.mPhotoPreviewSizeFor_16_9.split("x");

                preview.width = Integer.parseInt(photoPreviewSize[0]);
                preview.height = Integer.parseInt(photoPreviewSize[1]);
                if (!isSupported(preview, sizes)) {
                    Log.v(TAG, "setPreviewSize(), not support preview: " + ActivityBase.mPhotoPreviewSizeFor_16_9);
                    preview = Util.getOptimalPreviewSize((Camera) mContext, sizes, (double) size.width / size.height);
                }
            } else {
                preview = Util.getOptimalPreviewSize((Camera) mContext, sizes, (double) size.width / size.height);
            }
        } else {
            preview = Util.getOptimalPreviewSize((Camera) mContext, sizes, (double) size.width / size.height);
        }

        if (profile != null) {
            mParameters.set("video-size", profile.videoFrameWidth + "x" + profile.videoFrameHeight);
        }
        // Re-read after the video size write, for the comparison below.
        Size old_preview = mParameters.getPreviewSize();

        if (profile != null) {
            Log.v(TAG, "setPreviewSize-mProfile: " + profile.videoFrameWidth + "X"
                    + profile.videoFrameHeight);
            mParameters.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);
        } else {
            // Without a profile, the preview size is written only when it differs from the current
            // one.
            if (!old_preview.equals(preview)) {
                Log.v(TAG, "setPreviewSize: " + preview.width + "X" + preview.height);
                mParameters.setPreviewSize(preview.width, preview.height);
            }
        }

        // Resets the preview format to the one recorded at construction on every call, which
        // undoes format changes such as the YV12 switch made for video.
        mParameters.setPreviewFormat(mDefaultPreviewFormat);
        mPreviewSizeChangeListener.onPreviewSizeChanged(mParameters.getPreviewSize());
    }

    /**
     * Forces "auto" focus when supported, and sets focus and metering areas only where the
     * capabilities found at construction allow them. It then sends the parameters to the device.
     */
    @Override
    public void setFocusParameters(
            List<Area> focusArea, List<Area> meteringArea) {

        Log.v(TAG, "setFocusParameters()");

        if (isSupported(
                "auto", mParameters.getSupportedFocusModes())) {
            mParameters.setFocusMode("auto");
        }

        if (mFocusAreaSupported) {
            mParameters.setFocusAreas(focusArea);
        }

        if (mMeteringAreaSupported) {
            mParameters.setMeteringAreas(meteringArea);
        }
        updateParametersToFrameWork();
    }

    /**
     * A null list yields false. Membership uses equals, so a match must be exact and
     * case-sensitive.
     */
    public static boolean isSupported(String value, List<String> supported) {
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    /**
     * Camera.Size.equals compares width and height, so a size built from parsed numbers matches a
     * listed entry with the same dimensions.
     */
    public static boolean isSupported(Size size, List<Size> supported) {
        return supported == null ? false : supported.indexOf(size) >= 0;
    }

    /**
     * Sets JPEG mirroring for the given orientation. A rotating camera at status 0 uses snapshot
     * flip keys: preference "on" gives "flip-vh" at 0 or 180 degrees and "off" at other angles,
     * and "off" gives "flip-h". A rotating camera at any other status, and any non-rotating camera
     * other than id 1, always mirrors; camera 1 without rotation mirrors only when the preference
     * is "on".
     */
    public void setMirror(int orientation) {
        Log.v(TAG, "setMirror(), mJpegRotation: " + orientation + ", mCameraId: " + mCameraId);
        String mirror = mPreferences.getString("pref_mirror_key",
                mContext.getString(R.string.pref_mirror_default));

        boolean mRotateCamera = Boolean.parseBoolean(mCameraParameterListener.getCameraConfig()
                .getConfigValue("rotating_camera"));

        Log.v(TAG, "setMirror(), mRotateCamera: " + mRotateCamera + ", mirror: " + mirror);
        // This first write is replaced below when the status is 0. At any other status it leaves
        // the flip off alongside the mirror mode.
        if (mRotateCamera) {
            mParameters.set("snapshot-picture-flip", Util.readCameraStatus() == 0 ? "flip-h"
                    : "off");
        }

        int jpegRotation = Util.getJpegRotation(mCameraId, orientation);

        if (mRotateCamera) {
            if (Util.readCameraStatus() == 0) {
                if(mirror.equals("on")) {
                    if (orientation != 0 && orientation != 180) {
                        mParameters.set("snapshot-picture-flip", "off");
                    } else {
                        mParameters.set("snapshot-picture-flip", "flip-vh");
                    }
                } else {
                    mParameters.set("snapshot-picture-flip", "flip-h");
                }
            } else {
                mParameters.setMirrorMode(true, jpegRotation);
            }
        } else {
            if (mCameraId == 1) {
                mParameters.setMirrorMode(mirror.equals("on"), jpegRotation);
            } else {
                mParameters.setMirrorMode(true, jpegRotation);
            }
        }
    }

    /**
     * Chooses the photo flash mode. Camera 1 without diffused flash support gets no change, and
     * entry type 3 uses the video flash choice with "off" as the fallback. In other entries a
     * "night" scene forces "off"; otherwise the listener's flash mode is applied when supported.
     */
    public void settingFlashMode() {
        Boolean mDiffuedFlashSupport = Boolean.parseBoolean(mCameraParameterListener
                        .getCameraConfig().getConfigValue("camera_diffused_flash"));
        if(!mDiffuedFlashSupport && mCameraId == 1) {
            Log.e(TAG, "settingFlashMode mDiffuedFlashSupport:" + mDiffuedFlashSupport +",id:" + mCameraId);
        } else if (mCameraEntryType == 3) {
            String flashMode = mCameraParameterListener.getVideoFlashMode();
            Log.v(TAG, "settingFlashMode() VCAMERA_ENTRY_FROM_OTHER_APP " + ", flashMode: " + flashMode);
            List<String> supportedFlash = mParameters.getSupportedFlashModes();
            if (isSupported(flashMode, supportedFlash)) {
                closeDiffusedFlash();
                mParameters.setFlashMode(flashMode);
            } else {
                mParameters.setFlashMode("off");
                // An unsupported "diffused" still sets the driver flash to off before lighting the
                // diffused flash.
                if ("diffused".equals(flashMode)) {
                    setDiffusedFlash();
                }
            }
        } else if (!"night".equals(mParameters.getSceneMode())){
            String flashMode = mCameraParameterListener.getFlashMode();
            Log.v(TAG, "settingFlashMode()  "  + ", flashMode: " + flashMode);
            List<String> supportedFlash = mParameters.getSupportedFlashModes();
            if (isSupported(flashMode, supportedFlash)) {
                closeDiffusedFlash();
                mParameters.setFlashMode(flashMode);
            } else if(flashMode.equals("diffused")) {
                mParameters.setFlashMode("off");
                setDiffusedFlash();
            }
        } else {
            mParameters.setFlashMode("off");
        }

    }

    /**
     * Lights the diffused flash when the config supports it. On a rotating camera the brightness
     * level depends on the rotation status (0 uses the micro level); otherwise Util writes 1.
     * Without config support it does nothing.
     */
    private void setDiffusedFlash() {
        Boolean mDiffuedFlashSupport = Boolean.parseBoolean(mCameraParameterListener
                .getCameraConfig().getConfigValue("camera_diffused_flash"));
        Boolean mRotateSupport = Boolean.parseBoolean(mCameraParameterListener.getCameraConfig().getConfigValue("rotating_camera"));
        if (mDiffuedFlashSupport) {
            if (mRotateSupport) {
                if (RotationUtils
                        .getRotateCameraStatus() == 0) {
                    RotationUtils
                            .setFlashBrightness(RotationUtils.DIFFUSED_FLASH_BRIGHTNESS_MICRO_BRIGHTNESS);
                } else {
                    RotationUtils
                            .setFlashBrightness(RotationUtils.DIFFUSED_FLASH_BRIGHTNESS_BRIGHTNESS);
                }
            } else {
                Util.writeDiffusedFlash(mContext, 1);
            }
        }
    }

    /**
     * Counterpart of setDiffusedFlash: turns the diffused flash off by the same route, and does
     * nothing without config support.
     */
    public void closeDiffusedFlash() {
        Boolean mDiffuedFlashSupport = Boolean.parseBoolean(mCameraParameterListener
                .getCameraConfig().getConfigValue("camera_diffused_flash"));
        Boolean mRotateSupport = Boolean.parseBoolean(mCameraParameterListener.getCameraConfig().getConfigValue("rotating_camera"));
        if (mDiffuedFlashSupport) {
            if (mRotateSupport) {
                RotationUtils.setFlashBrightness(RotationUtils.CLOSE_DIFFUSED_FLASH);
            } else {
                Util.writeDiffusedFlash(mContext, 0);
            }
        }
    }

    /**
     * Applies the video flash choice like the supported path of settingFlashMode. An unsupported
     * "diffused" lights the diffused flash without forcing the driver flash off, and there is no
     * night-scene check.
     */
    public void settingVideoFlashMode() {
        Boolean mDiffuedFlashSupport = Boolean.parseBoolean(mCameraParameterListener
                        .getCameraConfig().getConfigValue("camera_diffused_flash"));
        if(!mDiffuedFlashSupport && mCameraId == 1) {
            Log.i(TAG, "settingVideoFlashMode mDiffuedFlashSupport:" + mDiffuedFlashSupport);
        } else {
            String flashMode = mCameraParameterListener.getVideoFlashMode();
            Log.v(TAG, "settingVideoFlashMode(), flashMode: " + flashMode);
            List<String> supportedFlash = mParameters.getSupportedFlashModes();
            if (isSupported(flashMode, supportedFlash)) {
                closeDiffusedFlash();
                mParameters.setFlashMode(flashMode);
            } else if(flashMode.equals("diffused")) {
                setDiffusedFlash();
            }
        }

    }

    /**
     * Stores the listener's scene mode in mSceneMode even when the driver does not list it, so
     * white balance gating follows the requested scene. The driver value is rewritten only when
     * the mode is supported and different.
     */
    public void setSceneMode() {
        mSceneMode = mCameraParameterListener.getSceneMode();
        Log.v(TAG, "setSceneMode()(), mSceneMode " + mSceneMode);
        if (isSupported(mSceneMode, mParameters.getSupportedSceneModes())) {
            if (!mParameters.getSceneMode().equals(mSceneMode)) {
                mParameters.setSceneMode(mSceneMode);
            }
        }
    }

    /**
     * Applies the listener's white balance only when the driver lists it; otherwise the working
     * copy keeps its current value.
     */
    public void setWhiteBalance() {
        String whiteBalance = mCameraParameterListener.getWhiteBalance();

        Log.v(TAG, "setWhiteBalance(), whiteBalance: " + whiteBalance);

        if (isSupported(whiteBalance, mParameters.getSupportedWhiteBalance())) {
            mParameters.setWhiteBalance(whiteBalance);
        } else if(mParameters.getWhiteBalance() == null){
        }
    }

    public void setWhiteBalance(String value) {
        mParameters.setWhiteBalance(value);
    }

    /**
     * The only place the working copy reaches the device. It is skipped when the device or copy is
     * null, as after release.
     */
    @Override
    public void updateParametersToFrameWork() {
        Log.v(TAG, "updateParametersToFrameWork()");
        if (mCameraDevice != null && mParameters != null) {
            mCameraDevice.setParameters(mParameters);
        }
    }

    /**
     * Applies the stored exposure offset only within the driver's min and max. With a range of -3
     * to 3, a stored "5" is ignored and the previous value stays. Integer.parseInt throws
     * NumberFormatException on non-numeric text.
     */
    public void setExposureCompensation() {
        Log.v(TAG, "setExposureCompensation()");
        String exposure = mPreferences.getString("pref_exposure_key",
                mContext.getString(R.string.pref_exposure_default));

        int exposureValue = Integer.parseInt(exposure);
        int max = mParameters.getMaxExposureCompensation();
        int min = mParameters.getMinExposureCompensation();

        if (exposureValue >= min && exposureValue <= max) {
            mParameters.setExposureCompensation(exposureValue);
        }
    }

    /**
     * Used by both the photo pass and qcomSetVideoCameraParameters. An unsupported effect leaves
     * the previous one in place.
     */
    public void setColorEffect() {
        Log.v(TAG, "setColorEffect");
        String colorEffect = mPreferences.getString("pref_coloreffect_key",
                mContext.getString(R.string.pref_coloreffect_default));

        if (isSupported(colorEffect, mParameters.getSupportedColorEffects())) {
            mParameters.setColorEffect(colorEffect);
        }
    }

    /**
     * Contrast and saturation are written without a support check, unlike the list-backed
     * settings.
     */
    public void setContrast() {
        Log.v(TAG, "setContrast");
        String contrast = mPreferences.getString("pref_contrast_key",
                mContext.getString(R.string.pref_contrast_default));

        mParameters.setContrast(contrast);
    }

    public void setSaturation() {
        Log.v(TAG, "setSaturation");
        String saturation = mPreferences.getString("pref_saturation_key",
                mContext.getString(R.string.pref_saturation_default));

        mParameters.setSaturation(saturation);
    }

    public void setISOValue() {
        Log.v(TAG, "setISOValue()");
        String iso = mPreferences.getString("pref_iso_key",
                mContext.getString(R.string.pref_iso_default));

        if (isSupported(iso, mParameters.getSupportedIsoValues())) {
            mParameters.setISOValue(iso);
        }
    }

    /**
     * Focus areas count as supported only when the driver allows at least one area and offers
     * "auto" focus.
     */
    private void initializeCapabilities() {
        if (mParameters != null) {
            mFocusAreaSupported = mParameters.getMaxNumFocusAreas() > 0
                    && isSupported("auto",
                            mParameters.getSupportedFocusModes());

            mMeteringAreaSupported = mParameters.getMaxNumMeteringAreas() > 0;
            mAeLockSupported = mParameters.isAutoExposureLockSupported();
            mAwbLockSupported = mParameters.isAutoWhiteBalanceLockSupported();
            mContinousFocusSupported = mParameters.getSupportedFocusModes().contains(
                    "continuous-picture");
        }
    }

    /**
     * Turns the high frame rate off and sends it, undoing the rate chosen by
     * qcomSetVideoCameraParameters.
     */
    @Override
    public void resetCameraParmater() {
        if (mCameraDevice != null && mParameters != null) {
            mParameters.setVideoHighFrameRate("off");
            updateParametersToFrameWork();
        }
    }

    /**
     * Writes the value as text to the shutter-sound key. Every call in this class passes 0.
     */
    public void setAudioStreamMute(int value) {
        mParameters.set("shutter-sound",  Integer.toString(value));
    }

    public boolean isPowerModeSupported() {
        return mParameters.isPowerModeSupported();
    }

    public String getPowerMode() {
        return mParameters.getPowerMode();
    }

    @Override
    public List<Size> getSupportedPictureSizes() {
        return mParameters.getSupportedPictureSizes();
    }

    public int getPreviewFormat() {
        return mParameters.getPreviewFormat();
    }

    public String getZSLMode() {
        return mParameters.getZSLMode();
    }

    @Override
    public void setZSLMode(String value) {
        Log.v(TAG, "setZSLMode,value:" + value);
        mParameters.setZSLMode(value);
    }

    /**
     * Only the exact string "on" counts as ZSL.
     */
    @Override
    public boolean isZslMode() {
        return mParameters.getZSLMode().equals("on");
    }

    /**
     * Updates the cache, the working copy and the listener together, without the zoom support
     * check used by updateCameraParametersZoom. The device sees the change only when parameters
     * are sent.
     */
    @Override
    public void setZoom(int value) {
        mZoomValue = value;
        mParameters.setZoom(mZoomValue);
        mCameraParameterListener.setZoomValue(mZoomValue);
    }

    public boolean isZoomSupported() {
        return mParameters.isZoomSupported();
    }

    @Override
    public int getMaxZoom() {
        return mParameters.getMaxZoom();
    }

    public int getZoom() {
        return mParameters.getZoom();
    }

    @Override
    public List<Integer> getZoomRatios() {
        return mParameters.getZoomRatios();
    }

    public int getMaxNumDetectedFaces() {
        return mParameters.getMaxNumDetectedFaces();
    }

    @Override
    public String getFlashMode() {
        return mParameters.getFlashMode();
    }

    @Override
    public void setPictureSize(int width, int height) {
        mParameters.setPictureSize(width, height);
    }

    @Override
    public Size getPictureSize() {
        return mParameters.getPictureSize();
    }

    @Override
    public void setPreviewSize(int width, int height) {
        mParameters.setPreviewSize(width, height);
    }

    @Override
    public Size getPreviewSize() {
        return mParameters.getPreviewSize();
    }

    @Override
    public void setAutoExposureLock(boolean toggle) {
        mParameters.setAutoExposureLock(toggle);
    }

    /**
     * Turning HDR on also selects the mvhdr mode; turning it off leaves the mode key as it was.
     */
    public void setVideoHdr(boolean state) {
        Log.i(TAG, "setVideoHdr state:" + state);
        if (state) {
            mParameters.set("video-hdr", "on");
            mParameters.set("video-hdr-mode", "video-hdr-mode-mvhdr");
        } else {
            mParameters.set("video-hdr", "off");
        }
    }

    @Override
    public List<String> getSupportedFocusModes() {
        return mParameters.getSupportedFocusModes();
    }

    @Override
    public void setFocusMode(String value) {
        mParameters.setFocusMode(value);
    }

    public void setFocusAreas(List<Area> focusAreas) {
        mParameters.setFocusAreas(focusAreas);
    }

    @Override
    public void setMeteringAreas(List<Area> meteringAreas) {
        mParameters.setMeteringAreas(meteringAreas);
    }

    public void setRotation(int rotation) {
        if (mParameters != null) {
            mParameters.setRotation(rotation);
        }
    }

    public String getWhiteBalance() {
        return mParameters.getWhiteBalance();
    }

    @Override
    public String getSceneMode() {
        return mParameters.getSceneMode();
    }

    /**
     * Turns the diffused flash off before any driver flash mode is set. The listener must still be
     * set, because closeDiffusedFlash reads its config.
     */
    @Override
    public void setFlashMode(String value) {
        closeDiffusedFlash();
        if (mParameters != null) {
            mParameters.setFlashMode(value);
        }
    }

    public List<Integer> getSupportedPreviewFrameRates() {
        return mParameters == null ? null : mParameters.getSupportedPreviewFrameRates();
    }

    public void setPreviewFrameRate(int fps) {
        mParameters.setPreviewFrameRate(fps);
    }

    public void setRecordingHint(boolean hint) {
        mParameters.setRecordingHint(hint);
    }

    @Override
    public void setCameraMode(int cameraMode) {
        if (mParameters != null) {
            mParameters.setCameraMode(cameraMode);
        }
    }

    @Override
    public void setCaptureMode(String capMode) {
        if (mParameters != null) {
            mParameters.setCaptureMode(capMode);
        }
    }

    public List<String> getSupportedTouchAfAec() {
        return mParameters.getSupportedTouchAfAec();
    }

    public void setTouchAfAec(String value) {
        mParameters.setTouchAfAec(value);
    }

    @Override
    public void setJpegQuality(int quality) {
        mParameters.setJpegQuality(quality);
    }

    public List<String> getSupportedSelectableZoneAf() {
        return mParameters.getSupportedSelectableZoneAf();
    }

    public void setSelectableZoneAf(String value) {
        mParameters.setSelectableZoneAf(value);
    }

    public List<String> getSupportedDenoiseModes() {
        return mParameters.getSupportedDenoiseModes();
    }

    public List<String> getSupportedRedeyeReductionModes() {
        return mParameters.getSupportedRedeyeReductionModes();
    }

    public void setRedeyeReductionMode(String value) {
        mParameters.setRedeyeReductionMode(value);
    }

    public int getMaxSharpness() {
        return mParameters.getMaxSharpness();
    }

    public void setSharpness(int sharpness) {
        mParameters.setSharpness(sharpness);
    }

    public List<String> getSupportedAutoexposure() {
        return mParameters.getSupportedAutoexposure();
    }

    public void setAutoExposure(String value) {
        mParameters.setAutoExposure(value);
    }

    public List<String> getSupportedAntibanding() {
        return mParameters.getSupportedAntibanding();
    }

    public void setAntibanding(String antibanding) {
        mParameters.setAntibanding(antibanding);
    }

    public void setPowerMode(String value) {
        mParameters.setPowerMode(value);
    }

    public void setAutoWhiteBalanceLock(boolean toggle) {
        mParameters.setAutoWhiteBalanceLock(toggle);
    }

    public void setPreviewFormat(int pixel_format) {
        mParameters.setPreviewFormat(pixel_format);
    }

    @Override
    public List<String> getSupportedFlashModes() {
        return mParameters.getSupportedFlashModes();
    }

    public boolean isVideoSnapshotSupported() {
        return mParameters.isVideoSnapshotSupported();
    }

    public int getPreviewFrameRate() {
        return mParameters.getPreviewFrameRate();
    }

    public boolean isAutoExposureLockSupported() {
        return mParameters.isAutoExposureLockSupported();
    }

    public boolean isAutoWhiteBalanceLockSupported() {
        return mParameters.isAutoWhiteBalanceLockSupported();
    }

    @Override
    public List<String> getSupportedSceneModes() {
        return mParameters.getSupportedSceneModes();
    }

    @Override
    public List<String> getSupportedWhiteBalance() {
        return mParameters.getSupportedWhiteBalance();
    }

    public int getMaxNumMeteringAreas() {
        return mParameters.getMaxNumMeteringAreas();
    }

    public int getMaxNumFocusAreas() {
        return mParameters.getMaxNumFocusAreas();
    }

    @Override
    public void setSceneMode(String value) {
        mParameters.setSceneMode(value);
    }

    @Override
    public void set(String key, String value) {
        mParameters.set(key, value);
    }

    @Override
    public String get(String key) {
        return mParameters.get(key);
    }

    @Override
    public String getFocusMode() {
        return mParameters.getFocusMode();
    }

    /**
     * Lists camera ids as strings. Exactly two cameras give "0" and "1"; any other nonzero count
     * gives one id from the first camera's facing, "0" for back and "1" otherwise; no cameras
     * gives null.
     */
    @Override
    public List<String> getTotalCameraId() {
        List<String> apiCameraList = null;
        CameraInfo[] cameraInfos = CameraHolder.instance().getCameraInfo();
        if (cameraInfos != null && cameraInfos.length > 0) {
            apiCameraList = new ArrayList<String>();
            if (cameraInfos.length == 2) {
                apiCameraList.add("0");
                apiCameraList.add("1");
            } else {
                apiCameraList.add((cameraInfos[0].facing == CameraInfo.CAMERA_FACING_BACK ? "0"
                        : "1"));
            }
        }
        return apiCameraList;
    }

    /**
     * Recomputed from the current working copy on each call, unlike the flag cached at
     * construction.
     */
    @Override
    public boolean getFocusAreaSupported() {
        return (mParameters.getMaxNumFocusAreas() > 0
                && isSupported("auto",
                        mParameters.getSupportedFocusModes()));
    }

    /**
     * True when either of the two locks is supported.
     */
    @Override
    public boolean getAeAwLockSupported() {
        return (mParameters.isAutoExposureLockSupported() || mParameters
                .isAutoWhiteBalanceLockSupported());
    }

    @Override
    public List<Size> getSupportedPreviewSizes() {
        return mParameters.getSupportedPreviewSizes();
    }

    /**
     * Returns null once the device reference is gone, as after release.
     */
    @Override
    public android.hardware.Camera getCamera() {
        return mCameraDevice != null ? mCameraDevice.getCamera() : null;
    }

    @Override
    public void set(String key, int value) {
        mParameters.set(key, value);
    }

    @Override
    public int getInt(String key) {
        return mParameters.getInt(key);
    }
}
