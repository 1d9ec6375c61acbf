/*
 * Sets up a high-resolution zoom capture mode and shows a progress spinner while a shot is being
 * delivered. initCameraMode fills the CameraParameters with platform-specific settings (normal
 * capture mode on MTK; face-beautify off, a high-resolution value from the data callback and flash
 * off on Qualcomm) and pushes them to the device. The spinner appears in onShutter and is hidden
 * in onPictureTakenCallback, onPause and onCaptureModeChanged. mParameters is assigned only in
 * initCameraMode, so it must run before doBeforeRecording or onCaptureModeChanged, which write "0"
 * to "high-resolution".
 */
package com.oppo.camera.mode;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.oppo.camera.ActivityBase;
import com.oppo.camera.CameraConstant;
import com.oppo.camera.CameraDataCallback;
import com.oppo.camera.R;
import com.oppo.camera.device.CameraManager;
import com.oppo.camera.device.CameraParameters;

/**
 *
 * A class for super zoom
 * Camera.
 *
 */
public class SuperZoomCamera implements CameraModeInterface, CameraConstant {
    /**
     * The TAG for log.
     */
    private static final String TAG = "SuperZoomCamera";
    private CameraDataCallback mCameraDataCallback = null;
    private CameraManager.CameraProxy mCameraDevice = null;
    private CameraParameters mParameters;

    private Activity mActivity;
    private RelativeLayout mProgressSpinner;

    public SuperZoomCamera(Activity activity, CameraDataCallback cameraDataCallback,
            CameraManager.CameraProxy cameraDevice) {
        Log.v(TAG, "SuperZoomCamera()");
        mActivity = activity;
        mCameraDataCallback = cameraDataCallback;
        mCameraDevice = cameraDevice;
        // Looked up here and again in onConfigurationChanged; a null result makes
        // setProgressSpinnerVisble do nothing.
        mProgressSpinner = (RelativeLayout) mActivity.findViewById(R.id.progress_layout);
    }

    @Override
    public void initCameraMode() {
        Log.v(TAG, "initCameraMode()");

        mParameters = (CameraParameters)mCameraDataCallback.getData(1);

        mCameraDataCallback.execute(5, null);
        if (ActivityBase.mPlatformMtk) {
            mParameters.set("cap-mode", "normal");
        } else if (ActivityBase.mPlatformQualcomm) {
            mParameters.set("face-beautify", "0");
            // The high-resolution value arrives as a string from getData(6) and is copied
            // unchanged.
            String strHighResolution = (String)mCameraDataCallback.getData(6);
            mParameters.set("high-resolution", strHighResolution);
            mParameters.setFlashMode("off");
        }
        // Parameters are written only when a device proxy is set; setCameraDevice can replace it
        // later.
        if (mCameraDevice != null) {
            mCameraDevice.setParameters(mParameters);
        }
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume()");
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause()");
        setProgressSpinnerVisble(View.GONE);

    }

    @Override
    public void onStop() {
        Log.v(TAG, "onStop()");
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");
    }

    @Override
    public void doBeforeSnapping() {
        Log.v(TAG, "doBeforeSnapping()");
    }

    @Override
    public void doBeforeRecording() {
        Log.v(TAG, "doBeforeRecording()");
        // Turns high-resolution off before recording and pushes the change at once.
        mParameters.set("high-resolution", "0");
        mCameraDevice.setParameters(mParameters);
    }

    @Override
    public void onPictureTakenCallback(byte[] data, Camera camera) {
        setProgressSpinnerVisble(View.GONE);
        mCameraDataCallback.execute(2, new Object[]{data});
    }

    @Override
    public void onShutter() {
        // Shown at shutter time and hidden again when picture data reaches onPictureTakenCallback.
        setProgressSpinnerVisble(View.VISIBLE);
    }

    @Override
    public void onCaptureModeChanged(String newCaptureMode) {
        Log.v(TAG, "onCaptureModeChanged(), newCaptureMode: " + newCaptureMode);
        setProgressSpinnerVisble(View.GONE);
        mParameters.set("high-resolution", "0");
        mCameraDevice.setParameters(mParameters);
    }

    @Override
    public boolean onBackPressed() {
        Log.v(TAG, "onBackPressed()");
        return false;
    }

    @Override
    public boolean stopTakePicture() {
        Log.v(TAG, "stopTakePicture()");
        return false;
    }

    @Override
    public Camera.PictureCallback getPictureCallback(Location loc) {
        return null;
    }

    @Override
    public void setCameraDevice(CameraManager.CameraProxy camera) {
        // Later setParameters calls in this mode go to this proxy.
        mCameraDevice = camera;
    }

    @Override
    public void setOrientation(int orientation) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mProgressSpinner = (RelativeLayout) mActivity.findViewById(R.id.progress_layout);
    }

    @Override
    public boolean needCaptureAnimation() {
        return true;
    }

    /**
     * Set super zoom progress spinner visibility.
     * @param value visibility
     */
    public void setProgressSpinnerVisble(int value) {
        if (mProgressSpinner != null) {
            // Rotated by 360 minus the orientation from getData(2), e.g. 90 gives 270, before the
            // visibility is applied.
            mProgressSpinner.setRotation(360 - (Integer)mCameraDataCallback
                    .getData(2));
            mProgressSpinner.setVisibility(value);
        }
    }
}
