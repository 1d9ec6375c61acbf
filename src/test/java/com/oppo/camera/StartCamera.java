package com.oppo.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: runs the activity that the manifest names as launcher, with the camera stand-in, lets
 * the camera open and the preview run, saves target/start-screen.png and prints what the screen
 * holds. Run it with {@code mvn test -Dtest=StartCamera}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCamera {

    /** Starts the launcher activity as the launcher does and waits for the running preview. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(intent, 0);
        assertTrue("no launcher activity in the manifest", !launchers.isEmpty());
        String name = launchers.get(0).activityInfo.name;
        intent.setClassName(context, name);
        // The host's accelerometer: the camera's orientation listener hears a device held upright.
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), intent).setup();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                new float[] {0, SensorManager.GRAVITY_EARTH, 0}).build());
        waitForPreview((Camera) controller.get());
        return controller;
    }

    /** Lets the camera thread and the posted callbacks run until the preview runs. */
    public static void waitForPreview(final Camera camera) throws Exception {
        idleUntil(() -> camera.isPreviewStarted() && camera.getIsPreviewOk());
    }

    /**
     * The given time passes on the main looper, and the background tasks that the camera started in
     * it finish, as they would in that much real time.
     */
    public static void idleFor(long ms) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, java.util.concurrent.TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs posted work and the background threads until the condition holds. */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        idleUntil(300, condition);
    }

    /** The same, with room for the given number of 10 ms turns. */
    public static void idleUntil(int tries, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < tries && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's part: binding the speech service that the manifest registers hands on its binder. */
    public static ServiceController<? extends Service> bindSpeechService() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.oppo.speechassist.speechservice").setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        ServiceController<? extends Service> service = Robolectric.buildService(
                Class.forName(info.serviceInfo.name).asSubclass(Service.class), intent).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, info.serviceInfo.name), service.get().onBind(intent));
        return service;
    }

    @Test
    public void start() throws Exception {
        bindSpeechService();
        Activity activity = launch().get();
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        Camera camera = (Camera) activity;
        System.out.println("Launcher activity " + activity.getClass().getName() + ": camera "
                + camera.getCameraId() + " open, preview " + (camera.isPreviewStarted() ? "running" : "stopped"));
        System.out.println("Screen " + root.getWidth() + "x" + root.getHeight() + " saved to " + out.getAbsolutePath());
        print(root, "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(view.getId());
            }
        }
        line.append(" [").append(at[0]).append(',').append(at[1]).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getContentDescription() != null) {
            line.append(" (").append(view.getContentDescription()).append(')');
        }
        if (!view.isEnabled()) {
            line.append(" disabled");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
