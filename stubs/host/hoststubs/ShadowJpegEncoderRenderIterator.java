package hoststubs;

import android.graphics.Bitmap;

import com.prirevik.base.Size;
import com.prirevik.caps.Decoder;
import com.prirevik.stream.Stream;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the imaging engine's native JPEG encoder job (JpegEncoder.JpegEncoderRenderIterator): the
 * decoder's picture, stretched to the requested size, is compressed by the platform's Bitmap and written
 * to the output stream.
 */
@Implements(className = "com.prirevik.caps.codec.encoder.JpegEncoder$JpegEncoderRenderIterator")
public class ShadowJpegEncoderRenderIterator implements ShadowPrirevikCommonIterator.NativeJob {
    private static final int QUALITY = 90;

    private Stream mStream;
    private Size mSize;
    private Decoder mDecoder;

    @Implementation
    protected void nativeCreate(Stream dstStream, Size dimensions, Decoder decoder, int outmode) {
        mStream = dstStream;
        mSize = dimensions;
        mDecoder = decoder;
    }

    @Override
    public void run() throws Exception {
        int w = mSize.getWidth();
        int h = mSize.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(mDecoder.getPixels(w, h), w, h, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        byte[] jpeg = out.toByteArray();
        mStream.write(jpeg, 0, jpeg.length);
    }
}
