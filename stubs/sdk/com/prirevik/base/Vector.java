package com.prirevik.base;

/**
 * Stand-in for the imaging SDK's 2-D integer vector (a translation in pixels).
 */
public class Vector {
    private final int mX;
    private final int mY;

    public Vector(int x, int y) {
        mX = x;
        mY = y;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }
}
