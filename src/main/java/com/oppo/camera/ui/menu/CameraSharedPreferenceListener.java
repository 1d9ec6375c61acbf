package com.oppo.camera.ui.menu;

import android.content.SharedPreferences;

/**
 * Receives option changes broadcast by CameraUIManager. Returning true stops the broadcast.
 */
public interface CameraSharedPreferenceListener {
    boolean onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key);
}
