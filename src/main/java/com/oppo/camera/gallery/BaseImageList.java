package com.oppo.camera.gallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.oppo.camera.ImageManager;

/**
 * The MediaStore rows of one bucket (all rows for a null bucket id), by date taken in the given
 * order (ImageManager.SORT_ASCENDING or SORT_DESCENDING).
 */
public abstract class BaseImageList implements IImageList {
    private static final String TAG = "BaseImageList";

    private final Uri mBaseUri;
    private Cursor mCursor;

    private static class Image implements IImage {
        final Uri mUri;

        Image(Uri uri) {
            mUri = uri;
        }
    }

    public BaseImageList(ContentResolver resolver, Uri baseUri, int sort, String bucketId) {
        mBaseUri = baseUri;
        String order = sort == ImageManager.SORT_ASCENDING ? " ASC" : " DESC";
        try {
            mCursor = resolver.query(baseUri, new String[] {"_id", "datetaken"},
                    bucketId == null ? null : "bucket_id = ?",
                    bucketId == null ? null : new String[] {bucketId},
                    "datetaken" + order + ", _id" + order);
        } catch (Exception e) {
            Log.e(TAG, "query failed: " + e);
        }
    }

    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    public IImage getImageAt(int i) {
        if (mCursor == null || !mCursor.moveToPosition(i)) {
            return null;
        }
        return new Image(ContentUris.withAppendedId(mBaseUri, mCursor.getLong(0)));
    }

    /** Date taken of item i, for merging lists in date order. */
    long getDateTakenAt(int i) {
        return mCursor != null && mCursor.moveToPosition(i) ? mCursor.getLong(1) : 0;
    }

    public void close() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }
}
