package hoststubs;

import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Clears the host stand-ins' static state (motor, geocoder, object tracker) after every test
 * (Robolectric calls reset on providers listed
 * in META-INF/services).
 */
public class ActivityShadowProvider implements ShadowProvider {
    @Override
    public void reset(org.robolectric.internal.ClassTracker classTracker) {
        ShadowRotationUtils.reset();
        ShadowReverseGeocoder.reset();
        ShadowObjectTrackerAPI.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
