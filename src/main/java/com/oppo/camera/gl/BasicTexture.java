package com.oppo.camera.gl;

import android.opengl.GLES20;

/**
 * A GL texture of a given size. The texture name is taken from a counter (OpenGL ES 2.0 accepts
 * names that glGenTextures did not hand out), so a texture can be named off the GL thread, as
 * SurfaceTexture needs. Subclasses upload their content in onBind, on the GL thread.
 */
public abstract class BasicTexture {
    private static int sNextId = 1;

    protected int mId = 0;
    protected int mWidth;
    protected int mHeight;
    protected boolean mLoaded = false;

    protected BasicTexture(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    protected static synchronized int generateTextureId() {
        return sNextId++;
    }

    public int getId() {
        return mId;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /** The GL target the texture binds to. */
    public int getTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    /** True when row 0 of the texture is the bottom of the picture (render targets). */
    public boolean isFlippedVertically() {
        return false;
    }

    public boolean isOpaque() {
        return true;
    }

    /** Makes sure the texture exists and holds its content; called on the GL thread. */
    protected abstract boolean onBind(GLCanvas canvas);

    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        canvas.drawTexture(this, x, y, w, h);
    }

    /** Frees the texture; the GL name is deleted on the GL thread at the next frame. */
    public void recycle() {
        if (mId != 0) {
            GLCanvas.recycleTexture(mId);
            mId = 0;
        }
        mLoaded = false;
    }

    protected void setTextureParameters(int target) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    }
}
