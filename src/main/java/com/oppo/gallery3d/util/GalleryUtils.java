package com.oppo.gallery3d.util;

import java.util.Locale;

public class GalleryUtils {

    /**
     * The media store's bucket id of a folder: the hash of its lower-cased path, the same on every
     * device locale.
     */
    public static int getBucketId(String path) {
        return path.toLowerCase(Locale.ENGLISH).hashCode();
    }
}
