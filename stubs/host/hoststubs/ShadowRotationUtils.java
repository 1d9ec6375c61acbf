package hoststubs;

import com.oppo.camera.RotationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Stands in for the camera motor and its native library (librotationUtil): the rotating camera's
 * position, which way it faces, and the diffused-flash brightness. Every call succeeds (0). As the
 * device does, a turn updates the camera status property (persist.camera.rotate.status: 0 front,
 * 1 back) that Util.readCameraStatus reads.
 */
@Implements(RotationUtils.class)
public class ShadowRotationUtils {
    private static int sAngle = 0;
    private static int sFlashBrightness = 0;

    static void reset() {
        sAngle = 0;
        sFlashBrightness = 0;
    }

    /** Turns by the angle toward the front (direction 1) or the back, within the motor's travel. */
    private static int rotate(int direction, int actionAngle) {
        int angle = sAngle + (direction == RotationUtils.ROTATION_DIRECTION_TO_FRONT ? actionAngle : -actionAngle);
        return moveTo(Math.max(0, Math.min(RotationUtils.ROTATION_ANGLE_TOTLA, angle)));
    }

    private static int moveTo(int angle) {
        sAngle = angle;
        ShadowSystemProperties.override("persist.camera.rotate.status",
                getRotateCameraStatus() == RotationUtils.ROTATION_DIRECTION_TO_FRONT ? "0" : "1");
        return 0;
    }

    @Implementation
    protected static int turnCameraToBackNative(int rotationMode, int direction, int enablePreClick) {
        return moveTo(0);
    }

    @Implementation
    protected static int turnCameraToFrontNative(int rotationMode, int direction) {
        return moveTo(RotationUtils.ROTATION_ANGLE_TOTLA);
    }

    /** Front once the camera has turned past half its travel. */
    @Implementation
    protected static int getRotateCameraStatus() {
        return sAngle * 2 > RotationUtils.ROTATION_ANGLE_TOTLA ? RotationUtils.ROTATION_DIRECTION_TO_FRONT
                : RotationUtils.ROTATION_DIRECTION_TO_BACK;
    }

    @Implementation
    protected static int stopRotorMotorNative() {
        return 0;
    }

    @Implementation
    protected static int startRotationNative(int rotationMode, int direction, int actionAngle, int speedMode,
            int enablePreClick) {
        return rotate(direction, actionAngle);
    }

    @Implementation
    protected static int startRotationNativeBlock(int rotationMode, int direction, int actionAngle, int speedMode,
            int enablePreClick, int block) {
        return rotate(direction, actionAngle);
    }

    @Implementation
    protected static int setFlashBrightness(int brightness) {
        sFlashBrightness = brightness;
        return 0;
    }

    /** Range bucket of the position: 0 at the back, 1 to 5 from the front backwards. */
    @Implementation
    protected static int getRhallRange() {
        if (sAngle == 0) {
            return 0;
        }
        int fromFront = RotationUtils.ROTATION_ANGLE_TOTLA - sAngle;
        return Math.min(5, 1 + fromFront * 5 / RotationUtils.ROTATION_ANGLE_TOTLA);
    }

    @Implementation
    protected static int openMotor() {
        return 0;
    }

    @Implementation
    protected static int stopRotateNative() {
        return 0;
    }
}
