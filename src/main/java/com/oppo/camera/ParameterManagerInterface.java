/*
 * Declares the operations camera code uses to read and change the parameters of an
 * android.hardware.Camera: supported and current sizes, focus, flash, scene and white-balance
 * modes, zoom, exposure lock, ZSL and capture modes, and focus and metering areas.
 * updateParametersToFrameWork and getCamera tie the calls to the framework camera object.
 */
package com.oppo.camera;

import android.hardware.Camera;
import android.hardware.Camera.Size;

import java.util.List;

public interface ParameterManagerInterface {
    List<Size> getSupportedPreviewSizes();
    List<Size> getSupportedPictureSizes();
    Size getPreviewSize();
    Size getPictureSize();
    List<String> getSupportedFocusModes();
    String getFocusMode();
    int getMaxZoom();
    List<Integer> getZoomRatios();
    List<String> getSupportedFlashModes();
    List<String> getTotalCameraId();
    String getFlashMode();
    boolean getFocusAreaSupported();
    boolean getAeAwLockSupported();
    List<String> getSupportedWhiteBalance();
    List<String> getSupportedSceneModes();
    String getSceneMode();
    void setCameraMode(int mode);
    void setFlashMode(String flash);
    void setSceneMode(String scene);
    void setFocusMode(String focusmode);
    void setPreviewSize(int width, int height);
    void setPictureSize(int width, int height);
    void setJpegQuality(int quality);
    void setAutoExposureLock(boolean toggle);
    void setZoom(int value);
    /**
     * get, getInt and the two set overloads reach parameters by string key, for values that have
     * no dedicated method.
     */
    int getInt(String key);
    String get(String key);
    void set(String key, int value);
    void set(String key, String value);
    void updateParametersToFrameWork();
    Camera getCamera();
    boolean isZslMode();
    void setZSLMode(String zsl_mode);
    void resetCameraParmater();
    void setCaptureMode(String mode);
    void setCameraParameters(int cameraState);
    void setMeteringAreas(List<Camera.Area> meterings);
    void setFocusParameters(List<Camera.Area> focuses, List<Camera.Area> meterings);
}
