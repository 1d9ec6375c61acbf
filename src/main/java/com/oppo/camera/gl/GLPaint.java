package com.oppo.camera.gl;

/**
 * The colour GLCanvas.drawLine draws with.
 */
public class GLPaint {
    private int mColor = 0;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }
}
