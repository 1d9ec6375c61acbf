package hoststubs;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;

/**
 * Stand-in for the device's media profiles (the native side of android.media.CamcorderProfile):
 * the back camera records 480p, 720p and 1080p, the front camera 480p and 720p, all H.264 with AAC
 * sound in MPEG-4; LOW and HIGH are the smallest and largest of each camera.
 */
@Implements(CamcorderProfile.class)
public class ShadowCamcorderProfiles extends ShadowCamcorderProfile {
    private static final int[][] SIZES = {{640, 480}, {1280, 720}, {1920, 1080}};
    private static final int[] QUALITIES = {CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_720P,
            CamcorderProfile.QUALITY_1080P};

    private static void ensureProfiles() {
        if (ShadowCamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_LOW)) {
            return;
        }
        for (int cameraId = 0; cameraId < 2; cameraId++) {
            int count = cameraId == 0 ? 3 : 2;
            for (int i = 0; i < count; i++) {
                add(cameraId, QUALITIES[i], SIZES[i]);
            }
            add(cameraId, CamcorderProfile.QUALITY_LOW, SIZES[0]);
            add(cameraId, CamcorderProfile.QUALITY_HIGH, SIZES[count - 1]);
        }
    }

    private static void add(int cameraId, int quality, int[] size) {
        int bitRate = size[0] * size[1] * 10;
        ShadowCamcorderProfile.addProfile(cameraId, quality, ShadowCamcorderProfile.createProfile(30, quality,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, bitRate, 30, size[0], size[1],
                MediaRecorder.AudioEncoder.AAC, 128000, 48000, 2));
    }

    @Implementation
    protected static boolean hasProfile(int cameraId, int quality) {
        ensureProfiles();
        return ShadowCamcorderProfile.hasProfile(cameraId, quality);
    }

    @Implementation
    protected static CamcorderProfile get(int cameraId, int quality) {
        ensureProfiles();
        return ShadowCamcorderProfile.get(cameraId, quality);
    }
}
