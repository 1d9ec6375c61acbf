// Stand-in for the vendor's native poster feature engine (com.cyrarex.kaka.posterscanning): a plain
// feature string derived from the picture's pixels (an 8x8 average-brightness hash in hex).
package com.cyrarex.kaka.posterscanning;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class KakaPosterScanningEngine {

    /** Returns the feature of the JPEG picture, or null when it can't be read. */
    public static String getPosterFeature(byte[] jpeg, int width, int height) {
        Bitmap bmp = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bmp == null) {
            return null;
        }
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        long[] cells = new long[64];
        int[] counts = new int[64];
        long total = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = pixels[y * w + x];
                int grey = (((c >> 16) & 0xff) * 30 + ((c >> 8) & 0xff) * 59 + (c & 0xff) * 11) / 100;
                int cell = (y * 8 / h) * 8 + x * 8 / w;
                cells[cell] += grey;
                counts[cell]++;
                total += grey;
            }
        }
        long mean = total / Math.max(1, w * h);
        long bits = 0;
        for (int i = 0; i < 64; i++) {
            if (counts[i] > 0 && cells[i] / counts[i] > mean) {
                bits |= 1L << i;
            }
        }
        return String.format("%016x", bits);
    }
}
