/*
 * A switch-camera menu button that shows a "light" icon while a finger is down and brings back the
 * normal icon 200 ms after release or cancel, using a delayed handler message. When the camera
 * config marks the camera as rotating, it bypasses the base option list. Its enabled state then
 * comes from the rotating_camera_auto value, and a click goes straight to the listener's
 * onRotateCameraIdClicked instead of the base click handling. Any open popup window is closed
 * without animation before a click is handled. The rotating flag is only refreshed in
 * updateSupportedOptionItems, so clicks before that call take the base path.
 */
package com.oppo.camera.ui.menu.setting;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.oppo.camera.R;
import com.oppo.camera.ui.menu.CameraMenuOption;
import com.oppo.camera.ui.menu.CameraMenuOptionEntity;
import com.oppo.camera.ui.menu.CameraMenuOptionInfo;
import com.oppo.camera.ui.menu.PopUpWindowManager;

import java.util.List;

public class MenuSwitchCameraIndicator extends CameraMenuOption {
    private static final int MSG_CODE_CHANGE_ICON = 0;
    private final static String TAG = "MenuSwitchCameraIndicator";
    /**
     * True from ACTION_DOWN until the delayed restore message runs; updateMenuOptionView reads it
     * to choose the light icon.
     */
    private boolean mClicked = false;
    /**
     * Set from the "rotating_camera" config value; it turns both updateSupportedOptionItems and
     * onClick away from the base behaviour.
     */
    private boolean mRotateCamera = false;
    private boolean mBottomClickable = false;
    /**
     * Created on the first touch of an enabled view, so it is bound to the looper of the thread
     * that delivers touch events.
     */
    private Handler mHandler = null;

    public MenuSwitchCameraIndicator(Context context, CameraMenuOptionInfo info,
                                     CameraMenuOptionEntity.CameraMenuOptionEntityListener listener) {
        super(context, info, listener);
        mClicked = false;
    }

    /**
     * The light icon is used only while a press is active (mClicked) and light icons exist.
     * Otherwise the normal icon is shown; with no entity or no items the icon is cleared.
     */
    protected void updateMenuOptionView() {
        if (mCameraMenuOptionEntity == null || mCameraMenuOptionEntity.getOptionItemSize() <= 0) {
            setImageIcon(null);
        } else if (!mCameraMenuOptionEntity.isOptionLightIconsNull()
                && mClicked) {
            setImageIcon(mCameraMenuOptionEntity.getOptionLightIcon());
        } else {
            setImageIcon(mCameraMenuOptionEntity.getOptionIcon());
        }

        // Invalidating makes the newly chosen icon appear without waiting for another redraw.
        if (mOptionItemView != null) {
            mOptionItemView.invalidate();
        }
    }

    @Override
    public boolean updateSupportedOptionItems(String key, List<String> names) {
        boolean success = true;
        if (mCameraMenuOptionEntityListener != null) {
            mRotateCamera = Boolean.parseBoolean(mCameraMenuOptionEntityListener.getCameraConfig()
                                                         .getConfigValue("rotating_camera"));
            mBottomClickable = Boolean.parseBoolean(mCameraMenuOptionEntityListener.getCameraConfig()
                                                            .getConfigValue("rotating_camera_auto"));
        }
        if (mRotateCamera) {
            if (mBottomClickable) {
                setViewEnabled(true, false);
            } else {
                setViewEnabled(false, true);
            }
        } else {
            success = super.updateSupportedOptionItems(key, names);
        }

        return success;
    }

    public void showPopUpWindowBegin(String key) {

    }

    public void hidePopUpWindowEnd(String key) {

    }

    public void onClick(View v) {
        if (PopUpWindowManager.getPopUpWindowState() == true) {
            PopUpWindowManager.hidePopUpWindowWithNoAnimation();
        }

        // A null entity falls back to the base click even in rotating mode.
        if (mCameraMenuOptionEntity != null
                && mRotateCamera) {
            mCameraMenuOptionEntityListener.onRotateCameraIdClicked();
            updateMenuOptionView();
        } else {
            super.onClick(v);
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled view gets no icon change and no handler message.
        if (mOptionItemView.isEnabled() == false) {
            return super.onTouchEvent(ev);
        }
        if (mHandler == null) {
            mHandler = new SwitchHandler();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Dropping a pending restore keeps a quick second press from being switched back
                // to the normal icon while the finger is still down.
                mHandler.removeMessages(MSG_CODE_CHANGE_ICON);
                mClicked = true;
                updateMenuOptionView();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // restore the normal icon shortly after release
                mHandler.removeMessages(MSG_CODE_CHANGE_ICON);
                // Because any earlier message was removed first, only the most recent release
                // starts the 200 ms countdown.
                mHandler.sendEmptyMessageDelayed(MSG_CODE_CHANGE_ICON, 200);
                break;
            }
            default: {
                break;
            }
        }
        // Other actions, such as moves, leave the icon alone; every event is still passed to the
        // base handler.
        return super.onTouchEvent(ev);
    }

    /**
     * Handles only MSG_CODE_CHANGE_ICON: it clears the pressed flag and redraws, which selects the
     * normal icon.
     */
    private class SwitchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_CHANGE_ICON: {
                    mHandler.removeMessages(MSG_CODE_CHANGE_ICON);
                    mClicked = false;
                    updateMenuOptionView();
                    break;
                }
            }
        }
    }

    @Override
    public void addItemViewToParent(ViewGroup settingView) {
        // The description is set after the base call, and only when an item view exists.
        super.addItemViewToParent(settingView);

        if (mOptionItemView != null) {
            mOptionItemView.setContentDescription(mContext.getResources().getString(R.string.accessibility_camera_indicator));
        }
    }
}
