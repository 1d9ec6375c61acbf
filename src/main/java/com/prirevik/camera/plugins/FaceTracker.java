/*
 * Watches camera frames for faces and reports changes to a listener. While no face is known,
 * detection runs only on one frame in every 16; once faces are found, it runs on every frame. The
 * listener is told each time faces are found, and once more, with the empty result, when they
 * disappear.
 */
package com.prirevik.camera.plugins;

import com.prirevik.base.Image;
import com.prirevik.camera.Camera;
import com.prirevik.camera.Plugin;
import com.prirevik.caps.face.FaceCollection;
import com.prirevik.caps.face.FaceDetector;
import com.prirevik.caps.face.FaceDetectorFactory;

public class FaceTracker implements Plugin
{
  private ImageCallbackHandler mHandler;
  private FaceTrackingListener mFaceListener;

  public interface FaceTrackingListener
  {
    public void onFacesTracked(FaceCollection facecollection);
  }

  public FaceTracker(FaceTrackingListener listener)
  {
    mFaceListener = listener;
    mHandler = new ImageCallbackHandler();
  }

  public Camera.ImageCallback getImageCallback()
  {
    return mHandler;
  }

  private class ImageCallbackHandler implements Camera.ImageCallback
  {
    /**
     * Frames ignored between detection attempts while no face is tracked.
     */
    private static final int FRAMES_TO_SKIP = 15;

    private FaceDetector mFD = null;

    private boolean mFaceFound = false;
    private int mSkipCount = 0;

    public ImageCallbackHandler()
    {
      // Enables every feature this detector reports as detectable.
      mFD = FaceDetectorFactory.getFaceDetector(true, -1);
      mFD.setFeaturesToDetect(mFD.getDetectableFeatures());
    }

    public void onImage(Image image, Camera camera)
    {
      // With no face known, mSkipCount climbs 0 to 15 over 15 frames, and the 16th frame runs
      // detection and resets the count.
      if (mFaceFound || mSkipCount == FRAMES_TO_SKIP)
      {
        FaceCollection faces = mFD.detectFaces(image);
        if (faces.getSize() > 0)
        {
          mFaceFound = true;
          mFaceListener.onFacesTracked(faces);
        }
        else if (mFaceFound)
        {
          mFaceFound = false;
          mFaceListener.onFacesTracked(faces);
        }
        mSkipCount = 0;
      }
      else
        ++mSkipCount;
    }
  }
}
