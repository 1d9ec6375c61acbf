/*
 * Sets up a raw capture mode whose parameters depend on the chip platform: on MTK it only restores
 * cap-mode to normal, and on Qualcomm it turns face-beautify off and asks for raw plus JPEG
 * output. Raw output is switched off again before recording and when leaving the mode. A progress
 * spinner is shown at the shutter and hidden when the picture arrives, with the picture bytes
 * passed back to the host through the data callback.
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

public class RawCamera implements CameraModeInterface, CameraConstant {
    private static final String TAG = "RawCamera";
    private CameraDataCallback mCameraDataCallback = null;
    private CameraManager.CameraProxy mCameraDevice = null;
    private CameraParameters mParameters;
    private RelativeLayout mProgressSpinner;
    private Activity mActivity;

    public RawCamera(Activity activity, CameraDataCallback dataCallback,
            CameraManager.CameraProxy cameraDevice) {
        Log.v(TAG, "RawCamera()");
        this.mActivity = activity;
        this.mCameraDataCallback = dataCallback;
        this.mCameraDevice = cameraDevice;
        mProgressSpinner = (RelativeLayout) mActivity
                .findViewById(R.id.progress_layout);
    }

    @Override
    public void initCameraMode() {
        Log.v(TAG, "initCameraMode()");
        mParameters = (CameraParameters) mCameraDataCallback
                .getData(1);
        // Only one branch runs; on a platform that is neither, the parameters are pushed
        // unchanged.
        if (ActivityBase.mPlatformMtk)
            mParameters.set("cap-mode", "normal");
        else if (ActivityBase.mPlatformQualcomm) {
            mParameters.set("face-beautify", "0");
            mParameters.set("raw-and-jpeg", "1");
        }
        
        // Without a device the changes stay on the shared parameters and reach the camera with the
        // next push by another caller.
        if (mCameraDevice != null) {
            mCameraDevice.setParameters(mParameters);
        }
        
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
        // do nothing
    }

    @Override
    public void doBeforeRecording() {
        // Recording turns raw output off; this needs mParameters from initCameraMode and a
        // non-null device.
        mParameters.set("raw-and-jpeg", "0");
        mCameraDevice.setParameters(mParameters);
    }

    @Override
    public boolean needCaptureAnimation() {
        // Unlike the multi-focus mode, this mode keeps the capture animation.
        return true;
    }
    
    @Override
    public Camera.PictureCallback getPictureCallback(Location loc) {
        return null;
    }

    @Override
    public void onPictureTakenCallback(byte[] data, Camera camera) {
        // Command 2 hands the picture bytes to the host before the spinner is hidden.
        mCameraDataCallback.execute(2, new Object[] { data });
        setProgressSpinnerVisble(View.GONE);
    }

    @Override
    public void onShutter() {
        // The spinner appears at the shutter rather than before snapping. It is hidden when the
        // picture arrives, on pause and on mode change.
        setProgressSpinnerVisble(View.VISIBLE);
    }

    @Override
    public void onCaptureModeChanged(String newCaptureMode) {
        setProgressSpinnerVisble(View.GONE);
        // Leaving the mode clears the raw request so the next mode gets JPEG only.
        mParameters.set("raw-and-jpeg", "0");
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
            // Counter-rotates the spinner by the orientation from slot 2; for example 270 gives a
            // rotation of 90.
            mProgressSpinner.setRotation(360 - ((Integer)mCameraDataCallback.getData(2)).intValue());
            mProgressSpinner.setVisibility(visble);
        }
    }
}
