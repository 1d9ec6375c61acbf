/*
 * Draws a vertical slider made of a track, a fill and a thumb, and reports the thumb position as a
 * ratio. The constructor reads all sizes and drawables from resources and adds a percentage label
 * as a child at the bottom right. dispatchTouchEvent hit-tests the thumb on ACTION_DOWN and, while
 * the thumb is pressed, moves it through onSliderMoved. That method clamps the position to the
 * track, updates the label and notifies the listener. Up or cancel clears the press and calls
 * onButtomUp. onDraw paints everything from the thumb's Y position; release drops the drawables
 * and children.
 */
package com.oppo.camera.facebeauty;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.camera.R;

public class EffectTuningBar extends RelativeLayout {
    private static final String TAG = "EffectTuningBar";
    
    
    private static final String PACKAGE_NAME = "com.oppo.facebeauty";
    
    public static interface TouchListener
    {
        void onRatioChanged(float ratio);
        void onButtomUp();
    }
    
    /**
     * Set by ConversionPosition and cleared on up or cancel; it selects the thumb drawable and
     * gates whether moves are tracked.
     */
    private boolean mButtomPressed = false;
    /**
     * Fixed at BAR_WIDTH/2 by the constructor and used only by the hit test.
     */
    private int   mButtomPositionX = 0;
    /**
     * Thumb centre, kept by onSliderMoved between UNFILL_MARGIN_TOP and UNFILL_MARGIN_TOP +
     * UNFILL_HEIGHT.
     */
    private int   mButtomPositionY = 0;
    
    private Rect mUnfillRect      = new Rect();
    private Rect mFillRect        = new Rect();
    private Rect mButtonRect      = new Rect();
    
    private Drawable mUnfillDrawable   = null;   
    private Drawable mFillDrawable     = null;
    private Drawable mButtonUnpress    = null;
    private Drawable mButtonPress      = null;
    private Drawable mDisplayViewBg    = null;
    
    private TextView mDisplayView = null;
    
    private TouchListener mTouchListener = null;
    
    public void setTouchListener(TouchListener mListener) {
        this.mTouchListener = mListener;
    }
    

    /**
     * Pixel sizes read once in the constructor; getDimension returns a float that the int cast
     * truncates.
     */
    private final int BAR_WIDTH;
    private final int BAR_MARGIN_TOP;
    private final int BAR_MARGIN_RIGHT;
    private final int UNFILL_MARGIN_TOP;
    private final int UNFILL_HEIGHT;
    private final int UNFILL_WIDTH;
    private final int FILL_MARGIN_TOP;
    private final int FILL_WIDTH;
    private final int FILL_HEIGHT;
    private final int BUTTON_WIDTH;
    private final int CLICK_EAREA;
    private final int DISPLAYVIEW_MARGIN_TOP;
    private final int DISPLAYVIEW_HEIGHT;
    private final int DISPLAYVIEW_WIDTH;
    private final int DISPLAYVIEW_TEXT_SIZE;
    
    public int getBarWidth(){
        return BAR_WIDTH;
    }
    
    public int getBarHeight(){
        // Track top margin plus track height, then the label's margin and height stacked below.
        return UNFILL_MARGIN_TOP + UNFILL_HEIGHT + DISPLAYVIEW_MARGIN_TOP + DISPLAYVIEW_HEIGHT ;
    }
    
    public int getBarTopMargin(){
        return BAR_MARGIN_TOP;
    }
    
    public int getBarRightMargin(){
        return BAR_MARGIN_RIGHT;
    }
    
    private void drawUnfilled(Canvas canvas)
    {        
        Log.v(TAG, "drawUnfilled");
        // Centres the track across the bar; for example, BAR_WIDTH 60 and UNFILL_WIDTH 4 give left
        // 28 and right 32.
        mUnfillRect.set((BAR_WIDTH-UNFILL_WIDTH)/2, UNFILL_MARGIN_TOP, (BAR_WIDTH-UNFILL_WIDTH)/2+UNFILL_WIDTH, UNFILL_MARGIN_TOP+UNFILL_HEIGHT);
        
        mUnfillDrawable.setBounds(mUnfillRect);
        mUnfillDrawable.draw(canvas);
    }
    
    private void drawFilled(Canvas canvas)
    {
        // Top follows the thumb while the bottom stays at FILL_MARGIN_TOP + FILL_HEIGHT, so the
        // fill grows as the thumb rises.
        mFillRect.set((BAR_WIDTH-FILL_WIDTH)/2, mButtomPositionY, (BAR_WIDTH-FILL_WIDTH)/2+FILL_WIDTH, FILL_MARGIN_TOP+FILL_HEIGHT);

        mFillDrawable.setBounds(mFillRect);
        mFillDrawable.draw(canvas);
    }
    
    private void drawButtom(Canvas canvas)
    {
        if(mButtomPressed)
        {
            // Both branches build the same square of side BUTTON_WIDTH centred on the thumb; only
            // the drawable differs.
            mButtonRect.set((BAR_WIDTH-BUTTON_WIDTH)/2, mButtomPositionY - BUTTON_WIDTH/2, (BAR_WIDTH+BUTTON_WIDTH)/2, mButtomPositionY+BUTTON_WIDTH/2);
            
            mButtonPress.setBounds(mButtonRect);
            mButtonPress.draw(canvas);
        }
        else
        {
            
            mButtonRect.set((BAR_WIDTH-BUTTON_WIDTH)/2, mButtomPositionY - BUTTON_WIDTH/2, (BAR_WIDTH+BUTTON_WIDTH)/2, mButtomPositionY+BUTTON_WIDTH/2);
            
            mButtonUnpress.setBounds(mButtonRect);
            mButtonUnpress.draw(canvas);   
        }
    }
    
    /**
     * Hit test: a touch counts within BUTTON_WIDTH/2 + CLICK_EAREA above or below the thumb
     * centre, and anywhere from 0 to BAR_WIDTH across, since the X centre is BAR_WIDTH/2. This
     * only sets the flag; ACTION_UP or ACTION_CANCEL clears it.
     */
    private void ConversionPosition(int x, int y)
    {
        if(y >= mButtomPositionY - BUTTON_WIDTH/2 - CLICK_EAREA
           && y <= mButtomPositionY + BUTTON_WIDTH/2 + CLICK_EAREA
           && x >= mButtomPositionX - BAR_WIDTH/2
           && x <= mButtomPositionX + BAR_WIDTH/2)
        {
            mButtomPressed = true;
        }
    }
    
    /**
     * Clamps y to the track, then derives the value from the distance between the thumb and the
     * track bottom. Example: UNFILL_MARGIN_TOP 20, UNFILL_HEIGHT 200 and y 70 give a distance of
     * 150. The label then shows 75% using integer division, and the listener gets 150/200 + 0.5 =
     * 1.25. The ratio runs from 0.5 at the bottom to 1.5 at the top.
     */
    private void onSliderMoved(int y)
    {        
        mButtomPositionY = y;
        
        if(mButtomPositionY >= UNFILL_MARGIN_TOP + UNFILL_HEIGHT)
        {
            mButtomPositionY = UNFILL_MARGIN_TOP + UNFILL_HEIGHT;          
        }
        else if(mButtomPositionY <= UNFILL_MARGIN_TOP)
        {
            mButtomPositionY = UNFILL_MARGIN_TOP ;  
        }

        mDisplayView.setText((((UNFILL_MARGIN_TOP + UNFILL_HEIGHT) - mButtomPositionY) * 100/UNFILL_HEIGHT) + "%");
        
        // The listener is called without a null check, so one must be set before the first drag.
        mTouchListener.onRatioChanged(((float)((UNFILL_MARGIN_TOP + UNFILL_HEIGHT) - mButtomPositionY))/UNFILL_HEIGHT + (1- 0.5f));
        
        this.invalidate();
    }
    
    /**
     * Returns the thumb to mid-track and sets the label, without calling the listener; with an odd
     * height such as 201 the label still reads 50% after truncation.
     */
    public void resetRatio(){
        mButtomPositionY = UNFILL_MARGIN_TOP + UNFILL_HEIGHT/2;
        mDisplayView.setText((((UNFILL_MARGIN_TOP + UNFILL_HEIGHT) - mButtomPositionY) * 100/UNFILL_HEIGHT) + "%");
        this.invalidate();
    }
    
    public boolean isButtonPressed(){
        return mButtomPressed;
    }
    
    /**
     * Overriding dispatch rather than onTouchEvent means the child label never receives touches. A
     * disabled bar returns false.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        boolean result = false;
        
        Log.v(TAG, "dispatchTouchEvent, event.getX() = " + event.getX() + ", event.getY() = " + event.getY());
        if(isEnabled())
        {
            int action = event.getAction();
            int x = (int)event.getX();
            int y = (int)event.getY();
            switch (action)
            {
            case MotionEvent.ACTION_DOWN:
                ConversionPosition(x,y);
                if(mButtomPressed)
                    onSliderMoved(y);
                else
                    return false;
                break;
            case MotionEvent.ACTION_MOVE:
                if(mButtomPressed)
                    onSliderMoved(y);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(mButtomPressed)
                {
                    mButtomPressed = false;
                    if (mTouchListener != null)
                        mTouchListener.onButtomUp();
                }
                break;
            default:
                break;
            }
            // Every event that reaches this point while enabled is consumed, including moves while
            // the thumb is not pressed.
            result = true;
        }
        return result;
    }

    
    public EffectTuningBar(Context context) {
        super(context);
        
        Resources res = context.getResources();
        
        BAR_WIDTH = (int)res.getDimension(R.dimen.effecttuning_bar_width);
        BAR_MARGIN_TOP = (int)res.getDimension(R.dimen.effecttuning_bar_margin_top);
        BAR_MARGIN_RIGHT = (int)res.getDimension(R.dimen.effecttuning_bar_margin_right);
        UNFILL_MARGIN_TOP = (int)res.getDimension(R.dimen.effecttuning_bar_unfill_margin_top);
        UNFILL_HEIGHT = (int)res.getDimension(R.dimen.effecttuning_bar_unfill_height);
        UNFILL_WIDTH = (int)res.getDimension(R.dimen.effecttuning_bar_unfill_width);
        FILL_MARGIN_TOP = (int)res.getDimension(R.dimen.effecttuning_bar_fill_margin_top);
        FILL_WIDTH = (int)res.getDimension(R.dimen.effecttuning_bar_fill_width);
        FILL_HEIGHT = (int)res.getDimension(R.dimen.effecttuning_bar_fill_height);
        BUTTON_WIDTH = (int)res.getDimension(R.dimen.effecttuning_bar_button_width);
        CLICK_EAREA = (int)res.getDimension(R.dimen.effecttuning_bar_button_click_earea);
        DISPLAYVIEW_MARGIN_TOP = (int)res.getDimension(R.dimen.effecttuning_bar_displayview_margin_top);
        DISPLAYVIEW_HEIGHT = (int)res.getDimension(R.dimen.effecttuning_bar_displayview_height);        
        DISPLAYVIEW_WIDTH = (int)res.getDimension(R.dimen.effecttuning_bar_displayview_width);        
        DISPLAYVIEW_TEXT_SIZE = (int)res.getDimension(R.dimen.effecttuning_bar_displayview_text_size);  
         
        mUnfillDrawable = res.getDrawable(R.drawable.effecttuning_bar_unfill);
        mFillDrawable = res.getDrawable(R.drawable.effecttuning_bar_fill);
        mButtonUnpress = res.getDrawable(R.drawable.effecttuning_bar_unpress);
        mButtonPress = res.getDrawable(R.drawable.effecttuning_bar_press);
        mDisplayViewBg = res.getDrawable(R.drawable.effecttuning_displayview);

        mDisplayView = new TextView(context);
        mDisplayView.setTextColor(Color.WHITE);
        mDisplayView.setBackground(mDisplayViewBg);
        mDisplayView.setGravity(Gravity.CENTER);
        mDisplayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DISPLAYVIEW_TEXT_SIZE);
        // Matches the thumb's starting position at mid-track, set below.
        mDisplayView.setText("50%");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DISPLAYVIEW_WIDTH, DISPLAYVIEW_HEIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Offsets the label from the right edge so that it sits centred under the track.
        params.rightMargin = (BAR_WIDTH-DISPLAYVIEW_WIDTH)/2;
        this.addView(mDisplayView, params);
        
        mButtomPositionX = BAR_WIDTH/2;
        mButtomPositionY = UNFILL_MARGIN_TOP + UNFILL_HEIGHT/2;
        
        // ViewGroups skip onDraw by default; without this call the track and thumb would never be
        // painted.
        setWillNotDraw(false); 
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn in this order so that the fill covers the track and the thumb sits on top.
        drawUnfilled(canvas);
        drawFilled(canvas);
        drawButtom(canvas);
    }

    /**
     * Nulls the rects, drawables and label, so the bar must not be drawn or touched again after
     * this call.
     */
    public void release(){
        Log.v(TAG, "release()");
        mUnfillRect = null;
        mFillRect = null;
        mButtonRect = null;
        mUnfillDrawable = null;
        mFillDrawable = null;
        mButtonUnpress = null;
        mButtonPress = null;
        mDisplayViewBg = null;
        removeView(mDisplayView);
        mDisplayView = null;
        removeAllViews();
    }
}
