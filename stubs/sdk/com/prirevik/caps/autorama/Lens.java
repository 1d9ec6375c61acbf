package com.prirevik.caps.autorama;

/**
 * Stand-in for the imaging SDK's camera lens model: focal lengths and optical centre in pixels, six
 * distortion coefficients, and the image size they refer to.
 */
public class Lens {
    final int mFocalX, mFocalY, mCenterX, mCenterY;
    final float[] mDistortion;
    final int mWidth, mHeight;

    public Lens(int focalX, int focalY, int centerX, int centerY, float k1, float k2, float k3, float p1,
            float p2, float k4, int width, int height) {
        mFocalX = focalX;
        mFocalY = focalY;
        mCenterX = centerX;
        mCenterY = centerY;
        mDistortion = new float[] {k1, k2, k3, p1, p2, k4};
        mWidth = width;
        mHeight = height;
    }
}
