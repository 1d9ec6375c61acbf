/*
 * Runs a poster-scanning capture mode. On construction it initializes the KaKa library, lays a
 * framing box over the preview and places a hint text at the bottom of the root view. Each
 * captured JPEG is then handed to a new KakaLibPosterDecodeManager with a corrected orientation,
 * and the preview is stopped. initCameraMode must run after construction so the fixed picture size
 * and the platform keys reach the device and the box becomes visible. doBeforeSnapping must run
 * before onPictureTakenCallback so jpegOrientation is current, and onCaptureModeChanged and onStop
 * tear down the views and the decoder.
 */
package com.oppo.camera.mode;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.location.Location;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyrarex.kakalib.KaKaLibApplication;
import com.cyrarex.kakalib.posterscanning.KakaLibPosterDecodeManager;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.oppo.camera.ActivityBase;
import com.oppo.camera.CameraConstant;
import com.oppo.camera.CameraDataCallback;
import com.oppo.camera.R;
import com.oppo.camera.device.CameraManager;
import com.oppo.camera.device.CameraParameters;

public class YiTaoPosterCamera implements CameraModeInterface,
		CameraConstant {

    private static final String TAG = "YiTaoPosterCamera";

    /**
     * Fixed capture size forced in initCameraMode; the decoder later reads the size back from the
     * camera parameters rather than from these constants.
     */
    private static final int POSTER_PICTURE_WIDTH = 640;
    private static final int POSTER_PICTURE_HEIGHT = 480;

    private final Context mContext;
    /**
     * Null until the first picture, replaced by a new instance on each picture, and quit in
     * onStop.
     */
    private KakaLibPosterDecodeManager kakaLibPosterDecodeManager;
    private CameraDataCallback mCameraDataCallback = null;
    protected CameraParameters mParameters;
    protected CameraManager.CameraProxy mCameraDevice = null;

    private RelativeLayout mRootView = null;
    private RelativeLayout mPreviewView = null;
    private View mPosterBoxView = null;
    private View mPosterTextView = null;
    private Handler mHandler = null;
    /**
     * Device orientation in degrees, sampled in doBeforeSnapping; the switch in
     * onPictureTakenCallback handles 0, 90, 180 and 270 and treats anything else as 0.
     */
    private int jpegOrientation;

    public YiTaoPosterCamera(Activity activity, CameraDataCallback cb, CameraManager.CameraProxy camera) {
        Log.v(TAG, "YiTaoPosterCamera()");

        mContext = activity;
        mCameraDataCallback = cb;
        mCameraDevice = camera;

        // Library init and the progress-dialog flag are global settings, set here before any
        // decode manager is created in onPictureTakenCallback.
        KaKaLibApplication.init(mContext);
        KaKaLibConfig.useSystemProgressDialog = true;
        initViews();
    }

    /**
     * Also called from onConfigurationChanged after the old views are removed, so each call
     * inflates fresh views and schedules a new hide of the hint text.
     */
    private void initViews() {
        // Both containers come from the host callback by key and may be null; each block below is
        // skipped when its container is missing.
        mRootView = (RelativeLayout) mCameraDataCallback.getData(4);
        mPreviewView = (RelativeLayout) mCameraDataCallback.getData(5);
        mPosterBoxView = LayoutInflater.from(mContext).inflate(R.layout.kakalib_barposterview,
                null);
        mPosterTextView = mPosterBoxView.findViewById(R.id.bar_poster_text);

        if (null != mPreviewView) {
            RelativeLayout.LayoutParams posterlayoutparams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            posterlayoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
            float maginsize = mContext.getResources().getDimension(
                    R.dimen.barposter_boxview_margin_size);
            posterlayoutparams.setMargins((int) maginsize, (int) maginsize, (int) maginsize,
                    (int) maginsize);

            // The box fills the preview container, inset by the same margin on all four sides.
            mPreviewView.addView(mPosterBoxView, posterlayoutparams);
        }

        if (null != mRootView) {
            RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            textLayoutParams.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.yitao_tips);

            ((ViewGroup) mPosterBoxView).removeView(mPosterTextView);
            mRootView.addView(mPosterTextView, textLayoutParams);
        }

        mHandler = new Handler();
        // Hides the hint after 3000 ms; the null check covers the case where onCaptureModeChanged
        // has already cleared the view.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != mPosterTextView) {
                    mPosterTextView.setVisibility(View.INVISIBLE);
                }
            }
        }, 3000);

        if (null != mCameraDataCallback) {
            mCameraDataCallback.execute(3, new Object[] {
                    101
            });
        }
    }

    @Override
    public void initCameraMode() {
        Log.v(TAG, "initCameraMode()");

        // Reads the host's current parameter object, overrides the picture size and the
        // platform-specific keys, then pushes the whole set to the device in one setParameters
        // call.
        mParameters = (CameraParameters) mCameraDataCallback.getData(1);
        mParameters.setPictureSize(POSTER_PICTURE_WIDTH, POSTER_PICTURE_HEIGHT);
        mCameraDataCallback.execute(5, null);

        if (ActivityBase.mPlatformMtk) {
            mParameters.set("cap-mode", "normal");
        } else if (ActivityBase.mPlatformQualcomm) {
            mParameters.set("face-beautify", "0");
            mParameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
        }

        mCameraDevice.setParameters(mParameters);
        if (null != mHandler) {
            // The box is shown through the handler, so it becomes visible only after this method
            // returns; if onCaptureModeChanged has nulled the handler, the box is not shown.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mPosterBoxView) {
                        mPosterBoxView.setVisibility(View.VISIBLE);
                    }
                }

            });
        }
    }

    @Override
    public void setCameraDevice(CameraManager.CameraProxy camera) {
        mCameraDevice = camera;
    }

    @Override
    public Camera.PictureCallback getPictureCallback(Location loc) {
        return null;
    }

    @Override
    public void setOrientation(int orientation) {
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume()");
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause()");
    }

    @Override
    public void onStop() {
        Log.v(TAG, "onStop()");
        if (null != kakaLibPosterDecodeManager) {
            kakaLibPosterDecodeManager.quit();
        }
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");
    }

    @Override
    public void doBeforeSnapping() {
        Log.v(TAG, "doBeforeSnapping()");
        // Sampled at shutter time and kept until onPictureTakenCallback reads it.
        jpegOrientation = (Integer) mCameraDataCallback.getData(2);
    }

    @Override
    public void doBeforeRecording() {
        if (null != mPosterBoxView) {
            mPosterBoxView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPictureTakenCallback(byte[] data, Camera camera) {
        Log.v(TAG, "onPictureTakenCallback() -- YiTaoPosterCamera:" + data);

        // On failure the host gets key 1 with true; the result-page event is only logged.
        KakaLibPosterDecodeManager.KakaLibPosterCallback posterCallback = new KakaLibPosterDecodeManager.KakaLibPosterCallback() {

            @Override
            public void posterScanResultPageHasStart() {
                Log.v(TAG, "posterScanResultPageHasStart()");
            }

            @Override
            public void posterScanFailed() {
                Log.v(TAG, "posterScanFailed()");
                mCameraDataCallback.execute(1, new Object[] {
                        true
                });
            }
        };

        // A fresh manager is built for each picture; onStop quits whichever one was built last.
        kakaLibPosterDecodeManager = new KakaLibPosterDecodeManager((FragmentActivity) mContext,
                posterCallback);
        Log.v(TAG, "jpegOrientation" + jpegOrientation);
        // 0 and 180 pass through while 90 and 270 swap, i.e. (360 - o) % 360: a jpegOrientation of
        // 90 is sent as 270.
        switch (jpegOrientation) {
            case 0:
                kakaLibPosterDecodeManager.setPictureOrientation(0);
                break;
            case 90:
                kakaLibPosterDecodeManager.setPictureOrientation(270);
                break;
            case 180:
                kakaLibPosterDecodeManager.setPictureOrientation(180);
                break;
            case 270:
                kakaLibPosterDecodeManager.setPictureOrientation(90);
                break;

            default:
                kakaLibPosterDecodeManager.setPictureOrientation(0);
                break;
        }

        // Width and height come from the device's current picture size, normally the 640x480 set
        // in initCameraMode.
        kakaLibPosterDecodeManager.decodePoster(data,
                camera.getParameters().getPictureSize().width,
                camera.getParameters().getPictureSize().height);

        // Preview is stopped once the decode has been started; nothing in this class restarts it.
        camera.stopPreview();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Removing the current views before initViews inflates new ones keeps repeated
        // configuration changes from stacking overlays.
        if (null != mPreviewView) {
            mPreviewView.removeView(mPosterBoxView);
        }
        if (null != mRootView) {
            mRootView.removeView(mPosterTextView);
        }
        initViews();
    }

    @Override
    public void onShutter() {
    }

    @Override
    public void onCaptureModeChanged(String captureMode) {
        Log.v(TAG, "onCaptureModeChanged(), newCaptureMode: " + captureMode);
        // Both views and the handler are nulled, so the pending hide runnable and any later
        // initCameraMode call skip their view work.
        if (null != mPreviewView) {
            mPreviewView.removeView(mPosterBoxView);
            mPosterBoxView = null;
            mPreviewView = null;
        }

        if (null != mRootView) {
            mRootView.removeView(mPosterTextView);
            mPosterTextView = null;
            mRootView = null;
        }
        mHandler = null;
        // Host is sent key 3 with 100, while initViews sent it 101.
        mCameraDataCallback.execute(3, new Object[] {
                100
        });
    }

    @Override
    public boolean onBackPressed() {
        Log.v(TAG, "onBackPressed()");
        return false;
    }

    @Override
    public boolean needCaptureAnimation() {
        return false;
    }

    @Override
    public boolean stopTakePicture() {
        Log.v(TAG, "stopTakePicture()");
        return false;
    }

}
