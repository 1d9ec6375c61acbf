package com.oppo.Decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Base class for region decoders. A region decoder is used to create
 * rectangular sections from a large image without loading the entire image into
 * memory.
 * <p>
 * Instances are created from a file path, a file descriptor or a byte array.
 */
public abstract class RegionDecoder {
    private static final String TYPE_JPEG = "image/jpeg";
    private static final String TYPE_PNG = "image/png";
    private static final String TYPE_MPO = "image/mpo";

    /**
     * Creates a region decoder for the image file at the given path. MPO files
     * get an MPO decoder, JPEG and PNG files the original decoder.
     *
     * @param pathName absolute image path name
     * @return a RegionDecoder instance, or null if the path is null or the
     *         image type is not supported
     * @throws IOException if the decoder cannot be created
     */
    public static RegionDecoder decodeFile(String pathName) throws IOException {
        RegionDecoder decoder = null;
        if (pathName != null) {
            // MPO is detected from the path before any bounds decode, so MPO files never reach the
            // MIME check below.
            if (MpoRegionDecoder.isMpo(pathName)) {
                decoder = MpoRegionDecoder.newInstance(pathName);
            } else {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // A bounds-only decode reads the header to fill outMimeType without allocating
                // pixels.
                opt.inJustDecodeBounds = true;
                try {
                    // A failing decode is logged and swallowed. outMimeType then stays unset, no
                    // type matches, and null is returned instead of an exception.
                    BitmapFactory.decodeFile(pathName, opt);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The MIME comparison ignores case. Any other type, including an unknown one,
                // leaves the decoder null.
                if (TYPE_JPEG.equalsIgnoreCase(opt.outMimeType) || TYPE_PNG.equalsIgnoreCase(opt.outMimeType)) {
                    decoder = OriginalRegionDecoder.newInstance(pathName);
                }
            }
        }
        return decoder;
    }

    /**
     * Creates a region decoder for image data held in a byte array. Only JPEG
     * and PNG data are supported.
     *
     * @param bytes  byte array containing the image data
     * @param offset the offset into the array of the image data
     * @param length the number of bytes used by the image data
     * @return a RegionDecoder instance, or null if the image type is not supported
     * @throws IOException if the decoder cannot be created
     */
    public static RegionDecoder decodeByteArray(byte[] bytes, int offset, int length) throws IOException {
        RegionDecoder decoder = null;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeByteArray(bytes, offset, length, opt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // MPO data in an array is recognised but gets no decoder, so it returns null like any
        // unsupported type.
        if (TYPE_JPEG.equalsIgnoreCase(opt.outMimeType) || TYPE_PNG.equalsIgnoreCase(opt.outMimeType)) {
            decoder = OriginalRegionDecoder.newInstance(bytes, offset, length);
        } else if (TYPE_MPO.equalsIgnoreCase(opt.outMimeType)) {
            // bytes not support
        }
        return decoder;
    }

    /**
     * Creates a region decoder for the image behind a file descriptor. Only
     * JPEG and PNG images are supported.
     *
     * @param fd FileDescriptor
     * @return a RegionDecoder instance, or null if the image type is not supported
     * @throws IOException if the decoder cannot be created
     */
    public static RegionDecoder decodeFileDescriptor(FileDescriptor fd) throws IOException {
        RegionDecoder decoder = null;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        try {
            Rect outPadding = new Rect();
            // outPadding only serves to reach the three-argument overload; its contents are not
            // used.
            BitmapFactory.decodeFileDescriptor(fd, outPadding, opt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // As with byte arrays, an MPO behind a descriptor yields null.
        if (TYPE_JPEG.equalsIgnoreCase(opt.outMimeType) || TYPE_PNG.equalsIgnoreCase(opt.outMimeType)) {
            decoder = OriginalRegionDecoder.newInstance(fd);
        } else if (TYPE_MPO.equalsIgnoreCase(opt.outMimeType)) {
            // fd not support
        }
        return decoder;
    }

    /**
     * Decodes and returns a bitmap containing the specified region of the
     * first image.
     *
     * @param sRect the image region to decode
     * @param opts  for decoding rectangular section.
     * @return a Bitmap containing the image region
     */
    public Bitmap decodeRegion(Rect sRect, BitmapFactory.Options opts) {
        // The single-image form always reads index 0, the first image of a multi-image file.
        return decodeRegion(0, sRect, opts);
    }

    /**
     * Decodes and returns a bitmap containing the specified region of the
     * image at the given index.
     *
     * @param index get image of specified index
     * @param sRect the image region to decode
     * @param opts  for decoding rectangular section.
     * @return a Bitmap containing the image region
     */
    public abstract Bitmap decodeRegion(int index, Rect sRect, BitmapFactory.Options opts);

    /**
     * Recycles this decoder.
     */
    public abstract void recycle();

    /**
     * Returns true if the RegionDecoder has been recycled.
     *
     * @return true if this object has been recycled
     */
    public abstract boolean isRecycled();

    /**
     * Returns the width of the image.
     */
    public abstract int getWidth();

    /**
     * Returns the height of the image.
     */
    public abstract int getHeight();
}
