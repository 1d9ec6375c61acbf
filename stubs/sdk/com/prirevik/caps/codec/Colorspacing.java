package com.prirevik.caps.codec;

/**
 * Stand-in for the imaging SDK's JPEG chroma subsampling choice.
 */
public enum Colorspacing {
    YUV420(0), YUV422(1), YUV444(2);

    private final int mValue;

    Colorspacing(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }
}
