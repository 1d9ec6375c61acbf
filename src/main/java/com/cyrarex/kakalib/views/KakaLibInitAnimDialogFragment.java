package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oppo.camera.R;

/** "Opening the camera" cover; startAnimAndDismisDialog fades it out and then dismisses it. */
public class KakaLibInitAnimDialogFragment extends KaDialogFragment {

    public static KakaLibInitAnimDialogFragment newInstance() {
        return new KakaLibInitAnimDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kakalib_init_anim_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // the cover ignores taps
    }

    public void startAnimAndDismisDialog() {
        View v = getView();
        if (v == null) {
            dismissAllowingStateLoss();
            return;
        }
        v.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        });
    }
}
