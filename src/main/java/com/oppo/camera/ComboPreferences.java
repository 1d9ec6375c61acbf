package com.oppo.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One SharedPreferences over a global file and a local file per camera id (setLocalId). Global
 * keys live in the global file; any other key is written to the local file of the current camera
 * and read from there, falling back to the global file.
 */
public class ComboPreferences implements SharedPreferences, OnSharedPreferenceChangeListener {
    private SharedPreferences mPrefGlobal;
    private SharedPreferences mPrefLocal;
    private final String mPackageName;
    private final Set<String> mGlobalKeys = new HashSet<String>();
    private final CopyOnWriteArrayList<OnSharedPreferenceChangeListener> mListeners =
            new CopyOnWriteArrayList<OnSharedPreferenceChangeListener>();

    public ComboPreferences(Context context) {
        mPackageName = context.getPackageName();
        mPrefGlobal = context.getSharedPreferences(mPackageName + "_preferences", Context.MODE_PRIVATE);
        mPrefGlobal.registerOnSharedPreferenceChangeListener(this);
        mGlobalKeys.add(CameraSettings.KEY_CAMERA_ID);
        mGlobalKeys.add("pref_camera_storage_key");
        mGlobalKeys.add("pref_camera_sound_key");
        mGlobalKeys.add("pref_camera_finger_print_key");
        mGlobalKeys.add("pref_camera_rotate_launch_key");
    }

    /** Switches the local file to that of camera cameraId. */
    public void setLocalId(Context context, int cameraId) {
        String prefName = mPackageName + "_preferences_" + cameraId;
        if (mPrefLocal != null) {
            mPrefLocal.unregisterOnSharedPreferenceChangeListener(this);
        }
        mPrefLocal = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        mPrefLocal.registerOnSharedPreferenceChangeListener(this);
    }

    public SharedPreferences getGlobal() {
        return mPrefGlobal;
    }

    public SharedPreferences getLocal() {
        return mPrefLocal;
    }

    /** Makes key a global key, shared by all cameras. */
    public void setKeyGlobal(String key) {
        mGlobalKeys.add(key);
    }

    private boolean isGlobal(String key) {
        return mGlobalKeys.contains(key);
    }

    private SharedPreferences readFrom(String key) {
        if (mPrefLocal == null || isGlobal(key) || !mPrefLocal.contains(key)) {
            return mPrefGlobal;
        }
        return mPrefLocal;
    }

    public Map<String, ?> getAll() {
        Map<String, Object> all = new HashMap<String, Object>(mPrefGlobal.getAll());
        if (mPrefLocal != null) {
            for (Map.Entry<String, ?> entry : mPrefLocal.getAll().entrySet()) {
                if (!isGlobal(entry.getKey())) {
                    all.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return all;
    }

    public String getString(String key, String defValue) {
        return readFrom(key).getString(key, defValue);
    }

    public Set<String> getStringSet(String key, Set<String> defValues) {
        return readFrom(key).getStringSet(key, defValues);
    }

    public int getInt(String key, int defValue) {
        return readFrom(key).getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return readFrom(key).getLong(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return readFrom(key).getFloat(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return readFrom(key).getBoolean(key, defValue);
    }

    public boolean contains(String key) {
        return (mPrefLocal != null && mPrefLocal.contains(key)) || mPrefGlobal.contains(key);
    }

    private class MyEditor implements Editor {
        private final Editor mEditorGlobal;
        private final Editor mEditorLocal;

        MyEditor() {
            mEditorGlobal = mPrefGlobal.edit();
            mEditorLocal = mPrefLocal == null ? mEditorGlobal : mPrefLocal.edit();
        }

        private Editor to(String key) {
            return isGlobal(key) ? mEditorGlobal : mEditorLocal;
        }

        public boolean commit() {
            boolean result1 = mEditorGlobal.commit();
            boolean result2 = mEditorLocal == mEditorGlobal || mEditorLocal.commit();
            return result1 && result2;
        }

        public void apply() {
            mEditorGlobal.apply();
            if (mEditorLocal != mEditorGlobal) {
                mEditorLocal.apply();
            }
        }

        public Editor clear() {
            mEditorGlobal.clear();
            mEditorLocal.clear();
            return this;
        }

        public Editor remove(String key) {
            mEditorGlobal.remove(key);
            mEditorLocal.remove(key);
            return this;
        }

        public Editor putString(String key, String value) {
            to(key).putString(key, value);
            return this;
        }

        public Editor putStringSet(String key, Set<String> values) {
            to(key).putStringSet(key, values);
            return this;
        }

        public Editor putInt(String key, int value) {
            to(key).putInt(key, value);
            return this;
        }

        public Editor putLong(String key, long value) {
            to(key).putLong(key, value);
            return this;
        }

        public Editor putFloat(String key, float value) {
            to(key).putFloat(key, value);
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            to(key).putBoolean(key, value);
            return this;
        }
    }

    public Editor edit() {
        return new MyEditor();
    }

    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        mListeners.remove(listener);
    }

    public void clearAllOnSharedPreferenceChangeListener() {
        mListeners.clear();
    }

    /** A change in either file reaches the listeners as a change of this combined view. */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        for (OnSharedPreferenceChangeListener listener : mListeners) {
            listener.onSharedPreferenceChanged(this, key);
        }
    }
}
