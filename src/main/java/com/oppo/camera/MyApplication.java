package com.oppo.camera;

/**
 * Process-wide flag that the camera is to close for good, set when the user accepts an update of
 * the camera itself (the upgrade dialog, or the store's finish dialog).
 */
public class MyApplication {
    private static boolean sExit = false;

    public static void setExit(boolean exit) {
        sExit = exit;
    }
}
