package com.prirevik.jni;

import android.util.Log;

/**
 * Stand-in for the imaging SDK's native library loader. The engine's native library is not to be had;
 * where it is missing the load is logged and the classes' native methods are left to the host (under the
 * test host, Robolectric shadows serve them).
 */
public class JniCommonLibLoader {
    private static boolean sTried;

    public static synchronized void loadFromSettings(JniLibLoaderSettings settings) {
        if (sTried) {
            return;
        }
        sTried = true;
        try {
            System.loadLibrary(settings.getLibraryName());
        } catch (UnsatisfiedLinkError e) {
            Log.w("JniCommonLibLoader", "no native library " + settings.getLibraryName());
        }
    }
}
