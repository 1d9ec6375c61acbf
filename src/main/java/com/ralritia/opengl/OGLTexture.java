/*
 * Wraps one OpenGL ES 2.0 texture name together with its image size and its allocated surface
 * size. The two public constructors generate a 2D texture, bind it, and set linear filtering and
 * edge clamping. The first then allocates empty storage in the caller's formats, and the second
 * allocates RGBA storage and fills it from a Bitmap. CreateForSurfaceTexture instead binds an
 * external OES texture and leaves all four sizes at 0. Every GL call here acts on the current
 * context, so construction and deleteTexture must run on a thread that has one, and each
 * constructor leaves its texture bound.
 */
package com.ralritia.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class OGLTexture {

    protected int mWidth = 0;
    protected int mHeight = 0;
    protected int mWidthTex = 0;
    protected int mHeightTex = 0;
    protected int mTextureID = 0;

    public OGLTexture(int width, int height, int internalFormat, int format) {
        IntBuffer texIDBuf = IntBuffer.wrap(new int[1]);
        GLES20.glGenTextures(1, texIDBuf);
        mTextureID = texIDBuf.get(0);
        
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID);
        // Uploaded pixel rows are read as starting on 4-byte boundaries.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);

        // Use bilinear filtering
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Clamp texture coordinates to the edge instead of repeating
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Create the empty texture image on the graphics card
        mWidth = width;
        mHeight = height;
        // The surface size equals the image size here, so convertTexCoords' ratios come out as 1
        // and coordinates pass through unchanged.
        mWidthTex = mWidth;
        mHeightTex = mHeight;

        // A null data pointer allocates level-0 storage with undefined contents; no mipmaps are
        // made, which the non-mipmap min filter above allows.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, mWidthTex, mHeightTex, 0,
                            format, GLES20.GL_UNSIGNED_BYTE, null);
    }

    public OGLTexture(Bitmap image) {
        IntBuffer texIDBuf = IntBuffer.wrap(new int[1]);
        GLES20.glGenTextures(1, texIDBuf);
        mTextureID = texIDBuf.get(0);
        
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);

        // Use bilinear filtering
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Clamp texture coordinates to the edge instead of repeating
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Create the empty texture image on the graphics card
        mWidth = image.getWidth();
        mHeight = image.getHeight();
        mWidthTex = mWidth;
        mHeightTex = mHeight;

        // Storage is RGBA whatever the bitmap's config, then texSubImage2D copies the pixels into
        // level 0 at offset 0,0.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mWidthTex, mHeightTex, 0,
                            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        // Copy the bitmap pixels into it
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, image);
    }

    /**
     * Leaves every field at 0 for the factory below to fill in.
     */
    protected OGLTexture() {
    }

    public static OGLTexture CreateForSurfaceTexture() {
        OGLTexture oglTexture = new OGLTexture();

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // External OES textures get no glTexImage2D storage, so unlike the constructors no image
        // is allocated and the sizes stay 0.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);

        // Use bilinear filtering
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Clamp texture coordinates to the edge instead of repeating
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        oglTexture.mTextureID = textures[0];

        return oglTexture;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getSurfaceWidth() {
        return mWidthTex;
    }

    public int getSurfaceHeight() {
        return mHeightTex;
    }

    public int getTextureID() {
        return mTextureID;
    }

    /**
     * Delete this texture
     */
    public void deleteTexture() {
        // mTextureID keeps the old value afterwards, and GL may hand that name out again to a
        // later glGenTextures.
        int[] texturesIDs = new int[] {mTextureID};
        GLES20.glDeleteTextures(1, texturesIDs, 0);
    }
    
    /**
     * Scales texture coordinates by the ratio of the image size to the texture surface size.
     */
    public FloatBuffer convertTexCoords(float[] texCoords) {
        final int FLOAT_SIZE_BYTES = 4;
        // Direct, native-order storage so GL calls such as glVertexAttribPointer can read it.
        FloatBuffer fb = 
            ByteBuffer.allocateDirect(texCoords.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // For example, with mWidth 640 and mWidthTex 1024, xRatio is 0.625 and an s of 1.0 maps to
        // 0.625.
        float xRatio = (float) mWidth / mWidthTex;
        float yRatio = (float) mHeight / mHeightTex;
        // Input is read as interleaved (s, t) pairs; absolute puts leave the buffer's position at
        // 0, so it is ready to read from the start.
        for (int i = 0; i < texCoords.length; i += 2) {
            fb.put(i, texCoords[i] * xRatio);
            fb.put(i + 1, texCoords[i + 1] * yRatio);
        }
        return fb;
    }
}
