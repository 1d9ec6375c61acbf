package hoststubs;

import dalbefen.Lib.ObjectTrackerAPI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the object tracker's native library (libVDObjectTrackerAPI-jni): one object is
 * enrolled as a patch of the luma plane of an NV21 preview frame, and each later frame is searched
 * around the last position for the best match (least mean absolute difference). Return codes: 0
 * is OK; c gives left, right, top, bottom, validity (1 VALID, 0 INVALID when lost, 2 NOT_ENROLLED),
 * confidence 0..100 and the count of frames lost.
 */
@Implements(ObjectTrackerAPI.class)
public class ShadowObjectTrackerAPI {
    private static final int SEARCH_RADIUS = 24;
    private static final int SEARCH_STEP = 2;
    private static final int MAX_SAMPLES = 32;
    /** Worst mean difference (of 255) still taken as the object. */
    private static final int LOST_DIFFERENCE = 40;

    private static int sWidth;
    private static int sHeight;
    private static boolean sEnrolled;
    private static int sLeft, sTop, sBoxWidth, sBoxHeight;
    private static int sStepX, sStepY;
    private static int[] sTemplate;
    private static int sLost;

    static synchronized void reset() {
        sWidth = 0;
        sHeight = 0;
        sEnrolled = false;
        sTemplate = null;
        sLost = 0;
    }

    @Implementation
    protected static synchronized int a(int width, int height, int maxTracked) {
        sWidth = width;
        sHeight = height;
        sEnrolled = false;
        return 0;
    }

    @Implementation
    protected static int aa(int width, int height, int maxTracked) {
        return a(width, height, maxTracked);
    }

    @Implementation
    protected static synchronized int b(byte[] frame, int left, int right, int top, int bottom, int id, int autoAlign) {
        left = clamp(left, 0, sWidth - 1);
        right = clamp(right, left + 1, sWidth);
        top = clamp(top, 0, sHeight - 1);
        bottom = clamp(bottom, top + 1, sHeight);
        if (frame == null || frame.length < sWidth * sHeight || right <= left || bottom <= top) {
            return 1;
        }
        sLeft = left;
        sTop = top;
        sBoxWidth = right - left;
        sBoxHeight = bottom - top;
        sStepX = Math.max(1, sBoxWidth / MAX_SAMPLES);
        sStepY = Math.max(1, sBoxHeight / MAX_SAMPLES);
        sTemplate = sample(frame, sLeft, sTop);
        sEnrolled = true;
        sLost = 0;
        return 0;
    }

    @Implementation
    protected static int bb(byte[] frame, int left, int right, int top, int bottom, int id, int autoAlign) {
        return b(frame, left, right, top, bottom, id, autoAlign);
    }

    @Implementation
    protected static synchronized int[] c(byte[] frame, int state) {
        if (!sEnrolled) {
            return new int[] {0, 0, 0, 0, ObjectTrackerAPI.Validity.NOT_ENROLLED.ordinal(), 0, 0};
        }
        int bestX = sLeft;
        int bestY = sTop;
        long best = difference(frame, sLeft, sTop);
        for (int dy = -SEARCH_RADIUS; dy <= SEARCH_RADIUS; dy += SEARCH_STEP) {
            for (int dx = -SEARCH_RADIUS; dx <= SEARCH_RADIUS; dx += SEARCH_STEP) {
                int x = sLeft + dx;
                int y = sTop + dy;
                if (x < 0 || y < 0 || x + sBoxWidth > sWidth || y + sBoxHeight > sHeight) {
                    continue;
                }
                long d = difference(frame, x, y);
                if (d < best) {
                    best = d;
                    bestX = x;
                    bestY = y;
                }
            }
        }
        int meanDifference = (int) (best / sTemplate.length);
        ObjectTrackerAPI.Validity validity;
        if (meanDifference <= LOST_DIFFERENCE) {
            sLeft = bestX;
            sTop = bestY;
            sLost = 0;
            validity = ObjectTrackerAPI.Validity.VALID;
        } else {
            sLost++;
            validity = ObjectTrackerAPI.Validity.INVALID;
        }
        return new int[] {sLeft, sLeft + sBoxWidth, sTop, sTop + sBoxHeight, validity.ordinal(),
                100 - meanDifference * 100 / 255, sLost};
    }

    @Implementation
    protected static int[] cc(int index) {
        return null;
    }

    @Implementation
    protected static synchronized int d() {
        reset();
        return 0;
    }

    @Implementation
    protected static synchronized int e(int id) {
        sEnrolled = false;
        sTemplate = null;
        return 0;
    }

    @Implementation
    protected static synchronized int f() {
        return sEnrolled ? 1 : 0;
    }

    @Implementation
    protected static int g(int on) {
        return 0;
    }

    @Implementation
    protected static int h(int strength) {
        return 0;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int[] sample(byte[] frame, int x, int y) {
        int columns = (sBoxWidth + sStepX - 1) / sStepX;
        int rows = (sBoxHeight + sStepY - 1) / sStepY;
        int[] patch = new int[columns * rows];
        int i = 0;
        for (int r = 0; r < rows; r++) {
            int row = (y + r * sStepY) * sWidth;
            for (int col = 0; col < columns; col++) {
                patch[i++] = frame[row + x + col * sStepX] & 0xff;
            }
        }
        return patch;
    }

    private static long difference(byte[] frame, int x, int y) {
        int[] patch = sample(frame, x, y);
        long sum = 0;
        for (int i = 0; i < patch.length; i++) {
            sum += Math.abs(patch[i] - sTemplate[i]);
        }
        return sum;
    }
}
