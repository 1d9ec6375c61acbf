package com.cyrarex.kakalib;

import static com.cyrarex.kakalib.ScanTestSupport.frame;
import static com.cyrarex.kakalib.ScanTestSupport.texts;
import static com.cyrarex.kakalib.ScanTestSupport.waitFor;
import static com.cyrarex.kakalib.ScanTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.cyrarex.kaka.decode.KakaDecode.KaKaDecodeSupportType;
import com.cyrarex.kakalib.host.KakaLookupServer;
import com.cyrarex.kakalib.views.ExpressDialogFragment;
import com.cyrarex.kakalib.views.KaDialogFragment;
import com.cyrarex.kakalib.views.KakaLibProductDialogFragment;
import com.cyrarex.kakalib.views.KakaLibQRUrlDialogFragment;
import com.cyrarex.kakalib.views.KakaLibQrTextDialogFragment;
import com.cyrarex.kakalib.views.KakaLibServerErrorDialogFragment;
import com.google.zxing.BarcodeFormat;
import com.oppo.camera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Camera frames fed to DecodeResultHandler as its host does, answered by the stand-in look-up server. */
@RunWith(RobolectricTestRunner.class)
public class DecodeResultHandlerTest {
    private static final Rect CROP = new Rect(80, 0, 560, 480);
    private static final String RESULT = "CODE_RESULT_FRAGMENT", REQUEST = "requestProduct";
    private FragmentActivity activity;
    private DecodeResultHandler handler;
    private Camera camera;

    @Before
    public void setUp() throws Exception {
        KakaLookupServer.start();
        activity = Robolectric.setupActivity(FragmentActivity.class);
        handler = new DecodeResultHandler(activity);
        camera = Camera.open();
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(ScanTestSupport.W, ScanTestSupport.H);
        camera.setParameters(p);
    }

    @After
    public void tearDown() {
        camera.release();
    }

    private void scan(BarcodeFormat format, String text) throws Exception {
        handler.decodeCodeData(frame(format, text), camera, CROP, null,
                KaKaDecodeSupportType.KaKaDecodeSupportTypeBarAndQRCode);
    }

    private void close(KaDialogFragment d) throws InterruptedException {
        d.dismissAllowingStateLoss();
        waitFor("no dialog", () -> !handler.hasAnyDialog());
    }

    @Test
    public void productBarCodeShowsProductUnknownCodeAndServerError() throws Exception {
        scan(BarcodeFormat.EAN_13, "6901234567892");
        KakaLibProductDialogFragment product = waitForDialog(activity, RESULT, KakaLibProductDialogFragment.class);
        String shown = texts(product.getView());
        assertTrue(shown, shown.contains("Green tea 500ml") && shown.contains("￥3.5") && shown.contains("￥2.9"));
        close(product);

        scan(BarcodeFormat.EAN_13, "4006381333931");
        KakaLibServerErrorDialogFragment unknown = waitForDialog(activity, RESULT, KakaLibServerErrorDialogFragment.class);
        shown = texts(unknown.getView());
        assertTrue(shown, shown.contains("Unknown code|4006381333931"));
        close(unknown);

        scan(BarcodeFormat.EAN_13, "6920000000005");
        KakaLibServerErrorDialogFragment failed = waitForDialog(activity, RESULT, KakaLibServerErrorDialogFragment.class);
        shown = texts(failed.getView());
        assertTrue(shown, shown.contains("product record 6920000000005 is damaged|6920000000005"));
    }

    @Test
    public void qrUrlIsCheckedAndPlainTextShownWithCopy() throws Exception {
        scan(BarcodeFormat.QR_CODE, "http://evil.example.com/win");
        KakaLibQRUrlDialogFragment url = waitForDialog(activity, REQUEST, KakaLibQRUrlDialogFragment.class);
        TextView status = (TextView) url.getView().findViewById(R.id.dailog_qr_url_status);
        waitFor("verdict", () -> status.getText().toString().equals("Dangerous address"));
        close(url);

        scan(BarcodeFormat.QR_CODE, "Meet at gate 3");
        KakaLibQrTextDialogFragment text = waitForDialog(activity, RESULT, KakaLibQrTextDialogFragment.class);
        assertTrue(texts(text.getView()).contains("Meet at gate 3"));
        text.getView().findViewById(R.id.qr_text_copy).performClick();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Meet at gate 3", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void courierCodeListsTracking() throws Exception {
        scan(BarcodeFormat.CODE_128, "SF1234567890");
        ExpressDialogFragment express = waitForDialog(activity, RESULT, ExpressDialogFragment.class);
        String shown = texts(express.getView());
        assertTrue(shown, shown.contains("SF1234567890|") && shown.contains("Picked up in Hangzhou")
                && shown.contains("Arrived in Shanghai"));
    }
}
