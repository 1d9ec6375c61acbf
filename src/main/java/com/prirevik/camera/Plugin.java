package com.prirevik.camera;

/**
 * Receives the preview frames of a FeatureCamera it is added to (FeatureCamera.addPlugin).
 */
public interface Plugin {

    /** The callback for the frames, or null when the plugin wants none. */
    Camera.ImageCallback getImageCallback();
}
