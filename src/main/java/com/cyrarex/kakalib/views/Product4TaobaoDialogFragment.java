/*
 * Fragment that shows one barcode product result: a title from the keyword, a picture, the offline
 * and online prices, and a hint that compares them. Each price string loses its last character and
 * is parsed as a float; any failure leaves the price at 0, and a price of 0 hides its row. The
 * host should call setImageBinder and setOnClickListener before the view is created. A tap
 * anywhere on the root view is passed to that listener.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.taobao.imagebinder.ImageBinder;
import android.taobao.util.TaoLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrarex.kakalib.api.beans.TBBarcodeResult;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.oppo.camera.R;

public class Product4TaobaoDialogFragment extends Fragment implements View.OnClickListener{
	public static final String TAG = "ProductDialogFragment";

	private TBBarcodeResult mProductInfo;
	private ImageBinder mImageBinder;
	private View.OnClickListener onClickListener;

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	/**
	 * Must be set before onCreateView runs; otherwise the placeholder drawable is shown instead of
	 * the product picture.
	 */
	public void setImageBinder(ImageBinder imageBinder) {
		mImageBinder = imageBinder;
	}

	 /**
	  * Returns null when info is null, so callers must check the result before adding the
	  * fragment.
	  */
	 public static Product4TaobaoDialogFragment newInstance(TBBarcodeResult info) {
		 Product4TaobaoDialogFragment f=null;
		 if(info==null){
		  return null;
		 }else{
		  f = new Product4TaobaoDialogFragment();
		  Bundle args = new Bundle();
		  args.putSerializable("product", info);
		  f.setArguments(args); 
		 }
		return f;
	}

	 @Override 
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 mProductInfo = (TBBarcodeResult) getArguments().getSerializable("product");
		 float offline = 0, online = 0;
		 try {
			 // Drops the final character before parsing, so "12.50X" becomes "12.50" and parses to
			 // 12.5. A null or empty string throws here; the catch leaves offline at 0.
			 String offlineString = mProductInfo.getOffline().substring(0,mProductInfo.getOffline().length()-1);
			 offline = Float.valueOf(offlineString);
		 } catch (Exception e) {
		 }
		 try {
			 String onlineString = mProductInfo.getOnline().substring(0,mProductInfo.getOnline().length()-1);
			 online = Float.valueOf(onlineString);
		 } catch (Exception e) {
		 }

		View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(),"kakalib_product_4_taobao_info_dialog", R.layout.kakalib_product_4_taobao_info_dialog), container, false);
		 
		 View offlinePriceContainer = v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"offlinepricecontainer", R.array.voice_shutter_largeicons));
		 // The offline row is shown only for a positive price.
		 if (offline>0) {
			 TextView offlinePrice = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"product_offline_price", R.array.pref_camera_focusmode_entries));
			 // Float concatenation uses Float.toString, so 12.5 is shown as "￥12.5".
			 offlinePrice.setText("￥"+offline);
			 offlinePriceContainer.setVisibility(View.VISIBLE);
		 }else {
			 offlinePriceContainer.setVisibility(View.GONE);
		 }
		 
		 TextView onlinePriceHint = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"product_online_price_hint", R.array.pref_camera_flashmode_entryvalues));
		 // The hint appears only when both prices are positive: it shows a saving if online is
		 // cheaper, the kakalib_pieces text if online is at least twice offline, and is hidden
		 // otherwise.
		 if (online>0&&offline>0) {
			 onlinePriceHint.setVisibility(View.VISIBLE);
			 if (online<offline) {
				 String save;
				 float fSave = offline-online;
				 // Savings above 10 are rounded to whole units: offline 30 and online 12.25 give
				 // 17.75, shown as "18". Savings of 10 or less keep two decimals: 5.50 − 3.25
				 // shows "2.25", and exactly 10 shows "10.00".
				 if (fSave>10) {
					 save = String.format("%.0f", fSave);
				 }else {
					 save = String.format("%.2f", fSave);
				 }
				 onlinePriceHint.setText(String.format(getResources().getString(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_save",R.dimen.single_photo_appwidget_width)), save));
			 }else {
				 // Example: offline 10 and online 25 show the kakalib_pieces text; online 15 falls
				 // between the two bounds and hides the hint.
				 if (online>=2*offline) {
					 onlinePriceHint.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_pieces",R.dimen.single_photo_appwidget_height));
				 }else {
					 onlinePriceHint.setVisibility(View.GONE);
				 }
			 }
		 }else {
			 onlinePriceHint.setVisibility(View.GONE);
		 }

		 TextView onlinePrice = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"product_online_price", R.array.pref_camera_flashmode_entries));
		 // A price of exactly 0, whether unparsed or missing, hides the whole online row.
		 if (online == 0) {
			 View onlinePriceContainer = v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"onlinepricecontainer", R.array.pref_camera_focusmode_entryvalues));
			 onlinePriceContainer.setVisibility(View.GONE);
		 } else {
			 onlinePrice.setText("￥"+online);
		 }

	    ImageView imgView = (ImageView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"product_loadingImageView", R.array.camera_highpicturesize_icons));	
			String pic = mProductInfo.getPic();
			if (pic != null && mImageBinder != null) {
				// Swaps the 60x60 thumbnail suffix for 170x170; a URL without that suffix is
				// passed on unchanged.
				pic = pic.replace("_60x60.jpg", "_170x170.jpg");
				TaoLog.Logi(TAG, "pic is ="+pic);
				mImageBinder.setImageDrawable(pic, imgView);
			}else {
				imgView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_goods_icon", R.drawable.kakalib_goods_icon));
			}
			
	     TextView producetTitle =(TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"dialog_product_title", R.array.camera_highpicturesize_largeicons));
	     producetTitle.setText(String.valueOf(mProductInfo.getKeyword()));
		return v; 
	 }
	 
	 @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Making the root clickable sends taps on any part of the card that doesn't handle them
		// itself through onClick below.
		if (view != null) {
			view.setOnClickListener(this);
		}
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, taps are ignored.
		if (onClickListener != null) {
			onClickListener.onClick(v);
		}
	}
}
