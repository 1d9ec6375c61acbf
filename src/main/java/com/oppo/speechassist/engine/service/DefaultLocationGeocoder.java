package com.oppo.speechassist.engine.service;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * Reverse geocoding of coordinates through the platform geocoder.
 */
public class DefaultLocationGeocoder {
    private static final String TAG = "DefaultLocationGeocoder";
    private final Context mContext;
    private String mName, mCity, mStreet;

    public DefaultLocationGeocoder(Context context) {
        mContext = context;
    }

    /**
     * Returns true when an address was found for the coordinates; its parts are then available
     * from the getters.
     */
    public boolean geocoderAddress(String lat, String lng) {
        try {
            List<Address> list = new Geocoder(mContext).getFromLocation(Double.parseDouble(lat),
                    Double.parseDouble(lng), 1);
            if (list == null || list.isEmpty()) {
                return false;
            }
            Address address = list.get(0);
            mName = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
            mCity = address.getLocality();
            mStreet = address.getThoroughfare();
            return true;
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "geocoder failed " + e.getMessage());
            return false;
        }
    }

    public String getLocationName() {
        return mName;
    }

    public String getLocationCity() {
        return mCity;
    }

    public String getLocationStreet() {
        return mStreet;
    }
}
