package com.oppo.camera.ui.preview;

/**
 * The preview screen nail as the camera UI hands it out (CameraUIInterface.getCameraScreenNail).
 */
public interface CameraScreenNailInterface {
}
