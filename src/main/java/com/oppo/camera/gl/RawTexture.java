package com.oppo.camera.gl;

import android.opengl.GLES20;

/**
 * An empty texture that GLCanvas renders into (beginRenderTarget), then draws like any other.
 */
public class RawTexture extends BasicTexture {
    private final boolean mOpaque;

    public RawTexture(int width, int height, boolean opaque) {
        super(width, height);
        mOpaque = opaque;
    }

    @Override
    public boolean isOpaque() {
        return mOpaque;
    }

    @Override
    public boolean isFlippedVertically() {
        return true;
    }

    @Override
    protected boolean onBind(GLCanvas canvas) {
        if (mLoaded) {
            return true;
        }
        mId = generateTextureId();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mId);
        setTextureParameters(GLES20.GL_TEXTURE_2D);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mWidth, mHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        mLoaded = true;
        return true;
    }
}
