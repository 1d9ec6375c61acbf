package com.baidu.location;

/**
 * Stand-in for the location SDK's listener (the SDK needs its native library, a key and its
 * servers, which cannot be had here).
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
