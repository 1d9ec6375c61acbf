/*
 * Connects the camera activity's lifecycle to the mode menu panel in its layout, forwarding pause,
 * resume, destroy, orientation, enabling and option changes to it. The panel is looked up only in
 * initializeCameraModeMenu, so every forwarding call made before that does nothing through its
 * null check. setCameraEntryType must run before initialization to change which modes are kept.
 * After cameraOnDestroy, the activity and listener are cleared, so initialization cannot run again
 * on this instance.
 */
package com.oppo.camera.ui.menu.mode;

import android.app.Activity;
import android.util.Log;

import com.oppo.camera.CameraConstant;
import com.oppo.camera.R;
import com.oppo.camera.ui.CameraUIManager;
import com.oppo.camera.ui.menu.OptionItemInfo;
import com.oppo.camera.ui.menu.PopUpWindowManager;

import java.util.ArrayList;

public class CameraModeMenuManager implements CameraConstant {
    private static final String TAG = CameraModeMenuManager.class.getSimpleName();

    private Activity mCameraActivity = null;
    private boolean mCameraActivityPaused = false;
    private CameraUIManager.CameraUIListener mCameraUIListener = null;
    /**
     * Defaults to 1, which passes the whole list to the panel. Only 1 and 2 build the menu; any
     * other value makes initializeCameraModeMenu do nothing.
     */
    private int mCameraEntryType = 1;

    // Camera Mode Menu View
    private CameraModeMenuPanel mCameraModeMenuPanel = null;

    public CameraModeMenuManager(Activity activity, CameraUIManager.CameraUIListener cameraUIListener) {
        mCameraActivity = activity;
        mCameraUIListener = cameraUIListener;
    }

    public void cameraOnCreate() {
        Log.v(TAG, "cameraOnCreate()");
    }

    public void cameraOnResume() {
        Log.v(TAG, "cameraOnResume()");
        if (mCameraModeMenuPanel != null) {
            mCameraModeMenuPanel.updateAfterCameraResume();
        }
    }

    public void cameraOnPause() {
        Log.v(TAG, "cameraOnPause()");

        // Open popups are closed at once and reset through the static PopUpWindowManager before
        // the panel is told of the pause.
        PopUpWindowManager.hidePopUpWindowWithNoAnimation();
        PopUpWindowManager.resetPopUpWindow();

        if (mCameraModeMenuPanel != null) {
            mCameraModeMenuPanel.updateAfterCameraPause();
        }
    }

    public void cameraOnDestroy() {
        Log.v(TAG, "cameraOnDestroy()");

        if (mCameraModeMenuPanel != null) {
            mCameraModeMenuPanel.release();
            mCameraModeMenuPanel = null;
        }

        mCameraActivity = null;
        mCameraUIListener = null;
    }

    public void initializeCameraModeMenu(ArrayList<OptionItemInfo> optionItemInfoList) {
        if (mCameraEntryType == 1) {
            if (mCameraModeMenuPanel == null) {
                // The activity layout must contain a CameraModeMenuPanel with id mode_setting_bar.
                // The UI listener is handed over only when the panel is first looked up.
                mCameraModeMenuPanel = (CameraModeMenuPanel)mCameraActivity.findViewById(R.id.mode_setting_bar);
                mCameraModeMenuPanel.setCameraUIListener(mCameraUIListener);
            }
            mCameraModeMenuPanel.initializeModeMenu(optionItemInfoList);
        } else if (mCameraEntryType == 2) {
            if (mCameraModeMenuPanel == null) {
                mCameraModeMenuPanel = (CameraModeMenuPanel)mCameraActivity.findViewById(R.id.mode_setting_bar);
                mCameraModeMenuPanel.setCameraUIListener(mCameraUIListener);
            }

            // Only the common and beauty modes are kept for this entry type
            ArrayList<OptionItemInfo> tmpList = new ArrayList<OptionItemInfo>();
            // Null entries are skipped, so they are neither kept nor released.
            for (OptionItemInfo optionItemInfo : optionItemInfoList) {
                if (optionItemInfo != null) {
                    if ("common".equals(optionItemInfo.getItemValue())
                            || "beauty".equals(optionItemInfo.getItemValue())) {
                        tmpList.add(optionItemInfo);
                    } else {
                        // Modes that are dropped are released here because they never reach the
                        // panel.
                        optionItemInfo.release();
                    }
                }
            }
            // The caller's list is emptied in place; reassigning the parameter changes only the
            // local reference. Example: [common, video, beauty] releases video, leaves the
            // caller's list empty and gives the panel [common, beauty].
            optionItemInfoList.clear();
            optionItemInfoList = tmpList;
            // When no mode survives, the panel is not initialized, so the menu stays unbuilt.
            if (optionItemInfoList.size() > 0) {
                mCameraModeMenuPanel.initializeModeMenu(optionItemInfoList);
            }
        }
    }

    public void setCameraModeMenuVisibility(int visibility) {
        if (mCameraModeMenuPanel != null) {
            mCameraModeMenuPanel.setVisibility(visibility);
        }
    }

    public void setCameraEntryType(int cameraEntryType) {
        // Read only by initializeCameraModeMenu, so a change after initialization does not alter
        // the built menu.
        mCameraEntryType = cameraEntryType;
    }

    public void setOrientation(int orientation) {
        if (mCameraModeMenuPanel != null) {
            mCameraModeMenuPanel.setOrientation(orientation);
        }
    }

    public void enableCameraModeMenu(boolean enabled, boolean needAshed) {
        if (mCameraModeMenuPanel != null) {
            mCameraModeMenuPanel.enableCameraModeMenu(enabled, needAshed);
        }
    }

    public void disableCameraModeMenuOptions(String[] disableCameraModeNames) {
        if (mCameraModeMenuPanel != null) {
            mCameraModeMenuPanel.disableCameraModeMenuOptions(disableCameraModeNames);
        }
    }

    public void enableCameraModeMenuOptions(String[] enableCameraModeNames) {
        if (mCameraModeMenuPanel != null) {
            mCameraModeMenuPanel.enableCameraModeMenuOptions(enableCameraModeNames);
        }
    }

    public void addNewCameraMode(OptionItemInfo optionItemInfo) {
        if (mCameraModeMenuPanel != null) {
            mCameraModeMenuPanel.addNewCameraMode(optionItemInfo);
        }
    }

    public void addNewCameraMode(OptionItemInfo optionItemInfo, int index) {
        if (mCameraModeMenuPanel != null) {
            mCameraModeMenuPanel.addNewCameraMode(optionItemInfo, index);
        }
    }

    public void removeCameraMode(String optionKey) {
        if (mCameraModeMenuPanel != null) {
            mCameraModeMenuPanel.removeCameraMode(optionKey);
        }
    }

    public void reloadCameraModeMenu() {
        if (mCameraModeMenuPanel != null) {
            mCameraModeMenuPanel.reloadCameraModeMenu();
        }
    }

}
