package com.prirevik.caps.codec.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prirevik.base.Iterator;
import com.prirevik.base.Size;
import com.prirevik.caps.Decoder;
import com.prirevik.stream.Stream;

import java.io.IOException;

/**
 * Stand-in for the imaging SDK's JPEG decoder, on the platform's BitmapFactory. create() returns a job
 * whose one step reads the stream; the decoder is then its getObject().
 */
public class JpegDecoder extends Decoder {
    private final byte[] mJpeg;
    private final Size mDimensions;

    private JpegDecoder(byte[] jpeg) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            throw new IOException("not a JPEG");
        }
        mJpeg = jpeg;
        mDimensions = new Size(opts.outWidth, opts.outHeight);
    }

    public static Iterator create(final Stream stream) {
        return new Iterator() {
            private JpegDecoder mDecoder;
            private boolean mDone;

            @Override
            public boolean done() {
                return mDone;
            }

            @Override
            protected float step() throws Exception {
                mDone = true;
                mDecoder = new JpegDecoder(stream.readAll());
                return 1.0f;
            }

            @Override
            public void abort() {
                mDone = true;
            }

            @Override
            public Object getObject() {
                return mDecoder;
            }
        };
    }

    @Override
    public Size getDimensions() {
        return mDimensions;
    }

    @Override
    protected int[] decodePixels() {
        Bitmap bitmap = BitmapFactory.decodeByteArray(mJpeg, 0, mJpeg.length);
        int w = mDimensions.getWidth();
        int h = mDimensions.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }
}
