// Stand-in for the outside location SDK (com.aliyun.map.location): reports the host's own location.
package com.aliyun.map.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the host's LocationManager (GPS when opened, and the network provider) while started, tells the
 * changed-listeners of each move, and answers getCurrentLocation on a worker thread with the latest fix.
 */
public class AliLocationManager implements LocationListener {
    private final LocationManager lm;
    private final List<IAliLocationChangedListener> listeners = new ArrayList<IAliLocationChangedListener>();
    private boolean openGPS;
    private volatile Location last;

    public AliLocationManager(Context context) {
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        GeoTool.setContext(context);
    }

    /** The stand-in needs no app id. */
    public void register(String appId) {
    }

    public void setOpenGPS(boolean open) {
        openGPS = open;
    }

    public synchronized void addLocationChangedListener(IAliLocationChangedListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void start() {
        for (String p : providers()) {
            try {
                lm.requestLocationUpdates(p, 0, 0, this, Looper.getMainLooper());
            } catch (RuntimeException e) {
                // provider absent or not permitted: the other one may still report
            }
        }
    }

    public void stop() {
        lm.removeUpdates(this);
    }

    public synchronized void destroy() {
        stop();
        listeners.clear();
    }

    public void getCurrentLocation(final IAliLocationListener l) {
        new Thread(new Runnable() {
            public void run() {
                Location best = last;
                for (String p : providers()) {
                    try {
                        Location k = lm.getLastKnownLocation(p);
                        if (k != null && (best == null || k.getTime() > best.getTime())) {
                            best = k;
                        }
                    } catch (RuntimeException e) {
                        // not permitted
                    }
                }
                l.onLocationChanged(new AliLocation(best, best == null ? 1 : 0));
            }
        }).start();
    }

    private String[] providers() {
        return openGPS ? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
                : new String[] { LocationManager.NETWORK_PROVIDER };
    }

    @Override
    public void onLocationChanged(Location location) {
        last = location;
        List<IAliLocationChangedListener> copy;
        synchronized (this) {
            copy = new ArrayList<IAliLocationChangedListener>(listeners);
        }
        for (IAliLocationChangedListener c : copy) {
            c.onLocationChanged();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
