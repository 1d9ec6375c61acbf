package com.oppo.camera;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /** Internal storage full and no SD card to move to: low status and the "no space" hint. */
    @Test
    public void fullInternalStorageIsReported() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("p", 0);
        prefs.edit().putString("pref_camera_storage_key", "on").commit();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");

        ShadowStatFs.registerStats(camera, 100000, 100, 100);
        Storage.updateStoragePlace(prefs);
        assertEquals(1, Storage.mStorageStatus);
        assertEquals(7, Storage.mStorageOverrideState);
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, Storage.getAvailableSpace());

        ShadowStatFs.registerStats(camera, 100000, 50000, 50000);
        Storage.updateStoragePlace(prefs);
        assertEquals(0, Storage.mStorageStatus);
        assertEquals(0, Storage.mStorageOverrideState);
        assertEquals("on", Storage.mStoragePlace);

        // The SD card chosen but absent: saving falls back to the internal storage.
        prefs.edit().putString("pref_camera_storage_key", "off").commit();
        Storage.updateStoragePlace(prefs);
        assertEquals(0, Storage.mStorageStatus);
        assertEquals(4, Storage.mStorageOverrideState);
        assertEquals("on", prefs.getString("pref_camera_storage_key", null));
    }
}
