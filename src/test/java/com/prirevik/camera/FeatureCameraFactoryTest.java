package com.prirevik.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;

import com.prirevik.base.Size;
import com.prirevik.camera.singleimagehdr.SingleImageHDR;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeatureCameraFactoryTest {

    @Test
    public void singleImageHdrHandsBackTheEnginesJpeg() throws Exception {
        final FeatureCamera camera = FeatureCameraFactory.open(0);
        camera.setFeature(new SingleImageHDR());
        final byte[][] result = new byte[1][];
        final Camera[] from = new Camera[1];
        final CountDownLatch done = new CountDownLatch(1);
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                result[0] = data;
                from[0] = cam;
                done.countDown();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.await(20, TimeUnit.SECONDS));

        assertSame(camera, from[0]);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(result[0], 0, result[0].length, opts);
        Size picture = camera.getParameters().getPictureSize();
        assertEquals(picture.getWidth(), opts.outWidth);
        assertEquals(picture.getHeight(), opts.outHeight);

        android.hardware.Camera device = camera.getAndroidCamera();
        camera.release();
        assertTrue(shadowOf(device).isReleased());
    }
}
