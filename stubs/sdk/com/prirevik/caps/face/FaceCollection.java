package com.prirevik.caps.face;

import android.media.FaceDetector;

/**
 * Stand-in for the imaging SDK's detected faces.
 */
public class FaceCollection {
    private final FaceDetector.Face[] mFaces;
    private final int mSize;

    FaceCollection(FaceDetector.Face[] faces, int size) {
        mFaces = faces;
        mSize = size;
    }

    public int getSize() {
        return mSize;
    }
}
