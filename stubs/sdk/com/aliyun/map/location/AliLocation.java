// Stand-in for the outside location SDK (com.aliyun.map.location): reports the host's own location.
package com.aliyun.map.location;

import android.location.Location;

/** A fix with an error number: 0 is a good fix, 1 means no location is known. */
public class AliLocation extends Location {
    private final int errno;

    public AliLocation(Location l, int errno) {
        super(l == null ? "none" : l.getProvider());
        if (l != null) {
            set(l);
        }
        this.errno = errno;
    }

    public int getErrno() {
        return errno;
    }
}
