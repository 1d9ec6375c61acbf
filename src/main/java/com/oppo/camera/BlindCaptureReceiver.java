/*
 * Listens for the single-click broadcast and starts the blind capture service in this app's
 * package. It does so only while ActivityBase.mCameraActivityStart is false, that is, when no
 * camera activity is running. Broadcasts with any other action are ignored.
 */
package com.oppo.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BlindCaptureReceiver extends BroadcastReceiver {
	private static final String TAG = "BlindCaptureReceiver";
	private static final String ACTION = "action.com.oppo.oclick.single_click";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.v(TAG, "onReceive(), action: " + action
				+ ", mCameraActivityStart: " + ActivityBase.mCameraActivityStart);
		if (ACTION.equals(action)) {
            if (!ActivityBase.mCameraActivityStart) {
                Intent serviceIntent = new Intent(
                        "action.com.oppo.camera.BlindCaptureService").setPackage(context.getPackageName());
                context.startService(serviceIntent);
            }
		}
	}
}
