/*
 * Runs a burst capture that starts as soon as the mode is initialised and ends on shutter release,
 * focus-up, pause, low storage, a frame limit or low heap. Starting sets cap-mode, burst-num and
 * flash on the shared CameraParameters, pushes them to the device and triggers a snap through the
 * focus manager. While mContinuousShotPerformed is true, getPictureCallback hands out a
 * ContinuousJpegPictureCallback, which counts each JPEG, passes it to the camera for saving and
 * checks the stop conditions. Every stop path goes through cancelContinuousShot, which ends the
 * device burst and routes a saving-done message through ContinuousHandler on the main looper to
 * the camera's own handler.
 */
package com.oppo.camera.mode;

import android.content.res.Configuration;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.oppo.camera.CameraConstant;
import com.oppo.camera.CameraDataCallback;
import com.oppo.camera.ui.control.ShutterButton;
import com.oppo.camera.Storage;
import com.oppo.camera.Util;
import com.oppo.camera.device.CameraManager;
import com.oppo.camera.device.CameraParameters;

/**
 * Continuous capture mode.
 */
public class MtkContinuousShot implements CameraModeInterface, CameraConstant,
                                            ShutterButton.OnShutterButtonListener {
    private static final String TAG = "MtkCotinuousShotCamera";
    static final int MSG_FIRE_EV_SELECTOR = 10;
    static final int MSG_EV_SAVING_DONE = 13;
    static final int MSG_SHOW_SAVING_HINT = 14;
    /**
     * Posted from the helper thread in cancelContinuousShot; ContinuousHandler turns it into the
     * thumbnail update sent to the camera's handler.
     */
    static final int MSG_BURST_SAVING_DONE = 15;
    /**
     * Sent with a 500 ms delay after a long-click release to restore the preview callback and the
     * shutter state.
     */
    static final int MSG_BURST_FINISH = 16;
    static final int MSG_CHANGE_HUD_STATE = 18;
    static final int MSG_EV_SEL_DONE = 19;
    private static final int UPDATE_THUMB_COUNT = 2;

    static final int EV_SELECT = 9;
    /**
     * Message code sent to the camera's handler, not to mHandler.
     */
    private static final int UPDATE_THUMBNAIL_MODEACTOR = 94;

    private CameraDataCallback mCameraDataCallback = null;
    protected CameraManager.CameraProxy mCameraDevice = null;
    private Camera.Size mPictureSize = null;
    /**
     * Frame limit per burst; it is also written to the device as burst-num, so the driver and the
     * callback's stop check use the same count.
     */
    private int mMaxCaptureNum = 20;
    /**
     * True from burst start until a release, focus-up or pause ends it; it decides whether
     * getPictureCallback returns a callback and whether the counter is shown.
     */
    private boolean mContinuousShotPerformed = false;
    private static final int IDLE = 1;
    /**
     * Set after the picture callback itself ends a burst, and cleared on every shutter focus
     * event.
     */
    private boolean mIgnoreClick = false;
    // save the number of current shooted picture, if it equal to mMaxCaptureNum,
    // and will stop capture picture.
    private int mCurrentShotsNum = 0;
    private MemoryManager mMemoryManager = new MemoryManager();

    /**
     * Unlike mCurrentShotsNum, which is reset at burst start, this counter is reset on pause and
     * on cancel and drives the on-screen counter.
     */
    public int mTakePicSnapNum = 0; // Current burst shot snap number

    /**
     * Bound to the main looper, so messages posted from worker threads are handled on the UI
     * thread.
     */
    protected final Handler mHandler;
    protected boolean mPaused;
    protected com.oppo.camera.Camera mCamera;
    protected Camera.Parameters mParameters;
    protected CameraParameters mCameraParameters;
    protected Location mLastJpegLoc;
    protected Uri mLastUri;

    private Thread mWaitSavingDoneThread;

    public MtkContinuousShot(com.oppo.camera.Camera camera, Camera.Parameters params,
            CameraDataCallback dataCallback, CameraManager.CameraProxy cameraDevice) {
        Log.v(TAG, "ContinuousCamera()");
        mCamera = camera;
        mParameters = params;
        mCameraDataCallback = dataCallback;
        // Slot 1 of the data callback holds the shared CameraParameters that every mode reads and
        // writes.
        mCameraParameters = (CameraParameters) mCameraDataCallback.getData(1);
        mHandler = new ContinuousHandler(mCamera.getMainLooper());
        mCamera.getmCameraShutterButton().setOnShutterButtonListener(this);
        mCameraDevice = cameraDevice;
    }

    public void onBurstSaveDone() {
        mCamera.getmHandler().sendEmptyMessage(UPDATE_THUMBNAIL_MODEACTOR);
    }

    @Override
    public void initCameraMode() {
        Log.v(TAG, "initCameraMode()");
        // Re-read on every start so the burst settings land on the current parameters object; the
        // cached picture size is passed with each frame to addBurstImage.
        mCameraParameters = (CameraParameters) mCameraDataCallback.getData(1);
        mParameters = mCameraParameters.mParameters;
        mPictureSize = mParameters.getPictureSize();
        // Entering the mode begins the burst at once, as if the shutter had been long-pressed.
        onShutterButtonLongPressed();
    }

    @Override
    public void setCameraDevice(CameraManager.CameraProxy cameraDevice) {
        this.mCameraDevice = cameraDevice;
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause()");
        mTakePicSnapNum = 0;
        mPaused = true;
        // Only an active burst needs cancelling; clearing the flag first makes the later focus-up
        // and release handlers skip their own cancel.
        if (mContinuousShotPerformed) {
            mContinuousShotPerformed = false;
            cancelContinuousShot();
            mCamera.clearPicNumIndicator();
            mCamera.hidePicNumIndicator();
        }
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
        // do nothing
    }

    @Override
    public void doBeforeRecording() {

    }

    @Override
    public void onShutter() {

    }

    @Override
    public void onCaptureModeChanged(String newCaptureMode) {
        Log.v(TAG, "onCaptureModeChanged(), newCaptureMode: " + newCaptureMode);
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

    public void onShutterButtonLongPressed() {
        Log.v(TAG, "onShutterButtonLongPressed!");
        Util.clearMemoryLimit();
        // Snapshots the heap maximum and free storage and zeroes the byte total, giving
        // isNeedStopCapture its baseline for this burst.
        mMemoryManager.initMemory();

        mCamera.getmImageSaver().enlargeQueueLimit();
        mContinuousShotPerformed = true;
        // Restarts the frame count so the limit check counts only this burst.
        mCurrentShotsNum = 0;

        mCameraParameters.mParameters.set("cap-mode", "continuousshot");
        mCameraParameters.mParameters.set("burst-num", mMaxCaptureNum);
        // flash cannot fire per frame during a burst, so use torch instead
        if (Camera.Parameters.FLASH_MODE_ON.equals(mCameraParameters.mParameters.getFlashMode())
                        || Camera.Parameters.FLASH_MODE_AUTO.equals(mCameraParameters.mParameters.getFlashMode()))
            mCameraParameters.mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        // The flash change was made on the shared object, so pushing it here before doSnap makes
        // the burst run with torch instead of on or auto flash.
        mParameters = mCameraParameters.mParameters;
        mCameraDevice.setCameraParameters(mParameters);
        mCamera.getmFocusManager().clearFocusIndicator();
        mCamera.getmFocusManager().doSnap();
    }

    public void cancelContinuousShot() {
        Log.v(TAG, "cancelContinuousShot!");
        if (mCamera.mSpeechMode.equals("on") && mCamera.isCNRegion()) {
            mCamera.startVoiceRecSnap();
        }
        mTakePicSnapNum = 0;
        // Every stop path reaches the device through this call.
        mCameraDevice.cancelContinuousShot();

        // The thread only posts a message; the thumbnail update itself runs later on the main
        // looper, after the caller has returned.
        mWaitSavingDoneThread = new Thread() {
            public void run() {
                mHandler.sendEmptyMessage(MSG_BURST_SAVING_DONE);
            }
        };
        mWaitSavingDoneThread.start();
    }

    @Override
    public void onResume() {
        mPaused = false;
        Log.i(TAG, "onResume() mPaused = " + mPaused);
        if ((mWaitSavingDoneThread != null) && (mWaitSavingDoneThread.isAlive())) {
            // Do nothing
        }
    }

    public void onPreviewDone() {
    }

    @Override
    public void onPictureTakenCallback(byte[] data, Camera camera) {
        Log.v(TAG, "onPictureTakenCallback() -- Continuouscamera");
    }

    @Override
    public Camera.PictureCallback getPictureCallback(Location loc) {
        Log.v(TAG, "getPictureCallback() mContinuousShotPerformed" + mContinuousShotPerformed);
        // No callback is returned once the burst has ended, so late frames get no burst handling.
        return mContinuousShotPerformed ? new ContinuousJpegPictureCallback(loc) : null;
    }

    public void lowStorage() {
        // Treats low storage like a finger lifting off the shutter, which stops an active burst.
        onShutterButtonFocus(mCamera.getmCameraShutterButton(), false);
    }
    
    @Override
    public void onShutterButtonClick(ShutterButton b) {

    }

    @Override
    public void onShutterButtonLongClick(ShutterButton b) {

    }
    
    @Override
    public void onShutterButtonLongClickReleased(ShutterButton b) {
        Log.v(TAG, "onShutterButtonLongClickReleased(), mPaused: " + mPaused);
        // When paused, onPause has already done the cancel and cleared the flag, so nothing is
        // repeated here.
        if (!mPaused) {
            mContinuousShotPerformed = false;
            mCamera.clearPicNumIndicator();
            cancelContinuousShot(); // stop continuous shot.
            mCamera.setButtonOnClick();
            // Dropping any pending finish first keeps a single delayed finish per release, even on
            // repeated releases.
            mHandler.removeMessages(MSG_BURST_FINISH);
            mHandler.sendEmptyMessageDelayed(MSG_BURST_FINISH, 500);
        }
    }

    @Override
    public void onShutterButtonFocus(ShutterButton b, boolean pressed) {
        Log.v(TAG, "onShutterButtonFocus pressed: " + pressed + ", mContinuousShotPerformed: " + 
                mContinuousShotPerformed + ", mPaused: " + mPaused);
        if (!pressed) {
            // The flag check stops a second cancel when the callback or a release has already
            // ended the burst.
            if (mContinuousShotPerformed && !mPaused) {
                Log.v(TAG, "Button up Msg received, start to Cancel continuous shot");
                mContinuousShotPerformed = false;
                cancelContinuousShot();
                mCamera.setButtonOnClick();
                mCamera.onCaptureModeChanged();
                mCamera.checkStorage();
            }
        }
        mIgnoreClick = false;
    }

    @Override
    public void setOrientation(int orientation) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public boolean needCaptureAnimation() {
        return false;
    }

    /**
     * Runs on the main looper given to it, so UI and device calls from worker threads are done
     * there.
     */
    private class ContinuousHandler extends Handler {
        public ContinuousHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "ModeActorHandler msg = " + msg.what);

            switch (msg.what) {
                case MSG_BURST_FINISH:
                    // Skipped when the mode was paused during the 500 ms delay, so a paused camera
                    // is not reset.
                    if (!mPaused) {
                        mCamera.onCaptureModeChanged();
                        mCameraDevice.setPreviewCallback(null);
                        mCamera.onShutterButtonLongClickReleased(mCamera.getmCameraShutterButton());
                    }
                    break;

                case MSG_EV_SEL_DONE:
                    new Thread() {
                        public void run() {

                        }
                    }.start();
                    break;
                case MSG_BURST_SAVING_DONE:
                    onBurstSaveDone();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Tracks heap headroom for one burst: initMemory records the runtime's heap maximum and free
     * storage, refresh adds each JPEG's size, and isNeedStopCapture compares the remaining heap
     * with a 10 MB floor.
     */
    private class MemoryManager {
        /**
         * isNeedSlowDown returns true for sizes of 44 MB (46,137,344 bytes) or more.
         */
        private static final long SLOW_DOWN_LEFT_MEMORY = 44 * 1024 * 1024;
        private static final long MIN_LEFT_MEMEORY = 10 * 1024 * 1024; // 10MB

        private Runtime mRuntime = Runtime.getRuntime();
        private long mMaxMemory;
        private long mLeftStorage;
        /**
         * Sum of JPEG bytes in this burst; it is only logged by isNeedStopCapture.
         */
        private long mUsedStorage;

        public void initMemory() {
            mMaxMemory = mRuntime.maxMemory();
            mLeftStorage = getLeftStorage();
            mUsedStorage = 0;
            Log.v(TAG, "initMemory() mMaxMemory=" + mMaxMemory);
        }

        public void refresh(long currentPictureSize) {
            mUsedStorage += currentPictureSize;
        }

        public boolean isNeedSlowDown(long dataSize) {
            boolean slow = (dataSize >= SLOW_DOWN_LEFT_MEMORY);
            Log.v(TAG, "isNeedSlowDown(" + dataSize + ") return " + slow);
            return slow;
        }

        public boolean isNeedStopCapture() {
            boolean stop = false;

            long total = mRuntime.totalMemory();
            long free = mRuntime.freeMemory();
            // Remaining heap is the maximum minus what is in use (total minus free). Example: max
            // 256 MB, total 200 MB, free 50 MB gives 150 MB used and 106 MB real free, above 10
            // MB, so capture goes on.
            long realfree = (mMaxMemory - (total - free));

            if (realfree <= MIN_LEFT_MEMEORY) {
                Log.v(TAG, "realfree <= MIN_LEFT_MEMEORY");
                stop = true;
            }

            Log.v(TAG, "isNeedStopCapture() mMaxMemory=" + mMaxMemory + ", total=" + total + ", free="
                            + free + ", real free=" + realfree + ", mUsedStorage=" + mUsedStorage + ", mLeftStorage="
                            + mLeftStorage + ", return " + stop);
            return stop;
        }

        private long getLeftStorage() {
            // Keeps 50,000,000 bytes in reserve; the result is negative when less than that is
            // available.
            long pictureRemaining = Storage.getAvailableSpace() - 50000000L;
            return pictureRemaining;
        }

        public void logMemory(String title) {
            android.os.Debug.MemoryInfo mi = new android.os.Debug.MemoryInfo();
            android.os.Debug.getMemoryInfo(mi);
            String tagtitle = "logMemory() " + title;
            Log.v(TAG, tagtitle + "         PrivateDirty    Pss     SharedDirty");
            Log.v(TAG, tagtitle + " dalvik: " + mi.dalvikPrivateDirty + ", " + mi.dalvikPss + ", "
                            + mi.dalvikSharedDirty + ".");
            Log.v(TAG, tagtitle + " native: " + mi.nativePrivateDirty + ", " + mi.nativePss + ", "
                            + mi.nativeSharedDirty + ".");
            Log.v(TAG, tagtitle + " other: " + mi.otherPrivateDirty + ", " + mi.otherPss + ", "
                            + mi.otherSharedDirty + ".");
            Log.v(TAG, tagtitle + " total: " + mi.getTotalPrivateDirty() + ", " + mi.getTotalPss() + ", "
                            + mi.getTotalSharedDirty() + ".");
        }
    }

    /**
     * Each instance stores its location in the outer mLastJpegLoc, so every frame is saved with
     * the location of the newest callback.
     */
    class ContinuousJpegPictureCallback implements Camera.PictureCallback {

        public ContinuousJpegPictureCallback(Location loc) {
            mLastJpegLoc = loc;
        }

        public void onPictureTaken(final byte[] data, final Camera camera) {
            // A frame without data ends the burst as if the shutter were released.
            if (data == null) {
                onShutterButtonFocus(mCamera.getmCameraShutterButton(), false);
                mIgnoreClick = true;
            } else {
                // increment mTakePicSnapNum
                mTakePicSnapNum++;
                if (mContinuousShotPerformed) {
                    mCamera.showPicNumIndicator(mTakePicSnapNum);
                }
                Log.v(TAG, "onPictureTaken(), mTakePicSnapNum: " + mTakePicSnapNum);
                mCamera.addBurstImage(data, mPictureSize, mLastJpegLoc);
                mCurrentShotsNum = mCurrentShotsNum + 1;
                mMemoryManager.refresh(data.length);
                // Example: the twentieth frame makes mCurrentShotsNum 20, equal to mMaxCaptureNum,
                // so the burst stops even with heap to spare.
                if ((mCurrentShotsNum == mMaxCaptureNum) 
                        || mMemoryManager.isNeedStopCapture()) {
                    Log.v(TAG, "mCurrentShotsNum == mMaxCaptureNum || " 
                            + "mMemoryManager.isNeedStopCapture() mCurrentShotsNum=" + mCurrentShotsNum);
                    // Reuses the focus-up path so the cancel and the UI restore happen in one
                    // place.
                    onShutterButtonFocus(mCamera.getmCameraShutterButton(), false);
                    mIgnoreClick = true;
                }
            }
        }
    }
}
