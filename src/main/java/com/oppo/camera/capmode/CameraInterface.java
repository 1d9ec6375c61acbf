package com.oppo.camera.capmode;

import android.content.SharedPreferences;
import android.hardware.Camera;

/**
 * What a capture mode (built in or loaded from a plug-in) may ask of the camera activity. Every
 * mode is constructed with it; the capture steps of CapModeBase call the *Process members around
 * the mode's own hooks.
 */
public interface CameraInterface {
    SharedPreferences getSharedPreferences();

    SharedPreferences getGlobalSharedPreferences();

    /**
     * @return false when no picture can be taken now; the capture is then dropped.
     */
    boolean beforeCaptureProcess();

    void afterCaptureProcess();

    void beforeShutterCallbackProcess();

    void shutterCallbackProcess();

    void afterShutterCallbackProcess();

    void beforePictureCallbackProcess(byte[] data, Camera camera);

    void pictureCallbackProcess(byte[] data, Camera camera);

    void afterPictureCallbackProcess(byte[] data, Camera camera);

    void captureProcess(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback postview, Camera.PictureCallback jpeg);

    void startRotateCamera();

    void startFaceDetection();

    void stopFaceDetection();

    void startPreview();

    void stopPreview();

    void startVoiceRec();

    String getProjectName();

    boolean isMtkPlatform();

    boolean isQualPlatform();

    boolean isFromMainMenuApp();

    /**
     * @return one of the CapModeBase state constants.
     */
    int getCameraState();

    /**
     * @return one of the CapModeBase.CAMERA_CAPTURE_TYPE_* constants.
     */
    int getCameraCaptureType();

    int getCurrentOrientation();

    void animateTakePicture();

    void playShutterSound();

    void setBurstCaptureEnable(boolean enable);

    long getAvailableStorage();
}
