package com.oppo.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast-like hint shown for a given time, which the caller can also take down early. It may be
 * made and shown from any thread; the hint itself lives on the main thread.
 */
public class OnScreenHint {
    private final Context mContext;
    private final CharSequence mText;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Toast mToast;
    private final Runnable mHide = new Runnable() {
        public void run() {
            if (mToast != null) {
                mToast.cancel();
            }
        }
    };

    private OnScreenHint(Context context, CharSequence text) {
        mContext = context;
        mText = text;
    }

    public static OnScreenHint makeText(Context context, CharSequence text) {
        return new OnScreenHint(context, text);
    }

    /** Shows the hint and takes it down after durationMs. */
    public void show(final int durationMs) {
        mHandler.post(new Runnable() {
            public void run() {
                mHandler.removeCallbacks(mHide);
                if (mToast == null) {
                    mToast = Toast.makeText(mContext, mText, Toast.LENGTH_LONG);
                }
                mToast.show();
                mHandler.postDelayed(mHide, durationMs);
            }
        });
    }

    public void cancel() {
        mHandler.post(new Runnable() {
            public void run() {
                mHandler.removeCallbacks(mHide);
                mHide.run();
            }
        });
    }
}
