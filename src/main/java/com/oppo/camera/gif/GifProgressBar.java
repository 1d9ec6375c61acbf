/*
 * Draws a fill drawable across part of this view's width to show progress. setProgress reads the
 * view's current size and scroll offset, and updateRect turns the progress level into mFillRect.
 * postInvalidate then leads to onDraw, which paints the drawable with those bounds. reset
 * collapses the rectangle so the next draw shows no fill. mFillRect is the only state onDraw
 * reads.
 */
package com.oppo.camera.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.oppo.camera.R;

public class GifProgressBar extends View {
    private static final String TAG = "GifProgressBar";
    private static final int MAX_LEVEL = 20;
    
    private Context mContext;
    private Drawable mGifProgressBarFill;
    private int mViweWidth;
    private int mViewHeight;
    private int mleft, mtop, mright;   
    private Rect mFillRect = new Rect();

    public GifProgressBar(Context context) {
        super(context);

        init(context);
    }	
	
    public GifProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }
	
    private void init(Context context) {
        Log.v(TAG, "init()");
        
        mContext = context;
        mGifProgressBarFill = mContext.getResources().getDrawable(R.drawable.gifprogressbar_filled);
        
        // These reads run in the constructor, before layout, so the size and offset used for
        // drawing come from setProgress, which reads them again.
        mViweWidth = getWidth();
        mViewHeight = getHeight();
        mleft = getLeft();
        mtop = getTop();
        mright = getRight();

        getLocalVisibleRect(mFillRect);  
       
        Log.v(TAG, "mUnFillRect " + mFillRect);
    }
	
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		
        mGifProgressBarFill.setBounds(mFillRect);
        mGifProgressBarFill.draw(canvas);	 		
    }
	
    /**
     * Example: a 300-pixel-wide view at progress 7 gets right = left + 300 * 7 / 20 = left + 105,
     * while top and bottom span the full height.
     */
    private void updateRect(int progress) {
        Log.v(TAG, "updateRect(), progress: " + progress);
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        // Progress 0 gives an empty rectangle, 1 to 20 fills in steps, and anything above 20 fills
        // the full width. mright is set only in init and is not read again.
        if (progress == 0) {
            left = mleft;
            right = mleft;
        } else if (progress <= MAX_LEVEL) {
            left = mleft;
            // The multiply happens before the integer division, so progress 20 reaches the full
            // width.
            right = mleft + mViweWidth * progress / MAX_LEVEL;		
        } else {
            left = mleft;
            right = mleft + mViweWidth;
        }
        top = mtop;
        bottom = top + mViewHeight;
		
        Log.v(TAG, "updateRect()" + right);
        mFillRect.set(left, top, right, bottom);
    }

    public void setProgress(int progress) {
        Log.v(TAG, "setProgress(), progress: " + progress);
        mViweWidth = getWidth();
        mViewHeight = getHeight();
        // Scroll offsets are used instead of getLeft and getTop because onDraw paints in the
        // view's own scrolled coordinates, so the fill starts at the visible left edge.
        mleft = getScrollX();
        mtop = getScrollY();
		
        Log.v(TAG, "getLocalVisibleRect mUnFillRect " + mFillRect);        
        updateRect(progress);
        // postInvalidate queues a redraw and may be called off the UI thread.
        postInvalidate();
    }

    public void reset() {
        // Sets a zero-size rectangle at the origin without touching the cached size, so a later
        // setProgress rebuilds it from the view.
        mFillRect.set(0, 0, 0, 0);
        postInvalidate();
    }    
}
