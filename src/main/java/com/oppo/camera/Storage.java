package com.oppo.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;

import com.oppo.os.OppoUsbEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Where pictures go and how they are written. The storage place is "on" for the internal storage
 * and "off" for the external SD card. Status codes: 0 ok, 1 low (10 MB or less), 2 no access,
 * 3 access error.
 */
public class Storage {
    private static final String TAG = "Storage";
    private static final String KEY_STORAGE = "pref_camera_storage_key";

    public static final long LOW_STORAGE_THRESHOLD = 10485760L;

    public static final String DIRECTORY = internalDirectory();
    public static final String INTERNAL_IMAGE_BUCKET_NAME = DIRECTORY;
    public static final String INTERNAL_VIDEO_BUCKET_NAME = DIRECTORY;
    /** null when the device has no external SD card; read anew by updateStoragePlace. */
    public static String EXTERNAL_IMAGE_BUCKET_NAME = externalDirectory();
    public static String EXTERNAL_VIDEO_BUCKET_NAME = EXTERNAL_IMAGE_BUCKET_NAME;
    public static final String PLUGIN_DIRECTORY = Environment.getExternalStorageDirectory().toString()
            + "/.CameraPlugin";
    public static final String ICON_DIRECTORY = PLUGIN_DIRECTORY + "/icon";

    /** "on" internal, "off" external. */
    public static String mStoragePlace = "on";
    public static int mStorageStatus = 0;
    /**
     * Why the place was switched by the last updateStoragePlace, for the hint: 1 internal full to
     * external, 2 external full to internal, 3 internal unusable to external, 4 external unusable
     * to internal, 6 both full, 7 internal full with no external; 0 none.
     */
    public static int mStorageOverrideState = 0;

    public static class ImageResult {
        public Uri imageUri;
        public String imagePath;
    }

    /** DCIM/Camera of the internal storage, read anew each time. */
    private static String internalDirectory() {
        return Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DCIM + "/Camera";
    }

    private static String externalDirectory() {
        File sd = OppoUsbEnvironment.getExternalSdDirectory(null);
        return sd == null ? null : sd.toString() + "/" + Environment.DIRECTORY_DCIM + "/Camera";
    }

    public static boolean isExternalRemoved() {
        return !Environment.MEDIA_MOUNTED.equals(OppoUsbEnvironment.getExternalSdState(null));
    }

    private static String getImageDirectory() {
        if ("off".equals(mStoragePlace) && EXTERNAL_IMAGE_BUCKET_NAME != null && !isExternalRemoved()) {
            return EXTERNAL_IMAGE_BUCKET_NAME;
        }
        return internalDirectory();
    }

    public static String generateFilepath(String title, String extension) {
        return getImageDirectory() + "/" + title + extension;
    }

    /** The places a picture can be saved to: internal always, external while an SD card is in. */
    public static List<String> getSupportedStorage() {
        List<String> list = new ArrayList<String>();
        list.add("on");
        if (!isExternalRemoved()) {
            list.add("off");
        }
        return list;
    }

    /** Free bytes of the current place; see getAvailableStorage. */
    public static long getAvailableSpace() {
        return getAvailableStorage(mStoragePlace);
    }

    /** Free bytes of a place, -1 when it is not accessible, -2 when StatFs fails. */
    public static long getAvailableStorage(String storagePlace) {
        String directory;
        if ("on".equals(storagePlace)) {
            directory = internalDirectory();
            File dir = new File(directory);
            dir.mkdirs();
            if (!dir.isDirectory() || !dir.canWrite()) {
                return -1L;
            }
        } else if ("off".equals(storagePlace)) {
            if (EXTERNAL_IMAGE_BUCKET_NAME == null || isExternalRemoved()) {
                return -1L;
            }
            directory = OppoUsbEnvironment.getExternalSdDirectory(null).toString();
        } else {
            return -1L;
        }
        try {
            StatFs stat = new StatFs(directory);
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            Log.e(TAG, "Fail to access statfs", e);
        }
        return -2L;
    }

    public static int getStorageStatus(String storagePlace) {
        long remaining = getAvailableStorage(storagePlace);
        if (remaining == -1L) {
            return 2;
        } else if (remaining == -2L) {
            return 3;
        } else if (remaining <= LOW_STORAGE_THRESHOLD) {
            return 1;
        }
        return 0;
    }

    /**
     * Reads the chosen place from the preferences and checks it. A full or unusable place is left
     * for the other one when that one is fine; the preference then follows, and
     * mStorageOverrideState tells what happened.
     */
    public static void updateStoragePlace(SharedPreferences preferences) {
        EXTERNAL_IMAGE_BUCKET_NAME = externalDirectory();
        EXTERNAL_VIDEO_BUCKET_NAME = EXTERNAL_IMAGE_BUCKET_NAME;
        String place = preferences.getString(KEY_STORAGE, mStoragePlace);
        String other = "on".equals(place) ? "off" : "on";
        int status = getStorageStatus(place);
        mStorageOverrideState = 0;
        if (status != 0) {
            int otherStatus = getStorageStatus(other);
            if (otherStatus == 0) {
                if (status == 1) {
                    mStorageOverrideState = "on".equals(place) ? 1 : 2;
                } else {
                    mStorageOverrideState = "on".equals(place) ? 3 : 4;
                }
                place = other;
                status = 0;
                preferences.edit().putString(KEY_STORAGE, place).apply();
            } else if (status == 1) {
                mStorageOverrideState = otherStatus == 1 ? 6 : 7;
            }
        }
        Log.v(TAG, "updateStoragePlace(), place: " + place + ", status: " + status
                + ", override: " + mStorageOverrideState);
        mStoragePlace = place;
        mStorageStatus = status;
    }

    /** For a capture asked by another app: only checks the current place, never switches. */
    public static void updateStoragePlaceForOtherApp() {
        mStorageStatus = getStorageStatus(mStoragePlace);
        mStorageOverrideState = 0;
    }

    /**
     * Writes the JPEG to the current place (a burst frame with continuous-shot support to
     * cshotPath), with the orientation in its EXIF when setExif, and inserts its MediaStore row.
     * Where MediaStore names the files itself (Android 10 and later, primary storage), the row is
     * inserted first and the JPEG written where it says. Null when the picture cannot be stored.
     */
    public static ImageResult addImage(ContentResolver resolver, long dateTaken, Location location,
            int orientation, byte[] jpeg, int width, int height, String pictureFormat, boolean setExif,
            boolean isHdr, boolean isBurstShot, long burstShotFlagId, String cshotPath,
            boolean supportCshot) {
        String title = Util.createJpegName(dateTaken);
        boolean isJpeg = pictureFormat == null || "jpeg".equals(pictureFormat);
        String extension = isJpeg ? ".jpg" : "." + pictureFormat;
        String directory = (supportCshot && isBurstShot && cshotPath != null) ? cshotPath : getImageDirectory();
        String path = directory + "/" + title + extension;
        String root = Environment.getExternalStorageDirectory().toString() + "/";
        boolean scoped = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && directory.startsWith(root);

        ImageResult result = new ImageResult();
        try {
            byte[] data = (setExif && isJpeg) ? withExifOrientation(jpeg, orientation) : jpeg;
            ContentValues values = new ContentValues(12);
            values.put(ImageColumns.TITLE, title);
            values.put(ImageColumns.DISPLAY_NAME, title + extension);
            values.put(ImageColumns.DATE_TAKEN, dateTaken);
            values.put(ImageColumns.MIME_TYPE, isJpeg ? "image/jpeg" : "image/" + pictureFormat);
            values.put(ImageColumns.ORIENTATION, orientation);
            values.put(ImageColumns.SIZE, data.length);
            values.put(ImageColumns.WIDTH, width);
            values.put(ImageColumns.HEIGHT, height);
            if (location != null) {
                values.put(ImageColumns.LATITUDE, location.getLatitude());
                values.put(ImageColumns.LONGITUDE, location.getLongitude());
            }
            if (scoped) {
                values.put(ImageColumns.RELATIVE_PATH, directory.substring(root.length()) + "/");
                result.imageUri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
                result.imagePath = queryPath(resolver, result.imageUri);
                writeFile(result.imagePath, data);
            } else {
                writeFile(path, data);
                result.imagePath = path;
                values.put(ImageColumns.DATA, path);
                result.imageUri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to store image: " + path, e);
            if (scoped && result.imageUri != null) {
                try {
                    resolver.delete(result.imageUri, null, null);
                } catch (Exception ignored) {
                }
            }
            return null;
        }
        return result;
    }

    private static void writeFile(String path, byte[] data) throws IOException {
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /** The JPEG with its EXIF orientation set, made in a temporary file. */
    private static byte[] withExifOrientation(byte[] jpeg, int orientation) throws IOException {
        File temp = File.createTempFile("exif", ".jpg");
        try {
            writeFile(temp.getPath(), jpeg);
            ExifInterface exif = new ExifInterface(temp.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation(orientation)));
            exif.saveAttributes();
            return java.nio.file.Files.readAllBytes(temp.toPath());
        } finally {
            temp.delete();
        }
    }

    /** The file path (_data) of a MediaStore row; null when there is none. */
    public static String queryPath(ContentResolver resolver, Uri uri) {
        Cursor cursor = resolver.query(uri, new String[] {ImageColumns.DATA}, null, null, null);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Inserts the MediaStore row of a picture written elsewhere under generateFilepath(title). */
    public static Uri newImage(ContentResolver resolver, String title, long dateTaken, int width,
            int height, String format) {
        String path = generateFilepath(title, "." + format);
        ContentValues values = new ContentValues(8);
        values.put(ImageColumns.TITLE, title);
        values.put(ImageColumns.DISPLAY_NAME, title + "." + format);
        values.put(ImageColumns.DATE_TAKEN, dateTaken);
        values.put(ImageColumns.MIME_TYPE, "image/" + format);
        values.put(ImageColumns.DATA, path);
        values.put(ImageColumns.SIZE, new File(path).length());
        values.put(ImageColumns.WIDTH, width);
        values.put(ImageColumns.HEIGHT, height);
        try {
            return resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Throwable th) {
            Log.e(TAG, "Failed to new image" + th);
            return null;
        }
    }

    /**
     * Saves a mode icon as PNG under ICON_DIRECTORY and returns its path; an existing file is kept
     * unless replace. Null when it cannot be written.
     */
    public static String storeCameraModeIconToFile(Bitmap icon, String name, boolean replace) {
        File file = new File(ICON_DIRECTORY, name + ".png");
        if (file.exists() && !replace) {
            return file.getPath();
        }
        if (icon == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (Exception e) {
            Log.e(TAG, "storeCameraModeIconToFile failed: " + file, e);
            return null;
        } finally {
            Util.closeSilently(out);
        }
    }

    private static int exifOrientation(int degrees) {
        switch ((degrees % 360 + 360) % 360) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }
}
