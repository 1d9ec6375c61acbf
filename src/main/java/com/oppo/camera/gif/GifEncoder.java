package com.oppo.camera.gif;

public class GifEncoder {

    private static final String TAG = "GifEncoder";

    static {
        // Runs once when the class is initialized. If the native library cannot be loaded,
        // initialization fails and no GifEncoder can be created or used.
        System.loadLibrary("gifcompose");
    }

    public GifEncoder() {
    }

    /*
     * function: add gif header
     * parameters:  path --- gif path
     *              width --- gif width
     *              height --- gif height
     *              delay --- gif frame delay
     *              repeat --- gif repeat times
     *              color --- color
     */
    public native int init(String path, int width, int height, int delay, int repeat, int color);

    /*
     * function add one frame
     */
    public native int addFrame(int[] data);

    /*
     * function: gif add tail
     * return: void
     */
    public native void close();
}
