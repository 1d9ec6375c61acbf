/*
 * Shows a single text message in a dialog; the text comes from the arguments, and the optional
 * colour and size come from setters called before the dialog is shown. Colour and size are plain
 * fields, so onSaveInstanceState writes them out and onCreateView reads them back when the
 * fragment is recreated, while the arguments bundle keeps the text.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.oppo.camera.R;

public class KakaLibTextDialogFragment extends KaDialogFragment {
    
    /**
     * 0 means no colour has been set; see the check in onCreateView.
     */
    private int textColor;
    /**
     * Applied only when greater than zero; TextView.setTextSize(float) reads the value in scaled
     * pixels.
     */
    private int textSize;

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
    
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a colour or size set through the setters would be lost on rotation,
        // because a recreated fragment starts with both fields at 0.
        outState.putInt("TextColor", textColor);
        outState.putInt("TextSize", textSize);
    }
    
    public static KakaLibTextDialogFragment newInstance(String text) {
        KakaLibTextDialogFragment f = new KakaLibTextDialogFragment();
        Bundle args = new Bundle();
        args.putString("Text", text);
        f.setArguments(args);
        return f;
    }

     @Override 
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String text = getArguments().getString("Text");
        if (savedInstanceState != null) {
            // The current field value is the default, so a bundle that lacks a key leaves the
            // field unchanged.
            textColor = savedInstanceState.getInt("TextColor", textColor);
            textSize = savedInstanceState.getInt("TextSize", textSize);
        }
        View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(),"kakalib_one_text_msg_dialog", R.layout.details_tab_item_edit), container, false);
        TextView textView = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"aaa", R.array.oppo_back_camera_supported_rec_mode));
        // ARGB colors with a high alpha are negative ints; 0 means "not set"
        if (textColor != 0) {
            textView.setTextColor(textColor);
        }
        // A size of 0 or less keeps the size the layout defines.
        if (textSize > 0) {
            textView.setTextSize(textSize);
        }
        textView.setText(text);
        return v; 
    }
}
