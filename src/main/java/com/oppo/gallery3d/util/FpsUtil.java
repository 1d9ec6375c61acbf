/*
 * Measures frames per second: reset zeroes the count and starts the clock, count is called once
 * per frame, and printFps logs the average rate since the last reset. The state is static and
 * shared by all callers.
 */
package com.oppo.gallery3d.util;

public class FpsUtil {
    /**
     * for debug
     */
    @SuppressWarnings("unused")
    private static final boolean DEBUG = true;
    
    private static int mCount;
    private static long mStartTime;
    
    public static void reset() {
        mCount = 0;
        mStartTime = System.currentTimeMillis();
    }
    
    public static void count() {
        mCount ++;
    }
    
    public static void printFps() {
        long cost = System.currentTimeMillis() - mStartTime;
        // Skips a zero elapsed time to avoid dividing by zero; for example 120 frames over 2000 ms
        // gives 120*1000/2000 = 60.
        if(cost > 0) {
            int fps = (int) (mCount * 1000 / cost);
            Log.d("FpsUtil", "FPS = " + fps);
        }
    }
}
