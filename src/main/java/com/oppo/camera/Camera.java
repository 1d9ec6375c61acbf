package com.oppo.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera.Area;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import com.oppo.camera.Plugin.PluginManager;
import com.oppo.camera.capmode.CameraInterface;
import com.oppo.camera.capmode.CapModeBase;
import com.oppo.camera.capmode.ModeManager;
import com.oppo.camera.download.CheckUpgradeTask;
import com.oppo.camera.download.LocalDownloadinfo;
import com.oppo.camera.gl.GLRoot;
import com.oppo.camera.ui.CameraConfig;
import com.oppo.camera.ui.CameraUIInterface;
import com.oppo.camera.ui.CameraUIManager;
import com.oppo.camera.ui.control.CameraControlUIManager;
import com.oppo.camera.ui.control.Thumbnail;
import com.oppo.camera.ui.preview.CameraPreviewFrameLayoutManager;
import com.oppo.camera.ui.preview.FocusManager;
import com.oppo.camera.tracker.FrameCallBack;
import com.oppo.camera.tracker.TrackerManager;
import com.oppo.camera.videorec.VideoRecInterface;
import com.oppo.camera.videorec.VideoRecMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity: composes the camera screen from the process, UI, mode and plug-in
 * managers, and answers their callbacks.
 */
public class Camera extends ActivityBase implements CameraProcessManager.CameraProcessManagerListener,
        CameraUIManager.CameraUIListener, ThreadManager.ImageSaverListener,
        FocusManager.CameraFocusListener,
        CameraControlUIManager.CameraShutterButtonListener, CameraControlUIManager.ThumbNailClickListener,
        CameraControlUIManager.CameraOtherAppButtonClickListener,
        CameraPreviewFrameLayoutManager.CameraZoomListener, CameraInterface, VideoRecInterface,
        VoiceRecManager.VoiceRecManagerListener, OtherKeyCodeManager.OtherCodeManagerListener,
        CheckUpgradeTask.UpgradeTaskListener {
    private static final String TAG = "Camera";

    private static final int MSG_CAMERA_OPEN_DONE = 1;
    private static final int MSG_CLEAR_SCREEN_ON = 2;
    private static final int MSG_WAIT_PREVIEW_STARTED = 3;
    private static final int SCREEN_ON_DELAY = 2 * 60 * 1000;

    /**
     * Shutter sound player and sound preference read by PlayCameraSoundTask.
     */
    public static OppoPlaySound mOppoCameraSound = null;
    public static String cameraSound = "on";

    private ThreadManager mThreadManager = null;
    private ThreadManager.ImageSaver mImageSaver = null;
    private ModeManager mModeManager = null;
    private PluginManager mPluginManager = null;
    private VideoRecMgr mVideoRecMgr = null;
    private VoiceRecManager mVoiceRecManager = null;
    private TrackerManager mTrackerManager = null;
    private OtherKeyCodeManager mOtherKeyCodeManager = null;
    private RotateCameraManager mRotateCameraManager = null;
    private NetLocationPermissionDialog mNetLocationPermissionDialog = null;
    private CameraProcessManager.CameraStartUpThread mCameraStartUpThread = null;
    private OrientationEventListener mOrientationListener = null;
    private GestureDetector mGestureDetector = null;
    private View mTapArea = null;
    private LocationManager mLocationManager = null;
    private Location mLocation = null;
    private final ArrayList<Uri> mLockCameraAlbum = new ArrayList<Uri>();

    private boolean mIsPreviewOk = false;
    private boolean mFirstTimeInitialized = false;
    private boolean mModeMenuBuilt = false;
    private boolean mSwitchingCameraState = false;
    private boolean mInContinueShot = false;
    private boolean mRestartPreviewForAutoFlash = false;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CAMERA_OPEN_DONE:
                    onCameraOpened();
                    break;
                case MSG_WAIT_PREVIEW_STARTED:
                    // Polls every 100 ms until the camera reports the started preview.
                    if (mCameraProcessManager.isPreviewStarted()) {
                        onPreviewOk();
                    } else if (!mPaused) {
                        sendEmptyMessageDelayed(MSG_WAIT_PREVIEW_STARTED, 100);
                    }
                    break;
                case MSG_CLEAR_SCREEN_ON:
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mAppBridge = new MyAppBridge();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(getIntent().getAction())) {
            mCameraEntryType = 2;
        } else if (MediaStore.ACTION_VIDEO_CAPTURE.equals(getIntent().getAction())) {
            mCameraEntryType = 3;
        }
        mPreferences = new ComboPreferences(this);
        // The config decides the switch-animation times and the rotating camera before any
        // manager reads them.
        waitParseCameraXmlTaskFinish();

        setContentView(R.layout.camera);

        mCameraProcessManager = new CameraProcessManager(this);
        mCameraProcessManager.setCameraProcessManagerListener(this);
        mCameraProcessManager.initialize();
        int cameraId = mCameraProcessManager.getPreferredCameraId(mPreferences);
        // A rotating camera takes the settings of the side its motor faces, and its rotate id.
        mPreferences.setLocalId(this, mRotateCamera ? mCameraProcessManager.getCameraId() : cameraId);
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());
        mCameraProcessManager.setCameraId(cameraId);
        if (mRotateCamera) {
            setCameraId();
        }

        mCameraUIManager = new CameraUIManager(this, mAppBridge, this);
        mCameraUIManager.setCameraEntryType(mCameraEntryType);
        mCameraUIManager.setCameraShutterButtonListener(this);
        mCameraUIManager.setThumbNailClickListener(this);
        mCameraUIManager.setCameraOtherAppButtonClickListener(this);
        mCameraUIManager.setCameraFocusListener(this);
        mCameraUIManager.cameraOnCreate();
        if (mParseXmlEnd) {
            mCameraUIManager.parseXmlEnd();
        }

        mThreadManager = new ThreadManager(this);
        mThreadManager.setSupportCshotFlag(mSupportCshotFlag);
        mThreadManager.setImageSaverListener(this);
        mImageSaver = mThreadManager.createImageSaver();

        mModeManager = new ModeManager();
        mModeManager.setCameraId(cameraId);
        mPluginManager = new PluginManager(this, this, mCameraUIManager);
        mPluginManager.setPluginManagerListener(mModeManager);

        mVideoRecMgr = new VideoRecMgr(this, this, mPreferences, mCameraUIManager);
        mVideoRecMgr.setCameraProcessManager(mCameraProcessManager);
        mCameraProcessManager.setEntryType(mCameraEntryType, mCameraUIManager, mModeManager, mVideoRecMgr,
                mTrackingObjForQualComm);
        mCameraProcessManager.initializeControlByIntent();
        mVoiceRecManager = new VoiceRecManager(this, mCameraUIManager, mCameraEntryType);
        mVoiceRecManager.setVoiceRecManagerListnere(this);
        initTracker();
        // The motor: swipes on the preview, the extra keys and the fingerprint sensor turn it.
        RotationUtils.setContext(this);
        mRotateCameraManager = new RotateCameraManager(mTrackerManager, mCameraUIManager);
        mOtherKeyCodeManager = new OtherKeyCodeManager(this, mCameraUIManager, mTrackerManager);
        mOtherKeyCodeManager.setOtherCodeManagerListener(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        registerReceiver(mBatteryReceiver, filter);
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        mPreferences.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                if (CameraUIInterface.KEY_RECORD_LOCATION.equals(key)) {
                    followLocation();
                }
            }
        });

        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return Camera.this.onSingleTapUp(e);
            }
        });
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN) {
                    setOrientation(Util.roundOrientation(orientation, mOrientation));
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
        mIsPreviewOk = false;
        mCameraUIManager.cameraOnResume();
        mCameraProcessManager.resume();
        mModeManager.resume();
        mVideoRecMgr.resume();
        mVoiceRecManager.onResume();
        mOtherKeyCodeManager.resume();
        mOtherKeyCodeManager.openFlingerPrint();
        mOrientationListener.enable();
        followLocation();
        cameraSound = mPreferences.getString("pref_camera_sound_key", getString(R.string.pref_camera_sound_default));
        // The camera opens on its own thread; afterOpenCamera hands the rest back to this thread.
        mCameraStartUpThread = mCameraProcessManager.getCameraStartUpThread();
        mCameraStartUpThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
        mHandler.removeMessages(MSG_CAMERA_OPEN_DONE);
        joinCameraStartUpThread();
        mOrientationListener.disable();
        followLocation();
        mModeManager.pause();
        mTrackerManager.onPause();
        mOtherKeyCodeManager.pause();
        mRotateCameraManager.pause();
        mVideoRecMgr.pause();
        mVoiceRecManager.onPause();
        mCameraProcessManager.pause();
        mCameraUIManager.cameraOnPause();
        mThreadManager.pause();
        mIsPreviewOk = false;
        keepScreenOnAwhile();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mModeManager.stop();
        mCameraUIManager.cameraOnStop();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBatteryReceiver);
        mHandler.removeCallbacksAndMessages(null);
        if (mImageSaver != null) {
            mImageSaver.finish();
            mImageSaver = null;
        }
        mThreadManager.destroy();
        mModeManager.destroy();
        mPluginManager.onDestroy();
        mVideoRecMgr.destroy();
        mVoiceRecManager.onDestroy();
        mTrackerManager.onDestroy();
        RotationUtils.release();
        mCameraProcessManager.destroy();
        mCameraUIManager.cameraOnDestroy();
        if (mNetLocationPermissionDialog != null) {
            mNetLocationPermissionDialog.release();
            mNetLocationPermissionDialog = null;
        }
        super.onDestroy();
    }

    private void joinCameraStartUpThread() {
        if (mCameraStartUpThread != null) {
            mCameraStartUpThread.cancel();
            try {
                mCameraStartUpThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mCameraStartUpThread = null;
        }
    }

    /**
     * Runs on the UI thread once CameraStartUpThread has opened the camera: loads the modes on the
     * first open, selects the stored mode and starts the preview.
     */
    private void onCameraOpened() {
        if (mPaused || mCameraProcessManager.getCameraDevice() == null) {
            return;
        }
        mCameraStartUpThread = null;
        mCameraDevice = mCameraProcessManager.getCameraDevice();
        int cameraId = getCameraId();
        if (!mFirstTimeInitialized) {
            // The preview reads the zoom range from the open camera when the listener is set.
            mCameraUIManager.setCameraZoomListener(this);
            try {
                mPluginManager.findMyPlugs();
            } catch (Exception e) {
                Log.e(TAG, "onCameraOpened(), plugins not loaded", e);
            }
            // The daily check of the server for newer plug-ins and camera, once the network is allowed.
            if (!CheckUpgradeTask.mTaskRunning) {
                new CheckUpgradeTask(this, this).showDialog(mPluginManager.getPlugins());
            }
        }
        mModeManager.setCameraId(cameraId);
        mModeManager.updateParameterManager(mCameraProcessManager.getParameterManager());
        String defaultMode = cameraId == CameraInfo.CAMERA_FACING_FRONT ? "beauty"
                : getString(R.string.pref_camera_mode_default);
        if (!setCurrentMode(mPreferences.getString("pref_camera_mode_key", defaultMode))
                && mModeManager.getCurrentMode() == null) {
            setCurrentMode(getString(R.string.pref_camera_mode_default));
        }
        mCameraUIManager.setMirror(getMirror());
        mCameraUIManager.afterOpenCameraUpdateUI();
        if (mModeMenuBuilt) {
            mCameraUIManager.initializeCameraModeMenu(mPluginManager.getOptionItemList(cameraId),
                    mPluginManager.getOptionItemListInit(), null);
        }
        mVideoRecMgr.readVideoPreferences();
        mCameraProcessManager.startPreview(null);
        mCameraProcessManager.startFaceDetection();
        startPreviewTracker();
        mFirstTimeInitialized = true;
    }

    /**
     * Selects the capture mode by its prefix.
     *
     * @return true when the mode changed.
     */
    public boolean setCurrentMode(String mode) {
        return mModeManager.setCurrentMode(mode);
    }

    /** The plug-in store (request 1001) returns the mode of the plug-in to open. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && data != null && data.getStringExtra("download_intent_data_mode") != null) {
            setCurrentMode(data.getStringExtra("download_intent_data_mode"));
        } else if (requestCode == 1000) {
            setResultEx(resultCode, data);
            finish();
        }
    }

    public ComboPreferences getPreferences() {
        return mPreferences;
    }

    private void setOrientation(int orientation) {
        if (mOrientation == orientation) {
            return;
        }
        mOrientation = orientation;
        mCameraProcessManager.setOrientation(orientation);
        mCameraUIManager.setOrientation(orientation);
        mModeManager.setOrientation(orientation);
        mTrackerManager.setOrientation(orientation);
    }

    private boolean onSingleTapUp(MotionEvent e) {
        if (mPaused || !mIsPreviewOk || !mCameraProcessManager.isPreviewStarted()) {
            return false;
        }
        int[] at = new int[2];
        mTapArea.getLocationOnScreen(at);
        if (e.getX() < at[0] || e.getY() < at[1] || e.getX() >= at[0] + mTapArea.getWidth()
                || e.getY() >= at[1] + mTapArea.getHeight()) {
            return false;
        }
        if (mModeManager.onSingleTapUp()) {
            return true;
        }
        if (getSupportTouchFocus()) {
            mCameraUIManager.onSingleTapUp((int) e.getX(), (int) e.getY());
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mPaused && mCameraUIManager != null) {
            mModeManager.handleTouchEvent(ev);
            if (mCameraUIManager.dispatchTouchEvent(ev)) {
                // A pinch zooms: the two-finger mark it began is dropped.
                mTrackerManager.restTouchEvent();
                return true;
            }
            boolean handled = super.dispatchTouchEvent(ev);
            // A swipe on the preview turns the rotating camera; a swipe that turned it is not a mark.
            if (!handled && mRotateCamera && mRotateCameraManager.dispatchTouchEvent(ev)
                    && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
                followTheMotor();
                return true;
            }
            // A mark drawn on the preview (a stroke or a two-finger box) goes to the tracker.
            if (!handled && mTrackerManager.dispatchTouchEvent(ev)) {
                return true;
            }
            // A tap on the preview area focuses there; a tap that a view took is no tap on the preview.
            if (mTapArea != null && !handled) {
                mGestureDetector.onTouchEvent(ev);
            }
            return handled;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        if (mCameraUIManager.onBackPressed()) {
            return;
        }
        if (mModeManager.getCurrentMode() != null && mModeManager.onBackPressed()) {
            return;
        }
        if (mVideoRecMgr.IsVideoRecording()) {
            mVideoRecMgr.onBackPressed();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void openAnimationEnd() {
        mCameraProcessManager.setOpenAnimEnd(true);
    }

    /**
     * The preview runs (its first frame, or the camera's report that it started): the controls
     * become usable.
     */
    @Override
    protected void onPreviewOk() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPaused || mIsPreviewOk) {
                    return;
                }
                mIsPreviewOk = true;
                // The mode drawer is built once, with the first frame.
                if (!mModeMenuBuilt) {
                    mModeMenuBuilt = true;
                    mCameraUIManager.onPreviewOK();
                    mCameraUIManager.initializeCameraModeMenu(mPluginManager.getOptionItemList(getCameraId()),
                            mPluginManager.getOptionItemListInit(), null);
                }
                mCameraUIManager.afterEnterCameraStartPreviewDone();
                mModeManager.onPreviewOk();
            }
        });
    }

    /**
     * The switch animation holds the last frame of the old camera: now the camera switches.
     */
    @Override
    protected void onPreviewTextureCopied() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPaused) {
                    return;
                }
                mCameraProcessManager.switchCamera();
                mCameraUIManager.enableAllCameraView(true, true);
                afterCameraIdChanged();
            }
        });
    }

    @Override
    protected void onBatteryChanged(int level) {
        if (mCameraProcessManager != null) {
            mCameraProcessManager.onBatteryChanged(level);
        }
        // Below the closing limit the camera closes.
        if (level >= 0 && level <= LOW_POWER_LIMIT_CLOSE_CAMERA && !isFinishing()) {
            OnScreenHint.makeText(this, getString(R.string.battery_level_low_close_camera)).show(3000);
            finish();
        }
    }

    @Override
    protected void setCameraId() {
        if (mCameraProcessManager != null) {
            mCameraProcessManager.setRotateCameraId();
        }
    }

    // ---- CameraProcessManager.CameraProcessManagerListener ----

    public PluginManager getPluginManager() {
        return mPluginManager;
    }

    public boolean isEnableStartFaceDetection() {
        return !mPaused && mModeManager.getCurrentMode() != null && mModeManager.getSupportFaceDetection();
    }

    public boolean getIsPreviewOk() {
        return mIsPreviewOk;
    }

    public Location getLocation() {
        return mLocation;
    }

    private final LocationListener mLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            mLocation = location;
        }
    };

    /**
     * With Record location on, the camera follows the GPS and network providers while it runs and
     * keeps their latest fix; otherwise it keeps none.
     */
    private void followLocation() {
        mLocationManager.removeUpdates(mLocationListener);
        mLocation = null;
        if (mPaused || !"on".equals(mPreferences.getString(CameraUIInterface.KEY_RECORD_LOCATION, "off"))) {
            return;
        }
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (mLocationManager.isProviderEnabled(provider)) {
                mLocationManager.requestLocationUpdates(provider, 1000, 0, mLocationListener);
            }
        }
    }

    public CamcorderProfile getProfile() {
        return mVideoRecMgr.getProfile();
    }

    @Override
    public int getOrientation() {
        return super.getOrientation();
    }

    public ThreadManager.ImageSaver getImageSaver() {
        return mImageSaver;
    }

    public void stopObjectTracker() {
        if (mTrackerManager != null) {
            mTrackerManager.stopObjectTracker();
        }
    }

    public boolean getObjectTracking() {
        return mTrackerManager != null && mTrackerManager.getTrackingFlag();
    }

    public void beforeStartPreview() {
    }

    public void afterStartPreview() {
        mHandler.removeMessages(MSG_WAIT_PREVIEW_STARTED);
        mHandler.sendEmptyMessage(MSG_WAIT_PREVIEW_STARTED);
        mModeManager.afterStartPreview();
        mCameraUIManager.afterStartPreviewUpdateUI();
    }

    public void beforeCameraIdChanged() {
        mIsPreviewOk = false;
    }

    public void afterCameraIdChanged() {
        mIsPreviewOk = true;
    }

    public void afterOpenCamera() {
        mHandler.sendEmptyMessage(MSG_CAMERA_OPEN_DONE);
    }

    public void onCaptureModeChanged() {
        mModeManager.updateCameraSettingMenu();
        mCameraUIManager.reloadAllCameraSettingMenu();
        mCameraUIManager.onSceneModeChanage();
    }

    public CameraConfig getCameraConfig() {
        return mCameraConfig;
    }

    public void onPreviewSizeChanged(Size previewSize) {
        mCameraUIManager.updateSurfaceTexture(previewSize);
    }

    public void setTrackingObjRect(Rect rect) {
        mTrackerManager.setTrackingObjRect(rect);
    }

    public void touchFocusDone() {
    }

    public void switchCameraDone() {
        mSwitchingCameraState = false;
        mIsPreviewOk = true;
        mCameraUIManager.setMirror(getMirror());
        // Recordings use the video profile, and pictures the location setting, of the camera now open.
        mVideoRecMgr.readVideoPreferences();
        followLocation();
        startPreviewTracker();
    }

    public void setInContinueShot(boolean enable) {
        mInContinueShot = enable;
    }

    public void setRestartPreviewForAutoFlash(boolean value) {
        mRestartPreviewForAutoFlash = value;
    }

    public void setPamBeforeStartPreview() {
        mModeManager.setPamBeforeStartPreview();
    }

    // ---- CameraUIManager.CameraUIListener ----

    public ParameterManagerInterface getParameterManager() {
        return mCameraProcessManager != null ? mCameraProcessManager.getParameterManager() : null;
    }

    public boolean getSupportCshotFlag() {
        return mSupportCshotFlag;
    }

    public boolean getSupportTouchFocus() {
        return mModeManager.getCurrentMode() == null || mModeManager.getSupportTouchFocus();
    }

    public boolean getSupportAssistantLine() {
        return mModeManager.getCurrentMode() == null || mModeManager.getSupportAssistantLine();
    }

    public boolean getSupportTimerShot() {
        return mModeManager.getCurrentMode() == null || mModeManager.getSupportTimerShot();
    }

    public boolean getParseXmlEnd() {
        return mParseXmlEnd;
    }

    public ComboPreferences getSharedPreferences() {
        return mPreferences;
    }

    public void playSound(int sound) {
        mCameraProcessManager.playShutterSound(sound);
    }

    public SharedPreferences getGlobalSharedPreferences() {
        return mPreferences.getGlobal();
    }

    public Bitmap getVideoThumbnail(int id) {
        return mVideoRecMgr.getVideoThumbnail(id);
    }

    @Override
    public void setSingleTapUpListener(View listener) {
        super.setSingleTapUpListener(listener);
        mTapArea = listener;
    }

    public int getDisplayOrientation() {
        return Util.getDisplayRotation(this);
    }

    public boolean IsVideoRecording() {
        return mVideoRecMgr != null && mVideoRecMgr.IsVideoRecording();
    }

    public boolean isPreviewStarted() {
        return mCameraProcessManager.isPreviewStarted();
    }

    public boolean getIsFirstTimeInitialized() {
        return mFirstTimeInitialized;
    }

    public boolean getMirror() {
        CameraInfo[] info = CameraHolder.instance().getCameraInfo();
        int cameraId = getCameraId();
        return info != null && cameraId < info.length && info[cameraId].facing == CameraInfo.CAMERA_FACING_FRONT;
    }

    public void onRotateCameraIdClicked() {
        mRotateCameraManager.onRotateCameraIdClicked();
        followTheMotor();
    }

    /** The motor has turned: the camera takes the settings of the side it now faces. */
    private void followTheMotor() {
        mCameraProcessManager.switchCamera(Util.readCameraStatus() == 0, false);
    }

    public boolean getIsVideoRecoding() {
        return IsVideoRecording();
    }

    /** The motor keys and fingerprint swipes of the rotating camera. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mRotateCamera && !mPaused && mOtherKeyCodeManager.onKeyDown(keyCode)) {
            followTheMotor();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mRotateCamera && !mPaused && mOtherKeyCodeManager.onKeyUp(keyCode)) {
            followTheMotor();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public boolean onMenuButtonClick(String optionKey) {
        // Menus stay shut while a picture is taken or the camera switches.
        return !mPaused && !mCameraProcessManager.isSnapShotProgress() && !mSwitchingCameraState;
    }

    public boolean getMenuOptionEnable(String optionKey) {
        return mModeManager.getCurrentMode() == null || mModeManager.getMenuOptionEnable(optionKey);
    }

    public void onUpdateCameraSettingMenu() {
        mModeManager.updateCameraSettingMenu();
    }

    public boolean isBurstShot() {
        return mCameraProcessManager.isBurstShot();
    }

    public boolean beforeDownLoadClicked() {
        return false;
    }

    public boolean beforeOnItemSelected(String optionViewKey) {
        return mModeManager.beforeOnItemSelected(optionViewKey);
    }

    public void updatePluginList() {
        mPluginManager.updateAllPluginEnable(CameraInfo.CAMERA_FACING_BACK);
        mPluginManager.updateAllPluginEnable(CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean isMtkPlatform() {
        return mPlatformMtk;
    }

    public void getGaussianBlurBitmap(CameraProcessManager.GaussianBlurAvailableListener callbackGaussianBlur) {
        mCameraProcessManager.getGaussianBlurBitmap(callbackGaussianBlur);
    }

    public int[] getDownLoadImageResourceId() {
        return mDownLoadImageResourceId;
    }

    public ArrayList<LocalDownloadinfo> getDownloadinfos(ArrayList<String> filterIds) {
        return mPluginManager.getDownloadinfos(filterIds);
    }

    public void hidePostCaptureAlert() {
        mModeManager.hidePostCaptureAlert();
    }

    public void showPostCaptureAlert() {
        mModeManager.showPostCaptureAlert();
    }

    public boolean getSwitchingCameraState() {
        return mSwitchingCameraState;
    }

    public void setSwitchingCameraState(boolean state) {
        mSwitchingCameraState = state;
    }

    public void notifyNewPlugin() {
        mCameraUIManager.notifyNewPlugin();
    }

    public NetLocationPermissionDialog getNetLocationPermissionDialog() {
        if (mNetLocationPermissionDialog == null) {
            mNetLocationPermissionDialog = new NetLocationPermissionDialog(this);
        }
        return mNetLocationPermissionDialog;
    }

    @Override
    public int getCameraId() {
        return super.getCameraId();
    }

    @Override
    public GLRoot getGLRoot() {
        return super.getGLRoot();
    }

    // ---- ThreadManager.ImageSaverListener ----

    public void updateLockCameraAlbum(Uri uri) {
        // Pictures taken over the lock screen are the only ones the secure album may show.
        if (mIsLocked) {
            mLockCameraAlbum.add(uri);
        }
    }

    public void updateThumbnail(Thumbnail thumbnail) {
        if (!mPaused) {
            mCameraUIManager.updateThumbnailView(thumbnail);
        }
    }

    // ---- FocusManager.CameraFocusListener ----

    public void autoFocus() {
        if (mCameraProcessManager.getCameraDevice() != null) {
            mCameraProcessManager.getCameraDevice().getCamera()
                    .autoFocus(mCameraProcessManager.getAutoFocusCallback());
        }
    }

    public void cancelAutoFocus() {
        mCameraProcessManager.cancelAutoFocus();
    }

    public void setFocusParameters(List<Area> focusArea, List<Area> meteringArea) {
        ParameterManager parameterManager = mCameraProcessManager.getParameterManager();
        if (parameterManager == null) {
            return;
        }
        if (focusArea != null && ParameterManager.isSupported("auto", parameterManager.getSupportedFocusModes())) {
            parameterManager.setFocusMode("auto");
        }
        parameterManager.setFocusAreas(focusArea);
        parameterManager.setMeteringAreas(meteringArea);
        parameterManager.updateParametersToFrameWork();
    }

    public void setTrackingParameters(Rect rect) {
        ParameterManager parameterManager = mCameraProcessManager.getParameterManager();
        if (parameterManager != null && rect != null) {
            List<Area> areas = new ArrayList<Area>();
            areas.add(new Area(rect, 1));
            parameterManager.setFocusAreas(areas);
            parameterManager.updateParametersToFrameWork();
        }
    }

    public boolean isMtkPlatForm() {
        return mPlatformMtk;
    }

    // ---- CameraControlUIManager listeners ----

    public void onCameraShutterButtonClick() {
        Log.v(TAG, "onCameraShutterButtonClick()");
        if (mPaused || !mIsPreviewOk || !mCameraProcessManager.isPreviewStarted()
                || mModeManager.getCurrentMode() == null) {
            return;
        }
        // During a recording the shutter takes a picture from the video stream.
        if (mVideoRecMgr.IsVideoRecording()) {
            mVideoRecMgr.takeVideoSnapshot();
            return;
        }
        // The self-timer, an open menu or the preview may take the press first.
        if (mCameraUIManager.beforeCameraShutterButtonClick()) {
            return;
        }
        if (!mModeManager.capture()) {
            mCameraUIManager.enableAllCameraView(true, false);
        }
    }

    public void onCameraShutterButtonFocus(boolean pressed) {
    }

    public void onCameraShutterButtonLongClick() {
        if (mPaused || !mCameraProcessManager.isPreviewStarted() || mModeManager.getCurrentMode() == null
                || mCameraProcessManager.burstDisabledReturn(this)) {
            return;
        }
        mCameraProcessManager.setIsBurstShot(true);
        mModeManager.burstShotCapture();
    }

    public void onCameraShutterButtonLongClickReleased() {
        if (mCameraProcessManager.isBurstShot() && mModeManager.getCurrentMode() != null) {
            mModeManager.disableBurstShot();
        }
        mCameraProcessManager.setIsBurstShot(false);
    }

    public void onVideoShutterButtonClick() {
        if (!mPaused && mIsPreviewOk) {
            mVideoRecMgr.onVideoShutterButtonClick();
        }
    }

    public void onThumbNailClick(Thumbnail thumbnail) {
        if (thumbnail == null || thumbnail.getUri() == null) {
            return;
        }
        // The last video opens through the video browser, found in MediaStore by its path.
        if (thumbnail.getUri().equals(mVideoRecMgr.getCurrentVideoUri())) {
            String path = Storage.queryPath(getContentResolver(), thumbnail.getUri());
            OppoBrowseVideo browse = new OppoBrowseVideo(this);
            browse.updateThumbnailUri(path);
            if (path != null && browse.viewLastVideo(path)) {
                return;
            }
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, thumbnail.getUri()));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "onThumbNailClick(), no viewer", e);
        }
    }

    public boolean needGetLastThumbNail() {
        return mCameraEntryType == 1;
    }

    public void onVideoPlayButtonClick() {
        mVideoRecMgr.startPlayVideoActivity();
    }

    public void onVideoCancelButtClick() {
        mVideoRecMgr.doReturnToCaller(false);
    }

    public void onVideoRetakeButtonClick() {
        mVideoRecMgr.deleteCurrentVideo();
        mCameraUIManager.hideVideoAlert();
    }

    public void onVideoDoneButtonClick() {
        mVideoRecMgr.doReturnToCaller(true);
    }

    public void onCameraCancelButtClick() {
        setResultEx(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    public void onCameraRetakeButtonClick() {
        mCameraUIManager.hidePostCaptureAlert();
        mCameraProcessManager.startPreview(null);
        mCameraProcessManager.startFaceDetection();
    }

    public void onCameraDoneButtonClick() {
        mCameraProcessManager.doAttach();
    }

    // ---- CameraPreviewFrameLayoutManager.CameraZoomListener ----

    public void onZoomChange(int zoomValue) {
        ParameterManager parameterManager = mCameraProcessManager.getParameterManager();
        if (parameterManager != null && parameterManager.isZoomSupported()) {
            parameterManager.setZoom(zoomValue);
            parameterManager.updateParametersToFrameWork();
            mCameraProcessManager.setZoomValue(zoomValue);
        }
    }

    public int getMaxZoom() {
        ParameterManager parameterManager = mCameraProcessManager.getParameterManager();
        return parameterManager != null ? parameterManager.getMaxZoom() : 0;
    }

    public int getZoomValue() {
        return mCameraProcessManager.getZoomValue();
    }

    public List<Integer> getZoomRatios() {
        ParameterManager parameterManager = mCameraProcessManager.getParameterManager();
        return parameterManager != null ? parameterManager.getZoomRatios() : null;
    }

    public boolean getSupportZoomChange() {
        ParameterManager parameterManager = mCameraProcessManager.getParameterManager();
        return parameterManager != null && parameterManager.isZoomSupported()
                && (mModeManager.getCurrentMode() == null || mModeManager.getSupportZoomChange());
    }

    public void keepScreenOnAwhile() {
        mHandler.removeMessages(MSG_CLEAR_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SCREEN_ON, SCREEN_ON_DELAY);
    }

    public void keepScreenOn() {
        mHandler.removeMessages(MSG_CLEAR_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // ---- capmode.CameraInterface ----

    public boolean beforeCaptureProcess() {
        if (mPaused || !mCameraProcessManager.isPreviewStarted()) {
            return false;
        }
        mCameraUIManager.beforeCaptureProcess();
        mCameraProcessManager.setCaptureJpegOrientationAndQuality(Util.getJpegRotation(getCameraId(), mOrientation));
        return true;
    }

    public void afterCaptureProcess() {
    }

    public void beforeShutterCallbackProcess() {
    }

    public void shutterCallbackProcess() {
    }

    public void afterShutterCallbackProcess() {
    }

    public void beforePictureCallbackProcess(byte[] data, android.hardware.Camera camera) {
    }

    public void pictureCallbackProcess(byte[] data, android.hardware.Camera camera) {
        mCameraProcessManager.storeImagePictureTakenDone(data, null, -1, 0, null);
    }

    public void afterPictureCallbackProcess(byte[] data, android.hardware.Camera camera) {
        // A preview that was not restarted (ZSL) keeps running: the snapshot is over.
        if (mCameraProcessManager.isSnapShotProgress()) {
            mCameraProcessManager.setCameraState(CameraProcessManager.PREVIEW_STARTED);
        }
    }

    public void captureProcess(ShutterCallback shutter, PictureCallback raw, PictureCallback postview,
            PictureCallback jpeg) {
        mCameraProcessManager.setCameraState(CameraProcessManager.SNAPSHOT_IN_PROGRESS);
        mCameraProcessManager.capture(shutter, raw, postview, jpeg);
    }

    public void startRotateCamera() {
        if (mRotateCameraAuto && mModeManager.getIsNeedChangeRotateCamera()) {
            RotationUtils.resetCameraStatus();
        }
    }

    public void startFaceDetection() {
        mCameraProcessManager.startFaceDetection();
    }

    public void stopFaceDetection() {
        mCameraProcessManager.stopFaceDetection();
    }

    public void startPreview() {
        mCameraProcessManager.startPreview(null);
    }

    public void stopPreview() {
        mCameraProcessManager.stopPreview();
    }

    public void startVoiceRec() {
        mVoiceRecManager.startVoiceRecSnap();
    }

    // ---- VoiceRecManager.VoiceRecManagerListener ----

    /** The wake phrase "shot": a picture as the shutter button takes it. */
    public void onShotIdentified() {
        onCameraShutterButtonClick();
    }

    /** Any other wake phrase goes to the capture mode. */
    public void onSkinVoiceIdentified(String skin) {
        if (mModeManager.getCurrentMode() != null) {
            mModeManager.setVoiceRecordResult(skin);
        }
    }

    public boolean keepCameraModeVoiceIdentify() {
        return mModeManager.getCurrentMode() != null && mModeManager.keepCameraModeVoiceIdentify();
    }

    public String getProjectName() {
        return mProjectName;
    }

    public boolean isQualPlatform() {
        return mPlatformQualcomm;
    }

    public boolean isFromMainMenuApp() {
        return mCameraEntryType == 1;
    }

    /**
     * The process manager's state in the numbering of CapModeBase, whose snapshot and switching
     * states are one higher.
     */
    public int getCameraState() {
        switch (mCameraProcessManager.getCameraState()) {
            case CameraProcessManager.SNAPSHOT_IN_PROGRESS:
                return CapModeBase.SNAPSHOT_IN_PROGRESS;
            case CameraProcessManager.SWITCHING_CAMERA:
                return CapModeBase.SWITCHING_CAMERA;
            default:
                return mCameraProcessManager.getCameraState();
        }
    }

    public int getCameraCaptureType() {
        return CapModeBase.CAMERA_CAPTURE_TYPE_ANIMATION_NORMAL;
    }

    public int getCurrentOrientation() {
        return mOrientation;
    }

    public void animateTakePicture() {
        mCameraUIManager.animateTakePicture(0);
    }

    public void playShutterSound() {
        mCameraProcessManager.playShutterSound(0);
    }

    public void setBurstCaptureEnable(boolean enable) {
        mCameraProcessManager.setIsBurstShoting(enable);
        mCameraProcessManager.setBurstCaptureEnable(enable);
    }

    public long getAvailableStorage() {
        return Storage.getAvailableSpace();
    }

    // ---- videorec.VideoRecInterface ----

    public boolean isFromOtherAppEx() {
        return mCameraEntryType != 1;
    }

    public Location getCurrentLocation() {
        return getLocation();
    }

    public void stopVideoRecordingProcess(boolean onlyStopVideoRecording) {
        // The stop disabled the controls: they serve again (the review of another app's video
        // then disables its settings).
        mCameraUIManager.enableAllCameraView(true, false);
        if (!onlyStopVideoRecording) {
            mModeManager.afterRecording();
            if (mCameraEntryType == 3) {
                mCameraUIManager.showVideoAlert();
            } else {
                Bitmap frame = mVideoRecMgr.getVideoThumbnail(mCameraUIManager.getThumbnailViewWidth());
                if (frame != null) {
                    updateThumbnail(Thumbnail.createThumbnail(mVideoRecMgr.getCurrentVideoUri(), frame, 0));
                }
            }
        }
    }

    public void afterstartVideoRecordingPro() {
    }

    public boolean beforeStartVideoRecordingPro() {
        if (mPaused || !mIsPreviewOk) {
            return false;
        }
        mModeManager.beforeRecording();
        return true;
    }

    public boolean beforeVideoTakePicture() {
        return !mPaused && mIsPreviewOk;
    }

    public void afterVideoTakePicture() {
    }

    public int getCameraOrientation() {
        return Util.getJpegRotation(getCameraId(), mOrientation);
    }

    public void pictureVideoCallbackProcess(byte[] pictureData, android.hardware.Camera camera) {
        mCameraProcessManager.storeImagePictureTakenDone(pictureData, null, -1, 0, null);
    }

    // ---- object tracker ----

    /**
     * The tracker's overlays come from the camera layout; the UI manager converts the marked and
     * tracked boxes for focus. The overlays learn where they sit in the window once laid out.
     */
    private void initTracker() {
        mTrackerManager = new TrackerManager(this, mTrackingObjForQualComm);
        mTrackerManager.initialize();
        mTrackerManager.setTraceFuntionNouse(mTrackFuntionNoUse);
        mTrackerManager.setUiListener(this);
        mTrackerManager.setCameraTrackingObjListener(mCameraUIManager);
        mTrackerManager.setTrackingObjUpRectConvertListener(mCameraUIManager);
        findViewById(R.id.tracker_preview).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                    int oldTop, int oldRight, int oldBottom) {
                int[] location = new int[2];
                v.getLocationInWindow(location);
                mTrackerManager.setLayoutLeftAndTop(location[0], location[1]);
                mTrackerManager.setRotateLimit(location[1], location[1] + v.getHeight());
            }
        });
    }

    /**
     * Hands the opened camera and its preview size to the tracker, unless the config turns the
     * tracking function off.
     */
    private void startPreviewTracker() {
        ParameterManager parameterManager = mCameraProcessManager.getParameterManager();
        if (mPaused || mTrackFuntionNoUse || parameterManager == null) {
            return;
        }
        mTrackerManager.releaseObjectTracker();
        mTrackerManager.setDisplayOrientation(Util.getDisplayOrientation(Util.getDisplayRotation(this), getCameraId()));
        mTrackerManager.setFront(getMirror());
        mTrackerManager.initPreviewTracker(parameterManager.getPreviewSize(), parameterManager.getCamera());
        mTrackerManager.setObjectTrackerListener(mObjectTrackerListener);
        // The overlays take the new preview size on their next layout.
        findViewById(R.id.tracker_preview).requestLayout();
    }

    /**
     * Each tracked frame moves the focus area to the object and, on a rotating camera, turns the
     * motor after it; once the object holds still the camera focuses on it.
     */
    private final FrameCallBack.ObjectTrackerListener mObjectTrackerListener = new FrameCallBack.ObjectTrackerListener() {
        public void objectTrackerStart() {
            mCameraUIManager.setTrackingFlag(true);
        }

        public void objectTrackerStop() {
            mCameraUIManager.setTrackingFlag(false);
        }

        public void objectTrackerDetection(Rect rect) {
            mCameraUIManager.trackingRectConvert(rect);
            mTrackerManager.trackerDetection(rect);
        }

        public void objectTrackerDetection(int x, int y) {
            autoFocus();
        }
    };
}
