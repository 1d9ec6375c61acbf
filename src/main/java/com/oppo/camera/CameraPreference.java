package com.oppo.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

/**
 * Base of the camera preference model (PreferenceGroup, ListPreference): a titled item backed by
 * the application's shared preferences.
 */
public abstract class CameraPreference {
    private final String mTitle;
    private final Context mContext;
    private SharedPreferences mSharedPreferences;

    public interface OnPreferenceChangedListener {
        void onSharedPreferenceChanged();
    }

    public CameraPreference(Context context, AttributeSet attrs) {
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CameraPreference, 0, 0);
        mTitle = a.getString(R.styleable.CameraPreference_android_title);
        a.recycle();
    }

    public String getTitle() {
        return mTitle;
    }

    public SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        return mSharedPreferences;
    }

    public abstract void reloadValue();
}
