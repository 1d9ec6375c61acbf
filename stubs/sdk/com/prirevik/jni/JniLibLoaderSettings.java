package com.prirevik.jni;

/**
 * Stand-in for the imaging SDK's loader settings: names the engine's native library.
 */
public class JniLibLoaderSettings {
    public String getLibraryName() {
        return "prirevikcaps";
    }
}
