// Stand-in for the outside location SDK (com.aliyun.map.location): reports the host's own location.
package com.aliyun.map.location;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import java.util.List;
import java.util.Locale;

public class GeoTool {
    private static android.content.Context context;

    static void setContext(android.content.Context c) {
        context = c;
    }

    /**
     * Looks the fix up with the host's geocoder and puts the city ("oneCityName") and the address
     * ("cityName") in its extras; false when nothing is found.
     */
    public static boolean getCity(AliLocation loc) {
        if (context == null || !Geocoder.isPresent()) {
            return false;
        }
        try {
            List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(loc.getLatitude(),
                    loc.getLongitude(), 1);
            if (list == null || list.isEmpty() || list.get(0).getLocality() == null) {
                return false;
            }
            Address a = list.get(0);
            Bundle extras = loc.getExtras() == null ? new Bundle() : loc.getExtras();
            extras.putString("oneCityName", a.getLocality());
            extras.putString("cityName", a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : a.getLocality());
            loc.setExtras(extras);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
