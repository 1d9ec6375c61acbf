package com.oppo.camera.gl;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.oppo.camera.ui.preview.CameraScreenNail;

/**
 * Owns the SurfaceTexture the camera previews into and the external texture behind it, and draws
 * the latest frame (with the 3x3 assistant grid when asked). Subclasses hear of new frames in
 * onFrameAvailable. The fields are the subclass's too: it sets mLock and mListener.
 */
public abstract class SurfaceTextureScreenNail implements SurfaceTexture.OnFrameAvailableListener {
    private static final int GRID_COLOR = 0x80FFFFFF;

    /** Lets a mode copy the preview into a texture its own way; true when it did. */
    public interface SurfaceTextureInterface {
        boolean copyTexture(GLCanvas canvas, RawTexture texture);
    }

    protected Object mLock = new Object();
    protected CameraScreenNail.Listener mListener;
    protected Context mContext;
    protected ExtTexture mExtTexture;
    protected SurfaceTextureInterface mSurfaceTextureInterface;
    protected boolean mbRecordingFlag = false;

    private SurfaceTexture mSurfaceTexture;
    private int mWidth;
    private int mHeight;
    private boolean mbNeedDrawLine = false;
    private final float[] mTransform = new float[16];
    private final GLPaint mLinePaint = new GLPaint();

    public SurfaceTextureScreenNail() {
        mLinePaint.setColor(GRID_COLOR);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /** Makes the SurfaceTexture at the set size; a texture kept by releaseOnlySurfaceTexture is reused. */
    public void acquireSurfaceTexture() {
        if (mExtTexture == null) {
            mExtTexture = new ExtTexture();
        }
        mExtTexture.setSize(mWidth, mHeight);
        mSurfaceTexture = new SurfaceTexture(mExtTexture.getId());
        mSurfaceTexture.setDefaultBufferSize(mWidth, mHeight);
        mSurfaceTexture.setOnFrameAvailableListener(this);
    }

    public void acquireSurfaceTexture(GLCanvas canvas) {
        acquireSurfaceTexture();
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    /** Releases the SurfaceTexture and its texture. */
    public void releaseSurfaceTexture() {
        releaseTexture();
        if (mExtTexture != null) {
            mExtTexture.recycle();
            mExtTexture = null;
        }
    }

    /**
     * Releases the SurfaceTexture only, as recording starts (the preview goes to another surface);
     * the recording flag stays set until the first frame after it.
     */
    public void releaseOnlySurfaceTexture() {
        releaseTexture();
        setRecordingFlag(true);
    }

    private void releaseTexture() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.setOnFrameAvailableListener(null);
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setRecordingFlag(boolean flag) {
        mbRecordingFlag = flag;
    }

    public void setNeedDrawLine(boolean need) {
        mbNeedDrawLine = need;
    }

    /** Latches the newest frame and draws it in the rectangle (GL thread). */
    public void draw(GLCanvas canvas, int x, int y, int width, int height) {
        synchronized (mLock) {
            if (mSurfaceTexture == null || mExtTexture == null) {
                return;
            }
            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(mTransform);
            canvas.drawTexture(mExtTexture, mTransform, x, y, width, height);
            if (mbNeedDrawLine) {
                for (int i = 1; i < 3; i++) {
                    float lineX = x + width * i / 3f;
                    float lineY = y + height * i / 3f;
                    canvas.drawLine(lineX, y, lineX, y + height, mLinePaint);
                    canvas.drawLine(x, lineY, x + width, lineY, mLinePaint);
                }
            }
        }
    }

    /** The screen nail is not drawn in this frame. */
    public abstract void noDraw();

    public abstract void recycle();

    @Override
    public abstract void onFrameAvailable(SurfaceTexture surfaceTexture);
}
