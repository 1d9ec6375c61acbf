/*
 * Shows a fixed help layout: newInstance sets no arguments, onCreateView only inflates, and
 * onClick does nothing.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.oppo.camera.R;

/**
 *
 * 扫一扫帮助说明
 *
 */
public class KakaLibScanHelpDialogFragment extends KaDialogFragment {

    public static KakaLibScanHelpDialogFragment newInstance() {
        return new KakaLibScanHelpDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(),"kakalib_scan_help_dialog", R.layout.kakalib_activity_main), container, false);
        return v;
    }

    /**
     * Empty and without a super call, so no handling from KaDialogFragment runs through this
     * method.
     */
    @Override
    public void onClick(View v) {
    	
    }
}
