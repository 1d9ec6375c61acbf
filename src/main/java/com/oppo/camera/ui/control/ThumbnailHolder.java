package com.oppo.camera.ui.control;

import android.content.ContentResolver;

/**
 * Keeps the last thumbnail shown in memory, so a new camera screen can show it without querying
 * the media store again.
 */
public class ThumbnailHolder {
    private static Thumbnail sLastThumbnail = null;

    public static synchronized void keep(Thumbnail thumbnail) {
        sLastThumbnail = thumbnail;
    }

    /**
     * Null when nothing is kept or the kept bitmap has been recycled since; the caller then loads
     * it through the resolver.
     */
    public static synchronized Thumbnail getLastThumbnail(ContentResolver resolver) {
        Thumbnail t = sLastThumbnail;
        if (t == null || t.getBitmap() == null || t.getBitmap().isRecycled()) {
            sLastThumbnail = null;
            return null;
        }
        return t;
    }
}
