package hoststubs;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Stands in for the GPU and the GL thread behind a GLSurfaceView: no GL thread is started; each
 * requestRender runs the renderer's callbacks 16 ms later (surface created and sized when it does not exist, then
 * one frame) on the main looper. As on a device, nothing is drawn between onPause and onResume: a frame requested
 * meanwhile (or still waiting at the pause) is drawn after onResume, and the pause drops the surface, so the first
 * frame after a resume creates and sizes it again. The GL calls themselves are no-ops on this host.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLRenderer extends ShadowGLSurfaceView {
    @RealObject private GLSurfaceView mView;
    private GLSurfaceView.Renderer mRenderer;
    private boolean mSurfaceCreated;
    private boolean mRenderRequested;
    private boolean mRenderPending;
    private boolean mPaused;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        mRenderer = renderer;
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void requestRender() {
        if (mRenderer == null) {
            return;
        }
        mRenderRequested = true;
        scheduleFrame();
    }

    private void scheduleFrame() {
        if (mPaused || mRenderPending) {
            return;
        }
        mRenderPending = true;
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mRenderPending = false;
                if (mPaused) {
                    return;
                }
                mRenderRequested = false;
                if (!mSurfaceCreated) {
                    mSurfaceCreated = true;
                    mRenderer.onSurfaceCreated(null, null);
                    mRenderer.onSurfaceChanged(null, Math.max(1, mView.getWidth()), Math.max(1, mView.getHeight()));
                }
                mRenderer.onDrawFrame(null);
            }
        }, 16);
    }

    @Implementation
    protected void onPause() {
        mPaused = true;
        mSurfaceCreated = false;
    }

    @Implementation
    protected void onResume() {
        mPaused = false;
        if (mRenderRequested) {
            scheduleFrame();
        }
    }
}
