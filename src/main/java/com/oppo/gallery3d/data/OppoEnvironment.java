/*
 * Finds the internal and external storage roots and caches them in static fields, which every
 * public getter except getSourceType refreshes first through update. The roots feed bucket ids and
 * mount states. transformPath uses them to swap a matching root prefix for a localized label.
 * getSourceType reads the cached roots without refreshing to classify a bucket's first file.
 */
package com.oppo.gallery3d.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;

import com.oppo.camera.R;
import com.oppo.gallery3d.common.Utils;
import com.oppo.gallery3d.util.GalleryUtils;
import com.oppo.os.OppoUsbEnvironment;

import java.io.File;

public class OppoEnvironment {
    private static String mExternalSdDir;
    private static String mInternalSdDir;
    private static StorageManager mStorageManager;

    private static final String TAG = "OppoEnvironment";

    /**
     * The limit parameter asks the provider for only the first matching row, since getSourceType
     * needs just one file path.
     */
    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external").buildUpon()
        .appendQueryParameter("limit", "0,1")
        .build();

    private static final String PROJECTION[] = new String[] {
        MediaStore.Files.FileColumns.DATA
    };

    /**
     * Each removable volume sets the external root, or null if it cannot be read; each other
     * volume sets the internal root, with later volumes overwriting earlier ones. Without a
     * storage manager, the previously cached roots stay.
     */
    private static void update(Context context) {
        mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (mStorageManager != null) {
            StorageVolume[] volumes = mStorageManager.getVolumeList();
            for (StorageVolume volume : volumes) {
                if (volume.isRemovable()) {
                    mExternalSdDir = volume.getPath();
                    if (mExternalSdDir != null && !(new File(mExternalSdDir).canRead())) {
                        mExternalSdDir = null;
                    }
                } else {
                    mInternalSdDir = volume.getPath();
                }
            }
            // This replaces whatever the loop chose for the external root with the path
            // OppoUsbEnvironment reports.
            mExternalSdDir = OppoUsbEnvironment.getExternalPath(context);
        }
    }

    public static File getInternalSdDirectory(Context context) {
        update(context);
        return mInternalSdDir == null ? null : new File(mInternalSdDir);
    }

    public static int getInternalSdBucketId(Context context) {
        update(context);
        // A missing root gives bucket id 0.
        return mInternalSdDir == null ? 0 : GalleryUtils.getBucketId(mInternalSdDir);
    }

    public static int getExternalSdBucketId(Context context) {
        update(context);
        return mExternalSdDir == null ? 0 : GalleryUtils.getBucketId(mExternalSdDir);
    }

    public static File getExternalSdDirectory(Context context) {
        update(context);
        // The directory comes from OppoUsbEnvironment, not the cached field; update still runs to
        // refresh the cache.
        return OppoUsbEnvironment.getExternalSdDirectory(context);
    }

    public static String getInternalSdState(Context context) {
        update(context);
        return mInternalSdDir == null ? null : mStorageManager.getVolumeState(mInternalSdDir);
    }

    public static String getExternalSdState(Context context) {
        update(context);
        return OppoUsbEnvironment.getExternalSdState(context);
    }

    public static String getInternalSdcard(Context context) {
        update(context);
        return mInternalSdDir;
    }

    public static String getExternalSdcard(Context context) {
        update(context);
        return mExternalSdDir;
    }

    public static boolean isExternalSDRemoved(Context context) {
        update(context);
        // A missing external root counts as removed; otherwise only the volume state "removed"
        // does.
        return mExternalSdDir == null ? true : "removed"
                .equals(mStorageManager.getVolumeState(mExternalSdDir));
    }

    /**
     * If the sdcards are equivalent in path, we leave the max sdcard.
     */
	public static String transformPath(Context context, String path) {
        if (path == null) {
            return null;
        }
        update(context);
        // When both roots prefix the path, the longer root wins and a tie goes to internal. For
        // example, path "/a/b/c" with internal "/a" and external "/a/b" is rewritten with the
        // external label.
        if (mInternalSdDir != null && mExternalSdDir != null &&
                path.startsWith(mInternalSdDir) && path.startsWith(mExternalSdDir)) {
                if (mInternalSdDir.length() >= mExternalSdDir.length()) {
                    return internalPath(context, path);
                } else {
                    return externalPath(context, path);
                }
        }

        if (mInternalSdDir != null && path.startsWith(mInternalSdDir)) {
            return internalPath(context, path);
        }

        if (mExternalSdDir != null && path.startsWith(mExternalSdDir)) {
            return externalPath(context, path);
        }
        return path;
    }

    /**
     * Keeps the part after the root. With root "/a/b" and path "/a/b/c", the result is the
     * external label followed by "/c".
     */
    private static String externalPath(Context context, String path) {
        return context.getResources().getString(R.string.external)
                + path
                        .substring(mExternalSdDir.length(), path.length());
    }

    private static String internalPath(Context context, String path) {
        return context.getResources().getString(R.string.internal)
                + path
                        .substring(mInternalSdDir.length(), path.length());
    }

    /**
     * Uses the cached roots without calling update, so it returns 0 until another getter has run.
     * It also returns 0 when no known root matches, or when the bucket has no row or the query
     * throws. Otherwise it returns 5 for the internal root and 6 for the external, with the longer
     * root winning when both match.
     */
    public static int getSourceType(ContentResolver resolver, int bucketId) {
        int sourceType = 0;
        // The bucket id is put straight into the selection string as a quoted literal, with no
        // selection arguments.
        String selection = "bucket_id='" + bucketId + "'";
        String path = null;
        // The static roots are read once, so every comparison below uses the same pair even if
        // update runs concurrently.
        String internalSd = OppoEnvironment.mInternalSdDir;
        String externalSd = OppoEnvironment.mExternalSdDir;
        Cursor cursor = null;
        try {
            cursor = resolver.query(FILES_URI, PROJECTION, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "getSourceType: Exception when trying to fetch info", e);
        } finally {
            Utils.closeSilently(cursor);
        }

        // With no path found, or no root known, the result stays 0.
        if (path == null || (internalSd == null && externalSd == null)) {
            return sourceType;
        }

        if (internalSd != null && externalSd != null
                && path.startsWith(internalSd) && path.startsWith(externalSd)) {
            if (internalSd.length() >= externalSd.length()) {
                sourceType = 5;
            } else {
                sourceType = 6;
            }
        } else if (internalSd != null && path.startsWith(internalSd)) {
            sourceType = 5;
        } else if (externalSd != null && path.startsWith(externalSd)) {
            sourceType = 6;
        }

        return sourceType;
    }
}
