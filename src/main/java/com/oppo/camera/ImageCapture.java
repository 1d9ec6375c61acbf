/*
 * Saves camera captures into the MediaStore and remembers the most recent one. createNewFileName
 * asks the media provider for today's files in a directory and works out the next numbered title.
 * storeImage passes that title and the JPEG bytes to ImageManager, keeps the returned URI and
 * broadcasts a new-picture intent. When the capture was requested by another app, storeImage only
 * keeps a copy of the bytes. mLastContentUri is written by storeImage, storeExistImage and the
 * burst-shot setter, and read back by getLastCaptureUri.
 */
package com.oppo.camera;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageCapture {

    protected static final String TAG = "ImageCapture";
    private Uri mLastContentUri;
    /**
     * Copy of the JPEG bytes for a capture requested by another app; set only in storeImage,
     * copied out by getLastCaptureData and dropped by clearLastData.
     */
    byte[] mCaptureOnlyData;

    /**
     * Builds a title from the prefix, today's yyyyMMdd date and a counter one above the highest
     * counter already stored, e.g. "IMG" + date + "007" when "006" is the highest; returns null if
     * either argument is null or the query returns no cursor.
     */
    public String createNewFileName(ContentResolver cr, String dir, boolean isImage) {
        String title = null;
        if (cr !=null && dir != null) {
            Uri baseUri = null;
            String prefix = null;
            if (isImage) {
                baseUri = MediaStore.Images.Media.getContentUri("all");
                prefix = "IMG";
            } else {
                baseUri = MediaStore.Video.Media.getContentUri("all");
                prefix = "VID";
            }

            Date currentDate = new Date(System.currentTimeMillis());
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            String date = format.format(currentDate);

            // In SQL LIKE, % matches any run of characters, so this selects stored paths in dir
            // that start with prefix and date and contain a dot after them.
            String data = dir + "/" + prefix + date + "%.%";
            CameraLog.v(TAG, "fileterPath: " + data);
            String where = "_data LIKE ?";
            String[] columns = new String[] { "title" };
            String[] whereargs = { data };  
            Cursor cursor = cr.query(baseUri, columns, where, whereargs, null);
            if (cursor != null) {
                CameraLog.v(TAG, "cursor.getCount(): " + cursor.getCount());
                if (cursor.getCount() > 0) {
                    // Next number after the highest one already stored for today.
                    int maxFileNum = 0;
                    // Titles are taken to begin with the prefix and date, so the text after them
                    // is the counter: 3 + 8 = 11 characters, and a title ending in "012" leaves
                    // "012", parsed as 12.
                    int preLen = prefix.length() + date.length();
                    cursor.moveToFirst();
                    while (! cursor.isAfterLast()) {
                        final String tempName = cursor.getString(cursor.getColumnIndex("title"));
                        if (tempName != null) {
                            String suffix = tempName.substring(preLen);
                            CameraLog.v(TAG, String.format("title=%s, suffix=%s", tempName,
                                    suffix));
                            if (suffix != null) {
                                try {
                                    // A suffix that is not a plain number makes parseInt throw;
                                    // the catch skips that row, so it never raises the maximum.
                                    final int tempNum = Integer.parseInt(suffix);
                                    if (tempNum > maxFileNum) {
                                        maxFileNum = tempNum;
                                    }
                                } catch (final NumberFormatException e) {
                                    CameraLog.e(TAG, "parse String to Integer failed, turn to the next.");
                                }
                            }
                        }
                        cursor.moveToNext();
                    }
                    CameraLog.v(TAG, "old maxFileNum is " + maxFileNum);
                    maxFileNum++;
                    String fileNumStr = null;
                    // Counters up to 999 are padded to three digits (12 becomes "012"); from 1000
                    // the plain number is used, so the title grows longer instead of wrapping.
                    if (String.valueOf(maxFileNum).length() > 3) {
                        fileNumStr = String.valueOf(maxFileNum);
                    } else {
                        DecimalFormat df = new DecimalFormat("000");
                        fileNumStr = df.format(maxFileNum);
                    }
                    title = prefix + date + fileNumStr;                    
                } else {// first picture of the day.
                    // This branch gives the same "001" that the counting branch would give if no
                    // matched title had a numeric suffix, since maxFileNum would go from 0 to 1.
                    title = prefix + date + "001";
                }
                cursor.close();
            }
            if (title == null) {
                CameraLog.d(TAG, "error! createNewFileName failed!");
            }
        } else {
            CameraLog.v(TAG, "error! createNewName has null params!");
        }                
        return title;
    }

    public void storeExistImage(Context context, Location loc, String filePath,
            int lastOrientation,int cameraId) {
        CameraLog.v(TAG, "storeExistImage()");
        ContentResolver resolver = context.getContentResolver();
        // The returned URI replaces the last-capture URI even when it is null, and a null URI also
        // means no broadcast is sent.
        mLastContentUri = ImageManager.addExistImage(resolver, filePath,
                System.currentTimeMillis(), loc, lastOrientation,cameraId);
        // Broadcast to the image gallery
        if (mLastContentUri != null) {
            // new picture has been taken, broadcast new picture
            // event
            context.sendBroadcast(new Intent(
                    "com.android.camera.NEW_PICTURE", mLastContentUri).putExtra("cameraId", cameraId));
        }        
    }


    /**
     * Returns the value that ImageManager.addImage writes into degree2; it is 0 when the capture
     * came from another app, no title could be made, or storing threw.
     */
    public int storeImage(byte[] data, Context context, Location loc, String dir,
            boolean bEntryFromOtherApp, int lastOrientation, int cameraId) {
        CameraLog.v(TAG, "storeImage()");
        int degree = 0;
        if (!bEntryFromOtherApp) {
            final long dateTaken = System.currentTimeMillis();
            try {
                String title = createNewFileName(context.getContentResolver(), dir,
                        true);

                if (title == null || title.equals("")) {
                    return degree;
                }

                String filename = title + ".jpg";

                // One-element array that addImage fills, so the value can come back alongside the
                // URI.
                int[] degree2 = new int[1];
                mLastContentUri = ImageManager.addImage(context.getContentResolver(), title,
                        dateTaken, loc, dir, filename, data, degree2, lastOrientation , cameraId);
                CameraLog.v(TAG, "mLastContentUri: " + mLastContentUri);
                degree = degree2[0];
            } catch (Exception e) {
                CameraLog.e(TAG, "storeImage failed: " + e);
                // Clearing the URI keeps getLastCaptureUri from reporting an earlier image after
                // this failure.
                mLastContentUri = null;
                return degree;
            }
            if (mLastContentUri != null) {
                Intent intentNewPicture = new Intent("com.android.camera.NEW_PICTURE", mLastContentUri);
                intentNewPicture.putExtra("cameraId", cameraId);
                // new picture has been taken, broadcast new picture event
                context.sendBroadcast(intentNewPicture);
            }
        } else {
            // Cloning keeps later changes to the caller's buffer out of the saved copy; the last
            // URI is left as it was and no broadcast is sent.
            mCaptureOnlyData = data.clone();
        }
        return degree;
    }

    /**
     * Save the URI of the most recently captured image in burst shot.
     * @param lastContentUri The parameter of last capture
     * @return true if set success.
     */
    public boolean setLastBurstShotCaptureUri(Uri lastContentUri) {
        // A null URI is refused and the earlier URI is kept.
        if (lastContentUri == null) {
            return false;
        } else {
            this.mLastContentUri = lastContentUri;
            return true;
        }
    }

    /**
     * Get the URI of the most recently captured image, or null if none
     * available.
     */
    public Uri getLastCaptureUri() {
        return mLastContentUri;
    }

    public byte[] getLastCaptureData() {
        // Returns a copy, so callers cannot change the stored bytes.
        return (mCaptureOnlyData == null) ? null : mCaptureOnlyData.clone();
    }
 
    public void clearLastData() {
        mCaptureOnlyData = null;
    }


}
