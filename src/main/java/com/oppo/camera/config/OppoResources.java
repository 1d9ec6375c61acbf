/*
 * Keeps one shared object that layers override text over the app's string and string-array
 * resources. inflate walks an XML document; for each string or string-array element it takes the
 * first attribute as a resource name and resolves it by reflection on the generated R.string or
 * R.array class to a resource id. It then stores the element's text under that id. getString and
 * getStringArray return a stored override when one exists and otherwise fall back to the Context's
 * Resources, so overrides apply only after inflate has run. Entries whose names match no field are
 * dropped.
 */
package com.oppo.camera.config;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.InflateException;

import com.oppo.camera.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OppoResources {

    private static final String TAG = "OppoResources";

    /**
     * Created on the first instance call that passes a non-null context; later calls return this
     * object whatever context they pass.
     */
    private static OppoResources sOppoResources = null;

    /**
     * Selectors for findOverrideId, choosing whether a name is looked up in R.string or R.array.
     */
    public static final int RESOURCES_STRING = 1;
    public static final int RESOURCES_ARRAY = 2;

    /**
     * Returned by findOverrideId when a name resolves to no field; inflate skips entries that get
     * it.
     */
    public static final int NOT_FOUND = -1;

    private Context mContext;

    /**
     * Override values keyed by resource id; SparseArray.put replaces, so a later entry for the
     * same id wins.
     */
    private SparseArray<String> mOverrideStrings = new SparseArray<>();
    private SparseArray<ArrayList<String>> mOverrideArrays = new SparseArray<>();

    private static final String FALSE = "false";
    private static final String TRUE = "true";

    private OppoResources(Context context) {
        mContext = context;
    }

    /**
     * With no object yet and a null context this returns null, so callers must handle null.
     */
    public static OppoResources instance(Context context) {
        if (sOppoResources == null) {
            if (context == null) {
                return null;
            } else {
                sOppoResources = new OppoResources(context);
            }
        }
        return sOppoResources;
    }

    public void inflate(int resource) {
        inflate(mContext.getResources().getXml(resource));
    }

    /**
     * A freshly opened parser reports START_DOCUMENT first; each loop pass handles the current
     * event and then advances with next() until END_DOCUMENT.
     */
    public void inflate(XmlPullParser parser) {
        Log.e(TAG, "inflate enter ");
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("string".equals(parser.getName())) {
                            // Index 0 takes the first attribute whatever its name, so the name
                            // attribute must come first in each element.
                            name = parser.getAttributeValue(0);
                            // nextText leaves the parser on this element's END_TAG, which the
                            // next() at the bottom of the loop then steps past.
                            String value = parser.nextText();
                            int overrideId = findOverrideId(RESOURCES_STRING, name);
                            Log.v(TAG, "inflate mFatherId = " + overrideId + ",name = " + name
                                    + ",value = " + value);
                            if (overrideId != NOT_FOUND) {
                                Log.v(TAG, "inflate id = " + overrideId);
                                mOverrideStrings.put(overrideId, value);
                                Log.v(TAG, "mOverrideStrings = " + mOverrideStrings.size());
                            }

                        } else if ("string-array".equals(parser.getName())) {

                            name = parser.getAttributeValue(0);
                            int overrideId = findOverrideId(RESOURCES_ARRAY, name);
                            ArrayList<String> items = new ArrayList<String>();
                            // Starts at the opening tag itself and advances one event per pass,
                            // adding each non-null getText result, until the parser stands on a
                            // tag named string-array, the closing one.
                            do {
                                String item = parser.getText();
                                if (item != null) {
                                    Log.v(TAG, "inflate array mFatherId = " + overrideId + ",name = " + name + ",item = " + item);
                                    items.add(item);
                                }
                                parser.next();
                            } while (!"string-array".equals(parser.getName()));
                            if (overrideId != NOT_FOUND) {
                                Log.v(TAG, "inflate id = " + overrideId);
                                mOverrideArrays.put(overrideId, items);
                                Log.v(TAG, "mOverrideArrays = " + mOverrideArrays.size());
                            }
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
            // Both parse and I/O failures are rethrown as InflateException, an unchecked
            // exception, so callers are not forced to catch them.
            InflateException ex = new InflateException(e);
            throw ex;
        } catch (IOException e) {
            InflateException ex = new InflateException(parser.getPositionDescription(), e);
            throw ex;
        }
    }

    /**
     * getField finds only public fields; an unknown name throws NoSuchFieldException, which the
     * catch turns into NOT_FOUND. An unknown type leaves cls null and also yields NOT_FOUND.
     */
    private int findOverrideId(int type, String name) {
        int resultId = NOT_FOUND;
        Class<?> cls = null;
        switch (type) {
            case RESOURCES_STRING:
                cls = R.string.class;
                break;
            case RESOURCES_ARRAY:
                cls = R.array.class;
                break;
        }
        if (cls != null) {
            try {
                Field field = cls.getField(name);
                if (field == null) {
                    return NOT_FOUND;
                }
                field.setAccessible(true);
                // The fields are static, so the object argument to get is ignored; the boxed int
                // is the resource id.
                Object value = field.get(cls);
                return ((Integer) value).intValue();
            } catch (Exception e) {
                // unknown resource name: treated as not found
            }
        }
        return resultId;
    }

    /**
     * An override wins only when the id has an entry; for example, after inflate stored text for a
     * name in R.string, its id returns that text instead of the packaged string.
     */
    public String getString(int id) {
        if (mOverrideStrings.indexOfKey(id) >= 0) {
            Log.v(TAG, "inflate 222222222222222mFatherId = " + id);
            return mOverrideStrings.get(id);
        } else {
            return mContext.getResources().getString(id);
        }

    }

    public String[] getStringArray(int id) {
        if (mOverrideArrays.indexOfKey(id) >= 0) {
            Log.v(TAG, "inflate 222222222222222mFatherId = " + id);
            // Builds a fresh array on each call, so a caller that changes the result does not
            // change the stored list.
            String[] array = new String[mOverrideArrays.get(id).size()];
            for (int i = 0; i < mOverrideArrays.get(id).size(); i++) {
                array[i] = mOverrideArrays.get(id).get(i);
            }
            return array;
        } else {
            return mContext.getResources().getStringArray(id);
        }
    }
}
