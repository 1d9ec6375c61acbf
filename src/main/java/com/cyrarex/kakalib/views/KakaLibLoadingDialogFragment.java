package com.cyrarex.kakalib.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.oppo.camera.R;

/**
 * Shown while a request runs. Its cancel button closes it and is handed to the click listener. With
 * KaKaLibConfig.useSystemProgressDialog it is the system's progress dialog instead (back cancels it).
 */
public class KakaLibLoadingDialogFragment extends KaDialogFragment {

    public static KakaLibLoadingDialogFragment newInstance() {
        return new KakaLibLoadingDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (!KaKaLibConfig.useSystemProgressDialog) {
            return super.onCreateDialog(savedInstanceState);
        }
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.kakalib_loading));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (KaKaLibConfig.useSystemProgressDialog) {
            return null;
        }
        return inflater.inflate(R.layout.kakalib_loading_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // only the cancel button reacts, not the whole body
        if (view != null) {
            view.findViewById(R.id.kakalib_loading_cancel).setOnClickListener(this);
        }
    }
}
