package com.oppo.camera.ui.menu.newmode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The mode drawer's sliding container. The drawer panel implements its listener; the panel drives
 * the sliding itself.
 */
public class OppoSlidingDrawer extends FrameLayout {

    public interface OppoSlidingDrawerListener {
        void hideShelterBg();

        void showShelterBg();

        int getHandleHeight();

        boolean isEditMode();

        boolean isPreviewStarted();
    }

    public OppoSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
