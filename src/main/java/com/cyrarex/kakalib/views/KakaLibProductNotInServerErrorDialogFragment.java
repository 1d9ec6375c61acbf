/*
 * Shows a dialog whose only filled-in content is the title given to newInstance. It also reports
 * each lifecycle stage (create, resume, pause, destroy) to UserTrackHelper under one fixed page
 * name, each time after the superclass call.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;
import com.oppo.camera.R;

public class KakaLibProductNotInServerErrorDialogFragment extends KaDialogFragment {
    /**
     * The same name is passed to all four tracking calls, so changing it renames the page in every
     * report.
     */
    private String pageName = "huoyansdk_barcode_nosearch";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserTrackHelper.onCreatePage(pageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        UserTrackHelper.onResumePage(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        UserTrackHelper.onPausePage(pageName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserTrackHelper.onDestroyPage(pageName);
    }

    /**
     * Both strings go into the arguments Bundle; onCreateView reads back only the Title key, so
     * the key spelling must match there.
     */
    public static KakaLibProductNotInServerErrorDialogFragment newInstance(String title , String productCode) {
        final KakaLibProductNotInServerErrorDialogFragment fragment = new KakaLibProductNotInServerErrorDialogFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("Title", title);
        bundle.putString("productCode", productCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing Title argument gives null here, and TextView.setText shows null as empty text.
        String title = getArguments().getString("Title");
        final View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(),"kakalib_product_not_in_server_dialog", R.layout.gif_progress), container, false);
        TextView dailogTitle = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity() , "textViewProductTitle", R.array.pref_camera_scenemode_entryvalues));
        dailogTitle.setText(title);
        return v;
    }
}
