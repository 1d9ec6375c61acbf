package com.prirevik.caps.stereo;

import android.graphics.Bitmap;

import com.prirevik.caps.Decoder;
import com.prirevik.caps.Session;
import com.prirevik.stream.Stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Stand-in for the imaging SDK's JPS (stereo JPEG) writer: one JPEG holding the right eye's picture beside
 * the left eye's (cross-eyed order), both at the left picture's height.
 */
public class Stereo {
    private Session mLeft;
    private Session mRight;

    public void setLeftEyeSession(Session left) {
        mLeft = left;
    }

    public void setRightEyeSession(Session right) {
        mRight = right;
    }

    public void finalizeJps(Stream out) throws IOException {
        Decoder left = mLeft.getDecoder();
        Decoder right = mRight.getDecoder();
        int w = left.getDimensions().getWidth();
        int h = left.getDimensions().getHeight();
        int[] l = left.getPixels();
        int[] r = right.getPixels(w, h);
        int[] pair = new int[2 * w * h];
        for (int y = 0; y < h; y++) {
            System.arraycopy(r, y * w, pair, y * 2 * w, w);
            System.arraycopy(l, y * w, pair, y * 2 * w + w, w);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(pair, 2 * w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] bytes = jpeg.toByteArray();
        out.write(bytes, 0, bytes.length);
    }
}
