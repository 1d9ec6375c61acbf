package com.oppo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.hardware.Camera.CameraInfo;
import android.media.SoundPool;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;

/** The jobs of the camera screen, each started as the launcher does and driven through its views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraTest {

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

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
        SoundPool pool = (SoundPool) field(field(camera.mCameraProcessManager, "mOppoCameraSound"), "mSoundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.camera_shutter));
        assertTrue(camera.isPreviewStarted());
    }
}
