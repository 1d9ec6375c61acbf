/*
 * Mutable state shared by FrameCallBack and its analysis task: the selected region, the mode flags
 * and tracking results, the camera, buffer and views, and the smoothed timing and frequency
 * figures.
 */
package com.oppo.camera.tracker;

import android.graphics.Rect;
import android.hardware.Camera;

import java.util.ArrayList;

import dalbefen.Lib.TrackedObject;

public class InputStruct {
    public Rect inputBounds;
    public int trackingOption;
    public boolean gestureDetected;
    public boolean objectTrained;
    public ArrayList<TrackedObject> trackedObjects;

    public TrackerPreview mTrackerPreview;
    public Camera.Size mPreviewSize;
    public Camera mCamera;
    public byte[] callbackBuffer;
    public DrawTrackerDataView mDrawTrackerDataView;
    public double processingTime;
    public int frequency = 0 ;
    public boolean useAutoSize = false;

}
