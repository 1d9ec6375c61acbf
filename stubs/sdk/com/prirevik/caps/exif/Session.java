package com.prirevik.caps.exif;

import com.prirevik.base.Size;
import com.prirevik.stream.Stream;

/**
 * Stand-in for the imaging SDK's EXIF session: EXIF data read from a source JPEG stream, with the image
 * size and thumbnail to write, attached to the caps Session whose output is to carry it.
 */
public class Session {
    private final Stream mSource;
    private Size mImageSize;
    private byte[] mThumbnail;
    private com.prirevik.caps.Session mTarget;

    public Session(Stream source) {
        if (source == null) throw new NullPointerException("source");
        mSource = source;
    }

    public void setImageSize(Size size) {
        mImageSize = size;
    }

    public void setThumbnail(byte[] thumbnail) {
        mThumbnail = thumbnail;
    }

    public void setExifToSession(com.prirevik.caps.Session session) {
        mTarget = session;
    }
}
