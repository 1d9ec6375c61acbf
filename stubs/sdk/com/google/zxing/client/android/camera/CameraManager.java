// Stand-in for the scan screen's camera helper (a modified copy of a ZXing demo-app class that no served jar
// holds): opens the back camera through android.hardware.Camera, previews into the given holder, hands out
// single preview frames and switches the torch.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
    private Camera camera;
    private boolean previewing;

    /** The camera is opened by openDriver. */
    public CameraManager(Context context) {
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
    }

    /** Starts the preview, trying once more after a failed start. */
    public synchronized void startPreviewRetry() {
        if (camera == null || previewing) {
            return;
        }
        try {
            camera.startPreview();
        } catch (RuntimeException e) {
            camera.stopPreview();
            camera.startPreview();
        }
        previewing = true;
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public synchronized void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        p.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(p);
    }

    public synchronized Point getCameraResolution() {
        if (camera == null) {
            return null;
        }
        Camera.Size s = camera.getParameters().getPreviewSize();
        return new Point(s.width, s.height);
    }

    public synchronized void updatePreviewDisplayHolder(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            camera.setPreviewDisplay(holder);
        }
    }

    /** The next preview frame goes to the callback, once. */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(callback);
        }
    }
}
