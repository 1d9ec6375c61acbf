/*
 * Lays out the tracker overlay views over the camera preview, keeping the preview's aspect ratio
 * and anchoring them top-left. setSize stores the preview size with width and height swapped.
 * onLayout then fits the children into the parent and records scalingFactor, the ratio from
 * preview pixels to view pixels. Children are taken by position: data view at 0, gesture view at
 * 1, and tracking view at 2 when the flag is set.
 */
package com.oppo.camera.tracker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class TrackerPreview extends RelativeLayout {

    private static final String TAG = "TrackerPreview";
    private DrawTrackerDataView mDrawTrackerData = null;
    private CameraGestureOverlayView mGestureView = null;
    private CameraTrackingView mCameraTrackingView = null;
    private int previewWidth = 0;
    private int previewHeight = 0;
    /**
     * View pixels per preview pixel from the last layout; stays 0 until a layout runs with a known
     * preview size.
     */
    public float scalingFactor = 0 ;
    private boolean mTrackingObjForQualComm;
    
    public TrackerPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nothing is laid out until setSize has given a non-zero size.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int width = right - left;
        final int height = bottom - top;
        final double ASPECT_TOLERANCE = 0.02;
        
        int childWidth = width;
        int childHeight = height;
        
        boolean largerThan4To3 = false;
        if (previewWidth != 0 && previewHeight != 0) {
            mDrawTrackerData = (DrawTrackerDataView) getChildAt(0);
            mGestureView = (CameraGestureOverlayView) getChildAt(1);
            if (mTrackingObjForQualComm) {
                mCameraTrackingView = (CameraTrackingView) getChildAt(2);
            }

            if (((double) previewHeight / previewWidth) - (4.0 / 3.0) > ASPECT_TOLERANCE) {
                largerThan4To3 = true;
            } else {
                largerThan4To3 = false;
            }
            mDrawTrackerData.setSize(previewWidth, previewHeight, largerThan4To3);
            if (mCameraTrackingView != null) {
                mCameraTrackingView.setSize(previewWidth, previewHeight, largerThan4To3);
            }
            // Compares aspect ratios by cross-multiplying. Example: a 1080x1920 preview in a
            // 1080x1700 view gives 2073600 > 1836000, so height limits. childWidth is then
            // 1080*1700/1920 = 956 and scalingFactor is about 0.885.
            if (previewHeight * width > previewWidth * height) {
                childWidth = previewWidth * height / previewHeight;
                mDrawTrackerData.layout(0, 0, childWidth, height);
                mGestureView.layout(0, 0, childWidth, height);
                if (mTrackingObjForQualComm) {
                    mCameraTrackingView.layout(0, 0, childWidth, height);
                }
                scalingFactor = (float)childWidth / previewWidth; 
            } else {
                childHeight = previewHeight * width / previewWidth;
                mDrawTrackerData.layout(0, 0, width, childHeight);
                mGestureView.layout(0, 0, width, childHeight);
                if (mTrackingObjForQualComm) {
                    mCameraTrackingView.layout(0, 0, width, childHeight);
                }
                scalingFactor = (float)childHeight / previewHeight;
            }
        } else {
            Log.v(TAG, "onLayout()" + ", previewWidth: " + previewWidth + ", previewHeight: " + previewHeight);
        } 
    }

    public void setSize(int width, int height) {
        final double ASPECT_TOLERANCE = 0.02;
        boolean largerThan4To3 = false;
        // For example, 1920x1080 gives 1.78 - 1.33 > 0.02, so true; 1440x1080 is exactly 4:3, so
        // false.
        if (((double) width / height) - (4.0 / 3.0) > ASPECT_TOLERANCE) {
            largerThan4To3 = true;
        } else {
            largerThan4To3 = false;
        }
    
        Log.v(TAG, "setSize()" + ", width: " + width + ", height: " + height + ",largerThan4To3:" + largerThan4To3);
        // Swapped so that onLayout's ratio previewHeight/previewWidth repeats this width/height
        // test.
        previewWidth = height;
        previewHeight = width;

        // The child references are filled only by onLayout, so before the first layout the size is
        // just stored.
        if (mDrawTrackerData != null) {
            mDrawTrackerData.setSize(previewWidth, previewHeight, largerThan4To3);
        }
        if (mCameraTrackingView != null) {
            mCameraTrackingView.setSize(previewWidth, previewHeight, largerThan4To3);
        }
    }

    public void setTrackingObjForQualComm(boolean qualComm) {
        mTrackingObjForQualComm = qualComm;
    }
}
