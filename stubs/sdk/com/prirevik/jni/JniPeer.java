package com.prirevik.jni;

/**
 * Stand-in for the imaging SDK's base of objects that have a native peer (the engine's native library
 * keeps the peer; nothing of it shows on the Java side).
 */
public class JniPeer {
}
