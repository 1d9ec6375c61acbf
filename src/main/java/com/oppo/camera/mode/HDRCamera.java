/*
 * Single-shot HDR capture mode: initCameraMode turns the flash off and switches the device into
 * HDR in a different way on each platform. onShutter shows a progress spinner, which
 * onPictureTakenCallback hides before passing the JPEG to the callback under code 2.
 * onCaptureModeChanged turns HDR snapshots off again when leaving the mode. Parameters are read
 * from the shared CameraDataCallback, and changes are pushed back through the camera proxy.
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

public class HDRCamera implements CameraModeInterface, CameraConstant {
    private static final String TAG = "HDRCamera";
    private Activity mActivity = null;
    private CameraDataCallback mCameraDataCallback = null;
    private CameraManager.CameraProxy mCameraDevice = null;
    private CameraParameters mParameters;
    private RelativeLayout mProgressSpinner;

    public HDRCamera(Activity activity, CameraDataCallback cameradatacallback, CameraManager.CameraProxy cameraDevice) {
        Log.v(TAG, "HDRCamera()");
        mActivity = activity;
        mCameraDataCallback = cameradatacallback;
        mCameraDevice = cameraDevice;
        mProgressSpinner = (RelativeLayout) mActivity.findViewById(R.id.progress_layout);
    }

    @Override
    public void initCameraMode() {
        Log.v(TAG, "initCameraMode()");
        mParameters = (CameraParameters) mCameraDataCallback.getData(1);
        // Flash is forced off on every platform before the HDR settings are applied.
        mParameters.setFlashMode("off");
        if (ActivityBase.mPlatformMtk) {
            // MTK hands HDR setup to the proxy, while Qualcomm sets the scene, white balance and
            // extra keys itself and then pushes them.
            mCameraDevice.setHDRParameters();
        } else if (ActivityBase.mPlatformQualcomm) {
            mParameters.setSceneMode("hdr");
            mParameters.setWhiteBalance("auto");
            mParameters.set("hdr-need-1x", "false");
            mParameters.set("face-beautify", "0");
            mCameraDevice.updateCameraParameters();
        }
    }

    @Override
    public void setCameraDevice(CameraManager.CameraProxy device) {
        mCameraDevice = device;
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume()");
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause()");
        // Hiding the spinner on pause keeps it from staying visible if a capture was in progress.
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
    public void onConfigurationChanged(Configuration newConfig) {
        mProgressSpinner = (RelativeLayout) mActivity.findViewById(R.id.progress_layout);
    }

    @Override
    public void doBeforeSnapping() {
        Log.v(TAG, "doBeforeSnapping()");
        // Only an MTK device with an external ISP turns on ZSD before the shot and notifies the
        // callback with code 1.
        if (ActivityBase.mExternalIsp && ActivityBase.mPlatformMtk) {
            mParameters = (CameraParameters) mCameraDataCallback.getData(1);
            mParameters.set("zsd-mode", "on");
            mCameraDevice.setParameters(mParameters);
            mCameraDataCallback.execute(1, new Object[]{true});
        }
    }

    @Override
    public void doBeforeRecording() {
        // Reuses mParameters without fetching it again, so initCameraMode or another setter must
        // have run first or this field is still null.
        mParameters.set("snapshot-hdr", "off");
        mCameraDevice.updateCameraParameters();
    }

    @Override
    public void onShutter() {
        // Shown at the shutter and hidden again when the JPEG arrives.
        setProgressSpinnerVisble(View.VISIBLE);
    }

    @Override
    public void onPictureTakenCallback(byte[] jpegData, android.hardware.Camera camera) {
        setProgressSpinnerVisble(View.GONE);
        mCameraDataCallback.execute(2, new Object[]{jpegData});
    }

    @Override
    public void onCaptureModeChanged(String newCaptureMode) {
        Log.v(TAG, "onCaptureModeChanged(), newCaptureMode: " + newCaptureMode);
        setProgressSpinnerVisble(View.GONE);
        // Fresh parameters are fetched so that leaving the mode restores normal capture on MTK and
        // turns HDR snapshots off on every platform.
        mParameters = (CameraParameters) mCameraDataCallback.getData(1);
        if (ActivityBase.mPlatformMtk) {
            mParameters.set("cap-mode", "normal");
        }
        mParameters.set("snapshot-hdr", "off");
        mCameraDevice.setParameters(mParameters);
        mCameraDataCallback.execute(3, new Object[]{0});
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

    public void setProgressSpinnerVisble(int visble) {
        if (mProgressSpinner != null) {
            // Counter-rotate the spinner so it stays upright for the current orientation
            mProgressSpinner.setRotation(360 - ((Integer) mCameraDataCallback.getData(2))
                    .intValue());
            mProgressSpinner.setVisibility(visble);
        }
    }

    @Override
    public boolean needCaptureAnimation() {
        // Unlike the GIF mode, HDR shots keep the usual capture animation.
        return true;
    }

    @Override
    public void setOrientation(int orientation) {

    }

    @Override
    public Camera.PictureCallback getPictureCallback(Location loc) {
        return null;
    }
}
