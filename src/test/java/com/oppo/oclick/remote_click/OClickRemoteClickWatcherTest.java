package com.oppo.oclick.remote_click;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OClickRemoteClickWatcherTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private int single, dbl;
    private final OClickRemoteClickWatcher.OClickCallback callback = new OClickRemoteClickWatcher.OClickCallback() {
        public void handleSingleClick() { single++; }
        public void handleDoubleClick() { dbl++; }
    };

    @After
    public void stop() {
        OClickRemoteClickWatcher.stopWatch(app);
    }

    @Test
    public void clicksReachTheCallback() {
        assertTrue(OClickRemoteClickWatcher.startWatch(app, callback));
        // the accessory holds the click permission and sends ordered broadcasts
        shadowOf(app).grantPermissions(Constants.PERMISSION_OCLICK);
        click(Constants.ACTION_OCLICK_SINGEL_CLICK);
        click(Constants.ACTION_OCLICK_DOUBLE_CLICK);
        click(Constants.ACTION_OCLICK_DOUBLE_CLICK);
        assertEquals(1, single);
        assertEquals(2, dbl);
    }

    private void click(String action) {
        app.sendOrderedBroadcast(new Intent(action), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void secondStartAndNullCallbackAreRefusedUntilStopped() {
        assertFalse(OClickRemoteClickWatcher.startWatch(app, null));
        assertTrue(OClickRemoteClickWatcher.startWatch(app, callback));
        assertFalse(OClickRemoteClickWatcher.startWatch(app, callback));
        OClickRemoteClickWatcher.stopWatch(app);
        assertTrue(OClickRemoteClickWatcher.startWatch(app, callback));
    }
}
