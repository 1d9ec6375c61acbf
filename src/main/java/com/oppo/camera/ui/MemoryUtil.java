package com.oppo.camera.ui;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Releases lists and bitmaps that are no longer needed.
 */
public class MemoryUtil {
    private MemoryUtil() {
    }

    public static void recycleArrayList(ArrayList<?> list) {
        if (list != null) {
            list.clear();
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
