package com.oppo.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast-like hint shown for a given time, which the caller can also take down early.
 */
public class OnScreenHint {
    private final Toast mToast;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mHide = new Runnable() {
        public void run() {
            mToast.cancel();
        }
    };

    private OnScreenHint(Context context, CharSequence text) {
        mToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
    }

    public static OnScreenHint makeText(Context context, CharSequence text) {
        return new OnScreenHint(context, text);
    }

    /** Shows the hint and takes it down after durationMs. */
    public void show(int durationMs) {
        mHandler.removeCallbacks(mHide);
        mToast.show();
        mHandler.postDelayed(mHide, durationMs);
    }

    public void cancel() {
        mHandler.removeCallbacks(mHide);
        mToast.cancel();
    }
}
