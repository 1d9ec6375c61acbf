/*
 * Contract shared by the capture modes: lifecycle hooks, swapping the camera device, steps before
 * snapping and recording, picture and shutter callbacks, and capture-mode changes.
 */
package com.oppo.camera.mode;

import android.content.res.Configuration;
import android.hardware.Camera;
import android.location.Location;

import com.oppo.camera.device.CameraManager;

public interface CameraModeInterface {
    
    public void initCameraMode();
	
    public void setCameraDevice(CameraManager.CameraProxy camera);

    public Camera.PictureCallback getPictureCallback(Location loc);
	
    public void onResume();

    public void onPause();

    public void onStop();

    public void onDestroy();

    public void onConfigurationChanged(Configuration newConfig);
	
    public void doBeforeSnapping();
	
    public void doBeforeRecording();

    public void setOrientation(int orientation);

    /**
     * AudioCamera, CommonCamera and FaceBeautyCamera each forward these bytes to their data
     * callback with command 2.
     */
    public void onPictureTakenCallback(byte[] data, Camera camera);

    public void onShutter();
	
    public void onCaptureModeChanged(String newCaptureMode);

    public boolean onBackPressed();

    public boolean stopTakePicture();
	
    public boolean needCaptureAnimation();
}
