/*
 * Reads camera configuration XML into lists and maps that the camera UI then queries.
 * parseCameraConfig, given a file path or a resource id, hands the parser to parse(), which passes
 * each MenuPanel, MenuSetting, OptionItemConfig and OtherConfig section to its own parser; that
 * parser reads events until the section's end tag. parseProjectConfig separately loads string
 * entries from a fixed resource into mProjectConfig. Each section parser clears its collection
 * before refilling it, so a later document replaces the sections it contains and leaves the others
 * as they were. The getters read these collections, updateMenuSettingOptionList trims the menu
 * lists by enter type, and release() empties everything and drops the context.
 */
package com.oppo.camera.ui;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.Camera;
import android.util.Log;
import android.view.InflateException;

import com.oppo.camera.R;
import com.oppo.camera.Util;
import com.oppo.camera.ui.menu.OptionItemConfig;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * parse the camera configuration xml file
 */
public class CameraConfig {

    private static final String TAG = "CameraConfig";

    /**
     * Used only to resolve resources in parseProjectConfig and parseCameraConfig(int). release()
     * sets it to null, so both must run before release().
     */
    private Context mContext = null;

    /**
     * Keys of MenuPanel entries whose text parses as true, in document order. Stays null until a
     * MenuPanel section has been parsed.
     */
    private List<String> mMenuPanelList = null;
    /**
     * Keys of MenuSetting entries whose text parses as true, in document order, plus
     * KEY_STORAGE_PLACE whenever the section lists it. Stays null until a MenuSetting section has
     * been parsed.
     */
    private List<String> mMenuSettingList = null;
    /**
     * One entry per string-array inside OptionItemConfig, in document order. Lookups scan it
     * linearly and stop at the first match.
     */
    private List<OptionItemConfig> mOptionItemConfigs = null;
    /**
     * Maps the first attribute of each OtherConfig child to that child's text. When a name
     * repeats, the later entry overwrites the earlier one.
     */
    private HashMap<String, String> mOtherConfig = null;
    /**
     * Filled from the string elements of project_camera_config by parseProjectConfig.
     */
    private HashMap<String, String> mProjectConfig = null;

    /**
     * Section tag names that parse() recognises at any depth of the document.
     */
    private static final String MENU_PANEL = "MenuPanel";
    private static final String MENU_SETTING = "MenuSetting";
    private static final String OPTION_ITEM_CONFIG = "OptionItemConfig";
    private static final String OTHER_CONFIG = "OtherConfig";
    private static final String ITEM = "item";
    private static final String STRING_ARRAY = "string-array";
    private static final String STRING_TAG = "string";

    /**
     * Suffixes appended to option keys. For a back camera, getSupportedList also accepts key +
     * "_back_camera_supported"; a back-camera default is looked up as key +
     * "_default_back_camera".
     */
    private static final String FRONT_SUPPORTED = "_front_camera_supported";
    private static final String BACK_SUPPORTED = "_back_camera_supported";
    private static final String FRONT_DEFAULT = "_front_camera";
    private static final String BACK_DEFAULT = "_back_camera";
    private static final String DEFAULT = "_default";

    /**
     * create the camera configuration obj
     * @param context camera activity context
     */
    public CameraConfig(Context context) {
        this.mContext = context;
    }

    /**
     * parse project configuration
     */
    public void parseProjectConfig() {
        // Reads the fixed project resource on every call, whatever config was parsed before.
        XmlResourceParser xrp = mContext.getResources().getXml(R.xml.project_camera_config);
        if (null != xrp) {
            try {
                // The map is reused and never cleared here, so repeated calls merge entries, and a
                // repeated name keeps its last value.
                if (null == mProjectConfig) {
                    mProjectConfig = new HashMap<String, String>();
                }

                int eventType = xrp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Only string elements count. The attribute at index 0 is taken as the
                        // name whatever that attribute is called, and nextText() reads the element
                        // text and leaves the parser on its END_TAG.
                        if (STRING_TAG.equals(xrp.getName())) {
                            String name = xrp.getAttributeValue(0);
                            String extraName = xrp.nextText();
                            mProjectConfig.put(name, extraName);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                    }
                    eventType = xrp.next();
                }
            } catch (XmlPullParserException xe) {
                // Parse and I/O errors are rethrown as unchecked InflateException; the I/O variant
                // carries the parser position for diagnosis.
                throw new InflateException(xe);
            } catch (IOException ie) {
                throw new InflateException(xrp.getPositionDescription(), ie);
            } finally {
                // Closes the resource parser on success and on failure alike.
                xrp.close();
            }
        }
    }

    /**
     * Parses a configuration file from the file system. A null or empty path does nothing, and the
     * data parsed before stays in place.
     */
    public void parseCameraConfig(String path) {
        Log.v(TAG, "parseCameraConfig(), path: " + path);
        if (null != path && !path.equals("")) {
            FileReader reader = null;
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                // With namespace awareness on, getName() returns local names, so prefixed tags
                // still match the section constants.
                factory.setNamespaceAware(true);
                XmlPullParser xrp = factory.newPullParser();
                reader = new FileReader(path);
                xrp.setInput(reader);
                if (null != xrp) {
                    parse(xrp);
                }
            } catch (Exception e) {
                // Every exception is caught here, including a missing file and the
                // InflateException raised by parse(). Sections completed before the failure keep
                // their new content; the section being read keeps whatever it had collected.
                e.printStackTrace();
            } finally {
                // Closes the reader in finally, whether or not parsing succeeded.
                Util.closeSilently(reader);
            }
        }
    }

    /**
     * parse the camera configuration
     * @param resId the camera config xml id
     */
    public void parseCameraConfig(int resId) {
        Log.v(TAG, "parseCameraConfig(), resId: " + resId);
        // Zero is treated as no resource. Unlike the path variant, InflateException from parse()
        // reaches the caller, and the parser is still closed.
        if (0 != resId) {
            XmlResourceParser xrp = mContext.getResources().getXml(resId);
            if (null != xrp) {
                try {
                    parse(xrp);
                } finally {
                    xrp.close();
                }
            }
        }
    }

    /**
     * update the preference menu items according the camera enter type
     * @param type camera enter type
     */
    public void updateMenuSettingOptionList(int type) {
        // Removes entries by value with List.remove(Object), so a key that is absent is ignored.
        // Type 3 reduces the setting list to storage place alone, and any other type changes
        // nothing. Because the getters return these same list objects, callers holding them see
        // the edits until the section is parsed again.
        Log.v(TAG, "updateMenuSettingOptionList(), cameraEnterType: " + type);
        if (null == mMenuSettingList) {
            return;
        }
        switch (type) {
        case 1:
            mMenuSettingList.remove(CameraUIInterface.KEY_VIDEO_RECORD_SOUND);
            break;
        case 2:
            mMenuSettingList.remove(CameraUIInterface.KEY_REC_MODE);
            mMenuSettingList.remove(CameraUIInterface.KEY_VIDEO_RECORD_SOUND);
            mMenuSettingList.remove(CameraUIInterface.KEY_STORAGE_PLACE);
            mMenuPanelList.remove(CameraUIInterface.KEY_CAMERA_ASD_MODE);
            mMenuPanelList.remove(CameraUIInterface.KEY_VIDEO_FLASH_MODE);
            break;
        case 3:
            mMenuSettingList.clear();
            mMenuSettingList.add(CameraUIInterface.KEY_STORAGE_PLACE);
            mMenuPanelList.remove(CameraUIInterface.KEY_FLASH_MODE);
            break;
        default:
            break;
        }
    }

    /**
     * return all the values for a key according the camera front or back
     * @param key the camera option key
     * @param cameraId the front or back
     * @return the config supported values for a key
     */
    public List<String> getSupportedList(String key, int cameraId) {
        List<String> list = null;
        if (null != mOptionItemConfigs) {
            // Any cameraId other than CAMERA_FACING_BACK gets the front suffix. For example, a
            // back camera with key KEY_FLASH_MODE also matches
            // "pref_camera_flashmode_key_back_camera_supported".
            String supported = key + ((cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) ? BACK_SUPPORTED
                    : FRONT_SUPPORTED);
            for (OptionItemConfig config : mOptionItemConfigs) {
                // Accepts either the bare key or the camera-specific one, and returns the first
                // match in document order. If both exist, whichever string-array appears first
                // wins. The result is null when nothing matches or the section was never parsed.
                if (null != config && (config.getKey().equals(key) || config.getKey().equals(supported))) {
                    list = config.getSupportedList();
                    break;
                }
            }
        }
        return list;
    }

    /**
     * return all the values for a key
     * @param key the camera option key
     * @return the config supported values for a key
     */
    public List<String> getSupportedList(String key) {
        List<String> list = null;
        if (null != mOptionItemConfigs) {
            // Exact key only; camera-specific entries are not considered here.
            for (OptionItemConfig config : mOptionItemConfigs) {
                if (null != config && config.getKey().equals(key)) {
                    list = config.getSupportedList();
                    break;
                }
            }
        }
        return list;
    }

    /**
     * get the camera option default value
     * @param key the camera option key
     * @param cameraId the front or back
     * @return the option default value
     */
    public String getOptionKeyDefaultValue(String key, int cameraId) {
        String defaultValue = null;
        if (null != mOtherConfig) {
            // The camera-neutral default is checked first. For a key k on the back camera,
            // "k_default" wins whenever present; only otherwise is "k_default_back_camera" used,
            // and null is returned if neither exists.
            String keyDefault = key + DEFAULT;
            String key_Default = keyDefault + ((cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) ? BACK_DEFAULT
                    : FRONT_DEFAULT);
            if (mOtherConfig.containsKey(keyDefault)) {
                defaultValue = mOtherConfig.get(keyDefault);
            } else if (mOtherConfig.containsKey(key_Default)) {
                defaultValue = mOtherConfig.get(key_Default);
            }
        }
        return defaultValue;
    }

    /**
     * get the camera option default value
     * @param key the camera option key
     * @return the option default value
     */
    public String getOptionKeyDefaultValue(String key) {
        Log.v(TAG, "getOptionKeyDefaultValue(), key: " + key + ", mOtherConfig: " + mOtherConfig);
        String defaultValue = null;
        if (null != mOtherConfig) {
            String keyDefault = key + DEFAULT;
            // Looks only at key + "_default", ignoring camera-specific defaults.
            if (mOtherConfig.containsKey(keyDefault)) {
                defaultValue = mOtherConfig.get(keyDefault);
            }
        }
        return defaultValue;
    }

    /**
     * get options for menu setting in ui
     * @return options in menu setting
     */
    public List<String> getMenuSettingOptionList() {
        // Returns the live list rather than a copy, or null before any MenuSetting section is
        // parsed. updateMenuSettingOptionList edits this same list.
        return mMenuSettingList;
    }

    /**
     * get options for menu panel in ui
     * @return options in menu panel
     */
    public List<String> getMenuPanelOptionList() {
        // Returns the live list, or null before any MenuPanel section is parsed.
        return mMenuPanelList;
    }

    /**
     * check if the key is support or not
     * @param key the option key
     * @return true for support, false for not
     */
    public boolean checkKeyInMenuList(String key) {
        // A null or empty key gives false. The panel list is searched before the setting list, and
        // the comparison is delegated to CameraUITool.equals.
        if (null != key) {
            if (!key.equals("")) {
                if (null != mMenuPanelList) {
                    for (int i = 0; i < mMenuPanelList.size(); i++) {
                        if (CameraUITool.equals(key, mMenuPanelList.get(i))) {
                            return true;
                        }
                    }
                }

                if (null != mMenuSettingList) {
                    for (int i = 0; i < mMenuSettingList.size(); i++) {
                        if (CameraUITool.equals(key, mMenuSettingList.get(i))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public String getConfigValue(String key) {
        String value = null;
        if (null != mOtherConfig) {
            // Returns null both when the key is absent and when no OtherConfig section has been
            // parsed.
            value = (mOtherConfig.containsKey(key)) ? mOtherConfig.get(key) : null;
        }
        return value;
    }

    public String getConfigValue(String key, int cameraId) {
        String value = null;
        if (null != mOtherConfig) {
            // The camera-specific name here is key + "_back_camera" or key + "_front_camera",
            // without "_default". When it is absent, the bare key is used, which may still give
            // null.
            String key_Default = key + ((cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) ? BACK_DEFAULT
                    : FRONT_DEFAULT);
            value = (mOtherConfig.containsKey(key_Default)) ? mOtherConfig.get(key_Default) : mOtherConfig.get(key);
        }
        return value;
    }

    public boolean getConfigKeyValue(String key) {
        boolean value = false;
        // Boolean.parseBoolean gives true only for "true" in any letter case. Any other text, or a
        // missing key, gives false.
        if (null != getConfigValue(key)) {
            value = Boolean.parseBoolean(getConfigValue(key));
        }
        return value;
    }

    public String getProjectCameraConfig(String key) {
        Log.v(TAG, "getProjectCameraConfig(), project: " + key);
        // Falls back to the key itself, so an unmapped or not-yet-loaded key is returned
        // unchanged.
        String extraName = key;
        if (null != mProjectConfig && mProjectConfig.containsKey(key)) {
            extraName = mProjectConfig.get(key);
        }
        return extraName;
    }

    /**
     * release the camera configuration
     */
    public void release() {
        // After this call the getters return null or false, and both resource-based parsers lose
        // their context. Each OptionItemConfig gets its own release() before the list is dropped.
        Log.v(TAG, "release()");
        this.mContext = null;

        if (null != mMenuPanelList) {
            mMenuPanelList.clear();
            mMenuPanelList = null;
        }

        if (null != mMenuSettingList) {
            mMenuSettingList.clear();
            mMenuSettingList = null;
        }

        if (null != mOptionItemConfigs) {
            for (OptionItemConfig config : mOptionItemConfigs) {
                if (null != config) {
                    config.release();
                }
            }
            mOptionItemConfigs.clear();
            mOptionItemConfigs = null;
        }

        if (null != mOtherConfig) {
            mOtherConfig.clear();
            mOtherConfig = null;
        }

        if (null != mProjectConfig) {
            mProjectConfig.clear();
            mProjectConfig = null;
        }
    }

    /**
     * Top-level loop that dispatches on section names. Each section parser returns with the parser
     * on its section END_TAG, so the next() below resumes after that section. Unknown tags are
     * skipped, but their children are still visited, so a section nested inside them is still
     * found.
     */
    private void parse(XmlPullParser xrp) {
        try {
            int eventType = xrp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Calls getName() again for each comparison; the tag name does not change
                    // between the checks.
                    if (xrp.getName().equals(MENU_PANEL)) {
                        parseMenuPanel(xrp);
                    } else if (xrp.getName().equals(MENU_SETTING)) {
                        parseMenuSetting(xrp);
                    } else if (xrp.getName().equals(OPTION_ITEM_CONFIG)) {
                        parseOptionItemConfig(xrp);
                    } else if (xrp.getName().equals(OTHER_CONFIG)) {
                        parseOtherConfig(xrp);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
                }
                eventType = xrp.next();
            }
        } catch (XmlPullParserException xe) {
            // Wraps parse errors as InflateException so they pass through callers without a
            // checked exception.
            throw new InflateException(xe);
        } catch (IOException ie) {
            throw new InflateException(xrp.getPositionDescription(), ie);
        }
    }

    /**
     * Expects the parser on a MenuPanel start tag; on any other tag the list is only cleared.
     * Every child start tag is read as a key in its first attribute plus boolean text. The loop
     * also stops at END_DOCUMENT if the closing tag never comes.
     */
    private void parseMenuPanel(XmlPullParser xrp) {
        if (null != xrp) {
            if (null == mMenuPanelList) {
                mMenuPanelList = new ArrayList<String>();
            }
            mMenuPanelList.clear();

            try {
                Log.v(TAG, "parseMenuPanel(), tag_name: " + xrp.getName());
                if (xrp.getName().equals(MENU_PANEL)) {
                    // Steps past the MenuPanel start tag so the loop does not read the section tag
                    // itself as an entry.
                    xrp.next();
                    int eventType = xrp.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        boolean isSupport = false;
                        switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String key = xrp.getAttributeValue(0);
                            // nextText() requires a text-only child and leaves the parser on that
                            // child's END_TAG, so the following next() moves to the next sibling.
                            isSupport = Boolean.parseBoolean(xrp.nextText());
                            if (isSupport) {
                                Log.v(TAG, "parseMenuPanel(), key: " + key);
                                mMenuPanelList.add(key);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // Only the section's own end tag ends parsing; children's end tags are
                            // passed over.
                            if (xrp.getName().equals(MENU_PANEL)) {
                                return;
                            }
                            break;
                        default:
                            break;
                        }
                        eventType = xrp.next();
                    }
                }
            } catch (XmlPullParserException xe) {
                throw new InflateException(xe);
            } catch (IOException ie) {
                throw new InflateException(xrp.getPositionDescription(), ie);
            }
        }
    }

    /**
     * Same walk as parseMenuPanel, applied to the MenuSetting section, with one exception for
     * storage place.
     */
    private void parseMenuSetting(XmlPullParser xrp) {
        if (null != xrp) {
            if (null == mMenuSettingList) {
                mMenuSettingList = new ArrayList<String>();
            }
            mMenuSettingList.clear();

            try {
                Log.v(TAG, "parseMenuSetting(), tag_name: " + xrp.getName());
                if (xrp.getName().equals(MENU_SETTING)) {
                    xrp.next();
                    int eventType = xrp.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        boolean isSupport = false;
                        switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String key = xrp.getAttributeValue(0);
                            isSupport = Boolean.parseBoolean(xrp.nextText());
                            if (isSupport) {
                                Log.v(TAG, "parseMenuSetting(), key: " + key);
                                mMenuSettingList.add(key);
                            } else {
                                // Storage place is added even when its text is false. For example,
                                // an entry for KEY_STORAGE_PLACE with text "false" still appears
                                // in the setting list.
                                if (key.equals(CameraUIInterface.KEY_STORAGE_PLACE)) {
                                    mMenuSettingList.add(CameraUIInterface.KEY_STORAGE_PLACE);
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (xrp.getName().equals(MENU_SETTING)) {
                                return;
                            }
                            break;
                        default:
                            break;
                        }
                        eventType = xrp.next();
                    }
                }
            } catch (XmlPullParserException xe) {
                throw new InflateException(xe);
            } catch (IOException ie) {
                throw new InflateException(xrp.getPositionDescription(), ie);
            }
        }
    }

    /**
     * Clears the list, then builds an OptionItemConfig from each string-array child. Other child
     * tags are skipped, along with any item elements outside a string-array.
     */
    private void parseOptionItemConfig(XmlPullParser xrp) {
        if (null != xrp) {
            if (null == mOptionItemConfigs) {
                mOptionItemConfigs = new ArrayList<OptionItemConfig>();
            }
            mOptionItemConfigs.clear();

            try {
                Log.v(TAG, "parseOptionItemConfig(), tag_name: " + xrp.getName());
                if (xrp.getName().equals(OPTION_ITEM_CONFIG)) {
                    xrp.next();
                    int eventType = xrp.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (xrp.getName().equals(STRING_ARRAY)) {
                                // parseStringArray returns with the parser on </string-array>, so
                                // items are never read twice by this loop.
                                OptionItemConfig optionItem = parseStringArray(xrp);
                                if (null != optionItem) {
                                    mOptionItemConfigs.add(optionItem);
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (xrp.getName().equals(OPTION_ITEM_CONFIG)) {
                                return;
                            }
                            break;
                        default:
                            break;
                        }
                        eventType = xrp.next();
                    }
                }
            } catch (XmlPullParserException xe) {
                throw new InflateException(xe);
            } catch (IOException ie) {
                throw new InflateException(xrp.getPositionDescription(), ie);
            }
        }
    }

    /**
     * Returns null unless the parser sits on a string-array start tag. The key comes from the
     * first attribute, and each item's text is added in order. If the document ends before
     * </string-array>, the partly built config is returned.
     */
    private OptionItemConfig parseStringArray(XmlPullParser xrp) {
        OptionItemConfig config = null;
        try {
            if (null != xrp && xrp.getName().equals(STRING_ARRAY)) {
                config = new OptionItemConfig();
                config.setKey(xrp.getAttributeValue(0));

                xrp.next();
                int eventType = xrp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Non-item tags inside the array are ignored, though their children are
                        // still visited.
                        if (xrp.getName().equals(ITEM)) {
                            config.addOptionItem(xrp.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xrp.getName().equals(STRING_ARRAY)) {
                            return config;
                        }
                        break;
                    default:
                        break;
                    }
                    eventType = xrp.next();
                }
            }
        } catch (XmlPullParserException xe) {
            throw new InflateException(xe);
        } catch (IOException ie) {
            throw new InflateException(xrp.getPositionDescription(), ie);
        }
        return config;
    }

    /**
     * Unlike the menu parsers, this records every child start tag whatever its element name. The
     * first attribute becomes the map key and the element text the value, and the map is cleared
     * first.
     */
    private void parseOtherConfig(XmlPullParser xrp) {
        if (null != xrp) {
            if (null == mOtherConfig) {
                mOtherConfig = new HashMap<String, String>();
            }
            mOtherConfig.clear();

            try {
                Log.v(TAG, "parseOtherConfig(), tag_name: " + xrp.getName());
                if (xrp.getName().equals(OTHER_CONFIG)) {
                    xrp.next();
                    int eventType = xrp.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String name = xrp.getAttributeValue(0);
                            // nextText() leaves the parser on the child's END_TAG, and the next()
                            // below then moves on to the next sibling.
                            String value = xrp.nextText();
                            Log.v(TAG, "parseOtherConfig(), " + name + ": " + value);
                            mOtherConfig.put(name, value);
                            break;
                        case XmlPullParser.END_TAG:
                            if (xrp.getName().equals(OTHER_CONFIG)) {
                                return;
                            }
                            break;
                        default:
                            break;
                        }
                        eventType = xrp.next();
                    }
                }
            } catch (XmlPullParserException xe) {
                throw new InflateException(xe);
            } catch (IOException ie) {
                throw new InflateException(xrp.getPositionDescription(), ie);
            }
        }
    }
}
