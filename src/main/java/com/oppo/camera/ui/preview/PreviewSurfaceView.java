/*
 * Hands out the surface holder of a push-buffer surface, but only while that surface exists. The
 * constructor registers the view as its own holder callback. surfaceCreated and surfaceChanged
 * store the latest holder, surfaceDestroyed clears the flag, and getSurfaceHolder returns null
 * whenever the flag is false.
 */
package com.oppo.camera.ui.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class PreviewSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "PreviewSurfaceView";
    private SurfaceHolder mHolder;
    /**
     * True from surfaceCreated until surfaceDestroyed. It is the only gate on getSurfaceHolder.
     */
    private boolean mbSurfaceCreated;

    public PreviewSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mbSurfaceCreated = false;
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v(TAG, "surfaceCreated()");
        mHolder = holder;
        mbSurfaceCreated = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v(TAG, "surfaceChanged(), width: " + width + ", height: " + height);
        mHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v(TAG, "surfaceDestroyed()");
        mbSurfaceCreated = false;
    }

    public SurfaceHolder getSurfaceHolder() {
        // Returns null before creation and after destruction, so callers must check the result
        // before they draw or attach to the holder.
        return mbSurfaceCreated ? mHolder : null;
    }
}
