/*
 * A RelativeLayout panel that changeUiAccordingToPreviewSize either collapses or restores to a
 * height taken from resources, changing its background to match.
 */
package com.oppo.camera.ui.menu.newmode;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.oppo.camera.R;

public class GesturePanelLayout extends RelativeLayout {
    
    private static final String TAG = "GesturePanelLayout";
    private Context mContext;
    public GesturePanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * The cast needs a RelativeLayout parent. When full, height 0 collapses the panel and the
     * parsed ARGB colour becomes the background. Otherwise the height comes from
     * newmenu_control_panel_gesture_height and the background turns opaque black.
     */
    public void changeUiAccordingToPreviewSize(boolean full) {
        Log.i(TAG, "changeUiAccordingToPreviewSize: full:" + full);
        if (full) {
            RelativeLayout.LayoutParams lpl = (RelativeLayout.LayoutParams) getLayoutParams();
            lpl.height = 0;
            setLayoutParams(lpl);
            setBackgroundColor(Color.parseColor("#7f191919"));
        } else {
            int gesture_height = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_control_panel_gesture_height);
            RelativeLayout.LayoutParams lpl = (RelativeLayout.LayoutParams) getLayoutParams();
            lpl.height = gesture_height;
            setLayoutParams(lpl);
            setBackgroundColor(Color.BLACK);
        }
    }
}
