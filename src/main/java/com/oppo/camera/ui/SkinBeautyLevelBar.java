/*
 * A camera overlay widget that stacks a level image under a rotatable icon-and-text label, with
 * both children filling its full bounds. The constructor reads two text sizes, then builds both
 * children and a six-entry drawable table. setSkinBeautyLevel picks the label by type and the
 * image by index, while setOrientation and setVisibility pass through to the children. After
 * removeItemView clears the table, later level updates set resource 0 on the image.
 */
package com.oppo.camera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oppo.camera.R;

import java.util.Locale;

public class SkinBeautyLevelBar extends RelativeLayout{

	private static final String TAG = "SkinBeautyLevelBar";
	
	private Context mContext = null;
	private RotateImageTextView mSkinBeautyTypeImage = null;
	private ImageView mLevelImage = null;
	
	/**
	 * Pixel sizes are read in the constructor before addImageView runs, because addImageView
	 * applies one of them to the label.
	 */
	private final int TEXT_SIZE_EN;
	private final int TEXT_SIZE_CH;
	
	private int[] mLevelImageId;

	public SkinBeautyLevelBar(Context context) {
		this(context, null);
	}
	
	public SkinBeautyLevelBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		Resources resources = context.getResources();
		TEXT_SIZE_EN = resources.getDimensionPixelSize(R.dimen.skin_beauty_type_text_size_en);
		TEXT_SIZE_CH = resources.getDimensionPixelSize(R.dimen.skin_beauty_type_text_size_ch);
		
		addImageView(context);
	}
	
	
	/**
	 * Each child is created only while its field is null, so repeat calls add nothing twice. The
	 * level image is added first, so the label draws over it.
	 */
	private void addImageView(Context context){
		Log.v(TAG, "addImageView()");
		
		if(mLevelImage == null){
			mLevelImage = new ImageView(context);
			mLevelImage.setImageBitmap(null);
			addView(mLevelImage);
		}
		
		if(mSkinBeautyTypeImage == null){
			mSkinBeautyTypeImage = new RotateImageTextView(context);
			
			// Any locale whose language is "en" (en_US, en_GB) uses the English size; every other
			// language uses the second size.
			String language = Locale.getDefault().getLanguage();
			if(language.equals("en")){
				mSkinBeautyTypeImage.setTextSize(TEXT_SIZE_EN);
			}else{
				mSkinBeautyTypeImage.setTextSize(TEXT_SIZE_CH);
			}	
			
			addView(mSkinBeautyTypeImage);
		}
		
		// Entry i holds the drawable for level i+1, so index 0..5 maps to levels 1..6.
		if(mLevelImageId == null){
			mLevelImageId = new int[6];
			mLevelImageId[0] = R.drawable.skin_beauty_level_1;
			mLevelImageId[1] = R.drawable.skin_beauty_level_2;
			mLevelImageId[2] = R.drawable.skin_beauty_level_3;
			mLevelImageId[3] = R.drawable.skin_beauty_level_4;
			mLevelImageId[4] = R.drawable.skin_beauty_level_5;
			mLevelImageId[5] = R.drawable.skin_beauty_level_6;
		}
	}
	
	public void setSkinBeautyLevel(int index, int type) {
		Log.v(TAG, "setSkinBeautyLevel(), level: " + index + ", type: "+type);
		if(mSkinBeautyTypeImage != null){
			// Types 0 to 3 select smoothing, toning, slimming and eye; any other type leaves the
			// previous text and icon.
			switch(type){
			case 0:
				mSkinBeautyTypeImage.setText(R.string.skin_beauty_type_smoothing);
				mSkinBeautyTypeImage.setImage(R.drawable.skin_beauty_smoothing);
				break;
			case 1:
				mSkinBeautyTypeImage.setText(R.string.skin_beauty_type_toning);
				mSkinBeautyTypeImage.setImage(R.drawable.skin_beauty_toning);
				break;
			case 2:
				mSkinBeautyTypeImage.setText(R.string.skin_beauty_type_slimming);
				mSkinBeautyTypeImage.setImage(R.drawable.skin_beauty_slimming);
				break;			
			case 3:
				mSkinBeautyTypeImage.setText(R.string.skin_beauty_type_eye);
				mSkinBeautyTypeImage.setImage(R.drawable.skin_beauty_eye);
				break;
			default:
				break;
			}
		}
		
		// Clamps high values, so index 9 shows the level-6 drawable. A negative index or a cleared
		// table sets resource 0 instead.
		if(index > 5){
			index = 5;
		}
		
		if (index < 0 || mLevelImageId == null) {
			mLevelImage.setImageResource(0);
		} else {
			mLevelImage.setImageResource(mLevelImageId[index]);
		}
		
		invalidate();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Both children get the whole area and overlap, so their own content decides what appears
		// where.
		int p_w = r - l;	// parent's width
		int p_h = b - t;	// parent's height
		
		if(mLevelImage != null){
			mLevelImage.layout(0, 0, p_w, p_h);
		}
		if(mSkinBeautyTypeImage != null){
			mSkinBeautyTypeImage.layout(0, 0, p_w, p_h);
		}
	}
	
	public void setOrientation(int orientation, boolean animation) {
		if(mSkinBeautyTypeImage != null){
			// A hidden label is rotated without animation, so it is already in place when it
			// reappears.
			if(mSkinBeautyTypeImage.isShown()){
				mSkinBeautyTypeImage.setOrientation(orientation, animation);;
			}else{
				mSkinBeautyTypeImage.setOrientation(orientation, false);
			}			
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(mLevelImage != null){
			mLevelImage.setVisibility(visibility);
		}
		if(mSkinBeautyTypeImage != null){
			mSkinBeautyTypeImage.setVisibility(visibility);
		}
	}
		

	/**
	 * The views are detached but their fields stay non-null, so addImageView would not recreate
	 * them.
	 */
	public void removeItemView(){
		if(mSkinBeautyTypeImage != null){
			removeView(mSkinBeautyTypeImage);
		}
		
		if(mLevelImage != null){
			removeView(mLevelImage);
		}
		mLevelImageId = null;
	}
}
