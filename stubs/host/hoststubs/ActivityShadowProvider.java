package hoststubs;

import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Clears the host stand-ins' static state (motor, geocoder, object tracker) after every test
 * (Robolectric calls reset on providers listed
 * in META-INF/services), and the app's static state that a device starts each run without: the
 * pop-up listeners of the activities of the test, the storage place and status, the running upgrade
 * check and the kept thumbnail.
 */
public class ActivityShadowProvider implements ShadowProvider {
    @Override
    public void reset(org.robolectric.internal.ClassTracker classTracker) {
        ShadowRotationUtils.reset();
        ShadowReverseGeocoder.reset();
        ShadowObjectTrackerAPI.reset();
        com.oppo.camera.ui.menu.PopUpWindowManager.clearListener();
        com.oppo.camera.ui.menu.PopUpWindowManager.resetPopUpWindow();
        com.oppo.camera.Storage.mStoragePlace = "on";
        com.oppo.camera.Storage.mStorageStatus = 0;
        com.oppo.camera.download.CheckUpgradeTask.mTaskRunning = false;
        com.oppo.camera.ui.control.ThumbnailHolder.keep(null);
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
