package com.oppo.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Images.ImageColumns;

import com.oppo.camera.device.CameraManager;
import com.oppo.camera.ui.control.Thumbnail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThreadManagerTest {

    /**
     * Open the back camera, start its preview asynchronously, take a picture and hand the JPEG to
     * the ImageSaver: the file is written with its EXIF orientation, its MediaStore row holds the
     * orientation, the listener and the gallery hear of it.
     */
    @Test
    public void takenPictureIsSavedToFileAndMediaStore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraManager.CameraProxy device = Util.openCamera(activity, 0);
        final CountDownLatch started = new CountDownLatch(1);
        device.setPreviewTextureAsync(new SurfaceTexture(0));
        device.setAsyncInterface(new CameraManager.CameraProxyAsyncInterface() {
            public void previewStartedAsync() {
                started.countDown();
            }
        });
        device.startPreviewAsync();
        assertTrue(started.await(5, TimeUnit.SECONDS));

        final byte[][] jpeg = new byte[1][];
        device.takePicture(null, null, null, new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {
                jpeg[0] = data;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(jpeg[0]);

        final Uri[] album = new Uri[1];
        final Thumbnail[] thumb = new Thumbnail[1];
        ThreadManager threadManager = new ThreadManager(activity);
        threadManager.setImageSaverListener(new ThreadManager.ImageSaverListener() {
            public void updateLockCameraAlbum(Uri uri) {
                album[0] = uri;
            }

            public void updateThumbnail(Thumbnail thumbnail) {
                thumb[0] = thumbnail;
            }
        });
        ThreadManager.ImageSaver saver = threadManager.createImageSaver();
        saver.addImage(jpeg[0], null, 800, 600, "jpeg", 200, 90, true, true, false, 0, null);
        // The thumbnail is posted to the main looper once the picture is stored.
        for (int i = 0; i < 200 && thumb[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        saver.finish();
        saver.join(10000);
        CameraHolder.instance().release();

        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(album[0]);
        String path;
        try (Cursor row = app.getContentResolver().query(album[0], null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(90, row.getInt(row.getColumnIndexOrThrow(ImageColumns.ORIENTATION)));
            path = row.getString(row.getColumnIndexOrThrow(ImageColumns.DATA));
        }
        assertTrue(path.startsWith(Environment.getExternalStorageDirectory() + "/DCIM/Camera/"));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
                new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        assertEquals(90, Exif.getOrientation(Files.readAllBytes(new File(path).toPath())));
        assertEquals(album[0], thumb[0].getUri());
        assertEquals("com.android.camera.NEW_PICTURE", shadowOf(app).getBroadcastIntents().get(1).getAction());
    }
}
