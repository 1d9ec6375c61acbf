package com.oppo.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The camera screen's other jobs, each started as the launcher (or another app) does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraScreenTest {

    private static void swipe(Activity activity, View on, float dy) {
        int[] at = new int[2];
        on.getLocationOnScreen(at);
        float x = at[0] + on.getWidth() / 2f;
        float y = at[1] + on.getHeight() / 2f - dy / 2;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static void key(Activity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void permissionDialogAsksOnceAndKeepsTheAnswer() throws Exception {
        Camera camera = (Camera) StartCamera.launch().get();
        final int[] allowed = {0};
        NetLocationPermissionDialog.NetPermissionDialogListener listener =
                new NetLocationPermissionDialog.NetPermissionDialogListener() {
            public void executeAllow() { allowed[0]++; }
            public void executeReject() { }
        };
        // as the mode drawer's "add" tile asks: the network dialog shows and the caller waits
        assertTrue(camera.getNetLocationPermissionDialog().showDialog(camera.getSharedPreferences(), 0, listener, null));
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        findCheckBox(dialog.getWindow().getDecorView()).setChecked(true);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, allowed[0]);
        assertEquals(0, camera.getSharedPreferences().getInt("pref_net_checkbox_key", 1));
        // the kept answer: no dialog the next time
        assertFalse(camera.getNetLocationPermissionDialog().showDialog(camera.getSharedPreferences(), 0, listener, null));
    }

    private static android.widget.CheckBox findCheckBox(View view) {
        if (view instanceof android.widget.CheckBox) {
            return (android.widget.CheckBox) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.CheckBox found = findCheckBox(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Starts the camera on a device with a motor camera and a fingerprint sensor. */
    private static Camera launchOnTheMotorDevice() throws Exception {
        org.robolectric.shadows.ShadowSystemProperties.override("ro.prj_version", "MOTORPHONE");
        return (Camera) StartCamera.launch().get();
    }

    @Test
    public void rotatingCameraTurnsOnSwipeAndMotorKeys() throws Exception {
        Camera camera = launchOnTheMotorDevice();
        View preview = camera.findViewById(R.id.frame_layout);
        swipe(camera, preview, 400);
        assertEquals(RotationUtils.ROTATION_DIRECTION_TO_FRONT, RotationUtils.getRotateCameraStatus());
        // the camera follows: it now faces the front, with the front's mirrored preview
        android.hardware.Camera device = camera.mCameraProcessManager.getParameterManager().getCamera();
        assertEquals("1", device.getParameters().get("camera-position"));
        assertEquals("flip-h", device.getParameters().get("preview-flip"));
        swipe(camera, preview, -400);
        assertEquals(RotationUtils.ROTATION_DIRECTION_TO_BACK, RotationUtils.getRotateCameraStatus());
        assertEquals("0", device.getParameters().get("camera-position"));

        key(camera, 340);
        assertEquals(RotationUtils.ROTATION_DIRECTION_TO_FRONT, RotationUtils.getRotateCameraStatus());
        key(camera, 342);
        assertEquals(RotationUtils.ROTATION_DIRECTION_TO_BACK, RotationUtils.getRotateCameraStatus());
    }

    @Test
    public void motorDeviceStartsWithTheSettingsOfTheSideItFaces() throws Exception {
        Camera camera = launchOnTheMotorDevice();
        clickText(camera, "Flash");
        CameraTest.touch(camera, CameraTest.viewWith(camera, "On", View.FIND_VIEWS_WITH_TEXT));
        android.hardware.Camera device = camera.mCameraProcessManager.getParameterManager().getCamera();
        assertEquals("on", device.getParameters().getFlashMode());
        // a swipe to the side it already faces changes nothing
        swipe(camera, camera.findViewById(R.id.frame_layout), -400);
        assertEquals("on", device.getParameters().getFlashMode());

        swipe(camera, camera.findViewById(R.id.frame_layout), 400);
        camera.finish();
        camera = launchOnTheMotorDevice();
        assertEquals(RotationUtils.ROTATION_DIRECTION_TO_FRONT, RotationUtils.getRotateCameraStatus());
        assertEquals("off", camera.mCameraProcessManager.getParameterManager().getCamera().getParameters().getFlashMode());
    }

    @Test
    public void fingerprintSwipeTurnsTheCameraOnceSwitchedOn() throws Exception {
        Camera camera = launchOnTheMotorDevice();
        CameraTest.switchOn(camera, "Fingerprint turns camera");
        key(camera, OtherKeyCodeManager.KEYCODE_FLINGERPRINT_MOVE_FORWARD);
        assertEquals(RotationUtils.ROTATION_DIRECTION_TO_FRONT, RotationUtils.getRotateCameraStatus());
    }

    @Test
    public void lowBatteryWarnsThenClosesTheCamera() throws Exception {
        Camera camera = (Camera) StartCamera.launch().get();
        Context app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(camera.isFinishing());

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(camera.getString(R.string.battery_level_low_close_camera), ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void thumbnailShowsTheLastPictureAndOpensItInAViewer() throws Exception {
        final Camera first = (Camera) StartCamera.launch().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        first.findViewById(R.id.shutter_button).performClick();
        StartCamera.idleUntil(() -> first.mCameraUIManager.getThumbnail() != null);
        Uri taken = first.mCameraUIManager.getThumbnail().getUri();
        first.finish();

        final Camera camera = (Camera) StartCamera.launch().get();
        StartCamera.idleUntil(() -> camera.mCameraUIManager.getThumbnail() != null);
        assertEquals(taken, camera.mCameraUIManager.getThumbnail().getUri());

        camera.findViewById(R.id.thumbnail).performClick();
        Intent viewer = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(taken, viewer.getData());
    }

    @Test
    public void thumbnailAtAFreshStartShowsTheNewestPictureOrVideo() throws Exception {
        java.io.File folder = new java.io.File(Storage.DIRECTORY);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().getParentFile().toPath());
        // An earlier run left a video and then a picture in the camera folder.
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri newest = null;
        for (Uri table : new Uri[] {MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.EXTERNAL_CONTENT_URI}) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, newest == null ? "VID_1.mp4" : "IMG_2.jpg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera/");
            values.put(MediaStore.MediaColumns.DATE_TAKEN, newest == null ? 1000L : 2000L);
            newest = resolver.insert(table, values);
            java.io.File file = new java.io.File(Storage.queryPath(resolver, newest));
            file.getParentFile().mkdirs();
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
        }

        final Camera camera = (Camera) StartCamera.launch().get();
        StartCamera.idleUntil(() -> camera.mCameraUIManager.getThumbnail() != null);
        assertEquals(newest, camera.mCameraUIManager.getThumbnail().getUri());
    }

    @Test
    public void captureForAnotherAppReturnsThePicture() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        assertFalse("no activity takes IMAGE_CAPTURE", found.isEmpty());
        intent.setClassName(app, found.get(0).activityInfo.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), intent).setup();
        final Camera camera = (Camera) controller.get();
        StartCamera.waitForPreview(camera);

        camera.findViewById(R.id.shutter_button).performClick();
        StartCamera.idleUntil(() -> camera.findViewById(R.id.btn_done).isShown());
        // the button draws its art at the art's own size: it must fit the button
        android.widget.ImageView done = (android.widget.ImageView) camera.findViewById(R.id.btn_done);
        assertTrue(done.getDrawable().getIntrinsicWidth() <= done.getWidth());
        camera.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertNotNull(shadowOf(camera).getResultIntent().getParcelableExtra("data"));
    }

    @Test
    public void captureForAnotherAppEndsCanceledWhenItsOutputCannotBeWritten() throws Exception {
        // The caller names an output file in a folder that does not exist.
        Uri output = Uri.fromFile(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(),
                "gone/picture.jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                .setClassName(RuntimeEnvironment.getApplication(), Camera.class.getName());
        final Camera camera = Robolectric.buildActivity(Camera.class, intent).setup().get();
        StartCamera.waitForPreview(camera);
        CameraTest.touch(camera, camera.findViewById(R.id.shutter_button));
        StartCamera.idleUntil(() -> camera.findViewById(R.id.btn_done).isShown());
        CameraTest.touch(camera, camera.findViewById(R.id.btn_done));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }

    @Test
    public void captureWithCropHandsTheCroppedPictureToTheCaller() throws Exception {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra("crop", "true")
                .setClassName(RuntimeEnvironment.getApplication(), Camera.class.getName());
        final Camera camera = Robolectric.buildActivity(Camera.class, intent).setup().get();
        StartCamera.waitForPreview(camera);
        camera.findViewById(R.id.shutter_button).performClick();
        StartCamera.idleUntil(() -> camera.findViewById(R.id.btn_done).isShown());
        camera.findViewById(R.id.btn_done).performClick();

        Intent crop = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        android.graphics.Bitmap cropped = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        shadowOf(camera).receiveResult(crop, Activity.RESULT_OK, new Intent("inline-data").putExtra("data", cropped));
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(cropped, shadowOf(camera).getResultIntent().getParcelableExtra("data"));
    }

    private static int pictures(Camera camera) {
        try (android.database.Cursor c = camera.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    @Test
    public void longPressOnTheShutterTakesABurstUntilRelease() throws Exception {
        final Camera camera = (Camera) StartCamera.launch().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        final int before = pictures(camera);
        final View shutter = camera.findViewById(R.id.shutter_button);
        final android.widget.TextView count = (android.widget.TextView) camera.findViewById(R.id.burst_num_indicator);

        shutter.performLongClick();
        StartCamera.idleUntil(() -> count.isShown() && Integer.parseInt(count.getText().toString()) >= 3);
        assertTrue(count.isShown());
        long now = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        StartCamera.idleUntil(() -> pictures(camera) - before >= 3 && !camera.isBurstShot());

        int taken = pictures(camera) - before;
        assertTrue("burst saved " + taken, taken >= 3);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(count.isShown() && count.getText().length() > 0);
        assertEquals(taken, pictures(camera) - before);
    }

    @Test
    public void thumbnailOfTheLastVideoOpensItInTheVideoViewer() throws Exception {
        java.io.File directory = new java.io.File(Storage.DIRECTORY);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                directory.getParentFile().getParentFile().toPath());
        directory.mkdirs();
        org.robolectric.shadows.ShadowStatFs.registerStats(directory, 1000000, 500000, 500000);
        Storage.mStorageStatus = 0;
        final Camera camera = (Camera) StartCamera.launch().get();
        View video = camera.findViewById(R.id.video_shutter_button);
        video.performClick();
        StartCamera.idleFor(2500);
        video.performClick();
        StartCamera.idleUntil(() -> camera.mCameraUIManager.getThumbnail() != null
                && camera.mCameraUIManager.getThumbnail().getUri().toString().contains("video"));
        long id = android.content.ContentUris.parseId(camera.mCameraUIManager.getThumbnail().getUri());

        camera.findViewById(R.id.thumbnail).performClick();
        Intent viewer = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.parse("content://media/external/video/media/" + id), viewer.getData());
        assertTrue(viewer.getBooleanExtra("switch_from_videocamera", false));
    }

    /** Touches the row or item that shows this text. */
    private static void clickText(Activity activity, String text) {
        CameraTest.touch(activity, CameraTest.viewWith(activity, text,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION));
    }

    @Test
    public void storageSettingSendsTheNextPictureToTheSdCard() throws Exception {
        // The host has an SD card in.
        Context app = RuntimeEnvironment.getApplication();
        final java.io.File sd = new java.io.File(app.getCacheDir(), "sdcard");
        sd.mkdirs();
        shadowOf((android.os.storage.StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new org.robolectric.shadows.StorageVolumeBuilder("sd", sd, "SD card", android.os.Process.myUserHandle(),
                        android.os.Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        org.robolectric.shadows.ShadowStatFs.registerStats(sd, 100000, 100000, 100000);
        Camera camera = (Camera) StartCamera.launch().get();

        clickText(camera, "More settings");
        clickText(camera, "Storage");
        clickText(camera, "SD card");
        assertEquals("off", camera.getPreferences().getString("pref_camera_storage_key", null));
        // the first press closes the settings, the second takes the picture
        camera.findViewById(R.id.shutter_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        camera.findViewById(R.id.shutter_button).performClick();
        final java.io.File folder = new java.io.File(sd, "DCIM/Camera");
        // Robolectric's MediaStore keeps no row for a file outside the primary storage, so the file is
        // looked for
        StartCamera.idleUntil(() -> folder.list() != null && folder.list().length > 0);
        assertEquals(1, folder.list().length);
        assertTrue(folder.list()[0].endsWith(".jpg"));
    }

    @Test
    public void fingerprintAndTurnToLaunchHoldAtEitherSideAndAfterARestart() throws Exception {
        Camera camera = launchOnTheMotorDevice();
        CameraTest.switchOn(camera, "Fingerprint turns camera");
        CameraTest.switchOn(camera, "Turn to launch");
        swipe(camera, camera.findViewById(R.id.frame_layout), 400);
        assertEquals(RotationUtils.ROTATION_DIRECTION_TO_FRONT, RotationUtils.getRotateCameraStatus());
        // at the front, a tap on Turn to launch switches it off: the row the host reads says so
        CameraTest.switchOn(camera, "Turn to launch");
        try (android.database.Cursor c = camera.getContentResolver().query(
                Uri.parse("content://com.oppo.camera.contentprovider/CameraTable"), null, "name=?",
                new String[] {"rotateLauncher"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("off", c.getString(c.getColumnIndexOrThrow("value")));
        }

        // started again at the front, a fingerprint swipe turns the camera back
        camera.finish();
        camera = launchOnTheMotorDevice();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        key(camera, OtherKeyCodeManager.KEYCODE_FLINGERPRINT_MOVE_BACKWARD);
        assertEquals(RotationUtils.ROTATION_DIRECTION_TO_BACK, RotationUtils.getRotateCameraStatus());
    }
}
