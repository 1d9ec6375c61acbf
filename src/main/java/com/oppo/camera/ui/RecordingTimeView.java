/*
 * A TextView that draws a recording-indicator bitmap beside its text, rotating both around the
 * view's center by the angle given to setDegree. onDraw moves the origin to the center and rotates
 * it. It then shifts the origin by an offset chosen from the configuration orientation and the
 * angle, draws the icon to the left of that origin, and lets TextView draw the text there.
 */
package com.oppo.camera.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.oppo.camera.R;

public class RecordingTimeView extends TextView {

    private static final String TAG = "RecordingTimeView";

    private int mAngle = 0;
    private Bitmap mIcon = null;
    /**
     * These pixel sizes are read during field initialization, which runs after the superclass
     * constructor, so getContext() is available.
     */
    private int TEXT_HEIGHT = getContext().getResources()
            .getDimensionPixelSize(R.dimen.recording_text_height);
    private int ICON_WIDTH = getContext().getResources()
            .getDimensionPixelSize(R.dimen.recording_icon_width);
    private int ICON_OFFSET_X = getContext().getResources()
            .getDimensionPixelSize(R.dimen.recording_icon_offset_x);
    private int ICON_OFFSET_Y = getContext().getResources()
            .getDimensionPixelSize(R.dimen.recording_icon_offset_y);

    public RecordingTimeView(Context context) {
        this(context, null);
    }

    public RecordingTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mIcon = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.ic_recording_indicator);
    }

    /**
     * postInvalidate queues the redraw, so this may be called from a thread other than the UI
     * thread.
     */
    public void setDegree(int angle) {
        Log.v(TAG, "angle: " + angle);
        mAngle = angle;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // right-left is the view's width and bottom-top its height; both are used in halves below.
        int right = getRight();
        int left = getLeft();
        int bottom = getBottom();
        int top = getTop();

        int saveCount = canvas.save();

        canvas.translate((right - left) / 2.0F, (bottom - top) / 2.0F);

        // Angles 0 and 180 rotate by the angle itself, while 90 and 270 rotate by its negative
        // (-90, -270). Any other value gets no rotation and no offset in either branch below.
        if (mAngle == 0) {
            canvas.rotate(mAngle);
        } else if (mAngle == 90) {
            canvas.rotate(-mAngle);
        } else if (mAngle == 180) {
            canvas.rotate(mAngle);
        } else if (mAngle == 270) {
            canvas.rotate(-mAngle);
        }

        // The x offset is built from half the height and the y offset from half the width, with
        // integer division. For example, width 300, height 60, ICON_WIDTH 20, ICON_OFFSET_X 5 and
        // ICON_OFFSET_Y 4 give x = -30+20+5 = -5 and y = -150+4 = -146. The extra 20 on x is
        // applied at angle 0 in landscape but at angle 270 otherwise.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mAngle == 90) {
                canvas.translate((-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X),
                        (-(right - left) / 2 + ICON_OFFSET_Y));
            } else if (mAngle == 180) {
                canvas.translate((-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X),
                        ((right - left) / 2 - TEXT_HEIGHT - ICON_WIDTH - ICON_OFFSET_Y));
            } else if (mAngle == 270) {
                canvas.translate((-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X),
                        ((right - left) / 2 - TEXT_HEIGHT - ICON_WIDTH - ICON_OFFSET_Y));
            } else if (mAngle == 0) {
                canvas.translate((-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X + 20),
                        (-(right - left) / 2 + ICON_OFFSET_Y));
            }
        } else {
            if (mAngle == 0) {
                canvas.translate((-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X),
                        (-(right - left) / 2 + ICON_OFFSET_Y));
            } else if (mAngle == 90) {
                canvas.translate((-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X),
                        ((right - left) / 2 - TEXT_HEIGHT - ICON_WIDTH - ICON_OFFSET_Y));
            } else if (mAngle == 180) {
                canvas.translate((-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X),
                        ((right - left) / 2 - TEXT_HEIGHT - ICON_WIDTH - ICON_OFFSET_Y));
            } else if (mAngle == 270) {
                canvas.translate((-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X + 20),
                        (-(right - left) / 2 + ICON_OFFSET_Y));
            }
        }

        // The icon sits ICON_WIDTH + ICON_OFFSET_X to the left of the shifted origin, so the text
        // drawn next at that origin follows it.
        canvas.drawBitmap(mIcon, -ICON_WIDTH - ICON_OFFSET_X,
                ICON_OFFSET_Y, null);
        super.onDraw(canvas);

        // Restoring to saveCount keeps this rotation and translation from carrying over to later
        // drawing on the canvas.
        canvas.restoreToCount(saveCount);
    }
}
