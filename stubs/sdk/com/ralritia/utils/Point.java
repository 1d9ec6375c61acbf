package com.ralritia.utils;

/**
 * Stand-in for the face-beauty SDK's integer point (the SDK's Java layer is not to be had).
 */
public class Point {
    private final int mX;
    private final int mY;

    public Point(int x, int y) {
        mX = x;
        mY = y;
    }

    public int X() {
        return mX;
    }

    public int Y() {
        return mY;
    }
}
