/*
 * Feeds camera preview frames to a native object tracker and reports where the tracked object is.
 * startObjectTracker queues the single shared buffer and registers this class as the buffered
 * preview callback. Once a gesture or an enrollment has set the flags, onPreviewFrame runs
 * AnalyseImageTask, which enrolls the selected region once and tracks it on later frames,
 * converting rectangles between view and sensor coordinates. onPostExecute updates the overlay,
 * notifies the listener and returns the buffer to the camera so the next frame can arrive.
 * InputStruct carries the state these steps share, and the background work, stop and release all
 * hold the FrameCallBack lock.
 */
package com.oppo.camera.tracker;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import dalbefen.Lib.ObjectTrackerAPI;
import dalbefen.Lib.TrackedObject;

public class FrameCallBack implements Camera.PreviewCallback {
    private final static String TAG = "FrameCallBack";
    /**
     * Pixel distance between successive box centres beyond which objectTrackerDetection discards
     * the current focus candidate and restarts its timer.
     */
    private static final int DISTANCE_LIMIT = 100;
    private byte[] mCallbackBuffer;
    private boolean mTrackerStarted = false;
    /**
     * 0 means there is no focus candidate yet; otherwise it is the wall-clock time at which the
     * current candidate centre was set.
     */
    private long mTrackerStartTime = 0;
    private ObjectTrackerListener mObjectTrackerListener = null;
    private int mFocusX = 0;
    private int mFocusY = 0;
    /**
     * Becomes true once the listener has been given the point for the current candidate, so each
     * candidate is reported at most once.
     */
    private boolean mTrackerAreaFocus = false;
    private boolean mTrackingObjForQualComm;
    public FrameCallBack(DrawTrackerDataView dTDV, Camera cam, Camera.Size previewSize, TrackerPreview tPreview){
        ObjectTrackerAPI.initialize(previewSize.width, previewSize.height, 1, false);
        mInput = new InputStruct();
        mInput.mCamera = cam;
        mInput.mDrawTrackerDataView = dTDV;

        // One preview frame at 12 bits per pixel needs width*height*1.5 bytes; for example,
        // 640x480 gives 460800 bytes. This one array is the only buffer ever queued to the camera.
        mInput.callbackBuffer =  new byte [(int) (previewSize.width * previewSize.height * 1.5)];

        mInput.trackedObjects = null;
        mInput.inputBounds = null;
        mInput.gestureDetected = false;
        mInput.objectTrained = false;

        mInput.processingTime = -1.0;
        // The flags are OR-ed into one bitmask that is passed unchanged to every trackObjects
        // call.
        mInput.trackingOption = ObjectTrackerAPI.Options.REDETECT | ObjectTrackerAPI.Options.TRACK;

        mInput.mTrackerPreview = tPreview;
        mInput.mPreviewSize = previewSize;
        mTrackerStarted = false;
    }

    /**
     * objectTrackerDetection(Rect) receives the raw box of every valid frame, while the (x, y)
     * overload fires only after the box centre has stayed put for a while.
     */
    public interface ObjectTrackerListener {
        public void objectTrackerStart();
        public void objectTrackerStop();
        public void objectTrackerDetection(Rect rect);
        public void objectTrackerDetection(int x, int y);
    }

    public void setObjectTrackerListener(ObjectTrackerListener listener) {
        this.mObjectTrackerListener = listener;
    }
    public void setPreviewSize(Camera.Size previewSize) {
        // Nothing happens if the size is unchanged, or if mInput is null because the tracker was
        // released.
        if (null != mInput && ((mInput.mPreviewSize.width != previewSize.width) || (mInput.mPreviewSize.height != previewSize.height))) {
            Log.v(TAG, "setPreviewSize(), previewSize.width: " + previewSize.width + ", previewSize.height: " + previewSize.height);
            // The native tracker, the frame buffer and the preview view are all rebuilt to match
            // the new dimensions.
            ObjectTrackerAPI.release();
            ObjectTrackerAPI.initialize(previewSize.width, previewSize.height, 1, false);

            mInput.callbackBuffer =  new byte [(int) (previewSize.width * previewSize.height * 1.5)];

            mInput.mTrackerPreview.setSize(previewSize.width, previewSize.height);
            mInput.mPreviewSize = previewSize;
        }
    }

    /**
     * Last measured duration in milliseconds; it is static, so it is shared by every instance.
     */
    private static long time = 0;

    private InputStruct mInput;

    public boolean getObjectTrackerStarted() {
        return mTrackerStarted;
    }

    /**
     * Debounces focus requests. Example: a first centre of (200,300) becomes the candidate and
     * starts the timer. A later centre of (250,330) is about 58 px away, which is within 100, so
     * once more than 700 ms have passed the listener gets (250,330) one time. A jump to (400,300)
     * is 200 px away and restarts the timer.
     */
    private void objectTrackerDetection(Rect rect) {
        if (mObjectTrackerListener != null && mTrackerStarted) {
            int focusX = (rect.right + rect.left) / 2;
            int focusY = (rect.bottom + rect.top) / 2;
            if (0 == this.mTrackerStartTime) {
                this.mFocusX = focusX;
                this.mFocusY = focusY;
                this.mTrackerAreaFocus = false;
                this.mTrackerStartTime = System.currentTimeMillis();
            } else {
                if (Math.sqrt((double)((focusX - this.mFocusX) * (focusX - this.mFocusX))
                        + (double)((focusY - this.mFocusY) * (focusY - this.mFocusY))) > (double)DISTANCE_LIMIT) {
                    this.mFocusX = focusX;
                    this.mFocusY = focusY;
                    this.mTrackerAreaFocus = false;
                    this.mTrackerStartTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - this.mTrackerStartTime > (long) 700 && !this.mTrackerAreaFocus) {
                    this.mFocusX = focusX;
                    this.mFocusY = focusY;
                    mObjectTrackerListener.objectTrackerDetection(this.mFocusX, this.mFocusY);
                    this.mTrackerAreaFocus = true;
                }
            }
        }
    }

    public void setTrackingObjForQualComm(boolean tracking) {
        mTrackingObjForQualComm = tracking;
    }

    /**
     * Because this method is synchronized, it cannot clear state while doInBackground holds the
     * same lock partway through enrolling or tracking.
     */
    public synchronized void stopObjectTracker() {
        Log.v(TAG, "stopObjectTracker()");
        if (this.mTrackerStarted) {
            this.mTrackerStarted = false;
            if (null != this.mInput) {
                this.mInput.gestureDetected = false;
                this.mInput.objectTrained = false;
                if (null != this.mInput.mDrawTrackerDataView) {
                    this.mInput.mDrawTrackerDataView.setVisibility(View.GONE);
                }
                // Detaching the callback stops any further frames from reaching onPreviewFrame.
                this.mInput.mCamera.setPreviewCallbackWithBuffer(null);
                this.mInput.inputBounds = null;
                this.mTrackerStartTime = 0;
                if (mInput.trackedObjects != null && mInput.trackedObjects.size() > 0) {
                    for (TrackedObject obj : mInput.trackedObjects) {
                    }
                    mInput.trackedObjects.clear();
                    // Removes object id 0, which is the id that enrollObject uses.
                    ObjectTrackerAPI.removeObject(0);
                }

                if (null != this.mObjectTrackerListener) {
                    this.mObjectTrackerListener.objectTrackerStop();
                }
            }
        }
    }

    /**
     * The buffer is queued before the callback is registered, so the camera has a buffer for the
     * first frame.
     */
    public void startObjectTracker() {
        Log.v(TAG, "startObjectTracker()");
        if (null != this.mInput) {
            this.mTrackerStarted = true;
            this.mInput.mCamera.addCallbackBuffer(this.mInput.callbackBuffer);
            this.mInput.mCamera.setPreviewCallbackWithBuffer(this);
            if (null != this.mObjectTrackerListener) {
                this.mObjectTrackerListener.objectTrackerStart();
            }
        }
    }

    /**
     * Stops tracking, drops every reference held in mInput and frees the native tracker.
     * Afterwards mInput is null, so start and setPreviewSize do nothing.
     */
    public synchronized void releaseObjectTracker() {
        stopObjectTracker();
        if (null != this.mInput) {
            this.mInput.callbackBuffer =  null;
            this.mInput.mCamera = null;
            this.mInput.inputBounds = null;
            if (mInput.trackedObjects != null && mInput.trackedObjects.size() > 0) {
                for (TrackedObject obj : mInput.trackedObjects) {
                }
                mInput.trackedObjects.clear();
            }
            this.mInput.trackedObjects = null;
            if (null != this.mInput.mDrawTrackerDataView) {
                this.mInput.mDrawTrackerDataView.release();
                this.mInput.mDrawTrackerDataView = null;
            }
            this.mInput.mTrackerPreview = null;
            this.mInput = null;
        }
        ObjectTrackerAPI.release();
    }

    public InputStruct getInputStruct() {
        return mInput;
    }
    public void setInputStruct(InputStruct input) {
        mInput = input;
    }


    /**
     * With buffered callbacks the frame arrives in the one array queued from
     * mInput.callbackBuffer, which is why the task reads that field.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if(mInput!=null && mTrackerStarted){

            // While idle, the buffer goes straight back to the camera so that frames keep coming.
            // Otherwise onPostExecute returns it, so at most one task holds the buffer at a time.
            if(mInput.gestureDetected || mInput.objectTrained){
                new AnalyseImageTask(mInput).execute();

            }else{
                mInput.mCamera.addCallbackBuffer(mInput.callbackBuffer);
            }
        }

    }

    private class AnalyseImageTask extends AsyncTask<Void, Void, Integer> {
        private InputStruct mInputStruct;
        private static final String TAG = "AnalyseImageTask";

        AnalyseImageTask(InputStruct inputStruct){
            mInputStruct = inputStruct;
        }

        /**
         * Maps the selected rectangle from view coordinates to sensor coordinates by swapping the
         * axes and dividing by scalingFactor. Example: scalingFactor 2, view width 1080 and rect
         * (100,200,300,400) give left 200/2=100, top 540-300/2=390, right 400/2=200 and bottom
         * 540-100/2=490, so the result is (100,390,200,490).
         */
        public void convertIn() {

            if(mTrackerStarted) {
                Rect rectIn = new Rect(mInputStruct.inputBounds);


                    rectIn.set(
                            (int)(rectIn.top / mInputStruct.mTrackerPreview.scalingFactor),
                            (int)((float)mInputStruct.mTrackerPreview.getWidth() / mInputStruct.mTrackerPreview.scalingFactor -
                                    (float)rectIn.right / mInputStruct.mTrackerPreview.scalingFactor),
                            (int)(rectIn.bottom / mInputStruct.mTrackerPreview.scalingFactor),
                            (int)((float)mInputStruct.mTrackerPreview.getWidth() / mInputStruct.mTrackerPreview.scalingFactor   -
                                    (float)rectIn.left / mInputStruct.mTrackerPreview.scalingFactor));
                    mInputStruct.inputBounds = new Rect(rectIn.left, rectIn.top, rectIn.right, rectIn.bottom);
                }

        }

        /**
         * The inverse of convertIn, applied to every tracker result. Example: (100,390,200,490)
         * with scalingFactor 2 and width 1080 gives left 1080-980=100, top 200, right 1080-780=300
         * and bottom 400, which returns the original view rectangle.
         */
        public void convertOut() {
            if(mTrackerStarted && mInputStruct != null) {
                for (int i = 0; i < mInputStruct.trackedObjects.size(); i++) {

                    TrackedObject trOb = mInputStruct.trackedObjects.get(i);

                        Rect rectTr = new Rect(trOb.boundingBox);
                        rectTr.set(
                                mInputStruct.mTrackerPreview.getWidth() - (int) (rectTr.bottom * mInputStruct.mTrackerPreview.scalingFactor),
                                (int) ((float) rectTr.left * mInputStruct.mTrackerPreview.scalingFactor),
                                mInputStruct.mTrackerPreview.getWidth() - (int) (rectTr.top * mInputStruct.mTrackerPreview.scalingFactor),
                                (int) ((float) rectTr.right * mInputStruct.mTrackerPreview.scalingFactor));
                        trOb.boundingBox = new Rect(rectTr.left, rectTr.top, rectTr.right, rectTr.bottom);

                    mInputStruct.trackedObjects.set(i, trOb);
                }
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Holds the FrameCallBack lock so that stop and release cannot clear the shared state
            // during native calls.
            synchronized (FrameCallBack.this) {
            if(mTrackerStarted && mInputStruct != null){

                if(mInputStruct.gestureDetected){

                    if(mInputStruct.trackedObjects==null){
                        mInputStruct.trackedObjects = new ArrayList<TrackedObject>();
                    }
                    TrackedObject trackedObject = new TrackedObject();
                    // This object keeps the view-coordinate rectangle because convertIn then
                    // assigns a new Rect to inputBounds rather than changing this one.
                    trackedObject.boundingBox = mInputStruct.inputBounds;

                    trackedObject.validity = ObjectTrackerAPI.Validity.VALID;
                    mInputStruct.trackedObjects.add(trackedObject);


                    convertIn();
                    time = SystemClock.elapsedRealtime();

                    if(mTrackerStarted) {
                        // An empty rectangle skips enrollment, but the flags below still switch to
                        // tracking mode.
                        if (mInputStruct.inputBounds.width() > 0 && mInputStruct.inputBounds.height() > 0) {

                            if (mInputStruct.useAutoSize) {
                                Log.v(TAG, "Enrolling with autosize");
                                ObjectTrackerAPI.enrollObject(mInputStruct.callbackBuffer, mInputStruct.inputBounds, 0, true);

                            } else {
                                Log.v(TAG, "Enrolling without autosize");
                                ObjectTrackerAPI.enrollObject(mInputStruct.callbackBuffer, mInputStruct.inputBounds, 0, false);

                            }
                            // Resetting to a negative value makes the next tracking time seed the
                            // average afresh for the new object.
                            mInputStruct.processingTime = -1.0;
                        }

                        mInputStruct.gestureDetected = false;
                        mInputStruct.objectTrained = true;

                    }

                }else if(mInputStruct.objectTrained){
                    long t0 = SystemClock.elapsedRealtime();
                    // The tracker's list replaces the previous one; its boxes are in sensor
                    // coordinates until convertOut runs.
                    mInputStruct.trackedObjects = ObjectTrackerAPI.trackObjects(mInputStruct.callbackBuffer, mInputStruct.trackingOption);
                    long t1 = SystemClock.elapsedRealtime();
                    time = t1 - t0;

                    if(mTrackerStarted) {
                        convertOut();

                        if (mInputStruct.processingTime < 0.0) {
                            mInputStruct.processingTime = time;

                        } else {
                            // Exponential moving average; for example, an average of 40 ms and a
                            // new time of 60 ms give 0.95*40+0.05*60 = 41.
                            mInputStruct.processingTime = (.95 * mInputStruct.processingTime) + ((.05) * (float) time);

                        }
                    }
                }
            }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            int freq =getFrequency();
            // Smoothed the same way but truncated to int. Starting from 0, a reading of 1000000
            // gives 50000, and a failed read (-1) pulls the value down.
            mInputStruct.frequency = (int)((.95 * mInputStruct.frequency) + ((.05) * freq));
            if(mTrackerStarted) {
                mInputStruct.mDrawTrackerDataView.objects = mInputStruct.trackedObjects;

                // Only the first tracked object drives visibility and listener calls.
                if (!mInputStruct.trackedObjects.isEmpty()
                        && mInputStruct.trackedObjects.get(0).validity == ObjectTrackerAPI.Validity.VALID) {
                    if (!mInputStruct.mDrawTrackerDataView.isShown()) {
                        mInputStruct.mDrawTrackerDataView.setVisibility(View.VISIBLE);
                    }
                    mInputStruct.mDrawTrackerDataView.invalidate();
                    // The debounced focus check runs first, then the listener receives the raw box
                    // for this frame.
                    objectTrackerDetection(mInputStruct.trackedObjects.get(0).boundingBox);
                    if (null != mObjectTrackerListener) {
                        mObjectTrackerListener.objectTrackerDetection(mInputStruct.trackedObjects.get(0).boundingBox);
                    }
                } else {
                    mInputStruct.mDrawTrackerDataView.setVisibility(View.GONE);
                }
                // The buffer is null after release, and in that case it is not queued again.
                if (null != mInputStruct.callbackBuffer) {

                    mInputStruct.mCamera.addCallbackBuffer(mInputStruct.callbackBuffer);
                } else {
                    Log.v(TAG, "onPostExecute(), mInputStruct.callbackBuffer is null");
                }
            }
        }
        /**
         * Returns the integer on the last line of cpu0's current scaling-frequency file, or -1 if
         * the file cannot be read.
         */
        public int getFrequency(){
            int curFreq = -1;
            String FILENAME = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";

            String line;

            StringBuilder fileData = new StringBuilder();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(new File(FILENAME)));
                while ((line = reader.readLine()) != null) {
                    curFreq = Integer.parseInt(line);
                }
                reader.close();
            } catch (IOException e) {
                // keep the last value read
            }
            return curFreq;
        }

        /**
         * Same approach as getFrequency, applied to the maximum scaling-frequency file.
         */
        public int getMaxFrequency(){
            int maxFreq = -1;
            String FILENAME = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq";

            String line;
            StringBuilder fileData = new StringBuilder();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(new File(FILENAME)));
                while ((line = reader.readLine()) != null) {
                    maxFreq = Integer.parseInt(line);
                }
                reader.close();
            } catch (IOException e) {
                return maxFreq;
            }
            return maxFreq;
        }
    }

}
