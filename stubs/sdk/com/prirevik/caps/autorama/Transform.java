package com.prirevik.caps.autorama;

import com.prirevik.base.Size;
import com.prirevik.base.Vector;

/**
 * Stand-in for the imaging SDK's viewfinder transform: how far the camera moved (in pixels of a frame of
 * the given dimensions) since tracking started; positive x is to the right, positive y down.
 */
public class Transform {
    private Vector mDelta = new Vector(0, 0);
    private Size mDimensions = new Size();

    public Transform() {
    }

    public Transform(int x, int y, int width, int height) {
        mDelta = new Vector(x, y);
        mDimensions = new Size(width, height);
    }

    public Vector getTranslationDelta() {
        return mDelta;
    }

    public Size getTranslationDimensions() {
        return mDimensions;
    }

    public void setTranslation(Vector delta, Size dimensions) {
        mDelta = delta;
        mDimensions = dimensions;
    }

    /** True when the camera moved in direction by the part of a frame that overlap (percent) leaves. */
    public boolean isTimeToCapture(Direction direction, int overlap) {
        int x = mDelta.getX();
        int y = mDelta.getY();
        int needX = mDimensions.getWidth() * (100 - overlap) / 100;
        int needY = mDimensions.getHeight() * (100 - overlap) / 100;
        if (direction == Direction.RIGHT) return x >= needX;
        if (direction == Direction.LEFT) return -x >= needX;
        if (direction == Direction.DOWN) return y >= needY;
        if (direction == Direction.UP) return -y >= needY;
        return false;
    }

    /** The direction of the larger movement, or UNKNOWN while it is below minimumDelta pixels. */
    public Direction getDirection(int minimumDelta) {
        int x = mDelta.getX();
        int y = mDelta.getY();
        if (Math.max(Math.abs(x), Math.abs(y)) < minimumDelta) return Direction.UNKNOWN;
        if (Math.abs(x) >= Math.abs(y)) return x > 0 ? Direction.RIGHT : Direction.LEFT;
        return y > 0 ? Direction.DOWN : Direction.UP;
    }
}
