/*
 * Builds a product dialog from a ProductInfo and a JSON string passed through the fragment
 * arguments, and on a tap hands the product to another installed app or a download page.
 * newInstance packs both values into the Bundle. onCreateView reads them back, fills the price,
 * hint, image and title views, and keeps the product and JSON in fields. onClick later puts those
 * fields into an Intent. The caller must set the image binder before the view is created, and may
 * set a click listener that onClick calls after dismissing the dialog.
 */
package com.cyrarex.kakalib.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.taobao.imagebinder.ImageBinder;
import android.taobao.util.TaoLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrarex.kakalib.api.beans.ProductInfo;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.TbCdn;
import com.oppo.camera.R;

public class KakaLibProductDialogFragment extends KaDialogFragment implements View.OnClickListener {
    public static final String TAG = "ProductDialogFragment";

    private Context mContext;
    /**
     * Raw JSON copied from the arguments in onCreateView; it is not parsed here, only forwarded as
     * the beanJson extra when a target app is launched.
     */
    private String jsonString;
    private ProductInfo mProductInfo;

    /**
     * Optional listener set by the host; onClick calls it after dismissing, so it sees the tap but
     * cannot stop the launch that follows.
     */
    private View.OnClickListener onClickListener;

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Loader for the remote product picture; if it is still null when onCreateView runs, an error
     * is logged and a bundled drawable is shown instead.
     */
    private ImageBinder mImageBinder;

    @Override
    public void setImageBinder(ImageBinder imageBinder) {
        mImageBinder = imageBinder;
    }

    /**
     * Returns null for a null product, so callers must check before showing; the JSON string is
     * stored as given, null included.
     */
    public static KakaLibProductDialogFragment newInstance(ProductInfo productInfo, String jsonString) {
        if(productInfo == null) {
            return null;
        }else {
            final KakaLibProductDialogFragment kakaLibProductMsgDialogFragment = new KakaLibProductDialogFragment();
            final Bundle bundle = new Bundle();
            bundle.putString("jsonString", jsonString);
            bundle.putSerializable("product", productInfo);

            kakaLibProductMsgDialogFragment.setArguments(bundle);

            return kakaLibProductMsgDialogFragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both values come from the Bundle built in newInstance, so a fragment created some other
        // way has no arguments to read here.
        mProductInfo = (ProductInfo) getArguments().getSerializable("product");
        jsonString = getArguments().getString("jsonString");
        float offlinePrice = mProductInfo.offLinePrice;
        float onlinePrice = mProductInfo.onLinePrice;

        final View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(),"kakalib_product_info_dialog", R.layout.focus_indicator), container, false);

        View offlinepricecontainer = v.findViewById(KakaLibResourceUtil.getIdByName(getActivity() , "offlinepricecontainer", R.array.voice_shutter_largeicons));
        // Only a strictly positive offline price shows its row; the text uses float concatenation,
        // so 45 shows as ￥45.0 and 59.9 as ￥59.9.
        if(offlinePrice > 0) {
            final TextView productOfflinePrice = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"product_offline_price", R.array.pref_camera_focusmode_entries));
            productOfflinePrice.setText("￥"+offlinePrice);
            offlinepricecontainer.setVisibility(View.VISIBLE);
        }else {
            offlinepricecontainer.setVisibility(View.GONE);
        }

        final TextView productOlineHint = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"product_online_price_hint", R.array.pref_camera_flashmode_entryvalues));
        // The hint needs both prices positive. Online below offline shows the saving, and online
        // at least double offline shows a different string. Anything in between, such as offline
        // 10 and online 15, hides the hint.
        if(onlinePrice > 0 && offlinePrice > 0) {
            productOlineHint.setVisibility(View.VISIBLE);
            if(onlinePrice < offlinePrice) {
                // 节约n元
                float diff = offlinePrice - onlinePrice;
                String saveString;
                // Savings above 10 are rounded to whole units and smaller ones keep two decimals:
                // offline 59.9 and online 45 give 15, while offline 12.5 and online 10 give 2.50.
                if(diff > 10) {
                    saveString = String.format("%.0f", diff);
                }else {
                    saveString = String.format("%.2f", diff);
                }
                productOlineHint.setText(String.format(getResources().getString(KakaLibResourceUtil.getStringIdByName(getActivity() , "kakalib_save", R.dimen.single_photo_appwidget_width)), saveString));
            } else if(onlinePrice >= 2 * offlinePrice) {
            	productOlineHint.setText(KakaLibResourceUtil.getStringIdByName(getActivity() , "kakalib_pieces", R.dimen.single_photo_appwidget_height));
            }else {
                productOlineHint.setVisibility(View.GONE);
            }
        }else {
            productOlineHint.setVisibility(View.GONE);
        }

        final TextView productOnlinePrice = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"product_online_price", R.array.pref_camera_flashmode_entries));
        // Only an exact zero hides the online price row; any other value, negative included, is
        // printed.
        if(onlinePrice == 0) {
            View onlinepricecontainer = v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"onlinepricecontainer", R.array.pref_camera_focusmode_entryvalues));
            onlinepricecontainer.setVisibility(View.GONE);
        }else {
            productOnlinePrice.setText("￥"+onlinePrice);
        }

        final ImageView imgView = (ImageView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity() , "product_loadingImageView", R.array.camera_highpicturesize_icons));
        String imgUrl = mProductInfo.pic;
        // A remote image is bound only when both the URL and the binder exist; the URL first goes
        // through TbCdn.appendingCdnType with the fixed argument 13.
        if(imgUrl != null && mImageBinder != null) {
            imgUrl = TbCdn.appendingCdnType(imgUrl, 13);
            TaoLog.Logi(TAG, "pic is ="+imgUrl);
            mImageBinder.setImageDrawable(imgUrl, imgView);
        }else {
            // The fallback drawable is used whether the URL or the binder is missing, but only a
            // missing binder is logged.
            if(mImageBinder == null) {
                TaoLog.Loge(TAG, " mImageBinder == null ,must need init");
            }
            imgView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity() , "kakalib_goods_icon", R.drawable.kakalib_goods_icon));
        }

        final TextView dialog_product_title = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"dialog_product_title", R.array.camera_highpicturesize_largeicons));
        final String title = mProductInfo.keyWord;
        // String.valueOf turns a null keyWord into the visible text null rather than throwing.
        dialog_product_title.setText(String.valueOf(title));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registering the fragment on the root view makes a tap anywhere on the dialog body run
        // onClick.
        if(view != null) {
           view.setOnClickListener(this);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // dismissAllowingStateLoss does not throw if the activity state has already been saved.
        // The fragment is dismissed and the caller's listener told before the launch attempt.
        dismissAllowingStateLoss();
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
        // Both package names come from string resources; when both apps are installed, the package
        // from the second lookup is tried first because it is checked first below.
        boolean isHuoyanInstalled = KaKaLibUtils.isAppInstalled(getActivity(), getActivity().getString(KakaLibResourceUtil.getStringIdByName(getActivity() , "kakalib_kaka_package_name", R.dimen.listview_divider_height)));
        boolean isHuoyanOppoInstalled = KaKaLibUtils.isAppInstalled(getActivity(), getActivity().getString(KakaLibResourceUtil.getStringIdByName(getActivity() , "kakalib_kaka_oppo_package_name", R.dimen.listview_padding_height)));
        if(isHuoyanOppoInstalled) {
            try {
                // Sends an explicit CardList intent carrying the product code, title, picture URL
                // and raw JSON; a null product launches nothing. If startActivity throws, for
                // example because no matching activity exists, the app is opened by package name
                // instead.
                if(mProductInfo != null) {
                    Intent intent = new Intent("com.cyrarex.kaka.CardList");
                    mContext = getActivity();
                    intent.setPackage("com.cyrarex.kaka.oppo");
                    intent.putExtra("code", mProductInfo.code);
                    intent.putExtra("title", mProductInfo.title);
                    intent.putExtra("img" , mProductInfo.pic);
                    intent.putExtra("beanJson", jsonString);
                    startActivity(intent);
                }
            } catch (Exception e) {
                KaKaLibUtils.openApp(getActivity(), getActivity().getString(KakaLibResourceUtil.getStringIdByName(getActivity() , "kakalib_kaka_oppo_package_name", R.dimen.listview_padding_height)));
            }
        } else if(isHuoyanInstalled){
            // Same launch as above aimed at the other package, with the same fallback to opening
            // that app by its resource package name.
            try {
                if(mProductInfo != null) {
                    Intent intent = new Intent("com.cyrarex.kaka.CardList");
                    mContext = getActivity();
                    intent.setPackage("com.cyrarex.kaka");
                    intent.putExtra("code", mProductInfo.code);
                    intent.putExtra("title", mProductInfo.title);
                    intent.putExtra("img" , mProductInfo.pic);
                    intent.putExtra("beanJson", jsonString);
                    startActivity(intent);
                }
            } catch (Exception e) {
                KaKaLibUtils.openApp(getActivity(), getActivity().getString(KakaLibResourceUtil.getStringIdByName(getActivity() , "kakalib_kaka_package_name", R.dimen.listview_divider_height)));
            }
        } else {
            // With neither app installed, the download URL from the string resources is opened in
            // a browser.
            KaKaLibUtils.openAnUrlByBrowser(getActivity() , getActivity().getString(KakaLibResourceUtil.getStringIdByName(getActivity() , "kakalib_url_huoyan_apk_download", R.dimen.listview_item_height)));
        }
    }
}
