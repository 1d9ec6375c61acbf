package com.oppo.camera.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * The external (GL_TEXTURE_EXTERNAL_OES) texture a SurfaceTexture streams camera frames into. Its
 * name exists from construction, so the SurfaceTexture can be made before the GL thread runs.
 */
public class ExtTexture extends BasicTexture {

    public ExtTexture() {
        super(0, 0);
        mId = generateTextureId();
    }

    @Override
    public int getTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    @Override
    protected boolean onBind(GLCanvas canvas) {
        if (!mLoaded) {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mId);
            setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            mLoaded = true;
        }
        return mId != 0;
    }
}
