package com.prirevik.caps.codec.encoder;

import com.prirevik.base.Image;
import com.prirevik.base.Iterator;
import com.prirevik.caps.Decoder;
import com.prirevik.caps.Encoder;
import com.prirevik.caps.Session;

/**
 * Stand-in for the imaging SDK's encoder into an uncompressed Image: the session's picture is scaled to
 * the image's size (stretched, or fitted and centred on black) and written in the image's config.
 */
public class ImageEncoder extends Encoder {
    public enum OutputOptions {
        STRETCH, PRESERVE_ASPECT_RATIO
    }

    private final Image mImage;
    private final OutputOptions mOptions;

    public ImageEncoder(Image image) {
        this(image, OutputOptions.STRETCH);
    }

    public ImageEncoder(Image image, OutputOptions options) {
        if (image == null) throw new NullPointerException("image");
        mImage = image;
        mOptions = options;
    }

    @Override
    protected Iterator render(final Session session) {
        return new Iterator() {
            private boolean mDone;

            @Override
            public boolean done() {
                return mDone;
            }

            @Override
            protected float step() {
                mDone = true;
                mImage.fromArgb(scaled(session.getDecoder()));
                return 1.0f;
            }

            @Override
            public void abort() {
                mDone = true;
            }
        };
    }

    private int[] scaled(Decoder decoder) {
        int w = mImage.getDimensions().getWidth();
        int h = mImage.getDimensions().getHeight();
        if (mOptions != OutputOptions.PRESERVE_ASPECT_RATIO) {
            return decoder.getPixels(w, h);
        }
        int sw = decoder.getDimensions().getWidth();
        int sh = decoder.getDimensions().getHeight();
        int fw = w;
        int fh = Math.max(1, sh * w / sw);
        if (fh > h) {
            fh = h;
            fw = Math.max(1, sw * h / sh);
        }
        int[] fitted = decoder.getPixels(fw, fh);
        int[] out = new int[w * h];
        java.util.Arrays.fill(out, 0xff000000);
        int left = (w - fw) / 2;
        int top = (h - fh) / 2;
        for (int y = 0; y < fh; y++) {
            System.arraycopy(fitted, y * fw, out, (top + y) * w + left, fw);
        }
        return out;
    }
}
