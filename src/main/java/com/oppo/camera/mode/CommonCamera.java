/*
 * Default capture mode that adjusts camera parameters per platform and forwards pictures to the
 * data callback. initCameraMode fetches the shared CameraParameters, edits them and applies them
 * to the device. doBeforeRecording and onCaptureModeChanged set normal-capture-mode back to 0 on
 * the same object, fetching it first if initCameraMode has not run. The remaining hooks log or do
 * nothing.
 */
package com.oppo.camera.mode;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.location.Location;
import android.util.Log;

import com.oppo.camera.ActivityBase;
import com.oppo.camera.CameraConstant;
import com.oppo.camera.CameraDataCallback;
import com.oppo.camera.device.CameraManager;
import com.oppo.camera.device.CameraParameters;

public class CommonCamera implements CameraModeInterface, CameraConstant{
    private static final String TAG = "CommonCamera";
    private final Context mContext;    
    private CameraDataCallback mCameraDataCallback = null;
    private CameraManager.CameraProxy mCameraDevice = null;
    private CameraParameters mParameters;

    public CommonCamera(Activity activity, CameraDataCallback cameraDataCallback, CameraManager.CameraProxy cameraDevice){
        Log.v(TAG, "CommonCamera()");
        mContext = activity;
        mCameraDataCallback = cameraDataCallback;
        mCameraDevice = cameraDevice;
    }

    public void initCameraMode() {
        Log.v(TAG, "initCameraMode()");
        // The parameters object from the data callback is kept in mParameters and edited in place
        // by later calls.
        mParameters = (CameraParameters) mCameraDataCallback.getData(1);
        mCameraDataCallback.execute(5, null);
        // When neither platform flag is set, mParameters is applied unchanged.
        if (ActivityBase.mPlatformMtk) {
            mParameters.set("cap-mode", "normal");
        } else if (ActivityBase.mPlatformQualcomm) {
            mParameters.set("face-beautify", "0");
            // On mPlatformQualcomm the mode starts with normal-capture-mode 1, and the recording
            // and mode-change paths later write 0.
            mParameters.set("normal-capture-mode", "1");
        }
        if (mCameraDevice != null) {
            mCameraDevice.setParameters(mParameters);
        }		
    }
    public void setCameraDevice(CameraManager.CameraProxy cameraDevice) {
        mCameraDevice = cameraDevice;
    };
    public Camera.PictureCallback getPictureCallback(Location loc) {
        return null;
    };
	
    public void onResume()	{
        Log.v(TAG, "onResume()");
    };

    public void onPause() {
        Log.v(TAG, "onPause()");
    };
	
    public void onStop() {
        Log.v(TAG, "onStop()");
    };

    public void onDestroy() {
        Log.v(TAG, "onDestroy()");
    };
    public void onConfigurationChanged(Configuration newConfig) {
		
    };
    public void doBeforeSnapping(){
        Log.v(TAG, "doBeforeSnapping()");
    }

    /**
     * Unlike initCameraMode, this path does not check mCameraDevice for null, so a device must be
     * attached before recording starts.
     */
    public void doBeforeRecording() {
        // The lazy fetch covers a call that arrives before initCameraMode has run.
        if (mParameters == null) {
            mParameters = (CameraParameters) mCameraDataCallback.getData(1);
        }
        // Written on every platform, including mPlatformMtk, where initCameraMode never set this
        // key.
        mParameters.set("normal-capture-mode", "0");
        mCameraDevice.setParameters(mParameters);
    }
	
    public void setOrientation(int orientation){
    }
	
    public void onPictureTakenCallback(byte[] data, Camera camera){
        Log.v(TAG, "onPictureTakenCallback()");
        mCameraDataCallback.execute(2, new Object[]{data});
    }
	
    public void onShutter() {
    }
	
    public boolean needCaptureAnimation() {
        return true;
    }
	
    /**
     * Same parameter reset as doBeforeRecording, with the same need for a non-null mCameraDevice.
     */
    public void onCaptureModeChanged(String captureMode) {
        Log.v(TAG, "onCaptureModeChanged(), newCaptureMode: " + captureMode);
        if (mParameters == null) {
            mParameters = (CameraParameters) mCameraDataCallback.getData(1);
        }
        mParameters.set("normal-capture-mode", "0");
        mCameraDevice.setParameters(mParameters);
    }

    public boolean onBackPressed() {
        Log.v(TAG, "onBackPressed()");
        return false;
    }

    public boolean stopTakePicture() {
        Log.v(TAG, "stopTakePicture()");
        return false;
    }
}
