package com.oppo.camera;

import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the orientation and the embedded thumbnail of a JPEG's EXIF.
 */
public class Exif {
    private static final String TAG = "CameraExif";

    private Exif() {
    }

    /** Clockwise rotation in degrees the JPEG asks for; 0 when it has no EXIF orientation. */
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.e(TAG, "getOrientation failed: " + e);
            return 0;
        }
    }

    /** The thumbnail JPEG embedded in the EXIF of the file; null when it has none. */
    public static byte[] getThumbnailFromExif(String path) {
        if (path == null) {
            return null;
        }
        try {
            return new ExifInterface(path).getThumbnail();
        } catch (IOException e) {
            Log.e(TAG, "getThumbnailFromExif failed: " + e);
            return null;
        }
    }
}
