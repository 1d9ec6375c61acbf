// Example of a calling app: an activity that hosts the scanning library's scan screen (CaptureCodeFragment).
package com.cyrarex.kakalib.host;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.cyrarex.kakalib.CaptureCodeFragment;
import com.cyrarex.kakalib.KaKaLibApplication;

public class CaptureCodeHostActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        KaKaLibApplication.init(getApplicationContext());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(container.getId(), new CaptureCodeFragment(), "scan").commit();
        }
    }
}
