package com.prirevik.caps.filter.imageenhance;

import com.prirevik.caps.Decoder;
import com.prirevik.caps.Filter;
import com.prirevik.caps.Session;

/**
 * Stand-in for the imaging SDK's noise reduction: each pixel is blended with the mean of its 3x3
 * neighbourhood, by the strength set (0 keeps it, 1 takes the mean).
 */
public class NoiseReduction extends Filter {
    private float mStrength;

    public NoiseReduction(Session session) {
        super(session, false);
    }

    public void set(float strength) {
        if (isCommitted) throw new IllegalStateException("Already committed");
        mStrength = strength;
        isSet = true;
        setHasActiveFilter(true);
    }

    @Override
    protected void internalApply(Decoder decoder) {
        int w = decoder.getDimensions().getWidth();
        int h = decoder.getDimensions().getHeight();
        int[] src = decoder.getPixels();
        int[] out = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = 0, g = 0, b = 0, n = 0;
                for (int yy = Math.max(0, y - 1); yy <= Math.min(h - 1, y + 1); yy++) {
                    for (int xx = Math.max(0, x - 1); xx <= Math.min(w - 1, x + 1); xx++) {
                        int c = src[yy * w + xx];
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                int c = src[y * w + x];
                out[y * w + x] = (c & 0xff000000) | blend((c >> 16) & 0xff, r / n) << 16
                        | blend((c >> 8) & 0xff, g / n) << 8 | blend(c & 0xff, b / n);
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

    private int blend(int value, int mean) {
        return Math.round(value + (mean - value) * mStrength);
    }
}
