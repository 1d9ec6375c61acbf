package com.cyrarex.kakalib.posterscanning;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.oppo.camera.R;

import java.io.File;

/**
 * The recognised poster: the scanned picture (files/postBg.jpg, turned by "pictureOrientation") under
 * the card's title and its blinking action hot-spots. Tapping a "url" hot-spot opens its address.
 */
public class KakaLibPosterScanningResActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kakalib_poster_result);
        KakaLibScanningModel model = (KakaLibScanningModel) getIntent().getSerializableExtra("kakaPosterScanningModel");
        ImageView bg = (ImageView) findViewById(R.id.kakalib_poster_bg);
        File pic = new File(getFilesDir(), KakaLibPosterDecodeManager.PosterBgName);
        bg.setImageBitmap(BitmapFactory.decodeFile(pic.getPath()));
        bg.setRotation(getIntent().getIntExtra("pictureOrientation", 0));
        if (model == null) {
            return;
        }
        ((TextView) findViewById(R.id.kakalib_poster_title)).setText(model.title);
        FrameLayout spots = (FrameLayout) findViewById(R.id.kakalib_poster_spots);
        if (model.actionList == null) {
            return;
        }
        for (final KakaLibScanningActionModel a : model.actionList) {
            TextView spot = new TextView(this);
            spot.setText(a.actionType == null ? "" : a.actionType);
            spot.setBackgroundColor(0xccffffff);
            if (a.titleColor != 0) {
                spot.setTextColor(a.titleColor);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = a.x;
            lp.topMargin = a.y;
            spots.addView(spot, lp);
            spot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("url".equals(a.actionType)) {
                        KaKaLibUtils.openAnUrlByBrowser(KakaLibPosterScanningResActivity.this, a.actionContent);
                    }
                }
            });
            AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
            blink.setStartOffset(a.delay);
            blink.setDuration(Math.max(1, a.time));
            blink.setRepeatCount(Math.max(0, a.cycle - 1));
            blink.setRepeatMode(Animation.REVERSE);
            spot.startAnimation(blink);
        }
    }
}
