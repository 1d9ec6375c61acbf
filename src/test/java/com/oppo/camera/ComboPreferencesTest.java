package com.oppo.camera;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComboPreferencesTest {

    /** A setting written for camera 0 stays with camera 0; a global key is seen by both cameras. */
    @Test
    public void localKeysStayPerCameraAndGlobalKeysAreShared() {
        Context context = RuntimeEnvironment.getApplication();
        ComboPreferences prefs = new ComboPreferences(context);
        final List<String> changed = new ArrayList<String>();
        prefs.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                changed.add(key);
            }
        });
        prefs.setLocalId(context, 0);
        CameraSettings.upgradeLocalPreferences(prefs.getLocal());
        prefs.edit().putString("pref_camera_flashmode_key", "on").putString("pref_camera_storage_key", "off").commit();
        CameraSettings.writePreferredCameraId(prefs, 1);
        prefs.setKeyGlobal("pref_voice_shutter_key");
        prefs.edit().putString("pref_voice_shutter_key", "on").commit();

        prefs.setLocalId(context, 1);
        assertEquals("auto", prefs.getString("pref_camera_flashmode_key", "auto"));
        assertEquals("off", prefs.getString("pref_camera_storage_key", "on"));
        assertEquals("on", prefs.getString("pref_voice_shutter_key", "off"));
        assertEquals(1, CameraSettings.readPreferredCameraId(prefs));
        prefs.edit().putString("pref_camera_flashmode_key", "off").commit();

        prefs.setLocalId(context, 0);
        assertEquals("on", prefs.getString("pref_camera_flashmode_key", "auto"));
        assertEquals(CameraSettings.CURRENT_LOCAL_VERSION, prefs.getLocal().getInt(CameraSettings.KEY_LOCAL_VERSION, 0));
        assertEquals(true, changed.contains("pref_camera_flashmode_key"));
        assertEquals(true, changed.contains("pref_camera_storage_key"));
    }
}
