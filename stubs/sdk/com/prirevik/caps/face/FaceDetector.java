package com.prirevik.caps.face;

import android.graphics.Bitmap;

import com.prirevik.base.Image;

/**
 * Stand-in for the imaging SDK's face detector, handing on to the platform's android.media.FaceDetector
 * (which finds faces, by their eyes, in an RGB_565 bitmap of even width).
 */
public class FaceDetector {
    public static final int FEATURE_FACE = 1;

    private final int mMaxFaces;
    private int mFeatures;

    FaceDetector(int maxFaces) {
        mMaxFaces = maxFaces;
    }

    public int getDetectableFeatures() {
        return FEATURE_FACE;
    }

    public void setFeaturesToDetect(int features) {
        mFeatures = features;
    }

    public FaceCollection detectFaces(Image image) {
        int w = image.getDimensions().getWidth() & ~1;
        int h = image.getDimensions().getHeight();
        android.media.FaceDetector.Face[] faces = new android.media.FaceDetector.Face[mMaxFaces];
        if ((mFeatures & FEATURE_FACE) == 0 || w == 0 || h == 0) {
            return new FaceCollection(faces, 0);
        }
        int[] argb = image.toArgb();
        int fullWidth = image.getDimensions().getWidth();
        Bitmap bitmap = Bitmap.createBitmap(argb, 0, fullWidth, w, h, Bitmap.Config.RGB_565);
        int found = new android.media.FaceDetector(w, h, mMaxFaces).findFaces(bitmap, faces);
        return new FaceCollection(faces, found);
    }
}
