/*
 * Loads feature switches from an XML resource into a static name-to-value map and answers whether
 * a key is enabled. inflate(int) opens the resource parser, passes it to inflate(XmlPullParser)
 * and closes it in a finally block. A key counts as supported unless its stored value is exactly
 * "false", so absent keys and any other value are supported. The two filter methods run each key
 * through checkUserConfigSupported and keep the supported ones in their original order.
 */
package com.oppo.camera.config;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.view.InflateException;

import com.oppo.camera.ui.MemoryUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserConfig {

    private static final String TAG = "UserConfig";
    
    /**
     * Created on the first instance call with a non-null context; a null context before that
     * returns null.
     */
    private static UserConfig sUserConfig = null;

    public static final String USER_CONFIG_SUPPORT = "true";
    public static final String USER_CONFIG_NOT_SUPPORT = "false";

    public static final String USER_CONFIG_VIDEO_1080P_KEY = "user_config_support_video_quality_1080p";
    public static final String USER_CONFIG_VIDEO_480P_SLOW_KEY = "user_config_support_video_quality_480p_slow";

    private Context mContext;
    
    /**
     * Static, so its contents outlive any one object; inflating again adds or replaces entries but
     * never clears old ones.
     */
    private static HashMap<String, String> mConfigs = new HashMap<>();
    
    public static UserConfig instance(Context context){
        if (sUserConfig == null) {
            if (context == null) {
                return null;
            } else {
                sUserConfig = new UserConfig(context);
            }
        }
        return sUserConfig;
    }
    
    private UserConfig(Context context){
        mContext = context;
    }
    
    public void inflate(int resource){
        XmlResourceParser parser = mContext.getResources().getXml(resource);
        try {
            inflate(parser);
        } finally {
            // Runs even when parsing throws, so the resource parser is closed on both paths.
            parser.close();
        }
    }

    public void inflate(XmlPullParser parser) {
        Log.e(TAG, "inflate enter ");
        try {
        int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("string".equals(parser.getName())) {
                            // Index 0 takes the first attribute whatever its name, so the key must
                            // be the first attribute.
                            name = parser.getAttributeValue(0);
                            String value = parser.nextText();
                            Log.v(TAG, "inflate name = " + name + ",value = " + value);
                            // A repeated key overwrites the earlier value.
                            mConfigs.put(name, value);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;

                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            InflateException ex = new InflateException(e);
            throw ex;
        } catch (IOException e) {
            InflateException ex = new InflateException(parser.getPositionDescription(), e);
            throw ex;
        }
    }
    
    /**
     * Matching is case-sensitive: "false" gives false, while "true", "FALSE" or a missing key all
     * give true.
     */
    public boolean checkUserConfigSupported(String key){
        String value = mConfigs.get(key);
        if(value == null || !value.equals(USER_CONFIG_NOT_SUPPORT)){
            return true;
        }
        return false;
    }
    
    /**
     * A null array gives null and an empty array gives an empty array.
     */
    public String[] filterUserConfigSupported(String[] keys){
        if(keys == null){
            return null;
        }
        // Reads through the shared object, which instance must already have created; the check
        // itself reads only the static map.
        UserConfig instance = sUserConfig;
        ArrayList<String> supports = new ArrayList<String>();
        for(int i = 0, len = keys.length; i < len; ++i){
            Log.v(TAG, "filterUserConfigSupported key = " + keys[i]);
            if(instance.checkUserConfigSupported(keys[i])){
                supports.add(keys[i]);
                Log.v(TAG, "filterUserConfigSupported key = " + keys[i] + " supported");
            }
        }
        int size = supports.size();
        Log.v(TAG, "filterUserConfigSupported size = " + size + ",supports = " + supports);
        // toArray with an array of exactly the list's size fills and returns that array, so the
        // elements are copied out before the list is passed on.
        String[] szSupports = supports.toArray(new String[size]);
        MemoryUtil.recycleArrayList(supports);
        return szSupports;
    }
    
    /**
     * keys and each of its elements must be non-null. Example: keys {a, b, c}, b stored as
     * "false", removeKey c gives {a}.
     */
    public String[] filterUserConfigSupported(String[] keys,String removeKey){
        UserConfig instance = sUserConfig;
        ArrayList<String> supports = new ArrayList<String>();
        for(int i = 0, len = keys.length; i < len; ++i){
            Log.v(TAG, "filterUserConfigSupported key = " + keys[i]);
            if(instance.checkUserConfigSupported(keys[i])){
                if (!keys[i].equals(removeKey)) {
                    supports.add(keys[i]);
                    Log.v(TAG, "filterUserConfigSupported key = " + keys[i] + " supported");
                }
            }
        }
        int size = supports.size();
        Log.v(TAG, "filterUserConfigSupported size = " + size + ",supports = " + supports);
        String[] szSupports = supports.toArray(new String[size]);
        MemoryUtil.recycleArrayList(supports);
        return szSupports;
    }

}
