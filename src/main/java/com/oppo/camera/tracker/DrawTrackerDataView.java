/*
 * Draws object-tracking overlays on a camera preview and lets the user drag or resize one tracking
 * rectangle. The mTrackingObjForQualComm flag chooses the mode. When it is off, onDraw draws
 * dashed corner brackets for each TrackedObject in the public objects list. When it is on, onDraw
 * draws a single rectangle held in mDisplayBounds, with edge arrows and corner marks.
 * setTrackingObjRect maps camera rects into view space with a matrix built from the UI listener's
 * mirror flag and the display orientation, so setUiListener and setDisplayOrientation must be
 * called first. Touches from handleCameraGestureTouchEvent pick edges on down, move them on move,
 * and report the rect on up; rects arriving mid-drag are ignored.
 */
package com.oppo.camera.tracker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.oppo.camera.R;
import com.oppo.camera.Util;
import com.oppo.camera.ui.CameraUIManager;

import java.util.ArrayList;

import dalbefen.Lib.ObjectTrackerAPI;
import dalbefen.Lib.TrackedObject;

/**
 * A view to draw tracked objects
 */
public class DrawTrackerDataView extends FullscreenToolView {
    private static final String TAG = "DrawTrackerDataView";

    /**
     * Read on every onDraw while the flag is off; release clears the list and sets this field to
     * null.
     */
    public ArrayList<TrackedObject> objects = null;

    /**
     * Camera-to-view transform, rebuilt on each accepted setTrackingObjRect call; release sets it
     * to null, and setTrackingObjRect recreates it when needed.
     */
    private Matrix mMatrix = new Matrix();
    /**
     * Last accepted rect in camera coordinates; onDraw skips the tracking rectangle while its left
     * or right equals -1000.
     */
    private Rect mRect = new Rect();
    /**
     * Tracking rect in view coordinates; moveEdges edits it in place during a drag, and
     * setTrackingObjRect replaces it with a new object.
     */
    private RectF mDisplayBounds = new RectF();
    private int mDisplayOrientation;
    private Paint mPaintGray;
    private Paint mPaintYellow;
    private Drawable mDrawableFocusing;
    private Drawable mDrawableFocused;
    private Drawable mDrawableFocusFailed;
    private Drawable mFaceIndicator;
    private boolean mTracking;
    /**
     * Set on ACTION_UP and cleared when the handler processes MSG_REDRAW_FRAME, which the next
     * accepted setTrackingObjRect queues; while it is true, onDraw hides the rectangle.
     */
    private boolean isTouchUpFirstFrame = false;
    private static final int MSG_REDRAW_FRAME = 1;
    private int mOrientation;
    private boolean mTrackingObjForQualComm;
    // need to resize the current frame
    private float lastX;
    private float lastY;
    /**
     * Bit set of MOVE_* flags for the current drag; 0 means nothing is grabbed, so
     * setTrackingObjRect accepts new rects.
     */
    private int movingEdges;
    private CameraUIManager.CameraUIListener mCameraUIListener = null;

    /**
     * Pixel distance from an edge within which a touch grabs that edge.
     */
    private static final int TOUCH_TOLERANCE = 50;

    /**
     * Each flag is a distinct bit, so a corner combines two of them, for example MOVE_LEFT |
     * MOVE_TOP = 3; MOVE_BLOCK (16) is only ever set alone.
     */
    private static final int MOVE_BLOCK = 1 << 4;
    private static final int MOVE_BOTTOM = 1 << 3;
    private static final int MOVE_RIGHT = 1 << 2;
    private static final int MOVE_TOP = 1 << 1;
    private static final int MOVE_LEFT = 1 << 0;

    /**
     * Numerator of the minimum edge spacing that moveEdges computes against the preview size.
     */
    private static final int MIN_TRACKINGTOUCH_WIDTH_HEIGHT = 2;
    private static final int SHADOW_ALPHA = 160;
    private TrackerPreview mTrackerPreview = null;
    private Context mContext = null;

    private final Drawable mArrowLand;
    private final Drawable mArrowPort;
    private final Drawable mLeftTop;
    private final Drawable mLeftBottom;
    private final Drawable mRightTop;
    private final Drawable mRightBottom;
    private final int indicatorSize;

    public DrawTrackerDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPaintGray = new Paint();
        mPaintGray.setStyle(Paint.Style.STROKE);
        mPaintGray.setColor(Color.GRAY);
        mPaintGray.setStrokeWidth(5.0f);
        mPaintGray.setAntiAlias(true);

        mPaintYellow = new Paint();
        mPaintYellow.setStyle(Paint.Style.STROKE);
        mPaintYellow.setColor(Color.YELLOW);
        mPaintYellow.setStrokeWidth(5.0f);
        mPaintYellow.setAntiAlias(true);

        mDrawableFocusing = getResources().getDrawable(R.drawable.icon_face_detecte);
        mDrawableFocused = getResources().getDrawable(R.drawable.ic_focus_face_focused);
        mDrawableFocusFailed = getResources().getDrawable(R.drawable.ic_focus_failed);
        // Starts as the focusing drawable.
        mFaceIndicator = mDrawableFocusing;

        mArrowLand = getResources().getDrawable(R.drawable.oppo_crop_arrow_land);
        mArrowPort = getResources().getDrawable(R.drawable.oppo_crop_arrow_port);
        mLeftTop = getResources().getDrawable(R.drawable.oppo_crop_left_top);
        mLeftBottom = getResources().getDrawable(R.drawable.oppo_crop_left_bottom);
        mRightTop = getResources().getDrawable(R.drawable.oppo_crop_right_top);
        mRightBottom = getResources().getDrawable(R.drawable.oppo_crop_right_bottom);
        indicatorSize = (int) getResources().getDimension(R.dimen.tracking_indicator_size);
        getResources().getColor(R.color.opaque_tracking);
    }

    /**
     * Receives the view-space rect on ACTION_UP; it must be set before the first touch-up.
     */
    private CameraGestureOverlayView.CameraTrackingObjListener  mCameraTrackingObjListener = null;

    /**
     * interface used to change the trackedobject Rect from androidUI to
     * cameraDeviceCoord.
     */
    public interface TrackingObjUpRectConvertListener {
        /**
         * onDraw calls this with the tracking rect in view coordinates on every tracked frame and
         * ignores the returned Rect.
         */
        public Rect trackingObjUpRectConvert(Rect rect);
        /**
         * Called at the start of each frame that draws the tracking rectangle.
         */
        public void clearFocusView();
    }

    private TrackingObjUpRectConvertListener mTrackingObjUpRectConvertListener = null;
    /**
     * A no-argument Handler binds to the constructing thread's looper, so the flag is cleared
     * later on that thread, not inside setTrackingObjRect.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REDRAW_FRAME:
                    isTouchUpFirstFrame = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * set trackListener
     *
     * @param listener
     */
    public void setCameraTrackingObjListener(CameraGestureOverlayView.CameraTrackingObjListener listener) {
        mCameraTrackingObjListener = listener;
    }

    /**
     * used for convert AndroidUI coord tO camera Device coord.
     *
     * @param tracker
     */
    public void setTrackerPreview(TrackerPreview tracker) {
        // convertOut reads this preview's width and scalingFactor.
        mTrackerPreview = tracker;
    }

    public void setTrackingObjUpRectConvertListener(TrackingObjUpRectConvertListener listener) {
        mTrackingObjUpRectConvertListener = listener;
    }

    /**
     * convert trackedObject Rect to a Rect from the camera device.
     *
     * @param rect
     * @return
     */
    private Rect convertOut(Rect rect) {

        // Swaps the axes and mirrors x against the preview width, then scales. With width 1000,
        // factor 2 and rect (10,20,30,40), the result is (1000-80, 20, 1000-40, 60) =
        // (920,20,960,60).
        Rect newRect = new Rect(rect);

        newRect.set(
                mTrackerPreview.getWidth() - (int) ((float) newRect.bottom * mTrackerPreview.scalingFactor),
                (int) ((float) newRect.left * mTrackerPreview.scalingFactor),
                mTrackerPreview.getWidth() - (int) ((float) newRect.top * mTrackerPreview.scalingFactor),
                (int) ((float) newRect.right * mTrackerPreview.scalingFactor)
        );
        Log.i(TAG, "convertOut,convertedRect:" + newRect);
        return newRect;
    }

    /**
     * set the object tracking rect.
     *

     */
    public void setTrackingObjRect(Rect rect) {
        // if no move trackedRect,and the tracking rect is not changed(which is
        // the rect is edited);
        Log.i(TAG, "setTrackingObjRect movingEdges:" + movingEdges);

        // A nonzero movingEdges means a drag is in progress, so incoming rects are dropped and
        // cannot overwrite the user's edit.
        if (movingEdges == 0) {
            mRect.set(rect);
            if (mMatrix == null) {
                mMatrix = new Matrix();
            }
            // The matrix is rebuilt from scratch on each call from the mirror flag, orientation
            // and view size; mCameraUIListener must already be set.
            Util.prepareMatrix(mMatrix, mCameraUIListener.getMirror(), mDisplayOrientation,
                    getWidth(), getHeight());
            mMatrix.postRotate(0);
            RectF tmprect = new RectF();
            tmprect.set(mRect);
            mMatrix.mapRect(tmprect);
            // A new RectF replaces mDisplayBounds, so later drag edits act on the latest mapped
            // rect.
            mDisplayBounds = tmprect;

            // The first rect after a touch-up queues the message that clears isTouchUpFirstFrame,
            // replacing any pending copy.
            if(isTouchUpFirstFrame) {
                mHandler.removeMessages(MSG_REDRAW_FRAME);
                mHandler.sendEmptyMessage(MSG_REDRAW_FRAME);
            }
            invalidate();
            Log.i(TAG, "setTrackingObjRect rect:" + rect + ",mDisplayBounds:" + mDisplayBounds);
        }
    }

    public void setTrackingFlag(boolean tracking) {
        mTracking = tracking;
        invalidate();
    }

    public boolean getTrackingFlag() {
        return mTracking;
    }

    public void setTrackingObjForQualComm(boolean isTrackingObjForQualComm) {
        mTrackingObjForQualComm = isTrackingObjForQualComm;
    }

    /**
     * set the camera DisplayOrientation.
     *
     * @param orientation
     */
    public void setDisplayOrientation(int orientation) {
        mDisplayOrientation = orientation;
        Log.i(TAG, "setDisplayOrientation=" + orientation);
    }

    /**
     * set the camera ui listener.
     *
     * @param listener
     */
    public void setUiListener(CameraUIManager.CameraUIListener listener) {
        mCameraUIListener = listener;
    }

    /**
     * set the Display orientation.
     *
     * @param orientation
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        Log.i(TAG, "setOrientation=" + orientation);
        invalidate();
    }

    /**
     * Lets setTrackingObjRect accept rects again without a touch-up.
     */
    public void resetMoveEdges() {
        movingEdges = 0;
    }

    /**
     * clip the outside rect for the tracking button to is more highlighted.
     *
     * @param canvas
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    private void drawShadow(Canvas canvas, float left, float top, float right, float bottom) {

        // Save and restore keep the clip local to this call. The fill uses a colour with zero
        // alpha inside the clipped region.
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.restore();
    }

    /**
     * All these drawXXX methods in the onDraw(Canvas) method will draw the
     * trackindIndicator.
     *
     * @param canvas
     * @param indicator
     * @param x
     * @param y
     */
    private void drawIndicator(Canvas canvas, Drawable indicator, float x, float y) {
        // Centres the drawable on (x, y) at its intrinsic size. A 40x20 drawable at (100,50) gets
        // bounds (80,40,120,60).
        int x2 = (int) x;
        int y2 = (int) y;
        int left = x2 - indicator.getIntrinsicWidth() / 2;
        int top = y2 - indicator.getIntrinsicHeight() / 2;

        Log.i(TAG, "drawIndicator: left:"+ left + ",top:" +top+",indicator.getIntrinsicWidth():"
                +indicator.getIntrinsicWidth() + ",indicator.getIntrinsicHeight()"
                +indicator.getIntrinsicHeight());

        indicator.setBounds(left, top, left + indicator.getIntrinsicWidth(), top
                + indicator.getIntrinsicHeight());
        indicator.draw(canvas);
    }

    /**
     * draw four points on the TrackingRect This is only used for QualComm.
     */
    private void drawTrackedRectPoint(Canvas canvas, RectF rect) {
        // Each corner mark is inset by half of mLeftTop's size, so the drawable sits just inside
        // the rect's corner; all four offsets use mLeftTop's dimensions.
        drawIndicator(canvas, mLeftTop, rect.left + mLeftTop.getIntrinsicWidth() / 2, rect.top
                + mLeftTop.getIntrinsicHeight() / 2);
        drawIndicator(canvas, mRightTop, rect.right - mLeftTop.getIntrinsicWidth() / 2, rect.top
                + mLeftTop.getIntrinsicHeight() / 2);
        drawIndicator(canvas, mLeftBottom, rect.left + mLeftTop.getIntrinsicWidth() / 2,
                rect.bottom - mLeftTop.getIntrinsicHeight() / 2);
        drawIndicator(canvas, mRightBottom, rect.right - mLeftTop.getIntrinsicWidth() / 2,
                rect.bottom - mLeftTop.getIntrinsicHeight() / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (!mTrackingObjForQualComm) {
            float[] points = new float[32];

            if (objects != null && !mTrackingObjForQualComm) {
                for (int i = 0; i < objects.size(); i++) {
                    TrackedObject trackedObject = objects.get(i);
                    Rect r = trackedObject.boundingBox;
                    // Each bracket arm is a quarter of the box side. For a 100x60 box, angleL is
                    // 25 and angleH is 15.
                    int angleL = r.width() / 4;
                    int angleH = r.height() / 4;
                    int strokewidth = 10;
                    int boxSize = Math.min(angleL, angleH) * 2 / 3;

                    // Small boxes get a thinner stroke. For 30x30, angleL is 7 and boxSize is
                    // 7*2/3 = 4, so the stroke is 4. Only the gray paint uses this width, and it
                    // keeps that width for later draws.
                    if (boxSize < strokewidth) {
                        strokewidth = boxSize;
                    }

                    points[0] = r.left;
                    points[1] = r.top + 5;
                    points[2] = points[0] + angleL;
                    points[3] = points[1];

                    points[4] = r.left + angleL * 3;
                    points[5] = r.top + 5;
                    points[6] = points[4] + angleL;
                    points[7] = points[5];

                    points[8] = r.left;
                    points[9] = r.bottom - 5;
                    points[10] = points[8] + angleL;
                    points[11] = points[9];

                    points[12] = r.left + angleL * 3;
                    points[13] = r.bottom - 5;
                    points[14] = points[12] + angleL;
                    points[15] = points[13];

                    points[16] = r.left;
                    points[17] = r.top;
                    points[18] = points[16];
                    points[19] = points[17] + angleH;

                    points[20] = r.left;
                    points[21] = r.bottom - angleH;
                    points[22] = points[20];
                    points[23] = points[21] + angleH;

                    points[24] = r.right;
                    points[25] = r.top;
                    points[26] = points[24];
                    points[27] = points[25] + angleH;

                    points[28] = r.right;
                    points[29] = r.bottom - angleH;
                    points[30] = points[28];
                    points[31] = points[29] + angleH;

                    // On/off dash lengths traced clockwise from the top-left corner: on L, off 2L,
                    // on L+H, off 2H, on H+L, off 2L, on L+H, off 2H, on H. They sum to 8L+8H, the
                    // perimeter of the 4L by 4H path, so only an L-shaped bracket remains at each
                    // corner.
                    float[] intervals = {
                            angleL, angleL * 2, angleL + angleH, angleH * 2, angleH + angleL,
                            angleL * 2, angleL + angleH, angleH * 2, angleH, 0
                    };

                    // A new effect is created per object because its intervals depend on that
                    // object's size.
                    DashPathEffect drawpe = new DashPathEffect(intervals, 0);

                    Path mPath = new Path();
                    mPath.addRect(r.left, r.top, r.left + angleL * 4, r.top + angleH * 4,
                            Path.Direction.CW);

                    // VALID objects are drawn in yellow at the paint's stroke width; all others
                    // are drawn in gray at the clamped width.
                    if (trackedObject.validity == ObjectTrackerAPI.Validity.VALID) {
                        mPaintYellow.setPathEffect(drawpe);
                        mPaintYellow.setStrokeJoin(Paint.Join.ROUND);
                        canvas.drawPath(mPath, mPaintYellow);
                    } else {
                        mPaintGray.setPathEffect(drawpe);
                        mPaintGray.setStrokeJoin(Paint.Join.ROUND);
                        mPaintGray.setStrokeWidth(strokewidth);
                        canvas.drawPath(mPath, mPaintGray);
                    }
                }
            }
        } else {
            canvas.save();
            canvas.rotate(0);
            Log.i(TAG, "onDraw mTrackingObjForQualComm:" + mTrackingObjForQualComm +
                            ",isTouchUpFirstFrame:"+isTouchUpFirstFrame +",mTracking:"+
                            mTracking);
            // The rectangle is drawn only when tracking is on, no touch-up is pending, the matrix
            // exists, and the camera rect isn't the -1000 placeholder.
            if (!isTouchUpFirstFrame && mTrackingObjForQualComm && mMatrix != null && mTracking
                    && !isTouchUpFirstFrame && mRect.left != -1000 && mRect.right != -1000) {

                // The focus view is cleared on every tracked frame; the convert listener must be
                // set.
                mTrackingObjUpRectConvertListener.clearFocusView();

                RectF rectF = mDisplayBounds;
                Rect rect = new Rect();
                // Converts to an integer Rect for the convert listener at the end of the frame.
                Util.rectFToRect(rectF, rect);

                // draw shadow out of frame in order to highlight the
                // trackingRect.
                drawShadow(canvas, mDisplayBounds.left, mDisplayBounds.top, mDisplayBounds.right,
                        rectF.top);
                drawShadow(canvas, mDisplayBounds.left, rectF.top, rectF.left,
                        mDisplayBounds.bottom);
                drawShadow(canvas, rectF.right, rectF.top, mDisplayBounds.right,
                        mDisplayBounds.bottom);
                drawShadow(canvas, rectF.left, rectF.bottom, rectF.right, mDisplayBounds.bottom);

                // draw arrow in order to tracking.
                boolean visible = true;
                // Since visible is always true, each of the four arrows is drawn on every tracked
                // frame, whatever movingEdges holds.
                if ((movingEdges & MOVE_TOP) != 0 || visible) {
                    // The arrow is centred horizontally, and its top edge is flush with the rect's
                    // top.
                    drawIndicator(canvas, mArrowLand, rectF.centerX(), rectF.top + mArrowLand.getIntrinsicHeight() / 2);
                }
                if ((movingEdges & MOVE_BOTTOM) != 0 || visible) {
                    drawIndicator(canvas, mArrowLand, rectF.centerX(), rectF.bottom - mArrowLand.getIntrinsicHeight() / 2);
                }
                if ((movingEdges & MOVE_LEFT) != 0 || visible) {
                    drawIndicator(canvas, mArrowPort, rectF.left + mArrowPort.getIntrinsicWidth() / 2, rectF.centerY());
                }
                if ((movingEdges & MOVE_RIGHT) != 0 || visible) {
                    drawIndicator(canvas, mArrowPort, rectF.right - mArrowPort.getIntrinsicWidth() / 2, rectF.centerY());
                }

                // draw four point on the tracking rect for the tracking button
                // is more higlighted.
                drawTrackedRectPoint(canvas, rectF);

                // convert the ui coord to the device camera coord.
                mTrackingObjUpRectConvertListener.trackingObjUpRectConvert(rect);
            }
            canvas.restore();
        }
        // The superclass draws after the overlays, so its output lies on top.
        super.onDraw(canvas);
    }

    private boolean handleTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        Log.v(TAG, "handleTouchEvent(), Action: " + ev.getAction());
        // ACTION_MASK removes the pointer index bits, so second-finger downs reach
        // ACTION_POINTER_DOWN and are not taken as a new drag.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                detectMovingEdges(x, y);
                lastX = x;
                lastY = y;
                Log.i(TAG, "onTouchEvent ACTION_DOWN ");
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                Log.i(TAG, "onTouchEvent ACTION_POINTER_DOWN ");
                break;

            case MotionEvent.ACTION_MOVE:
                if (movingEdges != 0) {
                    // Deltas are taken from the previous event, so edges move incrementally. The
                    // last position is updated even when nothing is grabbed, so a later grab does
                    // not jump.
                    moveEdges(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                Log.i(TAG, "onTouchEvent ACTION_MOVE");
                break;

            case MotionEvent.ACTION_UP:

                Rect rect = new Rect();
                Util.rectFToRect(mDisplayBounds, rect);
                Log.i(TAG, "onTouchEvent ACTION_UP rect:" + rect);
                // Reports the view-space rect. Clearing movingEdges then lets setTrackingObjRect
                // resume, and isTouchUpFirstFrame hides the rectangle until the next update
                // arrives.
                mCameraTrackingObjListener.trackingRectConvert(rect);
                movingEdges = 0;
                isTouchUpFirstFrame = true;
                break;
            default:
                break;
        }
        // Every event is consumed once the view is enabled.
        return true;
    }

    public boolean handleCameraGestureTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        Log.i(TAG, "handleCameraGestureTouchEvent");
        // A disabled view returns false so the caller can route the gesture elsewhere.
        if (isEnabled()) {
            return handleTouchEvent(ev);
        }else{
            return false;
        }
    }

    /**
     * Picks at most one horizontal and one vertical edge. With left 100, right 400 and x 130, left
     * distance 30 is within 50 and below 300, so MOVE_LEFT is set. A touch inside the rect that
     * grabs no edge becomes MOVE_BLOCK; a touch outside it becomes 0, so a drag does nothing.
     */
    private void detectMovingEdges(float x, float y) {

        RectF rect = mDisplayBounds;
        movingEdges = 0;

        float left = Math.abs(x - rect.left);
        float right = Math.abs(x - rect.right);
        // left-bottom corner touched
        if (left <= TOUCH_TOLERANCE && left < right) {
            movingEdges |= MOVE_LEFT;
        } else if (right <= TOUCH_TOLERANCE) {
            // right-bottom corner touched
            movingEdges |= MOVE_RIGHT;
        }
        int pictureSettingsMenuHeight = mContext.getResources().getDimensionPixelSize(
                R.dimen.menu_settings_panel_layout_height);
        // the settings menu offset only applies when not in full screen
        int extraHeight = pictureSettingsMenuHeight;
        // In full screen no menu offset is subtracted from the vertical distances.
        if (isFullScreen){
            extraHeight = 0;
        }
        // The vertical distances include the menu offset; the contains test below uses the raw y.
        float top = Math.abs(y - rect.top - extraHeight);
        float bottom = Math.abs(y - rect.bottom - extraHeight);
        Log.i(TAG, "detectMovingEdges:top:" +top+",bottom:"+bottom);

        // top corner touched
        if (top < bottom & top <= TOUCH_TOLERANCE) {
            movingEdges |= MOVE_TOP;
        } else if (bottom <= TOUCH_TOLERANCE) {
            // bottom corner touched
            movingEdges |= MOVE_BOTTOM;
        }
        if (rect.contains(x, y)) {
            if (movingEdges == 0) {
                movingEdges = MOVE_BLOCK;
            }
        }

        Log.i(TAG, "detectMovingEdges movingEdges:" +movingEdges);
        invalidate();
    }

    private void moveEdges(float dx, float dy) {

        RectF rect = mDisplayBounds;
        Log.i(TAG,"moveEdges deltaX:"+dx+",deltaY:"+dy+",movingEdges:"+movingEdges);

        // A whole-block move shifts all four sides by the same delta, so the size is kept.
        if (movingEdges == MOVE_BLOCK) {
            rect.offset(dx, dy);
            Log.i(TAG,"moveEdges MOVE_BLOCK:"+rect);
        } else {
            // The minimum width is width*2/previewWidth. With width 300 and previewWidth 1080 it
            // is about 0.56 px.
            float minWidth = mDisplayBounds.width() *
                MIN_TRACKINGTOUCH_WIDTH_HEIGHT / previewWidth;
            float minHeight = mDisplayBounds.height() *MIN_TRACKINGTOUCH_WIDTH_HEIGHT /
                    previewHeight;
            // With min at 0, each size check below always passes, so each grabbed edge is moved.
            int min = 0;

            if ((movingEdges & MOVE_LEFT) != 0 && Math.abs(rect.right -
                    rect.left) >= min) {
                // The left edge cannot pass right minus minWidth. With left 100, right 400, dx 350
                // and minWidth 0.56, left becomes min(450, 399.44) = 399.44.
                rect.left = Math.min(rect.left + dx, rect.right - minWidth);
            }

            if ((movingEdges & MOVE_TOP) != 0 && Math.abs(rect.top -
                    rect.bottom) >= min) {
                rect.top = Math.min(rect.top + dy, rect.bottom - minHeight);
            }

            if ((movingEdges & MOVE_RIGHT) != 0 && Math.abs(rect.right -
                    rect.left) >= min) {
                rect.right = Math.max(rect.right + dx, rect.left + minWidth);
            }

            if ((movingEdges & MOVE_BOTTOM) != 0 && Math.abs(rect.top -
                    rect.bottom) >= min) {
                // The bottom edge is clamped the same way against top plus minHeight.
                rect.bottom = Math.max(rect.bottom + dy, rect.top + minHeight);
            }
            Log.i(TAG,"moveEdges movingEdges:"+movingEdges);
        }
        invalidate();
    }

    public boolean pointInLayout(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        boolean isInTrackLayout = false;
        int trackingRectGap = mContext.getResources().getDimensionPixelSize(
                R.dimen.tracking_rect_gap);

        // Expands the tracking rect by twice the gap on each side; points on the border count as
        // inside.
        if (x >= mDisplayBounds.left - trackingRectGap * 2
                && x <= mDisplayBounds.right + trackingRectGap * 2
                && y >= mDisplayBounds.top - trackingRectGap * 2
                && y <= mDisplayBounds.bottom + trackingRectGap * 2) {
            isInTrackLayout = true;
            Log.i(TAG, "pointInLayout is include in Tracking");
        } else {
            isInTrackLayout = false;
            Log.i(TAG, "pointInLayout is not include in Tracking....");
        }
        return isInTrackLayout;
    }

    /**
     * Clears the list, sets objects and the matrix to null, and drops any pending redraw message.
     * A later accepted setTrackingObjRect recreates the matrix; until then, tracking-mode onDraw
     * skips the rectangle.
     */
    public void release() {
        if (objects != null && objects.size() > 0) {
            for (TrackedObject o : objects) {
            }
            objects.clear();
        }
        isTouchUpFirstFrame = false;
        objects = null;
        mMatrix = null;
        mHandler.removeMessages(MSG_REDRAW_FRAME);
    }

}
