package com.oppo.gallery3d.data;

import java.util.HashMap;

/**
 * Key of a media object: a chain of segments ("/local/image/12"). Paths are interned, so one string
 * gives one Path object. Cloud paths hang under the "cloud" anchor; resetting the anchor (on logout)
 * drops every cached cloud path, and later lookups build new ones.
 */
public class Path {
    private static final String CLOUD_SEGMENT = "cloud";
    private static final Path sRoot = new Path(null, "ROOT");

    private final Path mParent;
    private final String mSegment;
    private HashMap<String, Path> mChildren;

    private Path(Path parent, String segment) {
        mParent = parent;
        mSegment = segment;
    }

    public static Path fromString(String s) {
        synchronized (Path.class) {
            Path current = sRoot;
            for (String segment : s.split("/")) {
                if (segment.length() > 0) {
                    current = current.getChild(segment);
                }
            }
            return current;
        }
    }

    public Path getChild(String segment) {
        synchronized (Path.class) {
            if (mChildren == null) {
                mChildren = new HashMap<String, Path>();
            }
            Path p = mChildren.get(segment);
            if (p == null) {
                p = new Path(this, segment);
                mChildren.put(segment, p);
            }
            return p;
        }
    }

    public Path getChild(int segment) {
        return getChild(String.valueOf(segment));
    }

    public static void resetCloudAnchor() {
        synchronized (Path.class) {
            if (sRoot.mChildren != null) {
                sRoot.mChildren.remove(CLOUD_SEGMENT);
            }
        }
    }

    @Override
    public String toString() {
        if (mParent == null) {
            return "";
        }
        return mParent.toString() + "/" + mSegment;
    }
}
