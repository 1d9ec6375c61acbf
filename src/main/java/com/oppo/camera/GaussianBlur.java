package com.oppo.camera;

import android.graphics.Bitmap;

/**
 * Blurs a preview frame for the camera switch animation and the settings background: three box
 * blurs in a row, which come close to a Gaussian.
 */
public class GaussianBlur {
    private static final int RADIUS = 8;
    private static final int PASSES = 3;
    private static GaussianBlur sInstance;

    public static synchronized GaussianBlur getInstance() {
        if (sInstance == null) {
            sInstance = new GaussianBlur();
        }
        return sInstance;
    }

    private GaussianBlur() {
    }

    /**
     * A new, blurred copy of the bitmap (the source is kept); with scaleDown it is a quarter of the
     * size, which blurs more and costs less. Null for a null source.
     */
    public Bitmap generateGaussianBitmap(Bitmap source, boolean scaleDown) {
        if (source == null) {
            return null;
        }
        int w = scaleDown ? Math.max(1, source.getWidth() / 4) : source.getWidth();
        int h = scaleDown ? Math.max(1, source.getHeight() / 4) : source.getHeight();
        Bitmap scaled = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        scaled.getPixels(pixels, 0, w, 0, 0, w, h);
        if (scaled != source) {
            scaled.recycle();
        }
        int[] buffer = new int[w * h];
        for (int i = 0; i < PASSES; i++) {
            boxBlur(pixels, buffer, w, h, RADIUS, true);
            boxBlur(buffer, pixels, w, h, RADIUS, false);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** One box blur along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int a = 0, r = 0, g = 0, b = 0, count = 0;
            for (int k = -radius; k <= radius; k++) {
                if (k >= 0 && k < length) {
                    int c = src[start + k * step];
                    a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                    count++;
                }
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
                int out = i - radius;
                if (out >= 0) {
                    int c = src[start + out * step];
                    a -= c >>> 24; r -= (c >> 16) & 0xff; g -= (c >> 8) & 0xff; b -= c & 0xff;
                    count--;
                }
                int in = i + radius + 1;
                if (in < length) {
                    int c = src[start + in * step];
                    a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                    count++;
                }
            }
        }
    }
}
