/*
 * Saves captured JPEG data on a background thread and reports the results back to the camera UI.
 * Callers create an ImageSaver, whose constructor starts the thread, and queue SaveRequest objects
 * with addImage. run takes these in FIFO order, and storeImage writes each through
 * Storage.addImage, gives the ImageSaverListener the new URI and builds a thumbnail. Thumbnails
 * are posted through mHandler so the listener receives them on the thread that created
 * ThreadManager; during a burst, the thumbnail is held in mCreateThumbNailInfo until a request
 * with null data and updateThumb asks for it. waitDone blocks until the queue drains, and finish
 * lets the thread exit once it is empty.
 */
package com.oppo.camera;

import android.content.ContentUris;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.oppo.camera.ui.control.Thumbnail;

import java.util.ArrayList;

public class ThreadManager {
    private static final String TAG = "ThreadManager";
    /**
     * The only message mHandler handles; removing it before each post leaves only the newest
     * thumbnail pending.
     */
    private static final int MSG_CODE_UPDATE_THUMBNAIL = 0;
    private Context mContext;
    private ImageSaverListener mImageSaverListener;
    /**
     * Read on the saver thread in storeImage; when set, a burst shot reports a URI built from
     * busrtShotFlagId instead of the saved image's own URI.
     */
    private boolean mSupportCshotFlag = false;

    public interface ImageSaverListener {
        void updateLockCameraAlbum(Uri uri);

        void updateThumbnail(Thumbnail thumbnail);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread constructing ThreadManager, so
     * updateThumbnail runs there rather than on the saver thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_CODE_UPDATE_THUMBNAIL:
                    Log.v(TAG, "handleMessage(), MSG_CODE_UPDATE_THUMBNAIL.");
                    if (null != mImageSaverListener) {
                        mImageSaverListener.updateThumbnail((Thumbnail) message.obj);
                    }
                    break;
            }
        }
    };

    public ThreadManager(Context context) {
        mContext = context;
    }

    public ImageSaver createImageSaver() {
        return new ImageSaver();
    }

    public void setImageSaverListener(ImageSaverListener imageSaverListener) {
        mImageSaverListener = imageSaverListener;
    }

    /**
     * Drops a thumbnail not yet delivered; later saves can still post new ones.
     */
    public void pause() {
        if (null != mHandler) {
            mHandler.removeMessages(MSG_CODE_UPDATE_THUMBNAIL);
        }
    }

    /**
     * Nulling mHandler and the listener makes storeImage skip thumbnails and URI callbacks; the
     * saver thread itself keeps running until finish.
     */
    public void destroy() {
        mHandler = null;
        mImageSaverListener = null;
    }

    public boolean isSupportCshotFlag() {
        return mSupportCshotFlag;
    }

    public void setSupportCshotFlag(boolean support) {
        mSupportCshotFlag = support;
    }

    /**
     * Deferred thumbnail input kept between burst requests: the JPEG to decode, its rotation, its
     * sample size and the saved image's URI.
     */
    private static class CreateThumbNailInfo {
        byte[] jpeg;
        Uri uri;
        int orientation;
        int inSampleSize;
    }

    private static class SaveRequest {
        byte[] data;
        Location loc;
        int width, height;
        String pictureFormat;
        int thumbnailWidth;
        int orientation;
        boolean setExif;
        boolean updateThumb;
        boolean isBustShot;
        long busrtShotFlagId;
        String cshotPath;
    }

    public class ImageSaver extends Thread {
        private static final String TAG = "ImageSaver";
        /**
         * checkQueueLimit is true only above the limit: 50, so at 51 or more pending requests,
         * until enlargeQueueLimit doubles it for a burst.
         */
        private static final int QUEUE_LIMIT = 50;
        /**
         * Raised from QUEUE_LIMIT to 100 by enlargeQueueLimit and never lowered again for this
         * saver.
         */
        private int mQueueLimit = QUEUE_LIMIT;
        /**
         * Written and read only on the saver thread, in storeImage and when run exits.
         */
        private CreateThumbNailInfo mCreateThumbNailInfo = null;

        private ArrayList<SaveRequest> mQueue;
        /**
         * Guarded by this; run checks it only when the queue is empty, so finish never discards
         * pending requests.
         */
        private boolean mStop;

        public ImageSaver() {
            setName("ImageSaver");
            // Must be assigned before start(), because run reads mQueue as soon as the thread
            // begins.
            mQueue = new ArrayList<SaveRequest>();
            start();
        }

        public boolean checkQueueLimit() {
            return mQueue.size() > mQueueLimit;
        }

        public void enlargeQueueLimit() {
            mQueueLimit = QUEUE_LIMIT * 2;
        }

        public boolean imageSaveListIsEmpty() {
            return mQueue.isEmpty();
        }

        /**
         * Performs the same wait as waitDone, without the log line.
         */
        public void waitDoneInSubThread() {
            synchronized (this) {
                // Returns once the queue is empty; a request that run has already removed may
                // still be storing at that point.
                while (!mQueue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                    }
                }
            }
        }

        public long getWaitingDataSize() {
            long totalToWrite = 0;
            synchronized (this) {
                // Counts only requests still queued, not the one being stored; null-data burst
                // markers add nothing.
                for (SaveRequest req : mQueue) {
                    if (req.data != null) {
                        totalToWrite += req.data.length;
                    }
                }
            }
            return totalToWrite;
        }

        public void addImage(final byte[] data, Location loc, int width, int height,
                             String pictureFormat, int thumbnailWidth, int orientation,
                             boolean setExifOrientation, boolean updateThumb, boolean isBustShot,
                             long busrtShotFlagId, String cshotPath) {
            Log.v(TAG, "ImageSaver: addImage width=" + width + " height=" + height + " orientation=" + orientation);
            SaveRequest r = new SaveRequest();
            r.data = data;
            // The Location is copied so later changes by the caller don't reach the save, while
            // the data array is kept by reference.
            r.loc = (loc == null) ? null : new Location(loc);
            r.width = width;
            r.height = height;
            r.pictureFormat = pictureFormat;
            r.thumbnailWidth = thumbnailWidth;
            r.orientation = orientation;
            r.setExif = setExifOrientation;
            r.updateThumb = updateThumb;
            r.isBustShot = isBustShot;
            r.busrtShotFlagId = busrtShotFlagId;
            r.cshotPath = cshotPath;
            synchronized (this) {
                mQueue.add(r);
                // Wakes run if it is waiting on an empty queue.
                notifyAll();
            }
        }

        @Override
        public void run() {
            Log.v(TAG, "ImageSaver: run");
            while (true) {
                SaveRequest r;
                synchronized (this) {
                    if (mQueue.isEmpty()) {
                        // Wakes waitDone callers before this thread waits or exits.
                        notifyAll();
                        if (mStop) {
                            if (mCreateThumbNailInfo != null) {
                                mCreateThumbNailInfo.jpeg = null;
                                mCreateThumbNailInfo.uri = null;
                                mCreateThumbNailInfo = null;
                            }
                            break;
                        }
                        try {
                            wait();
                        } catch (InterruptedException ex) {
                        }
                        continue;
                    }
                    r = mQueue.get(0);
                    // The head is removed under the lock, and the slow storeImage call then runs
                    // without holding it, so addImage is not blocked by a save.
                    mQueue.remove(0);
                }
                if (r.orientation == -1) {
                    /* -1 means 0 */
                    r.orientation = 0;
                }
                storeImage(r.data, r.loc, r.width, r.height, r.pictureFormat, r.thumbnailWidth, r.orientation,
                        r.setExif, r.updateThumb, r.isBustShot, r.busrtShotFlagId, r.cshotPath);
                synchronized (this) {
                    // Signals waitDone after each stored image, since the queue may have become
                    // empty when this request was removed.
                    notifyAll();
                }
            }
        }

        public void waitDone() {
            Log.v(TAG, "ImageSaver: waitDone");
            synchronized (this) {
                while (!mQueue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                    }
                }
            }
        }

        public void finish() {
            Log.v(TAG, "ImageSaver: finish");
            synchronized (this) {
                mStop = true;
                notifyAll();
            }
        }

        public void updateThumbnail(Thumbnail thumbnail) {
            Log.v(TAG, "ImageSaver: updateThumbnail");
            if (null != thumbnail && null != mImageSaverListener) {
                mImageSaverListener.updateThumbnail(thumbnail);
            }
        }

        private void storeImage(byte[] data, Location loc, int width, int height,
                                String pictureFormat, int thumbnailWidth, int orientation,
                                boolean setExif, boolean updateThumb, boolean isBustShot,
                                long busrtShotFlagId, String cshotPath) {
            Log.v(TAG, "ImageSaver: storeImage");
            // A null-data request with updateThumb flushes the thumbnail deferred by the last
            // burst image; if no info is stored it does nothing.
            if (data == null) {
                Log.v(TAG, "image data null");
                if (updateThumb) {
                    if (mCreateThumbNailInfo != null) {
                        // Local copy, so a concurrent destroy cannot null the handler between the
                        // check and its use.
                        Handler handler = mHandler;
                        if (null != handler) {
                            Log.v(TAG, "update thumbnail in burstShot");
                            Thumbnail thumbnail = Thumbnail.createThumbnail(
                                    mCreateThumbNailInfo.jpeg, mCreateThumbNailInfo.orientation,
                                    mCreateThumbNailInfo.inSampleSize, mCreateThumbNailInfo.uri);
                            handler.removeMessages(MSG_CODE_UPDATE_THUMBNAIL);
                            handler.obtainMessage(MSG_CODE_UPDATE_THUMBNAIL, thumbnail).sendToTarget();
                            mCreateThumbNailInfo = null;
                        }
                    }
                }
            } else {
                Storage.ImageResult imageResult = Storage.addImage(
                        mContext.getContentResolver(), System.currentTimeMillis(), loc, orientation,
                        data, width, height, pictureFormat, setExif, false, isBustShot, busrtShotFlagId, cshotPath, mSupportCshotFlag);
                Log.v(TAG, "CameraTest Picture Save End");
                if (imageResult != null && imageResult.imageUri != null) {
                    ImageSaverListener listener = mImageSaverListener;
                    if (null != listener) {
                        // With cshot support, every burst frame reports the same URI:
                        // busrtShotFlagId appended to the external images URI.
                        if (mSupportCshotFlag) {
                            if (!isBustShot) {
                                listener.updateLockCameraAlbum(imageResult.imageUri);
                            } else {
                                Uri mburstShotUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, busrtShotFlagId);
                                listener.updateLockCameraAlbum(mburstShotUri);
                            }
                        } else {
                            listener.updateLockCameraAlbum(imageResult.imageUri);
                        }
                    }
                    // After finish, images are still saved and broadcast, but no thumbnail is
                    // built.
                    if (!mStop) {
                        Handler handler = mHandler;
                        if (null != handler) {
                            // The sample size is the largest power of two not above the width
                            // ratio. For example, width 4000 with thumbnailWidth 512 gives
                            // ceil(7.81) = 8 and inSampleSize 8, while width 3000 gives ceil(5.86)
                            // = 6 and inSampleSize 4.
                            int ratio = (int) Math.ceil((double) width / thumbnailWidth);
                            int inSampleSize = Integer.highestOneBit(ratio);
                            if (setExif) {
                                // When EXIF orientation was written, the thumbnail rotation is
                                // advanced a quarter turn, so 270 becomes (270 + 90) % 360 = 0.
                                orientation = (orientation + 90) % 360;
                            }
                            if (updateThumb) {
                                byte[] imageData;
                                Log.v(TAG, "create thumbnail start...");
                                // A thumbnail embedded in EXIF is preferred and used with rotation
                                // 0 and sample size 1; otherwise the full JPEG is decoded with the
                                // computed values.
                                imageData = Exif.getThumbnailFromExif(imageResult.imagePath);
                                Thumbnail thumbnail;
                                if (imageData != null) {
                                    thumbnail = Thumbnail.createThumbnail(imageData, 0, 1, imageResult.imageUri);
                                } else {
                                    thumbnail = Thumbnail.createThumbnail(data, orientation, inSampleSize, imageResult.imageUri);
                                }
                                Log.v(TAG, "create thumbnail end...");
                                handler.removeMessages(MSG_CODE_UPDATE_THUMBNAIL);
                                handler.obtainMessage(MSG_CODE_UPDATE_THUMBNAIL, thumbnail).sendToTarget();
                            } else {
                                // Without updateThumb, as for a burst frame, the thumbnail input
                                // is only prepared, and each later frame overwrites it, so the
                                // flush shows the last one.
                                if (mCreateThumbNailInfo == null) {
                                    mCreateThumbNailInfo = new CreateThumbNailInfo();
                                }
                                byte[] imageData = Exif.getThumbnailFromExif(imageResult.imagePath);
                                if (imageData != null) {
                                    mCreateThumbNailInfo.jpeg = imageData;
                                } else {
                                    mCreateThumbNailInfo.jpeg = data;
                                }
                                mCreateThumbNailInfo.orientation = imageData != null ? 0 : orientation;
                                mCreateThumbNailInfo.inSampleSize = imageData != null ? 1 : inSampleSize;
                                mCreateThumbNailInfo.uri = imageResult.imageUri;
                            }
                        }
                    }
                    // Broadcast for every image saved with a URI, regardless of the listener or
                    // thumbnail state.
                    Util.broadcastNewPicture(mContext, imageResult.imageUri);
                }
            }
        }
    }
}
