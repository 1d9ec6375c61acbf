/*
 * Draws a recording indicator icon beside its text, turned to match the rotation set by setDegree.
 * onDraw moves the origin to the view centre and rotates by an angle derived from mAngle. It then
 * shifts by offsets that depend on the screen orientation and the angle. The icon is drawn just
 * left of the new origin, and TextView draws the text there.
 */
package com.oppo.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class RotateTextView extends TextView{

    private int mAngle = 0;
    private static final String TAG = "RotateTextView";
    /**
     * Sizes come from dimension resources when the view is created; field initialisers run after
     * the super constructor, so getContext() is already available.
     */
    private int TEXT_HEIGHT = getContext().getResources().getDimensionPixelSize(R.dimen.recording_text_height);
    private int ICON_WIDTH = getContext().getResources().getDimensionPixelSize(R.dimen.recording_icon_width);
    private int ICON_OFFSET_X = getContext().getResources().getDimensionPixelSize(R.dimen.recording_icon_offset_x);
    private int ICON_OFFSET_Y = getContext().getResources().getDimensionPixelSize(R.dimen.recording_icon_offset_y);
    private Bitmap mIcon = null;

    public RotateTextView(Context context) {
        super(context, null);
        mIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_recording_indicator);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_recording_indicator);
    }

    public void setDegree(int degree) {
        Log.v(TAG, "angle=" + degree);
        mAngle = degree;
        // postInvalidate allows calls from threads other than the UI thread, and the new angle
        // takes effect on the next draw.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int right = this.getRight();
        int left = this.getLeft();
        int bottom = this.getBottom();
        int top = this.getTop();
        int count = canvas.save();
        // The origin moves to the centre of the view's own size, e.g. a 200x100 view gives (100,
        // 50), so the rotation turns about that centre.
        canvas.translate((right - left) / 2.0f, (bottom - top) / 2.0f);
        // 90 and 270 are turned the other way (-90 and -270), while 0 and 180 keep their sign; any
        // other angle gets no rotation and none of the offsets below.
        if (mAngle == 0) {
            canvas.rotate(mAngle);
        } else if (mAngle == 90) {
            canvas.rotate(-mAngle);
        } else if (mAngle == 180) {
            canvas.rotate(mAngle);
        } else if (mAngle == 270) {
            canvas.rotate(-mAngle);
        }
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mAngle == 90) {
                // After a quarter turn the axes swap, so half the height shifts x and half the
                // width shifts y; integer division makes a 101-pixel side give 50.
                canvas.translate(-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X, -(right - left) / 2 + ICON_OFFSET_Y);
            } else if (mAngle == 180) {
                canvas.translate(-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X, (right - left) / 2 - TEXT_HEIGHT - ICON_OFFSET_Y * 2);
            } else if (mAngle == 270) {
                canvas.translate(-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X, (right - left) / 2 - TEXT_HEIGHT - ICON_OFFSET_Y * 2);
            } else if (mAngle == 0) {
                canvas.translate(-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X + 20, -(right - left) / 2 + ICON_OFFSET_Y);
            }
        } else {
            if (mAngle == 0) {
                canvas.translate(-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X, -(right - left) / 2 + ICON_OFFSET_Y);
            } else if (mAngle == 90) {
                canvas.translate(-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X, (right - left) / 2 - TEXT_HEIGHT - ICON_OFFSET_Y * 2);
            } else if (mAngle == 180) {
                canvas.translate(-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X, (right - left) / 2 - TEXT_HEIGHT - ICON_OFFSET_Y * 2);
            } else if (mAngle == 270) {
                canvas.translate(-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X + 20, -(right - left) / 2 + ICON_OFFSET_Y);
            }
        }
        // The icon sits ICON_WIDTH + ICON_OFFSET_X to the left of the origin, which leaves the
        // space from the origin on for the text drawn next.
        canvas.drawBitmap(mIcon, -ICON_WIDTH - ICON_OFFSET_X, ICON_OFFSET_Y, null);
        super.onDraw(canvas);
        // Restoring to the saved count undoes the translations and the rotation, so later drawing
        // on this canvas is unaffected.
        canvas.restoreToCount(count);
    }
}
