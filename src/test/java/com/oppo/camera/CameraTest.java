package com.oppo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.hardware.Camera.CameraInfo;
import android.media.SoundPool;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import com.oppo.camera.capmode.ModeManager;
import com.oppo.camera.ui.control.CameraControlUIManager;
import com.oppo.camera.ui.menu.newmode.DragGrid;

import hoststubs.PluginServer;
import hoststubs.ShadowPackageInstaller;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** The jobs of the camera screen, each started as the launcher does and driven through its views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraTest {

    @Test
    public void startOpensTheBackCameraAndShowsTheControls() throws Exception {
        Camera camera = (Camera) StartCamera.launch().get();

        assertTrue(camera.isPreviewStarted());
        assertTrue(camera.getIsPreviewOk());
        CameraInfo info = new CameraInfo();
        android.hardware.Camera.getCameraInfo(camera.getCameraId(), info);
        assertEquals(CameraInfo.CAMERA_FACING_BACK, info.facing);
        for (int id : new int[] {R.id.shutter_button, R.id.thumbnail, R.id.oppo_setting_bar}) {
            assertTrue(camera.findViewById(id).isShown());
        }
        // the mode drawer's page dot lies whole in its row
        android.view.ViewGroup row = (android.view.ViewGroup) camera.findViewById(R.id.indicator_layout);
        assertTrue(row.getChildAt(0).getTop() >= 0 && row.getChildAt(0).getBottom() <= row.getHeight());
    }

    @Test
    public void shutterSavesThePictureShowsItsThumbnailAndSounds() throws Exception {
        final Camera camera = (Camera) StartCamera.launch().get();

        camera.findViewById(R.id.shutter_button).performClick();
        StartCamera.idleUntil(() -> camera.mCameraUIManager.getThumbnail() != null);

        Uri row = camera.mCameraUIManager.getThumbnail().getUri();
        String path;
        try (Cursor c = camera.getContentResolver().query(row, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            path = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
        }
        assertTrue(path.endsWith(".jpg"));
        assertTrue(new File(path).length() > 0);
        SoundPool pool = (SoundPool) ReflectionHelpers.getField(ReflectionHelpers.getField(camera.mCameraProcessManager, "mOppoCameraSound"), "mSoundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.camera_shutter));
        assertTrue(camera.isPreviewStarted());
    }
    public static View viewWith(Activity camera, String text, int flag) {
        ArrayList<View> found = new ArrayList<View>();
        camera.getWindow().getDecorView().findViewsWithText(found, text, flag);
        assertFalse("no view with " + text, found.isEmpty());
        return found.get(0);
    }

    /**
     * A touch on the item that shows this label, where it shows; a list that holds it below the
     * screen's edge is first dragged up to it.
     */
    public static void touch(Activity activity, View label) {
        // as a user, it waits for the screen to settle
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int[] at = new int[2];
        label.getLocationOnScreen(at);
        int bottom = activity.getWindow().getDecorView().getHeight();
        for (int i = 0; i < 5 && at[1] + label.getHeight() > bottom; i++) {
            long now = SystemClock.uptimeMillis();
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 360, bottom * 0.8f, 0));
            for (int step = 1; step <= 10; step++) {
                activity.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, 360, bottom * (0.8f - step * 0.04f), 0));
            }
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, 360, bottom * 0.4f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            label.getLocationOnScreen(at);
        }
        tap(activity, at[0] + label.getWidth() / 2f, at[1] + label.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down and up at a screen point, delivered as the window delivers it. */
    private static void tap(Activity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static android.hardware.Camera.Parameters parameters(Camera camera) {
        return camera.mCameraProcessManager.getParameterManager().getCamera().getParameters();
    }

    @Test
    public void switchControlOpensTheFrontCameraWithItsOwnSettings() throws Exception {
        Camera camera = (Camera) StartCamera.launch().get();
        camera.getPreferences().edit().putString("pref_camera_picturesize_key", "320x240").commit();

        touch(camera, viewWith(camera, "Switch camera", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(1, camera.getCameraId());
        assertTrue(camera.isPreviewStarted());
        assertTrue(shadowOf(camera.mCameraProcessManager.getParameterManager().getCamera()).isPreviewing());
        assertFalse("320x240".equals(camera.getPreferences().getString("pref_camera_picturesize_key", null)));
    }

    @Test
    public void flashChosenInTheSettingsBarReachesTheCameraAndIsKept() throws Exception {
        ActivityController<? extends Activity> controller = StartCamera.launch();
        Camera camera = (Camera) controller.get();

        viewWith(camera, "Flash", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pop-up opens at its size: the item is tapped where it shows.
        View on = viewWith(camera, "On", View.FIND_VIEWS_WITH_TEXT);
        int[] at = new int[2];
        on.getLocationOnScreen(at);
        tap(camera, at[0] + on.getWidth() / 2f, at[1] + on.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("on", parameters(camera).getFlashMode());

        // A close right after a frame request: nothing is drawn once the screen is paused.
        ((android.opengl.GLSurfaceView) camera.findViewById(R.id.gl_root_view)).requestRender();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        camera = (Camera) StartCamera.launch().get();
        assertEquals("on", parameters(camera).getFlashMode());
    }

    @Test
    public void tapFocusesThereAndPinchZooms() throws Exception {
        final Camera camera = (Camera) StartCamera.launch().get();
        View preview = camera.findViewById(R.id.frame_layout);
        int[] at = new int[2];
        preview.getLocationOnScreen(at);
        float x = at[0] + preview.getWidth() / 4f;
        float y = at[1] + preview.getHeight() / 4f;

        tap(camera, x, y);
        android.hardware.Camera.Parameters focused = parameters(camera);
        assertEquals("auto", focused.getFocusMode());
        assertEquals(1, focused.getFocusAreas().size());
        assertTrue(focused.getFocusAreas().get(0).rect.centerX() < 0);
        assertTrue(shadowOf(camera.mCameraProcessManager.getParameterManager().getCamera()).hasRequestedAutoFocus());
        shadowOf(Looper.getMainLooper()).idle();

        float cx = at[0] + preview.getWidth() / 2f;
        float cy = at[1] + preview.getHeight() / 2f;
        // Two pinches, with preview frames between them: a pinch zooms and marks nothing to track.
        for (int pinch = 0; pinch < 2; pinch++) {
            long now = SystemClock.uptimeMillis();
            camera.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx - 50, cy, 0));
            camera.dispatchTouchEvent(twoFingers(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 50));
            for (int i = 1; i <= 10; i++) {
                camera.dispatchTouchEvent(twoFingers(now + i * 20, MotionEvent.ACTION_MOVE, cx, cy, 50 + i * 30));
            }
            camera.dispatchTouchEvent(twoFingers(now + 300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 350));
            camera.dispatchTouchEvent(MotionEvent.obtain(now, now + 320, MotionEvent.ACTION_UP, cx - 350, cy, 0));
            for (int frame = 0; frame < 20; frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
                Thread.sleep(10);
            }
            assertFalse(camera.getObjectTracking());
        }
        assertTrue(parameters(camera).getZoom() > 0);
        assertEquals(parameters(camera).getZoom(), camera.getZoomValue());
    }

    private static MotionEvent twoFingers(long time, int action, float cx, float cy, float half) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? cx - half : cx + half;
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(time - 400, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The picture the thumbnail shows. */
    private static Uri lastPicture(Camera camera) {
        return camera.mCameraUIManager.getThumbnail() == null ? null : camera.mCameraUIManager.getThumbnail().getUri();
    }

    @Test
    public void selfTimerCountsDownThenTakesThePicture() throws Exception {
        // The timer was set in an earlier session.
        Camera earlier = (Camera) StartCamera.launch().get();
        earlier.getPreferences().edit().putString("pref_camera_time_lapse_key", "on").commit();
        earlier.finish();

        final Camera camera = (Camera) StartCamera.launch().get();
        // The thumbnail of the newest picture in the gallery is loaded a moment after the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        final Uri before = lastPicture(camera);
        camera.findViewById(R.id.shutter_button).performClick();
        CameraControlUIManager controls = (CameraControlUIManager) ReflectionHelpers.getField(camera.mCameraUIManager, "mCameraControlManager");
        assertFalse(controls.getTimerSnapShotOuted());
        assertEquals(before, lastPicture(camera));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        StartCamera.idleUntil(() -> lastPicture(camera) != null && !lastPicture(camera).equals(before));
        assertNotNull(lastPicture(camera));
        assertFalse(lastPicture(camera).equals(before));
    }

    /** Switches an option of the settings popup as a user does, then closes the popup. */
    static void switchOn(Camera camera, String option) {
        touch(camera, viewWith(camera, "More settings", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION));
        touch(camera, viewWith(camera, option, View.FIND_VIEWS_WITH_TEXT));
        back(camera);
    }

    public static void back(Activity activity) {
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapShutterSwitchedOnTakesThePictureOnATap() throws Exception {
        final Camera camera = (Camera) StartCamera.launch().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final Uri before = lastPicture(camera);
        switchOn(camera, "Tap shutter");

        View preview = camera.findViewById(R.id.frame_layout);
        int[] at = new int[2];
        preview.getLocationOnScreen(at);
        tap(camera, at[0] + preview.getWidth() / 2f, at[1] + preview.getHeight() / 2f);
        StartCamera.idleUntil(() -> lastPicture(camera) != null && !lastPicture(camera).equals(before));
        assertNotNull(lastPicture(camera));
        assertFalse(lastPicture(camera).equals(before));
    }

    @Test
    public void recordLocationSwitchedOnTagsThePictureWithTheLatestFix() throws Exception {
        final Camera camera = (Camera) StartCamera.launch().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final Uri before = lastPicture(camera);
        touch(camera, viewWith(camera, "More settings", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION));
        touch(camera, viewWith(camera, "Record location", View.FIND_VIEWS_WITH_TEXT));
        // The host's system location service reports no provider on: the dialog leads to the settings.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        back(camera);
        android.location.LocationManager locations = (android.location.LocationManager) camera.getSystemService(
                android.content.Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);

        touch(camera, camera.findViewById(R.id.shutter_button));
        StartCamera.idleUntil(() -> lastPicture(camera) != null && !lastPicture(camera).equals(before));
        try (Cursor c = camera.getContentResolver().query(lastPicture(camera), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(48.85, c.getDouble(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LATITUDE)), 1e-6);
            assertEquals(2.35, c.getDouble(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LONGITUDE)), 1e-6);
        }
    }

    @Test
    public void gridLinesSwitchedOnShowOnThePreview() throws Exception {
        Camera camera = (Camera) StartCamera.launch().get();
        Object preview = camera.mCameraUIManager.getCameraScreenNail();
        assertFalse((Boolean) ReflectionHelpers.getField(preview, "mbNeedDrawLine"));
        switchOn(camera, "Grid lines");
        assertTrue((Boolean) ReflectionHelpers.getField(preview, "mbNeedDrawLine"));
    }

    @Test
    public void backDuringTheSelfTimerStopsItAndTheCameraStaysOpen() throws Exception {
        final Camera camera = (Camera) StartCamera.launch().get();
        int either = View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION;
        touch(camera, viewWith(camera, "More settings", either));
        touch(camera, viewWith(camera, "Self-timer", either));
        View shutter = camera.findViewById(R.id.shutter_button);
        shutter.performClick(); // closes the settings
        shadowOf(Looper.getMainLooper()).idle();
        Uri before = lastPicture(camera);

        shutter.performClick();
        assertFalse(((CameraControlUIManager) ReflectionHelpers.getField(camera.mCameraUIManager, "mCameraControlManager")).getTimerSnapShotOuted());
        back(camera);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertFalse(camera.isFinishing());
        assertEquals(before, lastPicture(camera));
    }

    @Test
    public void modeDrawerOffersTheBuiltInModeWhenTheStoredOneIsGone() throws Exception {
        // The mode chosen last time, a plug-in since removed, is stored.
        final Camera first = (Camera) StartCamera.launch().get();
        first.getPreferences().edit().putString("pref_camera_mode_key", "beauty").commit();
        first.finish();

        Camera camera = (Camera) StartCamera.launch().get();
        camera.findViewById(R.id.gestures_icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View tile = (View) viewWith(camera, "Normal", View.FIND_VIEWS_WITH_TEXT).getParent();
        assertTrue(tile.isShown());

        assertEquals("common", ((ModeManager) ReflectionHelpers.getField(camera, "mModeManager")).getCurrentMode());
        assertTrue(camera.isPreviewStarted());
    }

    /** The main looper runs out of work: no animation goes on re-posting itself. */
    private static void assertLooperEmpties() {
        org.robolectric.shadows.ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 2000 && !main.isIdle(); i++) {
            main.runOneTask();
        }
        assertTrue(main.isIdle());
    }

    @Test
    public void modeDrawerAnimationEndsAfterATapAndADrag() throws Exception {
        Camera camera = (Camera) StartCamera.launch().get();
        int[] at = new int[2];
        View thumbnail = camera.findViewById(R.id.thumbnail);
        thumbnail.getLocationOnScreen(at);
        tap(camera, at[0] + thumbnail.getWidth() / 2f, at[1] + thumbnail.getHeight() + 20);
        assertLooperEmpties();

        dragHandleUp(camera, 200);
        assertLooperEmpties();
        assertTrue(viewWith(camera, "Normal", View.FIND_VIEWS_WITH_TEXT).isShown());
    }

    /** A finger on the drawer's handle, moved up by dy in steps of 20 px 20 ms apart, and lifted. */
    private static void dragHandleUp(Camera camera, int dy) {
        int[] at = new int[2];
        View handle = camera.findViewById(R.id.gestures_icon);
        handle.getLocationOnScreen(at);
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        camera.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= dy / 20; i++) {
            camera.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
        }
        camera.dispatchTouchEvent(MotionEvent.obtain(now, now + dy + 20, MotionEvent.ACTION_UP, x, y - dy, 0));
    }

    @Test
    public void modeDrawerAnimationEndsWhenTheOpenDrawerIsDraggedUp() throws Exception {
        Camera camera = (Camera) StartCamera.launch().get();
        dragHandleUp(camera, 200);
        assertLooperEmpties();

        dragHandleUp(camera, 100);
        assertLooperEmpties();
    }

    @Test
    public void modeDrawerClosesOnATapOnATile() throws Exception {
        Camera camera = (Camera) StartCamera.launch().get();
        View handle = camera.findViewById(R.id.gestures_icon);
        int[] closed = new int[2];
        handle.getLocationOnScreen(closed);
        dragHandleUp(camera, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        touch(camera, viewWith(camera, "Normal", View.FIND_VIEWS_WITH_TEXT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        assertEquals(closed[1], at[1]);
    }

    @Test
    public void modeDrawerTilePicksThatMode() throws Exception {
        // The stand-in plug-in is installed, and an earlier run stored the drawer's tiles.
        File apk = PluginServer.get().buildPackage("com.oppo.camera.mono", 3, "1.3",
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "mono.apk"));
        ShadowPackageInstaller.install(RuntimeEnvironment.getApplication().getPackageManager(), apk);
        Camera first = (Camera) StartCamera.launch().get();
        first.getPreferences().getGlobal().edit().putInt("NewMode_back_size", 2)
                .putString("NewMode_back_0", "common").putString("NewMode_back_1", "mono").commit();
        first.finish();

        ActivityController<? extends Activity> controller = StartCamera.launch();
        Camera camera = (Camera) controller.get();
        camera.findViewById(R.id.gestures_icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View tile = viewWith(camera, "Mono", View.FIND_VIEWS_WITH_TEXT);
        while (!(tile.getParent() instanceof DragGrid)) {
            tile = (View) tile.getParent();
        }
        float x = tile.getLeft() + tile.getWidth() / 2f;
        float y = tile.getTop() + tile.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        DragGrid drawer = (DragGrid) tile.getParent();
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("mono", camera.getPreferences().getString("pref_camera_mode_key", null));
        assertEquals("mono", ((ModeManager) ReflectionHelpers.getField(camera, "mModeManager")).getCurrentMode());
        assertTrue(camera.isPreviewStarted());

        // The user leaves the camera and comes back: it opens again in the chosen mode.
        controller.pause().resume();
        StartCamera.waitForPreview(camera);
        assertEquals("mono", ((ModeManager) ReflectionHelpers.getField(camera, "mModeManager")).getCurrentMode());
    }

    /** Chooses a value of a More-settings row: the row shows its values in place. */
    private static void choose(Camera camera, String row, String value) {
        touch(camera, viewWith(camera, row, View.FIND_VIEWS_WITH_TEXT));
        touch(camera, viewWith(camera, value, View.FIND_VIEWS_WITH_TEXT));
    }

    @Test
    public void valuesChosenInMoreSettingsByTouchReachTheCamera() throws Exception {
        Camera camera = (Camera) StartCamera.launch().get();
        touch(camera, viewWith(camera, "More settings", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION));
        choose(camera, "White balance", "Daylight");
        choose(camera, "ISO", "400");
        choose(camera, "Color effect", "Sepia");
        choose(camera, "Exposure", "+1");
        assertTrue(parameters(camera).getExposureCompensation() > 0);
        assertEquals("daylight", parameters(camera).getWhiteBalance());
        assertEquals("ISO400", parameters(camera).get("iso"));
        assertEquals("sepia", parameters(camera).getColorEffect());

        // a night scene takes white balance back to Auto and holds it there
        choose(camera, "Scene mode", "Night");
        assertEquals("night", parameters(camera).getSceneMode());
        assertEquals("auto", parameters(camera).getWhiteBalance());
        assertFalse(((View) viewWith(camera, "White balance", View.FIND_VIEWS_WITH_TEXT).getParent()).isEnabled());

        // a switch row switches, and the pop-up stays
        View selfTimer = viewWith(camera, "Self-timer", View.FIND_VIEWS_WITH_TEXT);
        touch(camera, selfTimer);
        assertEquals("on", camera.getPreferences().getString("pref_camera_time_lapse_key", "off"));
        assertTrue(selfTimer.isShown());
    }
}
