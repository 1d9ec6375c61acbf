package com.cyrarex.kakalib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cyrarex.kakalib.api.beans.TBBarcodeResult;
import com.cyrarex.kakalib.views.Product4TaobaoDialogFragment;

/** The product page for a TBBarcodeResult passed under "KEY_OF_PRODUCT". */
public class KakaLibProductResultActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Product4TaobaoDialogFragment f = Product4TaobaoDialogFragment
                    .newInstance((TBBarcodeResult) getIntent().getSerializableExtra("KEY_OF_PRODUCT"));
            if (f == null) {
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        }
    }
}
