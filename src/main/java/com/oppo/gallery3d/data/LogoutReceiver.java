/*
 * Resets the cloud anchor held by Path whenever this receiver gets any broadcast.
 */
package com.oppo.gallery3d.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LogoutReceiver  extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Path.resetCloudAnchor();
    }
}
