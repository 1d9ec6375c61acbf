/*
 * Holds two fixed bucket name strings, one lowercase and one capitalized.
 */
package com.oppo.gallery3d.util;

public class BucketNames {
    public static final String DOWNLOAD = "download";
    public static final String IMPORTED = "Imported";
}
