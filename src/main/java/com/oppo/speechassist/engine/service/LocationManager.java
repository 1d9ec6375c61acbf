package com.oppo.speechassist.engine.service;

/**
 * Location service facade used for speech results.
 */
public interface LocationManager {

    /**
     * A located place.
     */
    interface SpeechLocation {
        String getAddress();

        String getLatitude();

        String getLongitude();

        String getCity();

        String getStreet();

        String getProvince();

        String getDistrict();
    }

    interface LocationListener {
        void onLocationCompleted(SpeechLocation location);
    }

    void start();

    void requestLocation();

    void cancel();
}
