/*
 * Shows free text from a scan with a copy button. newInstance stores the text in the arguments,
 * and onCreateView reads it into mText and hands it to KaKaLibUtils.setTextViewFilterUrl to fill
 * the content view. The copy button's listener reads the same field.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.ToastUtil;
import com.oppo.camera.R;

public class KakaLibQrTextDialogFragment extends KaDialogFragment implements View.OnClickListener {
    /**
     * Set in onCreateView before the copy listener exists, so the listener copies the text from
     * the current arguments.
     */
    private String mText;

    public static KakaLibQrTextDialogFragment newInstance(String text) {
        final KakaLibQrTextDialogFragment kakaLibQrTextDialogFragment = new KakaLibQrTextDialogFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("text", text);
        kakaLibQrTextDialogFragment.setArguments(bundle);
        return kakaLibQrTextDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mText = getArguments().getString("text");
        final View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(),"kakalib_dialog_qr_text_result", R.layout.camera2), container, false);
        ImageView qrTypeImg = (ImageView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "qr_product_img", R.array.pref_camera_video_flashmode_entries));
        qrTypeImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_text_icon", R.drawable.btn_video_shutter_fg_twinkling_1));

        final TextView qrContent = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity() , "dailog_qr_content", R.array.video_flashmode_icons));
        // The text is displayed through setTextViewFilterUrl rather than setText, so any handling
        // of URLs inside it is up to that helper.
        KaKaLibUtils.setTextViewFilterUrl(getActivity() ,qrContent , mText);
        
        final ImageButton qrTextCopy = (ImageButton) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity() , "qr_text_copy", R.array.video_flashmode_largeicons));
        qrTextCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of the copy picks between two toast strings; a null text is passed to
                // the helper as it is.
                if(KaKaLibUtils.copyTextToClipboard(getActivity() , mText)){
                    ToastUtil.toastShortMsg(getActivity(), KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_copyed", R.dimen.albumset_title_font_size));
                }else {
                    ToastUtil.toastShortMsg(getActivity(), KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_copyError", R.dimen.albumset_count_font_size));
                }
            }
        });
        
        return v;
    }

    /**
     * The override has no body, so the fragment adds no action of its own as a click listener.
     */
    @Override
    public void onClick(View v) {
    }
}
