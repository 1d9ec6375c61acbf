/*
 * Draws a TextView's text turned to match one of four orientations. setDegree and setLength store
 * their values and request a redraw. onDraw shifts the canvas by half the length, rotates about
 * the measured center, then lets TextView draw.
 */
package com.oppo.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.TextView;

public class RotateZoomView extends TextView{
	private int mDegree = -1;
	private int mLength = 0;
	
	public RotateZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * M: set rotate degrees for sides tips.@{
	 */
	public void setDegree(int degree){
		mDegree = degree;
        postInvalidate();
	}
	
	public void setLength(int length){
		// Halved here, so 100 gives a 50-pixel shift in onDraw.
		mLength = length/2 ;
		postInvalidate();
	}
	/**
	 * @}
	 */
	@Override
	protected void onDraw(Canvas canvas){
		/**
		 * M: translation for rotate.@{
		 */
		switch(mDegree){
		case 90:
			canvas.translate(mLength, 0);
            canvas.rotate(-90, getMeasuredWidth() / 2, getMeasuredHeight()/ 2);
			break;
		case 180:
			canvas.translate(0, -mLength);
            canvas.rotate(180, getMeasuredWidth() / 2, getMeasuredHeight()/ 2);
        	break;
		case 270:
			canvas.translate(-mLength, 0);
            canvas.rotate(90, getMeasuredWidth() / 2, getMeasuredHeight()/ 2);
            break;
		case 360:
			canvas.translate(0, mLength);
			break;
		// Covers -1 (unset), 0 and any other value: these shift down only, as for 360, with no
		// rotation.
		default:
			canvas.translate(0, mLength);
			break;
		}
		/**
		 * @}
		 */
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		super.onDraw(canvas);
	}
}
