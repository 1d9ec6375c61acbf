package com.oppo.camera.panorama;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.oppo.camera.CameraDataCallback;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PanoramaHandlerTest {
    /** The camera's data callback, as the panorama mode hands it over; reset asks it nothing. */
    private static final CameraDataCallback CAMERA = new CameraDataCallback() {
        @Override
        public Object execute(int type, Object[] arg) {
            return null;
        }

        @Override
        public Object getData(int type) {
            return null;
        }
    };

    /** Starting a new sweep clears the panorama's own cache, not the photos already in DCIM. */
    @Test
    public void resetKeepsThePhotosInDcim() throws Exception {
        // The device's storage is mounted, with a photo of the user's directly in DCIM.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        File photo = new File(dcim, "IMG_20240101_120000.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        out.close();

        PanoramaHandler handler = new PanoramaHandler(RuntimeEnvironment.getApplication(), CAMERA);
        handler.reset();

        assertTrue(photo.exists());
    }
}
