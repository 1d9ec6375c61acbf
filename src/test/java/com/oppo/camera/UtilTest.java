package com.oppo.camera;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /** The picture size asked for when supported, else the largest; the preview of that ratio. */
    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void choosesPictureAndPreviewSizes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("preview-size-values", "320x240,640x480,640x360,1280x720,1920x1080");
        List<Camera.Size> pictures = parameters.getSupportedPictureSizes();
        List<Camera.Size> previews = parameters.getSupportedPreviewSizes();
        camera.release();

        Camera.Size picture = Util.getOptimalPictureSize(activity, pictures, "640x480");
        assertEquals("640x480", picture.width + "x" + picture.height);
        picture = Util.getOptimalPictureSize(activity, pictures, "4000x3000");
        assertEquals("1600x1200", picture.width + "x" + picture.height);

        // The screen's short side is 480: of the 16:9 sizes, 640x360 is the closest.
        Camera.Size preview = Util.getOptimalPreviewSize(activity, previews, 16d / 9);
        assertEquals("640x360", preview.width + "x" + preview.height);
        preview = Util.getOptimalPreviewSize(activity, previews, 4d / 3);
        assertEquals("640x480", preview.width + "x" + preview.height);
        // No 1:1 size: the one of closest height.
        preview = Util.getOptimalPreviewSize(activity, previews, 1d);
        assertEquals("640x480", preview.width + "x" + preview.height);
    }

    /** Rotation of JPEG and display for the back (mounted at 90) and front (270) cameras. */
    @Test
    public void rotatesForCameraMountAndDeviceOrientation() {
        assertEquals(90, Util.getJpegRotation(0, 0));
        assertEquals(180, Util.getJpegRotation(0, 90));
        assertEquals(270, Util.getJpegRotation(1, 0));
        assertEquals(180, Util.getJpegRotation(1, 90));
        assertEquals(90, Util.getJpegRotation(0, -1));

        assertEquals(90, Util.getDisplayOrientation(0, 0));
        assertEquals(90, Util.getDisplayOrientation(0, 1));
        assertEquals(0, Util.getDisplayOrientation(90, 0));

        // Snaps to a quarter turn, keeping the old one until the device is 50 degrees past it.
        assertEquals(90, Util.roundOrientation(80, -1));
        assertEquals(0, Util.roundOrientation(40, 0));
        assertEquals(0, Util.roundOrientation(49, 0));
        assertEquals(90, Util.roundOrientation(50, 0));
        assertEquals(0, Util.roundOrientation(350, 270));
    }
}
