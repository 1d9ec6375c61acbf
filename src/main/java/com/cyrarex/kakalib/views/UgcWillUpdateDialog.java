/*
 * Dialog that shows the barcode passed to newInstance, labelled with the kakalib_ugc_bar string.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.oppo.camera.R;

public class UgcWillUpdateDialog extends KaDialogFragment{
    private String mCode;
    public static UgcWillUpdateDialog newInstance(String code) {
    	UgcWillUpdateDialog f = new UgcWillUpdateDialog();
        Bundle args = new Bundle();
        args.putString("code", code);
        f.setArguments(args);
        return f;
    }

	 @Override 
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // Read from the arguments, so the code survives recreation; create the fragment through
		 // newInstance.
		 mCode = getArguments().getString("code");
		 View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(),"kakalib_dialog_ugc_will_update", R.layout.camera_preview_tracker), container, false);
		 TextView tv = (TextView)v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"barCode", R.array.pref_camera_mode_entries));
		 // Builds the text from the label, then ": ", then the code; a null code is shown as
		 // "null".
		 tv.setText(getResources().getString(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_ugc_bar",R.dimen.albumset_horizontal_padding))+": "+mCode);
		return v; 
	 }
}
