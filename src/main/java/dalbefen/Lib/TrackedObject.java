/*
 * Plain holder that trackObjects fills from each seven-integer native tracking result.
 */
package dalbefen.Lib;

import android.graphics.Rect;

/**
 * Holds properties of a tracked object
 */
public class TrackedObject {

    /**
     * Set from result entries 0 to 3, in left, right, top, bottom order.
     */
    public Rect                                        boundingBox;
    /**
     * Result entry 4, read as a Validity ordinal.
     */
    public ObjectTrackerAPI.Validity      validity;
    /**
     * Result entry 5.
     */
    public int                                         confidence;
    /**
     * Result entry 6.
     */
    public int                                         lostFramesCount;

}
