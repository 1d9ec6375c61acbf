// Stand-in for the vendor utility SDK (android.taobao.util).
package android.taobao.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/** A Handler whose message handling never lets an exception escape. */
public class SafeHandler extends Handler {
    public SafeHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception e) {
            Log.e("SafeHandler", "message failed", e);
        }
    }
}
