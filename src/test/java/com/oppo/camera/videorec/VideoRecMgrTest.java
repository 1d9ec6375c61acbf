package com.oppo.camera.videorec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.oppo.camera.Camera;
import com.oppo.camera.CameraTest;
import com.oppo.camera.R;
import com.oppo.camera.StartCamera;
import com.oppo.camera.Storage;
import com.oppo.camera.ui.CameraUIManager;
import com.oppo.camera.ui.control.Thumbnail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;

/** Video recording from the camera screen, started as the launcher (or another app) starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoRecMgrTest {

    private static Camera launch(Intent intent) throws Exception {
        intent.setClassName(RuntimeEnvironment.getApplication(), Camera.class.getName());
        Camera camera = Robolectric.buildActivity(Camera.class, intent).setup().get();
        StartCamera.waitForPreview(camera);
        assertTrue(camera.getIsPreviewOk());
        return camera;
    }

    /**
     * The device keeps its storage at one place for the life of the process (Storage reads it
     * once) and has free space; the camera folder starts empty.
     */
    @Before
    public void deviceStorage() {
        File directory = new File(Storage.DIRECTORY);
        ShadowEnvironment.setExternalStorageDirectory(directory.getParentFile().getParentFile().toPath());
        directory.mkdirs();
        for (File file : directory.listFiles()) {
            file.delete();
        }
        ShadowStatFs.registerStats(directory, 1000000, 500000, 500000);
        Storage.mStorageStatus = 0;
    }

    private static Camera launch() throws Exception {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static String recordingTime(Camera camera) {
        TextView time = (TextView) camera.findViewById(R.id.video_recording_time);
        assertTrue(time.isShown());
        return time.getText().toString();
    }

    private static File[] files(String extension) {
        File[] files = new File(Storage.DIRECTORY).listFiles((dir, name) -> name.endsWith(extension));
        return files == null ? new File[0] : files;
    }

    /** The one video row: its uri, then _data and duration. */
    private static Object[] videoRow(Camera camera) {
        try (Cursor c = camera.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            return new Object[] {Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id),
                c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)),
                c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION))};
        }
    }

    /** The recorded time, give or take the clock's ticks while the test waits for the camera. */
    private static void assertDuration(long expectedMs, Object[] row) {
        long duration = (Long) row[2];
        assertTrue("duration " + duration, duration >= expectedMs && duration < expectedMs + 100);
    }

    @Test
    public void recordsAVideoWithItsTimeFileMediaStoreRowAndThumbnail() throws Exception {
        Camera camera = launch();
        float brightness = camera.getWindow().getAttributes().screenBrightness;
        View video = camera.findViewById(R.id.video_shutter_button);

        video.performClick();
        StartCamera.idleFor(2500);
        assertTrue(camera.IsVideoRecording());
        assertEquals("00:00:02", recordingTime(camera));
        // onDraw turns the dot and the time about the view's centre, offset by the other side: upright
        // they start at (w/2 - h/2, h/2 - w/2 + the icon's offset) and must lie whole in the view, on the screen
        TextView time = (TextView) camera.findViewById(R.id.video_recording_time);
        float left = time.getWidth() / 2f - time.getHeight() / 2f;
        float top = time.getHeight() / 2f - time.getWidth() / 2f + camera.getResources().getDimension(R.dimen.recording_icon_offset_y);
        float right = left + camera.getResources().getDimension(R.dimen.recording_icon_width)
                + camera.getResources().getDimension(R.dimen.recording_icon_offset_x) + time.getPaint().measureText("00:00:02");
        assertTrue(left >= 0 && top >= 0 && right <= time.getWidth() && top + time.getLineHeight() <= time.getHeight());
        int[] at = new int[2];
        time.getLocationOnScreen(at);
        assertTrue(at[0] >= 0 && at[1] >= 0 && at[0] + time.getWidth() <= camera.getWindow().getDecorView().getWidth());
        video.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(camera.IsVideoRecording());
        assertEquals(brightness, camera.getWindow().getAttributes().screenBrightness, 0f);
        File[] videos = files(".mp4");
        assertEquals(1, videos.length);
        Object[] row = videoRow(camera);
        assertEquals(videos[0].getPath(), row[1]);
        assertDuration(2500, row);
        Field ui = Class.forName("com.oppo.camera.ActivityBase").getDeclaredField("mCameraUIManager");
        ui.setAccessible(true);
        Thumbnail thumbnail = ((CameraUIManager) ui.get(camera)).getThumbnail();
        assertEquals(row[0], thumbnail.getUri());
        assertNotNull(thumbnail.getBitmap());
    }

    @Test
    public void afterARecordingTheControlsServeAgain() throws Exception {
        Camera camera = launch();
        View video = camera.findViewById(R.id.video_shutter_button);
        CameraTest.touch(camera, video);
        StartCamera.idleFor(2500);
        CameraTest.touch(camera, video);
        StartCamera.idleFor(3000);

        CameraTest.touch(camera, camera.findViewById(R.id.shutter_button));
        StartCamera.idleUntil(3000, () -> files(".jpg").length > 0);
        assertEquals(1, files(".jpg").length);
        CameraTest.touch(camera, video);
        StartCamera.idleFor(1500);
        assertTrue(camera.IsVideoRecording());
    }

    @Test
    public void afterACameraSwitchTheRecordingUsesTheOpenCamerasProfile() throws Exception {
        Camera camera = launch();
        int either = View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION;
        CameraTest.touch(camera, CameraTest.viewWith(camera, "More settings", either));
        CameraTest.touch(camera, CameraTest.viewWith(camera, "Video quality", either));
        CameraTest.touch(camera, CameraTest.viewWith(camera, "1080p", either));
        CameraTest.back(camera);
        CameraTest.touch(camera, CameraTest.viewWith(camera, "Switch camera", either));
        StartCamera.idleFor(500);
        assertEquals(1, camera.getCameraId());

        View video = camera.findViewById(R.id.video_shutter_button);
        CameraTest.touch(camera, video);
        StartCamera.idleFor(1500);
        CameraTest.touch(camera, video);
        shadowOf(Looper.getMainLooper()).idle();
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        retriever.setDataSource((String) videoRow(camera)[1]);
        assertEquals("720", retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
    }

    @Test
    public void pausedTimeIsLeftOutOfTheRecording() throws Exception {
        Camera camera = launch();
        View video = camera.findViewById(R.id.video_shutter_button);
        View pauseResume = camera.findViewById(R.id.video_pause_resume);

        video.performClick();
        StartCamera.idleFor(1500);
        assertTrue(pauseResume.isShown());
        pauseResume.performClick();
        StartCamera.idleFor(3000);
        assertEquals("00:00:01", recordingTime(camera));
        pauseResume.performClick();
        StartCamera.idleFor(1000);
        assertEquals("00:00:02", recordingTime(camera));
        video.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertDuration(2500, videoRow(camera));
    }

    @Test
    public void shutterDuringRecordingSavesAPicture() throws Exception {
        Camera camera = launch();
        camera.findViewById(R.id.video_shutter_button).performClick();
        StartCamera.idleFor(2500);

        camera.findViewById(R.id.shutter_button).performClick();
        StartCamera.idleUntil(3000, () -> files(".jpg").length > 0);

        assertEquals(1, files(".jpg").length);
        try (Cursor c = camera.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                null, null, null)) {
            assertEquals(1, c.getCount());
        }
        assertTrue(camera.IsVideoRecording());
    }

    @Test
    public void videoCaptureReturnsTheRecordingToTheCaller() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        clip.createNewFile();
        Camera camera = launch(new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(clip)));
        View shutter = camera.findViewById(R.id.shutter_button);

        shutter.performClick();
        StartCamera.idleFor(1500);
        assertTrue(camera.IsVideoRecording());
        shutter.performClick();
        StartCamera.idleFor(500);
        View done = camera.findViewById(R.id.btn_done);
        assertTrue(done.isShown());
        done.performClick();

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(Uri.fromFile(clip), shadowOf(camera).getResultIntent().getData());
        assertTrue(clip.length() > 0);
    }
}
