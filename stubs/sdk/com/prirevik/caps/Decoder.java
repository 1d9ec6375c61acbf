package com.prirevik.caps;

import com.prirevik.base.Size;

/**
 * Stand-in for the imaging SDK's decoder: the source picture of a Session. The stand-in holds it as ARGB
 * pixels, decoded on first use; a committed filter replaces them with its result.
 */
public abstract class Decoder {
    private int[] mPixels;
    private int[] mBeforeLastFilter;

    public abstract Size getDimensions();

    /** The picture as ARGB pixels of getDimensions(). */
    protected abstract int[] decodePixels();

    public int[] getPixels() {
        if (mPixels == null) {
            mPixels = decodePixels();
        }
        return mPixels;
    }

    /** The picture scaled (nearest pixel) to width x height. */
    public int[] getPixels(int width, int height) {
        int[] src = getPixels();
        int sw = getDimensions().getWidth();
        int sh = getDimensions().getHeight();
        if (sw == width && sh == height) {
            return src.clone();
        }
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            int sy = y * sh / height;
            for (int x = 0; x < width; x++) {
                out[y * width + x] = src[sy * sw + x * sw / width];
            }
        }
        return out;
    }

    /** Replaces the picture by a filter's result of the same size. */
    public void applyFilter(int[] filtered) {
        mBeforeLastFilter = getPixels();
        mPixels = filtered;
    }

    void removeLastFilter() {
        if (mBeforeLastFilter != null) {
            mPixels = mBeforeLastFilter;
            mBeforeLastFilter = null;
        }
    }
}
