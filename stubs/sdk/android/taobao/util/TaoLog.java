// Stand-in for the vendor utility SDK (android.taobao.util).
package android.taobao.util;

import android.util.Log;

/** Logging that can be switched off as a whole; errors are always logged. */
public class TaoLog {
    private static volatile boolean on = true;

    public static void setLogSwitcher(boolean enable) {
        on = enable;
    }

    public static void Logd(String tag, String msg) {
        if (on) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void Logi(String tag, String msg) {
        if (on) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void Loge(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
