/*
 * Base activity for the camera screens. onCreate detects the chip platform, reads the project
 * version and starts parsing the camera XML config on a pool thread. Subclasses call
 * waitParseCameraXmlTaskFinish before they rely on the config-derived values, which are mostly
 * static fields shared by every instance. The lifecycle methods forward resume, pause and finish
 * to the GL root view, and show or release the opening cover bitmap. MyAppBridge routes
 * CameraScreenNail callbacks to overridable hooks on this activity.
 */
package com.oppo.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.oppo.camera.device.CameraManager;
import com.oppo.camera.gl.GLRoot;
import com.oppo.camera.gl.GLRootView;
import com.oppo.camera.statistics.CameraStatisticsUtil;
import com.oppo.camera.ui.CameraConfig;
import com.oppo.camera.ui.CameraUIManager;
import com.oppo.camera.ui.preview.CameraScreenNail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class ActivityBase extends FragmentActivity
        implements CameraConstant {
    private static final String TAG = "ActivityBase";
    private static final boolean LOGV = false;
    private static final String ACTION_DELETE_PICTURE = "com.oppo.gallery3d.action.DELETE_PICTURE";
    /**
     * Set true in onCreate and onResume and false in onDestroy. BlindCaptureReceiver reads it to
     * decide whether to start the blind capture service.
     */
    public static boolean mCameraActivityStart = false;

    protected static final int LOW_POWER_LIMIT = 15;
    protected static final int LOW_VOLTAGE_LIMIT = 15;
    protected static final int LOW_POWER_LIMIT_CLOSE_CAMERA = 5;

    protected MyAppBridge mAppBridge;

    protected boolean mBefortRecordingState;
    /**
     * Read in onCreate. parseXmlConfig uses it to choose the config XML and the project name.
     */
    protected static String mPrjVersion = null;
    public static String mProjectName = null;
    protected static boolean mRotateCamera = false;
    public static boolean mRotateCameraAuto = false;
    public static boolean mPlatformMtk = false;
    public static boolean mPlatformQualcomm = false;
    public static boolean mExternalIsp = false;
    public static boolean mSupportOpenAnimation = false;
    public static boolean mSupportSwitchAnimation = true;
    public static boolean mSupportChromaFlash = false;
    public static boolean mSupprotSettingBlur = true;
    /**
     * Defaults that are replaced by the config values "pref_camera_switch_anim_time" and
     * "pref_camera_switch_anim_alpha_time" when those keys exist.
     */
    public static int mSwitchAnimTime = 600;
    public static int mSwitchAlphaAnimTime = 500;
    public static String mPhotoPreviewSizeFor_4_3;
    public static String mPhotoPreviewSizeFor_16_9;
    protected boolean mTrackFuntionNoUse;

    protected boolean mIsLocked;
    protected boolean mTrackingObjForQualComm;
    protected boolean mCameraDisabled;
    protected CameraProcessManager mCameraProcessManager;
    protected CameraManager.CameraProxy mCameraDevice;
    protected boolean mPaused;
    protected boolean mOpenCameraFail;
    protected ComboPreferences mPreferences;
    protected int mOrientation = -1;
    /**
     * Copies of the last result passed through setResultEx, kept so that getResultCode and
     * getResultData can read it back.
     */
    private int mResultCodeForTesting;
    private Intent mResultDataForTesting;
    private GLRootView mGLRootView = null;
    protected CameraUIManager mCameraUIManager = null;
    protected CameraConfig mCameraConfig = null;
    /**
     * Set to null once the task has been waited for or cancelled, so later calls to
     * waitParseCameraXmlTaskFinish do nothing.
     */
    private AsyncTask mParseCameraXmlTask = null;
    protected int mPendingSwitchCameraId = -1;
    protected int mBatteryLevel = 100;
    protected boolean mVideoExists = false;
    protected boolean mIsDisPlayOnLock = false;
    protected boolean mbRotateToFront = false;
    protected boolean mIsOpenFromDialog = false;
    protected boolean mParseXmlEnd = false;
    protected Bitmap mOpenBitmap = null;
    /**
     * A value of 3 selects the centred 3:2 cover layout in onResume.
     */
    protected int mCameraEntryType = 1;
    protected int[] mDownLoadImageResourceId = null;
    private View mCover;
    private View mSingleTapArea;
    protected boolean mSupportCshotFlag = false;

    @Override
    public void onCreate(Bundle icicle) {
        Log.v(TAG, "onCreate()");
        super.onCreate(icicle);
        mCameraActivityStart = true;
        Util.initialize(this);

        // If neither feature flag is present, Qualcomm is assumed, so at least one of the two
        // platform flags is true afterwards.
        mPlatformMtk = Util.hasSystemFeature("oppo.hw.manufacturer.mtk");
        mPlatformQualcomm = Util.hasSystemFeature("oppo.hw.manufacturer.qualcomm");
        if (!mPlatformMtk && !mPlatformQualcomm) {
            Log.v(TAG, "set default Qualcomm Platform");
            mPlatformQualcomm = true;
        }
        
        // Reset before parsing starts. parseXmlConfig sets it true partway through its work.
        mParseXmlEnd = false;
        mPrjVersion = Util.readPrjVersion();
        mCameraConfig = new CameraConfig(this);
        // Runs on the parallel pool executor, so the parse is not queued behind other AsyncTasks
        // on the default serial executor.
        mParseCameraXmlTask = new ParseCameraXmlConfig().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Makes sure the config has been parsed before the caller continues, and may block the calling
     * thread. PENDING: cancels the queued task and parses inline. RUNNING: blocks on get().
     * FINISHED: does nothing and keeps the reference. If get() throws, the trace is printed and
     * the reference is kept.
     */
    protected final void waitParseCameraXmlTaskFinish() {
        if (mParseCameraXmlTask != null) {

            AsyncTask.Status parseCameraXmlTaskStatus = mParseCameraXmlTask.getStatus();
            Log.v(TAG, "waitParseCameraXmlTaskFinish(), status: " + parseCameraXmlTaskStatus);
            if (parseCameraXmlTaskStatus == AsyncTask.Status.PENDING) {
                // A task cancelled before it starts never runs doInBackground, so the inline parse
                // below is not repeated by the task.
                mParseCameraXmlTask.cancel(true);
                mParseCameraXmlTask = null;
                parseXmlConfig();
            } else if (parseCameraXmlTaskStatus == AsyncTask.Status.RUNNING) {
                try {
                    mParseCameraXmlTask.get();
                    mParseCameraXmlTask = null;
                    Log.v(TAG, "waitParseCameraXmlTaskFinish(), wait mParseXmlTask finish.");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isPanoramaActivity() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCameraActivityStart = true;
        // Tells any blind capture flow to exit now that the camera UI is in front.
        Intent i = new Intent("action.com.oppo.camera.EXIT_BLIND_CAPTURE");
        sendBroadcast(i);

        if (null != mGLRootView) {
            mGLRootView.onResume();
        }

        CameraStatisticsUtil.onResume(this);

        // The cover is sized from the screen. Example with a 1080x1920 screen: entry type 3 gives
        // 1080x1620 with top margin (1920-1620)/2 = 150. A 4:3 bitmap such as 720x960 (720*4 =
        // 960*3) gives 1080x1440 placed below the settings panel height. Any other bitmap fills
        // the screen.
        if (mSupportOpenAnimation){

            mCover =  findViewById(R.id.gl_root_cover);
            mOpenBitmap = Util.getBitmapFromApkPath(this, "open.png");
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;

            if (mOpenBitmap != null){
                FrameLayout.LayoutParams lp = null;
                if (mCameraEntryType == 3) {
                    lp = new FrameLayout.LayoutParams(screenWidth, screenWidth*3/2);
                    lp.topMargin = (screenHeight - screenWidth*3/2)/2;
                } else if (mOpenBitmap.getWidth()*4 == mOpenBitmap.getHeight()*3){
                    lp = new FrameLayout.LayoutParams(screenWidth, screenWidth*4/3);
                    lp.topMargin = (int) getResources().getDimension(R.dimen.menu_settings_panel_layout_height);
                } else {
                    lp = new FrameLayout.LayoutParams(screenWidth, screenHeight);
                    lp.topMargin = 0;
                }

                if (mCover != null) {
                    if (lp != null) {
                        mCover.setLayoutParams(lp);
                    }
                    mCover.setBackgroundDrawable(new BitmapDrawable(mOpenBitmap));
                    mCover.setVisibility(View.VISIBLE);
                }
            }
            else{
                // With no opening bitmap the cover is hidden rather than shown empty.
                mCover.setVisibility(View.GONE);
            }
        }

        LocalBroadcastManager.getInstance(this);
        // Lets the camera window appear over the lock screen.
        if (mIsLocked) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        // Read on every resume; finish uses it to pick the exit transition.
        mIsOpenFromDialog = getIntent().getBooleanExtra("open_from_dialog", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mGLRootView) {
            mGLRootView.onPause();
        }

        CameraStatisticsUtil.onPause(this);
        LocalBroadcastManager.getInstance(this);
        // The bitmap and cover are released on every pause. onResume loads them again, so each
        // resume starts fresh.
        if ( null != mOpenBitmap){
            mOpenBitmap.recycle();
            mOpenBitmap = null;
        }
        if (null != mCover){
            mCover.setBackgroundDrawable(null);
            mCover = null;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The GL root is captured here, so subclasses must inflate through this method for resume,
        // pause and finish to reach it.
        super.setContentView(layoutResID);
        mGLRootView = (GLRootView) findViewById(R.id.gl_root_view);
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    // Disable SEARCH and MENU long press
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A long press of SEARCH or MENU is consumed. Short presses still go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU)
                && event.isLongPress()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * setResult offers no getter, so the code is also stored for getResultCode.
     */
    public void setResultEx(int resultCode) {
        mResultCodeForTesting = resultCode;
        setResult(resultCode);
    }

    public void setResultEx(int resultCode, Intent data) {
        mResultCodeForTesting = resultCode;
        mResultDataForTesting = data;
        setResult(resultCode, data);
    }

    public int getResultCode() {
        return mResultCodeForTesting;
    }
    public Intent getResultData() {
        return mResultDataForTesting;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSingleTapArea = null;
        mGLRootView = null;

        // Cleared before the broadcast below, so a receiver that checks the flag sees the camera
        // as gone.
        mCameraActivityStart = false;
        // Lets a running blind capture service capture again.
        sendBroadcast(new Intent(BlindCaptureService.CAMERA_DESTORY_BROADCAST));
        // cancel(true) interrupts a running task's thread. parseXmlConfig does not check for
        // cancellation, so a parse already underway may still finish.
        if (mParseCameraXmlTask != null && mParseCameraXmlTask.getStatus() != AsyncTask.Status.FINISHED) {
            mParseCameraXmlTask.cancel(true);
        }
        mParseCameraXmlTask = null;
        mDownLoadImageResourceId = null;
    }

    @Override
    public void finish() {
        super.finish();
        Log.v(TAG, "finish()");
        if( null != mGLRootView){
            mGLRootView.finish();
        }
        if (mIsOpenFromDialog) {
            // enter and exit animations provided by the system framework
            overridePendingTransition(201981963, 201981962);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }
    protected int getOrientation() {
        return mOrientation;
    }

    /**
     * Returns 0 when no CameraProcessManager exists yet.
     */
    protected int getCameraId() {
        int cameraId = 0;
        if (mCameraProcessManager != null) {
            cameraId = mCameraProcessManager.getCameraId();
        } else {
            Log.i(TAG, "getCameraId: mCameraProcessManager is null");
        }
        return cameraId;
    }

    protected void setSingleTapUpListener(View v) {
        mSingleTapArea = v;
    }

    protected GLRoot getGLRoot() {
        return mGLRootView;
    }

    /**
     * Adapter that gives CameraScreenNail access to this activity's state and hooks. The screen
     * nail is created lazily with the mRotateCamera value current at that moment. parseXmlConfig
     * later pushes the parsed value through setRotateCamera.
     */
    public class MyAppBridge implements CameraScreenNail.Listener {
        private CameraScreenNail mCameraScreenNail;

        public CameraScreenNail getCameraScreenNail() {
            if (mCameraScreenNail == null) {
                mCameraScreenNail = new CameraScreenNail(this, mRotateCamera);
            }
            return mCameraScreenNail;
        }

        public GLRootView getGlRootView() {
            // Looks the view up on each call instead of using the field cached in setContentView.
            return (GLRootView) findViewById(R.id.gl_root_view);
        }

        @Override
        public void requestRender() {
            getGlRootView().requestRender();
        }

        @Override
        public void onPreviewTextureCopied() {
            ActivityBase.this.onPreviewTextureCopied();
        }

        @Override
        public void onFrameAvailable() {
            // The first-frame notification is surfaced to subclasses as onPreviewOk.
            ActivityBase.this.onPreviewOk();
        }

        @Override
        public int getOrientation() {
            return ActivityBase.this.getOrientation();
        }

        @Override
        public int getCameraId() {
            return ActivityBase.this.getCameraId();
        }

        @Override
        public boolean getSupportOpenAnimation(){
            return mSupportOpenAnimation;
        }

        @Override
        public void openAnimationEnd() {
            ActivityBase.this.openAnimationEnd();
        }

        @Override
        public void onSwitchAnimDone() {
            ActivityBase.this.onSwitchAnimDone();
        }

        @Override
        public int getSwitchAnimTime() {
            return mSwitchAnimTime;
        }

        @Override
        public int getSwitchAlphaAnimTime() {
            return mSwitchAlphaAnimTime;
        }

        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                int oldTop, int oldRight, int oldBottom) {
            ActivityBase.this.onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop,
                    oldRight, oldBottom);
        }

    }

    /**
     * The hooks below do nothing by default. Subclasses override the ones they need;
     * openAnimationEnd must be implemented.
     */
    protected void onPreviewTextureCopied() {
    }

    protected void onSwitchAnimDone() {
    }
    protected abstract void openAnimationEnd();

    protected void onPreviewOk() {
    }

    protected void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
            int oldTop, int oldRight, int oldBottom) {
    }

    /**
     * Registration is left to subclasses. The level falls back to -1 if the extra is missing, and
     * it is stored before the hook runs so subclasses can also read mBatteryLevel.
     */
    protected BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                mBatteryLevel = intent.getIntExtra("level", -1);
                onBatteryChanged(mBatteryLevel);
            } else if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                onRingModeChanged();
            }
        }
    };

    protected void onBatteryChanged(int level) {

    }

    protected void onRingModeChanged() {
    }


    /**
     * Runs parseXmlConfig on a pool thread, so the static config fields are written off the main
     * thread.
     */
    private class ParseCameraXmlConfig extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled()) {
                // Skips the parse if the task was cancelled before doInBackground began.
                parseXmlConfig();
            }
            return null;
        }
    }

    /**
     * The project config is parsed first because both the XML id and the project name depend on
     * it. Only then is the camera config parsed and the flags read. mParseXmlEnd turns true before
     * the animation times, the rotation setup, the download images and the blur flag are read.
     * Nothing happens if mCameraConfig is null.
     */
    protected void parseXmlConfig(){
        if (mCameraConfig != null) {
            mCameraConfig.parseProjectConfig();
            int id = getConfigXmlId(mPrjVersion);
            mProjectName = mCameraConfig.getProjectCameraConfig(mPrjVersion);

            Log.i(TAG, "parseXmlConfig(), mPrjVersion:" + mPrjVersion + ",id:" + id);
            long time = System.currentTimeMillis();
            mCameraConfig.parseCameraConfig(id);
            Log.v(TAG, "parseCameraConfig(), use time: " + (System.currentTimeMillis() - time));

            // Boolean.parseBoolean yields false for a missing (null) value or any text other than
            // "true" in any case.
            mRotateCamera = Boolean.parseBoolean(mCameraConfig.getConfigValue("rotating_camera"));
            mTrackingObjForQualComm = Boolean.parseBoolean(mCameraConfig
                    .getConfigValue("pref_tracking_obj_support_qualcomm_value"));
            mTrackFuntionNoUse = Boolean.parseBoolean(mCameraConfig
                     .getConfigValue("no_use_trace_focus_funtion"));
            mSupportChromaFlash = mCameraConfig.getConfigKeyValue("key_support_chroma_flash");
            setTrackingEnableForQualComm(mTrackingObjForQualComm, mTrackFuntionNoUse);
            mSupportCshotFlag = Boolean.parseBoolean(mCameraConfig
                    .getConfigValue("pref_support_cshot_funtion"));

            // Continuous shot is enabled if either the config key or the Util check allows it.
            mSupportCshotFlag = mSupportCshotFlag || Util.readSupportChostColorOs2dot1();
            Log.d(TAG, "mSupportCshotFlag =" + mSupportCshotFlag);
            mParseXmlEnd = true;
            String  switchAnimTimeString = mCameraConfig.getConfigValue("pref_camera_switch_anim_time");
            String switchAlphaAnimTimeString = mCameraConfig.getConfigValue("pref_camera_switch_anim_alpha_time");

            if (switchAnimTimeString != null) {
                mSwitchAnimTime = Integer.parseInt(switchAnimTimeString);
            }

            if (switchAlphaAnimTimeString != null) {
                mSwitchAlphaAnimTime = Integer.parseInt(switchAlphaAnimTimeString);
            }

            if (null != mCameraUIManager) {
                // Tells an already-attached UI manager that the config is ready.
                mCameraUIManager.parseXmlEnd();
            }
            boolean mRotateAuto = Boolean.parseBoolean(mCameraConfig.getConfigValue("rotating_camera_auto"));

            if (mRotateAuto) {
                RotationUtils.openMotor();
            }

            mRotateCameraAuto = mRotateAuto;
            if (mAppBridge != null) {
                mAppBridge.getCameraScreenNail().setRotateCamera(mRotateCamera);
            }
            // For rotating cameras the local preference id follows the camera status. Status 0
            // gives local id 1 and mbRotateToFront true; any other status gives id 0 and false.
            // Then the setCameraId hook runs.
            if (mRotateCamera && mPreferences != null) {
                mPreferences.setLocalId(ActivityBase.this,
                        Util.readCameraStatus() == 0 ? 1 : 0);

                CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());
                mbRotateToFront = Util.readCameraStatus() != 0 ? false : true;
                setCameraId();
            }

            parseDownLoadImageResource();
            String supportSettingBlur = mCameraConfig.getConfigValue("key_support_setting_blur");
            // Changed only when the key has a non-empty value; otherwise the default true stays.
            if (!TextUtils.isEmpty(supportSettingBlur)) {
                mSupprotSettingBlur = Boolean.parseBoolean(supportSettingBlur);
            }
        }
    }

    protected void setTrackingEnableForQualComm(boolean enable, boolean nouse) {

    }

    /**
     * Derives the XML id from the project name by reflection. Example: project name "X" looks up
     * the R.xml field oppo_camera_config_X. If any reflection step fails, the id stays the default
     * oppo_camera_config.
     */
    private int getConfigXmlId(String prjVersion) {

        int id = R.xml.oppo_camera_config;
        // A null or blank version goes straight to the default XML.
        if ((prjVersion == null) || (prjVersion.trim().equals(""))) {
            return id;
        }
        String xmlname = "oppo_camera_config_"
                + mCameraConfig.getProjectCameraConfig(prjVersion);
        Log.i(TAG, "getXmlId xmlname:" + xmlname);
        Class xml = R.xml.class;
        try {
            Field field = xml.getDeclaredField(xmlname);
            // For a static field getInt ignores its object argument, so passing the name string is
            // harmless.
            Log.i(TAG, "getXmlId field:" + field.getInt(xmlname));
            id = field.getInt(xmlname);
        } catch (SecurityException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
        return id;
    }

    /**
     * Fills mDownLoadImageResourceId in one of three ways. No list or an empty list gives five
     * default drawables. Otherwise the resolvable names are used in list order. If none resolve,
     * the single "normal" drawable is used. Example: ["raw", "foo"] with foo unresolvable gives
     * [dowload_advertisement_raw].
     */
    private void parseDownLoadImageResource() {
        Log.v(TAG, "parseDownLoadImageResource()");
        ArrayList<Integer> tmpImageResourceIdList = new ArrayList<Integer>();

        List<String> list = mCameraConfig.getSupportedList("down_load_plugin_image_list_type");
        if ((null == list) || list.isEmpty()) {
            mDownLoadImageResourceId = new int[] {
                    R.drawable.dowload_advertisement_beauty,
                    R.drawable.dowload_advertisement_microspur,
                    R.drawable.dowload_advertisement_professional,
                    R.drawable.dowload_advertisement_raw,
                    R.drawable.dowload_advertisement_slowshtr
            };
            return;
        }

        for (String value : list) {
            int resourId = getImageResourceId(value);
            // Unresolved names come back as -1 and are dropped here.
            if (resourId > 0) {
                tmpImageResourceIdList.add(resourId);
            }
        }
        if (tmpImageResourceIdList.size() > 0) {
            mDownLoadImageResourceId = new int[tmpImageResourceIdList.size()];
            for (int i = 0; i < tmpImageResourceIdList.size(); i++) {
                mDownLoadImageResourceId[i] = tmpImageResourceIdList.get(i);
            }
        } else {
            mDownLoadImageResourceId = new int[1];
            mDownLoadImageResourceId[0] = R.drawable.dowload_advertisement_normal;
        }
        tmpImageResourceIdList.clear();
    }

    /**
     * Maps a type name to the drawable "dowload_advertisement_<name>" by reflection. It returns -1
     * for an empty name or when no such field can be read.
     */
    private int getImageResourceId(String imageTypeName) {
        Log.v(TAG, "getImageResourceId(), imageTypeName: " + imageTypeName);
        int resourceId = -1;
        if (TextUtils.isEmpty(imageTypeName)) {
            return resourceId;
        }
        String iamgeName = "dowload_advertisement_" + imageTypeName;
        try {
            Class<R.drawable> drawable = R.drawable.class;
            Field field = drawable.getDeclaredField(iamgeName);
            resourceId = field.getInt(iamgeName);
        } catch (Exception e) {

        }
        return resourceId;
    }

    protected void doBeforeSnapping(){

    }
    protected void setCameraId() {
    }

}
