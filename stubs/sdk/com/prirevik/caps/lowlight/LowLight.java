package com.prirevik.caps.lowlight;

import android.graphics.Bitmap;

import com.prirevik.base.Image;
import com.prirevik.caps.Decoder;
import com.prirevik.caps.codec.decoder.ImageDecoder;
import com.prirevik.caps.exif.Session;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the imaging SDK's multi-frame low-light engine: the frames (all of the first one's size)
 * are averaged, which lowers their noise, and the result is rendered as a JPEG or into a preview image.
 */
public class LowLight {
    private final Decoder[] mFrames;
    private Session mExif;

    public LowLight(Decoder[] frames) {
        if (frames == null || frames.length == 0) throw new IllegalArgumentException("no frames");
        mFrames = frames;
    }

    public void addExifSession(Session exif) {
        mExif = exif;
    }

    public void render(OutputStream out) throws IOException {
        int w = mFrames[0].getDimensions().getWidth();
        int h = mFrames[0].getDimensions().getHeight();
        Bitmap bitmap = Bitmap.createBitmap(average(w, h), w, h, Bitmap.Config.ARGB_8888);
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
            throw new IOException("JPEG encoding failed");
        }
    }

    public void generatePreview(Image image) {
        int w = image.getDimensions().getWidth();
        int h = image.getDimensions().getHeight();
        image.fromArgb(average(w, h));
    }

    private int[] average(int w, int h) {
        long[] sum = new long[w * h * 3];
        for (Decoder frame : mFrames) {
            int[] p = frame.getPixels(w, h);
            for (int i = 0; i < p.length; i++) {
                sum[i * 3] += (p[i] >> 16) & 0xff;
                sum[i * 3 + 1] += (p[i] >> 8) & 0xff;
                sum[i * 3 + 2] += p[i] & 0xff;
            }
        }
        int n = mFrames.length;
        int[] out = new int[w * h];
        for (int i = 0; i < out.length; i++) {
            out[i] = 0xff000000 | (int) (sum[i * 3] / n) << 16 | (int) (sum[i * 3 + 1] / n) << 8 | (int) (sum[i * 3 + 2] / n);
        }
        return out;
    }
}
