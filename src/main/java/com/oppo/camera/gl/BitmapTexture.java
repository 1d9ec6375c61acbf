package com.oppo.camera.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A texture holding a bitmap, uploaded on first draw.
 */
public class BitmapTexture extends BasicTexture {
    private final Bitmap mBitmap;

    public BitmapTexture(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        mBitmap = bitmap;
    }

    @Override
    public boolean isOpaque() {
        return !mBitmap.hasAlpha();
    }

    @Override
    protected boolean onBind(GLCanvas canvas) {
        if (mLoaded) {
            return true;
        }
        if (mBitmap.isRecycled()) {
            return false;
        }
        mId = generateTextureId();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mId);
        setTextureParameters(GLES20.GL_TEXTURE_2D);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
        mLoaded = true;
        return true;
    }
}
