package com.oppo.camera;

/**
 * Marker interface shared by the camera classes; it declares no members.
 */
public interface CameraConstant {
}
