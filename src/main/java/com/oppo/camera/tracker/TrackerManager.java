/*
 * Coordinates object tracking for a camera screen. It wires up the tracker views found in the
 * activity and builds a FrameCallBack for each preview through initPreviewTracker. Touches go to
 * either CameraTrackingView or CameraGestureOverlayView, depending on mTrackingObjForQualComm.
 * When ActivityBase.mRotateCameraAuto is set, trackerDetection checks each tracked box against
 * vertical limits from setRotateLimit and drives RotationUtils to turn the camera until the box
 * returns toward the centre line. A Handler holds two 3-second timers that stop rotation when the
 * box stays past a limit or goes missing. initialize must run before the listener setters, and
 * setRotateLimit and setZoomRatios before trackerDetection and setZoomValue.
 */
package com.oppo.camera.tracker;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.oppo.camera.ActivityBase;
import com.oppo.camera.R;
import com.oppo.camera.RotationUtils;
import com.oppo.camera.ui.CameraUIManager;

import java.util.List;

public class TrackerManager {

    private static final String TAG = "TrackerManager";
    private Activity mContext;
    private CameraGestureOverlayView mGestureView = null;
    /**
     * Listener given to the gesture view; initPreviewTracker hands it each newly built
     * FrameCallBack.
     */
    private CameraGestureOverlayViewListener mCameraGestureOverlayViewListener = new CameraGestureOverlayViewListener();
    private DrawTrackerDataView mDrawTrackerData = null;
   
    private CameraTrackingView mCameraTrackingView = null;
    private FrameCallBack mFrameCallback = null;
    private TrackerPreview mTrackerPreview = null;
    /**
     * Chooses between the two tracking paths; setTrackingObjForQualComm pushes it to every
     * collaborator that exists.
     */
    private boolean mTrackingObjForQualComm;

    private static final int CAMERA_VISUAL_ANGLE = 78 ;
    private static final int MSG_CODE_STOP_AUTO_TRACKER = 1;
    private static final int MSG_CODE_MISS_TRACKER = 2;
    
    /**
     * Vertical band limits in screen pixels, set by setRotateLimit; they stay zero until it runs.
     */
    private int TOP_LIMITED = 0;
    private int BOTTOM_LIMITED = 0;
    private int CENTER_LIMITED = 0;
    private int PRE_DEGREE_TO_PX = 0;
    private int layout_top = 0;
    
    private int mZoomValue = 0;
    private static final int ZOOM_MAX_RATIO = 8;
    /**
     * Multipliers per zoom index, capped at ZOOM_MAX_RATIO; mCurZoomRatios holds the entry for the
     * current index.
     */
    private float[] mZoomRatios = null;
    private float mCurZoomRatios = 0.0f;
    private boolean mbFront = false;

    private boolean startDectedRotate = false;
    /**
     * Set when a rotation's timeout finds the box still past that limit. While set, rotation in
     * that direction is blocked until the box is inside both limits again or stopObjectTracker
     * runs.
     */
    private boolean mOvertopTop  = false;
    private boolean mOvertopBottom  = false;
    private final int FRONT_ROTATE = 1 ;
    private final int BACK_ROTATE = 0 ;
    /**
     * Direction of the rotation last started here: FRONT_ROTATE, BACK_ROTATE, or -1 when none is
     * running.
     */
    private int mRotateDect = -1;
    /**
     * Last tracked box shifted down by layout_top; trackerDetection, stopTrackerAuto and the
     * timeout handler all read it.
     */
    private Rect mCurTrackerRect = new Rect() ;

    private static final int STOP_AUTO_TRACKER_TIME_OUT = 3000;

    private boolean mTracking;

    private boolean mTrackFuntionNoUse;
    
    public TrackerManager(Activity context , boolean trackingObjForQualComm) {
        mContext = context;
        mTrackingObjForQualComm = trackingObjForQualComm;
    }

    /**
     * The data view is attached to the tracking view only when the new flag is true; then the flag
     * is pushed to all collaborators.
     */
    public void setTrackingEnableForQualComm(boolean qualComm) {
        mTrackingObjForQualComm = qualComm;
        if (mTrackingObjForQualComm && mCameraTrackingView != null) {
            mCameraTrackingView.setCameraDrawTrackerData(mDrawTrackerData);
        }
        setTrackingObjForQualComm();
    }

    /**
     * The frame tracker and any rotation are stopped only if tracking had started. The timers,
     * gesture and overtop flags are reset regardless, so the next tracking run may rotate both
     * ways.
     */
    public void stopObjectTracker() {
        Log.v(TAG, "stopObjectTracker()" ) ;
        if (mFrameCallback != null && mFrameCallback.getObjectTrackerStarted()) {
            mFrameCallback.stopObjectTracker();

            if(ActivityBase.mRotateCameraAuto){
                RotationUtils.stopRotate();
            }
        }
        mHandler.removeMessages(MSG_CODE_MISS_TRACKER);
        mHandler.removeMessages(MSG_CODE_STOP_AUTO_TRACKER);
        if (mGestureView != null) {
            mGestureView.cancelTracking();
        }
        mOvertopTop = false ;
        mOvertopBottom = false ;
        startDectedRotate = false ;
    }


    public boolean isObjectTrakerStarted() {
        return mFrameCallback != null && mFrameCallback.getObjectTrackerStarted();
    }

    public void startObjectTracker() {
        if (mFrameCallback != null) {
            mFrameCallback.startObjectTracker();
        }
    }

    public void setObjectTrackerListener(FrameCallBack.ObjectTrackerListener listener) {
        if (mFrameCallback != null) {
            mFrameCallback.setObjectTrackerListener(listener);
        }
    }

    /**
     * Stops first so the timers and rotation end, then drops the callback; start and listener
     * calls do nothing until initPreviewTracker builds a new one.
     */
    public void releaseObjectTracker() {
        Log.v(TAG, "releaseObjectTracker" ) ;
        stopObjectTracker();
        if (mFrameCallback != null) {
            mFrameCallback.releaseObjectTracker();
            mFrameCallback = null;
        }
    }

    public void restTouchEvent(){
        if (mTrackingObjForQualComm && mCameraTrackingView != null) {
            mCameraTrackingView.resetTouchEvent();
        } else if (mGestureView != null) {
            mGestureView.resetTouchEvent();
        }
    }
    
    /**
     * Returns false and does nothing before initialize has set mDrawTrackerData. With
     * mTrackFuntionNoUse set, the stop still happens but the event is not forwarded. In the
     * mTrackingObjForQualComm path the tracking view sees the event first; the data view gets it
     * only when that view declines and mTracking is true.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        Log.v(TAG, "dispatchTouchEvent()") ;
        if (mDrawTrackerData != null) {
            // Without QualComm tracking any touch stops the running tracker; with it, only a
            // touch outside the tracked box does.
            if (!mTrackingObjForQualComm || !mDrawTrackerData.pointInLayout(ev)) {
                stopObjectTracker();
            }
            if (mTrackingObjForQualComm) {
                if (mCameraTrackingView != null && !mTrackFuntionNoUse) {
                    boolean handled = mCameraTrackingView.handleCameraGestureTouchEvent(ev);
                    ret = handled;
                    if (!handled && mTracking) {
                        ret = mDrawTrackerData.handleCameraGestureTouchEvent(ev);
                    }
                }
            } else {
                if (mGestureView != null && !mTrackFuntionNoUse) {
                    ret = mGestureView.handleCameraGestureTouchEvent(ev);
                }
            }
        }
        return ret;
    }

    public void setOrientation(int orientation) {
        if (mGestureView != null) {
            mGestureView.setOrientation(orientation);
        }

        if (mDrawTrackerData != null) {
            mDrawTrackerData.setOrientation(orientation);
        }
    }

    /**
     * Looks views up by id, so it needs the activity's layout already set; it ends by pushing the
     * current flag to every collaborator.
     */
    public void initialize() {
        mDrawTrackerData = (DrawTrackerDataView) mContext.findViewById(R.id.tracker_data_view);
        mTrackerPreview = (TrackerPreview) mContext.findViewById(R.id.tracker_preview);
        mDrawTrackerData.setTrackerPreview(mTrackerPreview);
        mGestureView = (CameraGestureOverlayView) mContext.findViewById(R.id.tracker_gesture_view);
        mGestureView.setCameraGestureListener(mCameraGestureOverlayViewListener);
        mGestureView.setGestureColor(Color.GREEN);
        mCameraTrackingView = (CameraTrackingView) mContext.findViewById(R.id.tracking_edit_view);
        if (mTrackingObjForQualComm) {  
            mCameraTrackingView.setCameraDrawTrackerData(mDrawTrackerData);
        }
        setTrackingObjForQualComm();
    }

    private void setTrackingObjForQualComm() {
        if (mDrawTrackerData != null) {
            mDrawTrackerData.setTrackingObjForQualComm(mTrackingObjForQualComm);
        }
        if (mFrameCallback != null) {
            mFrameCallback.setTrackingObjForQualComm(mTrackingObjForQualComm);
        }
        if (mGestureView != null) {
            mGestureView.setTrackingObjForQualComm(mTrackingObjForQualComm);
        }
        if (mTrackerPreview != null) {
            mTrackerPreview.setTrackingObjForQualComm(mTrackingObjForQualComm);
        }
    }

    /**
     * Each call with a non-null camera builds a new FrameCallBack and gives it to the gesture
     * listener; a null camera only updates the preview size.
     */
    public void initPreviewTracker(Camera.Size previewSize , Camera mCamera) {
        Log.v(TAG, "initPreviewTracker" + ",mFrameCallback:" + mFrameCallback + ",previewSize:" + previewSize.width
                + " x " + previewSize.height);
        if (mTrackerPreview != null) {
            mTrackerPreview.setSize(previewSize.width, previewSize.height);
        }
        if (mCamera != null) {
            mFrameCallback = new FrameCallBack(mDrawTrackerData , mCamera, previewSize , mTrackerPreview);
            mFrameCallback.setTrackingObjForQualComm(mTrackingObjForQualComm);
            mCameraGestureOverlayViewListener.setFrameCallBack(mFrameCallback);
        }
    }

    public void setSize(Camera.Size previewSize) {
        if (mTrackerPreview != null) {
            mTrackerPreview.setSize(previewSize.width, previewSize.height);
        }
    }

    /**
     * These setters dereference the views directly, so initialize must have run first.
     */
    public void setCameraTrackingObjListener(CameraGestureOverlayView.CameraTrackingObjListener listener) {
        mGestureView.setCameraTrackingObjListener(listener);
        if (mTrackingObjForQualComm) {
            mDrawTrackerData.setCameraTrackingObjListener(listener);
            mCameraTrackingView.setCameraTrackingObjListener(listener);
        }
    }

    public void setTrackingObjUpRectConvertListener(DrawTrackerDataView.TrackingObjUpRectConvertListener listener) {
        mDrawTrackerData.setTrackingObjUpRectConvertListener(listener);
    }

    public void setTrackingObjRect(Rect rect) {
        if (mDrawTrackerData != null) {
            mDrawTrackerData.setTrackingObjRect(rect);
        }
    }

    public void setTrackingFlag(boolean tracking) {
        mTracking = tracking;
        if (mDrawTrackerData != null) {
            mDrawTrackerData.setTrackingFlag(tracking);
        }
    }

    public void setFront(boolean front) {
        mbFront = front ;
    }

    /**
     * In the mTrackingObjForQualComm path this is the data view's flag; otherwise it is whether
     * the frame tracker has started.
     */
    public boolean getTrackingFlag() {
        return mTrackingObjForQualComm && mDrawTrackerData != null ? mDrawTrackerData.getTrackingFlag() : isObjectTrakerStarted();
    }

    public void setUiListener(CameraUIManager.CameraUIListener cameraUIListener) {
        if (mDrawTrackerData != null) {
            mDrawTrackerData.setUiListener(cameraUIListener);
        }
    }

    public void setDisplayOrientation(int displayOrientation) {
        if (mDrawTrackerData != null) {
            mDrawTrackerData.setDisplayOrientation(displayOrientation);
        }
    }
    
    public void setLayoutLeftAndTop(int l, int t){
        if (mGestureView != null) {
            mGestureView.setLayoutLeftAndTop(l, t);
        }
    }

    public void onDestroy(){
        if (mGestureView != null) {
            mGestureView.release();
            mGestureView = null;
        }
        mCameraGestureOverlayViewListener = null;
    }

    /**
     * Clears the data view's flag directly, not through setTrackingFlag, so mTracking keeps its
     * last value.
     */
    public void onPause() {
        releaseObjectTracker();
        if (mDrawTrackerData != null) {
            mDrawTrackerData.setTrackingFlag(false);
        }
    }

    /**
     * The limits sit at one third and two thirds of the span. Example: top 100, bottom 880 gives
     * TOP_LIMITED (200+880)/3=360, BOTTOM_LIMITED (1760+100)/3=620, CENTER_LIMITED 490.
     * PRE_DEGREE_TO_PX is 780/78=10 pixels per degree over the 78-degree view angle. All divisions
     * truncate.
     */
    public void setRotateLimit(int top, int bottom) {
        TOP_LIMITED = (2 * top + bottom) / 3;
        BOTTOM_LIMITED = (2 * bottom + top) / 3;
        CENTER_LIMITED = (TOP_LIMITED + BOTTOM_LIMITED) / 2;
        PRE_DEGREE_TO_PX = (bottom - top) / CAMERA_VISUAL_ANGLE;
        layout_top = top;
    }

    /**
     * Index into the table from setZoomRatios; the looked-up ratio chooses the rotation speed in
     * trackerDetection.
     */
    public void setZoomValue(int values) {
        Log.v(TAG, "setZoomValue(),value:" + values);
        if (mZoomValue != values) {
            mZoomValue = values;
            mCurZoomRatios = mZoomRatios[mZoomValue];
        }
    }

    /**
     * Converts hundredths to multipliers and caps them, so [100, 250, 1000] becomes [1.0, 2.5,
     * 8.0]. A null list keeps the previous table.
     */
    public void setZoomRatios(List<Integer> ratios) {
        if (ratios != null) {
            float[] zoomRatios = new float[ratios.size()];
            for (int i = 0; i < zoomRatios.length; ++i) {
                zoomRatios[i] = ratios.get(i) / 100.0f;
                if (zoomRatios[i] - ZOOM_MAX_RATIO > 0.0f) {
                    zoomRatios[i] = ZOOM_MAX_RATIO;
                }
            }
            mZoomRatios = zoomRatios;
        }
    }

    public void setRotateStart(boolean value) {
        startDectedRotate = value;
    }

    /**
     * Runs the same checks as the MSG_CODE_STOP_AUTO_TRACKER case on demand: a rotation whose box
     * is still beyond its limit is stopped, and that direction is blocked.
     */
    public void stopTrackerAuto() {
        if (mRotateDect == FRONT_ROTATE) {
            if (mCurTrackerRect.top < TOP_LIMITED) {
                RotationUtils.stopRotate();
                mOvertopTop = true;
            }
        }
        if (mRotateDect == BACK_ROTATE) {
            if (mCurTrackerRect.bottom > BOTTOM_LIMITED) {
                RotationUtils.stopRotate();
                mOvertopBottom = true;
            }
        }
    }

    /**
     * Does nothing unless auto rotation is on. The box is shifted by layout_top so it shares the
     * limits' coordinates.
     */
    public void trackerDetection(Rect mRect) {
        if(ActivityBase.mRotateCameraAuto){
            mCurTrackerRect.set(mRect.left, mRect.top + layout_top, mRect.right, mRect.bottom + layout_top);

            // A box crossing both limits is too tall to centre by rotating, so rotation stops and
            // the miss timer is armed to stop it again after 3 seconds.
            if (mCurTrackerRect.top < TOP_LIMITED && mCurTrackerRect.bottom > BOTTOM_LIMITED) {
                startDectedRotate = false;
                RotationUtils.stopRotate();
                if (!mHandler.hasMessages(MSG_CODE_MISS_TRACKER)) {
                    mHandler.sendEmptyMessageDelayed(MSG_CODE_MISS_TRACKER, STOP_AUTO_TRACKER_TIME_OUT);
                }
            } else {
                // Only a box with positive width and height can steer; an empty or inverted box is
                // treated as lost in the else branch.
                if (mCurTrackerRect.right - mCurTrackerRect.left > 0 && mCurTrackerRect.bottom - mCurTrackerRect.top > 0) {
                    if (mHandler.hasMessages(MSG_CODE_MISS_TRACKER)) {
                        mHandler.removeMessages(MSG_CODE_MISS_TRACKER);
                    }
                
                    // To start, the box must lie half its height beyond a limit. Degrees are the
                    // centre's distance from CENTER_LIMITED divided by PRE_DEGREE_TO_PX; with the
                    // limits above, centreY 300 gives |300-490|/10 = 19 degrees. Speed is 4 above
                    // 3x zoom, otherwise 3, and mbFront flips the direction.
                    int centerY = (mCurTrackerRect.bottom + mCurTrackerRect.top) / 2;
                    if (mCurTrackerRect.top < TOP_LIMITED - mCurTrackerRect.height()/2 && !mOvertopTop) {
                        if (mRotateDect == BACK_ROTATE) {
                            RotationUtils.stopRotate();
                        }
                        RotationUtils.startRotationBlock(RotationUtils.ROTATION_MODE_DEFAULT,
                                mbFront ? RotationUtils.ROTATION_DIRECTION_TO_BACK : RotationUtils.ROTATION_DIRECTION_TO_FRONT,
                                Math.abs(centerY - CENTER_LIMITED) / PRE_DEGREE_TO_PX,
                                mCurZoomRatios > 3 ? RotationUtils.ROTATION_SPEED_SPEED_4 : RotationUtils.ROTATION_SPEED_SPEED_3,
                                RotationUtils.ROTATION_ENABLE);
                        mRotateDect = FRONT_ROTATE;
                        // Armed only if not already pending, so later frames do not push the
                        // timeout back.
                        if (!mHandler.hasMessages(MSG_CODE_STOP_AUTO_TRACKER)) {
                            mHandler.sendEmptyMessageDelayed(MSG_CODE_STOP_AUTO_TRACKER, STOP_AUTO_TRACKER_TIME_OUT);
                        }
                    }

                    // Mirror of the top case: a box low in the band rotates the other way and
                    // first stops a running front rotation.
                    if (mCurTrackerRect.bottom > BOTTOM_LIMITED + mCurTrackerRect.height()/2 && !mOvertopBottom) {
                        if (mRotateDect == FRONT_ROTATE) {
                            RotationUtils.stopRotate();
                        }
                        RotationUtils.startRotationBlock(RotationUtils.ROTATION_MODE_DEFAULT,
                                mbFront ? RotationUtils.ROTATION_DIRECTION_TO_FRONT : RotationUtils.ROTATION_DIRECTION_TO_BACK,
                                Math.abs(centerY - CENTER_LIMITED) / PRE_DEGREE_TO_PX,
                                mCurZoomRatios > 3 ? RotationUtils.ROTATION_SPEED_SPEED_4 : RotationUtils.ROTATION_SPEED_SPEED_3,
                                RotationUtils.ROTATION_ENABLE);
                        mRotateDect = BACK_ROTATE;
                        if(!mHandler.hasMessages(MSG_CODE_STOP_AUTO_TRACKER)){
                            mHandler.sendEmptyMessageDelayed(MSG_CODE_STOP_AUTO_TRACKER, STOP_AUTO_TRACKER_TIME_OUT);
                        }
                    }

                    // A box strictly inside both limits clears the blocks so either direction may
                    // rotate again.
                    if (mCurTrackerRect.top > TOP_LIMITED && mCurTrackerRect.bottom < BOTTOM_LIMITED) {
                        mOvertopTop = false ;
                        mOvertopBottom = false ;
                    }
                
                    // A rotation ends as soon as the box centre crosses the centre line in the
                    // direction it was moving. With CENTER_LIMITED 490, a back rotation stops once
                    // centreY drops below 490.
                    if (mRotateDect == BACK_ROTATE && centerY < CENTER_LIMITED) {
                        RotationUtils.stopRotate();
                        mRotateDect = -1;
                        mHandler.removeMessages(MSG_CODE_STOP_AUTO_TRACKER);
                    }
                    if (mRotateDect == FRONT_ROTATE && centerY > CENTER_LIMITED) {
                        RotationUtils.stopRotate();
                        mRotateDect = -1;
                        mHandler.removeMessages(MSG_CODE_STOP_AUTO_TRACKER);
                    }
                } else {
                    startDectedRotate = false;
                    RotationUtils.stopRotate();
                    if (!mHandler.hasMessages(MSG_CODE_MISS_TRACKER)) {
                        mHandler.sendEmptyMessageDelayed(MSG_CODE_MISS_TRACKER, STOP_AUTO_TRACKER_TIME_OUT);
                    }
                }
            }
        }
    }

    /**
     * Only a rect with zero width and zero height counts as lost; it arms the miss timer once, and
     * any other rect cancels it.
     */
    public void setTrackingRectEnable(Rect trakerRect) {
        if (trakerRect.width() == 0 && trakerRect.height() == 0) {
            if(!mHandler.hasMessages(MSG_CODE_MISS_TRACKER)){
                mHandler.sendEmptyMessageDelayed(MSG_CODE_MISS_TRACKER, STOP_AUTO_TRACKER_TIME_OUT) ;
            }
        } else {
            if(mHandler.hasMessages(MSG_CODE_MISS_TRACKER)){
                mHandler.removeMessages(MSG_CODE_MISS_TRACKER);
            }
        } 
    }

    public void setTraceFuntionNouse(boolean trackFuntionNouse) {
        mTrackFuntionNoUse = trackFuntionNouse;
    }
    
    /**
     * The no-argument Handler binds to the Looper of the thread constructing this object, so both
     * timers fire on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Runs 3 seconds after a rotation started. If the box is still past the limit it
                // moved away from, rotation stops and that direction is blocked.
                case MSG_CODE_STOP_AUTO_TRACKER:
                    Log.v(TAG , "MSG_CODE_STOP_AUTO_TRACKER");
                    if (mRotateDect == FRONT_ROTATE) {
                        if (mCurTrackerRect.top < TOP_LIMITED) {
                            RotationUtils.stopRotate();
                            mOvertopTop = true;
                        }
                    }
                    if (mRotateDect == BACK_ROTATE) {
                        if (mCurTrackerRect.bottom > BOTTOM_LIMITED) {
                            RotationUtils.stopRotate();
                            mOvertopBottom = true;
                        }
                    }
                    break;
                // The box has been missing or too tall for 3 seconds, so any rotation is stopped.
                case MSG_CODE_MISS_TRACKER:
                    RotationUtils.stopRotate();
                    break;
                    
            }
        }
    };

}
