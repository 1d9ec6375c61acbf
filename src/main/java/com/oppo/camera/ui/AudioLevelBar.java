/*
 * A RelativeLayout with two image children: a volume level image drawn from eight drawables and a
 * timer image drawn from eleven. The constructor reads the pixel sizes and then creates both
 * children and their drawable tables. setAudioLevel and setAudioTimer clamp their input and swap
 * the drawable. onLayout pins the level image to the top-left corner and centres the timer image
 * just below it. setVisibility passes the new state down to both children, and removeItemView
 * detaches them and drops the tables.
 */
package com.oppo.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oppo.camera.R;

public class AudioLevelBar extends RelativeLayout {
	private static final String TAG = "AudioLevelBar";
	private ImageView mLevelImage = null;
	/**
	 * Drawable ids for levels 0 to 7; setAudioLevel indexes this after clamping.
	 */
	private int[] mLevelImageId;
	private ImageView mTimerImage = null;
	/**
	 * Drawable ids for timer values 0 to 10; setAudioTimer indexes this after clamping.
	 */
	private int[] mTimerImageId;
	
	/**
	 * Pixel size of the level image; onLayout also uses the height to place the timer image one
	 * pixel below it.
	 */
	private final int VOLUME_LEVER_WIDTH;
	private final int VOLUME_LEVER_HEIGHT;

	private final int TIMER_WIDTH;
	private final int TIMER_HEIGHT;
		
	public AudioLevelBar(Context context) {
		this(context, null);
	}

	public AudioLevelBar(Context context, AttributeSet attrs) {
		super(context, attrs);		

		// Load dimensions.
		VOLUME_LEVER_WIDTH = context.getResources().getDimensionPixelSize(R.dimen.audio_volume_level_bar_width);
		// Final fields can only be set here, so all four sizes are read before the children are
		// created.
		VOLUME_LEVER_HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.audio_volume_level_bar_height);
		TIMER_WIDTH = context.getResources().getDimensionPixelSize(R.dimen.audio_timer_width);
		TIMER_HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.audio_timer_height);
		
		addImageView(context);
	}
	
	private void addImageView(Context context) {
        Log.v(TAG, "addImageView()");	
		
		// The null guards mean a second call neither adds a duplicate child nor rebuilds a table.
		if(mLevelImage == null){
			mLevelImage = new ImageView(context);
			// Starts blank, so nothing shows until a level is set.
			mLevelImage.setImageBitmap(null);
			addView(mLevelImage);
		}
		
        if (mLevelImageId == null) {
            mLevelImageId = new int[8];
        	mLevelImageId[0] = R.drawable.audio_1;
        	mLevelImageId[1] = R.drawable.audio_2;
        	mLevelImageId[2] = R.drawable.audio_3;
        	mLevelImageId[3] = R.drawable.audio_4;    
        	mLevelImageId[4] = R.drawable.audio_5;
        	mLevelImageId[5] = R.drawable.audio_6;
        	mLevelImageId[6] = R.drawable.audio_7;
        	mLevelImageId[7] = R.drawable.audio_8;
        }
		
		if(mTimerImage == null){
			mTimerImage = new ImageView(context);
			mTimerImage.setImageBitmap(null);
			addView(mTimerImage);
		}
		
        if (mTimerImageId == null) {
        	mTimerImageId = new int[11];
        	mTimerImageId[0] = R.drawable.audio_time_0;
        	mTimerImageId[1] = R.drawable.audio_time_1;
        	mTimerImageId[2] = R.drawable.audio_time_2;
        	mTimerImageId[3] = R.drawable.audio_time_3;    
        	mTimerImageId[4] = R.drawable.audio_time_4;
        	mTimerImageId[5] = R.drawable.audio_time_5;
        	mTimerImageId[6] = R.drawable.audio_time_6;
        	mTimerImageId[7] = R.drawable.audio_time_7;
        	mTimerImageId[8] = R.drawable.audio_time_8;
        	mTimerImageId[9] = R.drawable.audio_time_9;
        	mTimerImageId[10] = R.drawable.audio_time_10;
        }		
	}

	public void setOrientation(int orientation, boolean animation) {
	}

	public void setAudioLevel(int level) {
        Log.v(TAG, "setAudioLevel(), level: " + level);
		// Values above 7 show the top image: level 12 becomes index 7, which is audio_8; any
		// negative level clears the image with resource 0.
		if (level > 7)
			level = 7;

		if (level < 0)
			mLevelImage.setImageResource(0);
		else
			mLevelImage.setImageResource(mLevelImageId[level]);
		invalidate();
	}

	public void setAudioTimer(int time) {
        Log.v(TAG, "setAudioTimer(), time: " + time);
		// Values above 10 show the last image: time 15 becomes index 10; any negative time clears
		// the image.
		if (time > 10)
			time = 10;

		if (time < 0)
			mTimerImage.setImageResource(0);
		else
			mTimerImage.setImageResource(mTimerImageId[time]);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The width is used to centre the timer: with width 200 and TIMER_WIDTH 80, it spans 60 to
		// 140, from VOLUME_LEVER_HEIGHT + 1 down to that plus TIMER_HEIGHT.
		int width = r - l;
		int height = b - t;
		// Layout mLevelImage.
		if (mLevelImage != null)
			mLevelImage.layout(0, 0, VOLUME_LEVER_WIDTH, VOLUME_LEVER_HEIGHT);

		// Layout mTimerImage.
		if (mTimerImage != null)
			mTimerImage.layout((width - TIMER_WIDTH) / 2, VOLUME_LEVER_HEIGHT + 1, (TIMER_WIDTH + width) / 2,
					VOLUME_LEVER_HEIGHT + TIMER_HEIGHT + 1);
	}

	@Override
	public void setVisibility(int visibility) {
        // The children are also set explicitly, so they follow this view's state directly.
        super.setVisibility(visibility);
        if (mLevelImage != null){
        	mLevelImage.setVisibility(visibility);
        }
        if (mTimerImage != null){
        	mTimerImage.setVisibility(visibility);
        }		
	}
	
	/**
	 * Detaches both children and drops both id tables; the image view fields keep their
	 * references.
	 */
	public void removeItemView(){
		if(mLevelImage != null){
			removeView(mLevelImage);
		}
		if(mLevelImageId != null){
			mLevelImageId = null;
		}

		if(mTimerImage != null){
			removeView(mTimerImage);
		}
		if(mTimerImageId != null){
			mTimerImageId = null;
		}
	}	
}
