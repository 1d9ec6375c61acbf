/*
 * Records an animated GIF from up to 20 JPEG frames taken in long-shot mode, encoding them on a
 * background worker while capture goes on. onPictureTakenCallback throttles incoming frames, sets
 * up the encoder on the first accepted frame, and queues each frame for GifEncodeThread. The
 * worker decodes each queued JPEG to pixels and adds it to the encoder. Once capture is stopped
 * and the queue is empty, it closes the file and posts a message, and the handler then registers
 * the GIF through Storage and hands its Uri to the callback. The flags mbStopTakeGif,
 * mbGifEncoderEnd and mbGifThreadFinished coordinate when capture stops, when the encoder closes
 * and when the worker exits.
 */
package com.oppo.camera.mode;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.camera.ActivityBase;
import com.oppo.camera.CameraConstant;
import com.oppo.camera.CameraDataCallback;
import com.oppo.camera.R;
import com.oppo.camera.ui.control.ShutterButton;
import com.oppo.camera.Storage;
import com.oppo.camera.Util;
import com.oppo.camera.device.CameraManager;
import com.oppo.camera.device.CameraParameters;
import com.oppo.camera.gif.GifEncoder;
import com.oppo.camera.gif.GifProgressBar;

import java.util.ArrayList;

public class GifCamera implements CameraModeInterface, CameraConstant {
    private static final String TAG = "GifCamera";
    private static final int MSG_RESET_PROGRESS_CONTROLBAR = 1;
    private static final int MSG_GIF_FINISF = 2;
    private Activity mActivity = null;
    private CameraDataCallback mCameraDataCallback = null;
    private CameraManager.CameraProxy mCameraDevice = null;
    private CameraParameters mParameters;
    private RelativeLayout mGifProgressControlbar;
    private GifProgressBar mProgressBar;
    private TextView mProgressText;
    private ShutterButton mShutterButton;
    /**
     * Caps the frames in one GIF; setProgress also shows this number minus the frames taken.
     */
    private static final int MAX_SHOT_NUM = 20;
    private GifEncoder mGifEncoder = null;
    private GifEncodeThread mGifEncodeThread = null;
    private String mGifTitle = null;
    private Camera.Size mGifSize = null;
    /**
     * Once true, further frames are dropped, and the worker closes the encoder when its queue runs
     * empty.
     */
    private boolean mbStopTakeGif = false;
    /**
     * True after the encoder was closed or failed to initialise; it prevents a second close and
     * aborts the first-frame path on failure.
     */
    private boolean mbGifEncoderEnd = false;
    /**
     * Asks the worker to return once its queue is empty; finish() sets it and onResume clears it
     * before a new worker starts.
     */
    private boolean mbGifThreadFinished = false;
    /**
     * Count of accepted frames in the current GIF; zero means nothing has been captured yet, which
     * decides whether stopping should close the encoder.
     */
    private int mCurrentNum = 0;
    private int mEncodeNum = 0;
    /**
     * Time of the last accepted frame, used by the 200 ms throttle; resetting it to zero lets the
     * first frame of a session always pass.
     */
    private long mPreviousTakePictureTime = 0;
    private long mCurrentTakePictureTime = 0;
    /**
     * Created without an explicit Looper, so messages posted by the worker run on the thread that
     * built this object.
     */
    private Handler mMyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_RESET_PROGRESS_CONTROLBAR: {
                // Resetting to 0 shows the full count of 20 remaining frames.
                setProgress(0);
                mGifProgressControlbar.setVisibility(View.VISIBLE);
                break;
            }
            case MSG_GIF_FINISF: {
                // Uses the title and picture size recorded when the first frame of this GIF
                // arrived.
                Uri u = Storage.newImage(mActivity.getContentResolver(), mGifTitle, System.currentTimeMillis(),
                        mGifSize.width, mGifSize.height, "gif");
                mCameraDataCallback.execute(11, new Object[]{u});
                break;
            }
            default:
                break;
            }
        }
    };

    public GifCamera(Activity activity, CameraDataCallback cameradatacallback, CameraManager.CameraProxy cameraDevice) {
        mActivity = activity;
        mCameraDataCallback = cameradatacallback;
        mCameraDevice = cameraDevice;
        mGifProgressControlbar = (RelativeLayout) mActivity.findViewById(R.id.gifprogress);
        mGifProgressControlbar.setVisibility(View.VISIBLE);
        mProgressBar = (GifProgressBar) mActivity.findViewById(R.id.gifprogressbar);
        mProgressText = (TextView) mActivity.findViewById(R.id.gifprogress_text);
        mShutterButton = (ShutterButton) mActivity.findViewById(R.id.shutter_button);
        mGifEncoder = new GifEncoder();
        mGifEncodeThread = new GifEncodeThread();
        // The worker starts at once and waits on its empty queue until frames are added.
        mGifEncodeThread.start();
    }

    @Override
    public void initCameraMode() {
        Log.v(TAG, "initCameraMode()");
        mParameters = (CameraParameters) mCameraDataCallback.getData(1);
        // On MTK, continuous capture is requested with a burst count of 20, matching MAX_SHOT_NUM.
        if (ActivityBase.mPlatformMtk) {
            mParameters.set("cap-mode", "Continuous");
            mParameters.set("burst-num", 20);
            mParameters.setSceneMode("auto");
        } else if (ActivityBase.mPlatformQualcomm) {
            mParameters.setSceneMode("auto");
        }
        mCameraDevice.setParameters(mParameters);
        mCameraDevice.setLongshot(true);
        // Removing any pending reset first keeps only one delayed reset queued.
        mMyHandler.removeMessages(MSG_RESET_PROGRESS_CONTROLBAR);
        mMyHandler.sendEmptyMessageDelayed(MSG_RESET_PROGRESS_CONTROLBAR, 200);
    }

    @Override
    public void onResume() {
        // Starts a fresh session and a new worker, because onPause finishes and drops the previous
        // one.
        mCurrentNum = 0;
        mEncodeNum = 0;
        mbStopTakeGif = false;
        mbGifThreadFinished = false;
        mbGifEncoderEnd = false;
        mMyHandler.removeMessages(MSG_RESET_PROGRESS_CONTROLBAR);
        mMyHandler.sendEmptyMessageDelayed(MSG_RESET_PROGRESS_CONTROLBAR, 200);
        mGifProgressControlbar.setVisibility(View.VISIBLE);
        mGifEncodeThread = new GifEncodeThread();
        mGifEncodeThread.start();
    }

    @Override
    public void onPause() {
        // The stop flag is set only when frames exist, so the worker closes the encoder and posts
        // the finish message before exiting; with no frames, nothing is closed.
        if (mCurrentNum == 0) {
            mbStopTakeGif = false;
        } else {
            mbStopTakeGif = true;
        }
        mCameraDevice.setLongshot(false);
        mMyHandler.removeMessages(MSG_RESET_PROGRESS_CONTROLBAR);
        mGifProgressControlbar.setVisibility(View.GONE);
        mShutterButton.setImageResource(R.drawable.oppo_btn_camera_shutter);
        // finish() blocks until the worker has encoded every queued frame and returned.
        if (mGifEncodeThread.isAlive()) {
            mGifEncodeThread.finish();
            mGifEncodeThread = null;
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mGifProgressControlbar = (RelativeLayout) mActivity.findViewById(R.id.gifprogress);
        mGifProgressControlbar.setVisibility(View.VISIBLE);
        mProgressBar = (GifProgressBar) mActivity.findViewById(R.id.gifprogressbar);
        mProgressText = (TextView) mActivity.findViewById(R.id.gifprogress_text);
        mShutterButton = (ShutterButton) mActivity.findViewById(R.id.shutter_button);
    }

    @Override
    public void doBeforeSnapping() {
        // Clearing mbGifEncoderEnd lets the next first frame set up a new encoder, and the zeroed
        // times let that frame pass the throttle.
        mCurrentNum = 0;
        mEncodeNum = 0;
        mCurrentTakePictureTime = 0;
        mPreviousTakePictureTime = 0;
        mbStopTakeGif = false;
        mbGifEncoderEnd = false;
        mShutterButton.setImageResource(R.drawable.oppo_btn_camera_shutter_stopgif);
    }

    @Override
    public void doBeforeRecording() {
        mCameraDevice.setLongshot(false);
        mMyHandler.removeMessages(MSG_RESET_PROGRESS_CONTROLBAR);
        mGifProgressControlbar.setVisibility(View.GONE);
    }

    @Override
    public void onShutter() {
    }

    @Override
    public void onPictureTakenCallback(byte[] jpegData, android.hardware.Camera camera) {
        Log.v(TAG, "onPictureTakenCallback(), mCurrentNum: " + mCurrentNum + ", mbStopTakeGif: " + mbStopTakeGif);
        mCurrentTakePictureTime = System.currentTimeMillis();
        // Frames arriving less than 200 ms after the previous accepted one are dropped
        if (mbStopTakeGif || mCurrentTakePictureTime - mPreviousTakePictureTime < 200) {
            return;
        }
        mPreviousTakePictureTime = mCurrentTakePictureTime;
        // The first accepted frame decides the GIF size and initialises the encoder; on failure
        // both flags are set, long-shot stops, and the frame is not queued.
        if (0 == mCurrentNum) {
            mGifSize = camera.getParameters().getPictureSize();
            mGifEncodeThread.initGifEncoder(jpegData);
            if (mbGifEncoderEnd) {
                mCameraDevice.setLongshot(false);
                mShutterButton.setImageResource(R.drawable.oppo_btn_camera_shutter);
                return;
            }
        }
        mGifEncodeThread.addJpegData(jpegData);
        mCurrentNum++;
        setProgress(mCurrentNum);
        mCameraDataCallback.execute(10, null);
        // On the 20th frame capture stops, and waking the worker lets it close the encoder once
        // the queue is drained.
        if (mCurrentNum == MAX_SHOT_NUM) {
            mbStopTakeGif = true;
            mCameraDevice.setLongshot(false);
            mShutterButton.setImageResource(R.drawable.oppo_btn_camera_shutter);
            // notifyAll requires holding the worker's monitor, otherwise it throws
            // IllegalMonitorStateException.
            synchronized (mGifEncodeThread) {
                mGifEncodeThread.notifyAll();
            }
        }
    }

    @Override
    public void onCaptureModeChanged(String newCaptureMode) {
        // With frames captured, setting the stop flag before finish() makes the worker close the
        // encoder and post the finish message.
        mbStopTakeGif = mCurrentNum != 0;
        mCameraDevice.setLongshot(false);
        mMyHandler.removeMessages(MSG_RESET_PROGRESS_CONTROLBAR);
        mGifProgressControlbar.setVisibility(View.GONE);
        mShutterButton.setImageResource(R.drawable.oppo_btn_camera_shutter);
        if (mGifEncodeThread.isAlive()) {
            mGifEncodeThread.finish();
            mGifEncodeThread = null;
            mMyHandler.removeMessages(MSG_RESET_PROGRESS_CONTROLBAR);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean stopTakePicture() {
        // Returns true only for the first stop request while a capture with frames is running;
        // repeated or empty stops return false.
        if (mCurrentNum == 0) {
            return false;
        }
        if (mbStopTakeGif) {
            return false;
        }
        mbStopTakeGif = true;
        mCameraDevice.setLongshot(false);
        mShutterButton.setImageResource(R.drawable.oppo_btn_camera_shutter);
        synchronized (mGifEncodeThread) {
            mGifEncodeThread.notifyAll();
        }
        return true;
    }

    public boolean isGifEncoderEnd() {
        return mbGifEncoderEnd;
    }

    private class GifEncodeThread extends Thread {
        /**
         * Guarded by the worker's own monitor; the head frame is removed only after it has been
         * encoded.
         */
        private ArrayList<byte[]> mJpegDataList = new ArrayList<byte[]>();
        private BitmapFactory.Options options = null;

        public GifEncodeThread() {
            options = new BitmapFactory.Options();
            // ARGB_8888 makes getPixels yield one 32-bit ARGB int per pixel for the encoder.
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        public void initGifEncoder(byte[] jpegdata) {
            Log.e(TAG, "initSettings");
            // The first frame is decoded only to get the width and height for the encoder.
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpegdata, 0, jpegdata.length, options);
            mGifTitle = Util.createJpegName(System.currentTimeMillis());
            String gifPath = Storage.generateFilepath(mGifTitle, ".gif");
            // The frame size comes from the decoded first JPEG. A non-zero return is logged and
            // ends the capture without writing a GIF.
            int ret = mGifEncoder.init(gifPath, bitmap.getWidth(), bitmap.getHeight(), 256, 60, 15);
            if (0 != ret) {
                Log.e(TAG, "GifEncoder init failed " + ret);
                mbStopTakeGif = true;
                mbGifEncoderEnd = true;
            }
        }

        public void addJpegData(byte[] data) {
            Log.v(TAG, "addJpegData()");
            synchronized (this) {
                mJpegDataList.add(data);
                // Wakes the run loop if it is waiting on an empty queue.
                this.notifyAll();
            }
        }

        public void encode(byte[] jepgdata) {
            Log.v(TAG, "encode(), encodeNum: " + mEncodeNum);
            Bitmap bitmap = BitmapFactory.decodeByteArray(jepgdata, 0, jepgdata.length, options);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // For example, a 640x480 frame fills an array of 307,200 ints.
            int[] lpixels = new int[width * height];
            bitmap.getPixels(lpixels, 0, width, 0, 0, width, height);
            mGifEncoder.addFrame(lpixels);
            mEncodeNum++;
        }

        public void finish() {
            Log.v(TAG, "GifEncodeThread: finish");
            synchronized (this) {
                mbGifThreadFinished = true;
                this.notifyAll();
            }
            try {
                // An interrupted join is ignored and finish() returns without waiting further.
                join();
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void run() {
            // Each pass either encodes the head frame or, when the queue is empty, closes the
            // encoder if needed and then exits or waits.
            while (true) {
                synchronized (this) {
                    if (mJpegDataList.isEmpty()) {
                        Log.v(TAG, "mbStopTakeGif: " + mbStopTakeGif + ", mbGifEncoderEnd: " + mbGifEncoderEnd);
                        // All queued frames are encoded and capture has stopped: finish the GIF file
                        if (mbStopTakeGif && !mbGifEncoderEnd) {
                            Log.v(TAG, "Gif encoder close start!");
                            mGifEncoder.close();
                            mbGifEncoderEnd = true;
                            Log.v(TAG, "Gif encoder close end!");
                            // The worker resets the counters itself once the GIF is closed, ready
                            // for the next capture.
                            mCurrentNum = 0;
                            mEncodeNum = 0;
                            mMyHandler.removeMessages(MSG_GIF_FINISF);
                            mMyHandler.sendEmptyMessage(MSG_GIF_FINISF);
                            mMyHandler.removeMessages(MSG_RESET_PROGRESS_CONTROLBAR);
                            mMyHandler.sendEmptyMessage(MSG_RESET_PROGRESS_CONTROLBAR);
                        }
                        this.notifyAll();
                        Log.v(TAG, "mbGifThreadFinished: " + mbGifThreadFinished);
                        // The exit check comes only after the queue is found empty, so every
                        // queued frame is encoded before the thread returns.
                        if (mbGifThreadFinished) {
                            return;
                        }
                        try {
                            wait();
                        } catch (InterruptedException e) {
                        }
                        // After waking, the loop re-checks the queue and the flags from the top.
                        continue;
                    }
                    this.notifyAll();
                }
                byte[] b;
                // The head is read under the lock but encoded outside it, so addJpegData is not
                // blocked during the slow decode; it is removed only afterwards.
                synchronized (this) {
                    b = mJpegDataList.get(0);
                }
                encode(b);
                synchronized (this) {
                    mJpegDataList.remove(0);
                }
            }
        }
    }

    @Override
    public void setOrientation(int orientation) {

    }

    @Override
    public void setCameraDevice(CameraManager.CameraProxy device) {
        mCameraDevice = device;
    }

    /**
     * For example, num 5 sets the bar to 5 and the text to "15" frames remaining.
     */
    public void setProgress(int num) {
        mProgressBar.setProgress(num);
        mProgressText.setText(Integer.toString(MAX_SHOT_NUM - num));
    }

    @Override
    public boolean needCaptureAnimation() {
        return false;
    }

    @Override
    public Camera.PictureCallback getPictureCallback(Location loc) {
        return null;
    }
}
