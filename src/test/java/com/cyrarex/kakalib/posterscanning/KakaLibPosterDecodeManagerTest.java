package com.cyrarex.kakalib.posterscanning;

import static com.cyrarex.kakalib.ScanTestSupport.texts;
import static com.cyrarex.kakalib.ScanTestSupport.waitFor;
import static com.cyrarex.kakalib.ScanTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.cyrarex.kakalib.host.KakaLookupServer;
import com.cyrarex.kakalib.views.KakaLibPosterNotMatchDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class KakaLibPosterDecodeManagerTest {

    /** A 640x480 JPEG, white on the left half (vertical) or the top half. */
    private static byte[] poster(boolean leftWhite) throws Exception {
        BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                img.setRGB(x, y, (leftWhite ? x < 320 : y < 240) ? 0xffffff : 0x202020);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    @Test
    public void posterFindsItsCardOrShowsNotMatched() throws Exception {
        KakaLookupServer.start();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final boolean[] pageStarted = new boolean[1];
        KakaLibPosterDecodeManager manager = new KakaLibPosterDecodeManager(activity,
                new KakaLibPosterDecodeManager.KakaLibPosterCallback() {
                    public void posterScanFailed() {
                    }

                    public void posterScanResultPageHasStart() {
                        pageStarted[0] = true;
                    }
                });
        manager.setPictureOrientation(90);

        assertTrue(manager.decodePoster(poster(true), 640, 480));
        waitFor("result page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(90, page.getIntExtra("pictureOrientation", 0));
        assertTrue(pageStarted[0]);
        KakaLibPosterScanningResActivity result = Robolectric.buildActivity(KakaLibPosterScanningResActivity.class, page)
                .setup().get();
        String shown = texts(result.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Winter sale|") && shown.contains("url|"));

        assertTrue(manager.decodePoster(poster(false), 640, 480));
        waitForDialog(activity, "PosterNotMath", KakaLibPosterNotMatchDialogFragment.class);
    }
}
