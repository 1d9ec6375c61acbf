package com.prirevik.base;

/**
 * Stand-in for the imaging SDK's rectangle (a region handed to the engine).
 */
public class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public Rect clone() {
        return new Rect(left, top, right, bottom);
    }
}
