/*
 * Listens for remote single and double click broadcasts with one process-wide receiver. startWatch
 * creates and registers it and stores the callback in statics, onReceive passes matching actions
 * to that callback, and stopWatch unregisters it and clears both statics. startWatch returns false
 * if a watcher is already running or the callback is null, so stopWatch must run before watching
 * can start again.
 */
package com.oppo.oclick.remote_click;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class OClickRemoteClickWatcher extends BroadcastReceiver {
	private static final String TAG = "OClickRemoteClickWatcher";

	private static OClickRemoteClickWatcher mOClickWatcher = null;
	private static OClickCallback mClickCallback = null;
	public interface OClickCallback {
		void handleSingleClick();
		void handleDoubleClick();
	}

	private static boolean debug = false;
	public static void enableDebug(boolean enable) {
		debug = enable;
	}

	public static boolean startWatch(Context context, OClickCallback callback) {
		if(mOClickWatcher != null) {
			if(debug) Log.e(TAG, "watcher is already running.");
			return false;
		}
		if(callback == null) {
			if(debug) Log.e(TAG, "callback cannot be null.");
			return false;
		}
		mClickCallback = callback;
		mOClickWatcher = new OClickRemoteClickWatcher();
		// Passing the permission limits delivery to senders that hold it.
		context.registerReceiver(mOClickWatcher, getInterestedIntentFilter(),
				Constants.PERMISSION_OCLICK, null);
		if(debug) Log.e(TAG, "OClick watch started.");
		return true;
	}

	public static void stopWatch(Context context) {
		if(mOClickWatcher != null) {
			context.unregisterReceiver(mOClickWatcher);
			mOClickWatcher = null;
			mClickCallback = null;
			if(debug) Log.e(TAG, "OClick watch stoped.");
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		boolean eventBeenHandled = false;

		// Once stopWatch has cleared the callback, a late broadcast is ignored and is not aborted.
		if(mClickCallback != null) {
			if(action.equals(Constants.ACTION_OCLICK_SINGEL_CLICK)) {
				mClickCallback.handleSingleClick();
				eventBeenHandled = true;
			} else if(action.equals(Constants.ACTION_OCLICK_DOUBLE_CLICK)){
				mClickCallback.handleDoubleClick();
				eventBeenHandled = true;
			}
		}

		if(eventBeenHandled) {
			// Aborting keeps lower-priority receivers of an ordered broadcast from also getting a
			// click that was already handled.
			abortBroadcast();
		}
	}

	private static IntentFilter getInterestedIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ACTION_OCLICK_SINGEL_CLICK);
		filter.addAction(Constants.ACTION_OCLICK_DOUBLE_CLICK);
		return filter;
	}
}
