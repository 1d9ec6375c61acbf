/*
 * Turns a drawn gesture or a tap into object-tracker input through a FrameCallBack set by
 * setFrameCallBack; neither handler acts while that callback is null. onGesturePerformed copies
 * the gesture's bounding box into the callback's InputStruct, marks it as a fresh, untrained
 * detection and writes it back. It then starts the tracker when the view is not moving and no
 * tracker is running. onGestureSingleTapUp stops a running tracker when the tap lands inside the
 * first tracked object's box.
 */
package com.oppo.camera.tracker;

import android.gesture.Gesture;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

public class CameraGestureOverlayViewListener implements CameraGestureOverlayView.CameraGestureListener {
    private static final String TAG = "CameraGestureOverlayViewListener";
    private FrameCallBack mFrameCallback = null;

    public void setFrameCallBack(FrameCallBack callBack) {
        this.mFrameCallback = callBack;
    }

    @Override
    public Rect onGesturePerformed(CameraGestureOverlayView view, Gesture gesture, boolean isMoving, boolean needDetecte) {
        Log.v(TAG, "onGesturePerformed(), needDetecte: " + needDetecte + ",trackingQual:" + isMoving);
        // Null is returned when there is no callback, when detection is not requested, and further
        // down when the gesture itself is null.
        if (this.mFrameCallback == null || !needDetecte) {
            return null;
        }
        InputStruct inputStruct = this.mFrameCallback.getInputStruct();
        if (gesture != null) {
            // The float bounding box is truncated by the int casts, so a left edge of 10.7 becomes
            // 10.
            Rect detectRect = new Rect((int) gesture.getBoundingBox().left, (int) gesture.getBoundingBox().top, (int) gesture.getBoundingBox().right, (int) gesture.getBoundingBox().bottom);
            if (inputStruct != null) {
                inputStruct.inputBounds = detectRect;
                // A box under 10 px on either side, for example 8x40 from a near-tap stroke,
                // switches to automatic sizing; 10x10 keeps the drawn size.
                if (detectRect.width() < 10 || detectRect.height() < 10) {
                    inputStruct.useAutoSize = true;
                } else {
                    inputStruct.useAutoSize = false;
                }
                // Written back through setInputStruct so the callback holds the new bounds and
                // flags.
                inputStruct.objectTrained = false;
                inputStruct.gestureDetected = true;
                this.mFrameCallback.setInputStruct(inputStruct);
            }
            Log.i(TAG, "onGesturePerformed bounds:" + detectRect);
            // The caller gets its own Rect, so changing it leaves inputBounds untouched.
            Rect convertedRect = new Rect(detectRect);
            Log.i(TAG, "onGesturePerformed convertedRect:" + convertedRect);
            if (!isMoving && !this.mFrameCallback.getObjectTrackerStarted()) {
                this.mFrameCallback.startObjectTracker();
            }
            return convertedRect;
        }
        return null;
    }

    @Override
    public void onGestureSingleTapUp(MotionEvent event) {
        Log.v(TAG, "onGestureSingleTapUp()");
        if (this.mFrameCallback != null && this.mFrameCallback.getObjectTrackerStarted()) {
            InputStruct inputStruct = this.mFrameCallback.getInputStruct();
            // Touch coordinates are truncated to int, and only the first tracked object is tested.
            if (inputStruct != null && inputStruct.trackedObjects != null && inputStruct.trackedObjects.size() > 0 && inputStruct.trackedObjects.get(0).boundingBox.contains((int) event.getX(), (int) event.getY())) {
                this.mFrameCallback.stopObjectTracker();
            }
        }
    }
}
