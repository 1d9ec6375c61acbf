/*
 * Face beauty capture mode: it sets beauty parameters per platform, shows a strength slider, and
 * turns the slider position into a tuning value sent to the camera. execute(7) runs from
 * onSurfaceCreated when the GL surface appears after construction, and from initCameraMode when
 * the surface already exists. The slider bar is built and shown through mFaceBeautyHandler
 * messages, so it appears after the current call returns. releaseEffectView tears the bar down and
 * marks the mode released. Pause, stop, destroy, back, recording and a mode change each call
 * execute(8).
 */
package com.oppo.camera.mode;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.oppo.camera.ActivityBase;
import com.oppo.camera.CameraConstant;
import com.oppo.camera.CameraDataCallback;
import com.oppo.camera.R;
import com.oppo.camera.device.CameraManager;
import com.oppo.camera.device.CameraParameters;
import com.oppo.camera.facebeauty.EffectTuningBar;
import com.oppo.camera.gl.GLRootView;
import com.oppo.statistics.NearMeStatistics;

public class FaceBeautyCamera implements CameraModeInterface, GLRootView.GLRootViewListener, CameraConstant,
        EffectTuningBar.TouchListener {
    private static final String TAG = "FaceBeautyCamera";
    private static final int EFFECTS_VIEWS_INIT = 0;
    private static final int EFFECTS_VIEWS_SHOW = 1;

    private final Context mContext;
    private GLRootView mRootView = null;
    private ViewGroup mCameraRootView = null;

    /**
     * Tuning value sent as fb-model-tuning-val. The starting 50 equals what onRatioChanged
     * produces for a ratio of 1.0.
     */
    private int mDefaultRatioVal = 50;
    private CameraDataCallback mCameraDataCallback = null;
    protected CameraManager.CameraProxy mCameraDevice = null;
    protected CameraParameters mParameters;

    private EffectTuningBar mEffectTuningBar;
    /**
     * Set by releaseEffectView and cleared by initCameraMode. While it is set, onSurfaceCreated
     * skips execute(7).
     */
    private boolean mModeReleased = false;
    private Handler mFaceBeautyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EFFECTS_VIEWS_INIT: {
                    initEffectsView();
                    break;
                }

                case EFFECTS_VIEWS_SHOW: {
                    showEffectView();
                    break;
                }
            }
        }
    };

    public FaceBeautyCamera(Activity activity, CameraDataCallback dataCallback, CameraManager.CameraProxy cameraDevice) {
        Log.v(TAG, "FaceBeautyCamera()");
        mContext = activity;
        mCameraDataCallback = dataCallback;
        mCameraDevice = cameraDevice;

        mRootView = (GLRootView) activity.findViewById(R.id.gl_root_view);
        // The listener is registered only while the surface is not ready. If the surface already
        // exists, initCameraMode runs execute(7) itself.
        if (!mRootView.getSurfaceState()) {
            mRootView.setGLRootViewListener(this);
        }

        mCameraRootView = (ViewGroup) mCameraDataCallback.getData(4);
        // Bar creation is posted rather than called directly, so it runs on the handler's thread
        // after the constructor returns.
        mFaceBeautyHandler.sendEmptyMessage(EFFECTS_VIEWS_INIT);
    }

    /**
     * Callback when GLRootView just create.
     *
     * @see GLRootView.GLRootViewListener
     */
    public void onSurfaceCreated() {
        // Skipped once the mode is released, so a surface that appears after leaving the mode
        // starts no work for it.
        if (!mModeReleased) {
            mCameraDataCallback.execute(7, null);
        }
        // Unregistering makes this a one-shot callback.
        mRootView.setGLRootViewListener(null);
    }

    public Camera.PictureCallback getPictureCallback(Location loc) {
        return null;
    }

    public void initCameraMode() {
        Log.v(TAG, "initCameraMode()");
        mModeReleased = false;
        // mCameraDevice is used below without a null check, so a device must be attached before
        // this call.
        mParameters = (CameraParameters) mCameraDataCallback.getData(1);
        if (ActivityBase.mPlatformMtk) {
            mParameters.set("cap-mode", "skinbeauty");
        } else if (ActivityBase.mPlatformQualcomm) {
            mParameters.set("face-beautify", "3");
            mParameters.set("cap-mode", "facebeauty");
            // The current tuning value is reused, so a slider change carries over when the mode is
            // entered again on the same object.
            mParameters.set("fb-model-tuning-val", mDefaultRatioVal);
        }

        mCameraDevice.setParameters(mParameters);
        if (mRootView.getSurfaceState()) {
            mCameraDataCallback.execute(7, null);
        }
        // The show request is queued behind the INIT message posted by the constructor, so the bar
        // exists by the time it runs.
        mFaceBeautyHandler.sendEmptyMessage(EFFECTS_VIEWS_SHOW);
    }

    private void initEffectsView() {
        Log.v(TAG, "initEffectsView()");
        // Does nothing if the bar already exists, so repeated INIT or SHOW messages never add a
        // second bar.
        if (mEffectTuningBar == null) {
            mEffectTuningBar = new EffectTuningBar(mContext);
            mEffectTuningBar.setVisibility(View.GONE);
            mEffectTuningBar.setTouchListener(this);
            // These are RelativeLayout rules and take effect only if the view from getData(4) is a
            // RelativeLayout. They place the bar at the top right with its own size and margins.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mEffectTuningBar.getBarWidth(), mEffectTuningBar.getBarHeight());
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.topMargin = mEffectTuningBar.getBarTopMargin();
            params.rightMargin = mEffectTuningBar.getBarRightMargin();
            mCameraRootView.addView(mEffectTuningBar, params);
        }
    }

    private void releaseEffectView() {
        Log.v(TAG, "releaseEffectView()");
        // A queued INIT or SHOW is dropped so it cannot add a new bar after this release.
        mModeReleased = true;
        mFaceBeautyHandler.removeMessages(EFFECTS_VIEWS_INIT);
        mFaceBeautyHandler.removeMessages(EFFECTS_VIEWS_SHOW);
        if (mEffectTuningBar != null) {
            mEffectTuningBar.setTouchListener(null);
            mEffectTuningBar.release();
            mCameraRootView.removeView(mEffectTuningBar);
            mEffectTuningBar = null;
        }
    }

    public void showEffectView() {
        Log.v(TAG, "showEffectView");
        // Builds the bar on demand, which covers a direct call after releaseEffectView has cleared
        // it.
        if (mEffectTuningBar == null) {
            initEffectsView();
        }

        if (mEffectTuningBar != null) {
            String isVideoModeFlag = (String) mCameraDataCallback.getData(7);
            // The bar becomes visible only for the exact flag "off". A null or any other value
            // leaves its visibility as it is.
            if ("off".equals(isVideoModeFlag)) {
                mEffectTuningBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideEffectView() {
        Log.v(TAG, "hideEffectView");
        // Removing a queued show first keeps it from showing the bar again after this hide.
        mFaceBeautyHandler.removeMessages(EFFECTS_VIEWS_SHOW);
        if (mEffectTuningBar != null) {
            String isVideoModeFlag = (String) mCameraDataCallback.getData(7);
            // Hidden only when the flag is exactly "on", the opposite of the value showEffectView
            // checks. Otherwise visibility is unchanged.
            if ("on".equals(isVideoModeFlag)) {
                mEffectTuningBar.setVisibility(View.GONE);
            }
        }
    }

    public void onButtomUp() {
        NearMeStatistics.onEvent(mContext, "beauty_ratioChanged", 1);
    }

    public void onRatioChanged(float ratio) {
        Log.v(TAG, "onRatioChanged()");
        // Example: a ratio of 0.25 gives (int) 25.0 - 50 = -25. A ratio from 0 to 1 maps to -50
        // through 50, and the cast truncates toward zero before the subtraction.
        mDefaultRatioVal = (int) (ratio * 100) - 50;
        // Needs mParameters and mCameraDevice set by an earlier initCameraMode.
        mParameters.set("fb-model-tuning-val", mDefaultRatioVal);
        mCameraDevice.setParameters(mParameters);
        Log.v(TAG, "doc_fb mParameterManager.getInt(fb-model-tuning-val) = " + mParameters.getInt("fb-model-tuning-val"));
        // The callback receives the raw ratio, boxed as a Float, not the mapped value.
        mCameraDataCallback.execute(9, new Object[]{ratio});
    }

    public void setCameraDevice(CameraManager.CameraProxy cameraDevice) {
        mCameraDevice = cameraDevice;
    }

    public void onResume() {
        Log.v(TAG, "onResume()");
    }

    public void onPause()	{
        Log.v(TAG, "onPause()");
        mCameraDataCallback.execute(8, null);
    }

    public void onStop() {
        Log.v(TAG, "onStop()");
        mCameraDataCallback.execute(8, null);
    }

    public void onDestroy() {
        Log.v(TAG, "onDestroy()");
        // The bar is released before execute(8), and the released flag also stops a later
        // onSurfaceCreated from calling execute(7).
        releaseEffectView();
        mCameraDataCallback.execute(8, null);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.v(TAG, "onConfigurationChanged()");
    }

    public void doBeforeSnapping(){
        Log.v(TAG, "doBeforeSnapping()");
    }

    public void doBeforeRecording() {
        // Hides the bar and drops any queued show before execute(8) runs.
        hideEffectView();
        mCameraDataCallback.execute(8, null);
    }

    public void setOrientation(int orientation){
    }

    public void onPictureTakenCallback(byte[] data, Camera camera) {
        Log.v(TAG, "onPictureTakenCallback()");
        mCameraDataCallback.execute(2, new Object[]{data});
    }

    public void onShutter() {
    }

    public boolean needCaptureAnimation() {
        return true;
    }

    public void onCaptureModeChanged(String captureMode) {
        Log.v(TAG, "onCaptureModeChanged(), newCaptureMode: " + captureMode);
        // Parameters are fetched again rather than reused, then switched back to normal capture so
        // the beauty settings are not applied further.
        mParameters = (CameraParameters) mCameraDataCallback.getData(1);
        if (ActivityBase.mPlatformMtk) {
            mParameters.set("cap-mode", "normal");
        } else if (ActivityBase.mPlatformQualcomm) {
            mParameters.set("face-beautify", "0");
            mParameters.set("cap-mode", "normal");
        }
        mCameraDevice.setParameters(mParameters);

        // Releasing the bar here also sets mModeReleased, so the GL surface callback no longer
        // starts work for this mode.
        releaseEffectView();
        mCameraDataCallback.execute(8, null);
    }

    public boolean onBackPressed() {
        Log.v(TAG, "onBackPressed()");
        // Returns false in every case, after execute(8).
        mCameraDataCallback.execute(8, null);
        return false;
    }

    public boolean stopTakePicture() {
        Log.v(TAG, "stopTakePicture()");
        return false;
    }
}
