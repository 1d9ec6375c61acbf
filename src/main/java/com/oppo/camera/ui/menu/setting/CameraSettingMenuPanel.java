package com.oppo.camera.ui.menu.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.oppo.camera.CameraProcessManager;
import com.oppo.camera.ui.CameraConfig;
import com.oppo.camera.ui.CameraUIManager;
import com.oppo.camera.ui.menu.CameraMenuOption;
import com.oppo.camera.ui.menu.CameraMenuOptionEntity;
import com.oppo.camera.ui.menu.CameraMenuOptionInfo;
import com.oppo.camera.ui.menu.MenuOptionItem;
import com.oppo.camera.ui.menu.PreferenceMenuOptionGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings bar: one indicator per option of the config's menu panel list (the camera switcher
 * for the camera id, an anchored drop-down for the others), then the "more settings" indicator
 * holding the options of the config's menu setting list. Key-based calls go to the indicator that
 * owns the key.
 */
public class CameraSettingMenuPanel extends LinearLayout implements
        CameraMenuOptionEntity.CameraMenuOptionEntityListener {
    private static final String TAG = "CameraSettingMenuPanel";
    private static final String KEY_CAMERA_ID = "pref_camera_id_key";

    private CameraUIManager.CameraUIListener mCameraUIListener = null;
    private SettingOptionIndicator mSettingOptionIndicator = null;
    private final ArrayList<CameraMenuOption> mMenuOptions = new ArrayList<CameraMenuOption>();
    private boolean mMenuEnabled = true;

    public CameraSettingMenuPanel(Context context, AttributeSet attrs) {
        // LinearLayout's default horizontal orientation lines the indicators up; setOrientation(int)
        // below is the device orientation.
        super(context, attrs);
    }

    /** Each indicator gets an equal share of the bar. */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
    }

    public void initialize(CameraUIManager.CameraUIListener listener, PreferenceMenuOptionGroup group,
            int entryType) {
        Log.v(TAG, "initialize(), entryType: " + entryType);
        mCameraUIListener = listener;
        CameraConfig config = listener.getCameraConfig();
        List<CameraMenuOptionInfo> settingInfos = new ArrayList<CameraMenuOptionInfo>();
        List<String> settingKeys = config.getMenuSettingOptionList();
        if (settingKeys != null) {
            for (String key : settingKeys) {
                CameraMenuOptionInfo info = group.findMenuOptionInfo(key);
                if (info != null) {
                    settingInfos.add(info);
                }
            }
        }
        mSettingOptionIndicator = new SettingOptionIndicator(getContext(), this);
        mSettingOptionIndicator.initializeMenuSettingIndicator(settingInfos);

        // The "more settings" indicator takes the place of its key in the panel list, else the end.
        List<String> panelKeys = config.getMenuPanelOptionList();
        if (panelKeys != null) {
            for (String key : panelKeys) {
                CameraMenuOptionInfo info = group.findMenuOptionInfo(key);
                if (mSettingOptionIndicator.getOptionKey().equals(key)) {
                    addMenuOption(mSettingOptionIndicator, mMenuOptions.size());
                } else if (info != null) {
                    addMenuOption(KEY_CAMERA_ID.equals(key)
                            ? new MenuSwitchCameraIndicator(getContext(), info, this)
                            : new CameraMenuIndicator(getContext(), info, this), mMenuOptions.size());
                }
            }
        }
        if (!mMenuOptions.contains(mSettingOptionIndicator)) {
            addMenuOption(mSettingOptionIndicator, mMenuOptions.size());
        }
    }

    private void addMenuOption(CameraMenuOption option, int index) {
        index = Math.max(0, Math.min(index, mMenuOptions.size()));
        option.initCameraMenuOptionView(MenuOptionItem.ITEM_TYPE_ROTATION_ICON_TEXT);
        int childCount = getChildCount();
        option.addItemViewToParent(this);
        mMenuOptions.add(index, option);
        // The item view was appended; it moves to the option's place so the views keep its order.
        if (getChildCount() > childCount && index < childCount) {
            View itemView = getChildAt(childCount);
            removeViewAt(childCount);
            addView(itemView, index);
        }
    }

    public void updateAfterCameraResume() {
        for (CameraMenuOption option : mMenuOptions) {
            option.updateAfterCameraResume();
        }
    }

    public void updateAfterCameraPause() {
        for (CameraMenuOption option : mMenuOptions) {
            option.updateAfterCameraPause();
        }
    }

    public void release() {
        for (CameraMenuOption option : mMenuOptions) {
            option.release();
        }
        mMenuOptions.clear();
        mSettingOptionIndicator = null;
        removeAllViews();
        mCameraUIListener = null;
    }

    public boolean onBackPressed() {
        for (CameraMenuOption option : mMenuOptions) {
            if (option.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    /** Closes the open popups; the manager then swaps the flash options. */
    public void startVideoRecording() {
        for (CameraMenuOption option : mMenuOptions) {
            option.hidePopUpWindowWithNoAnimation();
        }
    }

    public void setOrientation(int orientation) {
        for (CameraMenuOption option : mMenuOptions) {
            option.setOrientation(orientation, true);
        }
    }

    public boolean getCameraSettingPopupState() {
        for (CameraMenuOption option : mMenuOptions) {
            if (option.getPopUpWindowState()) {
                return true;
            }
        }
        return false;
    }

    public void enableCameraSettingMenu(boolean enable, boolean ashed) {
        mMenuEnabled = enable;
        for (CameraMenuOption option : mMenuOptions) {
            option.setViewEnabled(enable, ashed);
        }
    }

    public void disableCameraSettingMenuOption(String key, String disableItemValue) {
        for (CameraMenuOption option : mMenuOptions) {
            if (option.disableMenuOption(key, disableItemValue)) {
                return;
            }
        }
    }

    public void disableCameraSettingMenuOptionItems(String key, String[] disableItemValues) {
        for (CameraMenuOption option : mMenuOptions) {
            if (option.disableMenuOptionItems(key, disableItemValues)) {
                return;
            }
        }
    }

    public void enableCameraSettingMenuOption(String key, String enableItemValue) {
        for (CameraMenuOption option : mMenuOptions) {
            if (option.enableMenuOption(key, enableItemValue)) {
                return;
            }
        }
    }

    public void enableCameraSettingMenuOptionItems(String key, String[] enableItemValues) {
        for (CameraMenuOption option : mMenuOptions) {
            if (option.enableMenuOptionItems(key, enableItemValues)) {
                return;
            }
        }
    }

    public void addMenuOptionItems(String key, String... itemValues) {
        for (CameraMenuOption option : mMenuOptions) {
            if (option.addMenuOptionItems(key, itemValues)) {
                return;
            }
        }
    }

    public void removeMenuOptionItems(String key, String... itemValues) {
        for (CameraMenuOption option : mMenuOptions) {
            if (option.removeMenuOptionItems(key, itemValues)) {
                return;
            }
        }
    }

    public void addContainMenuOption(String key) {
        for (CameraMenuOption option : mMenuOptions) {
            if (option.addContainMenuOption(key, View.VISIBLE)) {
                requestLayout();
                return;
            }
        }
    }

    /** With hideNow the indicator that owns the key goes at once, not at its next update. */
    public void removeMenuOption(String key, boolean hideNow) {
        for (CameraMenuOption option : mMenuOptions) {
            if (option.removeMenuOption(key)) {
                if (hideNow && key.equals(option.getOptionKey())) {
                    option.setVisibility(View.GONE);
                }
                requestLayout();
                return;
            }
        }
    }

    public void updateSupportedOptionItems(String key, List<String> supportedValues) {
        for (CameraMenuOption option : mMenuOptions) {
            if (option.updateSupportedOptionItems(key, supportedValues)) {
                return;
            }
        }
    }

    public void addNewOptionToMenuPanel(CameraMenuOptionInfo optionInfo) {
        addNewOptionToMenuPanel(optionInfo, mMenuOptions.size());
    }

    public void addNewOptionToMenuPanel(CameraMenuOptionInfo optionInfo, int index) {
        if (optionInfo != null) {
            addMenuOption(new CameraMenuIndicator(getContext(), optionInfo, this), index);
        }
    }

    public void addNewOptionToSettingMenu(CameraMenuOptionInfo optionInfo) {
        if (mSettingOptionIndicator != null) {
            mSettingOptionIndicator.addNewOptionToSettingMenu(optionInfo);
        }
    }

    public void addNewOptionToSettingMenu(CameraMenuOptionInfo optionInfo, int index) {
        if (mSettingOptionIndicator != null) {
            mSettingOptionIndicator.addNewOptionToSettingMenu(optionInfo, index);
        }
    }

    public void reloadSingleCameraSettingMenu(String key) {
        for (CameraMenuOption option : mMenuOptions) {
            if (option.reloadPreference(key)) {
                return;
            }
        }
    }

    public void reloadAllCameraSettingMenu() {
        for (CameraMenuOption option : mMenuOptions) {
            option.reloadPreference();
        }
    }

    @Override
    public void getGaussianBlurBitmap(CameraProcessManager.GaussianBlurAvailableListener listener) {
        mCameraUIListener.getGaussianBlurBitmap(listener);
    }

    @Override
    public void onRotateCameraIdClicked() {
        mCameraUIListener.onRotateCameraIdClicked();
    }

    @Override
    public int getOrientation() {
        return mCameraUIListener.getOrientation();
    }

    @Override
    public int getCameraId() {
        return mCameraUIListener.getCameraId();
    }

    @Override
    public boolean onMenuButtonClick(String keyValue) {
        return mCameraUIListener.onMenuButtonClick(keyValue);
    }

    @Override
    public CameraConfig getCameraConfig() {
        return mCameraUIListener.getCameraConfig();
    }

    @Override
    public boolean getMenuPanelEnable() {
        return mMenuEnabled;
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return mCameraUIListener.getSharedPreferences();
    }
}
