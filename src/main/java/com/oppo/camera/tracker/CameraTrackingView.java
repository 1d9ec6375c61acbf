/*
 * Detects a two-finger tap and turns the two touch-down points into a tracking rectangle. While
 * the view is enabled, handleCameraGestureTouchEvent forwards events to handleTouchEvent. That
 * method stores the first finger on ACTION_DOWN and the second on ACTION_POINTER_DOWN. On
 * ACTION_POINTER_UP after a second finger, it builds the rectangle with spacingRect, passes it to
 * the CameraTrackingObjListener and resets the drawer's move edges. isDoubleTouch carries that
 * outcome to the following ACTION_UP, so that event is also reported as consumed.
 */
package com.oppo.camera.tracker;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.oppo.camera.R;

public class CameraTrackingView extends FullscreenToolView {
    private static final int MIN_TRACKING_TOUCH_WIDTH_HEIGHT = 2;
    private static final int MOVE_BLOCK = 16;
    private static final int MOVE_BOTTOM = 8;
    private static final int MOVE_LEFT = 1;
    private static final int MOVE_RIGHT = 4;
    private static final int MOVE_TOP = 2;
    private static final String TAG = "CameraTrackingView";
    int DoubleTouch = 2;
    int NONE = 0;
    int TOUCHDOWN = 1;
    private CameraGestureOverlayView.CameraTrackingObjListener mCameraTrackingObjListener = null;
    private Context mContext = null;
    private int mDoubleTouchGap;
    private DrawTrackerDataView mDrawTrackerData = null;
    float mLastX0;
    float mLastX1;
    float mLastY0;
    float mLastY1;
    int mode = -1;
    boolean isDoubleTouch = false;

    public CameraTrackingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Minimum side length in pixels that spacingRect enforces on the rectangle.
        this.mDoubleTouchGap = this.mContext.getResources().getDimensionPixelSize(R.dimen.tracking_doubletouch_gap);
    }

    public void setCameraTrackingObjListener(CameraGestureOverlayView.CameraTrackingObjListener listener) {
        this.mCameraTrackingObjListener = listener;
    }

    /**
     * Returns true for pointer-down, for unlisted actions and for the two events that end a
     * two-finger tap; plain down, move, an ordinary up, and a pointer-up without a prior second
     * finger return false.
     */
    private boolean handleTouchEvent(MotionEvent ev) {
        ev.getX();
        ev.getY();
        boolean doubleTouch = false;
        Log.v(TAG, "handleTouchEvent(), Action: " + ev.getAction());
        // The mask strips the pointer index, so a second finger arrives as ACTION_POINTER_DOWN.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.mode = this.TOUCHDOWN;
                this.mLastX0 = ev.getX(0);
                this.mLastY0 = ev.getY(0);
                Log.i(TAG, "onTouchEvent ACTION_DOWN mLastX1:" + this.mLastX1 + ",mLastY1:" + this.mLastY1);
                break;
            case MotionEvent.ACTION_UP:
                // Clearing the flag here means only the ACTION_UP that directly follows a
                // two-finger tap is consumed, not later single taps.
                if (this.isDoubleTouch) {
                    doubleTouch = true;
                    this.isDoubleTouch = false;
                    Log.i(TAG, "handleTouchEvent ACTION_UP isDoubleTouch true");
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i(TAG, "onTouchEvent ACTION_MOVE");
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Index 1 is read each time, so a third finger going down overwrites the stored
                // second point with index 1's position.
                this.mode = this.DoubleTouch;
                this.mLastX1 = ev.getX(1);
                this.mLastY1 = ev.getY(1);
                Log.i(TAG, "onTouchEvent ACTION_POINTER_DOWN mLastX1:" + this.mLastX1 + ",mLastY1:" + this.mLastY1);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // mode stays DoubleTouch until the next ACTION_DOWN or resetTouchEvent, so any
                // further pointer-up in the same gesture also builds a rectangle.
                if (this.mode == this.DoubleTouch) {
                    Rect rect = spacingRect(ev);
                    if (this.mCameraTrackingObjListener != null) {
                        this.mCameraTrackingObjListener.trackingRectConvert(rect);
                    }
                    if (this.mDrawTrackerData != null) {
                        this.mDrawTrackerData.resetMoveEdges();
                    }
                    this.isDoubleTouch = true;
                    doubleTouch = true;
                    Log.i(TAG, "onTouchEvent is  doubleTouch,so processed");
                    break;
                }
                Log.i(TAG, "onTouchEvent is not doubleTouch,so return false");
                return false;
            default:
                return true;
        }
        return doubleTouch;
    }

    public boolean handleCameraGestureTouchEvent(MotionEvent ev) {
        ev.getX();
        ev.getY();
        Log.i(TAG, "handleCameraGestureTouchEvent");
        if (isEnabled()) {
            return handleTouchEvent(ev);
        }
        return false;
    }

    /**
     * -1 matches none of the mode constants, so a later ACTION_POINTER_UP returns false until
     * ACTION_POINTER_DOWN sets DoubleTouch again.
     */
    public void resetTouchEvent() {
        this.mode = -1;
    }

    /**
     * Builds the rectangle from the stored touch-down points, not from where the fingers lift. For
     * example, fingers at (100,500) and (300,520), a 120 px settings panel, no full screen and a
     * gap of 40 give width 200 and height 20, padded to 60; top 500-120=380; result
     * Rect(100,380,300,440).
     */
    private Rect spacingRect(MotionEvent event) {
        float reactW = Math.abs(this.mLastX0 - this.mLastX1);
        float reactH = Math.abs(this.mLastY0 - this.mLastY1);
        int reactX = (int) Math.min(this.mLastX0, this.mLastX1);
        int reactY = (int) Math.min(this.mLastY0, this.mLastY1);
        int rectW = (int) reactW;
        int rectH = (int) reactH;
        int settingsLayoutHeight = this.mContext.getResources().getDimensionPixelSize(R.dimen.menu_settings_panel_layout_height);
        // isFullScreen comes from FullscreenToolView; in full screen there is no panel offset to
        // remove.
        if (this.isFullScreen) {
            settingsLayoutHeight = 0;
        }
        reactY -= settingsLayoutHeight;
        // Touches over the settings panel would otherwise give a negative top, so it is clamped to
        // 0.
        if (reactY < 0) {
            reactY = 0;
        }
        // The gap is added, not used as a floor: a width of 5 with a gap of 40 becomes 45.
        if (rectW < this.mDoubleTouchGap) {
            rectW += this.mDoubleTouchGap;
        }
        if (rectH < this.mDoubleTouchGap) {
            rectH += this.mDoubleTouchGap;
        }
        Rect rect = new Rect(reactX, reactY, reactX + rectW, reactY + rectH);
        Log.i(TAG, "spacingRect rect:" + rect);
        return rect;
    }

    public void setCameraDrawTrackerData(DrawTrackerDataView mDrawTrackerData) {
        this.mDrawTrackerData = mDrawTrackerData;
    }
}
