package com.ralritia.utils;

/**
 * Stand-in for the face-beauty SDK's image type, which only passes through VfbEngineCtx.process to the
 * native engine.
 */
public class FNImage {
}
