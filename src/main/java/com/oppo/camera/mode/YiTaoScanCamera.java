/*
 * Runs a live barcode and QR scanning mode: rather than decoding stills, it asks the camera for
 * one preview frame at a time, crops a square from it and passes the crop to a
 * DecodeResultHandler. A Handler drives the cycle. initCameraMode starts frame requests and the
 * scan animation, and startReceptFramePreviewCallback polls every 500 ms until the host reports 1
 * for key 3. The host's requestNewFrame and requestReceptFramePreviewCallback ask for the next
 * frame unless mbPause is set. Recording or a mode change stops the decode handler and removes the
 * overlay, and doAfterRecording rebuilds both.
 */
package com.oppo.camera.mode;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kaka.decode.KakaDecode;
import com.cyrarex.kakalib.DecodeResultHandler;
import com.cyrarex.kakalib.KaKaLibApplication;
import com.cyrarex.kakalib.decode.BarcodeDecodeCallback;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.oppo.camera.ActivityBase;
import com.oppo.camera.CameraConstant;
import com.oppo.camera.CameraDataCallback;
import com.oppo.camera.R;
import com.oppo.camera.device.CameraManager;
import com.oppo.camera.device.CameraParameters;

public class YiTaoScanCamera implements CameraModeInterface,
		CameraConstant,DecodeResultHandler.DecodeResultHandlerCallback {

    private static final String TAG = "YiTaoScanCamera";
    /**
     * Message codes for mHandler; each value selects one branch of handleMessage.
     */
    private static final int MSG_CODE_HINT_SCAN_TEXT_VIEW = 0;
    private static final int MSG_CODE_SHOW_SCAN_VIEW = 1;
    private static final int MSG_CODE_START_SCAN = 2;
    private static final int MSG_CODE_RECEPT_FRAME = 3;

    private final Context mContext;
    private CameraDataCallback mCameraDataCallback = null;
    protected CameraParameters mParameters;
    protected CameraManager.CameraProxy mCameraDevice = null;

    private DecodeResultHandler decodeResultHandler;
    private RelativeLayout mRootView = null;
    private View mScanView = null;
    private View mScanImageView = null;
    private View mScanTextView = null;

    private Animation mScanAnimation = null;
    /**
     * Set by onPause, cleared by initCameraMode and onResume; while true, the host's frame
     * requests and the retry messages no longer ask the camera for frames.
     */
    private boolean mbPause = false;
    /**
     * Created while this object is constructed, so every message, including the delayed retries,
     * runs on that thread's looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_SHOW_SCAN_VIEW:
                    if (mScanView != null) {
                        mScanView.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_CODE_HINT_SCAN_TEXT_VIEW:
                    if (mScanTextView != null) {
                        mScanTextView.setVisibility(View.GONE);
                    }
                    break;
                case MSG_CODE_START_SCAN:
                    startScanView();
                    break;
                case MSG_CODE_RECEPT_FRAME:
                    requestReceptFramePreviewCallback();
                    break;
            }
        }

    };

    public YiTaoScanCamera(Activity activity, CameraDataCallback cb,
            CameraManager.CameraProxy camera) {
        Log.v(TAG, "YiTaoScanCamera()");
        mContext = activity;
        mCameraDataCallback = cb;
        mCameraDevice = camera;

        KaKaLibApplication.init(mContext);
        KaKaLibConfig.useSystemProgressDialog = true;
        // Requires the activity to be a FragmentActivity; this object is registered as the
        // handler's callback.
        decodeResultHandler = new DecodeResultHandler((FragmentActivity) mContext);
        decodeResultHandler.setDecodeResultHandlerCallback(this);

        initViews();
    }

    /**
     * Also runs on configuration change and after recording, so it first detaches any scan view
     * still attached, inflates a new one and reuses an already-loaded animation. Any exception is
     * printed and swallowed.
     */
    private void initViews() {
        try {
            if (null != mRootView && null != mScanView) {
                mRootView.removeView(mScanView);
            }
            // The root container comes from the host by key 4 and may be null, in which case the
            // scan view is inflated but never attached.
            mRootView = (RelativeLayout) mCameraDataCallback.getData(4);

            mScanView = LayoutInflater.from(mContext).inflate(R.layout.kakalib_barscanview, null);
            mScanImageView = mScanView.findViewById(R.id.bar_scan_net);
            mScanTextView = mScanView.findViewById(R.id.bar_scan_text);

            if (null == mScanAnimation) {
                mScanAnimation = AnimationUtils.loadAnimation(mContext, R.anim.kakalib_anim_init_down);
            }

            if (null != mRootView && null != mScanView) {
                // Square overlay sized by the decode-size dimension, centred horizontally and
                // pushed down from the top by its own margin.
                RelativeLayout.LayoutParams layoutLp2 = new RelativeLayout.LayoutParams(
                        (int) mContext.getResources().getDimension(
                                R.dimen.barscan_preview_decode_size),
                        (int) mContext.getResources().getDimension(
                                R.dimen.barscan_preview_decode_size));

                layoutLp2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                layoutLp2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutLp2.topMargin = (int) mContext.getResources().getDimension(
                        R.dimen.yitao_scan_view_magin_top);

                mRootView.removeView(mScanView);
                mRootView.addView(mScanView, layoutLp2);
            }

            // Hides the hint text after 3000 ms; the message branch checks for a null view in case
            // teardown cleared it first.
            mHandler.sendEmptyMessageDelayed(MSG_CODE_HINT_SCAN_TEXT_VIEW, 3000);

            if (null != mCameraDataCallback) {
                // Host is sent key 3 with 103 and then with 101.
                mCameraDataCallback.execute(3, new Object[] {
                        103
                });
                mCameraDataCallback.execute(3, new Object[] {
                        101
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the scan view through a message rather than directly, then restarts the sweep
     * animation on the grid image; runs from initCameraMode, configuration changes and each retry
     * message.
     */
    private void startScanView() {
        Log.v(TAG, "startScanView()");
        mHandler.sendEmptyMessage(MSG_CODE_SHOW_SCAN_VIEW);
        if (mRootView != null && mScanImageView != null) {
            mScanImageView.startAnimation(mScanAnimation);
        }
    }

    @Override
    public void initCameraMode() {
        Log.v(TAG, "initCameraMode()");

        // The flag is cleared before the frame requests below so they are not ignored.
        mbPause = false;
        mParameters = (CameraParameters) mCameraDataCallback.getData(1);
        mCameraDataCallback.execute(5, null);

        if (ActivityBase.mPlatformMtk) {
            mParameters.set("cap-mode", "normal");
        } else if (ActivityBase.mPlatformQualcomm) {
            mParameters.set("face-beautify", "0");
            mParameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
        }
        mCameraDevice.setParameters(mParameters);

        // Starts frame delivery, then replaces any queued start-scan message so the animation is
        // started once.
        startReceptFramePreviewCallback();
        mHandler.removeMessages(MSG_CODE_START_SCAN);
        mHandler.sendEmptyMessage(MSG_CODE_START_SCAN);
    }

    @Override
    public void setCameraDevice(CameraManager.CameraProxy camera) {
        mCameraDevice = camera;
    }

    /**
     * Requests exactly one preview frame once the host reports 1 for key 3; otherwise it polls
     * again in 500 ms. If the host reports 0 at start, a retry fires every 500 ms until it reports
     * 1. Removing the queued retry first keeps at most one pending.
     */
    public void startReceptFramePreviewCallback() {
        mHandler.removeMessages(MSG_CODE_RECEPT_FRAME);
        if (1 != (Integer) mCameraDataCallback.getData(3)) {
            mHandler.sendEmptyMessageDelayed(MSG_CODE_RECEPT_FRAME, 500);
        } else if (null != mCameraDevice) {
            Log.v(TAG, "startReceptFramePreviewCallback()");
            requestOneFramePreviewCallback();
        }
    }

    private void requestOneFramePreviewCallback() {
        if (null != mCameraDevice) {
            Log.v(TAG, "requestOneFramePreviewCallback()");
            // A one-shot callback delivers a single frame and is then cleared by the camera, so
            // each further frame needs a new request.
            mCameraDevice.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * Crops a square from the top edge, centred horizontally, with a side rounded down to a
     * multiple of 8: a 1280x720 preview gives x = 280, side 720, rect (280, 0, 1000, 720); a
     * 1000x750 preview gives x = 125 and side 744. abs keeps x non-negative if the height exceeds
     * the width.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            try {
                Log.v(TAG, "onPreviewFrame()");

                Camera.Size size = camera.getParameters().getPreviewSize();
                int x = Math.abs((size.width - size.height) / 2);
                int y = 0;
                int w = (Math.min(size.width, size.height) / 8) * 8;
                int h = w;
                Rect rect = new Rect(x, y, x + w, y + h);
                // After recording starts or the mode changes the handler is null, and the frame is
                // dropped undecoded.
                if (null != decodeResultHandler) {
                    decodeResultHandler.decodeCodeData(data, camera, rect, barcodeCallback,KakaDecode.KaKaDecodeSupportType.KaKaDecodeSupportTypeBarAndQRCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Success only hides the scan view; this callback itself requests no further frame.
     */
    private BarcodeDecodeCallback<DecodeResult> barcodeCallback = new BarcodeDecodeCallback<DecodeResult>() {
        @Override
        public void decodeSuccess(DecodeResult result) {
            Log.v(TAG, "decodeSuccess(), result: " + result.toString());
            if (null != mScanView) {
                mScanView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void decodeStart() {
            Log.v(TAG, "decodeStart()");
        }

        @Override
        public void decodeFailed(Exception e) {
            Log.v(TAG, "decodeFailed()");
        }
    };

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

        mbPause = false;
        if (decodeResultHandler != null) {
            decodeResultHandler.onPageStart();
        }
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause()");
        // The flag blocks new requests, queued retries are dropped and the camera's one-shot
        // callback is cleared, so no frame arrives while paused.
        mbPause = true;
        mHandler.removeMessages(MSG_CODE_RECEPT_FRAME);
        if (null != mCameraDevice) {
            mCameraDevice.setOneShotPreviewCallback(null);
        }
        if (decodeResultHandler != null) {
            decodeResultHandler.onPagePause();
        }
    }

    @Override
    public void onStop() {
        Log.v(TAG, "onStop()");
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");

        // onPageStop runs before the reference is nulled; preview frames arriving later find a
        // null handler and skip decoding.
        if (decodeResultHandler != null) {
            decodeResultHandler.onPageStop();
            decodeResultHandler = null;
        }
        if (mRootView != null) {
            mRootView.removeView(mScanView);
            mRootView.removeView(mScanTextView);
            mScanView = null;
            mRootView = null;
        }
    }

    @Override
    public void doBeforeSnapping() {
        Log.v(TAG, "doBeforeSnapping()");
    }

    @Override
    public void doBeforeRecording() {
        // Tears down scanning before video recording: queued frame requests, the decode handler
        // and the overlay go, and the host gets key 3 with 102. doAfterRecording rebuilds the
        // handler and views.
        mHandler.removeMessages(MSG_CODE_RECEPT_FRAME);
        if (decodeResultHandler != null) {
            decodeResultHandler.onPageStop();
            decodeResultHandler = null;
        }
        mCameraDataCallback.execute(3, new Object[] {
                102
        });
        if (null != mCameraDevice) {
            mCameraDevice.setPreviewCallback(null);
        }
        if (null != mRootView) {
            mRootView.removeView(mScanView);
            mRootView.removeView(mScanTextView);
            mScanView = null;
            mRootView = null;
        }
    }

    /**
     * Repeats the constructor's setup because doBeforeRecording nulled the decode handler and the
     * views; frame requests are not restarted here.
     */
    public void doAfterRecording() {
        // revert from video, reset information
        KaKaLibApplication.init(mContext);
        KaKaLibConfig.useSystemProgressDialog = true;
        decodeResultHandler = new DecodeResultHandler((FragmentActivity) mContext);
        decodeResultHandler.setDecodeResultHandlerCallback(this);
        initViews();
    }

    @Override
    public void onPictureTakenCallback(byte[] data, Camera camera) {
        Log.v(TAG, "onPictureTakenCallback() -- YiTaoScanCamera");

        // Captured JPEG bytes go straight to the host with key 2; this mode decodes only preview
        // frames.
        mCameraDataCallback.execute(2,
                new Object[] {
                    data
                });
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Rebuilds the overlay, then restarts both the frame loop and the animation, since the new
        // views start hidden and unanimated.
        initViews();
        startReceptFramePreviewCallback();
        startScanView();
    }

    @Override
    public void onShutter() {
    }

    @Override
    public void onCaptureModeChanged(String captureMode) {
        Log.v(TAG, "onCaptureModeChanged(), newCaptureMode: " + captureMode);

        // Same teardown as doBeforeRecording, with key 3 sent with 102 and then 100; nothing in
        // this method rebuilds the scanner.
        mHandler.removeMessages(MSG_CODE_RECEPT_FRAME);
        if (decodeResultHandler != null) {
            decodeResultHandler.onPageStop();
            decodeResultHandler = null;
        }
        mCameraDataCallback.execute(3, new Object[] {
                102
        });
        mCameraDataCallback.execute(3, new Object[] {
                100
        });

        if (null != mCameraDevice) {
            mCameraDevice.setPreviewCallback(null);
        }
        if (null != mRootView) {
            mRootView.removeView(mScanView);
            mRootView.removeView(mScanTextView);
            mScanView = null;
            mRootView = null;
        }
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

    @Override
    public void requestNewFrame() {
        Log.v(TAG, "requestNewFrame()");
        // Ignored while paused, so frame requests resume only after initCameraMode or onResume
        // clears the flag.
        if (!mbPause) {
            startReceptFramePreviewCallback();
        }
    }

    @Override
    public void requestPausePreview() {
        Log.v(TAG, "requestPausePreview()");
    }

    @Override
    public void requestReceptFramePreviewCallback() {
        Log.v(TAG, "requestReceptFramePreviewCallback()");
        // Handles each MSG_CODE_RECEPT_FRAME retry and host request, restarting the scan animation
        // along with the frame request.
        if (!mbPause) {
            startScanView();
            startReceptFramePreviewCallback();
        }
    }
}
