/*
 * Plain data holder for one detected face: bounding box, id, blink and smile levels, and each
 * eye's rectangle.
 */
package com.ralritia.facedetection;

public class Face {
    
    //! Bounding box of the face
    public int left, top, width, height;
    
    public int id;
    
    public int blinkLevel;
    
    public int smileLevel;
    
    public int leftEyeTop, leftEyeLeft, leftEyeHeight, leftEyeWidth;
    public int rightEyeTop, rightEyeLeft, rightEyeHeight, rightEyeWidth;
}
