/*
 * Runs a panorama capture mode on top of the shared camera device and the shared parameters object
 * that `mCameraDataCallback.getData(1)` returns. Before capture, a delayed handler message
 * positions the hint label and attaches a preview callback, which draws each preview frame as a
 * thumbnail in the progress bar. During capture, each delivered frame carries an 8-byte offset
 * header and then pixel data; the header is decoded and the scaled frame is stitched into a strip
 * in `mCurrentBitmap`. Capture stops when the strip fills the bar, the orientation changes or
 * `stopTakePicture` runs; `onTakePicture`'s callback then waits for the end marker and hands the
 * remaining bytes to `mCameraDataCallback`.
 */
package com.oppo.camera.mode;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.oppo.camera.CameraConstant;
import com.oppo.camera.CameraDataCallback;
import com.oppo.camera.R;
import com.oppo.camera.ui.control.ShutterButton;
import com.oppo.camera.Util;
import com.oppo.camera.device.CameraManager;
import com.oppo.camera.device.CameraParameters;
import com.oppo.camera.panorama.PanoramaProgressBar;
import com.oppo.camera.ui.RotateTextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;

/**
 * `initCameraMode`, `onResume` and `onConfigurationChanged` start the pre-capture preview.
 * `doBeforeSnapping` begins capture, and `onPictureTakenCallback` handles the captured frames.
 * `mKeyFrameCount`, `needStop` and the static sizes are shared by all these paths.
 */
public class PanoramaCamera implements CameraModeInterface, CameraConstant {
    private static final String TAG = "PanoramaCamera";

    /**
     * This is the only message the handler acts on; it is posted 200 ms after init or resume, and
     * it is removed whenever the mode pauses, leaves or starts capturing.
     */
    private static final int MSG_SET_ORIENTATION = 1;
    /**
     * These direction codes are passed to `mProgressBarRect.setDirection`; only `DOWN` and `LEFT`
     * are used here.
     */
    private static final int DOWN = 1;
    private static final int RIGHT = 2;
    private static final int UP = 3;
    private static final int LEFT = 4;

    /**
     * These layout sizes are static, so every instance overwrites them in its constructor, and
     * `setOrientation` may replace the label width and height with measured values.
     */
    private static int PANORAMA_TEXTVIEW_HORIZONTAL_TO_CENTER = 0;
    private static int PANORAMA_TEXTVIEW_VERTICAL_TO_CENTER = 0;
    private static int PANORAMA_TEXTVIEW_WIDTH = 0;
    private static int PANORAMA_TEXTVIEW_HEIGHT = 0;
    private static int PANORAMA_TEXTVIEW_HORIZONTAL_TO_LEFT = 0;
    private static int PANORAMA_TEXTVIEW_VERTICAL_TO_TOP = 0;
    private static int PANORAMA_TEXTVIEW_VERTICAL_TO_BOTTOM = 0;
    private static int SCREEN_WIDTH = 0;
    private static int SCREEN_HEIGHT = 0;
    /**
     * This is the size of one small frame in pixels, rewritten from the preview aspect ratio:
     * 360x640 for 16:9, otherwise 240x320. The width is always the smaller side.
     */
    private static int SMALL_PICTURE_WIDTH = 320;
    private static int SMALL_PICTURE_HEIGHT = 240;
    private static int RECT_WIDTH_HOTIZONTAL = 0;
    private static int RECT_HEIGHT_HOTIZONTAL = 0;
    private static int RECT_WIDTH_VERTICAL = 0;
    private static int RECT_HEIGHT_VERTICAL = 0;
    /**
     * Padding subtracted twice from each progress-rect side, so the usable length is the rect size
     * minus 12.
     */
    private static int PADDING = 6;

    private Activity mActivity = null;
    private ShutterButton mShutterButton;
    /**
     * This holds the bytes after the 8-byte header of the last frame that had any. A frame of 8
     * bytes or fewer leaves the previous value, which is null right after `doBeforeSnapping`.
     */
    private byte[] mJpegData = null;
    /**
     * This is set once a stop has been requested, so `onTakePicture` runs at most once per capture
     * from the fill check or `stopTakePicture`.
     */
    private boolean needStop = false;
    /**
     * This is true once the preview size has been read into `SMALL_PICTURE_*`; clearing it forces
     * a re-read on the next frame.
     */
    private boolean mbNotGetPreviewSize = false;
    /**
     * `mCurrentBitmap` is the latest preview thumbnail, or during capture the stitched strip.
     * `mRgbBitmap` is a reusable pixel buffer for `rgbToBitmap`. `mBitmapLast` keeps the previous
     * thumbnail until the next frame recycles it.
     */
    private Bitmap mCurrentBitmap = null;
    private Bitmap mRgbBitmap = null;
    private Bitmap mBitmapLast = null;
    /**
     * These are scratch buffers for the binary strings of the X and Y offsets, rebuilt for each
     * frame.
     */
    private StringBuffer mOffsetStrX;
    private StringBuffer mOffsetStrY;
    private StringBuffer mX;
    private StringBuffer mY;
    private CameraDataCallback mCameraDataCallback = null;
    private CameraManager.CameraProxy mCameraDevice = null;
    /**
     * This counts the capture frames received since `doBeforeSnapping`; a nonzero value is what
     * `stopTakePicture` and `setOrientation` treat as a capture in progress.
     */
    private int mKeyFrameCount = 0;
    private int mOrientation = 0;
    /**
     * This is the orientation saved when capture starts; it picks the stitching axis and is
     * compared with later orientation updates.
     */
    private int mTakePictureOrientation = 0;
    private PanoramaProgressBar mProgressBarRect = null;
    private RotateTextView mPanoramaIng = null;
    /**
     * This counts preview frames between explicit `System.gc` calls.
     */
    private int mCount = 0;
    /**
     * The handler runs on the thread that created this object, so the layout and callback setup
     * below happen after the 200 ms delay and not inside the caller.
     */
    private Handler mMyHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SET_ORIENTATION:
                // `getData(2)` is read as an `Integer` and used as the sensor orientation in
                // degrees throughout.
                setOrientation((Integer)mCameraDataCallback
                            .getData(2));
                if (mCameraDevice.getCamera() != null) {
                    // Clearing the flag makes the first new preview frame re-read the preview size
                    // before any thumbnail is built.
                    mbNotGetPreviewSize = false;
                    mCameraDevice.setPreviewCallback(mPreviewCallback);
                }
                setProgressBarVisble(View.VISIBLE);
                break;

            default:
                break;
            }
        }
    };

    /**
     * Each preview frame recycles the thumbnail from two frames back, makes the current one the
     * last, converts the new frame and draws it at the progress bar origin. Two bitmaps stay alive
     * at once, because the bar may still be drawing the previous one.
     */
    private PreviewCallback mPreviewCallback = new PreviewCallback() {
        public void onPreviewFrame(final byte[] data, final Camera camera) {
            Log.v(TAG, "onPreviewFrame(), " + "mKeyFrameCount: " + mKeyFrameCount);

            if (!mbNotGetPreviewSize) {
                Size previewSize = camera.getParameters().getPreviewSize();
                int previewWidth = previewSize.width;
                int previewHeight = previewSize.height;

                // The aspect check uses cross-multiplication, so there is no rounding: 1920x1080
                // gives 17280 == 17280 and takes the 360x640 branch, while 640x480 gives 5760 !=
                // 7680 and takes 240x320.
                if (previewWidth * 9 == previewHeight * 16) {
                    SMALL_PICTURE_WIDTH = 360;
                    SMALL_PICTURE_HEIGHT = 640;
                } else {
                    SMALL_PICTURE_WIDTH = 240;
                    SMALL_PICTURE_HEIGHT = 320;
                }
                mbNotGetPreviewSize = true;
            }

            // Once `mCount` reaches 20, GC runs and the counter restarts at 0, then is incremented
            // to 1. GC therefore runs on every twentieth frame after the first.
            if (mCount >= 20) {
                System.gc();
                mCount = 0;
            }

            mCount++;

            if (null != mBitmapLast) {
                mBitmapLast.recycle();
                mBitmapLast = null;
            }

            mBitmapLast = mCurrentBitmap;
            mCurrentBitmap = rgbToBitmap(data, SMALL_PICTURE_WIDTH, SMALL_PICTURE_HEIGHT, Config.ARGB_8888);
            mProgressBarRect.setFrameSize(mCurrentBitmap.getWidth(), mCurrentBitmap.getHeight());
            mProgressBarRect.drawBitmap(mCurrentBitmap, 0, 0);
            // The frame buffer is handed back to the camera only after the bitmap has been built
            // from it, because the camera may refill it afterwards.
            camera.addCallbackBuffer(data);
        }
    };

    /**
     * The constructor looks up the label, progress bar and shutter views, and clears the bar. It
     * then fills the static screen and rect sizes from the display and dimension resources.
     */
    public PanoramaCamera(Activity activity, CameraDataCallback cameraDataCallback,
            CameraManager.CameraProxy cameraDevice) {
        Log.v(TAG, "PanoramaCamera()");
        mActivity = activity;
        mCameraDataCallback = cameraDataCallback;
        mCameraDevice = cameraDevice;

        mPanoramaIng = (RotateTextView) mActivity.findViewById(R.id.panoramaIng);
        mProgressBarRect = (PanoramaProgressBar) mActivity.findViewById(R.id.progressRect);
        mProgressBarRect.resetProgressBar();
        mShutterButton = (ShutterButton) mActivity.findViewById(R.id.shutter_button);
        // The display width and height are read once here; `setOrientation` uses them for all
        // label positions.
        SCREEN_WIDTH = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        SCREEN_HEIGHT = mActivity.getWindowManager().getDefaultDisplay().getHeight();
        PANORAMA_TEXTVIEW_HORIZONTAL_TO_CENTER = (int) mActivity.getResources().getDimension(R.dimen.panorama_textview_horizontal_to_center);
        PANORAMA_TEXTVIEW_VERTICAL_TO_CENTER = (int) mActivity.getResources().getDimension(R.dimen.panorama_textview_vertical_to_center);
        PANORAMA_TEXTVIEW_WIDTH = (int) mActivity.getResources().getDimension(R.dimen.panorama_textview_width);
        PANORAMA_TEXTVIEW_HEIGHT = (int) mActivity.getResources().getDimension(R.dimen.panorama_textview_height);
        RECT_WIDTH_HOTIZONTAL = (int) mActivity.getResources().getDimension(R.dimen.panorama_rect_width_horizontal);
        RECT_HEIGHT_HOTIZONTAL = (int) mActivity.getResources().getDimension(R.dimen.panorama_rect_height_horizontal);
        RECT_WIDTH_VERTICAL = (int) mActivity.getResources().getDimension(R.dimen.panorama_rect_width_vertical);
        RECT_HEIGHT_VERTICAL = (int) mActivity.getResources().getDimension(R.dimen.panorama_rect_height_vertical);
    }

    /**
     * This switches the shared parameters into panorama capture mode with auto exposure unlocked,
     * continuous focus and flash off, and applies them. It then schedules the orientation message,
     * so label layout and the preview callback start 200 ms later.
     */
    public void initCameraMode() {
        Log.v(TAG, "initCameraMode()");
        mCameraDataCallback.execute(4, new Object[]{0});
        CameraParameters cameraParameters = ((CameraParameters) mCameraDataCallback.getData(1));
        cameraParameters.set("cap-mode", "panorama");
        cameraParameters.setAutoExposureLock(false);
        cameraParameters.setFocusMode("continuous-picture");
        cameraParameters.setFlashMode("off");
        mCameraDevice.setParameters(cameraParameters);
        // Any pending message is removed first, so repeated calls leave exactly one queued.
        mMyHandler.removeMessages(MSG_SET_ORIENTATION);
        mMyHandler.sendEmptyMessageDelayed(MSG_SET_ORIENTATION, 200);
        mCount = 0;
    }

    /**
     * This resets the frame count, restores unlocked exposure and continuous focus, and
     * reschedules the delayed setup, just as `initCameraMode` does, but without changing the
     * capture mode.
     */
    public void onResume() {
        Log.v(TAG, "onResume()");
        mKeyFrameCount = 0;
        CameraParameters cameraParameters =
                (CameraParameters) mCameraDataCallback.getData(1);
        cameraParameters.setAutoExposureLock(false);
        cameraParameters.setFocusMode("continuous-picture");
        mCameraDevice.setParameters(cameraParameters);
        mMyHandler.removeMessages(MSG_SET_ORIENTATION);
        mMyHandler.sendEmptyMessageDelayed(MSG_SET_ORIENTATION, 200);
    }

    /**
     * On pause, the pending setup is cancelled, the bar and label are hidden and cleared, the
     * shutter icon is restored, exposure and focus are unlocked again, and the preview callback is
     * detached.
     */
    public void onPause() {
        Log.v(TAG, "onPause()");
        mCameraDataCallback.execute(3, new Object[]{0});
        mMyHandler.removeMessages(MSG_SET_ORIENTATION);
        setProgressBarVisble(View.GONE);
        resetPanorama();
        mProgressBarRect.resetProgressBar();
        mProgressBarRect.postInvalidate();
        mShutterButton.setImageResource(R.drawable.oppo_btn_camera_shutter);
        mKeyFrameCount = 0;
        CameraParameters cameraParameters =
                (CameraParameters) mCameraDataCallback.getData(1);
        cameraParameters.setAutoExposureLock(false);
        cameraParameters.setFocusMode("continuous-picture");
        mCameraDevice.setParameters(cameraParameters);

        // The callback is detached only when the proxy still holds a camera; the same guard
        // appears on every path that touches the preview callback.
        if (mCameraDevice.getCamera() != null) {
            mCameraDevice.setPreviewCallback(null);
        }
    }

    public void onStop() {
        Log.v(TAG, "onStop()");
    }

    public void onDestroy() {
        Log.v(TAG, "onDestroy()");
    }

    /**
     * This prepares a capture: it clears the stop flag, stored pixel data and frame count, and
     * records the starting orientation. It also sets exposure lock and auto focus on the shared
     * parameters object.
     */
    public void doBeforeSnapping() {
        Log.v(TAG, "doBeforeSnapping()");
        needStop = false;
        mJpegData = null;
        mKeyFrameCount = 0;
        mTakePictureOrientation = ((Integer) mCameraDataCallback
                        .getData(2)).intValue();
        CameraParameters cameraParameters = (CameraParameters) mCameraDataCallback
                        .getData(1);
        cameraParameters.setAutoExposureLock(true);
        cameraParameters.setFocusMode("auto");

        // If the delayed setup has not yet run, its layout and visibility work is done here at
        // once. The preview callback, however, is not attached, because capture frames replace
        // preview thumbnails.
        if (mMyHandler.hasMessages(MSG_SET_ORIENTATION)) {
            mMyHandler.removeMessages(MSG_SET_ORIENTATION);
            setOrientation((Integer) mCameraDataCallback
                        .getData(2));
            mbNotGetPreviewSize = false;
            setProgressBarVisble(View.VISIBLE);
        }

        // The live preview callback is detached, so during capture the bar shows only the stitched
        // frames from `onPictureTakenCallback`.
        if (mCameraDevice.getCamera() != null) {
            mCameraDevice.setPreviewCallback(null);
        }

        mShutterButton.setImageResource(R.drawable.oppo_btn_camera_shutter_stopgif);
    }

    public void onShutter() {
    }

    /**
     * Recording hides the panorama UI, cancels pending setup and detaches the preview callback,
     * but leaves the camera parameters as they are.
     */
    public void doBeforeRecording() {
        mMyHandler.removeMessages(MSG_SET_ORIENTATION);
        setProgressBarVisble(View.GONE);

        if (mCameraDevice.getCamera() != null) {
            mCameraDevice.setPreviewCallback(null);
        }
    }

    /**
     * Leaving the mode hides its views, detaches the preview callback, and puts the shared
     * parameters back into normal capture with unlocked exposure and continuous focus. It also
     * recycles all three bitmaps this class holds.
     */
    public void onCaptureModeChanged(String newCaptureMode) {
        Log.v(TAG, "onCaptureModeChanged(), newCaptureMode: " + newCaptureMode);
        mMyHandler.removeMessages(MSG_SET_ORIENTATION);

        if (null != mProgressBarRect) {
            mProgressBarRect.setVisibility(View.GONE);
        }

        if (mPanoramaIng != null) {
            mPanoramaIng.setVisibility(View.GONE);
        }

        if (mCameraDevice.getCamera() != null) {
            mCameraDevice.setPreviewCallback(null);
        }

        mShutterButton.setImageResource(R.drawable.oppo_btn_camera_shutter);
        CameraParameters cameraParams = (CameraParameters) mCameraDataCallback
                        .getData(1);
        cameraParams.set("cap-mode", "normal");
        cameraParams.setAutoExposureLock(false);
        cameraParams.setFocusMode("continuous-picture");
        mCameraDevice.setParameters(cameraParams);

        // Each bitmap is nulled after recycling, so later null checks, such as the one in the
        // preview callback, do not touch a recycled bitmap.
        if (mCurrentBitmap != null) {
            mCurrentBitmap.recycle();
            mCurrentBitmap = null;
        }

        if (mRgbBitmap != null) {
            mRgbBitmap.recycle();
            mRgbBitmap = null;
        }

        if (mBitmapLast != null) {
            mBitmapLast.recycle();
            mBitmapLast = null;
        }
    }

    /**
     * Returning false lets the caller carry on with its own back handling after the panorama UI is
     * hidden.
     */
    public boolean onBackPressed() {
        mMyHandler.removeMessages(MSG_SET_ORIENTATION);
        setProgressBarVisble(View.GONE);

        if (mCameraDevice.getCamera() != null) {
            mCameraDevice.setPreviewCallback(null);
        }

        return false;
    }

    /**
     * This stops only a capture that has received at least one frame and has not yet been asked to
     * stop. A second call returns false, because `needStop` is already set.
     */
    public boolean stopTakePicture() {
        Log.v(TAG, "stopTakePicture()");

        if ((mKeyFrameCount != 0) && !needStop) {
            onTakePicture();
            needStop = true;
            return true;
        }

        return false;
    }

    /**
     * During a capture, this only checks whether the device has turned away from the starting
     * orientation and, if so, requests the stop. Otherwise it repositions the hint label and sets
     * the progress direction for the new orientation.
     */
    public void setOrientation(int orientationSensor) {
        Log.v(TAG, "setOrientation(), " + "orientation: " + orientationSensor);
        mOrientation = orientationSensor;

        // Any change, for example from 0 to 90 degrees mid-sweep, ends the capture through
        // `onTakePicture`.
        if (mKeyFrameCount != 0) {
            if (mTakePictureOrientation != mOrientation) {
                onTakePicture();
            }
        } else {
            // Measured sizes replace the resource values only when the view has been laid out,
            // since an unmeasured view reports 0.
            if (mPanoramaIng.getWidth() != 0) {
                PANORAMA_TEXTVIEW_WIDTH = mPanoramaIng.getWidth();
            }

            if (mPanoramaIng.getHeight() != 0) {
                PANORAMA_TEXTVIEW_HEIGHT = mPanoramaIng.getHeight();
            }

            // This simplifies to about half the screen height minus half the label height: with a
            // screen height of 1920, a width of 400 and a height of 60, it gives 760 + 200 - 30 =
            // 930.
            PANORAMA_TEXTVIEW_VERTICAL_TO_TOP = (SCREEN_HEIGHT - PANORAMA_TEXTVIEW_WIDTH) / 2 + PANORAMA_TEXTVIEW_WIDTH / 2 - PANORAMA_TEXTVIEW_HEIGHT / 2;
            Log.v(TAG, "width: " + mPanoramaIng.getWidth() + ", height: " + mPanoramaIng.getHeight());

            // 90 and 270 rotate the label and set the progress direction to `LEFT`; 0, 180 and any
            // other value keep it upright with direction `DOWN`.
            switch (orientationSensor) {
            case 90:
            case 270:
                mProgressBarRect.setDirection(LEFT);
                mPanoramaIng.setRotation(90);

                // The branches are tested in order: the measured height of 76 comes first, then
                // fixed margins per language code, and last a margin computed from the screen and
                // label sizes.
                if (PANORAMA_TEXTVIEW_HEIGHT == 76) {
                    mPanoramaIng.setMargin(SCREEN_WIDTH / 2 - PANORAMA_TEXTVIEW_VERTICAL_TO_CENTER - PANORAMA_TEXTVIEW_WIDTH / 2 + 30, PANORAMA_TEXTVIEW_VERTICAL_TO_TOP, PANORAMA_TEXTVIEW_WIDTH / 2 + PANORAMA_TEXTVIEW_HEIGHT / 2, 0);
                } else if (Locale.getDefault().getLanguage().equals("in")) {
                    mPanoramaIng.setMargin(-506, 914, 0, 0);
                } else if (Locale.getDefault().getLanguage().equals("th")) {
                    mPanoramaIng.setMargin(-416, 914, 0, 0);
                } else if (Locale.getDefault().getLanguage().equals("vi")) {
                    mPanoramaIng.setMargin(-426, 914, 0, 0);
                } else if (Locale.getDefault().getLanguage().equals("en")) {
                    mPanoramaIng.setMargin(-576, 914, 0, 0);
                } else if (Locale.getDefault().getLanguage().equals("ms")) {
                    mPanoramaIng.setMargin(-626, 914, 0, 0);
                } else if (Locale.getDefault().getLanguage().equals("es")) {
                    mPanoramaIng.setMargin(-596, 914, 0, 0);
                } else {
                    mPanoramaIng.setMargin(SCREEN_WIDTH / 2 - PANORAMA_TEXTVIEW_VERTICAL_TO_CENTER - PANORAMA_TEXTVIEW_HEIGHT - PANORAMA_TEXTVIEW_WIDTH / 2 + PANORAMA_TEXTVIEW_HEIGHT / 2, PANORAMA_TEXTVIEW_VERTICAL_TO_TOP, 0, 0);
                }

                break;

            case 0:
            case 180:
                // The label width is clamped to the screen width so the centring offset below
                // cannot go negative.
                if (PANORAMA_TEXTVIEW_WIDTH > SCREEN_WIDTH) {
                    PANORAMA_TEXTVIEW_WIDTH = SCREEN_WIDTH;
                }

                // This centres the label horizontally: a screen width of 1080 and a label width of
                // 400 give (1080 - 400) / 2 = 340.
                PANORAMA_TEXTVIEW_HORIZONTAL_TO_LEFT = (SCREEN_WIDTH - PANORAMA_TEXTVIEW_WIDTH) / 2;
                mProgressBarRect.setDirection(DOWN);
                mPanoramaIng.setRotation(0);

                if (Locale.getDefault().getLanguage().equals("th")) { /*Thai*/
                    mPanoramaIng.setMargin(49, 1300, 0, 0);
                } else if (Locale.getDefault().getLanguage().equals("vi")) {/*Vietnamese*/
                    mPanoramaIng.setMargin(99, 1300, 0, 0);
                } else if (Locale.getDefault().getLanguage().equals("en")) {/*english*/
                    mPanoramaIng.setMargin(99, 1300, 0, 0);
                } else if (Locale.getDefault().getLanguage().equals("in")) {/*Indonesian*/
                    mPanoramaIng.setMargin(49, 1300, 0, 0);
                } else if (Locale.getDefault().getLanguage().equals("ms")) {/*Malay*/
                    mPanoramaIng.setMargin(99, 1300, 0, 0);
                } else if (Locale.getDefault().getLanguage().equals("es")) {/*Spanish*/
                    mPanoramaIng.setMargin(99, 1300, 0, 0);
                } else {
                    mPanoramaIng.setMargin(PANORAMA_TEXTVIEW_HORIZONTAL_TO_LEFT, (SCREEN_HEIGHT / 2 + PANORAMA_TEXTVIEW_HORIZONTAL_TO_CENTER), 0, 0);
                }

                break;

            // Any other orientation value gets the same layout as 0 and 180, but skips the
            // per-language margins.
            default:
                if (PANORAMA_TEXTVIEW_WIDTH > SCREEN_WIDTH) {
                    PANORAMA_TEXTVIEW_WIDTH = SCREEN_WIDTH;
                }

                PANORAMA_TEXTVIEW_HORIZONTAL_TO_LEFT = (SCREEN_WIDTH - PANORAMA_TEXTVIEW_WIDTH) / 2;
                mProgressBarRect.setDirection(DOWN);
                mPanoramaIng.setRotation(0);
                mPanoramaIng.setMargin(PANORAMA_TEXTVIEW_HORIZONTAL_TO_LEFT, (SCREEN_HEIGHT / 2 + PANORAMA_TEXTVIEW_HORIZONTAL_TO_CENTER), 0, 0);
                break;
            }
        }
    }

    /**
     * This sends the same `execute(4, {0})` request that `initCameraMode` sends.
     */
    public void resetPanorama() {
        Log.v(TAG, "resetPanorama()");
        mCameraDataCallback.execute(4, new Object[]{0});
    }

    /**
     * This shows or hides the label and the bar together, skipping whichever view is missing, and
     * redraws the bar.
     */
    public void setProgressBarVisble(int visble) {
        Log.v(TAG, "setProgressBarVisble(), visble: " + visble);

        if (mPanoramaIng != null) {
            mPanoramaIng.setVisibility(visble);
        }

        if (mProgressBarRect != null) {
            mProgressBarRect.setVisibility(visble);
            mProgressBarRect.postInvalidate();
        }
    }

    /**
     * This stitches `second` onto `first` by drawing it at the scaled offset first, then painting
     * `first` over it from the origin, so the existing strip wins where they overlap. For 0 and
     * 180 degrees the strip grows along X; for 90 and 270 it grows along Y.
     */
    private Bitmap addBitmap(Bitmap first, int startX, int startY, Bitmap second) {
        Log.v(TAG, "addBitmap(), " + "startX: " + startX + ", startY: " + startY);
        int width;
        int height;
        Bitmap b = null;
        Canvas canvas = null;

        switch (mTakePictureOrientation) {
        case 0:
        case 180:
        default:
            // The new width is one scaled frame width plus the offset: with a usable rect height
            // of 120 and 240x320 frames, round(120 * 240 / 320) = 90, and an X offset of 30 gives
            // 120.
            width = Math.round((float) (RECT_HEIGHT_HOTIZONTAL - PADDING * 2 ) * SMALL_PICTURE_WIDTH / SMALL_PICTURE_HEIGHT) + Math.abs(startX);
            height = Math.max(first.getHeight(), second.getHeight());

            Log.v("addBitmap", "width: " + width + ", height: " + height);
            b = Bitmap.createBitmap(width, height, Config.ARGB_8888);
            canvas = new Canvas(b);
            // The absolute value places the frame to the right whatever the sign of the X offset,
            // while the Y offset is applied as given.
            canvas.drawBitmap(second, Math.abs(startX), startY, null);
            canvas.drawBitmap(first, 0, 0, null);
            break;

        case 90:
        case 270:
            // The height is one scaled frame height plus the Y offset, the vertical counterpart of
            // the horizontal case.
            height = Math.round((float) (RECT_HEIGHT_VERTICAL - PADDING * 2) * SMALL_PICTURE_HEIGHT / SMALL_PICTURE_WIDTH) + Math.abs(startY);
            width = Math.max(first.getWidth(), second.getWidth());
            b = Bitmap.createBitmap(width, height, Config.ARGB_8888);
            canvas = new Canvas(b);
            // Here the X offset is negated, while the Y position uses its absolute value, so the
            // strip grows downward.
            canvas.drawBitmap(second, -startX, Math.abs(startY), null);
            canvas.drawBitmap(first, 0, 0, null);
            break;
        }

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return b;
    }

    /**
     * This copies raw pixel bytes into a cached bitmap of the requested size and config. It then
     * returns a new bitmap scaled so that one side fits the usable rect length for the current
     * orientation.
     */
    public Bitmap rgbToBitmap(byte[] data, int width, int height, Config config) {
        Log.v(TAG, "rgbToBitmap(), "  + "width: " + width + ", height: " + height);
        Bitmap bitmap = null;
        ByteBuffer buffer = ByteBuffer.wrap(data);
        float w = 0;
        float h = 0;

        // The cached bitmap is created once and replaced only when the size or config changes.
        // Preview frames ask for `ARGB_8888` and capture frames ask for `RGB_565`, so switching
        // between them recreates it.
        if (mRgbBitmap == null) {
            mRgbBitmap = Bitmap.createBitmap(width, height, config);
        }

        if (mRgbBitmap.getWidth() != width || mRgbBitmap.getHeight() != height
                    || !mRgbBitmap.getConfig().equals(config)) {
            Log.v(TAG, "create rgb bitmap");
            mRgbBitmap = Bitmap.createBitmap(width, height, config);
        }

        // `copyPixelsFromBuffer` reads the buffer as packed pixels in the bitmap's config, so
        // `data` must hold at least width * height * bytes-per-pixel bytes.
        mRgbBitmap.copyPixelsFromBuffer(buffer);
        Matrix matrix = new Matrix();

        // An orientation where `/ 90 % 2` equals 1, that is 90 or 270, scales by the frame width;
        // 0 and 180 scale by the height. For example, a usable height of 120 over 320 gives 0.375.
        if (((Integer) mCameraDataCallback.getData(2)) / 90 % 2 == 1) {
            w = (float) (RECT_HEIGHT_VERTICAL - PADDING * 2) / width;
            h = w;
        } else {
            w = (float) (RECT_HEIGHT_HOTIZONTAL - PADDING * 2) / height;
            h = w;
        }

        matrix.postScale(w, h);
        // Because `filter` is true, the bitmap is filtered while scaling, and the result is a new
        // bitmap, separate from the cached buffer that is reused on the next call.
        bitmap = Bitmap.createBitmap(mRgbBitmap, 0, 0, width, height, matrix, true);
        return bitmap;
    }

    /**
     * This encodes NV21 data to JPEG at quality 20, decodes it back to a bitmap, scales it in the
     * same way as `rgbToBitmap` but with width and height swapped, and rotates the result by 90
     * degrees.
     */
    public Bitmap yuvToBitmap(byte[] data, int width, int height) {
        Log.v(TAG, "yuvToBitmap(), " + "width: " + width + ", height: " + height);
        Bitmap bitmap = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
            // The crop rect covers the whole frame, so the JPEG has the full size before scaling.
            image.compressToJpeg(new Rect(0, 0, width, height), 20, baos);
            byte[] jpegData = baos.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
        } catch (Exception ex) {
            Log.e(TAG, "Error: " + ex.getMessage());
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        float w = 0;
        float h = 0;
        Matrix matrix = new Matrix();

        if (((Integer) mCameraDataCallback
                        .getData(2)) / 90 % 2 == 1) {
            w = (float) (RECT_HEIGHT_VERTICAL - PADDING * 2) / height;
            h = w;
        } else {
            w = (float) (RECT_HEIGHT_HOTIZONTAL - PADDING * 2) / width;
            h = w;
        }

        matrix.postScale(w, h);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // The 90-degree rotation happens after scaling, so the output's width and height are the
        // scaled height and width.
        return Util.rotate(bitmap, 90);
    }

    /**
     * This handles each capture frame. It reads the preview size if needed, decodes the two signed
     * 32-bit offsets from the first 8 bytes, keeps the remaining bytes, and then either finishes
     * the capture on the end marker or stitches the frame and draws it in the bar.
     */
    public void onPictureTakenCallback(byte[] data, Camera camera) {
        Log.v(TAG, "onPictureTakenCallback(), mKeyFrameCount: " + mKeyFrameCount
                    + ", jpegData.length: " + data.length);
        // The count goes up before anything else, so the first frame already makes
        // `stopTakePicture` and `setOrientation` treat the capture as running.
        mKeyFrameCount++;

        if (!mbNotGetPreviewSize) {
            Size previewSize = camera.getParameters().getPreviewSize();
            int previewWidth = previewSize.width;
            int previewHeight = previewSize.height;

            if (previewWidth * 9 == previewHeight * 16) {
                SMALL_PICTURE_WIDTH = 360;
                SMALL_PICTURE_HEIGHT = 640;
            } else {
                SMALL_PICTURE_WIDTH = 240;
                SMALL_PICTURE_HEIGHT = 320;
            }

            mbNotGetPreviewSize = true;
        }

        mOffsetStrX = new StringBuffer("");
        mOffsetStrY = new StringBuffer("");

        // Bytes 0-3 hold the Y offset and bytes 4-7 the X offset, least significant byte first
        for (int i = 0; i < 4; i++) {
            // `Integer.toBinaryString` works on the sign-extended int, so a byte of -2 yields 32
            // characters. Keeping the last 8 gives "11111110", while a byte of 5 becomes "101" and
            // is padded to "00000101".
            mX = new StringBuffer(Integer.toBinaryString(data[i + 4]));
            mY = new StringBuffer(Integer.toBinaryString(data[i]));

            if (mX.length() > 8) {
                mX = new StringBuffer(mX
                            .substring(mX.length() - 8));
            } else if (mX.length() < 8) {
                while (mX.length() < 8) {
                    mX = new StringBuffer("0").append(mX);
                }
            }

            if (mY.length() > 8) {
                mY = new StringBuffer(mY
                            .substring(mY.length() - 8));
            } else if (mY.length() < 8) {
                while (mY.length() < 8) {
                    mY = new StringBuffer("0").append(mY);
                }
            }

            // Each new byte's bits are put in front of the bits already collected, so byte i ends
            // up at bit positions 8i to 8i+7.
            mOffsetStrX = mX.append(mOffsetStrX);
            mOffsetStrY = mY.append(mOffsetStrY);
        }

        Log.v(TAG, "mOffsetStrX: " + mOffsetStrX + ", mOffsetStrY: " + mOffsetStrY);
        // The 32-character binary string is parsed as a positive `BigInteger`, and `intValue`
        // keeps the low 32 bits, so a leading 1 bit gives a negative offset; for example, bytes FF
        // FF FF FF give -1.
        int offsetX = new BigInteger(mOffsetStrX.toString(), 2).intValue();
        int offsetY = new BigInteger(mOffsetStrY.toString(), 2).intValue();
        Log.v(TAG, "offsetX: " + offsetX + ", offsetY: " + offsetY);

        // Only frames longer than the header replace the stored pixel data.
        if (data.length > 8) {
            mJpegData = Arrays.copyOfRange(data, 8, data.length);
        }

        // Both offsets set to 0xfffffff mark the end of the panorama capture
        if (Integer.toHexString(offsetX).equals("fffffff") && Integer.toHexString(offsetY).equals("fffffff")) {
            // On the end marker, the shutter icon and the bar are reset and the frame count goes
            // to 0. Another `takePicture` with no callbacks is issued, and then either the stored
            // bytes are passed on with `execute(2, ...)`, or a header-only frame triggers
            // `execute(6, null)`.
            mShutterButton.setImageResource(R.drawable.oppo_btn_camera_shutter);

            if (null != mProgressBarRect) {
                mProgressBarRect.resetProgressBar();
            }

            mKeyFrameCount = 0;
            mCameraDevice.takePicture(null, null, null, null);

            if (data.length <= 8) {
                Log.v(TAG, "Panorama Error!");
                mCameraDataCallback.execute(6, null);
            } else {
                mCameraDataCallback.execute(2,
                            new Object[] { mJpegData });
            }
        } else {
            // `SCALE` maps sensor offsets to bar pixels; it stays 1 when the frame starts a new
            // strip.
            float SCALE = 1;

            // Stitching needs a live strip and a nonzero offset; the first frame, or a frame with
            // offset (0, 0), replaces the strip with the new frame and resets the bar's frame
            // size.
            if ((null != mCurrentBitmap) && !mCurrentBitmap.isRecycled()
                        && ((offsetX != 0) || (offsetY != 0))) {
                // For 0 degrees, a usable rect height of 120 and a frame height of 320 give a
                // `SCALE` of 0.375, so an X offset of 80 becomes round(30.0) = 30 bar pixels.
                if (mTakePictureOrientation / 90 % 2 == 1) {
                    SCALE = (float) (RECT_HEIGHT_VERTICAL - PADDING * 2)  / SMALL_PICTURE_WIDTH;
                } else {
                    SCALE = (float) (RECT_HEIGHT_HOTIZONTAL - PADDING * 2) / SMALL_PICTURE_HEIGHT;
                }

                // A header-only frame leaves the strip unchanged, but it is still drawn below with
                // the new offset.
                if (data.length > 8) {
                    mCurrentBitmap = addBitmap(mCurrentBitmap, Math.round(offsetX * SCALE), Math.round(offsetY * SCALE), rgbToBitmap(mJpegData, SMALL_PICTURE_WIDTH, SMALL_PICTURE_HEIGHT, Config.RGB_565));
                }
            } else {
                mCurrentBitmap = rgbToBitmap(mJpegData, SMALL_PICTURE_WIDTH, SMALL_PICTURE_HEIGHT, Config.RGB_565);
                mProgressBarRect.setFrameSize(mCurrentBitmap.getWidth(), mCurrentBitmap.getHeight());
            }

            // Once the strip is longer than the usable rect length, it is cropped to that length
            // and the stop is requested. `needStop` makes this happen once, even though later
            // frames may still arrive.
            if (mTakePictureOrientation / 90 % 2 == 1) {
                if (!needStop && (mCurrentBitmap.getHeight() > (RECT_WIDTH_VERTICAL - PADDING * 2))) {
                    mCurrentBitmap = Bitmap.createBitmap(mCurrentBitmap, 0, 0, mCurrentBitmap.getWidth(), (RECT_WIDTH_VERTICAL - PADDING * 2));
                    needStop = true;
                    onTakePicture();
                }
            } else {
                if (!needStop && (mCurrentBitmap.getWidth() > (RECT_WIDTH_HOTIZONTAL - PADDING * 2))) {
                    mCurrentBitmap = Bitmap.createBitmap(mCurrentBitmap, 0, 0, (RECT_WIDTH_HOTIZONTAL - PADDING * 2), mCurrentBitmap.getHeight());
                    needStop = true;
                    onTakePicture();
                }
            }

            // The strip is drawn shifted left by the scaled X offset and down by the scaled Y
            // offset.
            mProgressBarRect.drawBitmap(mCurrentBitmap, -Math.round(offsetX * SCALE), Math.round(offsetY * SCALE));
        }
    }

    /**
     * This returns no callback; capture frames come through `onPictureTakenCallback` and through
     * the callback passed in `onTakePicture`.
     */
    public PictureCallback getPictureCallback(final Location loc) {
        return null;
    }

    /**
     * This issues the stop request as a `takePicture` call with a callback that decodes the header
     * of each later frame, in the same way as `onPictureTakenCallback`. It does not stitch or
     * draw; it only watches for the end marker to deliver the stored pixel data.
     */
    public void onTakePicture() {
        Log.v(TAG, "onTakePicture()");
        mCameraDevice.takePicture(null, null, null, new PictureCallback() {
            public void onPictureTaken(final byte[] data, final Camera camera) {
                Log.v(TAG, "onPictureTaken(), " + "mKeyFrameCount: " + mKeyFrameCount + ", data.length: " + data.length);
                // The frame count is incremented here too, so frames that arrive after the stop
                // still count as capture in progress until the end marker sets it to 0.
                mKeyFrameCount++;

                if (!mbNotGetPreviewSize) {
                    Size previewSize = camera.getParameters().getPreviewSize();
                    int previewWidth = previewSize.width;
                    int previewHeight = previewSize.height;

                    if (previewWidth * 9 == previewHeight * 16) {
                        SMALL_PICTURE_WIDTH = 360;
                        SMALL_PICTURE_HEIGHT = 640;
                    } else {
                        SMALL_PICTURE_WIDTH = 240;
                        SMALL_PICTURE_HEIGHT = 320;
                    }

                    mbNotGetPreviewSize = true;
                }

                mOffsetStrX = new StringBuffer("");
                mOffsetStrY = new StringBuffer("");

                for (int i = 0; i < 4; i++) {
                    mX = new StringBuffer(Integer.toBinaryString(data[i + 4]));
                    mY = new StringBuffer(Integer.toBinaryString(data[i]));

                    if (mX.length() > 8) {
                        mX = new StringBuffer(mX.substring(mX.length() - 8));
                    } else if (mX.length() < 8) {
                        while (mX.length() < 8) {
                            mX = new StringBuffer("0").append(mX);
                        }
                    }

                    if (mY.length() > 8) {
                        mY = new StringBuffer(mY.substring(mY.length() - 8));
                    } else if (mY.length() < 8) {
                        while (mY.length() < 8) {
                            mY = new StringBuffer("0").append(mY);
                        }
                    }

                    mOffsetStrX = mX.append(mOffsetStrX);
                    mOffsetStrY = mY.append(mOffsetStrY);
                }

                Log.v(TAG, "mOffsetStrX: " + mOffsetStrX + ", mOffsetStrY: " + mOffsetStrY);
                int offsetX = new BigInteger(mOffsetStrX.toString(), 2).intValue();
                int offsetY = new BigInteger(mOffsetStrY.toString(), 2).intValue();
                Log.v(TAG, "offsetX: " + offsetX + ", offsetY: " + offsetY);

                if (data.length > 8) {
                    mJpegData = Arrays.copyOfRange(data, 8, data.length);
                }

                // This is the same end-marker check and delivery as in `onPictureTakenCallback`;
                // frames without the marker are decoded and then ignored.
                if (Integer.toHexString(offsetX).equals("fffffff") && Integer.toHexString(offsetY).equals("fffffff")) {
                    mShutterButton.setImageResource(R.drawable.oppo_btn_camera_shutter);

                    if (mProgressBarRect != null) {
                        mProgressBarRect.resetProgressBar();
                    }

                    mKeyFrameCount = 0;
                    mCameraDevice.takePicture(null, null,
                            null, null);

                    if (data.length <= 8) {
                        Log.v(TAG, "Panorama Error!");
                        mCameraDataCallback.execute(6, null);
                    } else {
                        mCameraDataCallback.execute(2, new Object[]{mJpegData});
                    }
                }
            }
        });
    }

    /**
     * This replaces the proxy used by every later parameter and callback call; pending handler
     * work will use the new one.
     */
    public void setCameraDevice(CameraManager.CameraProxy cameraDevice) {
        mCameraDevice = cameraDevice;
    }

    public boolean needCaptureAnimation() {
        return false;
    }

    /**
     * After a configuration change, the views are looked up again and the bar is cleared. The
     * label is then laid out for the current orientation straight away, and the preview callback
     * is reattached, doing without delay what the handler message does.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        mPanoramaIng = (RotateTextView) mActivity.findViewById(R.id.panoramaIng);
        mProgressBarRect = (PanoramaProgressBar) mActivity.findViewById(R.id.progressRect);
        mProgressBarRect.resetProgressBar();
        mShutterButton = (ShutterButton) mActivity.findViewById(R.id.shutter_button);
        setOrientation((Integer)mCameraDataCallback
                    .getData(2));

        if (mCameraDevice.getCamera() != null) {
            mbNotGetPreviewSize = false;
            mCameraDevice.setPreviewCallback(mPreviewCallback);
        }

        setProgressBarVisble(View.VISIBLE);
    }
}
