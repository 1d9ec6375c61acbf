/*
 * Lazily creates one process-wide BaiduLocationManager with double-checked locking. The volatile
 * field plus the second null check inside the lock keep two threads from each building one.
 */
package com.oppo.speechassist.engine.service.impl;

import android.content.Context;

import com.oppo.speechassist.engine.service.LocationManager;

public class LocationService {
	private static volatile LocationManager mLocationManager;
	private static final Object lock = new Object();
	/**
	 * Only the context from the first call that builds the manager is used; contexts passed on
	 * later calls are ignored.
	 */
	public static LocationManager getLocationManager(Context context) {
		if(mLocationManager==null){
			synchronized (lock) {
				if(mLocationManager==null){
					mLocationManager = new BaiduLocationManager(context);
				}
			}
		}
		return mLocationManager;
	}
}
