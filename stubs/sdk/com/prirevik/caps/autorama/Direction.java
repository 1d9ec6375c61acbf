package com.prirevik.caps.autorama;

/**
 * Stand-in for the imaging SDK's sweep direction. The five values are single instances, compared with ==;
 * clone() therefore hands back the same instance.
 */
public final class Direction {
    public static final Direction UNKNOWN = new Direction(false, false);
    public static final Direction LEFT = new Direction(true, false);
    public static final Direction RIGHT = new Direction(true, false);
    public static final Direction UP = new Direction(false, true);
    public static final Direction DOWN = new Direction(false, true);

    private final boolean mHorizontal;
    private final boolean mVertical;

    private Direction(boolean horizontal, boolean vertical) {
        mHorizontal = horizontal;
        mVertical = vertical;
    }

    public boolean isHorizontal() {
        return mHorizontal;
    }

    public boolean isVertical() {
        return mVertical;
    }

    @Override
    public Direction clone() {
        return this;
    }
}
