package hoststubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host's geocoding backend (a server on a device): reverse geocoding answers with
 * the known addresses that lie within 0.01 degrees of the point, nearest first. A run or a test
 * makes an address known with {@link #addAddress}.
 */
@Implements(Geocoder.class)
public class ShadowReverseGeocoder {
    private static final List<Address> KNOWN = new CopyOnWriteArrayList<Address>();

    public static void addAddress(Address address) {
        KNOWN.add(address);
    }

    static void reset() {
        KNOWN.clear();
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(final double latitude, final double longitude, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        for (Address address : KNOWN) {
            if (Math.abs(address.getLatitude() - latitude) < 0.01 && Math.abs(address.getLongitude() - longitude) < 0.01) {
                found.add(address);
            }
        }
        found.sort((a, b) -> Double.compare(distance(a, latitude, longitude), distance(b, latitude, longitude)));
        return found.subList(0, Math.min(maxResults, found.size()));
    }

    private static double distance(Address a, double latitude, double longitude) {
        return Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude);
    }
}
