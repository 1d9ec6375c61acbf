package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.oppo.camera.R;

/**
 * Promotes the companion scanner app with the promotion message cached at start-up; its button opens
 * the app's download page. A tap elsewhere closes it.
 */
public class KakaLibHuoyanADDialogFragment extends KaDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.kakalib_huoyan_ad_dialog, container, false);
        String msg = KaKaLibUtils.readHuoyanPRMsg(getActivity());
        if (!TextUtils.isEmpty(msg)) {
            ((TextView) v.findViewById(R.id.kakalib_ad_msg)).setText(msg);
        }
        v.findViewById(R.id.kakalib_ad_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KaKaLibUtils.openAnUrlByBrowser(getActivity(), getString(R.string.kakalib_url_huoyan_apk_download));
                KakaLibHuoyanADDialogFragment.this.onClick(view);
            }
        });
        return v;
    }
}
