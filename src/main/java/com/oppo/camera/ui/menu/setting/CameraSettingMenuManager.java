/*
 * Manages the camera setting menu panel across the activity lifecycle. cameraOnCreate starts a
 * worker thread that waits on mMenuSig until the UI listener reports that XML parsing has ended,
 * and parseXmlEnd is what wakes it. The thread then builds the PreferenceMenuOptionGroup and posts
 * a handler message, so the panel is initialized on the handler's thread; afterOpenCameraUpdateUI
 * can also initialize it, and either path fills the option lists only once the camera is opened.
 * Most public methods forward to the panel and do nothing while it is null. A popup listener fades
 * the panel out and back in around the "pref_camera_setting_key" popup, and video recording swaps
 * the picture flash option for the video flash option.
 */
package com.oppo.camera.ui.menu.setting;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.oppo.camera.CameraConstant;
import com.oppo.camera.ParameterManagerInterface;
import com.oppo.camera.R;
import com.oppo.camera.Storage;
import com.oppo.camera.ui.CameraConfig;
import com.oppo.camera.ui.CameraUIManager;
import com.oppo.camera.ui.menu.CameraMenuOptionInfo;
import com.oppo.camera.ui.menu.PopUpWindowAnimationListener;
import com.oppo.camera.ui.menu.PopUpWindowManager;
import com.oppo.camera.ui.menu.PreferenceMenuOptionGroup;

import java.util.ArrayList;
import java.util.List;

/**
 *  The manager of camera setting menu.
 */
public class CameraSettingMenuManager implements CameraConstant {

    private static final String TAG = "CameraSettingMenuManager";

    /**
     * Message code for panel initialization; the parse thread removes any pending copy before
     * sending, so at most one is queued, and cameraOnPause removes it so no initialization runs
     * after a pause.
     */
    private static final int MSG_CODE_INIT_CAMERA_SETTING_MEUN = 0;

    // The activity of camera
    private Activity mCameraActivity = null;

    // The listener of camera UI
    private CameraUIManager.CameraUIListener mCameraUIListener = null;

    // Camera configuration
    private CameraConfig mCameraConfig = null;

    // The panel of camera setting menu
    private CameraSettingMenuPanel mCameraSettingMenu = null;

    /**
     * Passed to CameraConfig.updateMenuSettingOptionList and to the panel's initialize; value 3
     * makes updateCameraSettingMenu and stopVideoRecording use the video flash option instead of
     * the picture flash option. It only affects parsing if it is set before the parse thread calls
     * parseCameraMenuConfig.
     */
    private int mCameraEntryType = 1;

    // Preference menu option group
    private PreferenceMenuOptionGroup mPreferenceOptionGroup = null;

    // Camera menu animation listener
    private PopUpWindowAnimationListener mAnimationListener = null;

    // animation for menus
    private Animation mMenuInAnimation = null;
    private Animation mMenuOutAnimation = null;

    // The thread to parse camera preference
    private ParseXmlThread mParseXmlThread = null;
    /**
     * Set by cameraOnPause and cleared by cameraOnResume; the parse thread and the handler both
     * read it to skip panel initialization while paused.
     */
    private boolean mCameraActivityPaused = false;
    /**
     * Set only in afterOpenCameraUpdateUI and cleared on pause; updateCameraSettingMenu does
     * nothing until it is true, so a panel initialized by the handler before the camera opens
     * stays unfilled until afterOpenCameraUpdateUI runs.
     */
    private boolean mCameraOpened = false;

    // Whether the diffused flash is supported, read from the camera config
    private boolean mDiffuedFlashSupport = false;

    /**
     * Monitor shared by the parse thread (wait), parseXmlEnd (notify) and ParseXmlThread.finish
     * (notify); each synchronizes on it because wait and notify require holding the monitor.
     */
    private Object mMenuSig = new Object();
    /**
     * Looked up lazily on the first resume and emptied and dropped in cameraOnDestroy.
     */
    private FrameLayout mMenuRootViewLayout = null;

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * this manager; messages from the parse thread therefore run initialization on that thread,
     * not on the worker.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_INIT_CAMERA_SETTING_MEUN:
                    // Initialze the setting menu panel
                    if (!mCameraActivityPaused) {
                        // The panel may already exist because afterOpenCameraUpdateUI initialized
                        // it first; this check keeps initialization from running twice.
                        if (mCameraSettingMenu == null) {
                            initializeCameraSettingMenu();
                        }
                    }
                    break;
                default:
                    break;
            }
        };
    };

    public CameraSettingMenuManager(Activity cameraActivity, CameraUIManager.CameraUIListener listener) {
        mCameraActivity = cameraActivity;
        mCameraUIListener = listener;
    }

    public void cameraOnCreate() {
        Log.v(TAG, "cameraOnCreate()");
        // The config must be read before the thread starts, since parseCameraMenuConfig uses it on
        // the worker thread.
        mCameraConfig = mCameraUIListener.getCameraConfig();

        mParseXmlThread = new ParseXmlThread();
        mParseXmlThread.start();

        // Fade-in from alpha 0 to 1 and fade-out from 1 to 0, each 300 ms, used by
        // PopUpAnimationListenerImpl.
        mMenuInAnimation = new AlphaAnimation(0f, 1f);
        mMenuInAnimation.setDuration(300);
        mMenuOutAnimation = new AlphaAnimation(1f, 0f);
        mMenuOutAnimation.setDuration(300);
        mAnimationListener = new PopUpAnimationListenerImpl();
    }

    public void cameraOnResume() {
        Log.v(TAG, "cameraOnResume()");

        mCameraActivityPaused = false;

        // Register popup window animation listener
        PopUpWindowManager.registerPopUpAnimationListener(mAnimationListener);

        // On the first resume the panel is usually still null because parsing or camera opening
        // has not finished.
        if (mCameraSettingMenu != null) {
            mCameraSettingMenu.updateAfterCameraResume();
        }
        if(mMenuRootViewLayout == null) {
            mMenuRootViewLayout = (FrameLayout) mCameraActivity.findViewById(R.id.camera_setting_menu_root);
        }
    }

    public void cameraOnPause() {
        Log.v(TAG, "cameraOnPause()");
        mCameraOpened = false;
        // Setting the paused flag and removing the pending message together keep the panel from
        // being initialized after a pause, even if the parse thread posted just before.
        mCameraActivityPaused = true;
        mHandler.removeMessages(MSG_CODE_INIT_CAMERA_SETTING_MEUN);

        if (mCameraSettingMenu != null) {
            mCameraSettingMenu.updateAfterCameraPause();

            // clear view's animation
            mCameraSettingMenu.clearAnimation();
            // Alpha is reset to 1 because showPopUpWindowEnd may have left the panel at 0;
            // clearing the animation alone does not restore it.
            mCameraSettingMenu.setAlpha(1.0f);
        }

        // Hide all popup windows without animation after camera pause
        PopUpWindowManager.hidePopUpWindowWithNoAnimation();
        PopUpWindowManager.resetPopUpWindow();

        // Unregister popup window animation listener
        PopUpWindowManager.unRegisterPopUpAnimationListener(mAnimationListener);
    }

    public void cameraOnDestroy() {
        Log.v(TAG, "cameraOnDestroy()");
        // finish wakes the thread if it is waiting, and join blocks until run returns, so the
        // worker cannot assign mPreferenceOptionGroup or post a message after the fields below are
        // cleared. Any exception from these calls is swallowed.
        if (mParseXmlThread != null) {
            try {
                mParseXmlThread.finish();
                mParseXmlThread.join();
                mParseXmlThread = null;
            } catch (Exception ex) {
            }
        }
        if (mCameraSettingMenu != null) {
            mCameraSettingMenu.release();
            mCameraSettingMenu = null;
        }
        if (mPreferenceOptionGroup != null) {
            mPreferenceOptionGroup.clear();
            mPreferenceOptionGroup = null;
        }
        if(mMenuRootViewLayout != null) {
            mMenuRootViewLayout.removeAllViews();
            mMenuRootViewLayout = null;
        }
        // References to the activity, listener and config are dropped so the manager holds nothing
        // after destroy.
        mCameraConfig = null;
        mCameraActivity = null;
        mCameraUIListener = null;
        mMenuInAnimation = null;
        mMenuOutAnimation = null;
        mAnimationListener = null;
    }

    /**
     * Returns false when no panel exists, leaving the back key to the caller.
     */
    public boolean onBackPressed() {
        if (mCameraSettingMenu != null) {
            return mCameraSettingMenu.onBackPressed();
        }
        return false;
    }

    public void afterOpenCameraUpdateUI() {
        // The flag is set first so updateCameraSettingMenu proceeds; if the option group is not
        // parsed yet, initializeCameraSettingMenu does nothing and the handler path initializes
        // and updates the panel later.
        mCameraOpened = true;
        if (mCameraSettingMenu != null) {
            updateCameraSettingMenu();
        } else {
            // Initialze the setting menu panel
            initializeCameraSettingMenu();
        }
    }

    public void startVideoRecording() {
        if (mCameraSettingMenu != null) {
            // With a camera id other than 0 and no diffused flash support the panel is hidden
            // during recording; otherwise the picture flash option is replaced by the enabled
            // video flash option and the background is made fully transparent (alpha byte 00).
            if ((mCameraUIListener.getCameraId() != 0)
                    && (!mDiffuedFlashSupport)) {
                mCameraSettingMenu.setVisibility(View.GONE);
            } else {
                mCameraSettingMenu.startVideoRecording();

                // Removal comes before adding, and addContainCameraSettingMenuOption also
                // refreshes the video flash items from the config for the current camera id.
                removeCameraSettingMenuOption("pref_camera_flashmode_key");
                addContainCameraSettingMenuOption("pref_camera_videoflashmode_key");
                enableCameraSettingMenuOption("pref_camera_videoflashmode_key", null);
                mCameraSettingMenu.setBackgroundColor(Color.parseColor("#00191919"));
            }
        }
    }

    public void stopVideoRecording() {
        if (mCameraSettingMenu != null) {
            // Visibility and the half-transparent background are restored in every case, undoing
            // both branches of startVideoRecording.
            mCameraSettingMenu.setVisibility(View.VISIBLE);
            mCameraSettingMenu.setBackgroundColor(Color.parseColor("#7f191919"));
            // Same condition as in startVideoRecording; in that case no flash option was swapped,
            // so nothing needs to be swapped back.
            if ((mCameraUIListener.getCameraId() != 0) && (!mDiffuedFlashSupport)) {
                // nothing...
            } else {
                // For entry type 3 updateCameraSettingMenu already removed the picture flash
                // option, so the video flash option stays and is only re-enabled.
                if (mCameraEntryType == 3) {
                    enableCameraSettingMenuOption("pref_camera_videoflashmode_key", null);
                } else {
                    // After stop video recording, switch back to the picture flash option
                    removeCameraSettingMenuOption("pref_camera_videoflashmode_key");
                    addContainCameraSettingMenuOption("pref_camera_flashmode_key");
                }
            }
            // set orientation after stop video recording
            mCameraSettingMenu.setOrientation(mCameraUIListener.getOrientation());
        }
    }

    public boolean getCameraSettingPopupState() {
        if (mCameraSettingMenu != null)
            return mCameraSettingMenu.getCameraSettingPopupState();
        else
            return false;
    }

    public void setCameraSettingMenuVisibility(int visibility) {
        if (mCameraSettingMenu != null)
            mCameraSettingMenu.setVisibility(visibility);
    }

    /**
     * Set entry type, after that the will load some special options
     *
     * @param type the entry type
     */
    public void setCameraEntryType(int type) {
        // Stored only; the panel receives it in initializeCameraSettingMenu and the config in
        // parseCameraMenuConfig, so a later change does not rebuild either.
        mCameraEntryType = type;
    }

    /**
     * Set orientation to let the camera setting menu rotate
     *
     * @param orientation the current orientation
     */
    public void setOrientation(int orientation) {
        if (mCameraSettingMenu != null) {
            mCameraSettingMenu.setOrientation(orientation);
        }
    }

    public void enableCameraSettingMenu(boolean enable, boolean ashed) {
        Log.v(TAG, "enableCameraSettingMenu(), enable: " + enable + ", ashed: " + ashed);
        if (mCameraSettingMenu != null) {
            mCameraSettingMenu.enableCameraSettingMenu(enable, ashed);
        }
    }

    public void disableCameraSettingMenuOption(String key, String disableItemValue) {
        if (mCameraSettingMenu != null) {
            mCameraSettingMenu.disableCameraSettingMenuOption(key, disableItemValue);
        }
    }

    public void disableCameraSettingMenuOptionItems(String key, String[] disableItemValues) {
        if (mCameraSettingMenu != null) {
            mCameraSettingMenu.disableCameraSettingMenuOptionItems(key, disableItemValues);
        }
    }

    public void enableCameraSettingMenuOption(String key, String enableItemValue) {
        if (mCameraSettingMenu != null) {
            mCameraSettingMenu.enableCameraSettingMenuOption(key, enableItemValue);
        }
    }

    public void enableCameraSettingMenuOptionItems(String key, String[] enableItemValues) {
        if (mCameraSettingMenu != null) {
            mCameraSettingMenu.enableCameraSettingMenuOptionItems(key, enableItemValues);
        }
    }

    public void addMenuOptionItems(String key, String... itemValues) {
        if (mCameraSettingMenu != null)
            mCameraSettingMenu.addMenuOptionItems(key, itemValues);
    }

    public void removeMenuOptionItems(String key, String... itemValues) {
        if (mCameraSettingMenu != null)
            mCameraSettingMenu.removeMenuOptionItems(key, itemValues);
    }

    /**
     * Only the video flash key gets its supported items refreshed, taken from the config for the
     * current camera id.
     */
    public void addContainCameraSettingMenuOption(String key) {
        if (mCameraSettingMenu != null) {
            mCameraSettingMenu.addContainMenuOption(key);
            if ("pref_camera_videoflashmode_key".equals(key)) {
                mCameraSettingMenu.updateSupportedOptionItems(
                        key,
                        mCameraConfig.getSupportedList("pref_camera_videoflashmode_key",
                                mCameraUIListener.getCameraId()));
            }
        }
    }

    public void removeCameraSettingMenuOption(String key) {
        if (mCameraSettingMenu != null) {
            mCameraSettingMenu.removeMenuOption(key, true);
        }
    }

    public void addNewOptionToMenuPanel(CameraMenuOptionInfo optionInfo) {
        if (mCameraSettingMenu != null) {
            mCameraSettingMenu.addNewOptionToMenuPanel(optionInfo);
        }
    }

    public void addNewOptionToMenuPanel(CameraMenuOptionInfo optionInfo, int index) {
        if (mCameraSettingMenu != null) {
            mCameraSettingMenu.addNewOptionToMenuPanel(optionInfo, index);
        }
    }

    public void addNewOptionToSettingMenu(CameraMenuOptionInfo optionInfo) {
        if (mCameraSettingMenu != null) {
            mCameraSettingMenu.addNewOptionToSettingMenu(optionInfo);
        }
    }

    public void addNewOptionToSettingMenu(CameraMenuOptionInfo optionInfo, int index) {
        if (mCameraSettingMenu != null) {
            mCameraSettingMenu.addNewOptionToSettingMenu(optionInfo, index);
        }
    }

    public void reloadSingleCameraSettingMenu(String key) {
        if (mCameraSettingMenu != null) {
            mCameraSettingMenu.reloadSingleCameraSettingMenu(key);
        }
    }

    public void reloadAllCameraSettingMenu() {
        if (mCameraSettingMenu != null) {
            mCameraSettingMenu.reloadAllCameraSettingMenu();
        }
    }

    /**
     * Called from the handler and from afterOpenCameraUpdateUI; it does nothing until the parse
     * thread has built the option group, then initializes the layout's panel and runs
     * updateCameraSettingMenu, which itself waits for the camera to be opened.
     */
    private void initializeCameraSettingMenu() {
        Log.v(TAG, "initializeCameraSettingMenu(), mPreferenceOptionGroup: " + mPreferenceOptionGroup);
        if (mPreferenceOptionGroup != null) {
            mCameraSettingMenu = (CameraSettingMenuPanel) mCameraActivity.findViewById(R.id.oppo_setting_bar);
            mCameraSettingMenu.initialize(mCameraUIListener, mPreferenceOptionGroup, mCameraEntryType);

            updateCameraSettingMenu();
        }
    }

    /**
     * Refreshes only the storage items; requestLayout makes the panel measure again after its item
     * list changes.
     */
    public void updateStoragePlaceOption() {
        Log.v(TAG, "updateStoragePlaceOption()");
        if (mCameraSettingMenu != null) {
            mCameraSettingMenu.updateSupportedOptionItems("pref_camera_storage_key",
                    Storage.getSupportedStorage());
            mCameraSettingMenu.requestLayout();
        }
    }

    /**
     * Runs only with both a panel and an opened camera. The whole menu is reloaded first, then
     * each key's supported items are set from the parameter manager, Storage and CameraConfig,
     * then the mirror, flash and ASD options are adjusted.
     */
    private void updateCameraSettingMenu() {
        Log.v(TAG, "updateCameraSettingMenu(), mCameraConfig: " + mCameraConfig);
        if ((mCameraSettingMenu != null) && mCameraOpened) {
            mCameraSettingMenu.reloadAllCameraSettingMenu();

            // Update the main options
            ParameterManagerInterface parameterManager = mCameraUIListener.getParameterManager();
            // Update WhiteBalance for main menu panel
            mCameraSettingMenu.updateSupportedOptionItems("pref_camera_whitebalance_key",
                    parameterManager.getSupportedWhiteBalance());

            // Update the supporting flash mode
            List<String> supportedFlashModeList = parameterManager.getSupportedFlashModes();
            // A null or empty flash list becomes a list holding only "off"; for example,
            // getSupportedFlashModes returning null yields ["off"], so the flash option always has
            // at least one item when this list is used.
            if ((supportedFlashModeList == null) || (supportedFlashModeList.size() == 0)) {
                if (supportedFlashModeList == null) {
                    supportedFlashModeList = new ArrayList<String>();
                }
                supportedFlashModeList.add("off");
            }
            // Update the supporting scene mode
            mCameraSettingMenu.updateSupportedOptionItems("pref_camera_scenemode_key",
                    parameterManager.getSupportedSceneModes());

            // Update the cameraId
            mCameraSettingMenu.updateSupportedOptionItems("pref_camera_id_key",
                    parameterManager.getTotalCameraId());

            mCameraSettingMenu.updateSupportedOptionItems("pref_camera_storage_key",
                    Storage.getSupportedStorage());

            // Without a config the picture size, recording mode and flash lists are left as
            // reloaded, and mDiffuedFlashSupport keeps its previous value.
            if (mCameraConfig != null) {
                mCameraSettingMenu.updateSupportedOptionItems("pref_camera_picturesize_key",
                        mCameraConfig.getSupportedList("pref_camera_picturesize_key",
                                mCameraUIListener.getCameraId()));
                mCameraSettingMenu.updateSupportedOptionItems("pref_rec_mode_key",
                        mCameraConfig.getSupportedList("pref_rec_mode_key",
                                mCameraUIListener.getCameraId()));
                // Boolean.parseBoolean gives true only for "true" ignoring case; null or any other
                // value gives false.
                mDiffuedFlashSupport = Boolean.parseBoolean(mCameraConfig
                        .getConfigValue("camera_diffused_flash"));
                // With diffused flash support the flash items come from the config for this camera
                // id; otherwise from the parameter manager list prepared above.
                if (mDiffuedFlashSupport) {
                    mCameraSettingMenu.updateSupportedOptionItems("pref_camera_flashmode_key",
                            mCameraConfig.getSupportedList("pref_camera_flashmode_key",
                                    mCameraUIListener.getCameraId()));
                } else {
                    mCameraSettingMenu.updateSupportedOptionItems("pref_camera_flashmode_key",
                            supportedFlashModeList);
                }
            }
            // Add mirror option
            mCameraSettingMenu.addContainMenuOption("pref_mirror_key");
            // On camera id 0 only the "off" item of the mirror option is disabled; other ids
            // enable the whole option again.
            if ((mCameraUIListener.getCameraId() == 0)) {
                disableCameraSettingMenuOption("pref_mirror_key", "off");
            } else {
                // For reload menu option panel
                enableCameraSettingMenuOption("pref_mirror_key", null);
            }
            // Entry type 3 drops the picture flash option and fills the video flash option: camera
            // 0 from the config, other cameras from the parameter manager's flash list.
            if (mCameraEntryType == 3) {
                removeCameraSettingMenuOption("pref_camera_flashmode_key");
                if ((mCameraUIListener.getCameraId() == 0)) {
                mCameraSettingMenu.updateSupportedOptionItems("pref_camera_videoflashmode_key",
                        mCameraConfig.getSupportedList("pref_camera_videoflashmode_key",
                                mCameraUIListener.getCameraId()));

                } else {
                    mCameraSettingMenu.updateSupportedOptionItems("pref_camera_videoflashmode_key",
                            supportedFlashModeList);
                }
            } else {
                // Other entry types hide the video flash option until startVideoRecording adds it
                // back.
                removeCameraSettingMenuOption("pref_camera_videoflashmode_key");
            }
            // The "off" item of the ASD mode option is disabled on every update.
            mCameraSettingMenu.disableCameraSettingMenuOption("pref_camera_asd_mode_key", "off");

            mCameraSettingMenu.setVisibility(View.VISIBLE);
            mCameraSettingMenu.setOrientation(mCameraUIListener.getOrientation());
            // The listener is told only after all option lists, visibility and orientation are
            // set.
            mCameraUIListener.onUpdateCameraSettingMenu();
        }
        Log.v(TAG, "updateCameraSettingMenu(), end");
    }

    /**
     * The parse thread checks getParseXmlEnd under the same lock before waiting, so a notify sent
     * before it waits is not needed as long as that flag is already true by then.
     */
    public void parseXmlEnd() {
        Log.v(TAG, "parseXmlEnd()");
        try {
            // Notify parse thread
            synchronized (mMenuSig) {
                mMenuSig.notify();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Runs on the parse thread. The config is first updated for the entry type and the group is
     * then built from R.xml.camera_preferences with that config; the result in
     * mPreferenceOptionGroup is later read by initializeCameraSettingMenu on the handler's thread.
     */
    private void parseCameraMenuConfig() {
        long time = System.currentTimeMillis();
        // Update the camera menu config according to the entry type
        mCameraConfig.updateMenuSettingOptionList(mCameraEntryType);

        // Parse menu option from camera_preferences.xml
        mPreferenceOptionGroup = new PreferenceMenuOptionGroup(mCameraActivity,
                R.xml.camera_preferences, mCameraConfig);
        Log.v(TAG, "parseCameraMenuConfig(), use time: " + (System.currentTimeMillis() - time));
    }

    /**
     * Callable from any thread; the view change is posted to the UI thread because the panel is a
     * view.
     */
    public void updateSurfaceTexture(final Camera.Size previewSize) {
        mCameraActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changeUiAccordingToPreviewSize(previewSize);
            }
        });
    }

    private void changeUiAccordingToPreviewSize(Camera.Size previewSize) {
        if (mCameraSettingMenu != null) {
            boolean isLargerThan4To3;
            // Width is divided as a double, so for 1920x1080 the ratio 1.778 minus 1.333 is 0.444,
            // above 0.02, giving true; for 640x480 the difference is 0, giving false.
            isLargerThan4To3 = (previewSize.width / (double) previewSize.height) -
                    (double) 4 / 3 > 0.02 ?
                    true : false;
            Log.v(TAG, "changeUiAccordingToPreviewSize,largerThan4To3:" + isLargerThan4To3);
            if (isLargerThan4To3) {
                // Both branches clear the background drawable; only previews wider than 4:3 get
                // the half-transparent color.
                mCameraSettingMenu.setBackground(null);
                mCameraSettingMenu.setBackgroundColor(Color.parseColor("#7f191919"));
            } else {
                mCameraSettingMenu.setBackground(null);
            }
        }
    }

    public int getCameraSettingUIBottom() {
        // Returns 0 when no panel exists.
        return (mCameraSettingMenu != null) ? mCameraSettingMenu.getBottom() : 0;
    }

    // The listener of camera menu pop-up window animation
    private class PopUpAnimationListenerImpl implements PopUpWindowAnimationListener {
        /**
         * Each callback reacts only to "pref_camera_setting_key" while a panel exists, and clears
         * any running fade before starting or ending another.
         */
        @Override
        public void showPopUpWindowBegin(String key) {
            if (("pref_camera_setting_key".equals(key))
                    && (mCameraSettingMenu != null)) {
                Log.v(TAG, "showPopUpWindowBegin(), Key: pref_camera_setting_key");
                mCameraSettingMenu.clearAnimation();
                // The fade-out does not keep its end state, so showPopUpWindowEnd sets alpha 0 to
                // keep the panel hidden while the popup is shown.
                mCameraSettingMenu.startAnimation(mMenuOutAnimation);
            }
        }

        @Override
        public void showPopUpWindowEnd(String key) {
            if (("pref_camera_setting_key".equals(key))
                    && (mCameraSettingMenu != null)) {
                Log.v(TAG, "showPopUpWindowEnd(), Key: pref_camera_setting_key");
                mCameraSettingMenu.clearAnimation();
                mCameraSettingMenu.setAlpha(0f);
            }
        }

        @Override
        public void hidePopUpWindowBegin(String key) {
            if (("pref_camera_setting_key".equals(key))
                    && (mCameraSettingMenu != null)) {
                Log.v(TAG, "hidePopUpWindowBegin(), Key: pref_camera_setting_key");
                mCameraSettingMenu.clearAnimation();
                // Alpha goes back to 1 before the fade-in because showPopUpWindowEnd left it at 0;
                // otherwise the fade-in would run on an invisible view.
                mCameraSettingMenu.setAlpha(1f);
                mCameraSettingMenu.startAnimation(mMenuInAnimation);
            }

        }

        @Override
        public void hidePopUpWindowEnd(String key) {
            if (("pref_camera_setting_key".equals(key))
                    && (mCameraSettingMenu != null)) {
                Log.v(TAG, "hidePopUpWindowEnd(), Key: pref_camera_setting_key");
                mCameraSettingMenu.clearAnimation();
                // Makes the panel fully visible even if the fade-in was cut short.
                mCameraSettingMenu.setAlpha(1f);
            }
        }
    }

    // Thread to parse camera_preferences.xml to infalte PreferenceMenuOptionGroup
    private class ParseXmlThread extends Thread {

        /**
         * Set by finish under mMenuSig and read by run to end the wait loop and to skip parsing.
         */
        private boolean mThreadStop = false;

        public ParseXmlThread() {
            mThreadStop = false;
        }

        @Override
        public void run() {
            // Each pass holds the lock, waits while parsing has not ended, and rechecks after any
            // wake or interrupt; the loop leaves by break once parsing has ended or when finish
            // sets the stop flag.
            while (!mThreadStop) {
                synchronized (mMenuSig) {
                    if (!mCameraUIListener.getParseXmlEnd()) {
                        try {
                            mMenuSig.wait();
                            Log.v(TAG, "ParseXmlThread, wait.......");
                        } catch (InterruptedException e) {
                        }
                    } else {// no need wait
                        break;
                    }
                }// end for sync
            }// end of while(!mThreadStop)
            // Parsing and posting happen only when the loop ended because parsing finished; after
            // finish the thread just logs and returns.
            if (!mThreadStop) {
                parseCameraMenuConfig();

                // If the activity has been paused, do not send the init message
                if (!mCameraActivityPaused) {
                    // Any pending copy is removed first so at most one initialization message is
                    // queued.
                    mHandler.removeMessages(MSG_CODE_INIT_CAMERA_SETTING_MEUN);
                    // Initialze the setting menu panel in UI thread
                    mHandler.sendEmptyMessage(MSG_CODE_INIT_CAMERA_SETTING_MEUN);
                }
            } else {
                Log.v(TAG, "ParseXmlThread, stop.......");
            }
        }

        /**
         * Setting the flag and notifying under the lock wakes a waiting run so its loop sees the
         * stop; if the thread has already left the loop, parsing still completes and the join in
         * cameraOnDestroy waits for it.
         */
        public void finish() {
            try {
                synchronized (mMenuSig) {
                    mThreadStop = true;
                    mMenuSig.notify();
                }
            } catch (Exception ex) {
            }
        }
    }// end of class ParseXmlThread

}
