// Stand-in for the outside location SDK (com.aliyun.map.location): reports the host's own location.
package com.aliyun.map.location;

import android.location.Location;

/** Gets one fix (an AliLocation) asked for with getCurrentLocation. */
public interface IAliLocationListener {
    void onLocationChanged(Location location);
}
