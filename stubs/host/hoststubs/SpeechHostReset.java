package hoststubs;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Clears the speech part's host stand-ins after every test.
 */
public class SpeechHostReset implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
        ShadowReverseGeocoder.reset();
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
