package dalbefen.Lib;

import android.graphics.Rect;
import android.os.SystemClock;

import java.util.ArrayList;

public class ObjectTrackerAPI {
    /**
     * Values passed as the state argument of trackObjects.
     */
    public static class Options {
        public static int TRACK = 1;
        public static int REDETECT = 2;
    }

    /**
     * Constant order matters: each result is read as an ordinal of the native return code, so 0
     * maps to OK and 1 to FAILED.
     */
    public static enum EnrollState {
        OK, FAILED
    }
    
    /**
     * Ordinals 0..3 must match the native validity codes, because the code is used directly as an
     * index.
     */
    public static enum Validity {
        INVALID, VALID, NOT_ENROLLED, ERROR_OCCURRED
    }

    public static enum InitState {
        OK, FAILED
    }

    public static enum ReleaseState {
        OK, FAILED
    }

    public static enum RemoveState {
        OK, FAILED
    }

    // Native entry points; their names are bound to the JNI library symbols.
    private native static int a(int width, int height, int maxTracked);
    private native static int aa(int width, int height, int maxTracked);
    private native static int b(byte[] colorArray, int left, int right, int top, int bottom, int color, int autoAlign);
    private native static int bb(byte[] colorArray, int left, int right, int top, int bottom, int color, int autoAlign);
    private native static int[] c(byte[] colorArray, int state);
    private native static int[] cc(int index);
    private native static int d();//deallocates the implementation
    private native static int e(int color);
    private native static int f();
    private native static int g(int on);
    private native static int h(int strength);

    static {//static block which loads the lib
        // Runs once at class initialization, before any native method can be called.
        System.loadLibrary("VDObjectTrackerAPI-jni");
    }

    /**
     * Adjusts the tendency of the detector.
     *
     * @param strength detector effect value passed to the native implementation
     */
    public static void adjustDetectorEffect(int strength) {
        h(strength);
    }

    /**
     * Toggles output filtering.
     * @param on filtering flag passed to the native implementation
     */
    public static void    toggleOutputFiltering(int on) {
        g(on);
    }


    /**
     * Initializes the implementation.
     * @param width     Image width
     * @param height    Image height
     * @param maxTracked how many objects can be tracked simultaneously
     * @return INIT_STATE
     */
    public static InitState  initialize(int width, int height, int maxTracked) {
        // A native return code outside 0..1 throws ArrayIndexOutOfBoundsException instead of
        // yielding a state.
        return InitState.values()[a(width, height, maxTracked)];
    }

    /**
     * Initializes the implementation.
     * @param width     Image width
     * @param height    Image height
     * @param maxTracked how many objects can be tracked simultaneously
     * @param async     If set to true, the pipelined implementation is initialized.
     * @return INIT_STATE
     */
    public static InitState  initialize(int width, int height, int maxTracked, boolean async) {
        if (async) {
            // The pipelined path goes to a different native entry; the synchronous path is the
            // same as the three-argument overload.
            return InitState.values()[aa(width, height, maxTracked)];
        } else {
            return InitState.values()[a(width, height, maxTracked)];
        }
    }

    /**
     * Removes enrolled object.
     * @param trackerID ID of a tracker
     * @return RemoveState
     */
    public static RemoveState    removeObject(int trackerID) {
        return RemoveState.values()[e(trackerID)];
    }

    /**
     * Enrolls Rect into a tracker.
     *
     * @param yuvData               the image
     * @param objectBoundingBox     the rectangular area containing the object
     * @param trackerID             the ID of the tracker
     * @param autoAlignment         whether the object size is determined automatically
     * @return Status of the operation
     */
    public static EnrollState     enrollObject(byte[] yuvData, Rect objectBoundingBox, int trackerID, boolean autoAlignment) {
        if (autoAlignment) {
            // The native call takes the box as left, right, top, bottom, which is not Rect's
            // constructor order, and the flag as 1 or 0.
            return EnrollState.values()[b(yuvData, objectBoundingBox.left, objectBoundingBox.right, objectBoundingBox.top, objectBoundingBox.bottom, trackerID, 1)];
        } else {
            return EnrollState.values()[b(yuvData, objectBoundingBox.left, objectBoundingBox.right, objectBoundingBox.top, objectBoundingBox.bottom, trackerID, 0)];
        }
    }

    /**
     * Enrolls Rect into a tracker, synchronously.
     *
     * @param yuvData the image
     * @param objectBoundingBox the rectangular area containing the object
     * @param trackerID the ID of the tracker
     * @return Status of the operation
     */
    public static EnrollState     enrollObjectSync(byte[] yuvData, Rect objectBoundingBox, int trackerID, boolean autoAlignment) {
        if (autoAlignment) {
            return EnrollState.values()[bb(yuvData, objectBoundingBox.left, objectBoundingBox.right, objectBoundingBox.top, objectBoundingBox.bottom, trackerID, 1)];
        } else {
            return EnrollState.values()[bb(yuvData, objectBoundingBox.left, objectBoundingBox.right, objectBoundingBox.top, objectBoundingBox.bottom, trackerID, 0)];
        }
    }

    /**
     * Finds out enrolled objects.
     *
     * @param yuvData the image
     * @param state tracking options
     * @return the tracked objects
     */
    public static ArrayList<TrackedObject>      trackObjects(byte[] yuvData, int state) {
        ArrayList<TrackedObject> arrayList = new ArrayList<TrackedObject>();
        TrackedObject trackedObject = new TrackedObject();
        SystemClock.elapsedRealtime();
        // Returns the first object as seven ints: left, right, top, bottom, validity code,
        // confidence, lost frame count.
        int[] object = c(yuvData, state);

        // A null or wrongly sized result is skipped, so the list can be empty or lack this object.
        if (object != null && 7 == object.length) {
            trackedObject.boundingBox = new Rect();
            trackedObject.boundingBox.left = object[0];
            trackedObject.boundingBox.right = object[1];
            trackedObject.boundingBox.top = object[2];
            trackedObject.boundingBox.bottom = object[3];
            trackedObject.validity = Validity.values()[object[4]];
            trackedObject.confidence = object[5];
            trackedObject.lostFramesCount = object[6];

            arrayList.add(trackedObject);
        }

        int numberEnrolled = getNumberOfEnrolledObjects();
        // Index 0 is already covered by the call above, so the loop starts at 1. It runs only when
        // more than one object is enrolled.
        for (int i = 1; i < numberEnrolled; ++i) {
            int[] o = cc(i);
            TrackedObject trackedO = new TrackedObject();

            if (o != null && 7 == o.length) {
                trackedO.boundingBox = new Rect();
                trackedO.boundingBox.left = o[0];
                trackedO.boundingBox.right = o[1];
                trackedO.boundingBox.top = o[2];
                trackedO.boundingBox.bottom = o[3];
                trackedO.validity = Validity.values()[o[4]];
                trackedO.confidence = o[5];
                trackedO.lostFramesCount = o[6];

                arrayList.add(trackedO);
            }
        }

        return arrayList;
    }


    private static int getNumberOfEnrolledObjects() {
        int numEnrolled = f();

        return numEnrolled;
    }

    /**
     * Releases the implementation.
     * @return  ReleaseState
     */
    public static ReleaseState   release() {
        return ReleaseState.values()[d()];
    }
}
