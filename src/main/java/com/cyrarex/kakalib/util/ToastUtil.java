package com.cyrarex.kakalib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Toasts from any thread: each is shown on the main thread. */
public class ToastUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static void show(final Context context, final CharSequence msg, final int duration) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, duration).show();
            }
        });
    }

    public static void toastLongMsg(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public static void toastLongMsg(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    public static void toastShortMsg(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void toastShortMsg(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }
}
