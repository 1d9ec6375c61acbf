package com.prirevik.jni;

/**
 * Stand-in for the imaging SDK's base of objects that have a native peer; the peer's handle lives here.
 */
public class JniPeer {
    protected long nativeHandle;
}
