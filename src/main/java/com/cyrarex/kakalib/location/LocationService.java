/*
 * Singleton around AliLocationManager that turns location fixes into listener callbacks on the
 * main thread. Call getInstance, then init with a context, then start. The manager signals
 * onLocationChanged(), which requests the current location, and the fix arrives in
 * onLocationChanged(Location). A good fix updates the shared LocationInfo and posts one message
 * per listener to a main-looper handler. handleMessage then calls onLocationGot for the first
 * result and onLocationChanged once a valid fix exists. Failed readings are retried up to
 * RETRY_MAX times before failure is delivered, and destroy drops all state, including the
 * singleton.
 */
package com.cyrarex.kakalib.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.util.SafeHandler;

import com.aliyun.map.location.AliLocation;
import com.aliyun.map.location.AliLocationManager;
import com.aliyun.map.location.GeoTool;
import com.aliyun.map.location.IAliLocationChangedListener;
import com.aliyun.map.location.IAliLocationListener;

import java.util.ArrayList;

public class LocationService implements IAliLocationListener ,IAliLocationChangedListener,Handler.Callback {
	
	private static LocationService mSelf = null;
	
	private final ArrayList<LocationChangeListener> mListeners;
	
	private Handler mHandler;
	
	private final int MSG_GOT = 0;
	private final int MSG_CHANGED = 1;
	
	private final int ARG_SUCCESS = 0;
	private final int ARG_FAIL = -1; //失败
	
	private AliLocationManager mLbsManager = null;
	private LocationInfo mLocationInfo = null;
	
	/**
	 * With RETRY_MAX 2, errors at mRetryTimes 0 and 1 each trigger a retry, and the third error in
	 * a row (mRetryTimes 2) delivers failure.
	 */
	private static int RETRY_MAX = 2;
	private int mRetryTimes = 0;
	
	private class MessageDataObject{
		public LocationChangeListener listener;
		public LocationInfo locationInfo;
	}
	
	public static synchronized LocationService getInstance(){
		
		if(mSelf == null){
			mSelf = new LocationService();
		}
		
		return mSelf;
	}
	
	private LocationService() {
		mLocationInfo = new LocationInfo();
		mListeners = new ArrayList<LocationChangeListener>();
		mLbsManager = null;
		// Because the handler is bound to the main looper, listener callbacks run on the UI thread
		// whatever thread the fix arrived on.
		mHandler = new SafeHandler(Looper.getMainLooper(), this);
	}
	
	/**
	 * start, stop and the location callbacks do nothing until init has set mLbsManager.
	 */
	public void init(Context ctx,boolean isGpsOpen){
		
		mLbsManager = new AliLocationManager(ctx.getApplicationContext());
		
		mLbsManager.register("YOUR_APP_ID");
		
		mLbsManager.setOpenGPS(isGpsOpen);
	}
	
	public void start(){
		if(mLbsManager != null){
			// Each start gets a fresh retry budget and restarts the manager from a stopped state.
			mRetryTimes = 0;
			mLbsManager.stop();
			mLbsManager.addLocationChangedListener(this);
			mLbsManager.start();
		}
	}
	
	public void stop(){
		if(mLbsManager != null){
			mLbsManager.stop();
		}
	}
	
	public void destroy() {
		if(mLbsManager != null){
			mLbsManager.destroy();
		}
		
		synchronized (mListeners) {
			mListeners.clear();
		}
		mLbsManager = null;
		mLocationInfo = null;
		mHandler = null;
		
		// The next getInstance builds a new instance with new LocationInfo and handler, and init
		// must be called again on it.
		mSelf = null;
	}
	
	public LocationInfo getLocationInfo(){
		LocationInfo info = null;
		// Returns the live object that the service keeps updating, not a copy, and returns null
		// after destroy.
		LocationInfo current = mLocationInfo;
		if(current == null){
			return null;
		}
		
		synchronized(current){
			info = current;
		}
		return info;
	}

	@Override
	public void onLocationChanged() {
		if(mLbsManager != null){
			mLbsManager.getCurrentLocation(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if(location != null){
			AliLocation loc = (AliLocation)location;
			if(loc.getErrno() == 0){
				
				mRetryTimes = 0;
				
				synchronized(mLocationInfo){
					// Records whether a valid fix existed before this one, so the first success
					// goes out as MSG_GOT and later ones as MSG_CHANGED.
					boolean isChanged = mLocationInfo.isValid(); 
					
					mLocationInfo.setValid(true);
					mLocationInfo.setLatitude(loc.getLatitude());
					mLocationInfo.setLongitude(loc.getLongitude());
					
					if(GeoTool.getCity(loc)){
						Bundle extras = loc.getExtras();
						if(extras != null){
							String cityName = extras.getString("oneCityName");
							// Every occurrence of the character 市 is removed from the name read
							// under oneCityName.
							cityName = cityName.replace("市", "");
							mLocationInfo.setCity(cityName);
							mLocationInfo.setAddress(extras.getString("cityName"));
						}
					}
					
					if(isChanged){
						deliverMessage(MSG_CHANGED, ARG_SUCCESS, mLocationInfo);
					}else{
						deliverMessage(MSG_GOT, ARG_SUCCESS, mLocationInfo);
					}
				}
			}else{
				if(RETRY_MAX > mRetryTimes && mLbsManager != null){
					++mRetryTimes;
					mLbsManager.getCurrentLocation(this);
				}else{
					
					// Once the retries are used up, listeners get ARG_FAIL as MSG_GOT if no fix
					// was ever valid, otherwise as MSG_CHANGED with the last good info.
					if (mLocationInfo != null) {
						if (mLocationInfo.isValid()) {
							deliverMessage(MSG_CHANGED, ARG_FAIL,
									mLocationInfo);
						} else {
							deliverMessage(MSG_GOT, ARG_FAIL, mLocationInfo);
						}
					}
				}
			}
		}
	}
	
	/**
	 * arg1 matters only for MSG_GOT, so a MSG_CHANGED failure still calls onLocationChanged with
	 * the previously stored info.
	 */
	public boolean handleMessage(Message msg) {
		MessageDataObject data = (MessageDataObject)msg.obj;
		
		if(msg.what == MSG_GOT){
			if(msg.arg1 == ARG_SUCCESS){
				data.listener.onLocationGot(true, data.locationInfo);
			}else{
				data.listener.onLocationGot(false, data.locationInfo);
			}
			
		}else{
			data.listener.onLocationChanged(data.locationInfo);
		}
		
		return true;
	}
	
	/**
	 * Listeners are compared by identity, and adding one that is already present returns false and
	 * changes nothing.
	 */
	public boolean addLoctionListener(LocationChangeListener listener) {
		synchronized (mListeners) {
			LocationChangeListener l = null;
			for (LocationChangeListener i : mListeners) {
				if (i == listener) {
					l = listener;
					break;
				}
			}

			if (l == null) {
				return mListeners.add(listener);
			}
			return false;
		}
	}
	
	/**
	 * A null listener is ignored, and only the first identical entry is removed.
	 */
	public void removeLoctionListener(LocationChangeListener listener) {
		if (listener != null) {
			synchronized (mListeners) {
				int n = mListeners.size();
				for (int i = 0; i < n; ++i) {
					LocationChangeListener l = mListeners.get(i);
					if (l == listener) {
						mListeners.remove(i);
						break;
					}
				}
			}
		}
	}
	
	private void deliverMessage(int type,int result,LocationInfo locationInfo){
		synchronized (mListeners) {
			if (!mListeners.isEmpty()) {
				int count = mListeners.size();
				// The loop runs backwards, so the most recently added listener is queued first,
				// and every message carries the same LocationInfo reference.
				for (int i = count - 1; i >= 0; --i) {
					MessageDataObject data = new MessageDataObject();
					data.listener = mListeners.get(i);
					data.locationInfo = locationInfo;
					sendMessage(type, result, 0, data, 0);
				}
			}
		}
	}

	private void sendMessage(int what, int arg1, int arg2, Object obj,
			long delayTime) {
		// After destroy the handler is null, so messages are dropped.
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			mHandler.sendMessageDelayed(msg, delayTime);
		}
		
	}
}
