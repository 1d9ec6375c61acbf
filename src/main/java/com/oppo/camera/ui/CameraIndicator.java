package com.oppo.camera.ui;

import android.content.Context;
import android.view.View;

import com.oppo.camera.CameraPreference;
import com.oppo.camera.IconListPreference;
import com.oppo.camera.ListPreference;

/**
 * The front/back camera switch: a tap moves the camera id preference to its next value and tells
 * the listener.
 */
public class CameraIndicator extends RotateImageView implements View.OnClickListener {
    private ListPreference mPreference;
    private CameraPreference.OnPreferenceChangedListener mListener;
    private boolean mEnableSetAlpha = true;

    public CameraIndicator(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public void initialize(ListPreference preference) {
        mPreference = preference;
        reloadPreference();
    }

    public void setListener(CameraPreference.OnPreferenceChangedListener listener) {
        mListener = listener;
    }

    public void enableSetAlpha(boolean enable) {
        mEnableSetAlpha = enable;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mEnableSetAlpha) {
            setAlpha(enabled ? 1.0f : 0.4f);
        }
    }

    private void reloadPreference() {
        if (mPreference instanceof IconListPreference) {
            int[] iconIds = ((IconListPreference) mPreference).getLargeIconIds();
            int index = mPreference.findIndexOfValue(mPreference.getValue());
            if (iconIds != null && index >= 0 && index < iconIds.length) {
                setImageResource(iconIds[index]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        CharSequence[] values = mPreference.getEntryValues();
        if (values == null || values.length < 2) {
            return;
        }
        int index = mPreference.findIndexOfValue(mPreference.getValue());
        mPreference.setValue(values[(index + 1) % values.length].toString());
        reloadPreference();
        if (mListener != null) {
            mListener.onSharedPreferenceChanged();
        }
    }
}
