package com.oppo.camera;

import android.content.SharedPreferences;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.util.Log;

import com.oppo.camera.device.CameraParameters;

import java.util.List;

/**
 * Static helpers for camera preferences: the preferred camera id, the local preference version,
 * video quality and duration, picture size.
 */
public class CameraSettings {
    private static final String TAG = "CameraSettings";

    public static final String KEY_CAMERA_ID = "pref_camera_id_key";
    public static final String KEY_LOCAL_VERSION = "pref_local_version_key";
    public static final int CURRENT_LOCAL_VERSION = 1;
    /** Longest video an MMS can carry. */
    private static final int MMS_VIDEO_DURATION = 30;

    private CameraSettings() {
    }

    public static int readPreferredCameraId(SharedPreferences pref) {
        return Integer.parseInt(pref.getString(KEY_CAMERA_ID, "0"));
    }

    public static void writePreferredCameraId(SharedPreferences pref, int cameraId) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_CAMERA_ID, Integer.toString(cameraId));
        editor.apply();
    }

    /**
     * Local (per camera) preferences written by an older version are dropped, then the current
     * version is recorded.
     */
    public static void upgradeLocalPreferences(SharedPreferences pref) {
        int version;
        try {
            version = pref.getInt(KEY_LOCAL_VERSION, 0);
        } catch (Exception ex) {
            version = 0;
        }
        if (version == CURRENT_LOCAL_VERSION) {
            return;
        }
        SharedPreferences.Editor editor = pref.edit();
        if (version != 0) {
            editor.clear();
        }
        editor.putInt(KEY_LOCAL_VERSION, CURRENT_LOCAL_VERSION);
        editor.apply();
    }

    /**
     * The given quality when the camera has a profile for it, otherwise the camera's highest
     * quality.
     */
    public static String getDefaultVideoQuality(int cameraId, String defaultQuality) {
        try {
            if (CamcorderProfile.hasProfile(cameraId, Integer.valueOf(defaultQuality))) {
                return defaultQuality;
            }
            return Integer.toString(CamcorderProfile.QUALITY_HIGH);
        } catch (Exception e) {
            Log.e(TAG, "getDefaultVideoQuality failed: " + e);
            return defaultQuality;
        }
    }

    /** Longest video for a duration setting, in ms; 0 means no limit. */
    public static int getVidoeDurationInMillis(String quality) {
        if ("mms".equals(quality)) {
            return MMS_VIDEO_DURATION * 1000;
        }
        return 0;
    }

    /** Sets the picture size named by "WxH" when it is supported; false when it is not. */
    public static boolean setCameraPictureSize(String candidate, List<Size> supported, CameraParameters parameters) {
        int index = candidate.indexOf('x');
        if (index == -1 || supported == null) {
            return false;
        }
        int width = Integer.parseInt(candidate.substring(0, index));
        int height = Integer.parseInt(candidate.substring(index + 1));
        for (Size size : supported) {
            if (size.width == width && size.height == height) {
                parameters.setPictureSize(width, height);
                return true;
            }
        }
        return false;
    }
}
