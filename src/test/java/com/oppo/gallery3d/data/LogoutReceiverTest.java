package com.oppo.gallery3d.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogoutReceiverTest {

    @Test
    public void logoutBroadcastDropsCachedCloudPaths() {
        Path cloud = Path.fromString("/cloud/image/7");
        Path local = Path.fromString("/local/image/7");
        assertSame(cloud, Path.fromString("/cloud/image/7"));

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.oppo.gallery3d.action.ACCOUNT_LOGOUT").setPackage("com.oppo.camera"));
        shadowOf(Looper.getMainLooper()).idle();

        Path after = Path.fromString("/cloud/image/7");
        assertNotSame(cloud, after);
        assertEquals("/cloud/image/7", after.toString());
        assertSame(local, Path.fromString("/local/image/7"));
    }
}
