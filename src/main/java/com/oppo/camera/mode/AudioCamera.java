/*
 * Capture mode that shows a short capture tip and, after each picture, a recording tip.
 * initCameraMode applies platform-specific parameters and schedules the tips on
 * mAudioCameraHandler. onPause, onBackPressed and onCaptureModeChanged cancel pending capture-tip
 * messages and hide the tip at once. doBeforeSnapping sends a broadcast before capture.
 * onPictureTakenCallback swaps the tips and hands the picture bytes to the data callback. The
 * three indicator views are looked up once in the constructor and shared by the methods that
 * follow.
 */
package com.oppo.camera.mode;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.oppo.camera.ActivityBase;
import com.oppo.camera.CameraConstant;
import com.oppo.camera.CameraDataCallback;
import com.oppo.camera.R;
import com.oppo.camera.device.CameraManager;
import com.oppo.camera.device.CameraParameters;
import com.oppo.camera.ui.RotateLayout;

public class AudioCamera implements CameraModeInterface, CameraConstant {
    private static final String TAG = "AudioCamera";    
    private CameraDataCallback mCameraDataCallback = null;

    private RotateLayout mAudioTipAreaIndicator = null;
    private TextView mAudioCameraTipIndicator = null;
    private TextView mAudioRecordingTipIndicator = null;    
	
    private static final int MSG_SHOW_CAMERA_INDICATOR = 0;
    private static final int MSG_HIDE_CAMERA_INDICATOR = 1;
    private static final int MSG_SHOW_RECORDING_INDICATOR = 2;
    private static final int MSG_HIDE_RECORDING_INDICATOR = 3;
	
    protected CameraManager.CameraProxy mCameraDevice = null;
    protected CameraParameters mParameters;
    
    private Activity mActivity;

    /**
     * The handler is created with no Looper argument, so it binds to the thread that constructs
     * this object. That thread must have a looper, and the view changes below run on it.
     */
    private Handler mAudioCameraHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_CAMERA_INDICATOR: {
                    mAudioCameraTipIndicator.setVisibility(View.VISIBLE);
                    break;
                }

                case MSG_HIDE_CAMERA_INDICATOR: {
                    mAudioCameraTipIndicator.setVisibility(View.GONE);
                    break;
                }

                case MSG_SHOW_RECORDING_INDICATOR: {
                    Log.v(TAG, "MSG_SHOW_RECORDING_INDICATOR");
                    mAudioRecordingTipIndicator.setVisibility(View.VISIBLE);
                    break;
                }

                case MSG_HIDE_RECORDING_INDICATOR: {
                    mAudioRecordingTipIndicator.setVisibility(View.GONE);
                    break;
                }				
            }
        }
    };
	
    /**
     * Precondition: the activity's layout holds the rotate layout with both tip text views. If the
     * rotate layout is missing, the next findViewById call throws a NullPointerException.
     */
    public AudioCamera(Activity activity, CameraDataCallback dataCallback, CameraManager.CameraProxy cameraDevice) {
        Log.v(TAG, "AudioCamera()");
        mActivity = activity;
        mCameraDataCallback = dataCallback;
        mCameraDevice = cameraDevice;
		
        mAudioTipAreaIndicator = (RotateLayout) activity.findViewById(R.id.audio_tip_indicator_rotate_layout);
        mAudioCameraTipIndicator = (TextView)mAudioTipAreaIndicator.findViewById(R.id.audio_capture_tip_indicator);
        mAudioRecordingTipIndicator = (TextView)mAudioTipAreaIndicator.findViewById(R.id.audio_recording_tip_indicator);
    }

    public void initCameraMode() {
        Log.v(TAG, "initCameraMode()");
        // Parameters come from the data callback rather than the device, and they are changed in
        // place before being written back.
        mParameters = (CameraParameters) mCameraDataCallback.getData(1);
        mCameraDataCallback.execute(5, null);
        // Each platform flag gets its own keys. When neither flag is set, mParameters is applied
        // unchanged.
        if (ActivityBase.mPlatformMtk) {
            mParameters.set("cap-mode", "normal");
            mParameters.set("num-snaps-per-shutter", "1");
        } else if (ActivityBase.mPlatformQualcomm) {
            mParameters.set("face-beautify", "0");
        }
        // With no device attached, the changes stay in mParameters and are not applied here.
        if (mCameraDevice != null) {
            mCameraDevice.setParameters(mParameters);   	
        }
        // Each pending show or hide capture-tip message is cleared right before a new one is
        // queued, so calling this again restarts the tip and its 2000 ms timer instead of stacking
        // duplicates.
        mAudioCameraHandler.sendEmptyMessage(MSG_HIDE_RECORDING_INDICATOR);
        mAudioCameraHandler.removeMessages(MSG_SHOW_CAMERA_INDICATOR);
        mAudioCameraHandler.sendEmptyMessage(MSG_SHOW_CAMERA_INDICATOR);
        mAudioCameraHandler.removeMessages(MSG_HIDE_CAMERA_INDICATOR);
        // The capture tip hides itself 2000 ms after being shown unless a later call removes this
        // message.
        mAudioCameraHandler.sendEmptyMessageDelayed(MSG_HIDE_CAMERA_INDICATOR, 2000L);		
    }

    public void setCameraDevice(CameraManager.CameraProxy cameraDevice) {
        mCameraDevice = cameraDevice;
    }
	
    public Camera.PictureCallback getPictureCallback(Location loc) {
        return null;
    }

    public void onResume() {
        Log.v(TAG, "onResume()");
    }

    public void onConfigurationChanged(Configuration config) {
    }

    public void onPause() {
        Log.v(TAG, "onPause()");
        // Only capture-tip messages are cancelled here, so a queued recording-tip message is still
        // delivered.
        mAudioCameraHandler.removeMessages(MSG_SHOW_CAMERA_INDICATOR);
        mAudioCameraHandler.removeMessages(MSG_HIDE_CAMERA_INDICATOR);
        mAudioCameraTipIndicator.setVisibility(View.GONE);
    }

    public void onStop() {
        Log.v(TAG, "onStop()");
    }

    public void onDestroy() {
        Log.v(TAG, "onDestroy()");
    }

    public void setOrientation(int orientation) {
    }
	
    public void doBeforeSnapping() {
        Log.v(TAG, "doBeforeSnapping()");
        // The broadcast carries no extras and nothing waits for a reply, so capture goes on at
        // once.
        Intent stopintent = new Intent("oppo.multimedia.soundrecorder.stopRecroderNormal");
        mActivity.sendBroadcast(stopintent);
    }
	
    public void doBeforeRecording() {
    }

    public void onPictureTakenCallback(byte[] data, Camera camera) {
        Log.v(TAG, "onPictureTakenCallback() -- AudioCamera");
        // The pending hide is removed and the tip hidden directly, so the delayed message cannot
        // act later. Removing any queued recording-tip hide keeps it from undoing the show posted
        // next.
        mAudioCameraHandler.removeMessages(MSG_HIDE_CAMERA_INDICATOR);
        mAudioCameraTipIndicator.setVisibility(View.GONE);
        mAudioCameraHandler.removeMessages(MSG_HIDE_RECORDING_INDICATOR);
        mAudioCameraHandler.sendEmptyMessage(MSG_SHOW_RECORDING_INDICATOR);
		
        // The picture bytes are passed on in a one-element array with command 2.
        mCameraDataCallback.execute(2, new Object[]{data});
    }

    public void onShutter() {
    }
	
    public boolean needCaptureAnimation() {
        return true;
    }

    public void onCaptureModeChanged(String captureMode) {
        Log.v(TAG, "onCaptureModeChanged(), newCaptureMode: " + captureMode);
        // Only the pending hide is cancelled here, so a show still in the queue can bring the
        // capture tip back.
        mAudioCameraHandler.removeMessages(MSG_HIDE_CAMERA_INDICATOR);
        mAudioCameraTipIndicator.setVisibility(View.GONE);
    }

    public boolean onBackPressed() {
        Log.v(TAG, "onBackPressed()");
        // Clears both capture-tip messages and hides the tip, then returns false in every case.
        mAudioCameraHandler.removeMessages(MSG_SHOW_CAMERA_INDICATOR);
        mAudioCameraHandler.removeMessages(MSG_HIDE_CAMERA_INDICATOR);
        mAudioCameraTipIndicator.setVisibility(View.GONE);
        return false;
    }
	
    public boolean stopTakePicture() {
        Log.v(TAG, "stopTakePicture()");
        return false;
    }
}
