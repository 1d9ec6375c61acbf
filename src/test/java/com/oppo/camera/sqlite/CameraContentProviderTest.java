package com.oppo.camera.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraContentProviderTest {
    private static final Uri TABLE = Uri.parse("content://com.oppo.camera.contentprovider/CameraTable");

    /** The camera writes name/value rows through DBlist; other apps read them through the provider. */
    @Test
    public void rowsWrittenByTheCameraAreReadThroughTheProvider() {
        DBlist list = new DBlist(RuntimeEnvironment.getApplication());
        list.add("rotateLauncher", "on");
        list.update("rotateLauncher", "off");
        assertTrue(list.queryString("rotateLauncher"));

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor c = resolver.query(TABLE, null, CommonData.NAME + "=?", new String[] {"rotateLauncher"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("off", c.getString(c.getColumnIndexOrThrow(CommonData.VALUE)));
        }
        assertEquals(CommonData.CONTENT_TYPE, resolver.getType(TABLE));
    }
}
