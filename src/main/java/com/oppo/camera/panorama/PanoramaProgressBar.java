package com.oppo.camera.panorama;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.oppo.camera.R;

/**
 * The panorama thumbnail strip: a frame (horizontal for the DOWN and UP sweeps, vertical for LEFT
 * and RIGHT) holding the strip built so far, with the last frame's outline at its offset.
 */
public class PanoramaProgressBar extends View {
    private static final int DOWN = 1;
    private static final int UP = 3;
    private static final int PADDING = 6;

    private final Paint mFramePaint = new Paint();
    private final Paint mCurrentPaint = new Paint();
    private Bitmap mBitmap = null;
    private int mOffsetX = 0;
    private int mOffsetY = 0;
    private int mFrameWidth = 0;
    private int mFrameHeight = 0;
    private int mDirection = DOWN;

    public PanoramaProgressBar(Context context) {
        this(context, null);
    }

    public PanoramaProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2);
        mFramePaint.setColor(Color.WHITE);
        mCurrentPaint.setStyle(Paint.Style.STROKE);
        mCurrentPaint.setStrokeWidth(2);
        mCurrentPaint.setColor(Color.YELLOW);
    }

    public void resetProgressBar() {
        mBitmap = null;
        mOffsetX = 0;
        mOffsetY = 0;
        postInvalidate();
    }

    public void setFrameSize(int width, int height) {
        mFrameWidth = width;
        mFrameHeight = height;
    }

    public void drawBitmap(Bitmap bitmap, int x, int y) {
        mBitmap = bitmap;
        mOffsetX = Math.abs(x);
        mOffsetY = Math.abs(y);
        postInvalidate();
    }

    public void setDirection(int direction) {
        mDirection = direction;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean horizontal = (mDirection == DOWN || mDirection == UP);
        int rectWidth = (int) getResources().getDimension(horizontal
                ? R.dimen.panorama_rect_width_horizontal : R.dimen.panorama_rect_width_vertical);
        int rectHeight = (int) getResources().getDimension(horizontal
                ? R.dimen.panorama_rect_height_horizontal : R.dimen.panorama_rect_height_vertical);
        int left = (getWidth() - rectWidth) / 2;
        int top = (getHeight() - rectHeight) / 2;
        canvas.drawRect(left, top, left + rectWidth, top + rectHeight, mFramePaint);

        Bitmap bitmap = mBitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.clipRect(left + PADDING, top + PADDING, left + rectWidth - PADDING, top + rectHeight - PADDING);
        canvas.drawBitmap(bitmap, left + PADDING, top + PADDING, null);
        int frameLeft = left + PADDING + mOffsetX;
        int frameTop = top + PADDING + mOffsetY;
        canvas.drawRect(frameLeft, frameTop, frameLeft + mFrameWidth, frameTop + mFrameHeight, mCurrentPaint);
        canvas.restore();
    }
}
