package com.oppo.camera.gallery;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * The pictures of a bucket.
 */
public class ImageList extends BaseImageList {
    public ImageList(ContentResolver resolver, Uri imageUri, int sort, String bucketId) {
        super(resolver, imageUri, sort, bucketId);
    }
}
