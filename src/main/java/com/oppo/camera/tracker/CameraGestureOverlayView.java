package com.oppo.camera.tracker;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Lets the user mark an object on the preview, with a stroke around it or a box between two
 * fingers. The touches come from TrackerManager in window coordinates; setLayoutLeftAndTop gives
 * where this view starts. The finished mark goes to the CameraGestureListener as a gesture, and
 * the box it returns is drawn while the mark is being made.
 */
public class CameraGestureOverlayView extends GestureOverlayView {
    private static final String TAG = "CameraGestureOverlayView";

    public interface CameraGestureListener {
        /**
         * @param isMoving    true while the finger is still down
         * @param needDetect  false when the tracker should not take the mark
         * @return the box to track, or null
         */
        public Rect onGesturePerformed(CameraGestureOverlayView view, Gesture gesture, boolean isMoving,
                boolean needDetect);

        public void onGestureSingleTapUp(MotionEvent event);
    }

    public interface CameraTrackingObjListener {
        /**
         * Receives a marked box in view coordinates.
         */
        public void trackingRectConvert(Rect rect);
    }

    private CameraGestureListener mCameraGestureListener = null;
    private CameraTrackingObjListener mCameraTrackingObjListener = null;
    private final ArrayList<GesturePoint> mPoints = new ArrayList<GesturePoint>();
    private final Rect mMarkRect = new Rect();
    private final Paint mPaint = new Paint();
    private final int mTouchSlop;
    private boolean mTrackingObjForQualComm;
    private boolean mMarking = false;
    private boolean mTwoFingers = false;
    private int mOrientation;
    private int mLayoutLeft = 0;
    private int mLayoutTop = 0;

    public CameraGestureOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5.0f);
        setWillNotDraw(false);
    }

    public void setCameraGestureListener(CameraGestureListener listener) {
        mCameraGestureListener = listener;
    }

    public void setCameraTrackingObjListener(CameraTrackingObjListener listener) {
        mCameraTrackingObjListener = listener;
    }

    public void setTrackingObjForQualComm(boolean qualComm) {
        mTrackingObjForQualComm = qualComm;
    }

    /**
     * The device orientation in degrees (not the gesture orientation of the base view).
     */
    @Override
    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void setLayoutLeftAndTop(int left, int top) {
        mLayoutLeft = left;
        mLayoutTop = top;
    }

    /**
     * Touches reach this view only through handleCameraGestureTouchEvent, so the base view does
     * not take them from the window as well.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * @return true once the touch has become a mark (a stroke past the touch slop, or a second
     *         finger); a tap stays unhandled so it still reaches touch focus.
     */
    public boolean handleCameraGestureTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mCameraGestureListener == null) {
            return false;
        }
        float x = ev.getX() - mLayoutLeft;
        float y = ev.getY() - mLayoutTop;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPoints.clear();
                mMarking = false;
                mTwoFingers = false;
                mPoints.add(new GesturePoint(x, y, ev.getEventTime()));
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (ev.getPointerCount() == 2) {
                    mTwoFingers = true;
                    mMarking = true;
                    setTwoFingerPoints(ev);
                    performGesture(true);
                }
                return mMarking;
            case MotionEvent.ACTION_MOVE:
                if (mTwoFingers && ev.getPointerCount() >= 2) {
                    setTwoFingerPoints(ev);
                } else if (!mTwoFingers && !mPoints.isEmpty()) {
                    mPoints.add(new GesturePoint(x, y, ev.getEventTime()));
                    GesturePoint start = mPoints.get(0);
                    if (Math.hypot(x - start.x, y - start.y) > mTouchSlop) {
                        mMarking = true;
                    }
                }
                if (mMarking) {
                    performGesture(true);
                }
                return mMarking;
            case MotionEvent.ACTION_POINTER_UP:
                // The box keeps the corners it had when a finger lifted; the last lift ends it.
                return mMarking;
            case MotionEvent.ACTION_UP:
                boolean marked = mMarking;
                if (marked && !mPoints.isEmpty()) {
                    performGesture(false);
                } else if (!marked) {
                    mCameraGestureListener.onGestureSingleTapUp(ev);
                }
                mPoints.clear();
                mMarking = false;
                mTwoFingers = false;
                return marked;
            case MotionEvent.ACTION_CANCEL:
                cancelTracking();
                return false;
            default:
                return false;
        }
    }

    /** The two finger positions stand as opposite corners of the box. */
    private void setTwoFingerPoints(MotionEvent ev) {
        mPoints.clear();
        for (int i = 0; i < 2; i++) {
            mPoints.add(new GesturePoint(ev.getX(i) - mLayoutLeft, ev.getY(i) - mLayoutTop, ev.getEventTime()));
        }
    }

    private void performGesture(boolean isMoving) {
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(new ArrayList<GesturePoint>(mPoints)));
        Rect rect = mCameraGestureListener.onGesturePerformed(this, gesture, isMoving, !mTrackingObjForQualComm);
        Log.v(TAG, "performGesture(), isMoving: " + isMoving + ", rect: " + rect);
        if (isMoving && rect != null) {
            mMarkRect.set(rect);
        } else {
            mMarkRect.setEmpty();
        }
        if (!isMoving && rect != null && mCameraTrackingObjListener != null) {
            mCameraTrackingObjListener.trackingRectConvert(rect);
        }
        invalidate();
    }

    /**
     * Drops the mark being drawn; a stroke still under the finger goes on.
     */
    public void cancelTracking() {
        mMarkRect.setEmpty();
        invalidate();
    }

    /**
     * Drops the mark under way, as CameraTrackingView drops its box: the rest of the touch marks
     * nothing.
     */
    public void resetTouchEvent() {
        mPoints.clear();
        mMarking = false;
        mTwoFingers = false;
        cancelTracking();
    }

    public void release() {
        cancelTracking();
        mPoints.clear();
        mCameraGestureListener = null;
        mCameraTrackingObjListener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mMarkRect.isEmpty()) {
            mPaint.setColor(getGestureColor());
            canvas.drawRect(mMarkRect, mPaint);
        }
    }
}
