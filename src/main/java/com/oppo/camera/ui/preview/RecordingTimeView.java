/*
 * Draws a text view's text, with an optional recording indicator bitmap to its left, turned to the
 * angle given by setDegree. onDraw moves the origin to the view centre and rotates. It then shifts
 * by offsets picked from the screen orientation and the angle, and draws the icon and the text in
 * those coordinates before restoring the canvas. release recycles the icon so that later draws
 * skip it.
 */
package com.oppo.camera.ui.preview;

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
    private boolean mIsShowRecordingIndicator = true;
    private Bitmap mIcon = null;

    /**
     * Read once from dimension resources when the instance is created. onDraw uses these values to
     * place the icon and the text.
     */
    private int TEXT_HEIGHT = getContext().getResources().
                getDimensionPixelSize(R.dimen.recording_text_height);
    private int ICON_WIDTH = getContext().getResources().
                getDimensionPixelSize(R.dimen.recording_icon_width);
    private int ICON_OFFSET_X = getContext().getResources().
                getDimensionPixelSize(R.dimen.recording_icon_offset_x);
    private int ICON_OFFSET_Y = getContext().getResources().
                getDimensionPixelSize(R.dimen.recording_icon_offset_y);
    private int ICON_OFFSET_Y_ADDITIONAL = getContext().getResources().
                getDimensionPixelSize(R.dimen.recording_icon_offset_y_additional);

    /**
     * Loads no icon, so mIcon stays null and views built this way never draw the indicator.
     */
    public RecordingTimeView (Context context) {
        super(context, null);
    }

    public RecordingTimeView (Context context, AttributeSet attrs) {
        super(context, attrs);
        mIcon = BitmapFactory.decodeResource(getContext().getResources(),
            R.drawable.ic_recording_indicator);
        Log.v(TAG, "RecordingTimeView(), mIcon: " + mIcon);
    }

    /**
     * Only 0, 90, 180 and 270 rotate and shift the canvas; other values leave it only centred.
     * postInvalidate may be called from any thread.
     */
    public void setDegree(int angle) {
        mAngle = angle;
        postInvalidate();
    }

    /**
     * Posts no invalidate, unlike setDegree, so the change appears at the next redraw.
     */
    public void setShowIndicator(boolean isshowindicator) {
        mIsShowRecordingIndicator = isshowindicator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // right - left is the view's width and bottom - top its height.
        int right = this.getRight();
        int left = this.getLeft();
        int bottom = this.getBottom();
        int top = this.getTop();
        int saveCount = canvas.save();

        canvas.translate((right - left) / 2f, (bottom - top) / 2f);
        if(mAngle == 0){
            // 0 and 180 rotate by the angle itself, while 90 and 270 rotate by its negative. So
            // 270 becomes -270, the same turn as +90.
            canvas.rotate(mAngle);
        }else if(mAngle == 90){
            canvas.rotate(-mAngle);
        }else if(mAngle == 180){
            canvas.rotate(mAngle);
        }else if(mAngle == 270){
            canvas.rotate(-mAngle);
        }

        final boolean isLandscape = (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE);
        // Each case moves x to minus half the height plus the icon width and x offset, which
        // leaves room for the icon drawn at negative x. It moves y either near the top (minus half
        // the width plus the offset) or near the bottom (half the width minus the text height and
        // twice the offset). Landscape 0 and portrait 270 add a further 20 pixels in x.
        if (isLandscape) {
            if (mAngle == 90) {
                canvas.translate(-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X,
                        -(right - left) / 2 + ICON_OFFSET_Y);
            } else if (mAngle == 180) {
                canvas.translate(-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X,
                        (right - left) / 2 - TEXT_HEIGHT - ICON_OFFSET_Y * 2);
            } else if (mAngle == 270) {
                canvas.translate(-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X,
                        (right - left) / 2 - TEXT_HEIGHT - ICON_OFFSET_Y * 2);
            } else if (mAngle == 0) {
                canvas.translate(-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X + 20,
                        -(right - left) / 2 + ICON_OFFSET_Y);
            }
        } else {
            if (mAngle == 0) {
                canvas.translate(-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X,
                        -(right - left) / 2 + ICON_OFFSET_Y);
            } else if (mAngle == 90) {
                canvas.translate(-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X,
                        (right - left) / 2 - TEXT_HEIGHT - ICON_OFFSET_Y*2);
            } else if (mAngle == 180) {
                canvas.translate(-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X,
                        (right - left) / 2 - TEXT_HEIGHT - ICON_OFFSET_Y*2);
            } else if (mAngle == 270) {
                canvas.translate(-(bottom - top) / 2 + ICON_WIDTH + ICON_OFFSET_X + 20,
                        -(right - left) / 2 + ICON_OFFSET_Y);
            }
        }

        if (mIsShowRecordingIndicator && mIcon != null) {
            // The negative x puts the icon just left of the origin where the text starts.
            canvas.drawBitmap(mIcon, -ICON_WIDTH - ICON_OFFSET_X, ICON_OFFSET_Y - ICON_OFFSET_Y_ADDITIONAL, null);
        }

        // The text is drawn in the shifted and rotated coordinates; restoreToCount then undoes
        // every transform made here.
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    public void release() {
        // After this runs mIcon is null, so onDraw skips the icon and a second call does nothing.
        if (mIcon != null && !mIcon.isRecycled()) {
            mIcon.recycle();
            mIcon = null;
        }
    }
}
