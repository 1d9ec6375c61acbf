package com.cyrarex.kakalib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrarex.kakalib.views.KaDialogFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Shared by the scanning library's tests: codes drawn as camera frames or pictures, and waiting for dialogs. */
public final class ScanTestSupport {
    public static final int W = 640, H = 480;

    /** An NV21 preview frame (640x480) with the code drawn in its middle. */
    public static byte[] frame(BarcodeFormat format, String text) throws Exception {
        BitMatrix m = new MultiFormatWriter().encode(text, format, 360, format == BarcodeFormat.QR_CODE ? 360 : 160);
        byte[] nv21 = new byte[W * H * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        int left = (W - m.getWidth()) / 2, top = (H - m.getHeight()) / 2;
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int mx = x - left, my = y - top;
                boolean black = mx >= 0 && my >= 0 && mx < m.getWidth() && my < m.getHeight() && m.get(mx, my);
                nv21[y * W + x] = (byte) (black ? 0 : 255);
            }
        }
        return nv21;
    }

    /** A PNG picture with the QR code, or a blank one when text is null. */
    public static File picture(File dir, String text) throws Exception {
        BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        BitMatrix m = text == null ? null : new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                img.setRGB(x, y, m != null && m.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        File f = new File(dir, (text == null ? "blank" : "qr") + ".png");
        ImageIO.write(img, "png", f);
        return f;
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** Waits until a dialog of that class shows under the tag, and returns it. */
    public static <T extends KaDialogFragment> T waitForDialog(FragmentActivity a, String tag, Class<T> type)
            throws InterruptedException {
        waitFor(type.getSimpleName(), () -> {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
            return type.isInstance(f) && ((KaDialogFragment) f).isShow() && f.getView() != null;
        });
        return type.cast(a.getSupportFragmentManager().findFragmentByTag(tag));
    }

    /** All the text shown in the view tree. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
