package com.oppo.camera.device;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusMoveCallback;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.FaceDetectionListener;
import android.hardware.Camera.OnZoomChangeListener;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import com.oppo.camera.CameraVendor;
import com.oppo.camera.Util;

import java.io.IOException;

/**
 * Opens android.hardware.Camera devices and wraps each in a CameraProxy. Setting the preview
 * surface and starting the preview run on the camera thread; when the preview has started the
 * proxy calls CameraProxyAsyncInterface.previewStartedAsync(). Calls that need the preview state
 * wait for the camera thread first.
 */
public class CameraManager {
    private static final String TAG = "CameraManager";
    private static final long WAIT_TIMEOUT_MS = 3000;
    private static CameraManager sCameraManager;

    private Handler mCameraHandler;

    public interface CameraProxyAsyncInterface {
        void previewStartedAsync();
    }

    public static synchronized CameraManager instance() {
        if (sCameraManager == null) {
            sCameraManager = new CameraManager();
        }
        return sCameraManager;
    }

    private CameraManager() {
        HandlerThread thread = new HandlerThread("Camera Handler Thread");
        thread.start();
        mCameraHandler = new Handler(thread.getLooper());
    }

    /** Opens camera cameraId; null when the device cannot be opened. */
    public CameraProxy cameraOpen(int cameraId) {
        try {
            Camera camera = Camera.open(cameraId);
            return camera == null ? null : new CameraProxy(camera);
        } catch (RuntimeException e) {
            Log.e(TAG, "cameraOpen failed, cameraId: " + cameraId, e);
            return null;
        }
    }

    /** Blocks until the work already posted to the camera thread has run. */
    private void waitDone() {
        if (Looper.myLooper() == mCameraHandler.getLooper()) {
            return;
        }
        final ConditionVariable done = new ConditionVariable();
        mCameraHandler.post(new Runnable() {
            public void run() {
                done.open();
            }
        });
        if (!done.block(WAIT_TIMEOUT_MS)) {
            Log.e(TAG, "waitDone timeout");
        }
    }

    public class CameraProxy {
        private final Camera mCamera;
        private CameraParameters mParameters;
        private CameraProxyAsyncInterface mAsyncInterface;

        private CameraProxy(Camera camera) {
            mCamera = camera;
        }

        public Camera getCamera() {
            return mCamera;
        }

        public void release() {
            waitDone();
            mCamera.release();
        }

        /** The platform's parameter wrapper (MTK or Qualcomm keys), made once per device. */
        public CameraParameters getParameters() {
            if (mParameters == null) {
                if (Util.hasSystemFeature("oppo.hw.manufacturer.mtk")) {
                    mParameters = new MtkCameraParameters(mCamera);
                } else {
                    mParameters = new QcomCameraParameters(mCamera);
                }
            }
            return mParameters;
        }

        public void setParameters(CameraParameters parameters) {
            waitDone();
            parameters.setParameters();
        }

        public void setCameraParameters(Camera.Parameters parameters) {
            waitDone();
            try {
                mCamera.setParameters(parameters);
            } catch (RuntimeException e) {
                Log.e(TAG, "setCameraParameters failed", e);
            }
        }

        /** Pushes the cached parameters to the device. */
        public void updateCameraParameters() {
            setParameters(getParameters());
        }

        /** The HDR capture mode on the cached parameters, pushed to the device. */
        public void setHDRParameters() {
            getParameters().setCaptureMode("hdr");
            updateCameraParameters();
        }

        public void setDisplayOrientation(int degrees) {
            mCamera.setDisplayOrientation(degrees);
        }

        public void setPreviewTextureAsync(final SurfaceTexture surfaceTexture) {
            mCameraHandler.post(new Runnable() {
                public void run() {
                    try {
                        mCamera.setPreviewTexture(surfaceTexture);
                    } catch (IOException e) {
                        Log.e(TAG, "setPreviewTexture failed", e);
                    }
                }
            });
        }

        public void setPreviewDisplayAsync(final SurfaceHolder surfaceHolder) {
            mCameraHandler.post(new Runnable() {
                public void run() {
                    try {
                        mCamera.setPreviewDisplay(surfaceHolder);
                    } catch (IOException e) {
                        Log.e(TAG, "setPreviewDisplay failed", e);
                    }
                }
            });
        }

        public void setAsyncInterface(CameraProxyAsyncInterface asyncInterface) {
            mAsyncInterface = asyncInterface;
        }

        public void startPreviewAsync() {
            final CameraProxyAsyncInterface asyncInterface = mAsyncInterface;
            mCameraHandler.post(new Runnable() {
                public void run() {
                    try {
                        mCamera.startPreview();
                    } catch (RuntimeException e) {
                        Log.e(TAG, "startPreview failed", e);
                        return;
                    }
                    if (asyncInterface != null) {
                        asyncInterface.previewStartedAsync();
                    }
                }
            });
        }

        public void stopPreview() {
            waitDone();
            mCamera.stopPreview();
        }

        public void setAutoFocusMoveCallback(AutoFocusMoveCallback callback) {
            mCamera.setAutoFocusMoveCallback(callback);
        }

        public void cancelAutoFocus() {
            mCamera.cancelAutoFocus();
        }

        public void setFaceDetectionListener(FaceDetectionListener listener) {
            mCamera.setFaceDetectionListener(listener);
        }

        public void startFaceDetection() {
            waitDone();
            try {
                mCamera.startFaceDetection();
            } catch (RuntimeException e) {
                Log.e(TAG, "startFaceDetection failed: " + e);
            }
        }

        public void stopFaceDetection() {
            try {
                mCamera.stopFaceDetection();
            } catch (RuntimeException e) {
                Log.e(TAG, "stopFaceDetection failed: " + e);
            }
        }

        public void setOneShotPreviewCallback(PreviewCallback callback) {
            mCamera.setOneShotPreviewCallback(callback);
        }

        public void setPreviewCallback(PreviewCallback callback) {
            mCamera.setPreviewCallback(callback);
        }

        public void setPreviewCallbackWithBuffer(PreviewCallback callback) {
            mCamera.setPreviewCallbackWithBuffer(callback);
        }

        public void setErrorCallback(ErrorCallback callback) {
            mCamera.setErrorCallback(callback);
        }

        public void setZoomChangeListener(OnZoomChangeListener listener) {
            mCamera.setZoomChangeListener(listener);
        }

        public void takePicture(ShutterCallback shutter, PictureCallback raw, PictureCallback postview,
                PictureCallback jpeg) {
            waitDone();
            mCamera.takePicture(shutter, raw, postview, jpeg);
        }

        public void setLongshot(boolean enable) {
            CameraVendor.setLongshot(mCamera, enable);
        }

        public void cancelContinuousShot() {
            CameraVendor.cancelContinuousShot(mCamera);
        }

        public void lock() {
            mCamera.lock();
        }

        public void unlock() {
            mCamera.unlock();
        }
    }
}
