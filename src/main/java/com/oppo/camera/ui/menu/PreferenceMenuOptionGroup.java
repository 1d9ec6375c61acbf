/*
 * Builds a list of menu option objects from an XML resource. inflate walks the parser, and for
 * each start tag other than PreferenceMenuOptionGroup it loads the class of that name from this
 * package by reflection and calls its public (Context, AttributeSet) constructor. Only options
 * whose key the CameraConfig accepts are kept; rejected ones are released at once. Constructors
 * are cached in a static map shared by every instance. Callers then look options up by key, and
 * clear releases every kept option and drops the list.
 */
package com.oppo.camera.ui.menu;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.InflateException;

import com.oppo.camera.ui.CameraConfig;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PreferenceMenuOptionGroup {
    private static final String TAG = "PreferenceMenuOptionGroup";

    private static final Class<?>[] CTOR_SIGNATURE = new Class[] {
            Context.class, AttributeSet.class
    };

    private static final String PACKAGE_NAME = PreferenceMenuOptionGroup.class.getPackage().getName();

    /**
     * Keyed by fully qualified class name and filled on first use of each tag name, so later
     * inflations of the same tag skip class loading and constructor lookup.
     */
    private static final HashMap<String, Constructor<?>> sConstructorMap =
            new HashMap<String, Constructor<?>>();

    private ArrayList<CameraMenuOptionInfo> mMenuList = null;
    private Context mContext = null;

    public PreferenceMenuOptionGroup(Context context, int resource, CameraConfig cameraConfig) {
        mContext = context;
        mMenuList = new ArrayList<CameraMenuOptionInfo>();
        inflate(resource, cameraConfig);
    }

    private void inflate(int resource, CameraConfig cameraConfig) {
        Log.v(TAG, "inflate(), cameraConfig: " + cameraConfig);
        String name;
        int type;
        mMenuList.clear();
        // A zero resource leaves the list empty without raising an error.
        if(resource != 0) {
            XmlResourceParser parser = mContext.getResources().getXml(resource);
            // The AttributeSet reads from the parser itself, so each constructor call sees the
            // attributes of the tag the parser is on at that moment; the same args array is reused
            // for every tag.
            AttributeSet attrs = Xml.asAttributeSet(parser);
            Object[] args = new Object[2];
            args[0] = mContext;
            args[1] = attrs;

            try {
                for(type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    if(type == XmlPullParser.START_TAG) {
                        name = parser.getName();
                        // Only the tag name is checked, not the depth, so every start tag except
                        // the group tag becomes an option.
                        if(!name.equals("PreferenceMenuOptionGroup")) {
                            CameraMenuOptionInfo menuOptionInfo = newCameraMenuOptionInfo(name, args);
                            // Keep only the options the camera config lists; release the rest
                            if (cameraConfig != null && cameraConfig.checkKeyInMenuList(menuOptionInfo.getOptionKey())) {
                                mMenuList.add(menuOptionInfo);
                                Log.v(TAG, "inflate(), add key: " + menuOptionInfo.getOptionKey());
                            } else {
                                // With a null cameraConfig every option lands here, so the list
                                // stays empty and inflation fails just below.
                                menuOptionInfo.release();
                            }
                        }
                    }
                }

                // This InflateException is not caught by the catch clauses below, and the finally
                // block still closes the parser.
                if(mMenuList.size() == 0) {
                    throw new InflateException("No root element found");
                }
            } catch (XmlPullParserException e) {
                throw new InflateException(e);
            } catch (IOException e) {
                throw new InflateException(parser.getPositionDescription(), e);
            } finally {
                parser.close();
            }
        }
    }

    private CameraMenuOptionInfo newCameraMenuOptionInfo(String name, Object[] args) {
        // For example, a tag named Foo resolves to com.oppo.camera.ui.menu.Foo, which is also the
        // cache key.
        name = PACKAGE_NAME + "." + name;
        Constructor<?> constructor = sConstructorMap.get(name);
        CameraMenuOptionInfo menuOptionInfo = null;
        try {
            if (null == constructor) {
                Class<?> intanceClass = mContext.getClassLoader().loadClass(name);
                // getConstructor finds only a public constructor whose parameters are exactly
                // (Context, AttributeSet).
                constructor = intanceClass.getConstructor(CTOR_SIGNATURE);
                sConstructorMap.put(name, constructor);
            }
            menuOptionInfo = (CameraMenuOptionInfo) constructor.newInstance(args);
        }catch (NoSuchMethodException e) {
            InflateException ie = new InflateException("Error inflating class " + name);
            ie.initCause(e);
            throw ie;
        } catch (ClassNotFoundException e) {
            InflateException ie = new InflateException("No such class: " + name);
            ie.initCause(e);
            throw ie;
        } catch (Exception e) {
            InflateException ie = new InflateException("While create instance of" + name);
            ie.initCause(e);
            throw ie;
        }
        return menuOptionInfo;
    }


    /**
     * Linear scan that returns the first option whose key matches. A null or empty key, or a list
     * already dropped by clear, gives null.
     */
    public CameraMenuOptionInfo findMenuOptionInfo(String key) {
        if(null == key || key.equals("") || mMenuList == null)
            return null;

        for(CameraMenuOptionInfo menuOptionInfo : mMenuList) {
            if(menuOptionInfo != null) {
                if(menuOptionInfo.getOptionKey().equals(key))
                return menuOptionInfo;
            }
        }
        return null;
    }

    public int size() {
        return mMenuList.size();
    }

    /**
     * Releases each option and then sets the list to null, so findMenuOptionInfo returns null
     * afterwards and a second call does nothing.
     */
    public void clear() {
        if(mMenuList != null) {
            for(CameraMenuOptionInfo menuOptionInfo : mMenuList) {
                if(menuOptionInfo != null) {
                    menuOptionInfo.release();
                }
            }
            mMenuList.clear();
            mMenuList = null;
        }
    }

}
