package com.baidu.location;

/**
 * Stand-in for the location SDK's fix: type 161 is a network fix. The address fields stay null
 * when the fix carries no address.
 */
public class BDLocation {
    private final int mLocType;
    private final double mLatitude, mLongitude;

    BDLocation(int locType, double latitude, double longitude) {
        mLocType = locType;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public int getLocType() {
        return mLocType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getAddrStr() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }
}
