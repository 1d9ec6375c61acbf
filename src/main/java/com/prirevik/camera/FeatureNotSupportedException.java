package com.prirevik.camera;

/**
 * Thrown when a feature is set on a camera that cannot support it.
 */
public class FeatureNotSupportedException extends RuntimeException {

    public FeatureNotSupportedException() {
        super();
    }
}
