/*
 * Counts .3gp and .mp4 files in a directory and opens the most recently recorded video in a
 * viewer. updateThumbnailUri looks a file path up in the MediaStore and stores the row id and
 * content URI in mId and mLastVideoUri. viewLastVideo checks that this URI can be opened and then
 * fires an ACTION_VIEW intent for it, so it can only return true after updateThumbnailUri has
 * found a row. The cursor lives in a field but is closed at the end of each lookup.
 */
package com.oppo.camera;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class OppoBrowseVideo {

    private static final String TAG = "OppoBrowseVideo";
    private static final Uri VIDEO_STORAGE_URI = Uri.parse("content://media/external/video/media");
    private static final String[] VIDEO_PROJECTION = new String[] {
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.DISPLAY_NAME,
    };

    private Context mContext;
    public long mId;
    public Uri mLastVideoUri;
    private Cursor mCursor;
    String[] cols = new String[] {
        BaseColumns._ID,
        MediaStore.Video.VideoColumns.DISPLAY_NAME,
        MediaStore.Video.VideoColumns.DATA
    };



    public OppoBrowseVideo(Context context) {
        mContext = context;
    }

    public int getVideoCount(String path) {
        int videoCount = 0;
        final File dir = new File(path);
        if (dir.exists()) {
            File[] videoFiles = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    String fileName = pathname.getName();
                    int index = fileName.indexOf(".");
                    String suffix = fileName.substring(index + 1);
                    // Only the text after the first dot is compared, so "clip.mp4" matches while
                    // "clip.v2.mp4" yields "v2.mp4" and is skipped; a name with no dot is compared
                    // whole.
                    return suffix.equals("3gp") || suffix.equals("mp4");
                }
            });
            // listFiles returns null when the path cannot be listed as a directory, and that case
            // counts as zero.
            videoCount = videoFiles == null ? 0 : videoFiles.length;
        }
        Log.v(TAG, "getVideoCount: count=" + videoCount);
        return videoCount;
    }

    public void updateThumbnailUri(String videoPath) {
        Log.v(TAG, "updateThumbnailUri: path=" + videoPath);
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Video.Media.DATA + "=?");
        try {
            mCursor = mContext.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cols,
                    where.toString(), new String[] { videoPath }, null);
            if (null == mCursor) {
                // ERROR
            }
            // With no match, or on the exception below, mId and mLastVideoUri keep the values from
            // the previous successful lookup.
            if (mCursor.getCount() == 0) {
                // No matching video
                return;
            }
            mCursor.moveToFirst();
            mId = mCursor.getLong(mCursor.getColumnIndex(BaseColumns._ID));
            mLastVideoUri = ContentUris.withAppendedId(VIDEO_STORAGE_URI, mId);
        } catch (Exception e) {
            Log.e(TAG, "error = " + e);
            e.printStackTrace();
            return;
        } finally {
            if(mCursor != null)
                mCursor.close();
        }
    }

    /**
     * A URI counts as usable only if a read-only file descriptor opens for it; the descriptor is
     * closed at once, and a null URI, a null descriptor or an IOException all give false.
     */
    private boolean isUriValid(Uri uri) {
        if (uri != null) {
            try {
                ParcelFileDescriptor pfd = mContext.getContentResolver().
                        openFileDescriptor(uri, "r");
                if (pfd == null) {
                    Log.e(TAG, "Fail to open URI.");
                    return false;
                }
                pfd.close();
            } catch (IOException ex) {
                return false;
            }
            return true;
        }
        return false;
    }


    public boolean viewLastVideo(String videoPath) {
        Log.v(TAG, "viewLastVideo: videoPath=" + videoPath);
        if(videoPath.endsWith("/")) {
            videoPath = videoPath.substring(0, videoPath.length()-1);
        }
        boolean result = true;
        Log.d(TAG, "mLastVideoUri = " + mLastVideoUri);
        // The return value reflects only whether the URI opened; after that, result stays true
        // even if neither intent finds an activity.
        if (isUriValid(mLastVideoUri)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, mLastVideoUri);
            // The extra marks the launch as coming from the video camera.
            intent.putExtra("switch_from_videocamera", true);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                try {
                    // Retry with a plain view intent
                    intent = new Intent(Intent.ACTION_VIEW, mLastVideoUri);
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "review video fail", e);
                }
            }
        } else {
            Log.e(TAG, "Can't view last video.");
            result = false;
        }
        return result;
    }
}
