package com.cyrarex.kakalib.location;

import static com.cyrarex.kakalib.ScanTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Test
    public void fixReachesListenersOnTheMainThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        final Object[] got = new Object[3];
        LocationService service = LocationService.getInstance();
        service.init(app, true);
        service.addLoctionListener(new LocationChangeListener() {
            public void onLocationGot(boolean ok, LocationInfo info) {
                got[0] = ok;
                got[1] = info;
                got[2] = Looper.myLooper();
            }

            public void onLocationChanged(LocationInfo info) {
            }
        });
        service.start();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        fix.setAccuracy(5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor("fix", () -> got[0] != null);

        assertTrue((Boolean) got[0]);
        assertSame(Looper.getMainLooper(), got[2]);
        assertEquals(30.27, ((LocationInfo) got[1]).getLatitude(), 1e-9);
        assertEquals(120.15, ((LocationInfo) got[1]).getLongitude(), 1e-9);
        service.destroy();
    }
}
