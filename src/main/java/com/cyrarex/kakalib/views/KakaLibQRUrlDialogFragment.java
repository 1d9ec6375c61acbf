/*
 * Shows a scanned URL with a copy button and a safety status that starts as a checking animation
 * and is later replaced by a result. onCreateView fills the views and calls updateStatusChecking.
 * An outside caller then passes a DBarcodeSafeResult to updateStatusUrlResult, which uses the view
 * fields kept from onCreateView. The destroyView flag, cleared in onCreateView and set in
 * onDestroyView, makes a result that arrives after the view is gone a no-op. A tap handled by
 * onClick opens the URL in a browser.
 */
package com.cyrarex.kakalib.views;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.taobao.util.TaoLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrarex.kakalib.api.beans.DBarcodeSafeResult;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.ToastUtil;
import com.oppo.camera.R;

public class KakaLibQRUrlDialogFragment extends KaDialogFragment {
    private TextView qrURlSafeStatusTextView;
    private String url;
    private ImageView loadingImageView;
    /**
     * True between onDestroyView and the next onCreateView; updateStatusUrlResult checks it before
     * touching any view field.
     */
    private boolean destroyView;
    private ImageView qrUrlImg;
    private ImageView qrUrlSafeStatusImageView;

    public static KakaLibQRUrlDialogFragment newInstance(String url) {
        final KakaLibQRUrlDialogFragment fragment = new KakaLibQRUrlDialogFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset here so a fragment whose view is recreated accepts results again.
        this.destroyView = false;
        url = getArguments().getString("url");
        final View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(),"kakalib_dialog_qr_url_result", R.layout.camera_control), container, false);

        qrUrlImg = (ImageView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"qr_url_icon", R.array.pref_camera_recordlocation_entryvalues));
        qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity() , "kakalib_text_icon", R.drawable.btn_video_shutter_fg_twinkling_1));

        qrUrlSafeStatusImageView = (ImageView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity() , "qr_url_icon_safe_status", R.array.pref_camera_recordlocation_entries));
        qrUrlSafeStatusImageView.setVisibility(View.INVISIBLE);
        
        loadingImageView = (ImageView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity() , "loadingImageView", R.array.pref_camera_focusmode_default_array));
        final TextView dailogQrContent = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity() , "dailog_qr_content", R.array.video_flashmode_icons));
        // The raw URL is shown as plain blue text; the browser launch comes from onClick, not from
        // this view.
        dailogQrContent.setText(url);
        dailogQrContent.setTextColor(Color.BLUE);
        qrURlSafeStatusTextView = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity() , "dailog_qr_url_status", R.array.camera_id_entries));

        final ImageButton qrTextCopy = (ImageButton) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity() , "qr_text_copy", R.array.video_flashmode_largeicons));
        qrTextCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the URL read from the arguments and picks the success or failure toast
                // from the boolean copyTextToClipboard returns.
                if(KaKaLibUtils.copyTextToClipboard(getActivity() , url)){
                    ToastUtil.toastShortMsg(getActivity(), KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_copyed", R.dimen.albumset_title_font_size));
                }else {
                    ToastUtil.toastShortMsg(getActivity() ,KakaLibResourceUtil.getStringIdByName( getActivity(), "kakalib_copyError", R.dimen.albumset_count_font_size));
                }
            }
        });
        // Must run after the view fields above are assigned, since it uses them all.
        updateStatusChecking();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.destroyView = true;
    }

    /**
     * Shows the gray checking text, starts the loading animation and hides the status icon. The
     * loading image's drawable must be an AnimationDrawable, otherwise the cast throws
     * ClassCastException.
     */
    @SuppressLint("ResourceAsColor")
	public void updateStatusChecking(){
        qrURlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_url_safe_checking", R.dimen.albumset_icon_size));
        qrURlSafeStatusTextView.setTextColor(KakaLibResourceUtil.getColorByName(getActivity(), "kakalib_color_gray", Color.GRAY));
		loadingImageView.setVisibility(View.VISIBLE);
        AnimationDrawable animationDrawable = (AnimationDrawable)loadingImageView.getDrawable();
        animationDrawable.start();
        qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_url_web_icon", R.drawable.comment));
        qrUrlSafeStatusImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Stops the loading animation and shows one of three states. A blacklisted URL gets red text,
     * its own icon and no status icon. Otherwise the text is gray, the web icon is shown and the
     * status icon is visible, worded as white-listed or unknown. Calls that come while the
     * fragment has no activity or is detached change nothing.
     */
    @SuppressLint("ResourceAsColor")
	public void updateStatusUrlResult(DBarcodeSafeResult dBarcodeSafeResult) {
        if(destroyView){
            return;
        }

        if(getActivity() == null || this == null || isDetached()){
            return;
        }

        loadingImageView.setVisibility(View.GONE);
        AnimationDrawable animationDrawable = (AnimationDrawable)loadingImageView.getDrawable();
        animationDrawable.stop();

        // A null result is replaced by one whose security is set to U, so the branches below still
        // run without dereferencing null.
        if(dBarcodeSafeResult == null){
            dBarcodeSafeResult = new DBarcodeSafeResult();
            dBarcodeSafeResult.setSecurity("U");
        }
        if(dBarcodeSafeResult.isUrlBlack()) {
            qrURlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(),"kakalib_url_black", R.dimen.album_slot_gap));
            qrURlSafeStatusTextView.setTextColor(Color.RED);
            qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_url_black_icon", R.drawable.kakalib_url_black_icon));
            qrUrlSafeStatusImageView.setVisibility(View.INVISIBLE);
        }else {
            qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_url_web_icon", R.drawable.comment));
            qrUrlSafeStatusImageView.setVisibility(View.VISIBLE);
            TaoLog.Logd("TAG", "getActivity() ==" + getActivity());
            qrURlSafeStatusTextView.setTextColor(KakaLibResourceUtil.getColorByName(getActivity(), "kakalib_color_gray", Color.GRAY));
            if (dBarcodeSafeResult.isUrlWhite()) {
                qrURlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_url_white", R.dimen.album_top_padding));
                qrUrlSafeStatusImageView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_url_white", R.drawable.comment_disable));
            } else {
                qrURlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_url_unknow", R.dimen.album_horizontal_padding));
                qrUrlSafeStatusImageView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_url_unknown", R.drawable.coments_bg));
            }
        }
    }

    /**
     * The superclass handler runs first, then the URL stored in onCreateView is opened in a
     * browser.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        KaKaLibUtils.openAnUrlByBrowser(getActivity() , url);
    }
}
