package com.oppo.camera.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera.Area;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.oppo.camera.ActivityBase;
import com.oppo.camera.Camera;
import com.oppo.camera.R;
import com.oppo.camera.RotationUtils;
import com.oppo.camera.StartCamera;

import dalbefen.Lib.ObjectTrackerAPI;
import dalbefen.Lib.TrackedObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.List;

/** Object tracking on the camera screen, started as the launcher does and driven by touches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrackerManagerTest {

    /** The frames are analysed in AsyncTasks: on a thread of their own, not behind other tests' tasks. */
    @Before
    public void ownAsyncTaskThread() {
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
    }

    private final java.util.ArrayList<ActivityController<? extends Activity>> mLaunched = new java.util.ArrayList<>();

    private ActivityController<? extends Activity> launch() throws Exception {
        ActivityController<? extends Activity> controller = StartCamera.launch();
        mLaunched.add(controller);
        return controller;
    }

    /** A camera left tracking would go on feeding the one tracker stand-in during the next test. */
    @After
    public void pauseCameras() {
        for (ActivityController<? extends Activity> controller : mLaunched) {
            if (!controller.get().isFinishing() && controller.get().getWindow() != null) {
                try {
                    controller.pause();
                } catch (IllegalStateException alreadyPaused) {
                }
            }
        }
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static TrackerManager tracker(Camera camera) throws Exception {
        return (TrackerManager) field(camera, Camera.class, "mTrackerManager");
    }

    private static MotionEvent event(long down, int action, float[][] fingers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
        for (int i = 0; i < fingers.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = fingers[i][0];
            coords[i].y = fingers[i][1];
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers.length, properties, coords,
                0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /** Two fingers go down on opposite corners of the box (preview coordinates) and lift. */
    private static Rect markBox(Camera camera, int left, int top, int right, int bottom) {
        int[] at = new int[2];
        camera.findViewById(R.id.tracker_preview).getLocationInWindow(at);
        float[] a = {at[0] + left, at[1] + top};
        float[] b = {at[0] + right, at[1] + bottom};
        long down = SystemClock.uptimeMillis();
        camera.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, new float[][] {a}));
        camera.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[][] {a, b}));
        camera.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[][] {a, b}));
        camera.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, new float[][] {a}));
        return new Rect(left, top, right, bottom);
    }

    /** A finger down and up at a point of the preview; then the frame in hand finishes. */
    private static void tap(Camera camera, int x, int y) throws Exception {
        int[] at = new int[2];
        camera.findViewById(R.id.tracker_preview).getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        camera.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        camera.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the camera deliver frames (one each 33 ms) and the tracker work until the condition holds. */
    private static void framesUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            Thread.sleep(10);
        }
    }

    /** Waits for a tracked frame and returns the valid box the overlay draws. */
    private static Rect trackedBox(final Camera camera) throws Exception {
        final DrawTrackerDataView view = (DrawTrackerDataView) camera.findViewById(R.id.tracker_data_view);
        final Rect[] box = new Rect[1];
        framesUntil(() -> {
            List<TrackedObject> objects = view.objects;
            if (view.isShown() && objects != null && !objects.isEmpty()
                    && objects.get(0).validity == ObjectTrackerAPI.Validity.VALID) {
                box[0] = objects.get(0).boundingBox;
            }
            return box[0] != null;
        });
        assertNotNull("no tracked box drawn", box[0]);
        return box[0];
    }

    private static void assertNear(Rect expected, Rect actual) {
        String message = expected + " vs " + actual;
        assertTrue(message, Math.abs(expected.left - actual.left) <= 3 && Math.abs(expected.top - actual.top) <= 3
                && Math.abs(expected.right - actual.right) <= 3 && Math.abs(expected.bottom - actual.bottom) <= 3);
    }

    private static android.hardware.Camera.Parameters parameters(Camera camera) throws Exception {
        com.oppo.camera.CameraProcessManager manager =
                (com.oppo.camera.CameraProcessManager) field(camera, ActivityBase.class, "mCameraProcessManager");
        return manager.getParameterManager().getCamera().getParameters();
    }

    @Test
    public void twoFingerBoxStartsTrackingDrawsTheBoxAndMovesTheFocusArea() throws Exception {
        final Camera camera = (Camera) launch().get();

        Rect marked = markBox(camera, 100, 150, 250, 350);
        assertTrue(tracker(camera).isObjectTrakerStarted());
        assertTrue(camera.getObjectTracking());
        Rect tracked = trackedBox(camera);
        assertNear(marked, tracked);

        // The focus area is the tracked box in driver coordinates, set again with each frame.
        parameters(camera).setFocusAreas(null);
        framesUntil(() -> parameters(camera).getFocusAreas() != null);
        List<Area> areas = parameters(camera).getFocusAreas();
        assertNotNull(areas);
        com.oppo.camera.ui.CameraUIManager ui =
                (com.oppo.camera.ui.CameraUIManager) field(camera, ActivityBase.class, "mCameraUIManager");
        assertNear(tracked, ui.trackingObjUpRectConvert(areas.get(0).rect));
    }

    @Test
    public void tapCancelsTrackingAndPauseStopsIt() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Camera camera = (Camera) controller.get();
        View overlay = camera.findViewById(R.id.tracker_data_view);

        markBox(camera, 100, 150, 250, 350);
        trackedBox(camera);
        tap(camera, 400, 500);
        assertFalse(tracker(camera).isObjectTrakerStarted());
        assertFalse(camera.getObjectTracking());
        assertEquals(View.GONE, overlay.getVisibility());

        markBox(camera, 100, 150, 250, 350);
        trackedBox(camera);
        controller.pause();
        assertFalse(tracker(camera).isObjectTrakerStarted());
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void rotatingCameraTurnsAfterAnObjectLeavingTheMiddleBand() throws Exception {
        // a device with a motor camera
        org.robolectric.shadows.ShadowSystemProperties.override("ro.prj_version", "MOTORPHONE");
        Camera camera = (Camera) launch().get();
        int height = camera.findViewById(R.id.tracker_preview).getHeight();

        markBox(camera, 100, height / 2 - 40, 200, height / 2 + 40);
        trackedBox(camera);
        assertEquals(0, RotationUtils.getRhallRange());

        tap(camera, 400, 500);
        // Past the band's edge (the top one for the back camera, the bottom one for the
        // front) the motor turns toward the front.
        int top = camera.getMirror() ? height - 60 : 10;
        markBox(camera, 100, top, 200, top + 50);
        trackedBox(camera);
        assertNotEquals(0, RotationUtils.getRhallRange());
    }
}
