package com.prirevik.caps.face;

/**
 * Stand-in for the imaging SDK's face detector factory.
 */
public class FaceDetectorFactory {
    private static final int DEFAULT_MAX_FACES = 10;

    /**
     * @param tracking whether the detector runs on a sequence of preview frames
     * @param maxFaces the most faces to report; not positive means the default
     */
    public static FaceDetector getFaceDetector(boolean tracking, int maxFaces) {
        return new FaceDetector(maxFaces > 0 ? maxFaces : DEFAULT_MAX_FACES);
    }
}
