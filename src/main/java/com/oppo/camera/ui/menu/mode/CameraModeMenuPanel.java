/*
 * A LinearLayout that hosts the single camera mode indicator and serves as that indicator's entity
 * listener. It answers the indicator's queries for preferences, camera id, config and orientation
 * through the camera UI listener, and reports its own enabled flag. initializeModeMenu builds the
 * indicator once, from the first valid list. Every later manager call is forwarded to the
 * indicator only if it exists. setCameraUIListener must be called before the indicator queries the
 * panel, because the delegating getters use the listener without a null check.
 */
package com.oppo.camera.ui.menu.mode;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.oppo.camera.CameraProcessManager;
import com.oppo.camera.R;
import com.oppo.camera.ui.CameraConfig;
import com.oppo.camera.ui.CameraUIManager;
import com.oppo.camera.ui.CameraUITool;
import com.oppo.camera.ui.menu.CameraMenuOptionEntity;
import com.oppo.camera.ui.menu.CameraMenuOptionInfo;
import com.oppo.camera.ui.menu.OptionItemInfo;

import java.util.ArrayList;

public class CameraModeMenuPanel extends LinearLayout implements CameraMenuOptionEntity.CameraMenuOptionEntityListener {
    private static final String TAG = CameraModeMenuPanel.class.getSimpleName();

    /**
     * Set by enableCameraModeMenu and read back by the indicator through getMenuPanelEnable; it
     * starts as true.
     */
    private boolean mEnabled = true;

    // Camera UI listener
    private CameraUIManager.CameraUIListener mCameraUIListener = null;

    // Indicator item
    private CameraModeMenuIndicator mCameraModeMenuIndicator = null;

    private Context mContext = null;

    private int mModeIndicatorMarginRight = 0;

    public CameraModeMenuPanel(Context context) {
        super(context);
        mContext = context;
    }

    public CameraModeMenuPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * The super method is not called, so the LinearLayout's own orientation never changes here;
     * the value goes only to the indicator.
     */
    @Override
    public void setOrientation(int orientation) {
        if (mCameraModeMenuIndicator != null) {
            mCameraModeMenuIndicator.setOrientation(orientation, true);
        }
    }

    public void setCameraUIListener(CameraUIManager.CameraUIListener cameraUIListener) {
        mCameraUIListener = cameraUIListener;
    }

    public void initializeModeMenu(ArrayList<OptionItemInfo> modeItemInfos) {
        // A null or empty list leaves the menu unbuilt.
        if (modeItemInfos == null || modeItemInfos.size() <= 0) {
            Log.v(TAG, "initializeModeMenu(), modeItemInfos is null.");
            return;
        }

        for (OptionItemInfo mode : modeItemInfos) {
            // One invalid item cancels the whole initialization, so no indicator is built from a
            // partly valid list.
            if (!CameraUITool.checkOptionItemInfo(mode)) {
                Log.v(TAG, "initializeModeMenu(), modeItemInfos mode is Error.");
                return;
            }
        }

        Log.v(TAG, "initializeModeMenu(), modeItemInfos size: " + modeItemInfos.size());
        // Only the first valid list builds the indicator; later calls pass their checks but change
        // nothing.
        if (mCameraModeMenuIndicator == null) {
            CameraMenuOptionInfo modeMenuOptionInfo = new CameraMenuOptionInfo();
            // Disable and enable calls later pass this key back through the indicator's
            // getOptionKey.
            modeMenuOptionInfo.setOptionKey("pref_camera_mode_key");
            modeMenuOptionInfo.setOptionTitle(mContext.getResources().getString(R.string.pref_camera_mode_title));
            modeMenuOptionInfo.setOptionOnOff(false);
            modeMenuOptionInfo.setOptionItems(modeItemInfos);
            String defaultValue;
            // The first item's value is the default. Example: [common, beauty] gives "common".
            defaultValue = modeItemInfos.get(0).getItemValue();
            modeMenuOptionInfo.setOptionDefaultValue(defaultValue);

            mModeIndicatorMarginRight = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.menu_mode_indicator_magin_right);

            mCameraModeMenuIndicator = new CameraModeMenuIndicator(mContext, modeMenuOptionInfo, this);
            mCameraModeMenuIndicator.setVisibility(View.VISIBLE);
            // The indicator places its own item view into this panel.
            mCameraModeMenuIndicator.addItemViewToParent(this);
        }
    }

    public void updateAfterCameraResume() {
        Log.v(TAG, "updateAfterCameraResume(), mCameraModeMenuIndicator: " + mCameraModeMenuIndicator);
        if (mCameraModeMenuIndicator != null) {
            mCameraModeMenuIndicator.updateAfterCameraResume();
        }
    }

    public void updateAfterCameraPause() {
        Log.v(TAG, "updateAfterCameraPause()");
        if (mCameraModeMenuIndicator != null) {
            mCameraModeMenuIndicator.updateAfterCameraPause();
        }
    }

    /**
     * An empty body stops LinearLayout from positioning the children in this layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Hiding the panel also closes the indicator's popup; showing it again does not reopen the
        // popup.
        if (mCameraModeMenuIndicator != null && visibility != View.VISIBLE) {
            mCameraModeMenuIndicator.hidePopUpWindow();
        }
    }

    public void enableCameraModeMenu(boolean enable, boolean needAshed) {
        mEnabled = enable;
        if (mCameraModeMenuIndicator != null) {
            mCameraModeMenuIndicator.setViewEnabled(enable, needAshed);
        }
    }

    public void disableCameraModeMenuOptions(String[] disableCameraModeNames) {
        if (mCameraModeMenuIndicator != null) {
            mCameraModeMenuIndicator.disableMenuOptionItems(mCameraModeMenuIndicator.getOptionKey(),
                    disableCameraModeNames);
        }
    }

    public void enableCameraModeMenuOptions(String[] enableCameraModeNames) {
        if (mCameraModeMenuIndicator != null) {
            mCameraModeMenuIndicator.enableMenuOptionItems(mCameraModeMenuIndicator.getOptionKey(),
                    enableCameraModeNames);
        }
    }

    public void addNewCameraMode(OptionItemInfo optionItemInfo) {
        if (mCameraModeMenuIndicator != null) {
        }
    }

    public void addNewCameraMode(OptionItemInfo optionItemInfo, int index) {
        if (mCameraModeMenuIndicator != null) {
        }
    }

    public void removeCameraMode(String modeName) {
        if (mCameraModeMenuIndicator != null) {
        }
    }

    public void reloadCameraModeMenu() {
        if (mCameraModeMenuIndicator != null) {
            mCameraModeMenuIndicator.reloadPreference();
        }
    }

    public void release() {
        Log.v(TAG, "release()");
        if (mCameraModeMenuIndicator != null) {
            // The indicator is dropped and its views are removed, but the indicator is not
            // released here. Clearing the listener afterwards leaves the delegating getters
            // unusable.
            mCameraModeMenuIndicator = null;
        }
        removeAllViews();

        mContext = null;
        mCameraUIListener = null;
    }

    // CameraMenuOptionEntityListener

    @Override
    public boolean onMenuButtonClick(final String indicatorKey) {
        // Always reports the click as handled and ignores the key.
        return true;
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        // Preferences, camera id, config and orientation all come straight from the camera UI
        // listener.
        return mCameraUIListener.getSharedPreferences();
    }

    @Override
    public int getCameraId() {
        return mCameraUIListener.getCameraId();
    }

    @Override
    public boolean getMenuPanelEnable() {
        return mEnabled;
    }

    @Override
    public void onRotateCameraIdClicked() {

    }

    @Override
    public CameraConfig getCameraConfig() {
        return mCameraUIListener.getCameraConfig();
    }

    @Override
    public int getOrientation() {
        return mCameraUIListener.getOrientation();
    }

    /**
     * Does nothing, so no blur bitmap is ever delivered to l.
     */
    @Override
    public void getGaussianBlurBitmap(CameraProcessManager.GaussianBlurAvailableListener l) {

    }
}
