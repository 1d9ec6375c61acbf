package com.oppo.camera.ui.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import com.oppo.camera.Util;
import com.oppo.camera.ui.FocusIndicator;

/**
 * Draws a frame round each detected face, mapped from the driver's coordinates to the view. While
 * faces are shown it is the focus indicator: the frames turn green on success, red on failure.
 */
public class FaceView extends View implements FocusIndicator {
    @SuppressWarnings("unused")
    private static final String TAG = "FaceView";

    private static final int COLOR_NORMAL = Color.WHITE;
    private static final int COLOR_SUCCESS = Color.GREEN;
    private static final int COLOR_FAIL = Color.RED;

    public interface FaceTrackerListener {
    }

    private Camera.Face[] mFaces;
    private int mDisplayOrientation;
    private boolean mMirror;
    private boolean mPause;
    private boolean mTracking;
    private int mColor = COLOR_NORMAL;
    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final Paint mPaint = new Paint();

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3f * context.getResources().getDisplayMetrics().density);
    }

    public void setFaces(Camera.Face[] faces) {
        if (mPause || mTracking) return;
        mFaces = faces;
        invalidate();
    }

    public void setDisplayOrientation(int orientation) {
        mDisplayOrientation = orientation;
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
    }

    /** The view tells no listener of the faces it shows, so the listener is not kept. */
    public void setFaceTrackerListener(FaceTrackerListener listener) {
    }

    /** While an object is tracked, faces are not shown. */
    public void setTrackingFlag(boolean tracking) {
        mTracking = tracking;
        if (tracking) {
            clear();
        }
    }

    public boolean faceExists() {
        return mFaces != null && mFaces.length > 0;
    }

    public void pause() {
        mPause = true;
    }

    public void resume() {
        mPause = false;
    }

    public void showStart() {
        mColor = COLOR_NORMAL;
        invalidate();
    }

    public void showSuccess(boolean timeout) {
        mColor = COLOR_SUCCESS;
        invalidate();
    }

    public void showFail(boolean timeout) {
        mColor = COLOR_FAIL;
        invalidate();
    }

    public void clear() {
        mColor = COLOR_NORMAL;
        mFaces = null;
        invalidate();
    }

    public void releaseFaceView() {
        clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!faceExists()) return;
        Util.prepareMatrix(mMatrix, mMirror, mDisplayOrientation, getWidth(), getHeight());
        mPaint.setColor(mColor);
        for (Camera.Face face : mFaces) {
            mRect.set(face.rect);
            mMatrix.mapRect(mRect);
            canvas.drawRect(mRect, mPaint);
        }
    }
}
