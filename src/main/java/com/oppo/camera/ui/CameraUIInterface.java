package com.oppo.camera.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.oppo.camera.gl.GLRootView;
import com.oppo.camera.ui.menu.CameraMenuOptionInfo;
import com.oppo.camera.ui.menu.CameraSharedPreferenceListener;
import com.oppo.camera.ui.menu.OptionItemInfo;
import com.oppo.camera.ui.menu.PopUpWindowAnimationListener;
import com.oppo.camera.ui.preview.CameraScreenNailInterface;

/**
 * Operations the camera UI offers, plus the preference keys it shares with CameraConfig. The keys
 * that updateMenuSettingOptionList removes must equal, character for character, the first
 * attribute of the MenuPanel and MenuSetting entries in the config XML.
 */
public interface CameraUIInterface {
    /**
     * Option keys also prefix config lookup names. CameraConfig appends suffixes such as
     * "_default" or "_back_camera_supported" to them, so changing a value changes which config
     * entries are found.
     */
    String KEY_CAMERA_ASD_MODE = "pref_camera_asd_mode_key";
    String KEY_CAMERA_ID = "pref_camera_id_key";
    String KEY_CAMERA_FINGER_PRINT = "pref_camera_finger_print_key";
    String KEY_CAMERA_MODE = "pref_camera_mode_key";
    String KEY_ASSISTANT_LINE = "pref_camera_assistant_line_key";
    String KEY_CAMERA_ROTATE_LAUNCH = "pref_camera_rotate_launch_key";
    String KEY_CAMERA_TAP_SHUTTER = "pref_camera_tapshutter_key";
    String KEY_CAMERA_SOUND = "pref_camera_sound_key";
    String KEY_CAMERA_SETTING = "pref_camera_setting_key";
    /**
     * Unlike most keys here, this value has no "_key" suffix; match it exactly as written.
     */
    String KEY_CAMERA_VERSION = "pref_camera_version";
    String KEY_CAMERA_VOICE_ROTATE = "pref_camera_voice_rotate_key";
    String KEY_COLOR_EFFECT = "pref_coloreffect_key";
    String KEY_CONTRAST = "pref_contrast_key";
    String KEY_ZSL = "pref_camera_zsl_key";
    String KEY_PICTURE_SIZE = "pref_camera_picturesize_key";
    /**
     * Removed from the setting list for enter type 2.
     */
    String KEY_REC_MODE = "pref_rec_mode_key";
    String KEY_RECORD_LOCATION = "pref_camera_recordlocation_key";
    String KEY_ISO = "pref_iso_key";
    String KEY_EXPOSURE = "pref_exposure_key";
    String KEY_VOICE_SHUTTER = "pref_voice_shutter_key";
    String KEY_SCENE_MODE = "pref_camera_scenemode_key";
    String KEY_SATURATION = "pref_saturation_key";
    /**
     * Removed from the panel list for enter type 3.
     */
    String KEY_FLASH_MODE = "pref_camera_flashmode_key";
    /**
     * CameraConfig keeps this key in the setting list whenever the MenuSetting section lists it,
     * whatever its text. It is the only setting left for enter type 3.
     */
    String KEY_STORAGE_PLACE = "pref_camera_storage_key";
    String KEY_WHITE_BALANCE = "pref_camera_whitebalance_key";
    String KEY_MIRROR = "pref_mirror_key";
    String KEY_SETTING_TIME_LAPSE = "pref_camera_time_lapse_key";
    /**
     * Removed from the setting list for enter types 1 and 2.
     */
    String KEY_VIDEO_RECORD_SOUND = "pref_video_record_sound_key";
    /**
     * Removed from the panel list for enter type 2, together with KEY_CAMERA_ASD_MODE.
     */
    String KEY_VIDEO_FLASH_MODE = "pref_camera_videoflashmode_key";

    /**
     * get the camera display orientation
     * @return The camera Display Orientation
     */
    int getDisplayOrientation();

    /**
     * get the preview frame width
     * @return The preview frame width
     */
    int getPreviewFrameWidth();

    /**
     * get the preview frame height
     * @return The preview frame height
     */
    int getPreviewFrameHeight();

    /**
     * reset the touch focus
     */
    void resetTouchFocus();

    /**
     * cancel the camera auto focus
     */
    void cancelCameraAutoFocus();

    boolean getSwitchingCameraState();

    /**
     * play the capture animation
     * @param alpha The animation value
     */
    void playCaptureAnimation(float alpha);

    /**
     * show the burst pictures num on burst mode
     * @param num The burst pictures num
     */
    void showBurstPicNum(int num);

    /**
     * hide the burst pictures num on burst mode
     */
    void hideBurstPicNum();

    /**
     * clear the face detection rect view
     */
    void clearFaceView();

    /**
     * set the key is global variable or not
     * @param key The camera preference key
     */
    void setKeyGlobal(String key);

    /**
     * get the camera root view
     * @return The camera root layout
     */
    ViewGroup getCameraRootView();

    /**
     * set the zoom layout visibility
     * @param visibility The zoom layout visibility
     */
    void setZoomLayoutVisibility(int visibility);

    /**
     * enable or disable the camera setting menu
     * @param value True to enable, false to disable
     */
    void enableCameraSettingMenu(boolean value, boolean ashed);

    /**
     * enable or disable the camera mode menu
     * @param value True to enable, false to disable
     */
    void enableCameraModeMenu(boolean value, boolean ashed);

    /**
     * Same parameter pair as the menu methods above: the enable state first, then ashed (dimmed
     * while disabled).
     */
    void enableVideoShutterButton(boolean value, boolean ashed);

    void enableThumbView(boolean value, boolean ashed);

    void enableCameraShutterButton(boolean enable, boolean ashed);

    void enableAllCameraView(boolean enable, boolean ashed);

    /**
     * hide the camera popup window
     */
    void hideCameraPopupWindow();

    /**
     * set camera setting menu visibility
     * @param value The preference menu visibility
     */
    void setCameraSettingMenuVisibility(int value);

    /**
     * set camera mode menu visibility
     * @param value The camera menu visibility
     */
    void setCameraModeMenuVisibility(int value);

    /**
     * set thumb view visibility
     * @param value The thumb view visibility
     */
    void setThumbViewVisibility(int value);

    /**
     * set video shutter button visibility
     * @param value The video shutter button visibility
     */
    void setVideoShutterButtonVisibility(int value);

    /**
     * set camera shutter button visibility
     * @param value The camera shutter button visibility
     */
    void setCameraShutterButtonVisibility(int value);

    /**
     * reload all the camera option menu
     */
    void reloadAllCameraSettingMenu();

    /**
     * reload camera option menu
     * @param key the preference key value
     */
    void reloadSingleCameraSettingMenu(String key);

    /**
     * reload camera mode menu
     */
    void reloadCameraModeMenu();

    /**
     * set camera shutter button image according mode
     * @param iconMaterial The mode image
     * @param listener The mode listener
     */
    void setShutterButtonImageAndListener(Drawable iconMaterial, View.OnClickListener listener);

    /**
     * reset camera shutter button image
     */
    void resetShutterButton();

    /**
     * get the camera popup window shown state
     * @return The shown state
     */
    boolean getCameraPopupState();

    /**
     * disable camera setting option menu
     * @param preferenceKey The preference key value
     * @param optionKey The option menu key value
     */
    void disableCameraSettingMenuOption(String preferenceKey, String optionKey);

    /**
     * enable camera setting option menu
     * @param preferenceKey The preference key value
     * @param optionKey The option menu key value
     */
    void enableCameraSettingMenuOption(String preferenceKey, String optionKey);

    /**
     * disable camera setting option menu items
     * @param preferenceKey The preference key value
     * @param itemKeys The option items keys value
     */
    void disableCameraSettingMenuOptionItems(String preferenceKey, String[] itemKeys);

    /**
     * enable camera setting menu option items
     * @param preferenceKey The preference key value
     * @param itemKeys The option items keys value
     */
    void enableCameraSettingMenuOptionItems(String preferenceKey, String[] itemKeys);

    /**
     * remove the camera setting menu option
     * @param preferenceKey The preference key value
     */
    void removeCameraSettingMenuOption(String preferenceKey);

    /**
     * remove the camera setting option items
     * @param preferenceKey The preference key value
     * @param itemKeys The option items keys value
     */
    void removeCameraSettingMenuOptionItems(String preferenceKey, String... itemKeys);

    /**
     * add camera setting menu option items
     * @param preferenceKey The preference key value
     * @param itemKeys The option items keys value
     */
    void addCameraSettingMenuOptionItems(String preferenceKey, String... itemKeys);

    /**
     * add contain camera setting menu option
     * @param preferenceKey The preference key value
     */
    void addContainCameraSettingMenuOption(String preferenceKey);

    /**
     * add new option menu to menu panel menu
     * @param optionInfo The menu info
     */
    void addNewOptionToMenuPanel(CameraMenuOptionInfo optionInfo);

    /**
     * add new option menu to menu panel menu
     * @param optionInfo The menu info
     * @param index The menu index
     */
    void addNewOptionToMenuPanel(CameraMenuOptionInfo optionInfo, int index);

    /**
     * add new option menu to option setting menu
     * @param optionInfo The menu info
     */
    void addNewOptionToSettingMenu(CameraMenuOptionInfo optionInfo);

    /**
     * add new option menu to option setting menu
     * @param optionInfo The menu info
     * @param index the menu index
     */
    void addNewOptionToSettingMenu(CameraMenuOptionInfo optionInfo, int index);

    /**
     * add a new mode to the camera mode menu
     * @param info The menu info
     */
    void addNewCameraMode(OptionItemInfo info);

    /**
     * add a new mode to the camera mode menu
     * @param info The menu info
     * @param index The menu index
     */
    void addNewCameraMode(OptionItemInfo info, int index);

    /**
     * disable camera mode ui menu options
     * @param modes The modes values
     */
    void disableCameraModeMenuOptions(String[] modes);

    /**
     * enable camera mode ui menu options
     * @param exceptModes The except modes
     */
    void enableCameraModeMenuOptions(String[] exceptModes);

    /**
     * remove the contain mode in mode menu
     * @param modeValue The mode key value
     */
    void removeCameraMode(String modeValue);

    GLRootView getGLRootView();

    CameraScreenNailInterface getCameraScreenNail();

    void registerPopUpAnimationListener(PopUpWindowAnimationListener listener);

    void unRegisterPopUpAnimationListener(PopUpWindowAnimationListener listener);

    void registerCameraSharedPreferenceListener(CameraSharedPreferenceListener listener);

    void unRegisterCameraSharedPreferenceListener(CameraSharedPreferenceListener listener);

    RelativeLayout getPreviewFrameLayout();

    /**
     * check the menu list is popup or not
     * @return The menu list is popup or not
     */
    boolean isModeMenuPopUp();

    String getFocusMode();

    void showVoiceShutterHintView();

    void hideVoiceShutterHintView();

    void updateLastThumbNailView();
}
