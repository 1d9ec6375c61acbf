/*
 * Shows a dialog with an error title and a product code, both taken from the fragment arguments,
 * and reports each lifecycle step to UserTrackHelper under one fixed page name. Create it only
 * through newInstance, because onCreateView reads both values from the arguments bundle. The
 * single button records a click event, opens the Taobao client's search list through
 * KakaLibCallTaoBaoClientUtil, and then closes the dialog.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrarex.kakalib.util.KakaLibCallTaoBaoClientUtil;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;
import com.oppo.camera.R;

public class KakaLibServerErrorDialogFragment extends KaDialogFragment{
    /**
     * Page key shared by all four lifecycle tracking calls and used as the prefix of the button's
     * click event name.
     */
    private String pageName = "huoyansdk_barcode_nobarcode";
    
    public static KakaLibServerErrorDialogFragment newInstance(String error,String productCode) {
        KakaLibServerErrorDialogFragment f = new KakaLibServerErrorDialogFragment();
        Bundle args = new Bundle();
        // The "Error" and "productCode" keys must match the reads in onCreateView; the arguments
        // bundle is kept when the framework recreates the fragment.
        args.putString("Error", error);
        args.putString("productCode", productCode);
        f.setArguments(args);
        return f;
    }
    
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

     @Override 
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() returns null if the fragment was built without newInstance, so the
        // getString calls here depend on that factory.
        String error = getArguments().getString("Error");
        String productCode = getArguments().getString("productCode");
 
        View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(),"kakalib_product_server_error_dialog", R.layout.kakalib_activity_capture), container, false);        
        TextView textViewProductErrorTitle = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"textViewProductErrorTitle", R.array.whitebalance_icons));
        textViewProductErrorTitle.setText(error);
        TextView textViewProductErrorBarcode = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"textViewProductErrorBarcode", R.array.whitebalance_largeicons));
        textViewProductErrorBarcode.setText(productCode);
        
        v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"buttonProductError2Search", R.array.oppoCameraComponentName)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the event name "huoyansdk_barcode_nobarcode_search".
                UserTrackHelper.onButtonClick(pageName+"_search");
                // Passes null as the second argument to the search-list launcher.
                KakaLibCallTaoBaoClientUtil.goTaobaoClientSearchListActivity(getActivity(), null);
                // Dismisses only after the launch call, so the dialog closes once the search
                // screen has been requested.
                dismiss();
            }
        });
                
        return v; 
    }
    
    @Override
    public void onClick(View v) {
        
    }
}
