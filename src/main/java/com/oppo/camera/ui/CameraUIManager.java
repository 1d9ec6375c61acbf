package com.oppo.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.oppo.camera.ActivityBase;
import com.oppo.camera.CameraConstant;
import com.oppo.camera.CameraProcessManager;
import com.oppo.camera.CameraSettings;
import com.oppo.camera.ComboPreferences;
import com.oppo.camera.NetLocationPermissionDialog;
import com.oppo.camera.ParameterManagerInterface;
import com.oppo.camera.R;
import com.oppo.camera.download.LocalDownloadinfo;
import com.oppo.camera.gl.GLRoot;
import com.oppo.camera.gl.GLRootView;
import com.oppo.camera.ui.control.CameraControlUIManager;
import com.oppo.camera.ui.control.ShutterButton;
import com.oppo.camera.ui.control.ThumbImageView;
import com.oppo.camera.ui.control.Thumbnail;
import com.oppo.camera.ui.menu.CameraMenuOptionInfo;
import com.oppo.camera.ui.menu.CameraSharedPreferenceListener;
import com.oppo.camera.ui.menu.OptionItemInfo;
import com.oppo.camera.ui.menu.PopUpWindowAnimationListener;
import com.oppo.camera.ui.menu.PopUpWindowManager;
import com.oppo.camera.ui.menu.newmode.CameraNewModeMenuManager;
import com.oppo.camera.ui.menu.setting.CameraSettingMenuManager;
import com.oppo.camera.ui.preview.CameraPreviewFrameLayoutManager;
import com.oppo.camera.ui.preview.CameraScreenNail;
import com.oppo.camera.ui.preview.FaceView;
import com.oppo.camera.ui.preview.FocusManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Single entry point the activity uses to drive the control, mode menu, setting menu and preview
 * managers. It forwards lifecycle calls to them and routes preference changes among them.
 */
public class CameraUIManager
        implements SharedPreferences.OnSharedPreferenceChangeListener, CameraConstant, CameraUIInterface
        , CameraNewModeMenuManager.CameraNewModeMenuManagerListener, FocusManager.CameraFocusCaptureListener
        , com.oppo.camera.tracker.CameraGestureOverlayView.CameraTrackingObjListener
        , com.oppo.camera.tracker.DrawTrackerDataView.TrackingObjUpRectConvertListener {
    /**
     * Duration in milliseconds handed to ViewPropertyAnimator.setDuration.
     */
    protected static final int CAMERA_APP_VIEW_TOGGLE_TIME = 50;
    private static final String TAG = "CameraUIManager";
    // host camera activity.
    private Activity mCameraActivity = null;
    /**
     * True while the video alert is shown; it gates shutter clicks and menu enabling after the
     * first preview.
     */
    private boolean mShowVideoAlert = false;
    // camera activity is paused
    private boolean mCameraActivityPaused = false;
    /**
     * When false, reloadCameraModeMenu does nothing.
     */
    private boolean mEnableReloadCameraModeMenu = true;      // can reload the camera mode menu
    // Camera Control UI Managers.
    private CameraControlUIManager mCameraControlManager = null;
    // Camera Mode UI Managers.
    private CameraNewModeMenuManager mCameraModeMenuManager = null;
    // Camera Preview UI Managers.
    private CameraPreviewFrameLayoutManager mCameraPreviewFrameLayoutManager = null;
    // Camera setting UI Managers.
    private CameraSettingMenuManager mCameraSettingMenuManager = null;
    // callbacks into the camera activity.
    private CameraUIListener mCameraUIListener = null;
    // hide camera app view
    private HideCameraAppView mHideCameraAppView = null;
    /**
     * Default entry type. Values 2 and 3 change behaviour in cameraOnStop and stopVideoRecording.
     */
    private int mCameraEntryType = 1;
    /**
     * -1 means no orientation has been forwarded yet.
     */
    private int mLastOrientation = -1;
    // camera menu of option state listener.
    private List<CameraSharedPreferenceListener> mCameraSharedPreferenceListeners = null;
    private ViewGroup mCameraAppRootView = null;
    /**
     * Last size given to updateSurfaceTexture, replayed by onPreviewOK. It is null until the first
     * call.
     */
    private Camera.Size mPreviewSize = null;

    /**
     * All four managers are created here, so their null checks elsewhere only fail after
     * cameraOnDestroy. This manager registers itself as the mode menu listener and as the
     * preview's focus capture listener.
     */
    public CameraUIManager(Activity cameraActivity, ActivityBase.MyAppBridge appBridge,
            CameraUIListener cameraUIListener) {
        this.mCameraActivity = cameraActivity;
        this.mCameraUIListener = cameraUIListener;
        // create the camera control UI manager.
        mCameraControlManager = new CameraControlUIManager(this.mCameraActivity, this.mCameraUIListener);
        // create the preview layout UI manager.
        mCameraPreviewFrameLayoutManager = new CameraPreviewFrameLayoutManager(
                this.mCameraActivity, appBridge, cameraUIListener);
        // create the camera mode UI manager.
        mCameraModeMenuManager = new CameraNewModeMenuManager(this.mCameraActivity, cameraUIListener, this);
        mCameraModeMenuManager.setCameraNewModeMenuManagerListener(this);
        // create the menu UI manager.
        mCameraSettingMenuManager = new CameraSettingMenuManager(this.mCameraActivity, cameraUIListener);
        mCameraSharedPreferenceListeners = new ArrayList<>();
        mCameraPreviewFrameLayoutManager.setCameraFocusCaptureListener(this);
    }

    /**
     * called onCreate() in ActivityBase.
     */
    public void cameraOnCreate() {
        Log.v(TAG, "cameraOnCreate()");
        mShowVideoAlert = false;
        mCameraAppRootView = (ViewGroup) mCameraActivity.findViewById(R.id.camera_app_root);
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.cameraOnCreate();
        }
        if (mCameraControlManager != null) {
            mCameraControlManager.cameraOnCreate();
        }
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.cameraOnCreate();
        }
    }

    /**
     * called onResume() in ActivityBase.
     */
    public void cameraOnResume() {
        Log.v(TAG, "cameraOnResume()");
        mCameraActivityPaused = false;
        // register this to global setting menu listeners.
        ComboPreferences preferences = mCameraUIListener.getSharedPreferences();
        if (preferences != null) {
            CameraSettings.writePreferredCameraId(preferences, mCameraUIListener.getCameraId());
            preferences.registerOnSharedPreferenceChangeListener(this);
        }
        if (mCameraControlManager != null) {
            mCameraControlManager.cameraOnResume();
        }
        if (mCameraModeMenuManager != null) {
            mCameraModeMenuManager.cameraOnResume();
        }
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.cameraOnResume();
        }
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.cameraOnResume();
        }
    }

    /**
     * The mode menu manager's cameraOnCreate and setUiMgr run here, not in cameraOnCreate, so the
     * mode menu is built only once preview is up. setModeMgr must follow them so the control
     * manager gets the prepared mode manager. The last preview size, once updateSurfaceTexture has
     * set one, is then sent again to every manager.
     */
    public void onPreviewOK(){
        if(mCameraPreviewFrameLayoutManager != null){
            mCameraPreviewFrameLayoutManager.onPreviewOK();
        }
        if (mCameraModeMenuManager != null) {
            mCameraModeMenuManager.cameraOnCreate();
            mCameraModeMenuManager.setUiMgr(this);
        }
        if(mCameraControlManager != null){
            mCameraControlManager.onPreviewOK();
            mCameraControlManager.setModeMgr(mCameraModeMenuManager);
        }
        // Replays the cached size so that managers built or reset above get the same size the
        // others already have.
        if (mPreviewSize != null) {
            updateSurfaceTexture(mPreviewSize);
        }
    }
    /**
     * called onPause() in ActivityBase.
     */
    public void cameraOnPause() {
        Log.v(TAG, "cameraOnPause()");
        mCameraActivityPaused = true;
        clearCameraSharedPreferenceListener();
        if(mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.cameraOnPause();
        }
        if (mCameraControlManager != null) {
            mCameraControlManager.cameraOnPause();
        }
        if (mCameraModeMenuManager != null) {
            mCameraModeMenuManager.cameraOnPause();
        }
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.cameraOnPause();
        }
    }

    /**
     * called onStop() in ActivityBase.
     */
    public void cameraOnStop() {
        Log.v(TAG, "cameraOnStop()");
        // if in capture, hide alert.
        if (mCameraEntryType == 2) {
            hidePostCaptureAlertEx();
        }
    }

    /**
     * called onDestroy() in ActivityBase.
     */
    public void cameraOnDestroy() {
        Log.v(TAG, "cameraOnDestroy()");
        // destroy variable.
        mCameraUIListener = null;
        mCameraActivity = null;
        mHideCameraAppView = null;
        // unregister option state listener.
        PopUpWindowManager.clearListener();
        // clear preference listener.
        if (mCameraSharedPreferenceListeners != null) {
            mCameraSharedPreferenceListeners.clear();
            // With the list nulled, register and unregister calls become no-ops instead of adding
            // to a list that is never dispatched again.
            mCameraSharedPreferenceListeners = null;
        }
        // destroy the camera control UI manager.
        if (mCameraControlManager != null) {
            mCameraControlManager.cameraOnDestroy();
            mCameraControlManager = null;
        }
        // destroy the camera mode UI manager.
        if (mCameraModeMenuManager != null) {
            mCameraModeMenuManager.cameraOnDestroy();
            mCameraModeMenuManager = null;
        }
        // destroy the menu UI manager.
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.cameraOnDestroy();
            mCameraSettingMenuManager = null;
        }
        // destroy the preview layout UI manager.
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.cameraOnDestroy();
            mCameraPreviewFrameLayoutManager = null;
        }
        // Child views are detached from the root before the reference is dropped;
        // getCameraRootView returns null from here on.
        if (mCameraAppRootView != null) {
            mCameraAppRootView.removeAllViewsInLayout();
            mCameraAppRootView.removeAllViews();
            mCameraAppRootView = null;
        }
    }

    /**
     * Forwarded without a null check, so this is invalid after cameraOnDestroy.
     */
    public void setSwitchingCameraState(boolean switchState) {
        mCameraUIListener.setSwitchingCameraState(switchState);
    }

    @Override
    public boolean getSwitchingCameraState() {
        return mCameraUIListener.getSwitchingCameraState();
    }

    @Override
    public String getFocusMode() {
        return mCameraPreviewFrameLayoutManager != null ? mCameraPreviewFrameLayoutManager.getFocusMode() : null;
    }

    public NetLocationPermissionDialog getNetLocationPermissionDialog() {
        return mCameraUIListener.getNetLocationPermissionDialog();
    }

    /**
     * get the current display orientation.
     *
     * @return the display orientation.
     */
    @Override
    public int getDisplayOrientation() {
        // Returns 0 once the listener has been cleared by cameraOnDestroy.
        return mCameraUIListener != null ? mCameraUIListener.getDisplayOrientation() : 0;
    }

    public boolean getAeAfLock() {
        return mCameraPreviewFrameLayoutManager != null ? mCameraPreviewFrameLayoutManager.getAeAfLock() : false;
    }

    /**
     * get the video shutter button.
     *
     * @return the {@link ShutterButton}.
     */
    public ShutterButton getVideoShutterButton() {
        return mCameraControlManager != null ? mCameraControlManager.getVideoShutterButton() : null;
    }

    /**
     * get the camera shutter button.
     *
     * @return the {@link ShutterButton}.
     */
    public ShutterButton getCameraShutterButton() {
        return mCameraControlManager != null ? mCameraControlManager.getCameraShutterButton() : null;
    }

    public ThumbImageView getThumbImageView() {
        return mCameraControlManager != null ? mCameraControlManager.getThumbImageView() : null;
    }

    public Thumbnail getThumbnail() {
        return mCameraControlManager != null ? mCameraControlManager.getThumbnail() : null;
    }

    public int getThumbnailViewWidth() {
        return mCameraControlManager != null ? mCameraControlManager.getThumbnailViewWidth() : 0;
    }

    public SurfaceTexture getSurfaceTexture() {
        return mCameraPreviewFrameLayoutManager != null ? mCameraPreviewFrameLayoutManager.getSurfaceTexture() : null;
    }

    public SurfaceHolder getSurfaceHolder() {
        return mCameraPreviewFrameLayoutManager != null ? mCameraPreviewFrameLayoutManager.getSurfaceHolder() : null;
    }

    public void setRecording(boolean isRecording) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.setRecording(isRecording);
        }
    }

    @Override
    public CameraScreenNail getCameraScreenNail() {
        return mCameraPreviewFrameLayoutManager != null ? mCameraPreviewFrameLayoutManager.getCameraScreenNail() : null;
    }

    @Override
    public ViewGroup getCameraRootView() {
        return mCameraAppRootView;
    }

    @Override
    public RelativeLayout getPreviewFrameLayout() {
        return mCameraPreviewFrameLayoutManager != null ?
                mCameraPreviewFrameLayoutManager.getPreviewFrameLayout() : null;
    }

    /**
     * No null check; this throws after cameraOnDestroy.
     */
    public boolean isCameraSettingPopUp() {
        return mCameraSettingMenuManager.getCameraSettingPopupState();
    }

    /**
     * The mode menu counts as open while it is still expanding, so taps, back and the shutter
     * treat an expanding menu as open. There is no null check, so this throws after
     * cameraOnDestroy.
     */
    @Override
    public boolean isModeMenuPopUp() {
        return mCameraModeMenuManager.getModeMenuPopupState()
                || mCameraModeMenuManager.getModeMenuPopupExpanding();
    }

    public void notifyNewPlugin() {
        if (mCameraModeMenuManager != null) {
            mCameraModeMenuManager.notifyNewPlugin();
        }
    }

    public void hideModeMenuPopup() {
        mCameraModeMenuManager.hideModeMenuPopup();
    }

    public void hideModeMenuPopupDirect() {
        mCameraModeMenuManager.hideModeMenuPopupDirect();
    }

    public void updateModeOptionInfo(String str_mode) {
        mCameraModeMenuManager.updateModeOptionInfo(str_mode);
    }

    public void saveAddItemList(ArrayList<String> allList, int editMode) {
        mCameraModeMenuManager.saveAddItemList(allList, editMode);
    }

    private boolean setNewModeMenuListOrder() {
        return mCameraModeMenuManager.setNewModeMenuListOrder();
    }

    @Override
    public boolean getCameraPopupState() {
        return PopUpWindowManager.getPopUpWindowState();
    }

    /**
     * register a popup window animation listener.
     *
     * @param listener the animation listener.
     */
    @Override
    public void registerPopUpAnimationListener(PopUpWindowAnimationListener listener) {
        PopUpWindowManager.registerPopUpAnimationListener(listener);
    }

    /**
     * unregister a popup window animation listener.
     *
     * @param listener the animation listener.
     */
    @Override
    public void unRegisterPopUpAnimationListener(PopUpWindowAnimationListener listener) {
        PopUpWindowManager.unRegisterPopUpAnimationListener(listener);
    }

    /**
     * register a CameraSharedPreferenceListener to receive option changes broadcast.
     *
     * @param sharedPreferenceListener a CameraSharedPreferenceListener.
     */
    @Override
    public void registerCameraSharedPreferenceListener(CameraSharedPreferenceListener sharedPreferenceListener) {
        if (mCameraSharedPreferenceListeners != null && sharedPreferenceListener != null
                && !mCameraSharedPreferenceListeners.contains(sharedPreferenceListener)) {
            mCameraSharedPreferenceListeners.add(sharedPreferenceListener);
        }
    }

    /**
     * unregister a CameraSharedPreferenceListener.
     *
     * @param sharedPreferenceListener a CameraSharedPreferenceListener.
     */
    @Override
    public void unRegisterCameraSharedPreferenceListener(CameraSharedPreferenceListener sharedPreferenceListener) {
        if (mCameraSharedPreferenceListeners != null && sharedPreferenceListener != null
                && mCameraSharedPreferenceListeners.contains(sharedPreferenceListener)) {
            mCameraSharedPreferenceListeners.remove(sharedPreferenceListener);
        }
    }

    /**
     * set the camera entry type.
     *
     * @param entryType the camera entry type.
     */
    public void setCameraEntryType(int entryType) {
        mCameraEntryType = entryType;
        if (mCameraControlManager != null) {
            mCameraControlManager.setCameraEntryType(mCameraEntryType);
        }
        if (mCameraModeMenuManager != null) {
            mCameraModeMenuManager.setCameraEntryType(mCameraEntryType);
        }
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.setCameraEntryType(mCameraEntryType);
        }
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.setCameraEntryType(mCameraEntryType);
        }
    }

    public int getmCameraEntryType() {
        return mCameraEntryType;
    }

    /**
     * Only the control and mode managers take this flag; the setting and preview managers do not.
     */
    public void setCameraEntryTypeForVideo(boolean video) {
        if (mCameraControlManager != null) {
            mCameraControlManager.setCameraEntryTypeForVideo(video);
        }
        if (mCameraModeMenuManager != null) {
            mCameraModeMenuManager.setCameraEntryTypeForVideo(video);
        }
    }

    /**
     * set shutter button (camera button ,video button and thumb nail view) click callback listener.
     *
     * @param cameraShutterButtonListener shutter button click listener.
     */
    public void setCameraShutterButtonListener(
            CameraControlUIManager.CameraShutterButtonListener cameraShutterButtonListener) {
        if (mCameraControlManager != null) {
            mCameraControlManager.setCameraShutterButtonListener(cameraShutterButtonListener);
        }
    }

    public void setCurrentCapModeBitmapListener(
            CameraControlUIManager.CurrentCapModeBitmapListener currentCapModeBitmapListener) {
        if (mCameraControlManager != null) {
            mCameraControlManager.setCurrentCapModeBitmapListener(currentCapModeBitmapListener);
        }
    }

    /**
     * set thumb nail click listener.
     *
     * @param thumbNailClickListener thumb nail click listener.
     */
    public void setThumbNailClickListener(CameraControlUIManager.ThumbNailClickListener thumbNailClickListener) {
        if (mCameraControlManager != null) {
            mCameraControlManager.setThumbNailClickListener(thumbNailClickListener);
        }
    }

    public void setCameraOtherAppButtonClickListener(CameraControlUIManager.CameraOtherAppButtonClickListener
                                                             cameraOtherAppButtonClickListener) {
        if (mCameraControlManager != null) {
            mCameraControlManager.setCameraOtherAppButtonClickListener(cameraOtherAppButtonClickListener);
        }
    }

    public void setVideoRecordingPauseAndResumeListener(
            CameraPreviewFrameLayoutManager.VideoRecordingPauseAndResumeListener
                    videoRecordingPauseAndResumeListener) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.setVideoRecordingPauseAndResumeListener(videoRecordingPauseAndResumeListener);
        }
    }

    /**
     * set up camera focus listener.
     *
     * @param cameraFocusListener camera focus listener.
     */
    public void setCameraFocusListener(FocusManager.CameraFocusListener cameraFocusListener) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.setCameraFocusListener(cameraFocusListener);
        }
    }

    /**
     * set up camera zoom listener.
     *
     * @param cameraZoomListener camera zoom listener.
     */
    public void setCameraZoomListener(CameraPreviewFrameLayoutManager.CameraZoomListener cameraZoomListener) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.setCameraZoomListener(cameraZoomListener);
        }
    }

    public void setFaceTrackerListener(FaceView.FaceTrackerListener listener) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.setFaceTrackerListener(listener);
        }
    }

    public void setMirror(boolean mirror) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.setMirror(mirror);
        }
    }

    /**
     * set camera detected faces.
     *
     * @param faces detected faces.
     */
    public void setFaces(Camera.Face[] faces) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.setFaces(faces);
        }
    }

    public void setZoomValue(int zoomValue) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.setZoomValue(zoomValue);
        }
    }

    public void onZoomValueChangeUpdateUI(int zoomValue) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.onZoomValueChangeUpdateUI(zoomValue);
        }
    }

    public void setAeAfLock(boolean aeAfLock) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.setAeAfLock(aeAfLock);
        }
    }

    /**
     * set the current orientation.
     *
     * @param orientation the orientation.
     */
    public void setOrientation(int orientation) {
        if (mLastOrientation != orientation) {
            mLastOrientation = orientation;

            if (mCameraControlManager != null) {
                mCameraControlManager.setOrientation(mLastOrientation);
            }
            if (mCameraModeMenuManager != null) {
                mCameraModeMenuManager.setOrientation(mLastOrientation);
            }
            if (mCameraSettingMenuManager != null) {
                mCameraSettingMenuManager.setOrientation(mLastOrientation);
            }
            if (mCameraPreviewFrameLayoutManager != null) {
                mCameraPreviewFrameLayoutManager.setOrientation(mLastOrientation);
            }
        }
    }

    public void setDisplayOrientation(int displayOrientation) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.setDisplayOrientation(displayOrientation);
        }
    }

    /**
     * enable the camera shutter button.
     *
     * @param enable whether to enable.
     */
    @Override
    public void enableCameraShutterButton(boolean enable, boolean ashed) {
        if (mCameraControlManager != null) {
            mCameraControlManager.enableCameraShutterButton(enable, ashed);
        }
    }

    /**
     * enable the video shutter button.
     *
     * @param enable whether to enable.
     */
    @Override
    public void enableVideoShutterButton(boolean enable, boolean ashed) {
        if (mCameraControlManager != null) {
            mCameraControlManager.enableVideoShutterButton(enable, ashed);
        }
    }

    /**
     * enable the thumb nail view.
     *
     * @param enable whether to enable.
     */
    @Override
    public void enableThumbView(boolean enable, boolean ashed) {
        if (mCameraControlManager != null) {
            mCameraControlManager.enableThumbView(enable, ashed);
        }
    }

    /**
     * initialize camera mode menu.
     *
     * @param modeItemInfos      mode menu items.
     * @param initmodeItemInfos  initial mode menu items.
     * @param curModeStr         current mode name.
     */
    public void initializeCameraModeMenu(final ArrayList<OptionItemInfo> modeItemInfos,
                                         final ArrayList<OptionItemInfo> initmodeItemInfos, String curModeStr) {
        if (mCameraModeMenuManager != null) {
            mCameraModeMenuManager.initializeCameraModeMenu(modeItemInfos,
                    initmodeItemInfos, mCameraUIListener.getCameraId(), curModeStr);
        }
    }

    /**
     * enable the camera setting menu.
     *
     * @param enable whether to enable.
     */
    @Override
    public void enableCameraSettingMenu(boolean enable, boolean ashed) {
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.enableCameraSettingMenu(enable, ashed);
        }
    }

    /**
     * enable the camera mode menu.
     *
     * @param enable whether to enable.
     */
    @Override
    public void enableCameraModeMenu(boolean enable, boolean ashed) {
        if (mCameraModeMenuManager != null) {
            mCameraModeMenuManager.enableCameraModeMenu(enable, ashed);
        }
    }

    /**
     * enable all camera view.
     *
     * @param enable whether to enable.
     */
    @Override
    public void enableAllCameraView(boolean enable, boolean ashed) {
        enableCameraShutterButton(enable, ashed);
        enableVideoShutterButton(enable, ashed);
        enableThumbView(enable, ashed);
        enableCameraModeMenu(enable, ashed);
        enableCameraSettingMenu(enable, ashed);
    }

    /**
     * set camera shutter button visibility.
     *
     * @param visibility camera shutter button visibility.
     */
    @Override
    public void setCameraShutterButtonVisibility(int visibility) {
        if (mCameraControlManager != null) {
            mCameraControlManager.setCameraShutterButtonVisibility(visibility);
        }
    }

    /**
     * set video button visibility.
     *
     * @param visibility video shutter button visibility.
     */
    @Override
    public void setVideoShutterButtonVisibility(int visibility) {
        if (mCameraControlManager != null) {
            mCameraControlManager.setVideoShutterButtonVisibility(visibility);
        }
    }

    /**
     * set thumb nail view visibility.
     *
     * @param visibility thumb nail view visibility.
     */
    @Override
    public void setThumbViewVisibility(int visibility) {
        if (mCameraControlManager != null) {
            mCameraControlManager.setThumbViewVisibility(visibility);
        }
    }

    /**
     * set zoom layout visibility.
     *
     * @param visibility zoom layout visibility.
     */
    @Override
    public void setZoomLayoutVisibility(int visibility) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.setZoomLayoutVisibility(visibility);
        }
    }

    /**
     * set camera setting menu visibility.
     *
     * @param visibility camera setting menu visibility.
     */
    @Override
    public void setCameraSettingMenuVisibility(int visibility) {
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.setCameraSettingMenuVisibility(visibility);
        }
    }

    /**
     * set camera mode menu visibility.
     *
     * @param visibility camera mode menu visibility.
     */
    @Override
    public void setCameraModeMenuVisibility(int visibility) {
        if (mCameraModeMenuManager != null) {
            mCameraModeMenuManager.setCameraModeMenuVisibility(visibility);
        }
    }

    public void parseXmlEnd() {
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.parseXmlEnd();
        }
    }

    /**
     * after camera is open, should update the UI.
     */
    public void afterOpenCameraUpdateUI() {
        Log.v(TAG, "afterOpenCameraUpdateUI()");

        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.afterOpenCameraUpdateUI();
        }
    }

    /**
     * If the video alert is up when preview first starts, both menus stay disabled; hideVideoAlert
     * re-enables only the setting menu.
     */
    public void afterEnterCameraStartPreviewDone() {
        // after enter camera start preview,if not need show video alert,enable camera setting
        // menu and camera mode menu.
        Log.v(TAG, "afterEnterCameraStartPreviewDone()");
        if (!mShowVideoAlert) {
            enableCameraModeMenu(true, true);
            enableCameraSettingMenu(true, true);
        }
    }


    /**
     * The scene-mode update touches views, so it is posted to the UI thread. If the caller is
     * already on that thread, Activity.runOnUiThread runs it at once. mCameraActivity must still
     * be set, so this cannot be used after cameraOnDestroy.
     */
    public void afterStartPreviewUpdateUI() {
        mCameraActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSceneModeChanage();
            }
        });
    }

    /**
     * called when scene mode changed.
     */

    public void onSceneModeChanage() {
        if (mCameraUIListener != null) {
            ParameterManagerInterface mParameterManagerInterface = mCameraUIListener
                    .getParameterManager();
            if (mParameterManagerInterface != null) {
                String sceneMode = mParameterManagerInterface.getSceneMode();
                Log.v(TAG, "onSceneModeChanage(), sceneMode: " + sceneMode);
                if (mCameraSettingMenuManager != null) {
                    // Flash is enabled only outside "night" and only while the flash option is
                    // enabled. In every other case it is disabled and held at "off".
                    if (mCameraUIListener.getCameraId() == 0) {// back camera
                        // can use the flash in non-night mode.
                        if (!sceneMode.equals("night")
                                && mCameraUIListener.getMenuOptionEnable(
                                "pref_camera_flashmode_key")) {
                            mCameraSettingMenuManager.enableCameraSettingMenuOption(
                                    "pref_camera_flashmode_key", null);
                        } else {
                            // camera flash must be off in night mode or when the option is disabled.
                            mCameraSettingMenuManager.disableCameraSettingMenuOption(
                                    "pref_camera_flashmode_key", "off");
                        }
                    }
                    // white balance is only adjustable in auto scene mode, otherwise it is
                    // forced to auto.
                    if (sceneMode.equals("auto") && mCameraUIListener.getMenuOptionEnable(
                            "pref_camera_whitebalance_key")) {
                        mCameraSettingMenuManager.enableCameraSettingMenuOption(
                                "pref_camera_whitebalance_key", null);
                    } else {
                        mCameraSettingMenuManager.disableCameraSettingMenuOption(
                                "pref_camera_whitebalance_key", "auto");
                    }
                }
            }

        }
    }

    public void updateThumbnailView(Thumbnail thumbnail) {
        if (mCameraControlManager != null) {
            mCameraControlManager.updateThumbnailView(thumbnail, true);
        }
    }

    @Override
    public void updateLastThumbNailView() {
        Log.v(TAG, "updateLastThumbNailView()");
        if (mCameraControlManager != null) {
            mCameraControlManager.updateLastThumbNailView();
        }
    }

    public void initThumbnail() {
        if (mCameraControlManager != null) {
            mCameraControlManager.initThumbnail();
        }
    }

    public void updateAssistantLine(boolean showallways) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.updateAssistantLine(showallways);
        }
    }

    /**
     * Caches the size before fanning it out, so onPreviewOK can send it again later. A null size
     * is stored and passed on as is.
     */
    public void updateSurfaceTexture(Camera.Size size) {
        mPreviewSize = size;
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.updateSurfaceTexture(size);
        }
        if (mCameraControlManager != null) {
            mCameraControlManager.updateSurfaceTexture(size);
        }
        if(mCameraModeMenuManager != null) {
            mCameraModeMenuManager.updateSurfaceTexture(size);
        }
        if(mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.updateSurfaceTexture(size);
        }

    }

    public void updateRecordingTime(String time, int textColor, boolean showIndicator) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.updateRecordingTime(time, textColor, showIndicator);

        }
    }

    /**
     * start face detection and set the listener.
     */
    public void startFaceDetection() {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.startFaceDetection();
        }
    }

    /**
     * stop face detection.
     */
    public void stopFaceDetection() {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.stopFaceDetection();
        }
    }

    /**
     * after start video recording, should update the UI.
     */
    public void startVideoRecording() {
        Log.v(TAG, "startVideoRecording()");
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.startVideoRecording();
        }
        // INVISIBLE keeps the mode menu's layout space during recording, so surrounding views do
        // not shift.
        setCameraModeMenuVisibility(View.INVISIBLE);
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.startVideoRecording();
        }
        if (mCameraControlManager != null) {
            mCameraControlManager.startVideoRecording();
        }
    }
    /**
     * after stop video recording, should update the UI.
     */
    public void stopVideoRecording() {
        Log.v(TAG, "stopVideoRecording()");
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.stopVideoRecording();
        }
        // Entry type 3 keeps the mode menu hidden after recording; every other type shows it
        // again.
        if (mCameraEntryType != 3) {
            setCameraModeMenuVisibility(View.VISIBLE);
        }
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.stopVideoRecording();
        }
        if (mCameraControlManager != null) {
            mCameraControlManager.stopVideoRecording();
        }
    }

    /**
     * The stop-time variant of hidePostCaptureAlert. It re-enables both menus with
     * ashed true and ends with the activity callback, like the public version.
     */
    private void hidePostCaptureAlertEx() {
        Log.v(TAG, "hidePostCaptureAlertEx()");
        if (mCameraPreviewFrameLayoutManager != null)
            mCameraPreviewFrameLayoutManager.hideCaptureAlert();

        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.enableCameraSettingMenu(true, true);
        }

        if (mCameraModeMenuManager != null) {
            mCameraModeMenuManager.enableCameraModeMenu(true, true);
            mCameraModeMenuManager.hidePostCaptureAlert();
        }

        if (mCameraControlManager != null) {
            mCameraControlManager.hidePostCaptureAlertEx();
        }

        if (mCameraUIListener != null) {
            mCameraUIListener.hidePostCaptureAlert();
        }
    }

    /**
     * hide the post capture alert.
     */
    public void hidePostCaptureAlert() {
        Log.v(TAG, "hidePostCaptureAlert()");
        if (mCameraPreviewFrameLayoutManager != null)
            mCameraPreviewFrameLayoutManager.hideCaptureAlert();

        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.enableCameraSettingMenu(true, true);
        }

        if (mCameraModeMenuManager != null) {
            mCameraModeMenuManager.enableCameraModeMenu(true, true);
            mCameraModeMenuManager.hidePostCaptureAlert();
        }

        if (mCameraControlManager != null) {
            mCameraControlManager.hidePostCaptureAlert();
        }
        if (mCameraUIListener != null) {
            mCameraUIListener.hidePostCaptureAlert();
        }
    }

    /**
     * show the post capture alert.
     */
    public void showPostCaptureAlert(byte[] picData) {
        Log.v(TAG, "showPostCaptureAlert()");
        if (mCameraPreviewFrameLayoutManager != null)
            mCameraPreviewFrameLayoutManager.showCaptureAlert(picData);

        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.enableCameraSettingMenu(false, false);
        }

        if (mCameraModeMenuManager != null) {
            mCameraModeMenuManager.enableCameraModeMenu(false, false);
            mCameraModeMenuManager.showPostCaptureAlert();
        }
        // reset touch focus.
        resetTouchFocus();

        if (mCameraControlManager != null) {

            mCameraControlManager.showPostCaptureAlert();

        }
        if (mCameraUIListener != null) {
            mCameraUIListener.showPostCaptureAlert();
        }
    }

    /**
     * hide video alert.
     */
    public void hideVideoAlert() {
        Log.v(TAG, "hideVideoAlert()");
        mShowVideoAlert = false;
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.hideVideoAlert();
        }

        if (mCameraControlManager != null) {
            mCameraControlManager.hideVideoAlert();
        }
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.enableCameraSettingMenu(true, true);
        }
    }

    /**
     * show video alert.
     */
    public void showVideoAlert() {
        Log.v(TAG, "showVideoAlert()");
        mShowVideoAlert = true;
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.showVideoAlert();
        }

        if (mCameraControlManager != null) {
            mCameraControlManager.showVideoAlert();
        }
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.enableCameraSettingMenu(false, true);
        }

    }


    /**
     * Capture animation uses the take-picture animation with the same alpha step.
     */
    @Override
    public void playCaptureAnimation(float step) {
        animateTakePicture(step);
    }


    /**
     * animate capture by image.
     *
     * @param animOrientation for animation orientation.
     * @param contex          the context.
     */
    public void animateCapture(int animOrientation, Context contex) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.animateCapture(animOrientation, contex);
        }
    }

    /**
     * animate take picture.
     */
    public void animateTakePicture(float step) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.animateTakePicture(step);
        }
    }

    /**
     * animate video capture done.
     *
     * @param animOrientation for animation orientation.
     */
    public void animateVideoCaptureDone(int animOrientation) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.animateVideoCaptureDone(animOrientation);
        }
    }

    /**
     * animate Video capture.
     *
     * @param animOrientation for animation orientation.
     * @param context         the context.
     */
    public void animateVideoCapture(int animOrientation, Context context) {
        // Video capture uses the same preview animation as a still capture.
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.animateCapture(animOrientation, context);
        }
    }

    /**
     * on auto focus state change.
     *
     * @param focused whether focused.
     */
    public void onAutoFocus(boolean focused) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.onAutoFocus(focused);
        }
    }

    public void onAutoFocusMoving(boolean moving) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.onAutoFocusMoving(moving);
        }
    }


    /**
     * on long touch screen.
     *
     * @param longTouched whether is long touch.
     */
    public void setLongTouchScreen(boolean longTouched) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.setLongTouchScreen(longTouched);
        }
    }



    /**
     * on single tap up view.
     *
     * @param clickX event clickX.
     * @param clickY event clickY.
     */
    public void onSingleTapUp(int clickX, int clickY) {
        Log.v(TAG, "onSingleTapUp()");
        boolean inValidArea = ((clickY < mCameraSettingMenuManager.getCameraSettingUIBottom()) || (clickY > mCameraControlManager
                .getControlUITop()));
        if (inValidArea) {
            Log.v(TAG, "onSingleTapUp(), y is not in right area...");
            return;
        }
        // An open popup takes the tap: the mode menu first, then the camera popup window. A tap
        // that closes a popup never also sets focus.
        if (isModeMenuPopUp()) {
            hideModeMenuPopup();
            Log.v(TAG, "onSingleTapUp(), mode menu is popUp....");
        } else if (getCameraPopupState()) {
            hideCameraPopupWindow();
            Log.v(TAG, "onSingleTapUp(), camera menu is popUp....");
        } else {
            if (mCameraPreviewFrameLayoutManager != null) {
                mCameraPreviewFrameLayoutManager.onSingleTapUp(clickX, clickY);
            }
        }

    }

    /**
     * reset touch focus.
     */
    @Override
    public void resetTouchFocus() {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.resetTouchFocus();
        }
    }

    /**
     * set Center Point Single Tap.
     *
     * @param delay whether to delay.
     */
    public void sceenCenterTouchFocus(boolean delay) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.sceenCenterTouchFocus(delay);
        }
    }

    /**
     * user focus.
     *
     * @param focusX focus x.
     * @param focusY focus y.
     */
    public void onUserFocus(int focusX, int focusY) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.onUserFocus(focusX, focusY);
        }
    }

    /**
     * cancel camera auto focus.
     */
    @Override
    public void cancelCameraAutoFocus() {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.cancelCameraAutoFocus();
        }
    }

    /**
     * clear faces.
     */
    @Override
    public void clearFaceView() {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.clearFaceView();
        }
    }



    /**
     * hide firstGuide.
     *
     */
    public void hideFirstGuide(){
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.hideFirstGuide();
        }
    }
    /**
     * hide camera popup window.
     */
    @Override
    public void hideCameraPopupWindow() {
        PopUpWindowManager.hidePopUpWindow();

    }

    public void hidePopUpWindowWithNoAnimation() {
        PopUpWindowManager.hidePopUpWindowWithNoAnimation();
    }


    /**
     * disable camera setting menu option.
     *
     * @param optionKey       the option key.
     * @param disableOptionId the disabled option id.
     */
    @Override
    public void disableCameraSettingMenuOption(String optionKey, String disableOptionId) {
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.disableCameraSettingMenuOption(optionKey, disableOptionId);
        }
    }

    /**
     * disable camera setting items.
     *
     * @param key           the item key.
     * @param disableIdList the disable items.
     */
    @Override
    public void disableCameraSettingMenuOptionItems(String key, String[] disableIdList) {
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.disableCameraSettingMenuOptionItems(key, disableIdList);
        }
    }

    /**
     * enable camera setting menu option.
     *
     * @param optionKey       the option key.
     * @param enableOptionId the enable option id.
     */
    @Override
    public void enableCameraSettingMenuOption(String optionKey, String enableOptionId) {
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.enableCameraSettingMenuOption(optionKey, enableOptionId);
        }
    }

    /**
     * enable camera setting items.
     *
     * @param key           the item key.
     * @param enableIdList the enable items.
     */
    @Override
    public void enableCameraSettingMenuOptionItems(String key, String[] enableIdList) {
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.enableCameraSettingMenuOptionItems(key, enableIdList);
        }
    }

    @Override
    public void addCameraSettingMenuOptionItems(String key, String... options) {
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.addMenuOptionItems(key, options);
        }
    }

    @Override
    public void removeCameraSettingMenuOptionItems(String key, String... options) {
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.removeMenuOptionItems(key, options);
        }
    }


    /**
     * disable special mode in camera mode menu.
     *
     * @param disableModes disable modes.
     */
    @Override
    public void disableCameraModeMenuOptions(String[] disableModes) {
        if (mCameraModeMenuManager != null) {
            mCameraModeMenuManager.disableCameraModeMenuOptions(disableModes);
        }
    }

    /**
     * enable special mode in camera mode menu.
     *
     * @param enableModes enable modes.
     */
    @Override
    public void enableCameraModeMenuOptions(String[] enableModes) {
        if (mCameraModeMenuManager != null) {
            mCameraModeMenuManager.enableCameraModeMenuOptions(enableModes);
        }
    }


    /**
     * add key to group.
     *
     * @param key the option key.
     */
    @Override
    public void addContainCameraSettingMenuOption(String key) {
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.addContainCameraSettingMenuOption(key);
        }
    }

    /**
     * remove key.
     *
     * @param key the option key.
     */
    @Override
    public void removeCameraSettingMenuOption(String key) {
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.removeCameraSettingMenuOption(key);
        }
    }

    /**
     * add new setting menu option to panel.
     *
     * @param optionInfo your options.
     */
    @Override
    public void addNewOptionToMenuPanel(CameraMenuOptionInfo optionInfo) {
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.addNewOptionToMenuPanel(optionInfo);
        }
    }

    /**
     * add new setting menu option with index to panel.
     *
     * @param optionInfo your options.
     * @param index      the index you want to insert.
     */
    @Override
    public void addNewOptionToMenuPanel(CameraMenuOptionInfo optionInfo, int index) {
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.addNewOptionToMenuPanel(optionInfo, index);
        }
    }

    /**
     * add new setting menu option to list.
     *
     * @param optionInfo options.
     */
    @Override
    public void addNewOptionToSettingMenu(CameraMenuOptionInfo optionInfo) {
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.addNewOptionToSettingMenu(optionInfo);
        }
    }

    /**
     * add new setting menu option with index to list.
     *
     * @param optionInfo options.
     * @param index      the index you want to insert.
     */
    @Override
    public void addNewOptionToSettingMenu(CameraMenuOptionInfo optionInfo, int index) {
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.addNewOptionToSettingMenu(optionInfo, index);
        }
    }

    /**
     * reload single menu option.
     *
     * @param key your key.
     */
    @Override
    public void reloadSingleCameraSettingMenu(String key) {
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.reloadSingleCameraSettingMenu(key);
        }
    }

    /**
     * reload all menu options.
     */
    @Override
    public void reloadAllCameraSettingMenu() {
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.reloadAllCameraSettingMenu();
        }
    }

    /**
     * add new camera mode to mode menu.
     *
     * @param modeInfo new mode info.
     */
    @Override
    public void addNewCameraMode(OptionItemInfo modeInfo) {
        if (mCameraModeMenuManager != null) {
            mCameraModeMenuManager.addNewCameraMode(modeInfo);
        }
    }

    /**
     * add new camera mode with index to mode menu.
     *
     * @param modeInfo new mode info.
     * @param index    the index you want to insert.
     */
    @Override
    public void addNewCameraMode(OptionItemInfo modeInfo, int index) {
        if (mCameraModeMenuManager != null) {
            mCameraModeMenuManager.addNewCameraMode(modeInfo, index);
        }
    }


    /**
     * remove new camera mode from mode menu.
     *
     * @param modeValue mode value.
     */
    @Override
    public void removeCameraMode(String modeValue) {
        if (mCameraModeMenuManager != null) {
            mCameraModeMenuManager.removeCameraMode(modeValue);
        }
    }

    public void enableReloadCameraModeMenu(boolean enable) {
        mEnableReloadCameraModeMenu = enable;
    }

    /**
     * reload camera mode menu.
     */
    @Override
    public void reloadCameraModeMenu() {
        if (mCameraModeMenuManager != null && mEnableReloadCameraModeMenu) {
            mCameraModeMenuManager.reloadCameraModeMenu();
        }
    }


    /**
     * dispatch a touch event to the preview layout.
     *
     * @param ev the motion event.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // false means the event was not consumed, which is also the result when no preview manager
        // exists.
        return mCameraPreviewFrameLayoutManager != null ? mCameraPreviewFrameLayoutManager.dispatchTouchEvent(ev) : false;
    }


    private void updateCameraAppView() {
        Log.v(TAG, "updateCameraAppView()");
        if (mHideCameraAppView == null) {
            mHideCameraAppView = new HideCameraAppView();
            mCameraAppRootView.animate().setInterpolator(new DecelerateInterpolator());
        }
        mCameraAppRootView.setVisibility(View.VISIBLE);
        mCameraAppRootView.requestLayout();
        mCameraAppRootView.animate().setDuration(CAMERA_APP_VIEW_TOGGLE_TIME).withLayer().alpha(1f).withEndAction(null);
    }

    public void updateStorageHintForOtherApp() {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.updateStorageHintForOtherApp();
        }
    }

    public void updateStorageHint() {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.updateStorageHint();
        }
    }

    public void updateStoragePlaceOption() {
        if (mCameraSettingMenuManager != null) {
            mCameraSettingMenuManager.updateStoragePlaceOption();
        }
    }

    public void createDialog(DialogInterface.OnCancelListener onCancelListener) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.createDialog(onCancelListener);
        }
    }

    /**
     * Looks the view up on every call; the activity must not have been cleared by cameraOnDestroy.
     */
    @Override
    public GLRootView getGLRootView() {
        return (GLRootView) mCameraActivity.findViewById(R.id.gl_root_view);
    }

    /**
     * add global key.
     *
     * @param key your key.
     */
    @Override
    public void setKeyGlobal(String key) {
        Log.v(key, "setKeyGlobal(), key: " + key);
        if (key != null && !key.equals("")) {
            mCameraUIListener.getSharedPreferences().setKeyGlobal(key);
        }
    }

    @Override
    public void showBurstPicNum(int num) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.showBurstPicNum(num);
        }
    }

    @Override
    public void hideBurstPicNum() {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.hideBurstPicNum();
        }
    }

    @Override
    public int getPreviewFrameWidth() {
        return mCameraPreviewFrameLayoutManager != null ? mCameraPreviewFrameLayoutManager.getPreviewFrameLayoutWidth() : 0;
    }

    @Override
    public int getPreviewFrameHeight() {
        return mCameraPreviewFrameLayoutManager != null ? mCameraPreviewFrameLayoutManager.getPreviewFrameLayoutHeight() : 0;
    }

    @Override
    public void showVoiceShutterHintView() {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.showVoiceShutterHintView();
        }
    }

    @Override
    public void hideVoiceShutterHintView() {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.hideVoiceShutterHintView();
        }
    }

    public void showLockAeAfView() {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.showLockAeAfView();
        }
    }

    public void hideLockAeAfView() {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.hideLockAeAfView();
        }
    }

    public void showAsdImage(int asdResId) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.showAsdImage(asdResId);
        }
    }

    public void hideAsdImage() {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.hideAsdImage();
        }
    }

    /**
     * Removes every change listener on the camera preferences, not only this manager, and empties
     * the registered CameraSharedPreferenceListener list. Anything registered before a pause must
     * register again after resume. This reads mCameraUIListener without a null check, so it must
     * run before cameraOnDestroy clears that field.
     */
    private void clearCameraSharedPreferenceListener() {
        ComboPreferences preferences = mCameraUIListener.getSharedPreferences();
        if (preferences != null) {
            preferences.clearAllOnSharedPreferenceChangeListener();
        }
        if (mCameraSharedPreferenceListeners != null) {
            mCameraSharedPreferenceListeners.clear();
        }
    }

    /**
     * Handles a preference change in a fixed order: nothing happens while the activity is paused,
     * then the control manager gets it, then the preview manager, then the registered listeners in
     * the order they registered. The first handler that returns true consumes the change and later
     * handlers never see it, so a listener registered earlier can hide a key from one registered
     * later.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Set in cameraOnPause and cleared in cameraOnResume. Changes written while paused are
        // dropped here rather than queued, so a manager that needs a value written in that window
        // must read it again on resume.
        if (mCameraActivityPaused) {
            return;
        }
        if (mCameraControlManager != null && mCameraControlManager.onSharedPreferenceChanged(sharedPreferences, key)) {
            return;
        }

        if (mCameraPreviewFrameLayoutManager != null && mCameraPreviewFrameLayoutManager.onSharedPreferenceChanged(sharedPreferences, key)) {
            return;
        }
        if (mCameraSharedPreferenceListeners != null) {
            Log.v(TAG, "onSharedPreferenceChanged(), key: " + key);
            for (CameraSharedPreferenceListener sharedPreferenceListener : mCameraSharedPreferenceListeners) {
                if (sharedPreferenceListener != null) {
                    // A true result stops the loop. Returning true for a key this listener does
                    // not own would starve every listener after it.
                    if (sharedPreferenceListener.onSharedPreferenceChanged(sharedPreferences, key)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Back is offered in priority order: the setting menu first, then an open mode menu, then the
     * control UI. Only the first one that accepts it acts. Returns false when none of them handled
     * it, leaving the activity's default back behaviour.
     */
    public boolean onBackPressed() {
        boolean handle = false;

        if (mCameraSettingMenuManager != null && mCameraSettingMenuManager.onBackPressed()) {
            handle = true;
        } else if (isModeMenuPopUp() && setNewModeMenuListOrder()) {
            handle = true;
        } else if (mCameraControlManager != null && mCameraControlManager.onBackPressed()) {
            // re-enable the controls after the control UI handled back.
            {
                enableCameraShutterButton(true, false);
                enableVideoShutterButton(true, false);
                enableThumbView(true, false);
                enableCameraModeMenu(true, false);
                enableCameraSettingMenu(true, false);
            }
            handle = true;
        }

        return handle;
    }

    /**
     * Shutter clicks are dropped while the video alert is shown.
     */
    public void cameraShutterButtonClick() {
        if (mCameraControlManager != null && !mShowVideoAlert) {
            mCameraControlManager.cameraShutterButtonClick();
        }
    }

    /**
     * Returns true when something consumed the shutter press ahead of a normal capture. The mode
     * menu manager goes first, without a null check. Otherwise an open mode menu is closed without
     * animation. If the control manager consumes the press, all views are disabled and true is
     * returned. If it does not, and its timer snapshot is not out, the press falls through as
     * false. Only then does the preview manager decide; a missing preview manager counts as not
     * consumed.
     */
    public boolean beforeCameraShutterButtonClick() {
        boolean handle = true;
        if (!mCameraModeMenuManager.beforeCameraShutterButtonClick()) {
            if (isModeMenuPopUp()) {
                hideModeMenuPopupDirect();
            }
            if (mCameraControlManager != null) {
                if (mCameraControlManager.beforeCameraShutterButtonClick()) {
                    // The false arguments disable every control while the control manager owns the
                    // press; something else has to re-enable them.
                    enableAllCameraView(false, false);
                    return true;
                } else if (!mCameraControlManager.getTimerSnapShotOuted()) {
                    return false;
                }
            }
            if (mCameraPreviewFrameLayoutManager == null
                    || !mCameraPreviewFrameLayoutManager.beforeCameraShutterButtonClick()) {
                handle = false;
            }
        }
        return handle;
    }

    /**
     * Locks every control with ashed false and resets touch focus before capture
     * processing begins.
     */
    public void beforeCaptureProcess() {
        enableCameraShutterButton(false, false);
        enableVideoShutterButton(false, false);
        enableCameraModeMenu(false, false);
        enableCameraSettingMenu(false, false);
        enableThumbView(false, false);

        resetTouchFocus();
    }

    /**
     * No null check; preview-dependent tracking calls throw after cameraOnDestroy.
     */
    public void trackingRectConvert(Rect trackingRect) {
        mCameraPreviewFrameLayoutManager.trackingRectConvert(trackingRect);
    }

    public Rect trackingObjUpRectConvert(Rect rect) {
        return mCameraPreviewFrameLayoutManager.trackingObjUpRectConvert(rect);
    }

    public void clearFocusView() {
        mCameraPreviewFrameLayoutManager.clearFocusView();
    }

    public void setTrackingFlag(boolean flag) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.setTrackingFlag(flag);
        }
    }

    /**
     * simulate shutter button capture pressed.
     */
    @Override
    public void cameraCapture() {
        if (mCameraControlManager != null) {
            mCameraControlManager.cameraCapture();
        }
    }

    /**
     * set shutter button image and click listener.
     *
     * @param drawable new shutter button image.
     * @param listener click listener.
     */
    @Override
    public void setShutterButtonImageAndListener(Drawable drawable, View.OnClickListener listener) {
        if (mCameraControlManager != null) {
            mCameraControlManager.setShutterButtonImageAndListener(drawable, listener);
        }
    }

    /**
     * reset shutter button.
     */
    @Override
    public void resetShutterButton() {
        if (mCameraControlManager != null) {
            mCameraControlManager.resetShutterButton();
        }
    }

    /**
     * before the option effective.
     *
     * @param optionViewKey the view key pressed.
     * @return the listener's result, false if there is no listener.
     */
    @Override
    public boolean beforeOnItemSelected(String optionViewKey) {
        return mCameraUIListener != null ? mCameraUIListener.beforeOnItemSelected(optionViewKey) : false;
    }

    @Override
    public boolean beforeDownLoadClicked() {
        return mCameraUIListener != null ? mCameraUIListener.beforeDownLoadClicked() : false;
    }

    public void forceAddCameraMode(String modeName, int index) {
        if (mCameraModeMenuManager != null) {
            mCameraModeMenuManager.forceAddCameraMode(modeName, index);
        }
    }

    public void showTimeView(String timeSelected) {
        if (mCameraPreviewFrameLayoutManager != null) {
            mCameraPreviewFrameLayoutManager.showTimeView(timeSelected);
        }
    }

    // hides the camera app root view.
    private class HideCameraAppView implements Runnable {
        @Override
        public void run() {
            if (mCameraAppRootView != null) {
                mCameraAppRootView.setVisibility(View.INVISIBLE);
            }
        }
    }

    // callbacks into the camera activity.
    public interface CameraUIListener {
        /**
         * get parameter manager.
         *
         * @return the {@link ParameterManagerInterface}.
         */
        ParameterManagerInterface getParameterManager();

        /**
         * get the supportCshot value.
         *
         * @return true for support and false for not support.
         */
        boolean getSupportCshotFlag();

        /**
         * get support touch focus state.
         *
         * @return support touch focus state.
         */
        boolean getSupportTouchFocus();

        /**
         * get support assistant line state.
         *
         * @return support assistant line state.
         */
        boolean getSupportAssistantLine();

        boolean getSupportTimerShot();

        boolean getParseXmlEnd();

        /**
         * get the camera config.
         *
         * @return the camera config.
         */
        CameraConfig getCameraConfig();

        /**
         * get shared preferences which save all settings of the camera.
         *
         * @return shared preferences.
         */
        ComboPreferences getSharedPreferences();

        /**
         * play sound.
         *
         * @param sound sound source.
         */
        void playSound(int sound);

        /**
         * get shared preferences in all camera.
         *
         * @return shared preferences.
         */
        SharedPreferences getGlobalSharedPreferences();

        /**
         * get the thumbnail bitmap.
         *
         * @param id id of the thumbnail.
         * @return thumbnail bitmap.
         */
        Bitmap getVideoThumbnail(int id);

        /**
         * set single tap up listener.
         *
         * @param listener the view.
         */
        void setSingleTapUpListener(View listener);

        /**
         * get the orientation.
         *
         * @return the orientation.
         */
        int getOrientation();

        int getDisplayOrientation();

        /**
         * whether video is recording.
         *
         * @return true for is video recording.
         */
        boolean IsVideoRecording();

        /**
         * whether preview has started.
         *
         * @return true for preview have started.
         */
        boolean isPreviewStarted();

        /**
         * get is the first time get into camera.
         *
         * @return is the first time.
         */
        boolean getIsFirstTimeInitialized();

        /**
         * get mirror status.
         *
         * @return is the mirror status.
         */
        boolean getMirror();

        /**
         * called when the long pressed camera shutter button is released.
         */
        void onCameraShutterButtonLongClickReleased();

        /**
         * click the camera id rotate view.
         */
        void onRotateCameraIdClicked();

        /**
         * called when a menu button is clicked.
         *
         * @param optionKey key of menu option selected.
         * @return whether the click was handled.
         */
        boolean onMenuButtonClick(String optionKey);

        /**
         * get enable value of option.
         *
         * @param optionKey key for option.
         * @return enable value of option key.
         */
        boolean getMenuOptionEnable(String optionKey);

        /**
         * called to update the camera setting menu.
         */
        void onUpdateCameraSettingMenu();

        /**
         * get current burst shot status.
         *
         * @return is current in burst shot.
         */
        boolean isBurstShot();

        /**
         * called before a download item is clicked.
         *
         * @return true for the event have been handled. false for not handled.
         */
        boolean beforeDownLoadClicked();

        /**
         * Its result is returned as is by this manager's beforeOnItemSelected.
         */
        boolean beforeOnItemSelected(String optionViewKey);

        /**
         * updatePluginList.
         */
        void updatePluginList();

        boolean isMtkPlatform();

        void getGaussianBlurBitmap(CameraProcessManager.GaussianBlurAvailableListener callbackGaussianBlur);

        int[] getDownLoadImageResourceId();

        ArrayList<LocalDownloadinfo> getDownloadinfos(ArrayList<String> filterIds);

        /**
         * Called last by hidePostCaptureAlert and hidePostCaptureAlertEx, after the UI managers
         * have updated.
         */
        void hidePostCaptureAlert();

        /**
         * Called last by showPostCaptureAlert, after the UI managers have updated.
         */
        void showPostCaptureAlert();

        boolean getSwitchingCameraState();

        void setSwitchingCameraState(boolean bool);

        NetLocationPermissionDialog getNetLocationPermissionDialog();

        // get the camera ID of this operation
        int getCameraId();

        void finish();

        GLRoot getGLRoot();
    }
}
