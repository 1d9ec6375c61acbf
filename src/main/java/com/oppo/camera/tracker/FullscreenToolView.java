package com.oppo.camera.tracker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Base of the tracker overlays: holds the preview size they are laid over and whether the preview
 * fills the screen (then no settings menu sits above it).
 */
public class FullscreenToolView extends View {
    private static final String TAG = "FullscreenToolView";

    protected int previewWidth = 0;
    protected int previewHeight = 0;
    /**
     * When true, the settings menu height is left out of vertical edge detection.
     */
    protected boolean isFullScreen = false;

    public FullscreenToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * reset the preview wid and height
     *
     * @param w
     * @param h
     * @param full view is full screen
     */
    public void setSize(int w, int h, boolean full) {
        Log.v(TAG, "setSize(), width: " + w + ", height: " + h+",full:"+full);
        previewWidth = w;
        previewHeight = h;
        isFullScreen = full;
    }
}
