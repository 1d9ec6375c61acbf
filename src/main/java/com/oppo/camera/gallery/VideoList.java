package com.oppo.camera.gallery;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * The videos of a bucket.
 */
public class VideoList extends BaseImageList {
    public VideoList(ContentResolver resolver, Uri videoUri, int sort, String bucketId) {
        super(resolver, videoUri, sort, bucketId);
    }
}
