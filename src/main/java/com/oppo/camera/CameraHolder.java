package com.oppo.camera;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.Log;

import com.oppo.camera.device.CameraManager;

/**
 * Process-wide owner of the opened camera device and of the infos of all cameras. Only one camera
 * is open at a time: opening another releases the one held.
 */
public class CameraHolder {
    private static final String TAG = "CameraHolder";
    private static CameraHolder sHolder;

    private CameraManager.CameraProxy mCameraDevice;
    private int mCameraId = -1;
    private CameraInfo[] mInfo;

    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    private CameraHolder() {
    }

    public synchronized int getNumberOfCameras() {
        return getCameraInfo().length;
    }

    public synchronized CameraInfo[] getCameraInfo() {
        if (mInfo == null || mInfo.length == 0) {
            int number = Camera.getNumberOfCameras();
            mInfo = new CameraInfo[number];
            for (int i = 0; i < number; i++) {
                mInfo[i] = new CameraInfo();
                Camera.getCameraInfo(i, mInfo[i]);
            }
        }
        return mInfo;
    }

    /** Opens camera cameraId, or hands back the device already open for it. */
    public synchronized CameraManager.CameraProxy open(int cameraId) {
        if (mCameraDevice != null && mCameraId != cameraId) {
            release();
        }
        if (mCameraDevice == null) {
            Log.v(TAG, "open camera " + cameraId);
            mCameraDevice = CameraManager.instance().cameraOpen(cameraId);
            if (mCameraDevice == null) {
                throw new RuntimeException("Fail to connect to camera service, id: " + cameraId);
            }
            mCameraId = cameraId;
        }
        return mCameraDevice;
    }

    public synchronized void release() {
        if (mCameraDevice == null) {
            return;
        }
        mCameraDevice.release();
        mCameraDevice = null;
        mCameraId = -1;
    }
}
