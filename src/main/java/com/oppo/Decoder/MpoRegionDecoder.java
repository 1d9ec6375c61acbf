package com.oppo.Decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.util.Log;

import doc.MultiFocus.ntv.MpoImage;
import doc.MultiFocus.ntv.MpoJpeg;

import java.io.IOException;

/**
 * Region decoder for an MPO (multi-picture) file. Each picture of the file is a JPEG that MpoImage
 * hands out; its region decoder is made on first use and kept.
 */
public class MpoRegionDecoder extends RegionDecoder {
    private static final String TAG = "MpoRegionDecoder";
    private MpoImage mMpo;
    private BitmapRegionDecoder[] mDecoders;

    private MpoRegionDecoder(MpoImage mpo) {
        mMpo = mpo;
        mDecoders = new BitmapRegionDecoder[mpo.GetJpegCount()];
    }

    public static boolean isMpo(String pathName) {
        return MpoImage.IsMpo(pathName);
    }

    /**
     * @return the decoder, or null if the file cannot be opened as MPO
     */
    public static RegionDecoder newInstance(String pathName) {
        MpoImage mpo = MpoImage.Open(pathName);
        return (mpo == null) ? null : new MpoRegionDecoder(mpo);
    }

    @Override
    public Bitmap decodeRegion(int index, Rect sRect, BitmapFactory.Options opts) {
        if (mMpo == null || index < 0 || index >= mDecoders.length) {
            return null;
        }
        if (mDecoders[index] == null) {
            MpoJpeg jpeg = mMpo.GetJpegAt(index);
            if (jpeg == null) {
                return null;
            }
            byte[] data = jpeg.GetBuffer();
            try {
                mDecoders[index] = BitmapRegionDecoder.newInstance(data, 0, data.length, false);
            } catch (IOException e) {
                Log.e(TAG, "decodeRegion, picture " + index + " is no JPEG", e);
                return null;
            }
        }
        return mDecoders[index].decodeRegion(sRect, opts);
    }

    @Override
    public void recycle() {
        if (mMpo != null) {
            for (BitmapRegionDecoder decoder : mDecoders) {
                if (decoder != null) {
                    decoder.recycle();
                }
            }
            mMpo.Release();
            mMpo = null;
        }
    }

    @Override
    public boolean isRecycled() {
        return mMpo == null;
    }

    @Override
    public int getWidth() {
        return mMpo.GetWidth();
    }

    @Override
    public int getHeight() {
        return mMpo.GetHeight();
    }
}
