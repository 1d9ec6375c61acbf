package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the location SDK's client: a request, once started, reports the host's last known
 * location as a network fix (type 161) without an address, or type 62 (no fix) when the host
 * knows none. Reports are posted to the main looper.
 */
public class LocationClient {
    private static final int NETWORK = 161, NO_FIX = 62;
    private final Context mContext;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
    private volatile boolean mStarted;

    public LocationClient(Context context) {
        mContext = context;
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    public void requestLocation() {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) {
                    return;
                }
                BDLocation fix = lastKnown();
                for (BDLocationListener listener : mListeners) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }

    private BDLocation lastKnown() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER,
                LocationManager.PASSIVE_PROVIDER}) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                location = null;
            }
            if (location != null) {
                return new BDLocation(NETWORK, location.getLatitude(), location.getLongitude());
            }
        }
        return new BDLocation(NO_FIX, 0, 0);
    }
}
