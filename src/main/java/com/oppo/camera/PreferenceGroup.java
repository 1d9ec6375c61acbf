package com.oppo.camera;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/** A group of camera preferences, searched by key (nested groups included). */
public class PreferenceGroup extends CameraPreference {
    private ArrayList<CameraPreference> list = new ArrayList<CameraPreference>();

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addChild(CameraPreference child) {
        list.add(child);
    }

    @Override
    public void reloadValue() {
        for (CameraPreference pref : list) {
            pref.reloadValue();
        }
    }

    public ListPreference findPreference(String key) {
        for (CameraPreference pref : list) {
            if (pref instanceof ListPreference) {
                ListPreference listPref = (ListPreference) pref;
                if (listPref.getKey().equals(key)) {
                    return listPref;
                }
            } else if (pref instanceof PreferenceGroup) {
                ListPreference listPref = ((PreferenceGroup) pref).findPreference(key);
                if (listPref != null) {
                    return listPref;
                }
            }
        }
        return null;
    }
}
