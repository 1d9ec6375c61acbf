/*
 * Collects camera frames for a panorama while the user sweeps, then stitches them into one JPEG
 * and registers it with the media store. Each call to track feeds a preview buffer to a
 * ViewfinderTracker. The first call always keeps a frame as the anchor. Later calls fix the sweep
 * direction and keep a frame only when the tracker's transform reports it is time to capture.
 * execute runs GeneratePanoramaTask, which hands the kept frames to a PanoramaStitcher, saves the
 * result through saveImage and reports the path to the PanoramaListener. reset must run between
 * captures, since frames, tracker, direction and sweep count otherwise carry over.
 */
package com.oppo.camera.panorama;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.oppo.camera.CameraConstant;
import com.oppo.camera.CameraDataCallback;
import com.oppo.camera.CameraLog;
import com.oppo.camera.Util;
import android.os.Environment;
import com.prirevik.base.Buffer;
import com.prirevik.base.Image;
import com.prirevik.base.Iterator;
import com.prirevik.base.Size;
import com.prirevik.base.Vector;
import com.prirevik.caps.Session;
import com.prirevik.caps.autorama.Direction;
import com.prirevik.caps.autorama.Transform;
import com.prirevik.caps.autorama.ViewfinderTracker;
import com.prirevik.caps.codec.encoder.JpegEncoder;
import com.prirevik.stream.FileStream;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PanoramaHandler implements PanoramaStitcher.StitcherListener, CameraConstant {
    private static final String TAG = "PanoramaHandler";

    /**
     * Taken from the constructor's context and used only to insert the saved panorama into the
     * media store.
     */
    private ContentResolver mResolver;
    private static final int UNKNOW = 0;
    private static final int RIGHT = 1;
    private static final int LEFT = 2;
    private static final int UP = 3;
    private static final int DOWN = 4;

    private static final int MSG_PANORAMA_GENERATED = 0x01;
    private static final int MSG_QUIT = 0x02;

    private static final int TRANSFER_IMAGE_PANORAMA = 1;
    private static final int DELETE_BITMAP_PANORAMA = 2;

    private static final int PARAM_CORRECT_CAPTURE = 40;

    /**
     * Number of frames kept so far. 0 means no anchor yet, so the next track call keeps its frame
     * whatever the tracker says; addJpegFrame also increments it.
     */
    private int mCurrentGrabSweep = 0;
    private int mPictureWidth = 0;
    private int mPictureHeight = 0;
    /**
     * Side output of judgeDirection, using the int codes above rather than the library Direction
     * enum.
     */
    private int mDir = 0;
    /**
     * Copy of mDir taken while the direction is being judged; it is what listeners receive as the
     * direction.
     */
    private int mGdDir = 0;

    private int mLastOrientation = 0;
    private int mOrientation = 0;
    private float x = 0;
    private float y = 0;

    /**
     * Result of the last judgeIsTimeCapture call; track reads it in the same call to decide
     * whether to keep the frame.
     */
    private boolean isTimeToCapture = false;

    private PanoramaFrame mCurrentFrame = null;
    private ViewfinderTracker vfTracker = null;
    private Image vfImage = null;
    private Size vfSize = new Size(0, 0);
    private Transform vfTransform = null;
    private Direction mDirection = null;
    private Bitmap mImageBitmap = null;
    private Bitmap mTempBitmap = null;
    private Context mContext = null;

    private List<PanoramaFrame> framesList;
    private PanoramaListener panoramaListener = null;
    private CameraDataCallback mCameraDataCallback = null;

    /**
     * Static, so every PanoramaHandler shares one looper thread; the constructor starts a new
     * thread only when the field is null, and MSG_QUIT sets it back to null.
     */
    private static LooperThread mLooperThread = null;

    private class LooperThread extends Thread {
        private MyHandler mHandler;

        /**
         * Created inside run after Looper.prepare, so it is bound to this thread's looper and
         * handles messages there, not on the thread that sent them.
         */
        private class MyHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_PANORAMA_GENERATED:
                    sendOnPanoramaGenerated((String) msg.obj);
                    break;
                case MSG_QUIT:
                    // Ends the loop, so run returns and the thread finishes; clearing the static
                    // field lets the next constructor start a fresh thread.
                    Looper.myLooper().quit();
                    mLooperThread = null;
                    break;
                default:
                    break;
                }
            }
        }

        @Override
        public void run() {
            Looper.prepare();
            mHandler = new MyHandler();
            Looper.loop();
        }

    }

    private String cachePath = null;

    /**
     * Starts the shared looper thread if needed and prepares the cache folder before storing the
     * context, so setupTemporaryCache does not depend on mContext.
     */
    public PanoramaHandler(Context context, CameraDataCallback cameraDataCallback) {
        CameraLog.v(TAG, "PanoramaHandler()");
        if (mLooperThread == null) {
            mLooperThread = new LooperThread();
            mLooperThread.start();
        }
        framesList = new ArrayList<>();
        setupTemporaryCache();

        mContext = context;
        mCameraDataCallback = cameraDataCallback;
        mResolver = mContext.getContentResolver();
    }

    /**
     * Returns the Direction for a translation delta and also stores the matching int code in mDir.
     * Example: x = 10, y = -3 gives k = -0.3, inside [-1, 1], and x > 0, so RIGHT. x = 2, y = -8
     * gives k = -4, and y < 0, so UP.
     */
    public Direction judgeDirection(float x, float y) {
        CameraLog.v(TAG, "judgeDirection(), x: " + x + ", y: " + y);
        // A slope within [-1, 1] counts as horizontal movement
        Direction dir = null;
        if (x != 0) {
            float k = y / x;
            if (k >= -1 && k <= 1) {
                if (x > 0){
                    dir = Direction.RIGHT;
                    mDir = RIGHT;
                }
                else{
                    dir = Direction.LEFT;
                    mDir = LEFT;
                }
            } else {
                if (y < 0){
                    dir = Direction.UP;
                    mDir = UP;
                }
                else{
                    dir = Direction.DOWN;
                    mDir = DOWN;
                }
            }
        } else if (x == 0 && y < 0){
            dir = Direction.UP;
            mDir = UP;
        }
        else if (x == 0 && y > 0){
            dir = Direction.DOWN;
            mDir = DOWN;
        }
        else if (x == 0 && y == 0){
            dir = Direction.UNKNOWN;
            mDir = UNKNOW;
        }
        return dir;
    }

    /**
     * Delegates entirely to the current vfTransform, which track sets before calling; x and y are
     * only logged. Any dir outside RIGHT, LEFT, UP and DOWN, including UNKNOW, returns false.
     */
    public boolean judgeIsTimeCapture(int dir, float x, float y) {
        CameraLog.v(TAG, "judgeIsTimeCapture(), x: " + x + ", y: " + y + ", dir: " + dir);
        switch (dir) {
        case RIGHT:
            if(vfTransform.isTimeToCapture(Direction.RIGHT, 45))
                return true;
            break;
        case LEFT:
            if(vfTransform.isTimeToCapture(Direction.LEFT, 45))
                return true;
            break;
        case UP:
            if(vfTransform.isTimeToCapture(Direction.UP, 45))
                return true;
            break;
        case DOWN:
            if(vfTransform.isTimeToCapture(Direction.DOWN, 45))
                return true;
            break;
        }
        return false;
    }

    public void resetTracker() {
        CameraLog.v(TAG, "resetTracker()");
        if (vfTracker != null) {
            vfTracker.reset();
        }
    }

    /**
     * Called once per preview frame. mPictureWidth and mPictureHeight record the preview size that
     * the stitcher later uses as the frame size.
     */
    public void track(byte[] previewData, Camera.Size previewSize) {
        CameraLog.v(TAG, "track()");
        mPictureWidth = previewSize.width;
        mPictureHeight = previewSize.height;

        // Allocates the tracker and a fresh image buffer when either is null; the preview bytes
        // are then copied into that buffer.
        setupTracker(previewSize.width, previewSize.height);
        vfImage.asBuffer().put(previewData);

        // The returned transform gives the translation of this frame relative to the frame the
        // tracker was last reset and anchored on.
        vfTransform = vfTracker.track(vfImage);
        if (mCurrentGrabSweep > 0) {
            Vector vec = vfTransform.getTranslationDelta();
            x = vec.getX();
            y = vec.getY();
            // The direction is judged only on the first sweep after the anchor and then kept for
            // the rest of the capture. mGdDir takes mDir as set by this judgment.
            if (mCurrentGrabSweep <= 1){
                mDirection = judgeDirection(x, y);
                mGdDir = mDir;
            }

            CameraLog.v(TAG,"track()  mGdDir = " +mGdDir+ " mDirection = " + mDirection );

            // Uses mDir, which changes only inside judgeDirection, so after the direction is fixed
            // it keeps asking about that same direction.
            isTimeToCapture = judgeIsTimeCapture(mDir, x, y);

            sendOnTrackerProgressUpdate(mGdDir, x, y);
        }
        // The anchor frame (sweep 0) is always kept. Later frames are kept only once a real
        // direction is known and the tracker says it is time to capture.
        if (mCurrentGrabSweep == 0 || (mDirection != null && mDirection != Direction.UNKNOWN
                && isTimeToCapture)) {

            Transform t = new Transform();
            t.setTranslation(vfTransform.getTranslationDelta(), vfTransform.getTranslationDimensions());

            final PanoramaFrame previewFrame = new PanoramaFrame(vfImage, vfTransform, mCurrentGrabSweep);

            framesList.add(previewFrame);

            // Re-anchors the tracker on the kept image, so the next deltas are measured from this
            // frame and not from the first one.
            vfTracker.reset();
            vfTracker.track(vfImage);

            // The kept PanoramaFrame now holds this image. Clearing the field makes setupTracker
            // allocate a new buffer on the next call, so the next preview does not overwrite the
            // stored frame.
            vfImage = null;
            ++mCurrentGrabSweep;

            sendOnFrameAdded(mCurrentGrabSweep);
        }
    }

    /**
     * vfSize is set only when the tracker is built. Later calls with another preview size reuse
     * the first size until reset clears vfTracker.
     */
    private void setupTracker(int width, int height) {
        CameraLog.v(TAG, "setupTracker(), width: " + width + ", height: " + height);
        if (vfTracker == null) {
            vfSize.setWidth(width);
            vfSize.setHeight(height);
            vfTracker = new ViewfinderTracker(vfSize, ViewfinderTracker.Type.VFTRACKERTYPE_MULTIREGION);
        }

        if (vfImage == null) {
            vfImage = new Image(vfSize, Image.Config.YVU_420SP);
        }
    }

    /**
     * Clearing vfTracker and vfImage makes the next track call build them again from its preview
     * size, and sweep 0 makes that call keep a new anchor frame.
     */
    public void reset() {
        CameraLog.v(TAG, "reset()");

        if (framesList != null) {
            framesList.clear();
        }
        clearCache();

        vfTracker = null;
        vfImage = null;
        mDirection = null;
        mCurrentGrabSweep = 0;
    }

    public void setLastOrientation(int o) {
        mLastOrientation = o;
    }

    /**
     * Stitching and saving run off the calling thread; framesList, mDirection and the picture size
     * are read from this object while the task runs.
     */
    public void execute() {
        CameraLog.v(TAG, "execute()");
        new GeneratePanoramaTask().execute((Void[]) null);
    }

    /**
     * Uses the panorama's own folder DCIM/.panorama on external storage only when the state is
     * "mounted". Otherwise cachePath stays null and clearCache does nothing.
     */
    private void setupTemporaryCache() {
        CameraLog.v(TAG, "setupTemporaryCache()");
        String state = Environment.getExternalStorageState();
        if ("mounted".equals(state)) {
            File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/.panorama");
            if (!file.isDirectory()) {
                if (file.mkdirs()) {
                    CameraLog.v(TAG, "Create File: " + file.toString());
                }
            }
            cachePath = file.getPath();
        }
        CameraLog.v(TAG, "setupTemporaryCache(),cachePath: " + cachePath);
    }

    /**
     * Deletes only the direct entries of the cache folder; it does nothing when external storage
     * was not mounted at construction.
     */
    private void clearCache() {
        CameraLog.v(TAG, "clearCache(), cachePath: " + cachePath);
        if (cachePath != null) {
            File file = new File(cachePath);
            if (file.exists()) {
                List<File> listFile = new ArrayList<File>();
                for (File f : file.listFiles()) {
                    listFile.add(f);
                }
                File[] list = new File[listFile.size()];
                listFile.toArray(list);
                int l = list.length;
                if (l > 0) {
                    for (File f : list) {
                        if (f.delete()) {
                            CameraLog.v(TAG, "Delete File: " + f.toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds 90 degrees modulo 360: 0 becomes 90, 90 becomes 180, 180 becomes 270 and 270 becomes 0.
     * Any other value leaves mOrientation unchanged.
     */
    private void orientationCalc(int o) {
        switch (o) {
        case 0:
            mOrientation = 90;
            break;
        case 90:
            mOrientation = 180;
            break;
        case 180:
            mOrientation = 270;
            break;
        case 270:
            mOrientation = 0;
            break;
        }
    }

    /**
     * Writes the stitched panorama to a JPEG in the storage folder given by the callback, builds a
     * rotated bitmap of it, inserts a media store row and hands the uri and bitmap to the
     * callback. Returns the file path even if the media store insert fails, since that failure is
     * only logged.
     */
    private String saveImage(PanoramaStitcher stitcher) throws IOException, Exception {
        CameraLog.v(TAG, "saveImage(start)" + System.currentTimeMillis());
        String path = null;

        Size panoramaSize = stitcher.getPanoramaSize();
        int width = panoramaSize.getWidth();
        int height = panoramaSize.getHeight();
        long dateTaken = System.currentTimeMillis();

        com.oppo.camera.ThreadManager.ImageSaver imageSaver = (com.oppo.camera.ThreadManager.ImageSaver) mCameraDataCallback.getData(6);
        String storageDirectory = (String) mCameraDataCallback.getData(10);
        String extraData = (String) mCameraDataCallback.getData(21);
        String title = Util.createJpegName(dateTaken);
        path = storageDirectory + '/' + title + ".jpg";

        File filePath = new File(storageDirectory);
        if (!filePath.exists()) {
            if (filePath.mkdirs()) {
                CameraLog.v(TAG, "Create File: " + filePath.toString());
            }
        }
        CameraLog.v(TAG, "filePath: " + path);

        FileStream fileStream = null;
        // Rendering the session into the encoder writes the JPEG bytes to the file stream. The
        // finally block closes the stream on success and on failure, and both exception types are
        // rethrown to the caller.
        try {
            Session session = new Session(stitcher.getPanoramaDecoder());
            fileStream = new FileStream(path, FileStream.Access.WRITE);
            JpegEncoder jpegEncoder = new JpegEncoder(fileStream, stitcher.getPanoramaSize());
            Iterator iterator = session.render(jpegEncoder);
            // The library iterator does no work until stepped; this call drives the render.
            iterator.step(0);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        } finally {
            if (fileStream != null) {
                fileStream.close();
            }
        }

        ContentValues values = null;

        // Frees the bitmap from a previous save before decoding the new file into the same field.
        if (mImageBitmap != null && !mImageBitmap.isRecycled()) {
            mImageBitmap.recycle();
            mImageBitmap = null;
        }
        mImageBitmap = BitmapFactory.decodeFile(path);
        values = new ContentValues(9);
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        // The orientation from the callback is turned by orientationCalc below. Example: 0 is
        // stored as 90, and that rotation is used both for the bitmap and the ORIENTATION column.
        mOrientation = (Integer) mCameraDataCallback.getData(22);
        Location mLocation = (Location) mCameraDataCallback.getData(7);

        final float x = 1.0f;
        final float y = 1.0f;
        float cx;
        float cy;

        orientationCalc(mOrientation);

        // Rotates about the bitmap centre; with the fixed scale factors of 1.0, cx and cy are half
        // the bitmap width and height.
        Matrix m = new Matrix();
        m.setRotate(mOrientation, cx = (mImageBitmap.getWidth() * x / 2), cy = (mImageBitmap.getHeight() * y / 2));

        try {
            // Bitmap.createBitmap may return the source itself when the matrix changes nothing, so
            // the source is recycled only when a new bitmap was made.
            Bitmap mTempBitmap = Bitmap.createBitmap(mImageBitmap, 0, 0, mImageBitmap.getWidth(), mImageBitmap.getHeight(), m, true);
            if (mImageBitmap != mTempBitmap) {
                mImageBitmap.recycle();
                mImageBitmap = null;
                mImageBitmap = mTempBitmap;
            }
        } catch (OutOfMemoryError e) {
            CameraLog.e(TAG, "Out Of Memory Error");
        }

        values.put(MediaStore.Images.ImageColumns.ORIENTATION, mOrientation);
        values.put(MediaStore.Images.Media.DATA, path);

        // These are the stitcher's panorama dimensions, not those of the decoded or rotated
        // bitmap.
        values.put("width", width);
        values.put("height", height);

        if (mLocation != null) {
            values.put(MediaStore.Images.Media.LATITUDE, mLocation.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, mLocation.getLongitude());
        }

        try {
            Uri uri = mResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            mCameraDataCallback.execute(21, new Object[]{uri});
            mCameraDataCallback.execute(14, new Object[]{1, uri, mImageBitmap});
        } catch (Throwable th) {
            CameraLog.e(TAG, "Failed to write MediaStore" + th);
        }
        CameraLog.v(TAG, "saveImage(end)" + System.currentTimeMillis());
        return path;
    }

    /**
     * Appends a picture frame. A new PanoramaFrame is created on every call, with a transform
     * covering the whole picture from the origin, and it holds that call's buffer.
     */
    public void addJpegFrame(byte[] jpegData) {
        CameraLog.v(TAG, "addJpegFrame()");
        // The count rises before the frame is added, just as track's does after its frame is
        // added. The frame takes the picture size from the last track call.
        mCurrentGrabSweep++;
        PanoramaFrame currentFrame = mCurrentFrame = new PanoramaFrame(null,
                new Transform(0, 0, mPictureWidth, mPictureHeight), 0);

        currentFrame.setBuffer(new Buffer(jpegData));
        framesList.add(currentFrame);
    }

    /**
     * Null is rejected, so the null checks in the send methods only matter before a listener is
     * set.
     */
    public void setPanoramaListener(PanoramaListener listener) {
        CameraLog.v(TAG, "setPanoramaListener()");
        if (listener == null) {
            throw new NullPointerException();
        }
        panoramaListener = listener;
    }

    private void sendOnFrameAdded(int numberOfImages) {
        CameraLog.v(TAG, "sendOnFrameAdded(), frameId: " + numberOfImages);
        if (panoramaListener != null) {
            panoramaListener.onFrameAdded(numberOfImages);
        }
    }

    private void sendOnTrackerProgressUpdate(int dir, float x, float y) {
        CameraLog.v(TAG, "sendOnTrackerProgressUpdate(), dir: " + dir + ", x: " + x + ", y: " + y);
        if (panoramaListener != null) {
            panoramaListener.onTrackerProgressUpdate(dir, x, y);
        }
    }

    private void sendOnPanoramaGenerated(String path) {
        CameraLog.v(TAG, "sendOnPanoramaGenerated(), filePath: " + path);
        if (panoramaListener != null) {
            panoramaListener.onPanoramaGenerated(path);
        }
    }

    private void sendOnTakePicture() {
        CameraLog.v(TAG, "sendOnTakePicture()");
        if (panoramaListener != null) {
            panoramaListener.onTakePicture();
        }
    }

    /**
     * Tears down after generation. It asks the shared looper thread to quit, frees the saved
     * bitmaps and notifies the camera callback.
     */
    @Override
    public void onPanoramaGenerated() {
        CameraLog.v(TAG, "onPanoramaGenerated()");
        mLooperThread.mHandler.sendEmptyMessage(MSG_QUIT);
        if (mImageBitmap != null) {
            mImageBitmap.recycle();
            mImageBitmap = null;
        }
        if (mTempBitmap != null) {
            mTempBitmap.recycle();
        }

        mCameraDataCallback.execute(14, new Object[]{2});
    }

    @Override
    public void onProgressUpdate(int progress) {
        CameraLog.v(TAG, "onProgressUpdate(), progress: " + progress);
    }

    public interface PanoramaListener {
        public void onTrackerProgressUpdate(int direction, float translationDeltaX, float translationDeltaY);

        public void onPanoramaGenerated(String path);

        public void onFrameAdded(int frameId);

        public void onTakePicture();
    }

    /**
     * Implements StitcherListener itself and registers itself with the stitcher. Stitcher
     * callbacks therefore reach this task on the background thread, not the outer handler's
     * onPanoramaGenerated.
     */
    private class GeneratePanoramaTask extends AsyncTask<Void, Integer, Void> implements PanoramaStitcher.StitcherListener {
        PanoramaStitcher panoramaStitcher;
        String filePath = null;

        protected Void doInBackground(Void... p) {
            CameraLog.v(TAG, "doInBackground(), Width: " + mPictureWidth + ", Height: " + mPictureHeight);
            try {
                // Uses the size of the last preview seen by track and the direction fixed during
                // tracking. stitch throws when that direction is null or fewer than two frames
                // were kept.
                panoramaStitcher = new PanoramaStitcher(mPictureWidth, mPictureHeight, mDirection);
                panoramaStitcher.setStitcherListener(this);
                // Runs synchronously. Before it returns, the stitcher calls onPanoramaGenerated
                // below, which saves the image and sets filePath.
                panoramaStitcher.stitch(framesList);
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the path is also posted to the looper thread after 100 ms, so
                // sendOnPanoramaGenerated runs there as well as from onPostExecute.
                Message msg = mLooperThread.mHandler.obtainMessage(MSG_PANORAMA_GENERATED, filePath);
                mLooperThread.mHandler.sendMessageDelayed(msg, 100);
                panoramaStitcher = null;
            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground, whether or not stitching threw. filePath
         * stays null unless saveImage returned normally.
         */
        protected void onPostExecute(Void result) {
            CameraLog.v(TAG, "onPostExecute(), filePath: " + filePath);
            super.onPostExecute(result);
            sendOnPanoramaGenerated(filePath);
            panoramaStitcher = null;
        }

        protected void onPreExecute() {
            CameraLog.v(TAG, "onPreExecute()");
            super.onPreExecute();
        }

        protected void onProgressUpdate(Integer... values) {
            CameraLog.v(TAG, "onProgressUpdate()");
            super.onProgressUpdate(values);
        }

        /**
         * Called from stitch on the background thread, so saveImage, with its file writing,
         * decoding and media store insert, runs off the UI thread.
         */
        @Override
        public void onPanoramaGenerated() {
            CameraLog.v(TAG, "onPanoramaGenerated()");
            try {
                // If saving throws, filePath keeps its previous value and the listener is told
                // directly from this background thread.
                filePath = saveImage(panoramaStitcher);
            } catch (IOException e) {
                e.printStackTrace();
                sendOnPanoramaGenerated(filePath);
                panoramaStitcher = null;
            } catch (Exception e) {
                e.printStackTrace();
                sendOnPanoramaGenerated(filePath);
                panoramaStitcher = null;
            }
        }

        /**
         * Bridges the stitcher's progress to AsyncTask: publishProgress makes the Integer...
         * overload run on the UI thread, where it only logs.
         */
        @Override
        public void onProgressUpdate(int progress) {
            CameraLog.v(TAG, "onProgressUpdate(), progress: " + progress);
            publishProgress(progress);
        }
    }
};
