/*
 * Keeps a current location for the speech engine by wrapping a Baidu LocationClient. The
 * constructor sets the client options and registers an inner listener. start() must run before
 * requestLocation() has any effect. Each accepted fix writes coordinates into one shared
 * MySpeechLocation and into the static LocationInfo. Address fields come either straight from a
 * network result or from a background reverse-geocoding thread. Either path then notifies every
 * added LocationListener, broadcasts the city and saves the values in the "Location" preferences.
 */
package com.oppo.speechassist.engine.service.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.oppo.speechassist.engine.service.DefaultLocationGeocoder;
import com.oppo.speechassist.engine.service.LocationManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 百度服务实现定位
 *
 */
public class BaiduLocationManager implements LocationManager {

    private static final String TAG = BaiduLocationManager.class.getSimpleName();
    /**
     * Milliseconds allowed after the last requestLocation(); every callback arriving later than
     * this stops the client.
     */
    private static final int TIME_OUT = 3 * 60 * 1000;//3分钟
    private final int mSpanTime;
    private LocationClient mLocationClient = null;
    /**
     * One mutable instance passed to every listener and rewritten by each fix, so a listener that
     * keeps it sees later values too.
     */
    private final MySpeechLocation mLocation;
    /**
     * Copy-on-write lets listeners be added or removed while the callback or the geocoding thread
     * is iterating over them.
     */
    private final CopyOnWriteArrayList<LocationListener> mListeners;
    private long mStartTime;
    private final String mCoorType;
    private final Context mContext;
    /**
     * Reverse-geocoding thread; a new one is started only when this is null or no longer alive, so
     * at most one runs at a time.
     */
    private Thread mThread;

    public BaiduLocationManager(Context context) {
        mSpanTime = 10000;
        mLocation = new MySpeechLocation();
        mListeners = new CopyOnWriteArrayList<LocationListener>();
        mCoorType = "bd09ll";
        mContext = context;
        mLocationClient = new LocationClient(mContext);
        optionInit();
        registerListener(new MyLocationListenner());
    }

    /**
     * Has an effect only once the client is started; otherwise it only logs, and mStartTime, which
     * the timeout check reads, stays unchanged.
     */
    public void requestLocation() {
        boolean started = mLocationClient.isStarted();
        if(started){
            mLocationClient.requestLocation();
            mStartTime = System.currentTimeMillis();
        }
        Log.d(TAG, "request location started "+started+" and start time "+mStartTime);
    }

    public void addLocationListener(LocationListener listener) {
        mListeners.add(listener);
    }

    public void removeLocationListener(LocationListener listener) {
        mListeners.remove(listener);
    }

    /**
     * 开始定位服务
     */
    public void start() {
        // Guard makes repeated start() calls harmless.
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    /**
     * Stops the client and interrupts any reverse-geocoding thread that is still alive.
     */
    public void cancel() {
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
        }
    }

    public boolean isStarted() {
        return mLocationClient.isStarted();
    }

    private void registerListener(MyLocationListenner myListener) {
        if (mLocationClient != null && myListener != null) {
            mLocationClient.registerLocationListener(myListener);
        }
    }

    /**
     * Runs once from the constructor; GPS is off and the cache is disabled, and address type "all"
     * asks the client to return address data with fixes.
     */
    private void optionInit() {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType(mCoorType);
        option.setScanSpan(mSpanTime);
        option.setAddrType("all");
        option.setOpenGps(false);
        option.setProdName("oppo_speech_assistor");
        option.disableCache(true);
        mLocationClient.setLocOption(option);
    }
    
    /** 发送广播携带当前城市 */
    private void sendCurrentCityBroadcast() {
        // setPackage keeps the "locate_success" broadcast inside this app; the "current_city"
        // extra holds mLocation.mCity.
        Intent intent = new Intent("locate_success");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("current_city", mLocation.mCity);
        mContext.sendBroadcast(intent);
        
        //保存定位信息
        SharedPreferences sp = mContext.getSharedPreferences("Location", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("City", LocationInfo.getCity());
        ed.putString("Address", LocationInfo.getAddress());
        ed.putString("Street", LocationInfo.getStreet());
        ed.putString("Latitude", LocationInfo.getLatitude());
        ed.putString("Longitude", LocationInfo.getLongitude());
        ed.commit();
    }

    private final class MySpeechLocation implements SpeechLocation {
        private String mAddress = "";
        private String mLatitude = "";
        private String mLongitude = "";
        private String mCity = "";
        // 区县
        private String mDistrict;
        // 街道
        private String mStreet = "";
        // 省份
        private String mProvince = "";

        public String getAddress() {
            return mAddress;
        }

        public String getLatitude() {
            return mLatitude;
        }

        public String getLongitude() {
            return mLongitude;
        }

        public String getCity() {
            return mCity;
        }

        public String getStreet() {
            return mStreet;
        }

        public String getProvince() {
            return mProvince;
        }

        public String getDistrict() {
            return mDistrict;
        }
    }

    private class MyLocationListenner implements BDLocationListener {
        private static final int GPS = 61;
        private static final int CACHE_DATA = 65;
        private static final int OFFLINE = 66;
        private static final int NETWORK = 161;

        public void onReceivePoi(BDLocation paramBDLocation) {
        }

        /**
         * Only the four named location types update state; any other type and a null location are
         * ignored.
         */
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                int code = location.getLocType();
                Log.d(TAG, "location code "+code);
                switch (code) {
                case GPS:
                case CACHE_DATA:
                case OFFLINE:
                case NETWORK:
                    mLocation.mLatitude = Double.toString(location.getLatitude());
                    mLocation.mLongitude = Double.toString(location.getLongitude());
                    LocationInfo.setLongitude(mLocation.mLongitude);
                    LocationInfo.setLatitude(mLocation.mLatitude);
                    String addr = location.getAddrStr();
                    Log.d(TAG, "location address "+addr);
                    // Address fields are taken directly only from a NETWORK result with a non-null
                    // address string. A GPS, cache or offline fix, or a network fix without an
                    // address, keeps its new coordinates and goes to reverse geocoding instead.
                    if (location.getLocType() == NETWORK && addr != null) {
                        mLocation.mProvince = location.getProvince();
                        mLocation.mCity = location.getCity();
                        mLocation.mDistrict = location.getDistrict();
                        mLocation.mAddress = addr;
                        mLocation.mStreet = location.getStreet();
                        LocationInfo.setStreet(mLocation.mStreet);
                        LocationInfo.setAddress(mLocation.mAddress);
                        LocationInfo.setCity(mLocation.mCity);
                        LocationInfo.setDistrict(mLocation.mDistrict);
                        LocationInfo.setProvince(mLocation.mProvince);
                        LocationInfo.setUpdateTime(System.currentTimeMillis());
                        for (LocationListener listener : mListeners) {
                            listener.onLocationCompleted(mLocation);
                        }
                        sendCurrentCityBroadcast();
                    } else if (mThread == null || !mThread.isAlive()) {
                        // 没有地址时通过经纬度反查地址
                        mThread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                DefaultLocationGeocoder lg = new DefaultLocationGeocoder(mContext);
                                // Runs off the callback thread; on failure nothing is notified or
                                // broadcast. Only address, city and street are refreshed here, so
                                // province and district keep their values from an earlier network
                                // fix.
                                if (lg.geocoderAddress(mLocation.mLatitude, mLocation.mLongitude)) {
                                    mLocation.mAddress = lg.getLocationName();
                                    mLocation.mCity = lg.getLocationCity();
                                    mLocation.mStreet = lg.getLocationStreet();
                                    LocationInfo.setStreet(mLocation.mStreet);
                                    LocationInfo.setAddress(mLocation.mAddress);
                                    LocationInfo.setCity(mLocation.mCity);
                                    LocationInfo.setUpdateTime(System.currentTimeMillis());
                                    for (LocationListener listener : mListeners) {
                                        listener.onLocationCompleted(mLocation);
                                    }
                                    sendCurrentCityBroadcast();
                                }
                            }
                        });
                        mThread.start();
                    }
                    break;

                default:
                    break;
                }
                // Runs after every non-null callback, whatever its type, so updates stop once
                // TIME_OUT has passed since the last request.
                long currentTime = System.currentTimeMillis();
                if((currentTime - mStartTime) > TIME_OUT){
                    mLocationClient.stop();
                }
            }
        }

    }

}
