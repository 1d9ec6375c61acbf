/*
 * Declares the hooks a video recording host supplies: caller-app result handling, location, camera
 * config and orientation, steps before and after starting recording or taking a picture during
 * video, and the raw picture-data callback.
 */
package com.oppo.camera.videorec;

import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;

import com.oppo.camera.ui.CameraConfig;

public interface VideoRecInterface {
    boolean isFromOtherAppEx();

    void onBackPressed();

    Location getCurrentLocation();

    void setResultEx(int resultCode, Intent data);

    public CameraConfig getCameraConfig();

    void stopVideoRecordingProcess(boolean onlyStopVideoRecording);

    void afterstartVideoRecordingPro();
    boolean beforeStartVideoRecordingPro();
    boolean beforeVideoTakePicture();
    void afterVideoTakePicture();
    int getCameraOrientation();
    void pictureVideoCallbackProcess(byte[] pictureData, Camera camera);
}
