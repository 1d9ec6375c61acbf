/*
 * Static helpers that save camera JPEG files, keep their EXIF orientation tag in step with the
 * device rotation, and register them as rows in the external MediaStore images table. addImage and
 * addExistImage both go through setExifOrientation and getExifOrientation, so the ORIENTATION
 * column matches what is in the file. The storage checks read the external or internal card state,
 * probe a DCIM folder for write access and use StatFs for free space. getStorageStatus turns those
 * results into a small status code. makeImageList turns an ImageListParam into an empty list, a
 * single image or video list, or a merged list, dropping sources that come back empty.
 */
package com.oppo.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video;

import com.oppo.camera.gallery.BaseImageList;
import com.oppo.camera.gallery.IImage;
import com.oppo.camera.gallery.IImageList;
import com.oppo.camera.gallery.ImageList;
import com.oppo.camera.gallery.ImageListUber;
import com.oppo.camera.gallery.VideoList;
import com.oppo.camera.ui.MemoryUtil;
import com.oppo.gallery3d.data.OppoEnvironment;
import com.oppo.os.OppoUsbEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class ImageManager implements CameraConstant {
    /**
     * Bit flags for the inclusion mask read by makeImageList; combine them with bitwise OR, e.g.
     * INCLUDE_IMAGES | INCLUDE_VIDEOS gives 0x0005 and asks for both lists.
     */
    public static final int INCLUDE_IMAGES = 0x0001;
    public static final int INCLUDE_VIDEOS = 0x0004;
    private ImageManager() {
    }

    // Create NNNAAAAA file on sdcard to make OSX treat sdcard as we want.
    public static void ensureOSXCompatibleFolder() {
        // The path comes from the USB environment helper's external card root; mkdir creates only
        // the final 100ANDRO segment, so DCIM must already exist for creation to succeed.
        File nnnAAAAA = new File(OppoUsbEnvironment
                .getExternalSdDirectory(null).toString() + "/DCIM/100ANDRO");
        // Short-circuit order means mkdir runs only when the folder is missing, and a failure is
        // only logged, never reported to the caller.
        if ((!nnnAAAAA.exists()) && (!nnnAAAAA.mkdir())) {
            CameraLog
                    .v(TAG, "create NNNAAAAA file: " + nnnAAAAA.getPath()
                            + " failed");
        }
    }

    /**
     * Snaps an angle to the nearest right angle: after the -1 check the value is reduced mod 360
     * and split at 45, 135, 225 and 315, so 100 gives 90, 300 gives 270 and 350 wraps back to 0.
     * Negative angles other than -1 stay negative after % and land in the first branch, giving 0.
     */
    public static int roundOrientation(int orientation) {
        int retVal = 0;
        if (orientation == -1)
            orientation = 0;

        orientation = orientation % 360;
        if (orientation < 45) {
            retVal = 0;
        } else if (orientation < 135) {
            retVal = 90;
        } else if (orientation < 225) {
            retVal = 180;
        } else if (orientation < 315) {
            retVal = 270;
        } else
        {
            retVal = 0;
        }

        return retVal;
    }


   // NOTE: degree[0] receives the orientation stored in the saved image.
    public static Uri addImage(ContentResolver cr, String title,
            long dateTaken, Location location, String directory,
            String filename, byte[] jpeg, int[] degree,
            int currentDegree, int cameraId) {
        // Writes the JPEG bytes to directory/filename, settles the orientation, then inserts a
        // MediaStore row; the result is the new content Uri, or null if the write or the insert
        // fails.
        CameraLog.v(TAG, "addImage(), directory: " + directory);

        String filepath = directory + "/" + filename;

        // Save the image.
        OutputStream stream = null;
        try {
            File dir = new File(directory);
            // mkdirs also creates missing parents; its failure is not checked here and shows up as
            // FileNotFoundException when the stream opens, which returns null.
            if (!dir.exists()) {
                if (dir.mkdirs())
                    CameraLog.v(TAG, "Create File: " + dir.toString());
            }
            File file = new File(directory, filename );
            stream = new FileOutputStream(file);
            stream.write(jpeg);
            // The tag is read back from the file just written; -1 means the JPEG has no usable
            // rotation tag, so currentDegree is written into EXIF and reported instead. Example:
            // no tag, currentDegree 90 and camera 0 stores ORIENTATION_ROTATE_90 and leaves
            // degree[0] at 90.
            degree[0] = getExifOrientation(filepath);
            if (-1 == degree[0]) {
                setExifOrientation(filepath, currentDegree, cameraId);
                degree[0] = currentDegree;
            }
            CameraLog.v(TAG, "degree:" + degree[0] + ", filename:" + filepath);
        } catch (FileNotFoundException ex) {
            CameraLog.v(TAG, "" + ex);
            return null;
        } catch (IOException ex) {
            CameraLog.v(TAG, "" + ex);
            return null;
        } finally {
            // Runs on the success and failure paths alike, so the handle is released before the
            // file length is measured below.
            Util.closeSilently(stream);
        }

        File file = new File(directory, filename );
        // The length is taken after any EXIF rewrite, so SIZE describes the final file.
        long size = file.length();

        // Insert into MediaStore.
        ContentValues values = new ContentValues(9);
        values.put(ImageColumns.TITLE, title);
        values.put("_display_name", filename);
        values.put(ImageColumns.DATE_TAKEN, dateTaken);
        values.put(ImageColumns.MIME_TYPE, "image/jpeg");
        // Uses the value settled above, so the MediaStore row and the EXIF tag agree.
        values.put(ImageColumns.ORIENTATION, degree[0]);
        values.put(ImageColumns.DATA, filepath);
        values.put(ImageColumns.SIZE, size);
        // Location columns are added only when a fix is supplied; otherwise the row carries no
        // coordinates.
        if (null != location) {
            CameraLog.v(TAG, "Latitude:" + location.getLatitude() + ", Longitude:" + location.getLongitude());
            values.put(ImageColumns.LATITUDE, location.getLatitude());
            values.put(ImageColumns.LONGITUDE, location.getLongitude());
        }

        Uri uri = null;
        try {
            uri = cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            // can't insert into the mediastore. Return a null URI so the save
            // operation
            // is aborted altogether.
            return null;
        }

        return uri;
    }

    /**
     * Registers a JPEG already on disk. The title is the text between the last '/' and the last
     * '.', e.g. /sdcard/DCIM/Camera/IMG_1.jpg gives IMG_1, and the path must have a '.' after its
     * last '/' for the substring to succeed.
     */
    public static Uri addExistImage(ContentResolver cr, String fileFullname,
            long dateTaken, Location location, int degree, int cameraId) {
        CameraLog.v(TAG, "addExistImage()");

        int pointIndex = fileFullname.lastIndexOf(".");
        int pathIndex = fileFullname.lastIndexOf("/");
        String title = fileFullname.substring((pathIndex + 1), pointIndex);
        String display_name = title + ".jpg";

        File file = new File(fileFullname);
        long size = file.length();

        // image rotate correction
        degree = (degree + 90) % 360;
        // The angle was advanced a quarter turn just above (270 becomes 0, 90 becomes 180) before
        // being written; anything other than 90, 180 or 270 is tagged as normal.
        setExifOrientation(fileFullname, degree, cameraId);
        // Reading the tag back makes the ORIENTATION column match the file, including when saving
        // failed and the old tag or -1 is what remains.
        degree = getExifOrientation(fileFullname);
        CameraLog.v(TAG, "degree:" + degree + ", filename:" + fileFullname);

        // Insert into MediaStore.
        ContentValues values = new ContentValues(9);
        values.put(ImageColumns.TITLE, title);
        // Unlike addImage, the display name is rebuilt with a .jpg extension whatever extension
        // the source path had.
        values.put("_display_name", display_name);
        values.put(ImageColumns.DATE_TAKEN, dateTaken);
        values.put(ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(ImageColumns.ORIENTATION, degree);
        values.put(ImageColumns.DATA, fileFullname);
        values.put(ImageColumns.SIZE, size);
        if (null != location) {
            CameraLog.v(TAG, "Latitude:" + location.getLatitude() + ", Longitude:" + location.getLongitude());
            values.put(ImageColumns.LATITUDE, location.getLatitude());
            values.put(ImageColumns.LONGITUDE, location.getLongitude());
        }

        Uri uri = null;
        try {
            uri = cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            // can't insert into the mediastore. Return a null URI so the save
            // operation
            // is aborted altogether.
            return null;
        }

        return uri;
    }

    /**
     * Turns the EXIF tag into degrees: 0, 90, 180 or 270 for the plain rotation values, and -1
     * when the file can't be read, the tag is absent, or it holds any other value such as a
     * mirrored one. addImage relies on -1 to decide whether to write its own tag.
     */
    public static int getExifOrientation(String filepath) {
        int degree = -1;

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            CameraLog.v(TAG, "cannot read exif", ex);
        }
        if (exif != null) {
            // We only recognize a subset of orientation tag values.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)) {
                case ExifInterface.ORIENTATION_UNDEFINED:
                    degree = -1;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    degree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = -1;
                    break;
            }
        }

        return degree;
    }

    /**
     * Writes a rotation tag into the JPEG. For camera 0 the degree maps straight across; for any
     * other id 90 and 270 are swapped, so degree 90 with id 1 stores ORIENTATION_ROTATE_270. Other
     * degrees store ORIENTATION_NORMAL, and IO errors are logged and swallowed.
     */
    public static void setExifOrientation(String filepath, int degree, int cameraId) {
        try {
            ExifInterface exif = new ExifInterface(filepath);
            if (0 == cameraId) {
                switch (degree) {
                    case 90:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                                Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
                        break;
                    case 180:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                                Integer.toString(ExifInterface.ORIENTATION_ROTATE_180));
                        break;
                    case 270:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                                Integer.toString(ExifInterface.ORIENTATION_ROTATE_270));
                        break;
                    default:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                                Integer.toString(ExifInterface.ORIENTATION_NORMAL));
                }
            } else {
                switch (degree) {
                    case 90:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                                Integer.toString(ExifInterface.ORIENTATION_ROTATE_270));
                        break;
                    case 180:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                                Integer.toString(ExifInterface.ORIENTATION_ROTATE_180));
                        break;
                    case 270:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                                Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
                        break;
                    default:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                                Integer.toString(ExifInterface.ORIENTATION_NORMAL));
                }
            }
            // The tag set above reaches the file only through this call, which rewrites the JPEG.
            exif.saveAttributes();
        } catch (IOException ex) {
            CameraLog.v(TAG, "cannot set exif", ex);
        }
    }

    /**
     * ImageListParam writes the ordinal of this enum into a Parcel, so reordering the constants
     * changes what existing parcels decode to.
     */
    public static enum DataLocation {
        NONE, INTERNAL, EXTERNAL, ALL
    }

    /**
     * Both lists built in makeImageList query these external volume content URIs.
     */
    private static final Uri STORAGE_URI = Images.Media.EXTERNAL_CONTENT_URI;

    private static final Uri VIDEO_STORAGE_URI = Video.Media.EXTERNAL_CONTENT_URI;

    protected static final String TAG = "ImageManager";

    protected static final boolean SWITCH_HAS_INTERNAL = false;

    /**
     * Evaluated once when the class loads; CAMERA_IMAGE_BUCKET_ID is hashed from this string, so
     * both stay fixed for as long as the class is loaded.
     */
    public static final String CAMERA_IMAGE_BUCKET_NAME = OppoEnvironment
            .getExternalSdDirectory(null).toString() + "/DCIM/Camera";

    /**
     * Returned by makeImageList when an empty list is asked for or no resolver is given: zero
     * items, null for any index, nothing to release.
     */
    private static final class EmptyImageList implements IImageList {
        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public IImage getImageAt(int i) {
            return null;
        }

        @Override
        public void close() {

        }
    }

    /**
     * The id is the decimal hashCode of the lower-cased path, which may be negative; the English
     * locale keeps it independent of the device language, so /SDCARD/DCIM and /sdcard/DCIM give
     * the same id.
     */
    public static String getBucketId(String path) {
        return String.valueOf(path.toLowerCase(Locale.ENGLISH).hashCode());
    }

    /**
     * Creates DCIM with its parents if absent and reports whether it can be written; a failed
     * mkdirs counts as not writable.
     */
    private static boolean checkFsWritable() {
        CameraLog.v(TAG, "checkFsWritable()");
        // Using sdcard directory will fail on mount error
        // so use DCIM subdirectory instead
        String directoryName = OppoUsbEnvironment.getExternalSdDirectory(null)
                .toString()
                + "/DCIM";
        File directory = new File(directoryName);
        if (!directory.isDirectory()) {
            if (!directory.mkdirs()) {
                return false;
            }
        }
        return directory.canWrite();
    }

    public static boolean hasStorage() {
        return hasStorage(true);
    }

    /**
     * A mounted card passes when write access is not needed, or when DCIM is writable and
     * hasFreeSpace finds free blocks. A read-only mount passes only when write access is not
     * required, and any other state gives false.
     */
    public static boolean hasStorage(boolean requireWriteAccess) {
        String state = OppoEnvironment.getExternalSdState(null);
        CameraLog.v(TAG, "hasStorage(), state: " + state);
        boolean result = true;
        if ("mounted".equals(state)) {
            if (requireWriteAccess) {
                result = checkFsWritable();
                CameraLog.v(TAG, "hasStorage(), writable: " + result);
                if (result && !"mounted_ro".equals(state)) {
                    result = hasFreeSpace();
                }
            }
        } else if (!requireWriteAccess && "mounted_ro".equals(state)) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Same rules as hasStorage for the internal card but without the free-space check; starting
     * from false rejects every other state.
     */
    public static boolean hasInternalStorage(boolean requireWriteAccess) {
        CameraLog.v(TAG, "hasInternalStorage()");
        boolean result = false;
        String state = OppoEnvironment.getInternalSdState(null);
        if ("mounted".equals(state)) {
            if (requireWriteAccess) {
                result = checkInternalFsWritable();
            } else {
                result = true;
            }
        } else if (!requireWriteAccess && "mounted_ro".equals(state)) {
            result = true;
        }
        return result;
    }

    /**
     * Internal-card counterpart of checkFsWritable, probing that card's DCIM folder.
     */
    private static boolean checkInternalFsWritable() {
        String directoryName = OppoEnvironment.getInternalSdDirectory(null)
                .toString()
                + "/DCIM";
        File directory = new File(directoryName);
        if (!directory.isDirectory()) {
            if (!directory.mkdirs()) {
                return false;
            }
        }
        return directory.canWrite();
    }

    /**
     * Check if external storage has enough space for camera operation
     */
    public static boolean hasFreeSpace() {
        boolean hasSpace = false;
        String state = OppoEnvironment.getExternalSdState(null);
        if ("mounted".equals(state)) {
            String storageDirectory = OppoEnvironment.getExternalSdDirectory(null).toString();
            try {
                // Any positive count of available blocks counts as enough space; a StatFs failure,
                // such as a missing directory, gives false.
                final StatFs stat = new StatFs(storageDirectory);
                if (stat.getAvailableBlocks() > 0) {
                    hasSpace = true;
                }
            } catch (Exception ex) {
                hasSpace = false;
            }
        } else {
            hasSpace = false;
        }
        return hasSpace;
    }

    // Returns 0 if OK, 1 if storage is low (10 MB or less), 2 if no access, 3 on access error.
    public static int getStorageStatus(String storagePlace) {
        CameraLog.v(TAG, "getStorageStatus()");
        // null and the two sentinel strings count as no access before any filesystem call is made.
        if (storagePlace == null || storagePlace.equals("invalid")
                || storagePlace.equals("uninitied")) {
            return 2;
        }

        // The negative sentinels are checked before the threshold: -1 (card failed its access
        // check) gives 2 and -2 (StatFs error) gives 3, while any byte count at or below
        // Storage.LOW_STORAGE_THRESHOLD gives 1.
        long remaining = getAvailableStorage(storagePlace);
        if (remaining == -1L) {
            return 2;
        } else if (remaining == -2L) {
            return 3;
        } else if (remaining <= Storage.LOW_STORAGE_THRESHOLD) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * on selects the internal card and off the external one. The result is free bytes, -1 when the
     * card fails its access check, or -2 when StatFs fails; any other string leaves isAccess false
     * and gives -1, and a null argument throws.
     */
    public static long getAvailableStorage(String storagePlace) {
        CameraLog.v(TAG, "getAvailableStorage()");
        String storageDirectory = null;
        boolean isAccess = false;
        if (storagePlace.equals("on")) {
            storageDirectory = OppoEnvironment.getInternalSdDirectory(null).toString();
            isAccess = hasInternalStorage(true);
        } else if (storagePlace.equals("off")) {
            storageDirectory = OppoEnvironment.getExternalSdDirectory(null).toString();
            isAccess = hasStorage();
        }
        if (!isAccess) return -1L;

        try {
            StatFs stat = new StatFs(storageDirectory);
            // Both factors are widened to long before multiplying so large cards can't overflow
            // int, e.g. 3,000,000 blocks of 4096 bytes gives 12,288,000,000 bytes.
            return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        } catch (Exception ex) {
            // if the directory does not exist or another error happens when accessing
            // statfs.
            CameraLog.e(TAG, "Fail to access statfs", ex);
        }
        return -2L;
    }

    /**
     * Turns a null resolver or a provider that rejects the query into a null cursor instead of an
     * exception; callers must check for null and close what they get.
     */
    private static Cursor query(ContentResolver resolver, Uri uri,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        try {
            if (resolver == null) {
                return null;
            }
            return resolver.query(uri, projection, selection, selectionArgs,
                    sortOrder);
        } catch (UnsupportedOperationException ex) {
            return null;
        }
    }

    /**
     * True only when the scanner URI yields exactly one row whose volume column is external; any
     * other row count, or no cursor, gives false. The cursor is closed here.
     */
    public static boolean isMediaScannerScanning(ContentResolver cr) {
        boolean result = false;
        Cursor cursor = query(cr, MediaStore.getMediaScannerUri(),
                new String[] {
                    MediaStore.MEDIA_SCANNER_VOLUME
                }, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                result = "external".equals(cursor.getString(0));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Thumbnail paths sit in the hidden DCIM/.thumbnails folder of the external card.
     */
    public static String getLastImageThumbPath() {
        return OppoEnvironment.getExternalSdDirectory(null).toString()
                + "/DCIM/.thumbnails/image_last_thumb";
    }
    public static String getLastVideoThumbPath() {
        return OppoEnvironment.getExternalSdDirectory(null).toString()
                + "/DCIM/.thumbnails/video_last_thumb";
    }

    public static String getTempJpegPath() {
        return OppoEnvironment.getExternalSdDirectory(null).toString()
                + "/DCIM/.tempjpeg";
    }
    /**
     * Sort codes carried in ImageListParam.mSort and passed on to the image and video lists.
     */
    public static final int SORT_ASCENDING = 1;

    public static final int SORT_DESCENDING = 2;

    /**
     * Static fields are set in textual order, and CAMERA_IMAGE_BUCKET_NAME is declared earlier, so
     * the name is already set when this hash is taken.
     */
    public static final String CAMERA_IMAGE_BUCKET_ID = getBucketId(CAMERA_IMAGE_BUCKET_NAME);

    /**
     * Only the final Camera folder is made with mkdir; the result is true if it exists or was
     * made, false if creation failed, e.g. when DCIM itself is missing.
     */
    public static boolean ensureImageBucketFolder() {
        File bucketParent = new File(CAMERA_IMAGE_BUCKET_NAME);

        if (bucketParent.exists())
            return true;

        if (!bucketParent.mkdir()) {
            CameraLog.v(TAG, "create Image Bucket " + bucketParent.getPath()
                    + " failed");
            return false;
        }

        return true;
    }

    public static String getImageBucketName() {
        return CAMERA_IMAGE_BUCKET_NAME;
    }

    public static String getImageBucketId() {
        return CAMERA_IMAGE_BUCKET_ID;
    }

    /**
     * The video getters return the image folder and id, so photos and videos share one bucket.
     */
    public static String getVideoBucketName() {
        return CAMERA_IMAGE_BUCKET_NAME;
    }

    public static String getVideoBucketId() {
        return CAMERA_IMAGE_BUCKET_ID;
    }

        /**
         * Carries the makeImageList arguments through a Parcel. writeToParcel and the Parcel
         * constructor must keep one field order: location ordinal, inclusion, sort, image bucket,
         * video bucket, empty flag. mLocation must be set before writing, since its ordinal is
         * taken.
         */
        public static class ImageListParam implements Parcelable {
        public DataLocation mLocation;
        public int mInclusion;
        public int mSort;
        public String mImageBucketId;
        public String mVideoBucketId;
        public boolean mIsEmptyImageList;

        public ImageListParam() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(mLocation.ordinal());
            out.writeInt(mInclusion);
            out.writeInt(mSort);
            out.writeString(mImageBucketId);
            out.writeString(mVideoBucketId);
            out.writeInt(mIsEmptyImageList ? 1 : 0);
        }

        public static final Parcelable.Creator<ImageListParam> CREATOR = new Parcelable.Creator<ImageListParam>() {
            @Override
            public ImageListParam createFromParcel(Parcel in) {
                return new ImageListParam(in);
            }

            @Override
            public ImageListParam[] newArray(int size) {
                return new ImageListParam[size];
            }
        };

        private ImageListParam(Parcel in) {
            mLocation = DataLocation.values()[in.readInt()];
            mInclusion = in.readInt();
            mSort = in.readInt();
            mImageBucketId = in.readString();
            mVideoBucketId = in.readString();
            // The flag crosses the Parcel as a 1 or 0 int, and any non-zero value reads back as
            // true.
            mIsEmptyImageList = in.readInt() != 0;
        }

        @Override
        public String toString() {
            return String.format("ImageListParam{loc=%s,inc=%d,sort=%d,imagebucket=%s,videobucket=%s,empty=%b}",
                    mLocation, mInclusion, mSort, mImageBucketId, mVideoBucketId,
                    mIsEmptyImageList);
        }
    }

    /**
     * mIsEmptyImageList keeps its default false, so a list made from this param queries the
     * resolver whenever one is given.
     */
    public static ImageListParam getImageListParam(
            DataLocation location,
            int inclusion,
            int sort,
            String imageBucketId,
            String videoBucketId) {
        ImageListParam param = new ImageListParam();
        param.mLocation = location;
        param.mInclusion = inclusion;
        param.mSort = sort;
        param.mImageBucketId = imageBucketId;
        param.mVideoBucketId = videoBucketId;
        return param;
    }

    public static IImageList makeImageList(ContentResolver cr,
            DataLocation location, int inclusion, int sort,
            String imageBucketId, String videoBucketId) {
        ImageListParam params = getImageListParam(
                location, inclusion, sort, imageBucketId, videoBucketId);
        return makeImageList(cr, params);
    }

    /**
     * The result is an empty list when the flag is set or cr is null; otherwise each media type in
     * the inclusion mask contributes one list.
     */
    public static IImageList makeImageList(ContentResolver cr, ImageListParam param) {
        IImageList list;

        DataLocation location = param.mLocation;
        int inclusion = param.mInclusion;
        int sort = param.mSort;
        String imageBucketId = param.mImageBucketId;
        String videoBucketId = param.mVideoBucketId;
        boolean isEmptyImageList = param.mIsEmptyImageList;

        if (isEmptyImageList || cr == null) {
            list = new EmptyImageList();
        } else {

            ArrayList<BaseImageList> l = new ArrayList<BaseImageList>();

            if ((inclusion & INCLUDE_IMAGES) != 0) {
                l.add(new ImageList(cr, STORAGE_URI, sort, imageBucketId));
            }
            if ((inclusion & INCLUDE_VIDEOS) != 0) {
                l.add(new VideoList(cr, VIDEO_STORAGE_URI, sort, videoBucketId));
            }

            // Empty sources are closed and removed so callers never page through one that has no
            // items.
            Iterator<BaseImageList> iter = l.iterator();
            while (iter.hasNext()) {
                BaseImageList sublist = iter.next();
                if (sublist.isEmpty()) {
                    sublist.close();
                    iter.remove();
                }
            }

            // A single survivor is returned directly; none or both go into ImageListUber, which
            // with nothing left wraps an empty array.
            if (l.size() == 1) {
                list = l.get(0);
            } else {
                IImageList[] lar = new IImageList[l.size()];
                list = new ImageListUber(l.toArray(lar), sort);
                // Runs after toArray, so the merged list already holds its own array of the
                // sub-lists.
                MemoryUtil.recycleArrayList(l);
            }
        }
        return list;
    }

    public static final int THUMB_TYPE_IMAGE = 0x01;

    public static final int THUMB_TYPE_VIDEO = 0x02;
}
