package com.cyrarex.kakalib;

import static com.cyrarex.kakalib.ScanTestSupport.picture;
import static com.cyrarex.kakalib.ScanTestSupport.texts;
import static com.cyrarex.kakalib.ScanTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cyrarex.kakalib.host.CaptureCodeHostActivity;
import com.cyrarex.kakalib.views.KakaLibQrTextDialogFragment;
import com.oppo.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The scan screen as a calling app hosts it. */
@RunWith(RobolectricTestRunner.class)
public class CaptureCodeFragmentTest {

    @Test
    public void albumPictureIsDecodedAndTheTopBarGoesBack() throws Exception {
        CaptureCodeHostActivity activity = Robolectric.setupActivity(CaptureCodeHostActivity.class);

        activity.findViewById(R.id.buttonQRDecodeGetPhotoFromAlbum).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.fromFile(picture(activity.getFilesDir(), "Meet at gate 3"));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        KakaLibQrTextDialogFragment text = waitForDialog(activity, "CODE_RESULT_FRAGMENT",
                KakaLibQrTextDialogFragment.class);
        assertTrue(texts(text.getView()).contains("Meet at gate 3"));
        text.dismissAllowingStateLoss();

        activity.findViewById(R.id.kakalib_nav_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
