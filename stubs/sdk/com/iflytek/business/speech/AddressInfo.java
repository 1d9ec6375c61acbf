package com.iflytek.business.speech;

import java.io.Serializable;

/**
 * Stand-in for the speech SDK's address that web requests carry.
 */
public class AddressInfo implements Serializable {
    private String mAddressName, mCity, mStreet, mLongtitude, mLatitude;

    public void setAddressName(String addressName) {
        mAddressName = addressName;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setStreet(String street) {
        mStreet = street;
    }

    public void setLongtitude(String longtitude) {
        mLongtitude = longtitude;
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }
}
