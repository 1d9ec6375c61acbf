package com.oppo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlindCaptureServiceTest {
    private Application app;
    private SensorManager sensorManager;
    private Sensor proximity;
    private ServiceController<BlindCaptureService> service;
    private int startId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensorManager).addSensor(proximity);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * The accessory's single click: the receiver asks for the service, which the system resolves
     * by the declared action and starts. False when the receiver asked for nothing.
     */
    private boolean click() {
        app.sendBroadcast(new Intent("action.com.oppo.oclick.single_click"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) {
            return false;
        }
        ResolveInfo info = app.getPackageManager().resolveService(started, 0);
        assertEquals(BlindCaptureService.class.getName(), info.serviceInfo.name);
        if (service == null) {
            service = Robolectric.buildService(BlindCaptureService.class, started).create();
        }
        service.startCommand(0, ++startId);
        return true;
    }

    private void proximity(float value) {
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] {value}).build());
    }

    /**
     * Waits, the clock standing still, until the service's camera thread has started the preview,
     * which posts the first frame ahead of the 3 s stop.
     */
    private void awaitPreview() throws InterruptedException {
        long stop = SystemClock.uptimeMillis() + 3000;
        for (int i = 0; i < 1000
                && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() >= stop; i++) {
            Thread.sleep(10);
        }
    }

    /** Runs the preview for the given time. */
    private void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private List<String> savedPictures() {
        List<String> paths = new ArrayList<String>();
        try (Cursor c = app.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {ImageColumns.DATA}, null, null, null)) {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        }
        return paths;
    }

    /** Sensor covered: a picture after the preview settles, and another for a click within 3 s. */
    @Test
    public void clickWithSensorCoveredSavesPictureAndClickAgainSavesAnother() throws Exception {
        assertTrue(click());
        awaitPreview();
        proximity(5f);
        run(1500);
        List<String> pictures = savedPictures();
        assertEquals(1, pictures.size());
        assertTrue(new File(pictures.get(0)).length() >= 2 * 90 * 1024);
        assertTrue(pictures.get(0).contains("/DCIM/Camera/IMG"));

        assertTrue(click());
        run(1500);
        assertEquals(2, savedPictures().size());
        run(3500);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** Sensor uncovered and the cover open: no picture, and the service ends after 3 s. */
    @Test
    public void clickWithNothingCoveredTakesNoPicture() throws Exception {
        android.provider.Settings.System.putInt(app.getContentResolver(), "leather_state", 0);
        assertTrue(click());
        awaitPreview();
        proximity(0f);
        run(1500);
        assertEquals(0, savedPictures().size());
        run(3500);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** While the camera screen is started, the click starts nothing. */
    @Test
    public void clickWhileCameraScreenIsStartedStartsNothing() throws Exception {
        ActivityController<? extends Activity> camera = StartCamera.launch();
        assertEquals(false, click());
        assertNull(service);
        camera.pause().stop().destroy();
    }
}
