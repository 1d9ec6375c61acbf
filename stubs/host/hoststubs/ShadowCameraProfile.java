package hoststubs;

import android.media.CameraProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's media profile of still-image quality (the native side of
 * android.media.CameraProfile): every camera offers the three JPEG quality levels low, medium and
 * high, as 60, 80 and 95.
 */
@Implements(CameraProfile.class)
public class ShadowCameraProfile {
    private static final int[] LEVELS = {60, 80, 95};

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected static int native_get_num_image_encoding_quality_levels(int cameraId) {
        return LEVELS.length;
    }

    @Implementation
    protected static int native_get_image_encoding_quality_level(int cameraId, int index) {
        return LEVELS[index];
    }
}
