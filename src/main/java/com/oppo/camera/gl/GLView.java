package com.oppo.camera.gl;

import android.graphics.Rect;

/**
 * A pane drawn by the GL root on each frame. Subclasses override render and call the super
 * methods as they need.
 */
public class GLView {
    protected final Rect mBounds = new Rect();

    public GLView() {
    }

    public void layout(int left, int top, int right, int bottom) {
        mBounds.set(left, top, right, bottom);
    }

    protected void render(GLCanvas canvas) {
        renderBackground(canvas);
    }

    protected void renderBackground(GLCanvas canvas) {
    }
}
