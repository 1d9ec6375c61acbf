package com.oppo.camera.gl;

import android.graphics.Color;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * A 2D canvas on OpenGL ES 2.0, in view coordinates (origin top left, y down). It keeps a matrix
 * and an alpha that save/restore stack, draws textures (2D and external), filled rectangles and
 * lines, and can render into a RawTexture. Made and used on the GL thread only.
 */
public class GLCanvas {
    private static final String TAG = "GLCanvas";

    private static final String VERTEX_SHADER =
            "uniform mat4 uMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec2 aPosition;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMatrix * vec4(aPosition, 0.0, 1.0);\n"
            + "  vTexCoord = (uTexMatrix * vec4(aPosition, 0.0, 1.0)).xy;\n"
            + "}\n";
    private static final String TEXTURE_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform float uAlpha;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord) * uAlpha;\n"
            + "}\n";
    private static final String OES_TEXTURE_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "uniform float uAlpha;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord) * uAlpha;\n"
            + "}\n";
    private static final String COLOR_SHADER =
            "precision mediump float;\n"
            + "uniform vec4 uColor;\n"
            + "void main() {\n"
            + "  gl_FragColor = uColor;\n"
            + "}\n";

    // unit square as a triangle strip, then the two ends of a unit line
    private static final float[] VERTICES = {0, 0, 1, 0, 0, 1, 1, 1, 0, 0, 1, 1};
    private static final int OFFSET_FILL_RECT = 0;
    private static final int OFFSET_DRAW_LINE = 4;

    private static final ArrayList<Integer> sRecycledTextures = new ArrayList<Integer>();

    private final Program mTextureProgram;
    private final Program mOesProgram;
    private final Program mColorProgram;
    private final FloatBuffer mVertices;

    private final float[] mProjection = new float[16];
    private float[] mMatrix = new float[16];
    private float mAlpha = 1f;
    private final ArrayList<float[]> mMatrixStack = new ArrayList<float[]>();
    private final ArrayList<Float> mAlphaStack = new ArrayList<Float>();

    private final ArrayList<RawTexture> mTargetStack = new ArrayList<RawTexture>();
    private final ArrayList<float[]> mProjectionStack = new ArrayList<float[]>();
    private final int[] mFrameBuffer = new int[1];

    private int mScreenWidth;
    private int mScreenHeight;

    private final float[] mTemp = new float[32];
    private final float[] mTexMatrix = new float[16];

    private static class Program {
        final int id;
        final int matrix;
        final int texMatrix;
        final int position;
        final int alpha;
        final int color;

        Program(String fragmentShader) {
            id = GLES20.glCreateProgram();
            GLES20.glAttachShader(id, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(id, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
            GLES20.glLinkProgram(id);
            matrix = GLES20.glGetUniformLocation(id, "uMatrix");
            texMatrix = GLES20.glGetUniformLocation(id, "uTexMatrix");
            position = GLES20.glGetAttribLocation(id, "aPosition");
            alpha = GLES20.glGetUniformLocation(id, "uAlpha");
            color = GLES20.glGetUniformLocation(id, "uColor");
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "shader: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public GLCanvas() {
        mTextureProgram = new Program(TEXTURE_SHADER);
        mOesProgram = new Program(OES_TEXTURE_SHADER);
        mColorProgram = new Program(COLOR_SHADER);
        mVertices = ByteBuffer.allocateDirect(VERTICES.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mVertices.put(VERTICES).position(0);
        Matrix.setIdentityM(mMatrix, 0);
        Matrix.setIdentityM(mProjection, 0);
    }

    /** Sets the screen size; the matrix turns view coordinates (y down) into GL ones. */
    public void setSize(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
        GLES20.glViewport(0, 0, width, height);
        Matrix.orthoM(mProjection, 0, 0, width, 0, height, -1, 1);
        Matrix.setIdentityM(mMatrix, 0);
        Matrix.translateM(mMatrix, 0, 0, height, 0);
        Matrix.scaleM(mMatrix, 0, 1, -1, 1);
        mAlpha = 1f;
    }

    /** Deletes the textures recycled since the last frame; the GL root calls it per frame. */
    public void deleteRecycledResources() {
        synchronized (sRecycledTextures) {
            int n = sRecycledTextures.size();
            if (n == 0) return;
            int[] ids = new int[n];
            for (int i = 0; i < n; i++) {
                ids[i] = sRecycledTextures.get(i);
            }
            sRecycledTextures.clear();
            GLES20.glDeleteTextures(n, ids, 0);
        }
    }

    static void recycleTexture(int id) {
        synchronized (sRecycledTextures) {
            sRecycledTextures.add(id);
        }
    }

    public void clearBuffer() {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void save() {
        mMatrixStack.add(mMatrix.clone());
        mAlphaStack.add(mAlpha);
    }

    public void restore() {
        int last = mMatrixStack.size() - 1;
        if (last < 0) return;
        mMatrix = mMatrixStack.remove(last);
        mAlpha = mAlphaStack.remove(last);
    }

    public void translate(float x, float y) {
        Matrix.translateM(mMatrix, 0, x, y, 0);
    }

    public void scale(float sx, float sy, float sz) {
        Matrix.scaleM(mMatrix, 0, sx, sy, sz);
    }

    /**
     * Turns the drawing by angle degrees about the axis (x, y, z) through the current origin, then
     * projects it back onto the XOY plane in perspective, seen from (eyeX, eyeY, depth).
     */
    public void rotateProjectionToXOY(float angle, float x, float y, float z,
            float eyeX, float eyeY, float depth) {
        float[] projection = new float[16];
        Matrix.setIdentityM(projection, 0);
        projection[10] = 0;           // flatten onto z = 0
        projection[11] = -1f / depth; // w = 1 - z / depth
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, eyeX, eyeY, 0);
        Matrix.multiplyMM(mTemp, 0, m, 0, projection, 0);
        Matrix.translateM(mTemp, 0, -eyeX, -eyeY, 0);
        Matrix.rotateM(mTemp, 0, angle, x, y, z);
        Matrix.multiplyMM(m, 0, mMatrix, 0, mTemp, 0);
        mMatrix = m;
    }

    /** Draws into texture until endRenderTarget; the texture's coordinates start at the origin. */
    public void beginRenderTarget(RawTexture texture) {
        save();
        mProjectionStack.add(mProjection.clone());
        mTargetStack.add(texture);
        bindTarget(texture);
    }

    public void endRenderTarget() {
        int last = mTargetStack.size() - 1;
        if (last < 0) return;
        mTargetStack.remove(last);
        System.arraycopy(mProjectionStack.remove(last), 0, mProjection, 0, 16);
        bindTarget(last > 0 ? mTargetStack.get(last - 1) : null);
        restore();
    }

    private void bindTarget(RawTexture texture) {
        if (texture == null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, mScreenWidth, mScreenHeight);
            return;
        }
        if (mFrameBuffer[0] == 0) {
            GLES20.glGenFramebuffers(1, mFrameBuffer, 0);
        }
        texture.onBind(this);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture.getId(), 0);
        GLES20.glViewport(0, 0, texture.getWidth(), texture.getHeight());
        Matrix.orthoM(mProjection, 0, 0, texture.getWidth(), 0, texture.getHeight(), -1, 1);
        Matrix.setIdentityM(mMatrix, 0);
    }

    public void drawTexture(BasicTexture texture, int x, int y, int width, int height) {
        Matrix.setIdentityM(mTexMatrix, 0);
        if (texture.isFlippedVertically()) {
            Matrix.translateM(mTexMatrix, 0, 0, 1, 0);
            Matrix.scaleM(mTexMatrix, 0, 1, -1, 1);
        }
        drawTexture(texture, mTexMatrix, x, y, width, height, false);
    }

    /**
     * Draws a texture with the given texture transform (as SurfaceTexture gives it, whose texture
     * coordinates start at the bottom left of the picture).
     */
    public void drawTexture(BasicTexture texture, float[] mtx, int x, int y, int width, int height) {
        drawTexture(texture, mtx, x, y, width, height, true);
    }

    private void drawTexture(BasicTexture texture, float[] texMatrix, int x, int y,
            int width, int height, boolean bottomUp) {
        if (width <= 0 || height <= 0 || !texture.onBind(this)) return;
        boolean external = texture.getTarget() == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        Program program = external ? mOesProgram : mTextureProgram;
        GLES20.glUseProgram(program.id);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(texture.getTarget(), texture.getId());
        GLES20.glUniform1f(program.alpha, mAlpha);
        GLES20.glUniformMatrix4fv(program.texMatrix, 1, false, texMatrix, 0);
        setBlend(mAlpha < 0.999f || !texture.isOpaque());
        if (bottomUp) {
            draw(program, GLES20.GL_TRIANGLE_STRIP, OFFSET_FILL_RECT, 4, x, y + height, width, -height);
        } else {
            draw(program, GLES20.GL_TRIANGLE_STRIP, OFFSET_FILL_RECT, 4, x, y, width, height);
        }
    }

    public void fillRect(float x, float y, float width, float height, int color) {
        setColor(color);
        draw(mColorProgram, GLES20.GL_TRIANGLE_STRIP, OFFSET_FILL_RECT, 4, x, y, width, height);
    }

    public void drawLine(float x1, float y1, float x2, float y2, GLPaint paint) {
        setColor(paint.getColor());
        GLES20.glLineWidth(1f);
        draw(mColorProgram, GLES20.GL_LINES, OFFSET_DRAW_LINE, 2, x1, y1, x2 - x1, y2 - y1);
    }

    private void setColor(int color) {
        float a = Color.alpha(color) / 255f * mAlpha;
        GLES20.glUseProgram(mColorProgram.id);
        // premultiplied, as the blend function expects
        GLES20.glUniform4f(mColorProgram.color, Color.red(color) / 255f * a,
                Color.green(color) / 255f * a, Color.blue(color) / 255f * a, a);
        setBlend(a < 0.999f);
    }

    private void setBlend(boolean blend) {
        if (blend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    // Draws count vertices from offset, the unit shape scaled to (w, h) and moved to (x, y).
    private void draw(Program program, int mode, int offset, int count,
            float x, float y, float w, float h) {
        float[] model = mTemp;
        System.arraycopy(mMatrix, 0, model, 0, 16);
        Matrix.translateM(model, 0, x, y, 0);
        Matrix.scaleM(model, 0, w, h, 1);
        Matrix.multiplyMM(model, 16, mProjection, 0, model, 0);
        GLES20.glUniformMatrix4fv(program.matrix, 1, false, model, 16);
        if (program == mColorProgram) {
            Matrix.setIdentityM(mTexMatrix, 0);
            GLES20.glUniformMatrix4fv(program.texMatrix, 1, false, mTexMatrix, 0);
        }
        mVertices.position(offset * 2);
        GLES20.glVertexAttribPointer(program.position, 2, GLES20.GL_FLOAT, false, 8, mVertices);
        GLES20.glEnableVertexAttribArray(program.position);
        GLES20.glDrawArrays(mode, 0, count);
        GLES20.glDisableVertexAttribArray(program.position);
    }
}
