package com.cyrarex.kakalib.decode;

import static com.cyrarex.kakalib.ScanTestSupport.picture;
import static com.cyrarex.kakalib.ScanTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyrarex.kaka.decode.DecodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BarcodeDecodeManagerTest {

    @Test
    public void pictureQrIsFoundAndAMissIsReportedOnceOnTheUiThread() throws Exception {
        final List<String> calls = new ArrayList<String>();
        BarcodeDecodeCallback<DecodeResult> callback = new BarcodeDecodeCallback<DecodeResult>() {
            public void decodeStart() {
            }

            public void decodeSuccess(DecodeResult r) {
                calls.add("found " + r.type + " " + r.strCode + (Looper.myLooper() == Looper.getMainLooper()));
            }

            public void decodeFailed(Exception e) {
                calls.add("failed " + e.getClass().getSimpleName() + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        BarcodeDecodeManager manager = new BarcodeDecodeManager();

        manager.decodeQRBitmap(picture(dir, "Meet at gate 3").getPath(), callback);
        waitFor("result", () -> !calls.isEmpty());
        assertEquals("found 1 Meet at gate 3true", calls.get(0));

        calls.clear();
        manager.decodeQRBitmap(picture(dir, null).getPath(), callback);
        waitFor("failure", () -> !calls.isEmpty());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("[failed QRCodeNotFoundtrue]", calls.toString());
    }
}
