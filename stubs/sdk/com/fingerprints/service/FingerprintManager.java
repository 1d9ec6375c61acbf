package com.fingerprints.service;

/**
 * Stand-in for the fingerprint sensor's vendor SDK (a device): a navigation session on the sensor.
 * While navigation runs, the sensor sends its swipes to the focused window as key codes (225,
 * 226); this session keeps nothing but the callback.
 */
public class FingerprintManager {
    private NavigateCallback mCallback = null;

    public static FingerprintManager open() {
        return new FingerprintManager();
    }

    /** Switches the sensor to navigation and reports the switch as written. */
    public void startNavigate(NavigateCallback callback) {
        mCallback = callback;
        mCallback.onNavigateSwitchValueWrite(true);
    }

    public void navigateContinue() {
    }

    public void navigatePause() {
    }

    public void release() {
        mCallback = null;
    }

    public interface NavigateCallback {
        void onNavigateSwitchValueWrite(boolean success);
    }
}
