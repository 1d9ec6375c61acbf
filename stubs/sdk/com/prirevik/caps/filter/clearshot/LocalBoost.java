package com.prirevik.caps.filter.clearshot;

import com.prirevik.caps.Decoder;
import com.prirevik.caps.Filter;
import com.prirevik.caps.Session;

/**
 * Stand-in for the imaging SDK's local contrast boost: each pixel moves away from the mean brightness of
 * its neighbourhood (a box of 1/16 of the larger side), by level/8 of the difference.
 */
public class LocalBoost extends Filter {
    private int mLevel;

    public LocalBoost(Session session) {
        super(session, false);
    }

    public void setAuto(int level) {
        if (isCommitted) throw new IllegalStateException("Already committed");
        mLevel = level;
        isSet = true;
        setHasActiveFilter(true);
    }

    @Override
    protected void internalApply(Decoder decoder) {
        int w = decoder.getDimensions().getWidth();
        int h = decoder.getDimensions().getHeight();
        int[] src = decoder.getPixels();
        long[] sum = new long[(w + 1) * (h + 1)];
        for (int y = 0; y < h; y++) {
            long row = 0;
            for (int x = 0; x < w; x++) {
                row += luma(src[y * w + x]);
                sum[(y + 1) * (w + 1) + x + 1] = sum[y * (w + 1) + x + 1] + row;
            }
        }
        int r = Math.max(1, Math.max(w, h) / 32);
        int[] out = new int[src.length];
        for (int y = 0; y < h; y++) {
            int y0 = Math.max(0, y - r), y1 = Math.min(h, y + r + 1);
            for (int x = 0; x < w; x++) {
                int x0 = Math.max(0, x - r), x1 = Math.min(w, x + r + 1);
                long s = sum[y1 * (w + 1) + x1] - sum[y0 * (w + 1) + x1] - sum[y1 * (w + 1) + x0] + sum[y0 * (w + 1) + x0];
                int mean = (int) (s / ((y1 - y0) * (x1 - x0)));
                int c = src[y * w + x];
                int delta = (luma(c) - mean) * mLevel / 8;
                out[y * w + x] = (c & 0xff000000) | clamp(((c >> 16) & 0xff) + delta) << 16
                        | clamp(((c >> 8) & 0xff) + delta) << 8 | clamp((c & 0xff) + delta);
            }
        }
        decoder.applyFilter(out);
    }

    @Override
    protected void internalCommit() {
        if (isSet) {
            internalApply(session.getDecoder());
        }
    }

    private static int luma(int c) {
        return (((c >> 16) & 0xff) * 77 + ((c >> 8) & 0xff) * 150 + (c & 0xff) * 29) >> 8;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
