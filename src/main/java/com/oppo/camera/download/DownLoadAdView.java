/*
 * A Gallery that cycles advertisement images and marks the current one with a row of indicator
 * dots. initPluginAdView builds one ImageView per resource id. For two or more images the adapter
 * reports Integer.MAX_VALUE items and maps each position back with position modulo the image
 * count, so scrolling wraps without end, and the first selection sits near the middle of that
 * range. A java.util.Timer sends a message every three seconds to a handler on the UI thread,
 * which sends a right-dpad key to advance one image; touching stops the timer, lifting the finger
 * restarts it, and onPause and onResume do the same. Each selection moves the focused dot from the
 * old index to the new one, and release clears everything, so no other method should be called
 * after it.
 */
package com.oppo.camera.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The camera's advertisement view in play store page.
 * (it will automatically switch images)
 */
public class DownLoadAdView extends Gallery implements View.OnTouchListener,
    AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = "DownLoadAdView";
    
    // measure size of imageview
    private static final int IMAGE_MEASURE_SIZE = 10000;
    // switch time
    private static final int IMAGE_SWITCH_TIME = 3 * 1000;

    private Context mContext;
    
    // cur image index
    private int mCurIndex = 0;
    // old image index
    private int mOldIndex = 0;
    // image resource id
    private int[] mAdsId;
    private String[] mUris = null;
    // image switch time
    private int mSwitchTime;
    
    // for image auto switch 
    private Timer mTimer = null;
    // for oval container
    private LinearLayout mOvalLayout = null;
    // for oval indicators
    private int mFocusedId;
    private int mNormalId;
    private List<ImageView> mListImgs = null;
    
    private AdAdapter mAdAdapter = null;
    
    /**
     * Created with no Looper argument, so it is bound to the thread that builds the view, the UI
     * thread, and timer ticks are handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mHandler == null) {
                return;
            }
            // force scroll from right to left
            onScroll(null, null, 1.0f, 0.0f);
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
    };
    
    // Interface for the outside to get the current ad image index
    public interface MyOnItemClickListener {
        void onItemClick(int position);
    }
    
    private MyOnItemClickListener mMyOnItemClickListener;


    public DownLoadAdView(Context context) {
        super(context);
        mContext = context;
    }

    public DownLoadAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public DownLoadAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }
    
    /**
     * Init online ad images view
     * 
     * @param adsId  the res id list of images view
     * @param ovalLayout  the oval container
     * @param focusedId   oval indicator focused resource id
     * @param normalId    oval indicator normal resource id
     */
    public void initPluginAdView(int[] adsId, LinearLayout ovalLayout, int focusedId, int normalId) {
        Log.v(TAG, "initPluginAdView()");
        // adsId must not be null, because ininImages reads its length.
        mAdsId = adsId;
        mSwitchTime = DownLoadAdView.IMAGE_SWITCH_TIME;
        mOvalLayout = ovalLayout;
        mFocusedId = focusedId;
        mNormalId = normalId;
        mUris = null;
        mAdAdapter = new AdAdapter();
        ininImages();
        // With no image ids nothing is attached (no adapter, listeners or dots), and startTimer
        // later does nothing because the list is empty.
        if(mListImgs == null || mListImgs.isEmpty()) {
            return;
        }
        setAdapter(mAdAdapter);
        setOnItemClickListener(this);
        setOnTouchListener(this);
        setOnItemSelectedListener(this);
        // disabled touch sound effects
        setSoundEffectsEnabled(false);
        // set slide animation time
        setAnimationDuration(1200);
        // set alpha
        setUnselectedAlpha(1.0f);
        // set space
        setSpacing(0);
        // set default image from the center of list
        setSelection(getCount()/2/mListImgs.size() * mListImgs.size());
        // auto focus the gallery as default
        setFocusableInTouchMode(true);
        initOvalLayout();
    }

    private void ininImages() {
        Log.v(TAG, "ininImages()");
        mListImgs = new ArrayList<ImageView>();
        int len;
        // initPluginAdView has just set mUris to null, so the count and content come from mAdsId.
        if (mUris != null) {
            len = mUris.length;
        } else {
            len = mAdsId.length;
        }
        for (int i = 0; i < len; i++) {
            ImageView imageview = new ImageView(mContext);
            imageview.setScaleType(ImageView.ScaleType.FIT_XY);
            imageview.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            if (mUris == null) {
                imageview.setImageResource(mAdsId[i]);
            }  
            mListImgs.add(imageview);
        }
    }

    private void initOvalLayout() {
        Log.v(TAG, "initOvalLayout()");
        if (mOvalLayout == null || mListImgs == null) {
            return;
        }
        // Each dot is a square 80% of the row height, with 20% margins on the left and right; a 20
        // px row gives 16 px dots with 4 px side margins.
        final int oovalScale = 80;
        if (mListImgs.size() >= 2) {
            int ovalheight, ovalmargin;
            ovalheight = (int)(mOvalLayout.getLayoutParams().height * ((double)oovalScale / 100));
            ovalmargin = (int)(mOvalLayout.getLayoutParams().height * ((double)(100 - oovalScale) / 100));
            // One LayoutParams instance is shared by every dot.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ovalheight, ovalheight);
            
            layoutParams.setMargins(ovalmargin, 0, ovalmargin, 0);
            for (int i = 0; i < mListImgs.size(); i++) {
                View v1 = new View(mContext);
                v1.setLayoutParams(layoutParams);
                v1.setBackgroundResource(mNormalId);
                mOvalLayout.addView(v1);
            }
            // The first dot starts focused, matching mOldIndex 0 and the starting selection, which
            // is a multiple of the image count.
            mOvalLayout.getChildAt(0).setBackgroundResource(mFocusedId);
            ImageView imageView = mListImgs.get(0);
            imageView.measure(IMAGE_MEASURE_SIZE, IMAGE_MEASURE_SIZE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mOvalLayout.getLayoutParams();
            // Setting topMargin to the image height minus the row height puts the dots along the
            // bottom edge of the image: a 300 px image and a 20 px row give a 280 px top margin.
            int topMargin = imageView.getMeasuredHeight() - params.height;
            if (topMargin != params.topMargin) {
                params.topMargin = topMargin;
            }
        } else {
            // A single image gets no dots, so the row collapses to zero height.
            mOvalLayout.getLayoutParams().height = 0;
        }
    }

    /**
     * Stop image switch timer
     */
    public void stopTimer() {
        Log.v(TAG, "stopTimer()");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Start image switch timer
     */
    public void startTimer() {
        Log.v(TAG, "startTimer()");
        // Only one timer runs at a time, and only for more than one image; mListImgs must be
        // non-null, so this cannot follow release.
        if (mTimer == null && mListImgs.size() > 1 && mSwitchTime > 0) {
            mTimer = new Timer();
            final Handler handler = mHandler;
            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // switch
                    handler.sendMessage(handler.obtainMessage(1));
                }

            }, mSwitchTime, mSwitchTime);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int kEvent;
        // A fling becomes a single key step, so it moves exactly one image instead of scrolling
        // freely.
        if (isScrollingLeft(e1, e2)) {
            kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        onKeyDown(kEvent, null);
        return true;
    }
    
    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        // if slide to right more than 50, will mark as slide to left
        return e2.getX() > e1.getX() + 50;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch other than up or cancel pauses auto-switching. Returning false lets Gallery
        // still handle the touch itself.
        if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
            startTimer();
        } else {
            stopTimer();
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (mListImgs == null || mListImgs.isEmpty()) {
            return;
        }
        // Example: with 3 images the gallery position 1073741824 maps to image 1.
        mCurIndex = position % mListImgs.size();
        // Dots exist only when there are two or more images, matching initOvalLayout.
        if (mOvalLayout != null && mListImgs.size() > 1) {
            mOvalLayout.getChildAt(mOldIndex).setBackgroundResource(mNormalId);
            mOvalLayout.getChildAt(mCurIndex).setBackgroundResource(mFocusedId);
            mOldIndex = mCurIndex;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.v(TAG, "onItemClick(), position: " + position);
        if(mMyOnItemClickListener != null) {
            // The listener gets the image index mCurIndex, not the gallery position it was given.
            mMyOnItemClickListener.onItemClick(mCurIndex);
        }  
    }
    
    private class AdAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A single image gives a count of 1 (no wrapping), and an empty list gives 0.
            return (mListImgs == null || mListImgs.size() >= 2) ? Integer.MAX_VALUE : mListImgs.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The same ImageView instances are returned again for every matching position, and
            // convertView is not used.
            return mListImgs != null ? mListImgs.get(position % mListImgs.size()) : null;
        }
        
    }

    public void onPause() {
        Log.v(TAG, "onPause()");
        stopTimer();
    }

    public void onResume() {
        Log.v(TAG, "onResume()");
        startTimer();
    }

    /**
     * The timer is stopped before the handler is cleared and nulled, and any tick that still
     * arrives afterwards is ignored.
     */
    public void release() {
        Log.v(TAG, "release()");
        if (mOvalLayout != null) {
            mOvalLayout.removeAllViews();
            mOvalLayout = null;
        }

        if (mListImgs != null) {
            ImageView imageView;
            for(int i = 0; i < mListImgs.size(); i++) {
                imageView = mListImgs.get(i);
            }
            mListImgs.clear();
            mListImgs = null;
        }

        stopTimer();
        // Detaching the adapter before it is dropped stops Gallery from asking for views from the
        // cleared list.
        setAdapter(null);
        mAdAdapter = null;
        mAdsId = null;
        mUris = null;
        
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mMyOnItemClickListener = null;
        mContext = null;
    }
}
