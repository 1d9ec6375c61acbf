package com.prirevik.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;

import com.prirevik.base.Size;
import com.prirevik.camera.autorama.Autorama;
import com.prirevik.camera.autorama3d.Autorama3D;
import com.prirevik.camera.lowlight.LowLight;
import com.prirevik.camera.naturalflash.NaturalFlash;
import com.prirevik.camera.singleimagehdr.SingleImageHDR;
import com.prirevik.camera.singleimagelowlight.SingleImageLowLight;
import com.prirevik.caps.autorama.Direction;
import com.prirevik.caps.autorama.Lens;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each feature a calling app can set hands its picture back through takePicture's JPEG callback. */
@RunWith(RobolectricTestRunner.class)
public class FeatureCameraFactoryTest {
    private static final Lens LENS = new Lens(1000, 1000, 640, 480, 0, 0, 0, 0, 0, 0, 1280, 960);

    /** The calling app's JPEG callback. */
    private static class Jpeg implements Camera.PictureCallback {
        final CountDownLatch done = new CountDownLatch(1);
        byte[] data;
        Camera from;

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            this.data = data;
            from = camera;
            done.countDown();
        }

        /** Lets the camera run until the picture comes, and gives its width and height. */
        int[] size() throws Exception {
            framesUntil(() -> done.getCount() == 0);
            assertNotNull(data);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            return new int[] {opts.outWidth, opts.outHeight};
        }
    }

    /** A callback of the app that is still busy (saving, showing) until the test lets it go. */
    private static class Busy extends Jpeg {
        final CountDownLatch busy = new CountDownLatch(1);

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            super.onPictureTaken(data, camera);
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Lets the camera deliver its pictures and preview frames (one each 33 ms) until the condition holds. */
    private static void framesUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            frames(1);
        }
    }

    private static void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            Thread.sleep(10);
        }
    }

    /** Opens the back camera with the feature set, as a calling app does. */
    private static FeatureCamera open(Feature feature) {
        FeatureCamera camera = FeatureCameraFactory.open(0);
        camera.setFeature(feature);
        return camera;
    }

    private static Jpeg takePicture(FeatureCamera camera) {
        Jpeg jpeg = new Jpeg();
        camera.takePicture(null, null, jpeg);
        return jpeg;
    }

    private static void assertPictureSize(FeatureCamera camera, Jpeg jpeg) throws Exception {
        Size picture = camera.getParameters().getPictureSize();
        assertArrayEquals(new int[] {picture.getWidth(), picture.getHeight()}, jpeg.size());
    }

    @Test
    public void singleImageHdrHandsBackTheEnginesJpeg() throws Exception {
        FeatureCamera camera = open(new SingleImageHDR());
        Jpeg jpeg = takePicture(camera);

        assertPictureSize(camera, jpeg);
        assertSame(camera, jpeg.from);
        android.hardware.Camera device = camera.getAndroidCamera();
        camera.release();
        assertTrue(shadowOf(device).isReleased());
    }

    @Test
    public void singleImageLowLightHandsBackItsPicture() throws Exception {
        FeatureCamera camera = open(new SingleImageLowLight());
        assertPictureSize(camera, takePicture(camera));
    }

    /** The device gives no postview frame (null): the postview the app asks for is made from the JPEG. */
    @Test
    public void singleImageFeaturesMakeThePostviewFromTheJpegWhenTheDeviceHasNone() throws Exception {
        for (Feature feature : new Feature[] {new SingleImageHDR(), new SingleImageLowLight()}) {
            FeatureCamera camera = open(feature);
            Jpeg postview = new Jpeg();
            Jpeg jpeg = new Jpeg();
            camera.takePicture(null, null, postview, jpeg);

            assertPictureSize(camera, jpeg);
            assertEquals(0, postview.done.getCount());
            Size preview = camera.getParameters().getPreviewSize();
            assertEquals(preview.getWidth() * preview.getHeight() * 3 / 2, postview.data.length);
            camera.release();
        }
    }

    /**
     * A second picture is taken while the app still saves the first (its JPEG callback runs on the
     * feature's worker), then the app releases the camera: the second picture's postview, which
     * needs the camera's parameters, still answers, with null.
     */
    @Test
    public void singleImageFeaturesAnswerThePostviewWithNullWhenTheCameraIsReleasedFirst() throws Exception {
        for (Feature feature : new Feature[] {new SingleImageHDR(), new SingleImageLowLight()}) {
            FeatureCamera camera = open(feature);
            final Busy first = new Busy();
            camera.takePicture(null, null, first);
            framesUntil(() -> first.done.getCount() == 0);
            Jpeg postview = new Jpeg();
            final Jpeg jpeg = new Jpeg();
            camera.takePicture(null, null, postview, jpeg);
            frames(5);
            camera.release();
            first.busy.countDown();

            framesUntil(() -> jpeg.done.getCount() == 0);
            assertNotNull(jpeg.data);
            assertEquals(0, postview.done.getCount());
            assertNull(postview.data);
        }
    }

    /**
     * A second picture is taken while the app still shows the first one's postview (its callback
     * runs on the feature's worker): each JPEG goes to the callback its picture was taken with.
     */
    @Test
    public void singleImageFeaturesHandEachPictureToTheCallbackItWasTakenWith() throws Exception {
        for (Feature feature : new Feature[] {new SingleImageHDR(), new SingleImageLowLight()}) {
            FeatureCamera camera = open(feature);
            final Busy postview = new Busy();
            Jpeg first = new Jpeg();
            camera.takePicture(null, null, postview, first);
            framesUntil(() -> postview.done.getCount() == 0);
            Jpeg second = takePicture(camera);
            frames(5);
            postview.busy.countDown();

            assertPictureSize(camera, first);
            assertPictureSize(camera, second);
            camera.release();
        }
    }

    /** The device takes the burst of one picture per ISO that the low-light mode asks for. */
    @Test
    public void lowLightMergesItsBurstIntoOnePicture() throws Exception {
        FeatureCamera camera = open(new LowLight());
        assertPictureSize(camera, takePicture(camera));
    }

    /** The device takes the flash and the no-flash picture; the engine fuses them. */
    @Test
    public void naturalFlashFusesTheFlashAndTheNoFlashPicture() throws Exception {
        FeatureCamera camera = open(new NaturalFlash());
        assertPictureSize(camera, takePicture(camera));
    }

    /** Two pictures of a camera that did not move lie on each other: the panorama is one picture's size. */
    @Test
    public void autoramaStitchesItsPictures() throws Exception {
        final Autorama autorama = new Autorama(LENS);
        autorama.getOptions().lockDirection(Direction.RIGHT);
        autorama.getOptions().setNumberOfImages(2);
        FeatureCamera camera = open(autorama);
        camera.startPreview();
        Jpeg jpeg = takePicture(camera);
        framesUntil(() -> autorama.getNumberOfCapturedImages() == 1);
        frames(20);
        camera.takePicture(null, null, jpeg);

        assertPictureSize(camera, jpeg);
    }

    /** The default 30 frames are not reached while the camera stands still; the caller stops after the first. */
    @Test
    public void autorama3dHandsBackAStereoPairOfItsFrames() throws Exception {
        final Autorama3D autorama = new Autorama3D(LENS);
        FeatureCamera camera = open(autorama);
        Jpeg jpeg = takePicture(camera);
        framesUntil(() -> autorama.getNumberOfCapturedImages() == 1);
        autorama.stop();

        Size preview = camera.getParameters().getPreviewSize();
        assertArrayEquals(new int[] {2 * preview.getWidth(), preview.getHeight()}, jpeg.size());
    }

    /** A caller that stops before the first frame gets no picture, and the next takePicture still gives one. */
    @Test
    public void autorama3dTakesAPictureAfterAStopBeforeAnyFrame() throws Exception {
        final Autorama3D autorama = new Autorama3D(LENS);
        FeatureCamera camera = open(autorama);
        final Jpeg empty = takePicture(camera);
        autorama.stop();
        framesUntil(() -> empty.done.getCount() == 0);
        assertNull(empty.data);
        frames(5);

        Jpeg jpeg = takePicture(camera);
        framesUntil(() -> autorama.getNumberOfCapturedImages() == 1);
        autorama.stop();

        Size preview = camera.getParameters().getPreviewSize();
        assertArrayEquals(new int[] {2 * preview.getWidth(), preview.getHeight()}, jpeg.size());
    }
}
