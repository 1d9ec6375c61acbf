package com.oppo.camera.ui.control;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.util.Log;

import com.oppo.camera.Storage;
import com.oppo.camera.Util;

import java.io.File;
import java.io.FileDescriptor;

/**
 * Small picture of the last photo or video taken, with the MediaStore uri it stands for.
 */
public class Thumbnail {
    private static final String TAG = "Thumbnail";

    public static final int THUMBNAIL_NOT_FOUND = 0;
    public static final int THUMBNAIL_FOUND = 1;
    /** The newest item is listed but its file is gone or cannot be decoded. */
    public static final int THUMBNAIL_DELETED = 2;

    /** Longest side of a thumbnail decoded from a file. */
    private static final int THUMBNAIL_SIZE = 512;

    private Uri mUri;
    private Bitmap mBitmap;

    private Thumbnail(Uri uri, Bitmap bitmap, int orientation) {
        mUri = uri;
        mBitmap = Util.rotate(bitmap, orientation);
    }

    public Uri getUri() {
        return mUri;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void recycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /** Thumbnail decoded from a JPEG at 1/inSampleSize of its size; null when it does not decode. */
    public static Thumbnail createThumbnail(byte[] jpeg, int orientation, int inSampleSize, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        if (bitmap == null) {
            Log.e(TAG, "Failed to create thumbnail");
            return null;
        }
        return new Thumbnail(uri, bitmap, orientation);
    }

    /** Thumbnail of a picture already decoded, such as a video frame. */
    public static Thumbnail createThumbnail(Uri uri, Bitmap bitmap, int orientation) {
        return new Thumbnail(uri, bitmap, orientation);
    }

    public static Bitmap createVideoThumbnailBitmap(FileDescriptor fd, int targetWidth) {
        return createVideoThumbnailBitmap(null, fd, targetWidth);
    }

    public static Bitmap createVideoThumbnailBitmap(String filePath, int targetWidth) {
        return createVideoThumbnailBitmap(filePath, null, targetWidth);
    }

    /** First frame of the video, scaled down to targetWidth; null when none can be read. */
    private static Bitmap createVideoThumbnailBitmap(String filePath, FileDescriptor fd, int targetWidth) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (filePath != null) {
                retriever.setDataSource(filePath);
            } else {
                retriever.setDataSource(fd);
            }
            bitmap = retriever.getFrameAtTime(-1);
        } catch (RuntimeException ex) {
            Log.e(TAG, "createVideoThumbnailBitmap failed: " + ex);
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > targetWidth) {
            float scale = (float) targetWidth / width;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(scale * width), Math.round(scale * height), true);
        }
        return bitmap;
    }

    private static class Media {
        final long id;
        final int orientation;
        final long dateTaken;
        final Uri uri;
        final String path;

        Media(long id, int orientation, long dateTaken, Uri uri, String path) {
            this.id = id;
            this.orientation = orientation;
            this.dateTaken = dateTaken;
            this.uri = uri;
            this.path = path;
        }
    }

    /**
     * Puts the thumbnail of the newest photo or video of the camera folders into result[0].
     * Returns THUMBNAIL_FOUND, THUMBNAIL_NOT_FOUND when there is none, or THUMBNAIL_DELETED when
     * the newest item's file is gone.
     */
    public static int getLastThumbnailFromContentResolver(ContentResolver resolver, Thumbnail[] result,
            boolean supportCshot) {
        Media image = getLastMedia(resolver, Images.Media.EXTERNAL_CONTENT_URI, Images.ImageColumns.ORIENTATION);
        Media video = getLastMedia(resolver, Video.Media.EXTERNAL_CONTENT_URI, null);
        Media last = image;
        if (last == null || (video != null && video.dateTaken >= image.dateTaken)) {
            last = video;
        }
        if (last == null) {
            return THUMBNAIL_NOT_FOUND;
        }
        if (last.path == null || !new File(last.path).exists()) {
            return THUMBNAIL_DELETED;
        }
        Bitmap bitmap;
        if (last == video) {
            bitmap = createVideoThumbnailBitmap(last.path, THUMBNAIL_SIZE);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(last.path, options);
            int longest = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = Integer.highestOneBit(Math.max(1, longest / THUMBNAIL_SIZE));
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(last.path, options);
        }
        if (bitmap == null) {
            return THUMBNAIL_DELETED;
        }
        result[0] = new Thumbnail(last.uri, bitmap, last.orientation);
        return THUMBNAIL_FOUND;
    }

    private static Media getLastMedia(ContentResolver resolver, Uri baseUri, String orientationColumn) {
        String[] projection = orientationColumn == null
                ? new String[] {"_id", "datetaken", "_data"}
                : new String[] {"_id", "datetaken", "_data", orientationColumn};
        String selection = "bucket_id=?";
        String[] args = new String[] {String.valueOf(bucketId(Storage.DIRECTORY))};
        if (Storage.EXTERNAL_IMAGE_BUCKET_NAME != null) {
            selection = "bucket_id IN (?,?)";
            args = new String[] {args[0], String.valueOf(bucketId(Storage.EXTERNAL_IMAGE_BUCKET_NAME))};
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(baseUri, projection, selection, args, "datetaken DESC,_id DESC");
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                return new Media(id, orientationColumn == null ? 0 : cursor.getInt(3), cursor.getLong(1),
                        ContentUris.withAppendedId(baseUri, id), cursor.getString(2));
            }
        } catch (Exception e) {
            Log.e(TAG, "getLastMedia failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** MediaStore's bucket id of a folder: the hash of its lower-case path. */
    private static int bucketId(String directory) {
        return directory.toLowerCase().hashCode();
    }
}
