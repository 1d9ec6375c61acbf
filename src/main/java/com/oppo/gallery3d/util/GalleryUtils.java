package com.oppo.gallery3d.util;

/**
 * Gallery helpers.
 */
public class GalleryUtils {
    private GalleryUtils() {
    }

    /** MediaStore's bucket id of a folder: the hash of its lower-case path. */
    public static int getBucketId(String path) {
        return path.toLowerCase().hashCode();
    }
}
