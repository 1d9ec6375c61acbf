package com.prirevik.caps.autorama;

import com.prirevik.base.Iterator;
import com.prirevik.base.Size;
import com.prirevik.caps.Decoder;

/**
 * Stand-in for the imaging SDK's panorama: each of the stitcher's pictures placed at its transform's offset
 * (scaled from the transform's frame to the picture) from the picture before, which is how far the camera
 * moved between them (the first one at the origin), on one canvas, later pictures over earlier ones.
 */
public class PanoramaDecoder extends Decoder {
    private final Size mSize;
    private final int[] mPixels;

    private PanoramaDecoder(Stitcher stitcher) {
        int n = stitcher.mDecoders.size();
        int[] left = new int[n];
        int[] top = new int[n];
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0; i < n; i++) {
            Size size = stitcher.mDecoders.get(i).getDimensions();
            Transform t = i > 0 && stitcher.mTransforms.get(i) != null ? stitcher.mTransforms.get(i) : new Transform();
            Size frame = t.getTranslationDimensions();
            left[i] = (i > 0 ? left[i - 1] : 0)
                    + (frame.getWidth() > 0 ? t.getTranslationDelta().getX() * size.getWidth() / frame.getWidth() : 0);
            top[i] = (i > 0 ? top[i - 1] : 0)
                    + (frame.getHeight() > 0 ? t.getTranslationDelta().getY() * size.getHeight() / frame.getHeight() : 0);
            minX = Math.min(minX, left[i]);
            minY = Math.min(minY, top[i]);
            maxX = Math.max(maxX, left[i] + size.getWidth());
            maxY = Math.max(maxY, top[i] + size.getHeight());
        }
        mSize = new Size(maxX - minX, maxY - minY);
        mPixels = new int[mSize.getWidth() * mSize.getHeight()];
        for (int i = 0; i < n; i++) {
            Decoder d = stitcher.mDecoders.get(i);
            int w = d.getDimensions().getWidth();
            int[] p = d.getPixels();
            for (int y = 0; y < d.getDimensions().getHeight(); y++) {
                System.arraycopy(p, y * w, mPixels, (top[i] - minY + y) * mSize.getWidth() + left[i] - minX, w);
            }
        }
    }

    public static Iterator create(final Stitcher stitcher) {
        return new Iterator() {
            private PanoramaDecoder mDecoder;

            @Override
            public boolean done() {
                return mDecoder != null;
            }

            @Override
            protected float step() {
                mDecoder = new PanoramaDecoder(stitcher);
                return 1.0f;
            }

            @Override
            public void abort() {
            }

            @Override
            public Object getObject() {
                return mDecoder;
            }
        };
    }

    @Override
    public Size getDimensions() {
        return mSize;
    }

    @Override
    protected int[] decodePixels() {
        return mPixels;
    }
}
