package com.oppo.camera;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.util.Log;

import com.oppo.camera.ui.MemoryUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Helpers for picking the newest capture in a folder by file name, and for making thumbnails.
 */
public class OppoStringUtil {
    private static final String TAG = "OppoStringUtil";

    /**
     * Get the latest picture/Video file name from the path(parameter) and return.
     * If there is no our file in the path,null will be return.
     * @param path The path for loading the latest picture
     * @return The latest picture name that might be loaded.
     */
    public String getLatestFileName(String path) {
        // Creates the directory when it is missing and returns null in that case. The external
        // bucket name is matched only when it is non-null.
        Log.v(TAG, "getLatestFileName: path=" + path);
        File file = new File(path);
        String latestPictureName = null;
        if (!file.exists()) {
            file.mkdirs();
        } else {
            String[] pathNames = file.list();
            boolean isPictureFile = false;
            if ((Storage.EXTERNAL_IMAGE_BUCKET_NAME != null && path.contains(Storage.EXTERNAL_IMAGE_BUCKET_NAME))
                    || path.contains(Storage.INTERNAL_IMAGE_BUCKET_NAME)) {
                Log.v(TAG, "getLatestFileName: isPic=" + isPictureFile);
                isPictureFile = true;
            } else if ((Storage.EXTERNAL_VIDEO_BUCKET_NAME != null && path.contains(Storage.EXTERNAL_VIDEO_BUCKET_NAME))
                    || path.contains(Storage.INTERNAL_VIDEO_BUCKET_NAME)) {
                Log.v(TAG, "getLatestFileName: isPic=" + isPictureFile);
                isPictureFile = false;
            }
            latestPictureName = getLastFileNames(pathNames, isPictureFile);
        }
        return latestPictureName;
    }

    /**
     * Accepts every name whatever isPicture is, so every entry in the folder is a candidate.
     */
    public static boolean isOurFile(String fileName, boolean isPicture) {
        return true;
    }

    /**
     * Get the latest picture file name within name array and return it.
     * If there is no our picture in the path(parameter),null will be return.
     * @param pathNames The name array that is the file name list in the path(parameter)
     * @param isPictureFile Whether this path is picture path
     * @return name The latest picture file name in the path(parameter)
     */
    public String getLastFileNames(String[] pathNames, boolean isPictureFile) {
        // pathNames must be non-null. "Latest" means greatest by descending string order. This
        // equals newest only when names sort by time; for example, "IMG_2" sorts ahead of
        // "IMG_10".
        ArrayList<String> nameSet = new ArrayList<String>();
        for (int i = 0; i < pathNames.length; i++) {
            if (isOurFile(pathNames[i], isPictureFile))
                nameSet.add(pathNames[i]);
        }
        if (nameSet.size() == 0)
            return null;
        else {
            Collections.sort(nameSet, new DescendOrder());
            String name = nameSet.get(0);
            // The name is read before the list is passed to MemoryUtil.recycleArrayList.
            MemoryUtil.recycleArrayList(nameSet);
            return name;
        }
    }

    /**
     * Reverses natural String order, so index 0 holds the greatest name. As an inner class, it
     * needs an OppoStringUtil instance.
     */
    public class DescendOrder implements Comparator<String> {
        @Override
        public int compare(String object1, String object2) {
            return object2.compareTo(object1);
        }
    }

    /**
     * Scales and center-crops to exactly width x height, as ThumbnailUtils.extractThumbnail does.
     */
    public static Bitmap updateThumb(Bitmap pixels, int width, int height) {
        return ThumbnailUtils.extractThumbnail(pixels, width, height);
    }
}
