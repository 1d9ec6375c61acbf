// Stand-in for the outside location SDK (com.aliyun.map.location): reports the host's own location.
package com.aliyun.map.location;

/** Told that the host's location moved. */
public interface IAliLocationChangedListener {
    void onLocationChanged();
}
