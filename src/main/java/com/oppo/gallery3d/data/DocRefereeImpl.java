/*
 * Runs document-image detection on the shared thread pool and caches each verdict in
 * LocalImage.isSupportedDoc. Each assess cancels the previous job, so only the latest request can
 * cache or notify. The job first tries image bytes from ImageCacheService and runs OppoDocFb face
 * detection on them. When the cache misses, it decodes a downscaled thumbnail from the file,
 * re-encodes it as JPEG, runs detection and then rejects faces that are too small. The listener is
 * called on the pool thread, and only when the job was not cancelled.
 */
package com.oppo.gallery3d.data;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import com.oppo.DocFb.OppoDocFb;
import com.oppo.gallery3d.app.GalleryActivity;
import com.oppo.gallery3d.app.GalleryApp;
import com.oppo.gallery3d.app.Log;
import com.oppo.gallery3d.common.BitmapUtils;
import com.oppo.gallery3d.common.Utils;
import com.oppo.gallery3d.data.BytesBufferPool.BytesBuffer;
import com.oppo.gallery3d.docactivity.data.FaceDetectorConfig;
import com.oppo.gallery3d.util.Future;
import com.oppo.gallery3d.util.ThreadPool;
import com.oppo.gallery3d.util.ThreadPool.Job;
import com.oppo.gallery3d.util.ThreadPool.JobContext;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class DocRefereeImpl extends DocReferee {

    private static final String TAG = "DocRefereeImpl";
    
    private final ThreadPool mThreadPool;
    private final ImageCacheService mImageCacheService;
    private Future<?> mAssessTask;
    
    public DocRefereeImpl(GalleryActivity activity) {
        GalleryApp app = ((GalleryApp) ((Activity) activity).getApplication());
        mThreadPool = app.getThreadPool();
        mImageCacheService = app.getImageCacheService();
    }
    
    @Override
    protected void assess(final LocalImage item) {
        // Cancelling before submitting keeps at most one live assessment; a cancelled job still
        // runs until its next isCancelled check.
        if (mAssessTask != null) {
            mAssessTask.cancel();
        }
        
        mAssessTask = mThreadPool.submit(new Job<Void>() {

            @Override
            public Void run(JobContext jc) {
                boolean supported = performAssess(jc, item);
                // A cancelled run leaves isSupportedDoc at UNKNOWN, so a later requestAssess on
                // the same item assesses it again.
                if (!jc.isCancelled()) {
                    item.isSupportedDoc = supported ? DOC_IMAGE_SUPPORT : DOC_IMAGE_NONSUPPORT;
                    notifyListener(item, supported);
                }
                return null;
            }
        });
    }
    
    private boolean performAssess(JobContext jc, LocalImage item) {
        // The pooled buffer is recycled in the finally block on every path, including the fallback
        // return through performAssess2.
        BytesBuffer buffer = MediaItem.getBytesBufferPool().get();
        ByteBuffer outBuffer = null;
        OppoDocFb oppoDoc = null;
        try {
            // Looks up cached bytes for this path with type 1 and the item's modification time; a
            // miss falls through to decoding the file.
            boolean findData = mImageCacheService.getImageData(
                    item.mPath, 1,
                    item.dateModifiedInSec, buffer);
            if (!findData)
                return performAssess2(jc, item);
            if (jc.isCancelled())
                return false;
            
            // Copies only the length valid bytes starting at offset into a direct buffer for
            // OppoDocFb.init.
            outBuffer = ByteBuffer.allocateDirect(buffer.length);
            outBuffer.put(buffer.data, buffer.offset, buffer.length);
            if (jc.isCancelled())
                return false;
            
            // Same init arguments as performAssess2; here the capacity equals buffer.length
            // because the direct buffer was sized to the valid bytes.
            oppoDoc = OppoDocFb.init(outBuffer, 240, 320, outBuffer.capacity(), 0);
            if (oppoDoc != null) {
                if (jc.isCancelled()) {
                    return false;
                }
                
                // Only a result of exactly 1 is accepted, and on this path no face-size check
                // follows.
                int ret = oppoDoc.faceDetect(0);
                if (ret != 1) {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        } finally {
            if (outBuffer != null) {
                outBuffer.clear();
            }
            if (oppoDoc != null) {
                // cancelPerformDoc runs on every path once init has returned an instance,
                // including early cancellation returns.
                oppoDoc.cancelPerformDoc();
            }
            MediaItem.getBytesBufferPool().recycle(buffer);
        }
    }
    
    private boolean performAssess2(JobContext jc, LocalImage item) {
        Options options = new Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inInputShareable = true;
        options.inPurgeable = true;
       
        // Asks for a thumbnail whose longer side is near 640 pixels; decodeThumbnail returns null
        // on any failure.
        Bitmap bitmap = decodeThumbnail(jc, item.filePath, options, 640);
        if (jc.isCancelled() || bitmap == null) {
            return false;
        }
        
        // Round odd dimensions up to even ones
        if (bitmap.getWidth() % 2 != 0 || bitmap.getHeight() % 2 != 0) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (w % 2 != 0) {
                w++;
            }
            if (h % 2 != 0) {
                h++;
            }
            // For example, 641x480 is scaled to 642x480 and the original bitmap is recycled.
            Bitmap tmp = Bitmap.createScaledBitmap(bitmap, w, h, true);
            bitmap.recycle();
            bitmap = tmp;
        }
        
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        
        // Both limits apply regardless of orientation, so a 640x300 landscape thumbnail is
        // rejected without running detection.
        if (width < 240 || height < 320) {
            bitmap.recycle();
            return false;
        }
        
        ByteBuffer outBuffer = null;
        OppoDocFb oppoDoc = null;
        try {
            // bitmapToBytes recycles the bitmap, so width and height were read beforehand for the
            // ratio below.
            outBuffer = bitmapToBytes(bitmap, true);
            
            if (jc.isCancelled()) {
                return false;
            }
            
            oppoDoc = OppoDocFb.init(outBuffer, 240, 320, outBuffer.capacity(), 0);
            if (oppoDoc != null) {
                if (jc.isCancelled()) {
                    return false;
                }
                
                int ret = oppoDoc.faceDetect(0);
                if (ret != 1) {
                    return false;
                } else {
                    FaceDetectorConfig conf = new FaceDetectorConfig();
                    oppoDoc.getFaceRegion(conf, 0);
                    // For a 640x480 image and a 60x50 face, rate is min(0.094, 0.104) = 0.094,
                    // which passes; a 48x48 face gives 48/640 = 0.075 and is rejected.
                    float rate = Math.min((float) conf.mWidth / width, (float) conf.mHeight / height);
                    // Reject faces smaller than 48x48 or below 8.25% of the image size
                    if (conf.mWidth < 48 || conf.mHeight < 48 || rate < 0.0825f) {
                        return false;
                    } else {
                        return true;
                    }
                }
                
            }
        } finally {
            if (outBuffer != null) {
                outBuffer.clear();
            }
            if (oppoDoc != null) {
                oppoDoc.cancelPerformDoc();
            }
        }
        
        // Reached when OppoDocFb.init returns null.
        return false;
    }
    
    private static Bitmap decodeThumbnail(JobContext jc, String filePath,
            Options options, int targetSize) {
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            // Any exception, including a missing file, is logged and yields null; the stream is
            // closed either way.
            fis = new FileInputStream(filePath);
            FileDescriptor fd = fis.getFD();
            bitmap = decodeThumbnail(jc, fd, options, targetSize);
        } catch (Exception ex) {
            Log.w(TAG, ex);
        } finally {
            Utils.closeSilently(fis);
        }
        return bitmap;
    }
    
    public static Bitmap decodeThumbnail(JobContext jc, FileDescriptor fd, Options options,
            int targetSize) {
        if (options == null) {
            options = new Options();
        }

        if (jc.isCancelled()) {
            return null;
        }

        // The first pass reads only the dimensions, so no pixels are allocated before the sample
        // size is chosen.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        if (jc.isCancelled()) {
            return null;
        }

        int w = options.outWidth;
        int h = options.outHeight;

        // For example, a 4000x3000 image gives scale 640/4000 = 0.16, which
        // computeSampleSizeLarger turns into the subsampling factor.
        float scale = (float) targetSize / Math.max(w, h);
        options.inSampleSize = BitmapUtils.computeSampleSizeLarger(scale);

        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);

        if (bitmap == null) {
            return null;
        }

        scale = (float) targetSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The bitmap is resized only when its longer side is still at least 1280, so a decoded
        // bitmap under 1280 is returned as is and may exceed the target.
        if (scale <= 0.5) {
            bitmap = BitmapUtils.resizeBitmapByScale(bitmap, scale, true);
        }
        return bitmap;
    }
    
    private static ByteBuffer bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        if (bitmap == null) {
            return null;
        }
        long tmpTime = System.currentTimeMillis();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Quality 100 JPEG; the direct buffer is sized to exactly the encoded bytes, so its
            // capacity is the data length passed to OppoDocFb.init.
            bitmap.compress(CompressFormat.JPEG, 100, out);
            ByteBuffer buffer = ByteBuffer.allocateDirect(
                    out.size());
            buffer.put(out.toByteArray());
            out.close();
            Log.v(TAG, "bitmapToBytes end 1."
                    + "cost " + (System.currentTimeMillis()-tmpTime));
            return buffer;
        } catch (IOException e) {
            Log.e(TAG, "bitmapToBytes ByteArrayOutputStream failed.");
        } finally {
            // With needRecycle the bitmap is recycled on both success and failure, so callers must
            // not use it afterwards.
            if (needRecycle && bitmap != null) {
                bitmap.recycle();
            }
        }
        return null;
    }
    
}
