package com.oppo.Decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Region decoder for a single JPEG or PNG image, backed by the platform BitmapRegionDecoder.
 */
public class OriginalRegionDecoder extends RegionDecoder {
    private final BitmapRegionDecoder mDecoder;

    private OriginalRegionDecoder(BitmapRegionDecoder decoder) {
        mDecoder = decoder;
    }

    public static RegionDecoder newInstance(String pathName) throws IOException {
        return new OriginalRegionDecoder(BitmapRegionDecoder.newInstance(pathName, false));
    }

    public static RegionDecoder newInstance(byte[] data, int offset, int length) throws IOException {
        return new OriginalRegionDecoder(BitmapRegionDecoder.newInstance(data, offset, length, false));
    }

    public static RegionDecoder newInstance(FileDescriptor fd) throws IOException {
        return new OriginalRegionDecoder(BitmapRegionDecoder.newInstance(fd, false));
    }

    /**
     * The image holds one picture, so the index is not used.
     */
    @Override
    public Bitmap decodeRegion(int index, Rect sRect, BitmapFactory.Options opts) {
        return mDecoder.decodeRegion(sRect, opts);
    }

    @Override
    public void recycle() {
        mDecoder.recycle();
    }

    @Override
    public boolean isRecycled() {
        return mDecoder.isRecycled();
    }

    @Override
    public int getWidth() {
        return mDecoder.getWidth();
    }

    @Override
    public int getHeight() {
        return mDecoder.getHeight();
    }
}
