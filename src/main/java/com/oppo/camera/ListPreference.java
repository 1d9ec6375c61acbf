package com.oppo.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;

/**
 * A preference whose value is one of a list of entry values, each with a display entry. An on/off
 * preference ("onOff") is toggled directly between "on" and "off" instead of offering a list.
 */
public class ListPreference extends CameraPreference {
    private static final String TAG = "ListPreference";
    private final String mKey;
    private String mValue;
    private final String mDefaultValue;
    private final boolean mOnOff;
    private CharSequence[] mEntries;
    private CharSequence[] mEntryValues;
    private boolean mLoaded = false;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListPreference, 0, 0);
        mKey = a.getString(R.styleable.ListPreference_android_key);
        mDefaultValue = a.getString(R.styleable.ListPreference_android_defaultValue);
        mEntries = a.getTextArray(R.styleable.ListPreference_android_entries);
        mEntryValues = a.getTextArray(R.styleable.ListPreference_android_entryValues);
        mOnOff = a.getBoolean(R.styleable.ListPreference_onOff, false);
        a.recycle();
        if (mEntries == null) {
            mEntries = new CharSequence[0];
        }
        if (mEntryValues == null) {
            mEntryValues = new CharSequence[0];
        }
    }

    public String getKey() {
        return mKey;
    }

    public CharSequence[] getEntries() {
        return mEntries;
    }

    public CharSequence[] getEntryValues() {
        return mEntryValues;
    }

    public boolean getOnOffState() {
        return mOnOff;
    }

    public String getValue() {
        if (!mLoaded) {
            mValue = getSharedPreferences().getString(mKey, mDefaultValue);
            mLoaded = true;
        }
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
        mLoaded = true;
        getSharedPreferences().edit().putString(mKey, value).apply();
    }

    public int findIndexOfValue(String value) {
        for (int i = 0, n = mEntryValues.length; i < n; ++i) {
            if (mEntryValues[i].toString().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void reloadValue() {
        mLoaded = false;
    }

    public void print() {
        Log.v(TAG, "Preference key=" + getKey() + ". value=" + getValue());
        for (int i = 0; i < mEntryValues.length; i++) {
            Log.v(TAG, "entryValues[" + i + "]=" + mEntryValues[i]);
        }
    }
}
