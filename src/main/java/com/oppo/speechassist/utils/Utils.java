/*
 * Static helpers that query system services through the given context: one reports whether the
 * active network is a mobile, Wi-Fi or WiMAX connection, the other whether the screen is on.
 */
package com.oppo.speechassist.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import com.oppo.speechassist.engine.service.impl.Log;

public class Utils {
	public static boolean getNetworkConnectState(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network, in which case the method returns false.
		NetworkInfo info = conn.getActiveNetworkInfo();

		boolean available = false;
		if (info != null && info.isAvailable()) {
			int type = info.getType();

			Log.v("Network", "network type is " + type);

			// Any other type, for example Ethernet or Bluetooth, counts as unavailable.
			switch (type) {
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_MOBILE_DUN:
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_SUPL:
			case ConnectivityManager.TYPE_WIFI:
			case ConnectivityManager.TYPE_WIMAX:
				available = true;
				break;

			default:
				available = false;
				break;
			}
		}
		return available;
		
	}
	
	/**
	 * 屏幕是否点亮的
	 */
	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}
}
