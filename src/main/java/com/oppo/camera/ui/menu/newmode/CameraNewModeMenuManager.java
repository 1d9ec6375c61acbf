/*
 * Connects the camera activity to the mode menu panel. It looks up the panel, the gesture panel
 * layout and the shelter views, wires them to the UI manager and listener, and forwards lifecycle,
 * orientation, mode-list and enable/disable calls to the panel, most of them behind a null check.
 * cameraOnCreate has to run first, because it finds the views and builds the two 300 ms fade
 * animations. cameraOnResume registers a popup animation listener, cameraOnPause unregisters it,
 * and cameraOnDestroy releases the panel and clears the references. That listener fades the three
 * views out and back in as the settings popup shows and hides. Item-selection and download
 * callbacks from the panel are passed on to an optional outer listener.
 */
package com.oppo.camera.ui.menu.newmode;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oppo.camera.CameraConstant;
import com.oppo.camera.R;
import com.oppo.camera.ui.CameraUIManager;
import com.oppo.camera.ui.menu.OptionItemInfo;
import com.oppo.camera.ui.menu.PopUpWindowAnimationListener;
import com.oppo.camera.ui.menu.PopUpWindowManager;

import java.util.ArrayList;

public class CameraNewModeMenuManager implements CameraConstant, CameraNewModeMenuPanel.CameraNewModeMenuPanelListener {

    private static final String TAG = "CameraNewModeMenuManager";

    private Activity mCameraActivity = null;

    private Animation mModeInAnimation = null;

    private Animation mModeOutAnimation = null;

    private boolean mCameraActivityPaused = false;

    /**
     * Set through setCameraEntryTypeForVideo. When it is true, the visibility paths in this class
     * keep the panel and the gesture layout GONE. The panel receives it only in cameraOnCreate, so
     * it must be set before that call for the panel to see it.
     */
    private boolean isVideoFromThirdApp = false;
    private CameraUIManager.CameraUIListener mCameraUIListener = null;
    private CameraUIManager mCameraUIManager = null;

    /**
     * Defaults to 1. It chooses the flag given to initializeModeMenu, and setNewModeMenuListOrder
     * passes true only when it is 2.
     */
    private int mCameraEntryType = 1;

    private CameraNewModeMenuPanel mCameraModeMenuPanel = null;
    private GesturePanelLayout mGesturePanelLayout = null;
    private RelativeLayout mShelterLayout = null;
    private ImageView mGesturePanelLine;
    private ImageView mShelterSeperateLine;
    private PopUpWindowAnimationListener mPopUpWindowAnimationListener = null;

    private CameraNewModeMenuManagerListener mCameraNewModeMenuManagerListener = null;

    /**
     * Checks passed on from the panel before it acts on an item selection or a download click. The
     * manager returns false for both when no listener is set.
     */
    public interface CameraNewModeMenuManagerListener {
        boolean beforeOnItemSelected(String value);
        boolean beforeDownLoadClicked();
    }

    public void setCameraNewModeMenuManagerListener(CameraNewModeMenuManagerListener cameraNewModeMenuManagerListener) {
        mCameraNewModeMenuManagerListener = cameraNewModeMenuManagerListener;
    }

    /**
     * The fades react only to the popup keyed "pref_camera_setting_key". The begin callbacks start
     * the 300 ms fades. The end callbacks clear them and set alpha to the final value, so each
     * view stays at 0 or 1 once its animation is gone.
     */
    private final class MyPopUpWindowAnimationListener implements PopUpWindowAnimationListener {
        @Override
        public void hidePopUpWindowBegin(String preferenceKey) {
            if ("pref_camera_setting_key".equals(preferenceKey)) {
                if (mCameraModeMenuPanel != null) {
                    mCameraModeMenuPanel.clearAnimation();
                    // Alpha goes back to 1 before the fade-in because showPopUpWindowEnd left it
                    // at 0. An AlphaAnimation multiplies the view's own alpha, so the fade would
                    // otherwise stay invisible.
                    mCameraModeMenuPanel.setAlpha(1.0f);
                    mCameraModeMenuPanel.startAnimation(mModeInAnimation);
                }

                if (mGesturePanelLayout != null) {
                    mGesturePanelLayout.clearAnimation();
                    mGesturePanelLayout.setAlpha(1.0f);
                    mGesturePanelLayout.startAnimation(mModeInAnimation);
                }

                if (mShelterLayout != null) {
                    mShelterLayout.clearAnimation();
                    mShelterLayout.setAlpha(1.0f);
                    mShelterLayout.startAnimation(mModeInAnimation);
                }
            }
        }

        @Override
        public void hidePopUpWindowEnd(String preferenceKey) {
            if ("pref_camera_setting_key".equals(preferenceKey)) {
                if (mCameraModeMenuPanel != null) {
                    mCameraModeMenuPanel.clearAnimation();
                    mCameraModeMenuPanel.setAlpha(1.0f);
                }

                if (mGesturePanelLayout != null) {
                    mGesturePanelLayout.clearAnimation();
                    mGesturePanelLayout.setAlpha(1.0f);
                }

                if (mShelterLayout != null) {
                    mShelterLayout.clearAnimation();
                    mShelterLayout.setAlpha(1.0f);
                }
            }
        }

        @Override
        public void showPopUpWindowBegin(String preferenceKey) {
            // This check runs for every popup key, not only the settings key. If the mode menu
            // popup is open when any popup starts to show, setNewModeMenuListOrder is applied
            // first.
            if (getModeMenuPopupState()) {
                setNewModeMenuListOrder();
            }
            if ("pref_camera_setting_key".equals(preferenceKey)) {
                if (mCameraModeMenuPanel != null) {
                    mCameraModeMenuPanel.clearAnimation();
                    mCameraModeMenuPanel.startAnimation(mModeOutAnimation);
                }

                if (mGesturePanelLayout != null) {
                    mGesturePanelLayout.clearAnimation();
                    mGesturePanelLayout.startAnimation(mModeOutAnimation);
                }

                if (mShelterLayout != null) {
                    mShelterLayout.clearAnimation();
                    mShelterLayout.startAnimation(mModeOutAnimation);
                }
            }
        }

        @Override
        public void showPopUpWindowEnd(String preferenceKey) {
            if ("pref_camera_setting_key".equals(preferenceKey)) {
                if (mCameraModeMenuPanel != null) {
                    // Clearing the fade-out would snap the view back to its own alpha of 1.
                    // Setting alpha to 0 keeps the view hidden while the popup stays up.
                    mCameraModeMenuPanel.clearAnimation();
                    mCameraModeMenuPanel.setAlpha(0.0f);
                }

                if (mGesturePanelLayout != null) {
                    mGesturePanelLayout.clearAnimation();
                    mGesturePanelLayout.setAlpha(0.0f);
                }

                if (mShelterLayout != null) {
                    mShelterLayout.clearAnimation();
                    mShelterLayout.setAlpha(0.0f);
                }
            }
        }
    }

    /**
     * Only stores the three references. No view is looked up until cameraOnCreate or
     * initializeCameraModeMenu runs.
     */
    public CameraNewModeMenuManager(Activity cameraActivity, CameraUIManager.CameraUIListener camerauiListener,
    		CameraUIManager cameraUIManager) {
        mCameraActivity = cameraActivity;
        mCameraUIListener = camerauiListener;
        mCameraUIManager = cameraUIManager;
    }

    public void cameraOnCreate() {
        Log.v(TAG, "cameraOnCreate()");
        mCameraModeMenuPanel = (CameraNewModeMenuPanel) mCameraActivity.findViewById(R.id.mode_setting_bar);
        mGesturePanelLayout = (GesturePanelLayout) mCameraActivity.findViewById(R.id.gesture_panel_layout);
        mGesturePanelLine = (ImageView) mCameraActivity.findViewById(R.id.gesture_panel_layout_line);
        mShelterLayout = (RelativeLayout) mCameraActivity.findViewById(R.id.shelter);
        // The shelter layout is dereferenced here to find its separator, so the activity layout
        // must hold the shelter view along with the panel.
        mShelterSeperateLine = (ImageView) mShelterLayout.findViewById(R.id.shelter_seperate);
        mCameraModeMenuPanel.setCameraUIListener(mCameraUIManager, mCameraUIListener, mShelterLayout, mShelterSeperateLine,
                mGesturePanelLine);
        mCameraModeMenuPanel.setCameraNewModeMenuPanelListener(this);
        mModeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        mModeInAnimation.setDuration(300);
        mModeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        mModeOutAnimation.setDuration(300);
        mPopUpWindowAnimationListener = new MyPopUpWindowAnimationListener();
        // The flag reaches the panel only at this point. Later calls to setCameraEntryTypeForVideo
        // change only this manager's copy.
        mCameraModeMenuPanel.setCameraEntryTypeForVideo(isVideoFromThirdApp);
        if (isVideoFromThirdApp) {
            // The views are hidden only if the panel is VISIBLE right now. An INVISIBLE or already
            // GONE panel leaves both views untouched.
            if (mCameraModeMenuPanel.getVisibility() == View.VISIBLE) {
                mCameraModeMenuPanel.setVisibility(View.GONE);
                mGesturePanelLayout.setVisibility(View.GONE);
            }
        }
    }

    public CameraNewModeMenuPanel getCameraModeMenuPanel() {
        return mCameraModeMenuPanel;
    }

    /**
     * Requires a panel, which exists from cameraOnCreate until cameraOnDestroy. Unlike the guarded
     * forwarders, this method dereferences the panel directly.
     */
    public boolean isExpanded() {
        return mCameraModeMenuPanel.isExpanded();
    }

    public void notifyNewPlugin() {
        if (mCameraModeMenuPanel != null) {
            mCameraModeMenuPanel.notifyNewPlugin();
        }
    }

    public void cameraOnResume() {
        Log.v(TAG, "cameraOnResume()");
        // Registered on resume and unregistered on pause, so the fades follow popups only while
        // the activity is resumed.
        PopUpWindowManager.registerPopUpAnimationListener(mPopUpWindowAnimationListener);
        if (mCameraModeMenuPanel != null) {
            mCameraModeMenuPanel.updateAfterCameraResume();
        }
    }

    public void cameraOnPause() {
        Log.v(TAG, "cameraOnPause()");
        // In this order, the popup is hidden without animation and reset, and only then is the
        // listener removed.
        PopUpWindowManager.hidePopUpWindowWithNoAnimation();
        PopUpWindowManager.resetPopUpWindow();
        PopUpWindowManager.unRegisterPopUpAnimationListener(mPopUpWindowAnimationListener);
        if (mCameraModeMenuPanel != null) {
            mCameraModeMenuPanel.updateAfterCameraPause();
        }
    }

    public void cameraOnDestroy() {
        Log.v(TAG, "cameraOnDestroy()");
        if (mCameraModeMenuPanel != null) {
            // The panel is torn down before its reference is dropped. After that, the guarded
            // forwarders do nothing, while the unguarded ones need a panel found again through
            // initializeCameraModeMenu.
            mCameraModeMenuPanel.updateAftercameraOnDestroy();
            mCameraModeMenuPanel.release();
            mCameraModeMenuPanel = null;
        }
        mCameraActivity = null;
        mCameraUIListener = null;
        mModeInAnimation = null;
        mModeOutAnimation = null;
        mPopUpWindowAnimationListener = null;
    }

    /**
     * Entry type 1 initializes the panel with false and type 2 with true. Any other value leaves
     * the panel uninitialized. If the panel has not been looked up yet, the views are found here,
     * the separator and gesture lines too. The method returns quietly when the layout has no
     * panel.
     */
    public void initializeCameraModeMenu(ArrayList<OptionItemInfo> modeItemInfos,
            ArrayList<OptionItemInfo> optionItemInfos, int mPreferenceGroupType, String curModeStr) {
        if (mCameraEntryType == 1) {
        	// This lookup runs only while the panel reference is null, for example before
        	// cameraOnCreate or after cameraOnDestroy. Unlike cameraOnCreate, it does not register
        	// this manager as the panel listener or build the fade animations.
        	if(mCameraModeMenuPanel == null) {
        		mCameraModeMenuPanel = (CameraNewModeMenuPanel) mCameraActivity.findViewById(R.id.mode_setting_bar);
        		mGesturePanelLayout = (GesturePanelLayout) mCameraActivity.findViewById(R.id.gesture_panel_layout);
        		mShelterLayout = (RelativeLayout) mCameraActivity.findViewById(R.id.shelter);
        		if (mCameraModeMenuPanel == null) {
        			return;
        		}
        		mGesturePanelLine = (ImageView) mCameraActivity.findViewById(R.id.gesture_panel_layout_line);
        		mShelterSeperateLine = (ImageView) mShelterLayout.findViewById(R.id.shelter_seperate);
        		mCameraModeMenuPanel.setCameraUIListener(
        				mCameraUIManager, mCameraUIListener, mShelterLayout, mShelterSeperateLine, mGesturePanelLine);
        	}
            mCameraModeMenuPanel.initializeModeMenu(modeItemInfos, optionItemInfos, mPreferenceGroupType,false, curModeStr);
        } else if (mCameraEntryType == 2) {
        	if(mCameraModeMenuPanel == null) {
        		mCameraModeMenuPanel = (CameraNewModeMenuPanel) mCameraActivity.findViewById(R.id.mode_setting_bar);
        		mGesturePanelLayout = (GesturePanelLayout) mCameraActivity.findViewById(R.id.gesture_panel_layout);
        		mShelterLayout = (RelativeLayout) mCameraActivity.findViewById(R.id.shelter);
        		if (mCameraModeMenuPanel == null) {
        			return;
        		}
        		mGesturePanelLine = (ImageView) mCameraActivity.findViewById(R.id.gesture_panel_layout_line);
        		mShelterSeperateLine = (ImageView) mShelterLayout.findViewById(R.id.shelter_seperate);
        		mCameraModeMenuPanel.setCameraUIListener(
        				mCameraUIManager, mCameraUIListener, mShelterLayout, mShelterSeperateLine, mGesturePanelLine);
        	}
            mCameraModeMenuPanel.initializeModeMenu(modeItemInfos, optionItemInfos, mPreferenceGroupType, true, curModeStr);
        }
        // After initialization, a true isVideoFromThirdApp hides a VISIBLE panel and the gesture
        // layout again, as cameraOnCreate does.
        if (isVideoFromThirdApp) {
            if (mCameraModeMenuPanel.getVisibility() == View.VISIBLE) {
                mCameraModeMenuPanel.setVisibility(View.GONE);
                mGesturePanelLayout.setVisibility(View.GONE);
            }
        }
    }

    public void forceAddCameraMode(String preference, int mPreferenceGroupType) {
        if (mCameraModeMenuPanel != null) {
            mCameraModeMenuPanel.forceAddCameraMode(preference, mPreferenceGroupType);
        }
    }

    public void setCameraModeMenuVisibility(int visible) {
        if (mCameraModeMenuPanel != null) {
            // When isVideoFromThirdApp is true, the requested value is ignored and both views go
            // GONE. Otherwise only the panel takes the value, and the gesture layout keeps its
            // current visibility.
            if (isVideoFromThirdApp) {
                mCameraModeMenuPanel.setVisibility(View.GONE);
                mGesturePanelLayout.setVisibility(View.GONE);
            } else {
                mCameraModeMenuPanel.setVisibility(visible);
            }
        }
    }

    public void setCameraEntryType(int cameraEntryType) {
        mCameraEntryType = cameraEntryType;
    }

    public void setCameraEntryTypeForVideo(boolean isVideo) {
        isVideoFromThirdApp = isVideo;
    }

    public void setOrientation(int orientation) {
        Log.i(TAG, "setOrientation:orientation:" + orientation + ",mCameraModeMenuPanel:" + mCameraModeMenuPanel);
        if (mCameraModeMenuPanel != null) {
            // Passes the orientation on with true, then closes the mode menu popup on every
            // orientation change while a panel exists.
            mCameraModeMenuPanel.setOrientation(orientation, true);
            hideModeMenuPopup();
        }
    }

    public void enableCameraModeMenu(boolean enable, boolean dohide) {
        if (mCameraModeMenuPanel != null) {
            mCameraModeMenuPanel.enableCameraModeMenu(enable, dohide);
        }
    }

    public void disableCameraModeMenuOptions(String[] disableItems) {
        if (mCameraModeMenuPanel != null) {
            mCameraModeMenuPanel.disableCameraModeMenuOptions(disableItems);
        }
    }

    public void enableCameraModeMenuOptions(String[] enableItems) {
        if (mCameraModeMenuPanel != null) {
            mCameraModeMenuPanel.enableCameraModeMenuOptions(enableItems);
        }
    }

    public void addNewCameraMode(OptionItemInfo itemInfo) {
        if (mCameraModeMenuPanel != null) {
            mCameraModeMenuPanel.addNewCameraMode(itemInfo);
        }
    }

    public void addNewCameraMode(OptionItemInfo itemInfo, int mPreferenceGroupType) {
        if (mCameraModeMenuPanel != null) {
            mCameraModeMenuPanel.addNewCameraMode(itemInfo, mPreferenceGroupType);
        }
    }

    public void removeCameraMode(String uninstallPkgName) {
        if (mCameraModeMenuPanel != null) {
            mCameraModeMenuPanel.removeCameraMode(uninstallPkgName);
        }
    }

    public void reloadCameraModeMenu() {
        if (mCameraModeMenuPanel != null) {
            mCameraModeMenuPanel.reloadCameraModeMenu();
        }
    }

    /**
     * Returns false instead of throwing when there is no panel, so the state can be queried at any
     * point in the lifecycle. getModeMenuPopupExpanding works the same way.
     */
    public boolean getModeMenuPopupState() {
        boolean popupWindowState = false;
        if (mCameraModeMenuPanel != null) {
            popupWindowState = mCameraModeMenuPanel.getModeMenuPopupState();
        }
        return popupWindowState;
    }

    public boolean getModeMenuPopupExpanding() {
        boolean popupExpanding = false;
        if (mCameraModeMenuPanel != null) {
            popupExpanding = mCameraModeMenuPanel.getModeMenuExpanding();
        }
        return popupExpanding;
    }

    /**
     * This method dereferences the panel without a null check. So do hideModeMenuPopupDirect,
     * updateModeOptionInfo, saveAddItemList, setNewModeMenuListOrder, setUiMgr and the
     * post-capture alert methods. All of them need a panel set by cameraOnCreate or
     * initializeCameraModeMenu.
     */
    public void hideModeMenuPopup() {
        mCameraModeMenuPanel.hideModeMenuPopup();
    }

    public void hideModeMenuPopupDirect() {
        mCameraModeMenuPanel.hideModeMenuPopupDirect();
    }

    public void updateModeOptionInfo(String expectMode) {
        mCameraModeMenuPanel.updateModeOptionInfo(expectMode);
    }

    public void saveAddItemList(ArrayList<String> addModeList, int mCameraId) {
        mCameraModeMenuPanel.saveAddItemList(addModeList, mCameraId);
    }

    /**
     * Entry type 2 passes true and every other type passes false. showPopUpWindowBegin also calls
     * this while the mode popup is open.
     */
    public boolean setNewModeMenuListOrder() {
        return mCameraModeMenuPanel.setNewModeMenuListOrder(mCameraEntryType == 2);
    }

    /**
     * Returns the panel's answer, or false when there is no panel.
     */
    public boolean beforeCameraShutterButtonClick() {
        boolean popupWindowState = false;
        if (mCameraModeMenuPanel != null) {
        	popupWindowState = mCameraModeMenuPanel.beforeCameraShutterButtonClick();
        }
        return popupWindowState;
    }

	/**
	 * Views may only be changed on the UI thread, so the work is posted with runOnUiThread and
	 * runs later. mCameraActivity must still be set when this is called.
	 */
	public void updateSurfaceTexture(final Camera.Size size) {
		mCameraActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				changeUiAccordingToPreviewSize(size);
			}
		});
	}

	private void changeUiAccordingToPreviewSize(Camera.Size size) {
		boolean largerThan4To3 = false;
		// Width over height is compared with 4:3 (about 1.333) plus a 0.02 tolerance. For example,
		// 1920x1080 gives 1.778, so largerThan4To3 is true, while 1440x1080 gives 1.333 and is
		// false. A 0x0 size gives NaN, and that comparison is false.
		double pictureRatio = ((double) size.width) / size.height;
		double screenRatio = 4.0 / 3;
		if ((pictureRatio - screenRatio) > 0.02) {
			largerThan4To3 = true;
		}
		Log.v(TAG, "changeUiAccordingToPreviewSize,largerThan4To3:" + largerThan4To3);
		// When isVideoFromThirdApp is true, the ratio is only logged, and the panel, the gesture
		// layout and the gesture line are hidden instead of adjusted.
		if (isVideoFromThirdApp) {
			if (mCameraModeMenuPanel != null) {
				mCameraModeMenuPanel.setVisibility(View.GONE);
			}
			if (mGesturePanelLayout != null) {
				mGesturePanelLayout.setVisibility(View.GONE);
			}
			if (mGesturePanelLine != null) {
				mGesturePanelLine.setVisibility(View.GONE);
			}
		} else {
			// Both views are told the ratio. The gesture line's visibility is not touched on this
			// path.
			if (mCameraModeMenuPanel != null) {
				mCameraModeMenuPanel.changeUiAccordingToPreviewSize(largerThan4To3);
			}
			if (mGesturePanelLayout != null) {
				mGesturePanelLayout.changeUiAccordingToPreviewSize(largerThan4To3);
			}
		}
	}

	public void setUiMgr(CameraUIManager uiMgr) {
		mCameraModeMenuPanel.setUiMgr(uiMgr);
	}

	public void hidePostCaptureAlert() {
		mCameraModeMenuPanel.hidePostCaptureAlert();
	}

	public void showPostCaptureAlert() {
		mCameraModeMenuPanel.showPostCaptureAlert();
	}

	/**
	 * The panel can call this because cameraOnCreate registers the manager as its listener. It
	 * returns the outer listener's answer, or false when none is registered.
	 */
	@Override
	public boolean beforeOnItemSelected(String itemName) {
		boolean result = false;
		Log.v(TAG, "beforeOnItemSelected,mCameraNewModeMenuManagerListener:"+ mCameraNewModeMenuManagerListener);
		if (mCameraNewModeMenuManagerListener != null) {
			result = mCameraNewModeMenuManagerListener.beforeOnItemSelected(itemName);
		}
		return result;
	}


	/**
	 * Works the same way as beforeOnItemSelected: false unless an outer listener is set and
	 * agrees.
	 */
	@Override
	public boolean beforeDownLoadClicked() {
		boolean result = false;
		if (mCameraNewModeMenuManagerListener != null) {
			result = mCameraNewModeMenuManagerListener.beforeDownLoadClicked();
		}
		return result;
	}
}
