/*
 * Drives one camera device through an activity's life: opening and closing it, starting and
 * stopping preview, taking pictures, switching between cameras, and turning preference changes
 * into camera parameter updates. It holds the camera proxy, a ParameterManager built on that
 * proxy, and a shared state value (preview stopped, preview started, snapshot in progress,
 * switching camera) that the preview, focus, face-detection and switch code all check. Callers
 * wire it up with setCameraProcessManagerListener, initialize and setEntryType before the camera
 * is opened, then bracket use with resume and pause and finish with destroy; the listener supplies
 * preferences, config, location, profile and the image saver. A Handler on the constructing
 * thread's looper runs delayed work such as focus-callback retries, face-detection starts and a
 * camera-switch timeout, while worker threads and AsyncTasks turn preview frames into blurred
 * bitmaps and refresh storage state.
 */
package com.oppo.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera.Area;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Face;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.CameraProfile;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.oppo.camera.Plugin.PluginManager;
import com.oppo.camera.capmode.ModeManager;
import com.oppo.camera.device.CameraManager;
import com.oppo.camera.sqlite.DBlist;
import com.oppo.camera.statistics.CameraStatisticsUtil;
import com.oppo.camera.ui.CameraConfig;
import com.oppo.camera.ui.CameraUIManager;
import com.oppo.camera.ui.menu.CameraSharedPreferenceListener;
import com.oppo.camera.ui.menu.PopUpWindowManager;
import com.oppo.camera.videorec.VideoRecMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class CameraProcessManager implements android.hardware.Camera.FaceDetectionListener,
        ParameterManager.CameraParameterListener, ParameterManager.PreviewSizeChangeListener {
    private final static String TAG = "CameraProcessManager";

    /**
     * What mHandler can do: install the one-shot preview callback, retry the focus-move callback
     * until preview runs, refresh the assistant line, start face detection, and recover when a
     * camera switch never gets a preview frame.
     */
    private static final int MSG_CODE_SET_PREVIEWCALLBACK = 1;
    private static final int MSG_CODE_SET_FOCUS_MODE = 2;
    private static final int MSG_CODE_UPDATE_ASSISTANT_LINE = 3;
    private static final int MSG_CODE_NOTIFY_UPDATE_STARTFACEDETECTION = 4;
    private static final int MSG_CODE_SWITCH_CAMERA_OVER_TIME = 5;

    private static final String TEMP_CROP_FILENAME = "crop-temp";

    /**
     * Values held in mCameraState. startPreview does not set PREVIEW_STARTED itself; the async
     * previewStartedAsync callback or the switch timeout does, so isPreviewStarted() stays false
     * for a short time after startPreview returns.
     */
    public static final int PREVIEW_STOPPED = 0;
    public static final int PREVIEW_STARTED = 1;
    public static final int SNAPSHOT_IN_PROGRESS = 2;
    public static final int SWITCHING_CAMERA = 3;

    /**
     * Compared with mCameraId to choose the mirroring flag for frame conversion and the
     * front-camera ZSL preference; getCameraId may return a different value on rotating-camera
     * hardware.
     */
    private static final int REAR_CAMERA = 0;
    private static final int FRONT_CAMERA = 1;

    /**
     * onBatteryChanged acts only when the reported level is at or below this value, so a level of
     * 2 triggers it and a level of 3 does not.
     */
    private static final int LOW_POWER_LIMIT = 2;

    private Camera mContext;

    private ModeManager mModeManager;
    private VideoRecMgr mVideoRecMgr;
    private CameraProcessManagerListener mCameraProcessManagerListener;

    private CameraManager.CameraProxy mCameraDevice;
    private ParameterManager mParameterManager;
    private SurfaceTexture mSurfaceTexture;

    /**
     * Filled in initialize() with a single Area whose rect is empty and whose weight is 0. It is
     * passed to setFocusAreas whenever focus goes back to continuous-picture after a touch focus
     * or when an AE/AF lock is cleared.
     */
    private List<Area> mDefaultFocusArea = null;

    private CameraSharedPreferenceListener mCameraSharedPreferenceListener = null;

    private OppoPlaySound mOppoCameraSound = null;
    private int mDisplayOrientation;

    private CameraUIManager mCameraUIManager = null;

    private AsyncTask mCheckStorageTask = null;
    private AsyncTask mResetFingerPrint = null;
    private AsyncTask mGaussianTask = null;

    /**
     * Shared by preview, focus, face and switch code; it changes only through setCameraState,
     * which logs the old and new value and skips writes that would not change anything.
     */
    private int mCameraState = PREVIEW_STOPPED;
    private int mCameraId;
    /**
     * Stays -1 until setCaptureJpegOrientationAndQuality runs. Because -1 % 180 is -1, an unset
     * rotation makes storeImagePictureTakenDone swap width and height, the same as a 90 or 270
     * degree rotation would.
     */
    private int mJpegRotation = -1;
    private int mOrientation = -1;
    private int mCameraEntryType = 1;
    /**
     * -1 means no switch is pending. onCameraChanage and onCameraPickerClicked refuse to start a
     * second switch while it holds an id; switchCamera(), the timeout message and pause() reset
     * it.
     */
    private int mPendingSwitchCameraId = -1;
    private int mZoomValue = 0;
    /**
     * Holds the last picture only when the entry type is not 1, so doAttach can hand it back to
     * the calling app; pause() clears it.
     */
    private byte[] mJpegImageData;

    /**
     * Lets only one storage check run at a time. checkStorage sets it before starting its task,
     * and the task's onPostExecute clears it.
     */
    private boolean mbCheckStorage = false;
    private boolean mPaused;
    private boolean mMediaRecorderRecording;
    private boolean mFaceDetectionStarted = false;
    private boolean mbAEAFLocked = false;
    private boolean mbLongTouchScreen = false;
    private boolean mbOpenAnimEnd = false;
    private boolean mbRestartPreview = false;
    private boolean isVideoHdrOn = false;
    private boolean isAllowShowFocusUi = false;

    /**
     * Facing that the rotating-camera path last switched to (REAR_CAMERA or FRONT_CAMERA values),
     * or -1 before any rotation; switchCamera(boolean, boolean) compares against it to avoid
     * redoing a switch to the same side.
     */
    private int mRotateCameraId = -1;

    private Uri mSaveUri;
    private String mCropValue;
    private DBlist mMyDBlist;

    private boolean mbBurstShot = false;
    private boolean mIsBusrtShotting = false;
    /**
     * Counts calls to setBurstUpdateThumbnailOnce since the last setIsBurstShot, so only the first
     * call in a burst queues the thumbnail-update entry.
     */
    private int mBurstUpdateThumbnailOnce = 0;
    /**
     * Starts as "off", so playShutterSound stays silent until updateOtherSettingFlags or
     * onShutterSoundChanged reads the sound preference.
     */
    private String mCameraSound = "off";
    private String mStorageInternalState = "on";
    /**
     * Brightness recorded by the last initScreenBrightness call, read back through
     * getScreenBrightnessBefore1080P.
     */
    private float mScreenBrightnessBefore1080P;
    private boolean mTrackingObjForQualComm;
    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
    private final AutoFocusMoveCallback mAutoFocusMoveCallback = new AutoFocusMoveCallback();
    private final CameraMetaDataCallback mCameraMetaDataCallback = new CameraMetaDataCallback();
    private CameraErrorCallback mErrorCallback = new CameraErrorCallback();
    private CharSequence mCurrentAsdMode = null;
    private OnScreenHint mBatteryScreenHint = null;

    /**
     * Reads a brightness toggle preference that defaults to "on". Only when called with isResume
     * true and the toggle is "on" does it set the window brightness to 1.0, which is full
     * brightness. In every case it records the brightness the window now has in
     * mScreenBrightnessBefore1080P and writes the attributes back. A pause call with false
     * therefore records whatever value is still set, including a 1.0 set on an earlier resume.
     */
    public void initScreenBrightness(boolean isResume) {
        Log.d("jdoe_debug", "Hooked: initScreenBrightness()");
        String bStat = mContext.getPreferences().getString("pref_jdoe_brightness_toggle", "on");
        Log.d("jdoe_debug", "bStat: " + bStat);

        Window window = mContext.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        if(isResume && bStat.equals("on")) {
           attr.screenBrightness = 1.0f;
        }
        mScreenBrightnessBefore1080P = attr.screenBrightness;
        window.setAttributes(attr);
    }


    /**
     * Callbacks into the hosting screen. This class pulls preferences, config, location, recording
     * profile, plugin manager and image saver from it, and notifies it around preview start,
     * camera-id changes, mode changes, focus completion and switch completion. Most call sites use
     * the listener without a null check, so it must be set before openCamera, startPreview or any
     * preference handling runs.
     */
    public interface CameraProcessManagerListener {

        public abstract ComboPreferences getPreferences();

        public abstract PluginManager getPluginManager();

        public abstract boolean isEnableStartFaceDetection();

        public abstract boolean getIsPreviewOk();

        public abstract Location getLocation();

        public abstract CamcorderProfile getProfile();

        public abstract int getOrientation();

        public abstract ThreadManager.ImageSaver getImageSaver();

        public abstract void stopObjectTracker();

        public abstract boolean getObjectTracking();

        public abstract void beforeStartPreview();

        public abstract void afterStartPreview();

        public abstract void beforeCameraIdChanged();

        public abstract void afterCameraIdChanged();

        public abstract void afterOpenCamera();

        public abstract void onCaptureModeChanged();

        public abstract CameraConfig getCameraConfig();

        public abstract void onPreviewSizeChanged(Size previewSize);

        public abstract void setTrackingObjRect(Rect rect);

        public abstract void touchFocusDone();

        public abstract void switchCameraDone();

        public abstract void setInContinueShot(boolean enable);

        public abstract void setRestartPreviewForAutoFlash(boolean value);

        public abstract void setPamBeforeStartPreview();
    }

    /**
     * Without open-animation support there is no animation to wait for, so mbOpenAnimEnd starts
     * true; otherwise setOpenAnimEnd(true) marks the end and triggers the focus-callback setup.
     */
    public CameraProcessManager(Camera context) {
        mContext = context;
        this.mbOpenAnimEnd = ActivityBase.mSupportOpenAnimation ? false : true;
    }

    /**
     * Messages run on the looper of the thread that built this object. Work that touches the
     * camera checks mPaused or the device first, because a message can arrive after pause() has
     * closed the camera (pause also clears the queue).
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_SET_PREVIEWCALLBACK:
                    if (mCameraDevice != null && mCameraDevice.getCamera() != null) {
                        mCameraDevice.setOneShotPreviewCallback(mPreviewCallback);
                        Log.v(TAG, "setPreviewCallback success.");
                    }
                    break;
                case MSG_CODE_SET_FOCUS_MODE:
                    // Polls every 100 ms until preview is running, then attaches the focus-move
                    // callback only if the focus mode is continuous-picture. If preview never
                    // starts, the message keeps rescheduling itself until pause() clears the
                    // queue.
                    if (isPreviewStarted()) {
                        if (mParameterManager.getFocusMode().equals("continuous-picture")) {
                            mCameraDevice.setAutoFocusMoveCallback(mAutoFocusMoveCallback);
                        }
                        break;
                    } else {
                        sendEmptyMessageDelayed(MSG_CODE_SET_FOCUS_MODE, 100);
                        break;
                    }
                case MSG_CODE_UPDATE_ASSISTANT_LINE:
                    updateAssistantLine(true);
                    break;
                case MSG_CODE_NOTIFY_UPDATE_STARTFACEDETECTION:
                    if (!mPaused) {
                        startFaceDetection();
                    }

                    break;
                case MSG_CODE_SWITCH_CAMERA_OVER_TIME:
                    // Fires 2000 ms after an animated switch begins if no preview frame has
                    // cancelled it. It re-enables the UI, clears the pending id so another switch
                    // can start, tells the listener the id change is over and forces the state to
                    // PREVIEW_STARTED.
                    if (!mPaused) {
                        Log.w(TAG, "MSG_CODE_SWITCH_CAMERA_OVER_TIME");
                        mCameraUIManager.setSwitchingCameraState(false);
                        mCameraUIManager.enableAllCameraView(true, true);
                        updateAssistantLine(true);
                        mPendingSwitchCameraId = -1;
                        if (mCameraProcessManagerListener != null) {
                            mCameraProcessManagerListener.afterCameraIdChanged();
                        }
                        setCameraState(PREVIEW_STARTED);
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Removing any queued message first merges back-to-back requests, for example several
     * preview-started callbacks, into a single startFaceDetection call.
     */
    private void notifyStartFaceDection() {
        mHandler.removeMessages(MSG_CODE_NOTIFY_UPDATE_STARTFACEDETECTION);
        mHandler.sendEmptyMessage(MSG_CODE_NOTIFY_UPDATE_STARTFACEDETECTION);
    }

    public void setCameraProcessManagerListener(
            CameraProcessManagerListener cameraProcessManagerListener) {
        this.mCameraProcessManagerListener = cameraProcessManagerListener;
    }

    /**
     * Must run before startPreview or any focus reset: it loads the shutter sound and creates
     * mDefaultFocusArea, which the autofocus and flash-preference paths pass to setFocusAreas.
     */
    public void initialize() {
        mOppoCameraSound = new OppoPlaySound(mContext, null);
        mOppoCameraSound.loadCameraSound();

        mDefaultFocusArea = new ArrayList<Area>();
        mDefaultFocusArea.add(new Area(new Rect(0, 0, 0, 0), 0));
    }

    /**
     * Stores the collaborators that almost every other method uses without null checks. The entry
     * type is pushed to the ParameterManager only if one already exists; openCamera and
     * CameraStartUpThread push it again when they build a new one.
     */
    public void setEntryType(int entryType, CameraUIManager cameraUIManager,
            ModeManager modeManager, VideoRecMgr videoRecMgr, boolean trackingQual) {
        mCameraEntryType = entryType;
        mCameraUIManager = cameraUIManager;
        mModeManager = modeManager;
        mVideoRecMgr = videoRecMgr;
        mCameraSharedPreferenceListener = new CameraSharedPreferenceListenerImpl();
        if (mParameterManager != null) {
            mParameterManager.setCameraEntryType(mCameraEntryType);
        }
        mTrackingObjForQualComm = trackingQual;
    }

    public CameraManager.CameraProxy getCameraDevice() {
        return mCameraDevice;
    }

    public void setCameraId(int cameraId) {
        mCameraId = cameraId;
    }

    public void cancelAutoFocus() {
        if (mCameraDevice != null) {
            mCameraDevice.cancelAutoFocus();
        }
    }

    /**
     * Marking the open animation finished queues the focus-mode message, which waits for preview
     * and then attaches the continuous-focus move callback.
     */
    public void setOpenAnimEnd(boolean enable) {
        mbOpenAnimEnd = enable;
        if (mbOpenAnimEnd) {
            mHandler.sendEmptyMessage(MSG_CODE_SET_FOCUS_MODE);
        }
    }

    public ParameterManager getParameterManager() {
        return mParameterManager;
    }

    /**
     * An unchanged state is only logged as an error and not written again.
     */
    public void setCameraState(int state) {
        if(mCameraState == state){
            Log.e(TAG,"setCameraState("+state+") is equal,so return");
        }else{
           Log.v(TAG, "setCameraState, state(" + mCameraState + "==>" + state + ")");
           mCameraState = state;
        }
       
    }

    public void setIsVideoRecording(boolean isVideoRecording) {
        mMediaRecorderRecording = isVideoRecording;
    }

    private void setDisplayOrientation() {
        mDisplayOrientation = Util.getDisplayOrientation(0, mCameraId);
    }

    public void playShutterSound(int mode) {
        Log.v(TAG, "playShutterSound(), cameraSound: " + mode);
        if (null == mOppoCameraSound || !"on".equals(mCameraSound)) {
            return;
        }
        mOppoCameraSound.playSound(mode);
    }

    /**
     * Debounces requests: each call drops a queued request and restarts the 300 ms delay, so three
     * calls 100 ms apart install the one-shot preview callback once, 300 ms after the last call.
     */
    public void setGaussianBlurAvailable() {
        mHandler.removeMessages(MSG_CODE_SET_PREVIEWCALLBACK);
        mHandler.sendEmptyMessageDelayed(MSG_CODE_SET_PREVIEWCALLBACK, 300);
    }

    /**
     * One-shot preview callback installed by the handler. It copies the frame reference and does
     * the conversion, blur and PNG save on a new thread so the camera callback returns at once.
     * The preview size comes from the camera's current parameters, read on that thread.
     */
    private PreviewCallback mPreviewCallback = new PreviewCallback() {
        public void onPreviewFrame(final byte[] data, android.hardware.Camera camera) {
            Log.v(TAG, "onPreviewFrame()");
            final android.hardware.Camera fCamera = camera;
            final byte[] fData = data;
            new Thread((new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    Log.v(TAG, "onPreviewFrame() gaussianBlurBitmap");
                    Size size = fCamera.getParameters().getPreviewSize();
                    if (mCameraId == REAR_CAMERA) {
                        if (mParameterManager.get("cap-mode") != null && mParameterManager.get("cap-mode").equals("panorama")) {
                            // Panorama frames are converted at a fixed smaller size chosen by
                            // aspect ratio. A 1920x1080 preview gives 1920*9 = 17280 and 1080*16 =
                            // 17280, so it becomes 640x360; a 1440x1080 preview fails the test and
                            // becomes 320x240.
                            if (size.width * 9 == size.height * 16) {
                                size.width = 640;
                                size.height = 360;
                           } else {
                               size.width = 320;
                               size.height = 240;
                           }

                           // On one platform flag the panorama frame goes through the RGB
                           // converter, elsewhere the YUV one. The last argument is false here and
                           // true in the front-camera branch below, which is the only difference
                           // between the two branches.
                           if (ActivityBase.mPlatformQualcomm) {
                               bitmap = Util.rgbToBitmap(fData, size.width, size.height, 90, false);
                           } else {
                               bitmap = Util.yuvToBitmap(fData, size.width, size.height, 90, false);
                           }
                        } else {
                            bitmap = Util.yuvToBitmap(fData, size.width, size.height, 90, false);
                        }
                    } else {
                        if (mParameterManager.get("cap-mode") != null && mParameterManager.get("cap-mode").equals("panorama")) {
                            if (size.width * 9 == size.height * 16) {
                                size.width = 640;
                                size.height = 360;
                            } else {
                                size.width = 320;
                                size.height = 240;
                            }
                            if (ActivityBase.mPlatformQualcomm) {
                                bitmap = Util.rgbToBitmap(fData, size.width, size.height, 90, true);
                            } else {
                                bitmap = Util.yuvToBitmap(fData, size.width, size.height, 90, true);
                            }
                        } else {
                            bitmap = Util.yuvToBitmap(fData, size.width, size.height, 90, true);
                        }
                    }
                    // The blurred image is written as "open.png" in the app's storage, and both
                    // bitmaps are recycled afterwards. Either bitmap may be null, so each recycle
                    // is guarded.
                    Bitmap gaussianBlurBitmap = GaussianBlur.getInstance().generateGaussianBitmap(bitmap, true);
                    Util.saveBitmapToPngInApkPath(mContext, gaussianBlurBitmap, "open.png");
                    if (gaussianBlurBitmap != null) {
                        gaussianBlurBitmap.recycle();
                    }
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            })).start();
        }
    };

    /**
     * Returns a new, unstarted thread on every call; the caller must start it and can stop it
     * early with cancel() before run begins.
     */
    public CameraStartUpThread getCameraStartUpThread() {
        return new CameraStartUpThread();
    }

    /**
     * Opens the device synchronously for mCameraId and builds a fresh ParameterManager on it,
     * registering this object for parameter and preview-size callbacks. mVideoRecMgr must already
     * be set through setEntryType, and the listener must be set, or this throws. The AE/AF lock
     * flag is cleared because any lock belonged to the previous device.
     */
    public void openCamera() {
        Log.v(TAG, "openCamera, mCameraId:" + mCameraId);
        // Exceptions are logged and rethrown. On failure, mCameraDevice and mParameterManager keep
        // whatever was assigned before the throw.
        try {
            mCameraDevice = Util.openCamera(mContext, mCameraId);
            mParameterManager = new ParameterManager(mContext, mCameraDevice, mCameraProcessManagerListener.getPreferences());

            mParameterManager.setCameraParameterListener(this);
            mParameterManager.setPreviewSizeChangerListener(this);
            mParameterManager.set("oppo-app", "1");
            mParameterManager.setCameraId(mCameraId);
            mParameterManager.setCameraEntryType(mCameraEntryType);
            setAEAFLocked(false);
            mVideoRecMgr.setParameterManger(mParameterManager);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Needs an open device and a ParameterManager. A non-null profile starts a video preview on
     * the SurfaceHolder; a null profile applies photo parameters and starts on the SurfaceTexture.
     * Both paths set the display orientation and AE lock first, then the focus-move callback and
     * async interface, and then start preview. The state becomes PREVIEW_STARTED only when the
     * async callback fires.
     */
    public void startPreview(CamcorderProfile profile) {
        Log.v(TAG, "startPreview(), profile: " + profile + ", mCameraState: " + mCameraState);

        setDisplayOrientation();
        mCameraDevice.setDisplayOrientation(mDisplayOrientation);
        mCameraProcessManagerListener.beforeStartPreview();
        cancelAutoFocus();
        mbLongTouchScreen = false;
        mCameraUIManager.setAeAfLock(mbAEAFLocked);
        mParameterManager.setAutoExposureLock(mbAEAFLocked);

        if (ActivityBase.mPlatformMtk) {
            mParameterManager.setVideoHdr(isVideoHdrOn);
        }

        // A running preview is stopped before parameters change, except during recording, where
        // stopping it would also break the recording session.
        if (!isPreviewStopped() && !mMediaRecorderRecording) {
            stopPreview();
        }

        mCameraUIManager.setRecording(profile != null ? true : false);
        // Video path: parameters come from the recording profile and the preview goes to the UI's
        // SurfaceHolder.
        if (profile != null) {
            mParameterManager.setVideoCameraParameters(profile);
            SurfaceHolder sufaceHolder = mCameraUIManager.getSurfaceHolder();
            if (sufaceHolder == null) {
                // No surface yet; wait briefly and retry.
                try {
                    // A single 500 ms wait on the calling thread; if the holder is still null
                    // afterwards, the null holder is passed on as is.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sufaceHolder = mCameraUIManager.getSurfaceHolder();
            }

            mCameraDevice.setPreviewDisplayAsync(sufaceHolder);
            // For entry type 3 the GL root view is hidden through a handler post, because this
            // method may run off the thread that owns the view.
            if (mCameraEntryType == 3) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCameraUIManager.getGLRootView().setVisibility(View.GONE);
                    }
                });
            }
        } else {
            // Photo path: parameters are built with -1, the listener may adjust them, then the
            // preview goes to the current SurfaceTexture and everything is pushed to the framework
            // in one update.
            mParameterManager.setCameraParameters(-1);
            mCameraProcessManagerListener.setPamBeforeStartPreview();
            mSurfaceTexture = mCameraUIManager.getSurfaceTexture();
            mCameraDevice.setPreviewTextureAsync(mSurfaceTexture);
            mParameterManager.updateParametersToFrameWork();
        }
        // The move callback is attached only for continuous-picture focus and cleared otherwise,
        // so a callback left from an earlier mode cannot drive the focus UI.
        if (mParameterManager.getFocusMode().equals("continuous-picture")) {
            mCameraDevice.setAutoFocusMoveCallback(mAutoFocusMoveCallback);
        } else {
            mCameraDevice.setAutoFocusMoveCallback(null);
        }
        mCameraDevice.setAsyncInterface(new CameraProxyInterface(CameraProcessManager.this));
        mCameraDevice.startPreviewAsync();

        mCameraProcessManagerListener.afterStartPreview();
        // On one platform flag a vendor metadata callback (object tracking and mode data) is
        // installed; otherwise the standard error callback is. The two are mutually exclusive
        // here.
        if (ActivityBase.mPlatformQualcomm) {
            CameraVendor.setMetadataCb(mCameraDevice.getCamera(), mCameraMetaDataCallback);
        } else {
            mCameraDevice.getCamera().setErrorCallback(mErrorCallback);
        }
        updateSceneAsdAfterPreview();
    }

    /**
     * Holds the manager through a WeakReference so a pending camera callback does not keep a
     * destroyed manager alive. Each callback re-reads the reference and does nothing once it has
     * been cleared.
     */
    private static class CameraProxyInterface implements CameraManager.CameraProxyAsyncInterface {
        private WeakReference<CameraProcessManager> mMgr;

        public CameraProxyInterface(CameraProcessManager mgr) {
            mMgr = new WeakReference<CameraProcessManager>(mgr);
        }

        public void previewStartedAsync() {
            Log.v(TAG, "previewStartedAsync");
            if (mMgr.get() != null) {
                mMgr.get().setCameraState(PREVIEW_STARTED);
                mMgr.get().notifyStartFaceDection();
            }
        }
    }

    /**
     * Detaches the preview callbacks, cancels autofocus and stops face detection before stopping
     * the device, so no callback arrives for a stopped preview. The state is set to
     * PREVIEW_STOPPED even when there is no device.
     */
    public void stopPreview() {
        Log.v(TAG, "stopPreview :start");
        if (mCameraDevice != null) {
            mCameraDevice.setPreviewCallback(null);
            mCameraDevice.cancelAutoFocus();
            mCameraDevice.setAutoFocusMoveCallback(null);
            stopFaceDetection();
            mCameraDevice.stopPreview();
        }
        setCameraState(PREVIEW_STOPPED);
        if (ActivityBase.mPlatformQualcomm && mCameraDevice != null && mCameraDevice.getCamera() != null) {
            CameraVendor.setMetadataCb(mCameraDevice.getCamera(), null);
        }
        Log.v(TAG, "stopPreview :end");
    }

    /**
     * Turns the flash off and pushes that to the framework before stopping, so a torch or diffused
     * flash does not stay lit once preview ends; used by pause().
     */
    public void stopPreviewWithCloseFlash() {
        Log.v(TAG, "stopPreviewWithCloseFlash()");
        if (mParameterManager != null ) {
              mParameterManager.closeDiffusedFlash();
              mParameterManager.setFlashMode("off");
              mParameterManager.updateParametersToFrameWork();
        }
        stopPreview();
    }

    /**
     * Clears every listener on the proxy, then releases the device through the shared CameraHolder
     * and drops the local reference. Safe to call more than once because each step is guarded by
     * the null check or is a plain assignment.
     */
    public void closeCamera() {
        Log.v(TAG, "closeCamera()");
        if (mCameraDevice != null) {
            mCameraDevice.setZoomChangeListener(null);
            mCameraDevice.setFaceDetectionListener(null);
            mCameraDevice.setErrorCallback(null);
            mCameraDevice.setPreviewCallback(null);
            mCameraDevice.setPreviewCallbackWithBuffer(null);
            CameraHolder.instance().release();
        }
        mCameraDevice = null;
        setCameraState(PREVIEW_STOPPED);
    }

    /**
     * Passes the four callbacks straight to takePicture and always returns true; it neither
     * changes mCameraState nor checks it.
     */
    public boolean capture(final ShutterCallback shutter, PictureCallback raw, PictureCallback postview, PictureCallback jpeg) {
        Log.v(TAG, "CameraProcessManager capture: shutter:" + shutter + ",jpeg:" + jpeg);

        Log.v(TAG, "CameraTest Take Picture Start");
        mCameraDevice.takePicture(shutter, raw, postview, jpeg);
        return true;
    }

    /**
     * ParameterManager callback, called when the preview size in the parameters changed.
     */
    public void onPreviewSizeChanged(Size previewSize) {
        Log.v(TAG, "onPreviewSizeChanged");
        mCameraProcessManagerListener.onPreviewSizeChanged(previewSize);
    }

    public boolean getAeAfLock() {
        return mCameraUIManager.getAeAfLock();
    }

    public String getFocusMode() {
        return mModeManager.getFocusMode();
    }

    public String getFlashMode() {
        return mModeManager.getFlashMode();
    }

    public String getVideoFlashMode() {
        return mVideoRecMgr.getFlashMode();
    }

    public String getSceneMode() {
        return mModeManager.getSceneMode();
    }

    public String getWhiteBalance() {
        return mModeManager.getWhiteBalance();
    }

    /**
     * Front camera: the front ZSL preference (default from CameraConfig) decides, with anything
     * other than "on" giving "off". Any other camera, or a front preference that resolves to null,
     * reads the general ZSL preference and falls back to "on" when it is null.
     */
    public String getZslMode() {
        ComboPreferences preferences = mCameraProcessManagerListener.getPreferences();

        String zsl = "on";
        String front_zsl = preferences.getString("pref_camera_zsl_front_key",
                mCameraProcessManagerListener.getCameraConfig().getOptionKeyDefaultValue("pref_camera_zsl_front_key"));
        if (mCameraId == FRONT_CAMERA && front_zsl != null) {
            if (front_zsl.equals("on")) {
                Log.v(TAG, "use this is front_zsl  zsl = on");
                zsl = "on";
            } else {
                zsl = "off";
            }

        } else {
            Log.v(TAG, "use this no front_zsl");
            zsl = preferences.getString("pref_camera_zsl_key",
                    mCameraProcessManagerListener.getCameraConfig().getOptionKeyDefaultValue("pref_camera_zsl_key"));
            if (zsl == null) {
                zsl = "on";
            }
            Log.v(TAG, "getZslMode(), zsl: " + zsl);
        }

        return zsl;
    }

    public String getPictureSize() {
        if (mModeManager != null) {
            return mModeManager.getPictureSize();
        }
        return null;
    }

    private void onZoomValueChange(int index) {
        if (mCameraUIManager != null) {
            mCameraUIManager.onZoomValueChangeUpdateUI(index);
        }
    }

    public int getZoomValue() {
        return mZoomValue;
    }

    /**
     * The UI is refreshed only when the index actually changes, but the mode manager hears about
     * every call, including repeats of the current value.
     */
    public void setZoomValue(int index) {
        if (mZoomValue != index) {
            mZoomValue = index;
            onZoomValueChange(index);
        }
        if (mModeManager != null) {
            mModeManager.zoomValueChange(index);
        }
    }

    public CameraConfig getCameraConfig() {
        return mCameraProcessManagerListener.getCameraConfig();
    }

    /**
     * Starts detection only if the listener allows it, detection is not already running, the
     * screen is not paused, the device and UI exist, and the hardware reports at least one
     * detectable face. mFaceDetectionStarted makes repeated calls harmless.
     */
    public void startFaceDetection() {
        Log.v(TAG, "startFaceDetection(), mFaceDetectionStarted: " + mFaceDetectionStarted);
        boolean ret = mCameraProcessManagerListener.isEnableStartFaceDetection();
        if (ret && !mFaceDetectionStarted && !mPaused && mCameraDevice != null && mCameraUIManager != null) {
            // A device that reports 0 as its maximum face count is skipped without a log, and
            // mFaceDetectionStarted stays false.
            if (mParameterManager != null && mParameterManager.getMaxNumDetectedFaces() > 0) {
                mFaceDetectionStarted = true;
                mCameraUIManager.startFaceDetection();
                mCameraDevice.setFaceDetectionListener(this);
                mCameraDevice.startFaceDetection();
            }
        } else {
            Log.v(TAG, "startFaceDetection not enable,so return");
        }
    }

    /**
     * Undoes startFaceDetection only when it actually started; mParameterManager and the device
     * must still exist, which is why stopPreview calls this before the device is stopped.
     */
    public void stopFaceDetection() {
        Log.v(TAG, "stopFaceDetection(), mFaceDetectionStarted: " + mFaceDetectionStarted);
        if (mFaceDetectionStarted && mParameterManager.getMaxNumDetectedFaces() > 0) {
            mFaceDetectionStarted = false;
            mCameraDevice.setFaceDetectionListener(null);
            mCameraDevice.stopFaceDetection();
            mCameraUIManager.stopFaceDetection();
        }
    }

    /**
     * FaceDetectionListener callback.
     */
    public void onFaceDetection(Face[] faces, android.hardware.Camera camera) {
        // Faces are drawn only while preview is running and no camera popup is open; otherwise the
        // face view is cleared, so late callbacks during a switch or snapshot leave no boxes on
        // screen.
        if (!mCameraUIManager.getCameraPopupState() && isPreviewStarted()) {
            mCameraUIManager.setFaces(faces);
        } else {
            mCameraUIManager.clearFaceView();
        }
    }

    public void setCheckStorage(boolean enable) {
        mbCheckStorage = enable;
    }

    /**
     * Refreshes the storage location on a background thread and updates hints on the UI thread
     * afterwards. While a check is running, further calls return at once because mbCheckStorage is
     * set; the flag is cleared in onPostExecute even when the screen paused meanwhile.
     */
    public void checkStorage() {
        Log.v(TAG, "checkStorage(), mbCheckStorage: " + mbCheckStorage);
        final ComboPreferences references = mCameraProcessManagerListener.getPreferences();
        if (!mbCheckStorage) {
            mbCheckStorage = true;
            mCheckStorageTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    Log.v(TAG, "doInBackground(checkStorage)");
                    // Entry type 2 uses the storage rules for another app's request, which do not
                    // read this app's preferences.
                    if (mCameraEntryType == 2) {
                        Storage.updateStoragePlaceForOtherApp();
                    } else {
                        Storage.updateStoragePlace(references);
                    }
                    return null;
                }

                protected void onPostExecute(Void result) {
                    Log.v(TAG, "onPostExecute(checkStorage), mPaused: " + mPaused);
                    if (!mPaused) {
                        if (mCameraEntryType == 2) {
                            mCameraUIManager.updateStorageHintForOtherApp();
                        } else {
                            // Override states 1 to 4 stop any running recording (marking it for
                            // removal from the media store), reload the storage menu and re-read
                            // the storage preference. Any other state only refreshes the hint.
                            switch (Storage.mStorageOverrideState) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                if (mVideoRecMgr.IsVideoRecording()) {
                                    mVideoRecMgr.setForDelVideoToMediaStore(true);
                                    mVideoRecMgr.onStopVideoRecording();
                                }
                                mCameraUIManager.reloadSingleCameraSettingMenu("pref_camera_storage_key");
                                mStorageInternalState = references.getString("pref_camera_storage_key",
                                        mContext.getString(R.string.pref_camera_storage_default));
                                mVideoRecMgr.setForDelVideoToMediaStore(false);
                                break;
                            default:
                                break;
                            }
                            mCameraUIManager.updateStorageHint();
                        }
                        if (mCameraUIManager != null) {
                            mCameraUIManager.updateStoragePlaceOption();
                        }
                    }
                    mbCheckStorage = false;
                }

            }.execute();
        }
    }

    /**
     * Caches the shutter-sound and storage preferences and copies the storage choice into the
     * static Storage.mStoragePlace, which holds only "on" or "off"; any stored value other than
     * "on" maps to "off".
     */
    public void updateOtherSettingFlags() {
        Log.v(TAG, "updateOtherSettingFlags()");
        ComboPreferences references = mCameraProcessManagerListener.getPreferences();

        mCameraSound = references.getString("pref_camera_sound_key",
                mContext.getString(R.string.pref_camera_sound_default));
        mStorageInternalState = references.getString("pref_camera_storage_key",
                mContext.getString(R.string.pref_camera_storage_default));
        if (mStorageInternalState.equals("on")) {
            Storage.mStoragePlace = "on";
        } else {
            Storage.mStoragePlace = "off";
        }
    }

    public void onShutterSoundChanged() {
        Log.v(TAG, "onShutterSoundChanged()");
        ComboPreferences references = mCameraProcessManagerListener.getPreferences();

        String newCameraSound = references.getString("pref_camera_sound_key",
                mContext.getString(R.string.pref_camera_sound_default));
        // Only the cached value changes; playShutterSound reads mCameraSound on each call, so the
        // new setting applies from the next shot.
        if (!newCameraSound.equals(mCameraSound)) {
            mCameraSound = newCameraSound;
        }
    }

    public void onStoragePlaceChanged() {
        Log.v(TAG, "onStoragePlaceChanged(), mVideoRecMgr.IsVideoRecording(): ");

        ComboPreferences references = mCameraProcessManagerListener.getPreferences();
        String newStorageInternalState = references.getString("pref_camera_storage_key",
                mContext.getString(R.string.pref_camera_storage_default));
        // Runs only on a real change, so writing the same storage value twice triggers no second
        // storage check.
        if (!newStorageInternalState.equals(mStorageInternalState)) {
            mStorageInternalState = newStorageInternalState;
            if (mStorageInternalState.equals("on")) {
                Storage.mStoragePlace = "on";
            } else {
                Storage.mStoragePlace = "off";
            }

            checkStorage();
        }
    }

    /***
     * Called when the capture mode changed.
     */
    private void onCaptureModeChanged() {
         Log.v(TAG, "CameraTest Camera Mode Change Start");
        if(mPaused){
            Log.e(TAG,"onCaptureModeChanged: activity paused,so return");
            return;
        }
        Log.v(TAG, "onCaptureModeChanged()");
        ComboPreferences references = mCameraProcessManagerListener.getPreferences();
        boolean needRestartPreview = false;

        needRestartPreview = mModeManager.checkNeedRestartPreview(mParameterManager);
        Log.v(TAG, "needRestartPreview: " + needRestartPreview);

        boolean result = false;
        // Chooses the fallback mode by facing: on the front camera a missing mode preference means
        // "beauty", elsewhere the default string resource.
        if (getCameraId() == CameraInfo.CAMERA_FACING_FRONT) {
            result = mContext.setCurrentMode(references.getString("pref_camera_mode_key", "beauty"));
        } else {
            result = mContext.setCurrentMode(references.getString("pref_camera_mode_key",
                    mContext.getString(R.string.pref_camera_mode_default)));
        }
        if (result) {
            if (mCameraProcessManagerListener != null) {
                mCameraProcessManagerListener.onCaptureModeChanged();
            }
            // switchCamera(boolean, boolean) reads this flag after calling here to decide whether
            // it still has to start preview itself.
            mbRestartPreview = needRestartPreview || mModeManager.checkNeedRestartPreview(mParameterManager);
            if (!isPreviewStopped()) {
                Log.v(TAG, "onCaptureModeChanged(), mbRestartPreview: " + mbRestartPreview);
                setAEAFLocked(false);
                mCameraUIManager.setAeAfLock(false);
                mCameraUIManager.hideLockAeAfView();

                // A restart fully stops and starts preview with photo parameters; otherwise
                // parameters are reapplied in place and the touch-focus UI is reset. In both cases
                // any AE/AF lock is dropped first, since it belonged to the old mode.
                if (mbRestartPreview) {
                    setLongTouchScreen(false);
                    stopPreview();
                    startPreview(null);
                    startFaceDetection();
                } else {
                    mCameraUIManager.resetTouchFocus();
                    mParameterManager.setCameraParameters(-1);
                    mCameraProcessManagerListener.setPamBeforeStartPreview();
                    mParameterManager.updateParametersToFrameWork();
                    if (mParameterManager.getFocusMode().equals("continuous-picture")) {
                        mCameraDevice.setAutoFocusMoveCallback(mAutoFocusMoveCallback);
                    }
                }
            }
        } else {
            mbRestartPreview = false;
        }
        Log.v(TAG, "CameraTest Camera Mode Change End");
    }

    /**
     * Dropping any queued refresh first means an immediate call replaces the delayed one that
     * switchCamera() queues.
     */
    public void updateAssistantLine(boolean saveToPref) {
        if (mHandler != null && mCameraUIManager != null) {
            mHandler.removeMessages(MSG_CODE_UPDATE_ASSISTANT_LINE);
            mCameraUIManager.updateAssistantLine(saveToPref);
        }
    }

    public void setNewCapmode(String mode) {
        ComboPreferences references = mCameraProcessManagerListener.getPreferences();
        Log.v(TAG, "setNewCapmode:mode:" + mode + ",currentMode:" + mModeManager.getCurrentMode()
                + ",equal:" + mode.equals(mModeManager.getCurrentMode()));
        String modeReserve = references.getString("pref_camera_mode_key",
                mContext.getString(R.string.pref_camera_mode_default));
        // If the stored preference already equals the requested mode, writing it again would not
        // notify preference listeners, so the mode change is run directly. Otherwise only the
        // preference is written, and the mode switch happens when
        // CameraSharedPreferenceListenerImpl receives the change for pref_camera_mode_key. A
        // request for the mode already current does nothing.
        if (mode != null && !mode.equals(mModeManager.getCurrentMode())) {
            if (modeReserve != null && modeReserve.equals(mode)) {
                onCaptureModeChanged();
            } else {
                SharedPreferences.Editor editor = references.edit();
                editor.putString("pref_camera_mode_key", mode);
                editor.apply();
            }
        }
    }
	
	   public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    /**
     * At a level at or below LOW_POWER_LIMIT it stops any recording and shows a low-battery hint,
     * then warns again if the rear flash is active or the flash preference is not "off". An older
     * hint is cancelled before each new one so only one is visible.
     */
    public void onBatteryChanged(int level) {
        Log.v(TAG, "onBatteryChanged(), level: " + level);
        if (level <= LOW_POWER_LIMIT) {
            if (mVideoRecMgr.IsVideoRecording()) {
                mVideoRecMgr.onStopVideoRecording();
                mVideoRecMgr.setLowBatteryState(true);

                if (null != mBatteryScreenHint) {
                    mBatteryScreenHint.cancel();
                    mBatteryScreenHint = null;
                }

                mBatteryScreenHint = OnScreenHint.makeText(mContext,
                        mContext.getResources().getString(R.string.battery_level_low_rec_disabled));
                mBatteryScreenHint.show(2000);
            }

            ComboPreferences references = mCameraProcessManagerListener.getPreferences();
            // Exceptions from the flash check, for example a parameter read while the device is
            // closing, are printed and ignored so a battery broadcast cannot crash the screen.
            try {

                // warn when the rear flash is in use
                if (mCameraDevice != null
                        && mCameraId != FRONT_CAMERA
                        && (((mParameterManager != null && !mParameterManager.getFlashMode().equals("off"))) || !references
                                .getString("pref_camera_flashmode_key", "auto").equals("off"))) {

                    if (null != mBatteryScreenHint) {
                        mBatteryScreenHint.cancel();
                        mBatteryScreenHint = null;
                    }

                    mBatteryScreenHint = OnScreenHint.makeText(mContext,
                            mContext.getResources().getString(R.string.battery_level_low_camera));
                    mBatteryScreenHint.show(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true, after showing a 3-second hint, when burst capture is not allowed: either the
     * current mode does not support it, or the scene mode is anything other than "auto" or "asd".
     * Returns false when burst may proceed.
     */
    public boolean burstDisabledReturn(Context context) {
        Log.v(TAG, "burstDisabledReturn()");
        boolean result = false;
        if (!mModeManager.getSupportBurstShot()) {
            OnScreenHint.makeText(
                    mContext,
                    mContext.getResources().getString(
                            R.string.burst_shot_not_available_for_not_common)).show(3000);
            result = true;
        } else {
            String sceneMode = mParameterManager.getSceneMode();
            if (!"auto".equals(sceneMode) && !"asd".equals(sceneMode)) {
                OnScreenHint.makeText(
                        mContext,
                        mContext.getResources().getString(
                                R.string.burst_shot_not_available_for_not_scene_auto)).show(3000);
                result = true;
            }
        }
        return result;
    }

    /**
     * One platform flag toggles long-shot on the device both ways; other platforms only cancel a
     * continuous shot when disabling. Ending a burst that was marked by setIsBurstShot queues the
     * one thumbnail update.
     */
    public void setBurstCaptureEnable(boolean captureEnable) {
        Log.v(TAG, "setBurstCaptureEnable(), enable: " + captureEnable);
        if (mCameraDevice != null) {
            if (ActivityBase.mPlatformQualcomm) {
                mCameraDevice.setLongshot(captureEnable);
            } else {
                if (!captureEnable) {
                    mCameraDevice.cancelContinuousShot();
                }
            }
        }

        if (this.mbBurstShot && captureEnable == false) {
            Log.v(TAG, "setBurstCaptureEnable(), mbBurstUpdateThumbnailOnce ");
            setBurstUpdateThumbnailOnce();
        }
    }

    public void setIsBurstShot(boolean burstEnable) {
        mbBurstShot = burstEnable;
        mBurstUpdateThumbnailOnce = 0;
    }

    public void setIsBurstShoting(boolean burstShoting) {
        mIsBusrtShotting = burstShoting;
    }

    public boolean isBurstShot() {
        return mIsBusrtShotting;
    }

    /**
     * Only the first call after setIsBurstShot adds an entry; its null data and final true/false
     * flags are the image saver's format for a thumbnail-only request. Later calls just raise the
     * counter.
     */
    public void setBurstUpdateThumbnailOnce() {
        mBurstUpdateThumbnailOnce++;
        if (mBurstUpdateThumbnailOnce == 1) {
            ThreadManager.ImageSaver imageSaver = mCameraProcessManagerListener.getImageSaver();
            if (imageSaver != null) {
                imageSaver.addImage(null, null, 0, 0, null, 0, -1, false, true, false, 0, "");
            }
        }
    }

    /**
     * Burst shots use a fixed JPEG quality of 75; single shots ask CameraProfile for the
     * high-quality setting of this camera. The values go into the ParameterManager without a
     * framework update here.
     */
    public void setCaptureJpegOrientationAndQuality(int orientation) {
        this.mJpegRotation = orientation;
        int jpegQuality = 75;
        if (!mbBurstShot) {
            jpegQuality = CameraProfile.getJpegEncodingQualityParameter(this.mCameraId, CameraProfile.QUALITY_HIGH);
        }
        mParameterManager.setRotation(mJpegRotation);
        mParameterManager.setJpegQuality(jpegQuality);
        Log.v(TAG, "setCaptureJpegOrientationAndQuality()," + "mJpegRotation:" + mJpegRotation + " jpegQuality:"
                + jpegQuality);
    }

    /**
     * Does nothing while paused. For entry types other than 1 the JPEG is kept for doAttach and
     * preview stops so the user can review the shot; for type 1 the image goes to the listener's
     * image saver. A storage status of 0 also triggers a storage check.
     */
    public void storeImagePictureTakenDone(final byte[] jpegData, String pictureFormate,
            int orientation, long burstTempId, String busrtShotPath) {
        if (mPaused) {
            Log.v(TAG, "storeImagePictureTakenDone()," + "paused,so return");
            return;
        }

        Log.v(TAG, "storeImagePictureTakenDone()" + " mJpegRotation: " + mJpegRotation
                + " orientation: " + orientation + ", mbBurstShot: " + mbBurstShot);

        if (mCameraEntryType != 1) {
            mJpegImageData = jpegData;
            stopPreview();
            mCameraUIManager.showPostCaptureAlert(jpegData);
        } else {
            Size s = mParameterManager.getPictureSize();
            Location loc = mCameraProcessManagerListener.getLocation();
            ThreadManager.ImageSaver imageSaver = mCameraProcessManagerListener.getImageSaver();

            int width;
            int height;
            // Width and height are swapped unless the rotation is a multiple of 180. A 4000x3000
            // picture saved with rotation 90 is reported as 3000x4000; with rotation 0 or 180 it
            // stays 4000x3000.
            if ((mJpegRotation % 180) == 0) {
                width = s.width;
                height = s.height;
            } else {
                width = s.height;
                height = s.width;
            }

            if (imageSaver != null) {
                // An orientation of -1 means none was supplied, so it is read from the JPEG's EXIF
                // data and flagged as not given. Burst shots reverse the next two flags and pass
                // their temporary id and path.
                imageSaver.addImage(
                        jpegData,
                        loc,
                        width,
                        height,
                        pictureFormate == null ? mParameterManager
                                .get("picture-format") : pictureFormate,
                        mCameraUIManager.getThumbnailViewWidth(),
                        orientation == -1 ? Exif.getOrientation(jpegData) : orientation,
                        orientation == -1 ? false : true, this.mbBurstShot ? false : true,
                        this.mbBurstShot, burstTempId, busrtShotPath);
            }
        }

        if (Storage.mStorageStatus == 0) {
            checkStorage();
            Log.v(TAG, "storeImagePictureTakenDone() X");
        }
    }

    /**
     * Only entry type 2 reads the intent extras: "output" becomes the save URI and "crop" the crop
     * mode. A missing extras bundle leaves both null, which doAttach treats as returning inline
     * data.
     */
    public void initializeControlByIntent() {
        Log.v(TAG, "initializeControlByIntent: mCameraEntryType : " + mCameraEntryType);
        if (mCameraEntryType == 2) {
            Intent intent = mContext.getIntent();
            Bundle myExtras = intent.getExtras();
            if (myExtras != null) {
                mSaveUri = (Uri) myExtras.getParcelable("output");
                mCropValue = myExtras.getString("crop");
            }
        } else {
            Log.e(TAG, "initializeControlByIntent enter from MAINMENU");
        }
    }

    /**
     * Hands the held JPEG back to the calling app and finishes the activity. Without crop it
     * writes to the caller's URI or returns a scaled, EXIF-rotated bitmap; with crop it starts the
     * crop activity. Nothing happens while paused or when no JPEG is held.
     */
    public void doAttach() {
        if (mPaused || mJpegImageData == null) {
            return;
        }

        Log.v(TAG, "doAttach()" + "-mCropValue:" + mCropValue + " mSaveUri:" + mSaveUri + " mJpegImageData:"
                + mJpegImageData.length);
        if (mCropValue == null) {
            // First handle the no crop case -- just return the value. If the
            // caller
            // specifies a "save uri" then write the data to its stream.
            // Otherwise,
            // pass back a scaled down version of the bitmap directly in the
            // extras.
            if (mSaveUri != null) {
                // A write failure cancels the result instead of reporting success; the stream is
                // closed again in finally, which covers the failure path.
                OutputStream outputStream = null;
                try {
                    outputStream = mContext.getContentResolver().openOutputStream(mSaveUri);
                    outputStream.write(mJpegImageData);
                    outputStream.close();

                    mContext.setResultEx(Activity.RESULT_OK);
                    mContext.finish();
                } catch (IOException ex) {
                    mContext.setResultEx(Activity.RESULT_CANCELED);
                    mContext.finish();
                } finally {
                    Util.closeSilently(outputStream);
                }
            } else {
                int orientation = Exif.getOrientation(mJpegImageData);
                Bitmap bitmap = Util.makeBitmap(mJpegImageData, 51200);
                bitmap = Util.rotate(bitmap, orientation);
                mContext.setResultEx(Activity.RESULT_OK, new Intent("inline-data").putExtra("data",
                        bitmap));
                mContext.finish();
            }
        } else {
            // Save the image to a temp file and invoke the cropping activity.
            FileOutputStream tempStream = null;
            try {
                // The temp file is deleted and rewritten in private app storage each time, so an
                // older crop source never survives. Its file URI is passed to the crop activity.
                File path = mContext.getFileStreamPath(TEMP_CROP_FILENAME);
                path.delete();
                tempStream = mContext.openFileOutput(TEMP_CROP_FILENAME, Context.MODE_PRIVATE);
                tempStream.write(mJpegImageData);
                tempStream.close();

                Uri tempUri = Uri.fromFile(path);

                Bundle newExtras = new Bundle();
                // "circle" asks for a circular crop; a save URI makes the crop activity write
                // there, otherwise it is asked to return the data. The aspect and output sizes are
                // copied from the caller's intent extras, reading 0 for any extra that is missing.
                if (mCropValue.equals("circle")) {
                    newExtras.putString("circleCrop", "true");
                }
                if (mSaveUri != null) {
                    newExtras.putParcelable("output", mSaveUri);
                } else {
                    newExtras.putBoolean("return-data", true);
                }
                Intent cropIntent = new Intent("com.android.camera.action.CROP");

                cropIntent.setData(tempUri);
                newExtras.putInt("aspectX",
                        mContext.getIntent().getExtras().getInt("aspectX"));
                newExtras.putInt("aspectY",
                        mContext.getIntent().getExtras().getInt("aspectY"));
                newExtras.putInt("outputX",
                        mContext.getIntent().getExtras().getInt("outputX"));
                newExtras.putInt("outputY",
                        mContext.getIntent().getExtras().getInt("outputY"));
                cropIntent.setDataAndType(tempUri, "image/*");
                cropIntent.putExtra("key_set_as_contract", "set_as_contract");
                cropIntent.putExtras(newExtras);
                mContext.startActivityForResult(cropIntent, 1000);
            } catch (FileNotFoundException e) {
                mContext.setResultEx(Activity.RESULT_CANCELED);
                mContext.finish();
            } catch (IOException e) {
                mContext.setResultEx(Activity.RESULT_CANCELED);
                mContext.finish();
            } finally {
                Util.closeSilently(tempStream);
            }
        }
    }

    public byte[] getJpegData() {
        return mJpegImageData;
    }

    /**
     * Asks for the next preview frame and turns it into a bitmap on an AsyncTask, blurred only
     * when the settings-blur flag is set, then hands it to the listener on the UI thread. Any
     * queued gaussian-callback message is dropped so it cannot replace this one-shot callback.
     * Nothing happens without a device or while paused.
     */
    public void getGaussianBlurBitmap(final GaussianBlurAvailableListener listener) {
        Log.v(TAG, "getGaussianBlurBitmap()");
        if (mCameraDevice == null || mPaused) {
            return;
        }

        mHandler.removeMessages(MSG_CODE_SET_PREVIEWCALLBACK);
        mCameraDevice.setOneShotPreviewCallback(new PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, final android.hardware.Camera camera) {
                // A newer frame cancels an unfinished task, so only the latest bitmap reaches the
                // listener.
                if (mGaussianTask != null) {
                    mGaussianTask.cancel(true);
                    mGaussianTask = null;
                }
                mGaussianTask = new AsyncTask<Void, Void, Bitmap>() {
                    protected Bitmap doInBackground(Void... params) {
                        if (mPaused) {
                            Log.v(TAG, "getGaussianBlurBitmap(), doInBackground activity is pause...");
                            return null;
                        }
                        Size size = camera.getParameters().getPreviewSize();
                        Bitmap bitmap = null;
                        if (mCameraId == REAR_CAMERA) {
                            if (mParameterManager.get("cap-mode") != null && mParameterManager.get("cap-mode").equals("panorama")) {
                                if (size.width * 9 == size.height * 16) {
                                    size.width = 640;
                                    size.height = 360;
                                } else {
                                    size.width = 320;
                                    size.height = 240;
                                }

                                if (ActivityBase.mPlatformQualcomm) {
                                    bitmap = Util.rgbToBitmap(data, size.width, size.height, 90, false);
                                } else {
                                    // Without settings-blur support the frame is converted at full
                                    // size without scaling and is not blurred.
                                    if(ActivityBase.mSupprotSettingBlur) {
                                        bitmap = Util.yuvToBitmap(data, size.width, size.height, 90, false);
                                    } else {
                                        bitmap = Util.yuvToBitmapWithNoScale(data, size.width, size.height, 90, false);
                                    }
                                }
                            } else {
                                if(ActivityBase.mSupprotSettingBlur) {
                                    bitmap = Util.yuvToBitmap(data, size.width, size.height, 90, false);
                                } else {
                                    bitmap = Util.yuvToBitmapWithNoScale(data, size.width, size.height, 90, false);
                                }
                            }
                        } else {
                            if (mParameterManager.get("cap-mode") != null && mParameterManager.get("cap-mode").equals("panorama")) {
                                if (size.width * 9 == size.height * 16) {
                                    size.width = 640;
                                    size.height = 360;
                                } else {
                                    size.width = 320;
                                    size.height = 240;
                                }

                                if (ActivityBase.mPlatformQualcomm) {
                                    bitmap = Util.rgbToBitmap(data, size.width, size.height, 90, true);
                                } else {
                                    if(ActivityBase.mSupprotSettingBlur) {
                                        bitmap = Util.yuvToBitmap(data, size.width, size.height, 90, true);
                                    } else {
                                        bitmap = Util.yuvToBitmapWithNoScale(data, size.width, size.height, 90, true);
                                    }
                                }
                            } else {
                                if(ActivityBase.mSupprotSettingBlur) {
                                    bitmap = Util.yuvToBitmap(data, size.width, size.height, 90, true);
                                } else {
                                    bitmap = Util.yuvToBitmapWithNoScale(data, size.width, size.height, 90, true);
                                }
                            }
                        }
                        if(ActivityBase.mSupprotSettingBlur) {
                            bitmap = GaussianBlur.getInstance().generateGaussianBitmap(bitmap, true);
                        }
                        return bitmap;
                    }

                    // A null bitmap, such as when the task saw the pause flag, is not delivered;
                    // the task reference is cleared either way so pause() has nothing left to
                    // cancel.
                    protected void onPostExecute(Bitmap bitmap) {
                        if (listener != null && bitmap != null) {
                            listener.onGaussianBlurAvailable(bitmap);
                        }
                        mGaussianTask = null;
                    }
                }.execute();

            }
        });

    }

    /**
     * A facing given in the launching intent, any value other than -1, overrides the stored
     * preference.
     */
    public int getPreferredCameraId(ComboPreferences preferences) {
        int intentCameraId = Util.getCameraFacingIntentExtras(mContext);
        Log.i(TAG, "getPreferredCameraId: intentCameraId:" + intentCameraId);
        if (intentCameraId != -1) {
            return intentCameraId;
        } else {
            return CameraSettings.readPreferredCameraId(preferences);
        }
    }

    /**
     * Starts an immediate switch without the blur animation. The same guards as
     * onCameraPickerClicked apply: paused, a switch already pending, or preview not ready. The
     * switch runs synchronously in switchCamera().
     */
    public void onCameraChanage(int cameraId) {
        mCameraProcessManagerListener.getPreferences();
        Log.v(TAG, "onCameraChanage()");
        if (mPaused || mPendingSwitchCameraId != -1) {
            Log.e(TAG, "onCameraPickerClicked: activity paused,so return");
            return;
        }
        if (!mCameraProcessManagerListener.getIsPreviewOk()) {
            Log.w(TAG, "onCameraPickerClicked: preview is starting, do nothing now!");
            return;
        }

        Log.v(TAG, "onCameraChanage(), mPendingSwitchCameraId = " + mPendingSwitchCameraId + ",cameraId = " + cameraId);
        mCameraUIManager.hideModeMenuPopupDirect();
        updateAssistantLine(false);

        mPendingSwitchCameraId = cameraId;
        setCameraState(SWITCHING_CAMERA);
        switchCamera();
    }

    /**
     * Reacts to the camera-id preference: does nothing when it already matches mCameraId,
     * otherwise switches through the animated picker path.
     */
    public void onCameraIdChange() {
        ComboPreferences preferences = mCameraProcessManagerListener.getPreferences();
        if (mCameraId == getPreferredCameraId(preferences)) {
            Log.e(TAG, "onCameraIdChange: mCameraid id equal refernce,so returns");
            return;
        } else {
            Log.i(TAG, "onCameraIdChange()");
            onCameraPickerClicked(getPreferredCameraId(preferences));
        }
    }

    /**
     * Locks the UI and marks the switch as pending. With switch animation support, no
     * forced-retain mode and an entry type other than 3, it arms a 2000 ms timeout and captures
     * one preview frame for the blur shown during the switch. Otherwise it switches at once and
     * re-enables the UI.
     */
    private void onCameraPickerClicked(int cameraId) {
        if (mPaused || mPendingSwitchCameraId != -1) {
            Log.e(TAG, "onCameraPickerClicked: activity paused,so return");
            return;
        }

        if (!mCameraProcessManagerListener.getIsPreviewOk()) {
            Log.w(TAG, "onCameraPickerClicked: preview is starting, do nothing now!");
            return;
        }
        if (mCameraProcessManagerListener != null) {
            mCameraProcessManagerListener.beforeCameraIdChanged();
        }
        Log.i(TAG, "CameraTest Camera Id Switch Start");
        Log.i(TAG, "onCameraPickerClicked, mPendingSwitchCameraId = " + mPendingSwitchCameraId + ",cameraId = " + cameraId);

        mCameraUIManager.setSwitchingCameraState(true);
        mCameraUIManager.enableAllCameraView(false, false);
        mCameraUIManager.hideModeMenuPopupDirect();

        updateAssistantLine(false);

        mPendingSwitchCameraId = cameraId;
        setCameraState(SWITCHING_CAMERA);
        mHandler.removeMessages(MSG_CODE_SET_PREVIEWCALLBACK);
        PopUpWindowManager.showPopUpWindowBegin("pref_camera_mode_key");
        // The timeout recovers the UI if the one-shot callback never receives a frame, for example
        // when preview has stalled.
        if (Camera.mSupportSwitchAnimation
                && !mModeManager.getForceRetainModeEnable() && mCameraEntryType != 3) {
            mHandler.removeMessages(MSG_CODE_SWITCH_CAMERA_OVER_TIME);
            mHandler.sendEmptyMessageDelayed(MSG_CODE_SWITCH_CAMERA_OVER_TIME, 2000);
            // Receiving a frame cancels the timeout. The frame is converted and blurred for the
            // screen nail, and saved as "open.png" when the open animation is supported.
            mCameraDevice.setOneShotPreviewCallback(new PreviewCallback() {
                @Override
                public void onPreviewFrame(final byte[] data, final android.hardware.Camera camera) {
                    Bitmap bitmap = null;
                    Size size = camera.getParameters().getPreviewSize();
                    mHandler.removeMessages(MSG_CODE_SWITCH_CAMERA_OVER_TIME);
                    if (mCameraId == REAR_CAMERA) {
                        // Here both "panorama" and "panorama2" get the reduced size, and one
                        // platform flag converts without rotation (0) where the other paths pass
                        // 90.
                        if (mParameterManager.get("cap-mode") != null && (mParameterManager.get("cap-mode").equals("panorama") || mParameterManager.get("cap-mode").equals("panorama2"))) {
                            if (size.width * 9 == size.height * 16) {
                                size.width = 640;
                                size.height = 360;
                            } else {
                                size.width = 320;
                                size.height = 240;
                            }
                            if (ActivityBase.mPlatformQualcomm) {
                                bitmap = Util.rgbToBitmap(data, size.width, size.height, 0, false);
                            } else {
                                bitmap = Util.yuvToBitmap(data, size.width, size.height, 90, false);
                            }
                        } else {
                            bitmap = Util.yuvToBitmap(data, size.width, size.height, 90, false);
                        }
                    } else {
                        if (mParameterManager.get("cap-mode") != null && (mParameterManager.get("cap-mode").equals("panorama") || mParameterManager.get("cap-mode").equals("panorama2"))) {
                            if (size.width * 9 == size.height * 16) {
                                size.width = 640;
                                size.height = 360;
                            } else {
                                size.width = 320;
                                size.height = 240;
                            }
                            if (ActivityBase.mPlatformQualcomm) {
                                bitmap = Util.rgbToBitmap(data, size.width, size.height, 0, true);
                            } else {
                                bitmap = Util.yuvToBitmap(data, size.width, size.height, 90, true);
                            }
                        } else {
                            bitmap = Util.yuvToBitmap(data, size.width, size.height, 90, true);
                        }
                    }
                    Bitmap gaussianBlurBitmap = GaussianBlur.getInstance().generateGaussianBitmap(bitmap, true);
                    if (mCameraUIManager.getCameraScreenNail() != null) {
                        mCameraUIManager.getCameraScreenNail().setGaussianBlurBitmap(gaussianBlurBitmap);
                    }
                    if (ActivityBase.mSupportOpenAnimation) {
                        Util.saveBitmapToPngInApkPath(mContext, gaussianBlurBitmap, "open.png");
                    }
                }
            });
        } else {
            // Without animation the switch runs synchronously, so the views can be re-enabled and
            // the listener notified right after.
            switchCamera();
            mCameraUIManager.enableAllCameraView(true, true);
            if (mCameraProcessManagerListener != null) {
                mCameraProcessManagerListener.afterCameraIdChanged();
            }
        }
    }

    /**
     * Handles a rotating camera, where one sensor turns to face either way, so the device is not
     * reopened. It flips preview and video output for the front side and sets position and id to
     * the side opposite the current reading of Util.readCameraStatus(). Forced-retain mode only
     * moves the mode over; otherwise it runs a full re-setup unless already rotated to that side,
     * which isForceRotate overrides.
     */
    public void switchCamera(boolean isFront, boolean isForceRotate) {
        Log.v(TAG, "switchCamera(boolean rotateToFront): " + isFront);
        if (mParameterManager == null || mCameraDevice == null || mPaused) {
            return;
        }

        // device part of switch camera in rotate camera.
        mParameterManager.set("preview-flip", isFront ? "flip-h" : "off");
        mParameterManager.set("video-flip", isFront ? "flip-h" : "off");
        // Both lines pick the side opposite the current reading: a back-facing reading yields the
        // front constant and any other reading yields the back constant.
        mParameterManager.set("camera-position", Util.readCameraStatus() == CameraInfo.CAMERA_FACING_BACK ? CameraInfo.CAMERA_FACING_FRONT : CameraInfo.CAMERA_FACING_BACK);
        mParameterManager.setCameraId((Util.readCameraStatus() == CameraInfo.CAMERA_FACING_BACK ? CameraInfo.CAMERA_FACING_FRONT : CameraInfo.CAMERA_FACING_BACK));
        mParameterManager.updateParametersToFrameWork();

        // Forced-retain mode keeps the current mode on the new side: the mode preference is
        // rewritten while the preference listener is unregistered, so the write does not trigger
        // onCaptureModeChanged.
        boolean mForceRetainMode = mModeManager.getForceRetainModeEnable();
        if (mForceRetainMode) {
            ComboPreferences preferences = mCameraProcessManagerListener.getPreferences();
            mModeManager.cameraIdChanged((Util.readCameraStatus() == CameraInfo.CAMERA_FACING_BACK ? CameraInfo.CAMERA_FACING_FRONT : CameraInfo.CAMERA_FACING_BACK));
            mCameraUIManager.setMirror(Util.readCameraStatus() == CameraInfo.CAMERA_FACING_BACK);
            preferences.setLocalId(mContext, (isFront) ? 1 : 0);
            CameraSettings.upgradeLocalPreferences(preferences.getLocal());
            mCameraUIManager.unRegisterCameraSharedPreferenceListener(mCameraSharedPreferenceListener);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("pref_camera_mode_key", mModeManager.getCurrentMode());
            editor.apply();
            mCameraUIManager.registerCameraSharedPreferenceListener(mCameraSharedPreferenceListener);
            mCameraUIManager.forceAddCameraMode(mModeManager.getCurrentMode(), (isFront) ? 1 : 0);
            mCameraUIManager.initializeCameraModeMenu(
                    mCameraProcessManagerListener.getPluginManager().getOptionItemList((isFront) ? 1 : 0),
                    mCameraProcessManagerListener.getPluginManager().getOptionItemListInit(), null);
            mRotateCameraId = !isFront ? REAR_CAMERA : FRONT_CAMERA;
        } else if (mRotateCameraId != (Util.readCameraStatus() == CameraInfo.CAMERA_FACING_BACK ? CameraInfo.CAMERA_FACING_FRONT : CameraInfo.CAMERA_FACING_BACK) || isForceRotate) {
            mRotateCameraId = (isFront) ? FRONT_CAMERA : REAR_CAMERA;

            mCameraUIManager.setSwitchingCameraState(true);

            mCameraUIManager.enableAllCameraView(false, true);
            if (!mCameraUIManager.isCameraSettingPopUp()) {
                mCameraUIManager.hidePopUpWindowWithNoAnimation();
            }
            // When not recording and the entry type is not 3, the full photo re-setup runs.
            // Switching to the rear side first writes the flash preference as "off". Mode, mirror,
            // local preferences and AE/AF lock are then reset, the mode change runs, and preview
            // starts here only if onCaptureModeChanged did not already restart it.
            if (!mVideoRecMgr.IsVideoRecording() && mCameraEntryType != 3) {
                ComboPreferences preferences = mCameraProcessManagerListener.getPreferences();

                if (!isFront) {
                    SharedPreferences.Editor prefEditor = preferences.edit();
                    prefEditor.putString("pref_camera_flashmode_key", "off");
                    prefEditor.apply();
                }

                mModeManager.cameraIdChanged((Util.readCameraStatus() == CameraInfo.CAMERA_FACING_BACK ? CameraInfo.CAMERA_FACING_FRONT : CameraInfo.CAMERA_FACING_BACK));
                mCameraUIManager.setMirror(Util.readCameraStatus() == CameraInfo.CAMERA_FACING_BACK);
                mCameraUIManager.getCameraScreenNail().setSwitchBool(isFront);
                mCameraUIManager.getCameraScreenNail().copyTexture();
                preferences.setLocalId(mContext, isFront ? 1 : 0);
                CameraSettings.upgradeLocalPreferences(preferences.getLocal());
                setLongTouchScreen(false);
                setAEAFLocked(false);
                mCameraUIManager.setAeAfLock(false);
                mCameraUIManager.hideLockAeAfView();
                mCameraUIManager.afterOpenCameraUpdateUI();
                onCaptureModeChanged();
                mCameraUIManager
                        .initializeCameraModeMenu(
                            mCameraProcessManagerListener.getPluginManager().getOptionItemList(
                                        isFront ? 1 : 0),
                            mCameraProcessManagerListener.getPluginManager().getOptionItemListInit(),
                            null);
                // The front side forces flash off in both the menu and the parameters; the rear
                // side re-derives flash from preferences.
                if (isFront) {
                    mCameraUIManager.reloadSingleCameraSettingMenu("pref_camera_flashmode_key");
                    mParameterManager.setFlashMode("off");
                    mParameterManager.updateParametersToFrameWork();
                } else {
                    mParameterManager.settingFlashMode();
                    mParameterManager.updateParametersToFrameWork();
                }
                Log.v(TAG, "mbRestartPreview: " + mbRestartPreview);
                if (!mbRestartPreview) {
                    startPreview(null);
                    startFaceDetection();
                }
            } else {
                // During recording, or for entry type 3, only the local preferences and the video
                // flash setting change, so the recording session is left running.
                ComboPreferences preferences = mCameraProcessManagerListener.getPreferences();
                preferences.setLocalId(mContext, isFront ? 1 : 0);
                CameraSettings.upgradeLocalPreferences(preferences.getLocal());

                if (isFront) {
                    SharedPreferences.Editor prefEditor = preferences.edit();
                    prefEditor.putString("pref_camera_videoflashmode_key", "off");
                    prefEditor.apply();
                    mCameraUIManager.reloadSingleCameraSettingMenu("pref_camera_videoflashmode_key");
                    mParameterManager.setFlashMode("off");
                    mParameterManager.updateParametersToFrameWork();
                } else {
                    mCameraUIManager.reloadSingleCameraSettingMenu("pref_camera_videoflashmode_key");
                    mParameterManager.settingVideoFlashMode();
                    mParameterManager.updateParametersToFrameWork();
                }
            }

            // when all preference done, then refresh.
            mCameraUIManager.enableAllCameraView(true, true);
            mCameraUIManager.setSwitchingCameraState(false);
            mCameraProcessManagerListener.switchCameraDone();
            Log.v(TAG, "CameraTest Camera Id Switch End");
        }
    }

    /**
     * Does work only when an id is pending. It closes the current device, switches local
     * preferences to the new id, reopens, rebuilds mode, mirror and parameters, and restarts
     * preview, clearing the pending id first so the same request is not handled twice. A failed
     * open shows an error, finishes the screen and returns early.
     */
    public void switchCamera() {
        if(mPaused){
            Log.e(TAG,"switchCamera: activity paused,so return");
            return;
        }
        Log.v(TAG, "switchCamera()" + " mPendingSwitchCameraId: " + mPendingSwitchCameraId);
        if (mPendingSwitchCameraId >= 0) {
            // Any burst is ended and the flash is switched off on the old device before it is
            // closed, so neither stays active once the camera changes.
            setBurstCaptureEnable(false);
            mCameraId = mPendingSwitchCameraId;
            mPendingSwitchCameraId = -1;

            stopFaceDetection();
            if (mParameterManager != null) {
                mParameterManager.closeDiffusedFlash();
                mParameterManager.setFlashMode("off");
                mParameterManager.updateParametersToFrameWork();
            }
            closeCamera();
            mCameraUIManager.clearFaceView();

            // update perference.
            ComboPreferences preferences = mCameraProcessManagerListener.getPreferences();

            // Each camera id has its own local preference set; it has to be selected before
            // openCamera, because the new ParameterManager reads from it.
            preferences.setLocalId(mContext, mCameraId);
            CameraSettings.upgradeLocalPreferences(preferences.getLocal());

            try {
                openCamera();
                android.util.Log.d(TAG, "CameraOpenThread: done ");
            } catch (Exception e) {
                android.util.Log.e(TAG, "CameraOpenThread: CameraHardwareException e = " + e);
                e.printStackTrace();
                Util.showErrorAndFinish(mContext, R.string.cannot_connect_camera);
                return;
            }

            CameraInfo info = CameraHolder.instance().getCameraInfo()[mCameraId];
            mCameraUIManager.setMirror(info.facing == CameraInfo.CAMERA_FACING_FRONT);

            mModeManager.cameraIdChanged(mCameraId);
            mModeManager.updateParameterManager(mParameterManager);
            // update prefrence for change Camera Id.
            boolean mForceRetainMode = mModeManager.getForceRetainModeEnable();
            if (mForceRetainMode) {
                mCameraUIManager.unRegisterCameraSharedPreferenceListener(mCameraSharedPreferenceListener);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("pref_camera_mode_key", mModeManager.getCurrentMode());
                editor.apply();
                mCameraUIManager.registerCameraSharedPreferenceListener(mCameraSharedPreferenceListener);
                mCameraUIManager.forceAddCameraMode(mModeManager.getCurrentMode(), mCameraId);
            }

            // Entry type 3 always returns to the default mode; otherwise the front camera falls
            // back to "beauty" and other cameras to the default mode when no mode is stored.
            if (mCameraEntryType == 3) {
                mContext.setCurrentMode(mContext.getString(R.string.pref_camera_mode_default));
            } else if (mCameraId == CameraInfo.CAMERA_FACING_FRONT) {
                mContext.setCurrentMode(preferences.getString("pref_camera_mode_key",
                        "beauty"));
            } else {
                mContext.setCurrentMode(preferences.getString("pref_camera_mode_key",
                        mContext.getString(R.string.pref_camera_mode_default)));
            }
            // need update the mOrientation when switch camera
            if (ActivityBase.mPlatformMtk) {
                mParameterManager.setRotation(Util.getJpegRotation(getCameraId(), mOrientation));
                mParameterManager.updateParametersToFrameWork();
            }
            // Zoom is reset to 0 on every switch, since zoom levels from the old camera do not
            // carry over.
            mParameterManager.setZoom(0);
            mCameraUIManager.afterOpenCameraUpdateUI();
            setLongTouchScreen(false);
            setAEAFLocked(false);
            mCameraUIManager.setAeAfLock(false);
            mCameraUIManager.hideLockAeAfView();
            // Entry type 3 re-reads the video preferences and starts a video preview from the
            // listener's profile; other types start a photo preview.
            if (mCameraEntryType == 3) {
                mVideoRecMgr.readVideoPreferences();
                startPreview(mCameraProcessManagerListener.getProfile());
            } else {
                startPreview(null);
            }
            mCameraUIManager.initializeCameraModeMenu(
                    mCameraProcessManagerListener.getPluginManager().getOptionItemList(mCameraId),
                    mCameraProcessManagerListener.getPluginManager().getOptionItemListInit(), null);
            startFaceDetection();
            PopUpWindowManager.hidePopUpWindowEnd("pref_camera_mode_key");
            // The assistant-line refresh is delayed 700 ms; an immediate updateAssistantLine call
            // before then cancels it.
            mHandler.sendEmptyMessageDelayed(MSG_CODE_UPDATE_ASSISTANT_LINE, 700);
            mCameraUIManager.setSwitchingCameraState(false);
            mCameraProcessManagerListener.switchCameraDone();
            Log.v(TAG, "CameraTest Camera Id Switch End");
        }
    }

    /**
     * With the "rotating_camera" config set to true, the facing is derived from the sensor's
     * reported status, inverted as in switchCamera(boolean, boolean); otherwise it is mCameraId. A
     * missing or non-"true" config value parses as false.
     */
    public int getCameraId() {
        boolean isRotateCamera = Boolean
                .parseBoolean(getCameraConfig().getConfigValue("rotating_camera"));
        return (isRotateCamera ? (Util.readCameraStatus() == CameraInfo.CAMERA_FACING_BACK ? CameraInfo.CAMERA_FACING_FRONT
                : CameraInfo.CAMERA_FACING_BACK) : mCameraId);
    }

    public int getCameraState() {
        return mCameraState;
    }

    public boolean isPreviewStarted() {
        return this.mCameraState == PREVIEW_STARTED;
    }

    public boolean isPreviewStopped() {
        return this.mCameraState == PREVIEW_STOPPED;
    }

    public boolean isSnapShotProgress() {
        return this.mCameraState == SNAPSHOT_IN_PROGRESS;
    }

    public boolean isSwitchCameraState() {
        return this.mCameraState == SWITCHING_CAMERA;
    }

    public AutoFocusCallback getAutoFocusCallback() {
        return mAutoFocusCallback;
    }

    public AutoFocusMoveCallback getAutoFocusMoveCallback() {
        return this.mAutoFocusMoveCallback;
    }

    /**
     * Handles the end of a touch or long-press focus. Ignored while paused, with preview stopped,
     * or during a snapshot. A successful long-press focus locks AE/AF; any other result clears the
     * lock and, when allowed, returns to continuous-picture focus on the default area.
     */
    final class AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {
        private AutoFocusCallback() {
        }

        @Override
        public void onAutoFocus(boolean focused, android.hardware.Camera camera) {
            Log.v(TAG, "CameraTest Camera Touch Focus End");
            if (mPaused) {
                Log.e(TAG, "onAutoFocus: mPaused is true,so return");
                return;
            }
            if (isPreviewStopped() || isSnapShotProgress()) {
                Log.e(TAG, "onAutoFocus: not in preview state,so return");
                return;
            }
            Log.v(TAG, "onAutoFocus(), focused: " + focused + " mbLongTouchScreen=" + mbLongTouchScreen);

            // Only in "auto" focus mode is the listener told that the touch focus finished.
            if ("auto".equals(mParameterManager.getFocusMode())) {
                mCameraProcessManagerListener.touchFocusDone();
            }
            mCameraUIManager.onAutoFocus(focused);
            mbAEAFLocked = focused;
            // The lock is kept only when focus succeeded and the touch was a long press; the lock
            // is mirrored to the UI and to the exposure parameter.
            if (mbLongTouchScreen && mbAEAFLocked) {
                // set focus lock
                mCameraUIManager.showLockAeAfView();
                mCameraUIManager.setAeAfLock(mbAEAFLocked);
                mParameterManager.setAutoExposureLock(mCameraUIManager.getAeAfLock());
                mParameterManager.updateParametersToFrameWork();
            } else {
                // Otherwise the long-press and lock flags are both cleared before continuous focus
                // is considered.
                mbLongTouchScreen = false;
                mbAEAFLocked = false;
                mCameraUIManager.setAeAfLock(mbAEAFLocked);
                mParameterManager.setAutoExposureLock(mCameraUIManager.getAeAfLock());
                // Continuous focus resumes only when not recording, the hardware supports
                // continuous-picture, and the current mode asks for it; entry type 3 on the second
                // platform flag skips it.
                if (!mVideoRecMgr.IsVideoRecording()
                        && !mbAEAFLocked
                        && ParameterManager.isSupported(
                                "continuous-picture",
                                mParameterManager.getSupportedFocusModes())
                        && "continuous-picture".equals(mModeManager
                                .getFocusMode())) {
                    if (ActivityBase.mPlatformMtk
                            && mCameraEntryType == 3) {
                        Log.e(TAG,
                                "onAutoFocus() MTK platform and other app ," + "so not support CAF");
                    } else {
                        mParameterManager.setFocusAreas(mDefaultFocusArea);
                        mParameterManager.setFocusMode("continuous-picture");
                        mParameterManager.updateParametersToFrameWork();
                        mCameraDevice.setAutoFocusMoveCallback(mAutoFocusMoveCallback);
                    }
                }
            }
        }
    }

    /**
     * Keeps the long-press flag here and in the UI in step; onAutoFocus reads it to decide whether
     * a successful focus becomes a lock.
     */
    public void setLongTouchScreen(boolean isLongTouchScreen) {
        mbLongTouchScreen = isLongTouchScreen;
        if (mCameraUIManager != null) {
            mCameraUIManager.setLongTouchScreen(isLongTouchScreen);
        }
    }

    public void setAEAFLocked(boolean value) {
        mbAEAFLocked = value;
    }

    /**
     * Stores the flag for startPreview, which reapplies it on one platform flag, and also pushes
     * it to the current ParameterManager, which must exist.
     */
    public void setVideoHdr(boolean state) {
        isVideoHdrOn = state;
        mParameterManager.setVideoHdr(state);
    }

    public void resetAllowShowFocusUi() {
        isAllowShowFocusUi = false;
    }

    /**
     * While object tracking runs, the focus-moving UI is shown only when the metadata callback
     * last set isAllowShowFocusUi. Every callback outside pause also clears the metering areas.
     */
    private final class AutoFocusMoveCallback implements android.hardware.Camera.AutoFocusMoveCallback {
        @Override
        public void onAutoFocusMoving(boolean start, android.hardware.Camera camera) {
            Log.v(TAG, "onAutoFocusMoving(), moving: " + start + ", mCameraState: " + mCameraState);
            if (!mPaused) {
                if (isPreviewStarted()
                        && (!mCameraProcessManagerListener.getObjectTracking() || isAllowShowFocusUi)) {
                    mCameraUIManager.onAutoFocusMoving(start);
                }
                if (mParameterManager != null) {
                    mParameterManager.setMeteringAreas(null);
                }
            }
        }
    }

    /**
     * Parses the vendor metadata buffer. Bytes 0 to 3 form a little-endian type value. When
     * tracking is enabled and the type is 4, bytes 8 to 27 supply left, top, width, height and a
     * flag, which set the tracking rectangle and whether focus UI may show. Any other case with
     * tracking enabled or type 1 goes to the mode manager; everything else is dropped.
     */
    private final class CameraMetaDataCallback implements CameraVendor.CameraMetaDataCallback {
        public void onCameraMetaData(byte[] data, android.hardware.Camera camera) {
            int left = 0;
            int top = 0;
            int width = 0;
            int height = 0;
            int temp6 = 0;
            String strCont1 = "";
            String strCont2 = "";
            String strCont3 = "";
            String strCont4 = "";
            String strCont5 = "";
            String strCont6 = "";
            String strCont7 = "";
            // Each field is a little-endian 32-bit value, rebuilt from its bytes as a binary string.
            for (int i= 0 ; i < 4; i++) {
                strCont1 = Integer.toBinaryString((int) data[i]);
                if(strCont1.length() > 8) {
                    strCont1 = strCont1.substring(strCont1.length() - 8);
                } else if (strCont1.length() < 8) {
                    while(strCont1.length() < 8) {
                        strCont1 = 0 + strCont1;
                    }
                }
                strCont6 = strCont1 + strCont6;
            }
            // Each byte becomes exactly 8 binary digits: a negative byte such as -1 produces 32
            // ones and keeps the last 8, "11111111", which is 255, while 4 becomes "00000100".
            // Prepending each byte's bits puts byte 3 first, so bytes 4,0,0,0 give 4. intValue()
            // wraps values at or above 2^31 to negative.
            BigInteger bi6 = new BigInteger(strCont6,2);
            temp6 = bi6.intValue();
            if (mTrackingObjForQualComm || temp6 == 1) {
                if (mTrackingObjForQualComm && temp6 == 4) {
                    // A buffer shorter than 28 bytes cannot hold the five tracking fields, so it
                    // is logged and ignored.
                    if (data != null && data.length < 28) {
                        Log.v(TAG, "onCameraMetaData: data.length is: " + data.length + ", error!");
                    } else {
                        strCont1 = "";
                        for(int j= 0 ; j < 4; j++) {
                            strCont2 = Integer.toBinaryString((int) data[j+8]);
                            if(strCont2.length() > 8) {
                                strCont2 = strCont2.substring(strCont2.length() - 8);
                            } else if (strCont2.length() < 8) {
                                while(strCont2.length() < 8) {
                                   strCont2 = 0 + strCont2;
                                }
                            }
                            strCont1 = strCont2 + strCont1;
                        }
                        BigInteger bi1 = new BigInteger(strCont1,2);
                        left = bi1.intValue();

                        strCont2 = "";
                        for(int k= 0 ; k < 4; k++) {
                            strCont3 = Integer.toBinaryString((int) data[k+12]);
                            if(strCont3.length() > 8) {
                                strCont3 = strCont3.substring(strCont3.length() - 8);
                            } else if (strCont3.length() < 8) {
                                while(strCont3.length() < 8) {
                                   strCont3 = 0 + strCont3;
                                }
                            }
                            strCont2 = strCont3 + strCont2;
                        }

                        BigInteger bi2 = new BigInteger(strCont2,2);
                        top = bi2.intValue();

                        strCont3 = "";
                        for(int m= 0 ; m < 4; m++) {
                            strCont4 = Integer.toBinaryString((int) data[m+16]);
                            if(strCont4.length() > 8) {
                                strCont4 = strCont4.substring(strCont4.length() - 8);
                            } else if (strCont4.length() < 8) {
                                while(strCont4.length() < 8) {
                                   strCont4 = 0 + strCont4;
                                }
                            }
                            strCont3 = strCont4 + strCont3;
                        }

                        BigInteger bi3 = new BigInteger(strCont3,2);
                        width = bi3.intValue();

                        strCont4 = "";
                        for(int n= 0 ; n < 4; n++) {
                            strCont5 = Integer.toBinaryString((int) data[n+20]);
                            if(strCont5.length() > 8) {
                                strCont5 = strCont5.substring(strCont5.length() - 8);
                            } else if (strCont5.length() < 8) {
                                while(strCont5.length() < 8) {
                                   strCont5 = 0 + strCont5;
                                }
                            }
                            strCont4 = strCont5 + strCont4;
                        }

                        BigInteger bi4 = new BigInteger(strCont4,2);
                        height = bi4.intValue();

                        strCont6 = "";
                        for(int o= 0 ; o < 4; o++) {
                            strCont7 = Integer.toBinaryString((int) data[o+24]);
                            if(strCont7.length() > 8) {
                                strCont7 = strCont7.substring(strCont7.length() - 8);
                            } else if (strCont7.length() < 8) {
                                while(strCont7.length() < 8) {
                                   strCont7 = 0 + strCont7;
                                }
                            }
                            strCont6 = strCont7 + strCont6;
                        }

                        BigInteger bi7 = new BigInteger(strCont6,2);
                        temp6 = bi7.intValue();

                        // A final field of 1 lets the focus-moving UI show during tracking; any
                        // other value hides it until the next packet.
                        if (temp6 == 1) {
                            isAllowShowFocusUi = true;
                        } else {
                            isAllowShowFocusUi = false;
                        }
                        // The rectangle is built from left, top, width and height; a packet with
                        // left 100, top 50, width 200 and height 80 gives Rect(100, 50, 300, 130).
                        Rect trackingRect = new Rect(left, top, left + width, top + height);
                        mCameraProcessManagerListener.setTrackingObjRect(trackingRect);
                    }
                } else {
                    if (mModeManager != null) {
                        mModeManager.onCameraMetaData(data, camera);
                    }
                }
            }
        }
    }

    /**
     * Error code 4 makes the listener restart preview for auto flash, and code 5 ends its
     * continuous-shot state; other codes are only logged.
     */
    private final class CameraErrorCallback implements android.hardware.Camera.ErrorCallback {
        public void onError(int error, android.hardware.Camera camera) {
            Log.e(TAG, "Got camera error callback. error=" + error);
            if (error == 4) {
                mCameraProcessManagerListener.setRestartPreviewForAutoFlash(true);
            } else if (error == 5) {
                mCameraProcessManagerListener.setInContinueShot(false);
            }
        }
    }

    /**
     * Resets all per-session flags, turns the flash off and stops preview, closes the camera,
     * clears every queued handler message, and cancels the storage, fingerprint and blur tasks.
     * The preference listener is unregistered first so no preference change arrives mid-teardown.
     */
    public void pause() {
        Log.v(TAG, "pause()");
        mPaused = true;
        mbLongTouchScreen = false;
        mbAEAFLocked = false;
        mPendingSwitchCameraId = -1;
        mIsBusrtShotting = false;
        isAllowShowFocusUi = false;
        mJpegImageData = null;
        mCameraUIManager.unRegisterCameraSharedPreferenceListener(mCameraSharedPreferenceListener);
        mCameraUIManager.getCameraScreenNail().setDrawFrame(true);

        // Apply window attributes without forcing full brightness
        initScreenBrightness(false);
        // The flash-off parameter update needs the device, so this has to come before closeCamera,
        // which drops the proxy.
        stopPreviewWithCloseFlash();
        closeCamera();
        setCameraState(PREVIEW_STOPPED);
        mSurfaceTexture = null;
        mHandler.removeMessages(MSG_CODE_UPDATE_ASSISTANT_LINE);
        mHandler.removeMessages(MSG_CODE_NOTIFY_UPDATE_STARTFACEDETECTION);
        // Clearing the whole queue also removes the focus-mode poll and the switch timeout, which
        // would otherwise run against a closed camera.
        mHandler.removeCallbacksAndMessages(null);
        mCameraDevice = null;

        // need to clean things correctly
        Util.cancleOpenCameraFailDialog();
        if (mCheckStorageTask != null) {
            mCheckStorageTask.cancel(true);
            mCheckStorageTask = null;
        }
        if (mResetFingerPrint != null) {
            mResetFingerPrint.cancel(true);
            mResetFingerPrint = null;
        }
        if (mGaussianTask != null) {
            mGaussianTask.cancel(true);
            mGaussianTask = null;
        }

        if (null != mBatteryScreenHint) {
            mBatteryScreenHint.cancel();
            mBatteryScreenHint = null;
        }
    }

    /**
     * Clears the pause flag, reapplies brightness, reloads sound and storage flags, broadcasts the
     * flashlight state and re-registers the preference listener. The camera itself is not reopened
     * here.
     */
    public void resume() {
        Log.v(TAG, "resume()");
        mPaused = false;

        // full brightness while resumed, if enabled in preferences
        initScreenBrightness(true);

        updateOtherSettingFlags();
        sendFlashLightStateChangedBroadcast();

        if (mCameraUIManager != null) {
            mCameraUIManager.registerCameraSharedPreferenceListener(mCameraSharedPreferenceListener);
            mCameraUIManager.setSwitchingCameraState(false);
        }
    }

    /**
     * Broadcasts a flashlight-state intent with state 1 each time resume() runs.
     */
    private void sendFlashLightStateChangedBroadcast() {
        Intent intent = new Intent("oppo.intent.action.FLASHLIGHT_STATE_CHANGED");
        intent.putExtra("state", 1);
        mContext.sendBroadcast(intent);
    }

    public int getRotateCameraId() {
        return mRotateCameraId;
    }

    /**
     * Records the side the rotating camera now faces, from the sensor status, using the
     * REAR_CAMERA and FRONT_CAMERA values that switchCamera(boolean, boolean) compares against.
     */
    public void setRotateCameraId() {
        mRotateCameraId = (Util.readCameraStatus() == CameraInfo.CAMERA_FACING_BACK ? FRONT_CAMERA
                : REAR_CAMERA);
    }

    /**
     * Releases the sound player and ParameterManager and drops every collaborator reference. Any
     * method that uses those fields afterwards would hit a null, so nothing else may be called
     * after this.
     */
    public void destroy() {
        Log.v(TAG, "destroy()");
        if (mOppoCameraSound != null) {
            mOppoCameraSound.destroy();
            mOppoCameraSound = null;
        }

        if (mParameterManager != null) {
            mParameterManager.release();
            mParameterManager = null;
        }
        mContext = null;
        mCameraProcessManagerListener = null;
        mCameraUIManager = null;
        mCameraSharedPreferenceListener = null;
        mModeManager = null;
        mVideoRecMgr = null;
        mZoomValue = 0;

    }

    /**
     * After each preview start the ASD icon is hidden unless the scene mode is "asd".
     */
    private void updateSceneAsdAfterPreview() {
        if (!mParameterManager.getSceneMode().equals("asd")) {
            mCameraUIManager.hideAsdImage();
        }
    }

    /**
     * Mirrors the rotate-launch preference into the DBlist store under "rotateLauncher". The store
     * is opened on first use and seeded with "off" when the key is missing, so the update always
     * has a row to change.
     */
    private void onCameraLauncherChanged() {
        ComboPreferences preferences = mCameraProcessManagerListener.getPreferences();
        String newLaunch = preferences.getString("pref_camera_rotate_launch_key",
                mContext.getString(R.string.pref_camera_voice_rotate_default));
        if (mMyDBlist == null) {
            mMyDBlist = new DBlist(mContext);
            if (!mMyDBlist.queryString("rotateLauncher")) {
                mMyDBlist.add("rotateLauncher", "off");
            }
        }
        mMyDBlist.update("rotateLauncher", newLaunch);
    }

    /**
     * Applies one changed preference key to the camera, mostly by calling the matching
     * ParameterManager setter and pushing the result to the framework. The returned flag is true
     * for keys whose change needs follow-up work by the caller and false for flash, picture size
     * and unknown keys.
     */
    private class CameraSharedPreferenceListenerImpl implements
            CameraSharedPreferenceListener {
        @Override
        public boolean onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            boolean postAction = true;
            ComboPreferences preferences = mCameraProcessManagerListener.getPreferences();
            Log.v(TAG, "onSharedPreferenceChanged,key:" + key);

            try
            {
                // Each change is recorded for statistics with the current mode; if that throws,
                // the method returns true at once and the change itself is not applied.
                String value = preferences.getString(key, null);
                CameraStatisticsUtil.statistics(mContext,key+"_is_"+value, mModeManager.getCurrentMode());
            }
            catch (Exception e){
                Log.e(TAG,"onSharedPreferenceChanged nearMeStatics is exception,so return");
                return postAction;
            }

            if (key.equals("pref_camera_id_key")) {
                onCameraIdChange();
            } else if (key.equals("pref_camera_mode_key")) {
                onCaptureModeChanged();
            } else if ("pref_camera_flashmode_key".equals(key)) {
                // Changing flash while AE/AF is locked clears the lock and its UI and returns to
                // continuous-picture focus when supported, before the new flash mode is applied.
                if (getAeAfLock()) {
                    setLongTouchScreen(false);
                    setAEAFLocked(false);
                    mCameraUIManager.setAeAfLock(mbAEAFLocked);
                    mCameraUIManager.hideLockAeAfView();
                    mParameterManager.setAutoExposureLock(mbAEAFLocked);
                    if (ParameterManager.isSupported(
                            "continuous-picture",
                            mParameterManager.getSupportedFocusModes())) {
                        mParameterManager.setFocusAreas(mDefaultFocusArea);
                        mParameterManager.setFocusMode("continuous-picture");
                        mCameraDevice.setAutoFocusMoveCallback(mAutoFocusMoveCallback);
                    }
                }
                mParameterManager.settingFlashMode();
                mParameterManager.updateParametersToFrameWork();
                postAction = false;
            } else if ("pref_camera_videoflashmode_key".equals(key)) {
                mParameterManager.settingVideoFlashMode();
                mParameterManager.updateParametersToFrameWork();
            } else if ("pref_camera_sound_key".equals(key)) {
                onShutterSoundChanged();
            } else if ("pref_camera_storage_key".equals(key)) {
                if (!mVideoRecMgr.IsVideoRecording()) {
                    onStoragePlaceChanged();
                }
            } else if ("pref_camera_scenemode_key".equals(key)) {
                // The scene mode is applied first because flash and white balance depend on it:
                // "auto" restores the preferred white balance, any other scene forces "auto" white
                // balance.
                mParameterManager.setSceneMode();
                if (mParameterManager.getSceneMode().equals("auto")) {
                    mParameterManager.settingFlashMode();
                    mParameterManager.setWhiteBalance();
                } else {
                    mParameterManager.settingFlashMode();
                    mParameterManager.setWhiteBalance("auto");
                }
                mParameterManager.updateParametersToFrameWork();
                if (!mParameterManager.getSceneMode().equals("asd")) {
                    mCurrentAsdMode = null;
                    mCameraUIManager.hideAsdImage();
                }
                mCameraUIManager.onSceneModeChanage();
            } else if ("pref_camera_whitebalance_key".equals(key)) {
                mParameterManager.setWhiteBalance();
                mParameterManager.updateParametersToFrameWork();
                postAction = true;
            } else if ("pref_camera_picturesize_key".equals(key)) {
                // Preview restarts only when the picture's aspect-ratio class changes, for example
                // from 4:3 to 16:9. A size change within the same class stops the object tracker
                // and updates parameters in place.
                Size oldSize = mParameterManager.getPictureSize();
                mParameterManager.setPictureSize();

                if (pictureSizeToType(oldSize) == pictureSizeToType(mParameterManager
                        .getPictureSize())) {
                    Log.v(TAG, "picture size type not change, not need startpreview.");
                    mCameraProcessManagerListener.stopObjectTracker();
                    mParameterManager.updateParametersToFrameWork();
                } else {
                    if (!isPreviewStopped()) {
                        Log.v(TAG, "Restarting Preview...");
                        stopPreview();
                        startPreview(null);
                        startFaceDetection();
                    }
                }
                postAction = false;
            } else if ("pref_iso_key".equals(key)) {
                mParameterManager.setISOValue();
                mParameterManager.updateParametersToFrameWork();
            } else if ("pref_exposure_key".equals(key)) {
                mParameterManager.setExposureCompensation();
                mParameterManager.updateParametersToFrameWork();
            } else if ("pref_coloreffect_key".equals(key)) {
                mParameterManager.setColorEffect();
                mParameterManager.updateParametersToFrameWork();
            } else if ("pref_contrast_key".equals(key)) {
                mParameterManager.setContrast();
                mParameterManager.updateParametersToFrameWork();
            } else if ("pref_saturation_key".equals(key)) {
                mParameterManager.setSaturation();
                mParameterManager.updateParametersToFrameWork();
            } else if ("pref_mirror_key".equals(key)) {
                mParameterManager.setMirror(mCameraProcessManagerListener.getOrientation());
                mParameterManager.updateParametersToFrameWork();
            } else if ("pref_camera_rotate_launch_key".equals(key)) {
                onCameraLauncherChanged();
            } else {
                postAction = false;
            }
            return postAction;
        }
    }

    static public interface GaussianBlurAvailableListener {
        public void onGaussianBlurAvailable(Bitmap bitmap);
    }

    /**
     * Maps a size to its aspect class: 4:3 gives 1, 16:9 gives 2, 5:3 gives 0, and any other ratio
     * or null gives 3. For 4000x3000, 4000*3 = 12000 = 3000*4, so 1; for 1280x768, 1280*3 = 3840 =
     * 768*5, so 0.
     */
    private int pictureSizeToType(Size pictureSize) {
        int type = 3;
        if (pictureSize != null) {
            if ((pictureSize.width * 3) == (pictureSize.height * 4)) {
                type = 1;
            } else if ((pictureSize.width * 9) == (pictureSize.height * 16)) {
                type = 2;
            } else if ((pictureSize.width * 3) == (pictureSize.height * 5)) {
                type = 0;
            }
        }

        return type;
    }

    /**
     * Returns the brightness recorded by the last initScreenBrightness call, or 0 before any call.
     */
    public float getScreenBrightnessBefore1080P()
    {
        return this.mScreenBrightnessBefore1080P;
    }

    /**
     * Read by the metadata callback: true lets type-4 packets set the tracking rectangle and sends
     * every other packet to the mode manager.
     */
    public void setTrackingEnableForQualComm ( boolean enable ) {
        this.mTrackingObjForQualComm = enable;
    }

    /**
     * Opens the camera off the calling thread and then sets up the ParameterManager and notifies
     * the listener. It tries up to three times, one second apart, and shows the cannot-connect
     * error after the third failure. Exceptions are printed and not rethrown.
     */
    public class CameraStartUpThread extends Thread {
        private volatile boolean mCancelled;

        public void cancel() {
            mCancelled = true;
        }

        @Override
        public void run() {
            try {
                // Cancellation is checked only once, before the first open attempt; cancelling
                // later does not stop the retries or the setup.
                if (mCancelled) {
                    return;
                }
                Log.v(TAG, "openCamera");
                mCameraDevice = Util.openCamera(mContext, mCameraId);
                Log.v(TAG, "openCamera X");

                if (mCameraDevice == null) {
                    Log.e(TAG, "OPEN FAILED, TRY AGAIN");
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mCameraDevice = Util.openCamera(mContext, mCameraId);
                    if (mCameraDevice == null) {
                        Log.e(TAG, "FAILED, KEEP TRING");
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mCameraDevice = Util.openCamera(mContext, mCameraId);
                        if (mCameraDevice == null) {
                            Util.showErrorAndFinish(mContext, R.string.cannot_connect_camera);
                        }
                    }
                }
                if (mCameraDevice != null) {
                    Util.cancleOpenCameraFailDialog();
                }

                // Same setup as openCamera: a fresh ParameterManager with this object as listener,
                // the camera id and entry type, and the AE/AF lock cleared, followed by
                // afterOpenCamera so the host can start preview.
                mParameterManager = new ParameterManager(mContext, mCameraDevice, mCameraProcessManagerListener.getPreferences());
                mParameterManager.set("oppo-app", "1");
                mParameterManager.setPreviewSizeChangerListener(CameraProcessManager.this);
                mParameterManager.setCameraParameterListener(CameraProcessManager.this);
                mParameterManager.setCameraId(mCameraId);
                mParameterManager.setCameraEntryType(mCameraEntryType);
                setAEAFLocked(false);
                mVideoRecMgr.setParameterManger(mParameterManager);
                mCameraProcessManagerListener.afterOpenCamera();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.v(TAG, "CameraStartUpThread, camera open done");
        }
    }

}
