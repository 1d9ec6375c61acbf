package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oppo.camera.R;

/** Tells that the poster was not recognised; a tap closes it. */
public class KakaLibPosterNotMatchDialogFragment extends KaDialogFragment {

    public static KakaLibPosterNotMatchDialogFragment newInstance() {
        return new KakaLibPosterNotMatchDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kakalib_poster_not_match_dialog, container, false);
    }
}
