/*
 * Pages a horizontal scroll view in fixed steps and draws a row of page dots for it. setParameters
 * must run first: it stores the page count and step, fills a table of each page's left x offset,
 * and scrolls home. Flings, jumpToNextPage and updateNextPage then move one page, look up its
 * offset, scroll there, redraw the dots and report bounds to the HorzontalScrollListener. While a
 * drag is flagged or the panel moves, touches go only to that listener.
 */
package com.oppo.camera.ui.menu.newmode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oppo.camera.R;
import com.oppo.camera.ui.menu.OptionItemInfo;

import java.util.ArrayList;
import java.util.Hashtable;

public class HorizontalScrollGridView extends SuperHorizontalScrollView {
	private static final String TAG = "HorizontalScrollGridView";

	private int mOffset2Left;
	private int mOffset2Top;
	private static final int speed = 80;
	private int mScrollDisX = 0;// the each moving distance when page turning
								// every time;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowLayoutParams;

	private Bitmap mDragBitmap;
	private int mDownX;
	private int mDownY;
	private int moveX;
	private int moveY;
	private int mPoint2ItemLeft;
	private int mPoint2ItemTop;

	private Vibrator mVibrator;// vibrator for mobile phone;

	private long dragResponseMS = 1000;

	@SuppressWarnings("unused")
	private int mDragPosition;

	private boolean isDrag = false;
	@SuppressWarnings("unused")
	private int mDownScrollBorder;
	@SuppressWarnings("unused")
	private int mUpScrollBorder;
	@SuppressWarnings("unused")
	private View mStartDragItemView = null; 

	@SuppressWarnings("unused")
	private int mOffsetTopHeight;
	
	ArrayList<OptionItemInfo> mInitItemList = new ArrayList<OptionItemInfo>();

	private Context mContext;
	
	/**
	 * Static, so all instances share one page-to-offset table and the latest setParameters call
	 * wins.
	 */
	private static Hashtable<Integer, Integer> mPositionLeftTopOfPages = new Hashtable<Integer, Integer>();
	
	private Handler mHandler = new Handler();      
	
	private HorzontalScrollListener mHorzontalScrollListener = null;
	
	private GetNewModePanelAnimatingListener mGetNewModePanelAnimatingListener = null;

	private RelativeLayout mIndicatorLayout = null;

	private ImageView mShelterSeperationLine = null;

	/**
	 * Must run before any page change, since updateDrawerPageLayout uses the indicator layout
	 * without a null check.
	 */
	public void setIndicatorLayout(RelativeLayout indicator,ImageView shelter) {
		Log.i(TAG,"setIndicatorLayout");
		mIndicatorLayout = indicator;
		mShelterSeperationLine = shelter;
	}
	
	public void setHorzontalScrollListener(HorzontalScrollListener listener){
		Log.i(TAG,"setHorzontalScrollListener");
		mHorzontalScrollListener = listener;
	}
	
	public void setGetNewModePanelAnimatingListener(GetNewModePanelAnimatingListener listener){
		Log.i(TAG,"setGetNewModePanelAnimatingListener");
		mGetNewModePanelAnimatingListener = listener;
	}

	public HorizontalScrollGridView(Context context) {
		this(context, null);
	}

	public HorizontalScrollGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * mScreenWidth later centres the page dots; it, mScreenHeight, mTotalPages and mCurrentPage
	 * belong to the superclass.
	 */
	public HorizontalScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		context.getResources().getDimensionPixelSize(R.dimen.newmenu_mode_panel_toal_layout_height);
		context.getResources().getDimensionPixelSize(R.dimen.newmenu_mode_item_layout_width);
		mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
		mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
	}

	/**
	 * Example: 3 pages with scrollDisX 720 store offsets 0, 720 and 1440. The view then scrolls to
	 * x 0 whatever curPage is, and the scroll listener, which must already be set, gets the
	 * bounds.
	 */
	public void setParameters(int pageNum, int curPage, int scrollDisX){
		Log.i(TAG,"setParameters totalPages:"+pageNum+",currentPage:"+curPage+",scrollDisX:"+scrollDisX);
		mTotalPages = pageNum;
		mCurrentPage = curPage;
		mScrollDisX = scrollDisX;
		
		mPositionLeftTopOfPages.clear();
		for(int i= 0 ;i< pageNum;i++){
			int posx = i*mScrollDisX;
			mPositionLeftTopOfPages.put(i, posx);
			Log.i(TAG, "setParameters i:"+i+",posx:"+posx);
		}
		smoothScrollTo(0, 0);	
		mHorzontalScrollListener.updateBounds(mTotalPages, mCurrentPage);
	}
	
	/**
	 * The offset comes from the table built by the last setParameters call, and the new scrollDisX
	 * does not rebuild it. A page with no entry gives null, which throws NullPointerException on
	 * unboxing.
	 */
	public void updateGridColumns(int pageNum, int curPage, int scrollDisX) {

		mTotalPages = pageNum;
		mCurrentPage = curPage;
		int postionTo = Integer.valueOf(mPositionLeftTopOfPages.get(new Integer(mCurrentPage)));
		mScrollDisX = scrollDisX;
		smoothScrollTo(postionTo, 0);
		updateDrawerPageLayout(mTotalPages, mCurrentPage);	
		mHorzontalScrollListener.updateBounds(mTotalPages, mCurrentPage);
		Log.i(TAG, "updateGridColumns posx:"+postionTo);
	}

	public void setDrag(boolean flag) {
		isDrag = flag;
	}

	/**
	 * Returning false during a drag or panel move leaves events with the child views; the
	 * animating listener is called without a null check.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isDrag || mGetNewModePanelAnimatingListener.isNewModePanelMoving()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = false;
		Log.i(TAG, "onTouchEvent isDrag:"+isDrag);
		// The listener sees every event; skipping super here stops scrolling and fling handling
		// during a drag or panel move.
		if (isDrag || mGetNewModePanelAnimatingListener.isNewModePanelMoving()) {
			//do not disptach to flingEvent;
			mHorzontalScrollListener.touchEventProcess(ev);
			return ret;
        }
		mHorzontalScrollListener.touchEventProcess(ev);
		ret = super.onTouchEvent(ev);
		return ret;
	}	

	/**
	 * Turns a fling into a one-page step clamped to the first and last page: positive velocity
	 * goes right, negative goes left. Example: on page 2 of 3 a positive velocity finds no step,
	 * so spingback runs instead.
	 */
	@Override
	public void fling(int velocityX) {
		boolean change_flag = false;
		Log.v(TAG, "fling velocityX:"+velocityX);
		
		if (velocityX > 0 && mCurrentPage<mTotalPages-1) {
			mCurrentPage++;
			change_flag = true;
			
		} else if (velocityX < 0 && mCurrentPage > 0) {
			mCurrentPage--;
			change_flag = true;
		} 

		if(change_flag) {
			int postionTo = Integer.valueOf(mPositionLeftTopOfPages.get(new Integer(mCurrentPage)));
		    Log.v(TAG, "fling smoothScrollTo posx:"+postionTo);
			smoothScrollTo(postionTo, 0);
			updateDrawerPageLayout(mTotalPages, mCurrentPage );
			mHorzontalScrollListener.updateBounds(mTotalPages, mCurrentPage);
		} else {
			boolean ret = spingback();	
			Log.i(TAG, "fling spingback ret:"+ret);
		}
	}

	/**
	 * Same step as fling, but when no step is possible nothing happens.
	 */
	public void jumpToNextPage(int velocityX) {

		boolean change_flag = false;
		Log.v(TAG, "jumpToNextPage:velocityX:"+velocityX);
		
		if (velocityX > 0 && mCurrentPage < mTotalPages - 1) {
			mCurrentPage++;
			change_flag = true;
			
		} else if (velocityX < 0 && mCurrentPage > 0) {
			mCurrentPage--;
			change_flag = true;
		} 

		if(change_flag) {
			int postionTo = Integer.valueOf(mPositionLeftTopOfPages.get(new Integer(mCurrentPage)));
		    Log.v(TAG, "jumpToNextPage smoothScrollTo posx:"+postionTo);
			smoothScrollTo(postionTo, 0);
			updateDrawerPageLayout(mTotalPages, mCurrentPage );
			mHorzontalScrollListener.updateBounds(mTotalPages, mCurrentPage);
		} 
	}

	public int getCurrentPageIndex(){
		return mCurrentPage;
	}

	public interface HorzontalScrollListener{
		public void touchEventProcess(MotionEvent ev);
		public void updateBounds(int totalPages,int currentPage);
	}

	public interface GetNewModePanelAnimatingListener{
		boolean isNewModePanelMoving();
	}

	/**
	 * Rebuilds the dots from scratch; an invalid count or index leaves the layout empty. The row
	 * is centred on the screen: with 10 px dots, 3 pages and a 6 px gap it is 3*10 + 2*6 = 42 px,
	 * so on a 1080 px screen dots start at x 519, 535 and 551.
	 */
	public void updateDrawerPageLayout(int total_pages, int sel_page) {
		Log.e(TAG, "~~~updateBooksPageLayout total_pages:" + total_pages
				+ ",sel_page:" + sel_page);
		mIndicatorLayout.removeAllViews();

		if (total_pages <= 0 ||sel_page<0 || sel_page >= total_pages) {
			Log.e(TAG, "total_pages or sel_page is outofrange.");
			return;
		}

		 Drawable indicator = mContext.getResources().getDrawable(R.drawable.indicator_normal);
	     int measuredWidth = indicator.getIntrinsicWidth();
	     int measuredHeight = indicator.getIntrinsicHeight();
	     int horizontalOffset = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_gridview_indicator_gap);
	     int pageWidth = measuredWidth*total_pages + (total_pages - 1)*horizontalOffset;
	     int offsetX = (mScreenWidth - pageWidth)/2;
	     // This top margin sits each dot at the bottom of a band of the indicator height
	     // dimension.
	     int offsetY = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_gridview_indicator_height) - measuredHeight;
	     
         for (int i = 0; i < total_pages; i++) {         	
                if (i != 0) {
                	offsetX += measuredWidth + horizontalOffset;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
                            android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(offsetX, offsetY, 0, 0);
                	mIndicatorLayout.addView(new PageItemImageView(mContext), params);                 
                } else {
                    RelativeLayout.LayoutParams normal_params = new RelativeLayout.LayoutParams(
                            android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
                            android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
                    normal_params.setMargins(offsetX, offsetY, 0, 0);
                    mIndicatorLayout.addView(new PageItemImageView(mContext), normal_params);
                }
            }

         // Dots were added in page order, so child sel_page is that page's dot.
         PageItemImageView selItem = (PageItemImageView) mIndicatorLayout.getChildAt(sel_page);
         Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.indicator_selected);
         selItem.setImageBitmap(bitmap);
	}	

	private class PageItemImageView extends ImageView{
		public PageItemImageView(Context context){
			super(context);
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.indicator_normal);
			this.setImageBitmap(bitmap);
		}
	}

	/**
	 * Steps forward one page, or back one from the last page. Example: with 3 pages, page 0 goes
	 * to 1 and page 2 goes to 1; with a single page fling finds no step and springs back.
	 */
	public void updateNextPage(int velocity){
		int velocityX = 100;
		if(mCurrentPage<mTotalPages - 1) {
			velocityX = 100;
		} else {
			velocityX = -100;
		}
		fling(velocityX);	
	}
}
