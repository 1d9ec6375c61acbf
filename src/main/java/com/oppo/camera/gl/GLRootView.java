package com.oppo.camera.gl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL surface that shows the preview: it renders its content pane (a GLView) with a GLCanvas
 * on OpenGL ES 2.0, only when asked (requestRender). While the recording flag is set the content
 * is not drawn (the frame stays blank); the screen nail clears the flag when the first new preview
 * frame arrives.
 */
public class GLRootView extends GLSurfaceView implements GLSurfaceView.Renderer, GLRoot {
    private static final String TAG = "GLRootView";

    /** Told once the GL surface exists (the GL thread calls it). */
    public interface GLRootViewListener {
        void onSurfaceCreated();
    }

    private final Object mRenderLock = new Object();
    private GLView mContentView;
    private GLCanvas mCanvas;
    private GLRootViewListener mListener;
    private volatile boolean mbSurfaceCreated = false;
    private volatile boolean mbRecordingFlag = false;
    private volatile boolean mbFinished = false;
    private int mWidth = -1;
    private int mHeight = -1;

    public GLRootView(Context context) {
        this(context, null);
    }

    public GLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        setPreserveEGLContextOnPause(true);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void setContentPane(GLView content) {
        synchronized (mRenderLock) {
            mContentView = content;
            if (content != null && mWidth > 0) {
                content.layout(0, 0, mWidth, mHeight);
            }
        }
        requestRender();
    }

    public void setGLRootViewListener(GLRootViewListener listener) {
        mListener = listener;
    }

    /** True while the GL surface exists. */
    public boolean getSurfaceState() {
        return mbSurfaceCreated;
    }

    public void setRecordingFlag(boolean flag) {
        mbRecordingFlag = flag;
        if (!flag) {
            requestRender();
        }
    }

    /** The activity is finishing: no further frame is drawn. */
    public void finish() {
        mbFinished = true;
    }

    @Override
    public void onResume() {
        mbFinished = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mbSurfaceCreated = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.v(TAG, "onSurfaceCreated()");
        synchronized (mRenderLock) {
            mCanvas = new GLCanvas();
            mWidth = -1;
        }
        mbSurfaceCreated = true;
        GLRootViewListener listener = mListener;
        if (listener != null) {
            listener.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        synchronized (mRenderLock) {
            mWidth = width;
            mHeight = height;
            mCanvas.setSize(width, height);
            if (mContentView != null) {
                mContentView.layout(0, 0, width, height);
            }
        }
        if (!mbSurfaceCreated) {
            mbSurfaceCreated = true;
            GLRootViewListener listener = mListener;
            if (listener != null) {
                listener.onSurfaceCreated();
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (mRenderLock) {
            mCanvas.deleteRecycledResources();
            if (mbFinished || mbRecordingFlag || mContentView == null) {
                mCanvas.clearBuffer();
                return;
            }
            mCanvas.save();
            mContentView.render(mCanvas);
            mCanvas.restore();
        }
    }
}
