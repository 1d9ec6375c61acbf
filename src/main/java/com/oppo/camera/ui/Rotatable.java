package com.oppo.camera.ui;

/**
 * A view that turns its content to the device orientation (degrees, 0/90/180/270).
 */
public interface Rotatable {
    public void setOrientation(int degree, boolean animation);
}
