/*
 * Configures a focus-based capture mode: initCameraMode sets cap-mode to shotfocus and
 * face-beautify off on the shared parameters and pushes them to the device. A progress spinner is
 * shown before the snap and hidden when the picture arrives, on pause and on mode change. Picture
 * bytes are handed back to the host through the data callback, and leaving the mode sets cap-mode
 * back to normal.
 */
package com.oppo.camera.mode;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.oppo.camera.CameraConstant;
import com.oppo.camera.CameraDataCallback;
import com.oppo.camera.R;
import com.oppo.camera.device.CameraManager;
import com.oppo.camera.device.CameraParameters;

public class MultiFocusCamera implements CameraModeInterface, CameraConstant {
    private static final String TAG = "MultiFocusCamera";
    private CameraDataCallback mCameraDataCallback = null;
    private CameraManager.CameraProxy mCameraDevice = null;
    private CameraParameters mParameters;
    /**
     * May be null when the layout lacks the view; every use goes through the null check in
     * setProgressSpinnerVisble.
     */
    private RelativeLayout mProgressSpinner;
    private Activity mActivity;

    public MultiFocusCamera(Activity activity, CameraDataCallback dataCallback,
            CameraManager.CameraProxy cameraDevice) {
        Log.v(TAG, "MultiFocusCamera()");
        this.mActivity = activity;
        this.mCameraDataCallback = dataCallback;
        this.mCameraDevice = cameraDevice;
        mProgressSpinner = (RelativeLayout) mActivity
                .findViewById(R.id.progress_layout);
    }

    @Override
    public void initCameraMode() {
        Log.v(TAG, "initCameraMode()");
        // Slot 1 of the data callback holds the shared parameters object, which is changed in
        // place.
        mParameters = (CameraParameters) mCameraDataCallback
                .getData(1);
        mParameters.set("cap-mode", "shotfocus");
        mParameters.set("face-beautify", "0");

        mCameraDevice.setParameters(mParameters);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
        setProgressSpinnerVisble(View.GONE);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void doBeforeSnapping() {
        setProgressSpinnerVisble(View.VISIBLE);
    }

    @Override
    public void doBeforeRecording() {
        // do nothing
    }

    @Override
    public boolean needCaptureAnimation() {
        return false;
    }
    
    @Override
    public Camera.PictureCallback getPictureCallback(Location loc) {
        // This mode supplies no picture callback of its own.
        return null;
    }

    @Override
    public void onPictureTakenCallback(byte[] data, Camera camera) {
        Log.v(TAG, "onPictureTakenCallback()");
        setProgressSpinnerVisble(View.GONE);
        // Command 2 hands the picture bytes to the host for saving.
        mCameraDataCallback.execute(2,new Object[] { data });
    }

    @Override
    public void onShutter() {
    
    }

    @Override
    public void onCaptureModeChanged(String newCaptureMode) {
        setProgressSpinnerVisble(View.GONE);
        // Relies on initCameraMode having run first to set mParameters.
        mParameters.set("cap-mode", "normal");
        mCameraDevice.setParameters(mParameters);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean stopTakePicture() {
        return false;
    }

    @Override
    public void setCameraDevice(CameraManager.CameraProxy cameraDevice) {
        this.mCameraDevice = cameraDevice;
    }

    @Override
    public void setOrientation(int orientation) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The view is looked up again because a configuration change can rebuild the layout.
        mProgressSpinner = (RelativeLayout) mActivity
                .findViewById(R.id.progress_layout);
    }
    
    public void setProgressSpinnerVisble(int visble) {
        if (mProgressSpinner != null) {
            // Counter-rotates the spinner by the orientation from slot 2; for example 90 gives a
            // rotation of 270.
            mProgressSpinner.setRotation(360 - ((Integer)mCameraDataCallback.getData(2)).intValue());
            mProgressSpinner.setVisibility(visble);
        }
    }
}
