package hoststubs;

import android.graphics.Bitmap;

import com.prirevik.base.Image;
import com.prirevik.caps.Decoder;
import com.prirevik.caps.naturalflash.NaturalFlash;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the imaging engine's native natural-flash library behind
 * com.prirevik.caps.naturalflash.NaturalFlash: the flash and the no-flash picture (at the first one's size)
 * are blended half and half, the flash-lit subject keeping part of its light and the background part of
 * its natural light, and rendered as a JPEG or into a preview image.
 */
@Implements(NaturalFlash.class)
public class ShadowNaturalFlash {
    private final List<Decoder> mImages = new ArrayList<Decoder>();

    @Implementation
    protected void nativeAddSession(Decoder decoder) {
        mImages.add(decoder);
    }

    @Implementation
    protected void nativeRenderToStream(OutputStream out) {
        int w = mImages.get(0).getDimensions().getWidth();
        int h = mImages.get(0).getDimensions().getHeight();
        Bitmap.createBitmap(blend(w, h), w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    @Implementation
    protected void nativeGeneratePreview(Image image) {
        image.fromArgb(blend(image.getDimensions().getWidth(), image.getDimensions().getHeight()));
    }

    private int[] blend(int w, int h) {
        int[] a = mImages.get(0).getPixels(w, h);
        int[] b = mImages.get(1).getPixels(w, h);
        int[] out = new int[w * h];
        for (int i = 0; i < out.length; i++) {
            // per channel (a + b) / 2, the low bit of each channel dropped first
            out[i] = 0xff000000 | (((a[i] & 0xfefefe) + (b[i] & 0xfefefe)) >> 1);
        }
        return out;
    }
}
