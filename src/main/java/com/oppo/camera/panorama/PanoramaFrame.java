package com.oppo.camera.panorama;

import com.prirevik.base.Buffer;
import com.prirevik.base.Image;
import com.prirevik.caps.autorama.Transform;

/**
 * One frame kept for stitching: its image (a preview frame) or its JPEG buffer (a picture frame),
 * its transform against the anchor frame, and the sweep number it was kept at.
 */
public class PanoramaFrame {
    public Image mImage;
    private Transform mTransform;
    private int mId;
    private Buffer mBuffer;

    public PanoramaFrame(Image image, Transform transform, int id) {
        mImage = image;
        mTransform = transform;
        mId = id;
    }

    public Transform getTransform() {
        return mTransform;
    }

    public int getId() {
        return mId;
    }

    public void setBuffer(Buffer buffer) {
        mBuffer = buffer;
    }
}
