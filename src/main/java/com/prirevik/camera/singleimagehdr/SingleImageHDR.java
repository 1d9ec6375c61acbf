/*
 * Intercepts a picture request so that the postview and JPEG frames pass through a local-boost
 * filter before they reach the application, while the shutter and raw callbacks go straight
 * through. The feature implementation stores the application's callbacks and swaps in its own two
 * handlers. Those handlers hand the raw frames at once to an optional listener and queue worker
 * jobs on one background thread. Each worker decodes its frame, applies the filter, re-encodes it
 * and calls the application callback captured when the job was created. If no postview frame
 * arrives, the JPEG is decoded a second time to stand in for it.
 */
package com.prirevik.camera.singleimagehdr;

import android.util.Log;

import com.prirevik.base.Buffer;
import com.prirevik.base.Image;
import com.prirevik.base.Iterator;
import com.prirevik.base.Size;
import com.prirevik.camera.Camera;
import com.prirevik.camera.Feature;
import com.prirevik.camera.FeatureCamera;
import com.prirevik.camera.FeatureNotSupportedException;
import com.prirevik.camera.utils.Translators;
import com.prirevik.caps.Encoder;
import com.prirevik.caps.Session;
import com.prirevik.caps.codec.decoder.ImageDecoder;
import com.prirevik.caps.codec.decoder.JpegDecoder;
import com.prirevik.caps.codec.encoder.ImageEncoder;
import com.prirevik.caps.codec.encoder.JpegEncoder;
import com.prirevik.caps.filter.clearshot.LocalBoost;
import com.prirevik.stream.BufferStream;
import com.prirevik.stream.Stream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implementation of a Prirevik Feature.
 * This feature class implements concurrency when processing the jpeg and post view data.
 */
public final class SingleImageHDR implements Feature
{
  private SingleImageHDRListener mListener = null;
  private FeatureCamera mCamera; // Always null when this feature is not plugged in

  private Camera.ShutterCallback mApplicationShutterCallback;
  private Camera.PictureCallback mApplicationRawCallback;
  private Camera.PictureCallback mApplicationPostviewCallback;
  private Camera.PictureCallback mApplicationJpegCallback;

  private final static String TAG = "PrirevikCameraFramework";
  private SIHDRFeatureImplementation mFeatImpl = new SIHDRFeatureImplementation();
  private PostviewCallbackHandler mPostviewCallbackhandler = new PostviewCallbackHandler();
  private JpegCallbackHandler mJpegCallbackHandler = new JpegCallbackHandler();
  /**
   * A single thread runs the jobs one at a time in submission order, so a postview job queued
   * before a JPEG job finishes first.
   */
  private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

  /**
   * Upper limit on the height of the EXIF thumbnail; smaller images keep their own height.
   */
  private static final int EXIF_THUMBNAIL_HEIGHT = 160;
  /**
   * Strength passed to LocalBoost.setAuto for both the postview and the JPEG.
   */
  private static final int LEVEL = 8;

  public void setListener(SingleImageHDRListener listener)
  {
    mListener = listener;
  }

  /**
   * Returns the feature implementation, which takes control of the postview and jpeg callbacks.
   * 
   * Enqueuing of jobs to the worker thread is performed in the JpegCallbackHandlers onPictureTaken() and the PostviewCallbackHandlers onPictureTaken().
   * */
  public FeatureImplementation getFeatureImplementation()
  {
    return mFeatImpl;
  }

  private class PostviewCallbackHandler implements Camera.PictureCallback
  {
    /**
     * Read by JpegCallbackHandler to decide whether the JPEG must also serve as the postview
     * source.
     */
    protected boolean mHasBeenCalled = false;

    public void onPictureTaken(byte[] postview, Camera camera)
    {
      // Recorded even when the application has no postview callback. A device without a postview
      // frame gives null, which counts as no frame.
      mHasBeenCalled = postview != null;
      if (mApplicationPostviewCallback != null && postview != null)
      {
        Log.d(TAG, "SingleImageHDR PostviewCallbackHandler");
        mExecutor.submit(new PostviewWorkerClass(new Buffer(postview), false));
      }

      // The listener gets the unprocessed postview on the callback thread, before any queued job
      // runs.
      if (mListener != null)
        mListener.onNormalExposurePostview(postview);
    }
  }

  private class JpegCallbackHandler implements Camera.PictureCallback
  {
    public void onPictureTaken(byte[] jpegData, Camera camera)
    {
      Log.d(TAG, "SingleImageHDR JpegCallbackHandler");
      // No usable postview arrived, so the JPEG bytes are queued for postview processing; being
      // queued first, that job completes before the JPEG job below.
      if (mApplicationPostviewCallback != null && !mPostviewCallbackhandler.mHasBeenCalled)
      {
        mExecutor.submit(new PostviewWorkerClass(new Buffer(jpegData), true));
      }

      if (mApplicationJpegCallback != null)
        mExecutor.submit(new JpegWorkerClass(new Buffer(jpegData)));

      // Raw JPEG goes to the listener immediately, before the filtered versions are produced.
      if (mListener != null)
        mListener.onNormalExposureJpeg(jpegData);

    }

  }

  /**
   * Listener for clients who wants to receive additional raw unprocessed frames.
   */
  public interface SingleImageHDRListener
  {
    /** Called when a post-view frame arrives */
    public void onNormalExposurePostview(byte[] postviewData);

    /** Called when a jpeg frame arrives */
    public void onNormalExposureJpeg(byte[] jpeg);

  }

  /**
   * Feature implementation class, handles calls from the Camera object
   */
  private class SIHDRFeatureImplementation implements FeatureImplementation
  {
    private FeatureSocket mSocket;

    /**
     * Must run before onTakePicture or any other forwarding method, because they all call through
     * mSocket.
     */
    public void registerCamera(FeatureCamera camera, FeatureSocket socket) throws FeatureNotSupportedException
    {
      mCamera = camera;
      mSocket = socket;
    }

    public void deregisterCamera()
    {
      mCamera = null;
      mSocket = null;
    }

    /**
     * Shutter and raw callbacks reach the camera unchanged; the postview and JPEG ones are
     * replaced by this feature's handlers. The application's callbacks are stored first because
     * those handlers read them when frames arrive.
     */
    public void onTakePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview, Camera.PictureCallback jpeg)
    {
      mApplicationShutterCallback = shutter;
      mApplicationRawCallback = raw;
      mApplicationPostviewCallback = postview;
      mApplicationJpegCallback = jpeg;
      // We take control of the postview and the jpeg


      mSocket.doTakePicture(mApplicationShutterCallback,
                            mApplicationRawCallback,
                            mPostviewCallbackhandler,
                            mJpegCallbackHandler);
    }

    /**
     * Non-capture operations are passed through to the socket untouched.
     */
    public void onSetParameters(Camera.Parameters parameters)
    {
      mSocket.doSetParameters(parameters);
    }

    public void onAutoFocus(Camera.AutoFocusCallback autofocusCallback)
    {
      mSocket.doAutoFocus(autofocusCallback);
    }

    public void onCancelAutoFocus()
    {
      mSocket.doCancelAutoFocus();
    }

    public void onStartSmoothZoom(int value)
    {
      mSocket.doStartSmoothZoom(value);
    }

    public void onStopSmoothZoom()
    {
      mSocket.doStopSmoothZoom();
    }
  }

  private class PostviewWorkerClass implements Callable<Object>
  {
    Buffer mPostviewBuffer = null;
    boolean mIsJpegBuffer = false;
    /**
     * Captured when the job is created, so a later onTakePicture that replaces the application
     * callback does not change where this job reports.
     */
    Camera.PictureCallback mPostviewCallback = mApplicationPostviewCallback;

    public PostviewWorkerClass(Buffer data, boolean isJpeg)
    {
      mPostviewBuffer = data;
      mIsJpegBuffer = isJpeg;
    }

    /**
     * Runs on the worker thread and reads parameters through mCamera, so the feature must still be
     * plugged in when the job executes; otherwise the application's callback gets null.
     */
    public Object call() throws Exception
    {
      byte[] postviewData = null;
      try
      {
        // Apply local boost to the postview buffer and render it as a preview-sized image
        Image.Config imgConfig = Translators.translateToPrirevikImageConfig(mCamera.getParameters().getPreviewFormat());
        Size postviewSize = mCamera.getParameters().getPreviewSize();
        Session prirevikSession;
        // A raw postview buffer is wrapped as an image directly, while JPEG bytes need a decoder
        // obtained through an iterator.
        if (!mIsJpegBuffer)
        {
          Image im = new Image(mPostviewBuffer, postviewSize, imgConfig);
          ImageDecoder postviewDecoder = new ImageDecoder(im);
          prirevikSession = new Session(postviewDecoder);
        }
        else
        {
          Stream stream = new BufferStream(mPostviewBuffer, 0);
          Iterator iter;
          iter = JpegDecoder.create(stream);
          iter.step(0);
          JpegDecoder postviewDecoder = (JpegDecoder) iter.getObject();
          prirevikSession = new Session(postviewDecoder);
        }
        LocalBoost localBoostFilter = new LocalBoost(prirevikSession);
        localBoostFilter.setAuto(LEVEL);
        localBoostFilter.commit();

        // Output image with the same size and format as the preview, which the ImageEncoder
        // renders into.
        Image resultImage = new Image(postviewSize, imgConfig);

        Encoder encoder = new ImageEncoder(resultImage);
        try
        {
          prirevikSession.render(encoder).step(0);
          // The whole buffer is copied from position 0, so the array length equals the buffer's
          // capacity.
          ByteBuffer buffer = resultImage.asBuffer();
          postviewData = new byte[buffer.capacity()];
          buffer.position(0);
          buffer.get(postviewData);
        }
        catch (IOException e2)
        {
          Log.e(TAG, "Failed to render postview!\n" + e2.getLocalizedMessage());
        }
      }
      catch (Exception e)
      {
        Log.e(TAG, "Failed to process SingleImageHDR postview: " + e);
        e.printStackTrace();
      }

      // Called even when decoding or rendering failed, with null data.
      mPostviewCallback.onPictureTaken(postviewData, mCamera);
      return null;
    }

  }

  private class JpegWorkerClass implements Callable<Object>
  {
    Buffer mJpegBuffer = null;
    Camera.PictureCallback mJpegCallback = mApplicationJpegCallback;

    public JpegWorkerClass(Buffer data)
    {
      mJpegBuffer = data;
    }

    public Object call() throws Exception
    {
      byte[] jpegData = null;
      try
      {
        // Apply modifications to jpeg image

        Stream stream = new BufferStream(mJpegBuffer, 0);
        Iterator iter;
        iter = JpegDecoder.create(stream);
        iter.step(0);
        JpegDecoder jpegDecoder = (JpegDecoder) iter.getObject();
        Session mJpegSession = new Session(jpegDecoder);
        LocalBoost localBoostFilter = new LocalBoost(mJpegSession);
        localBoostFilter.setAuto(LEVEL);
        localBoostFilter.commit();

        Size size = jpegDecoder.getDimensions();
        // Output buffer sized at one fifth of the pixel count, for example 3264 by 2448 gives
        // 7,990,272 / 5, truncated to 1,598,054 bytes.
        int length = size.getWidth() * size.getHeight() / 5;

        Buffer destBuffer = new Buffer(length);
        BufferStream outputStream = new BufferStream(destBuffer, 0);
        Encoder encoder = new JpegEncoder(outputStream, size);

        try
        {
          // EXIF is read from the same input stream that fed the decoder.
          com.prirevik.caps.exif.Session exifSession = new com.prirevik.caps.exif.Session(stream);
          // create exif thumbnail
          Size origSize = mJpegSession.getDecoder().getDimensions();

          // Height is capped at 160 and width scales to keep the aspect ratio: 3264 by 2448 gives
          // height 160 and width 3264 × 160 / 2448, truncated to 213.
          Size thumbSize = new Size();
          thumbSize.setHeight(origSize.getHeight());
          if (thumbSize.getHeight() > EXIF_THUMBNAIL_HEIGHT)
            thumbSize.setHeight(EXIF_THUMBNAIL_HEIGHT);

          int thumbWidth = (int) (origSize.getWidth() * (float) thumbSize.getHeight() / origSize.getHeight());
          thumbSize.setWidth(thumbWidth);

          // Thumbnail buffer uses the same one-fifth estimate, for example 213 × 160 / 5 = 6816
          // bytes.
          int thumbBufSize = thumbSize.getWidth() * thumbSize.getHeight() / 5;
          Buffer thumbBuffer = new Buffer(thumbBufSize);

          BufferStream exifThumbStream = new BufferStream(thumbBuffer, 0);
          JpegEncoder thumbEncoder = new JpegEncoder(exifThumbStream, thumbSize);
          com.prirevik.base.Iterator renderExifThumbJob;
          renderExifThumbJob = mJpegSession.render(thumbEncoder);
          renderExifThumbJob.step(0);

          byte[] thumbArray = new byte[thumbBuffer.getSize()];
          thumbBuffer.get(thumbArray, 0, 0, thumbArray.length);

          exifSession.setThumbnail(thumbArray);
          exifSession.setExifToSession(mJpegSession);
        }
        catch (Exception e)
        {
          // A failure here only loses the EXIF thumbnail; the full-size render below still runs.
          Log.e(TAG, "Failed to create SingleImageHDR EXIF: " + e);
          e.printStackTrace();
        }

        try
        {
          Iterator render = mJpegSession.render(encoder);
          render.step(0);
          // The stream position after rendering gives the encoded length, so only the bytes
          // written are copied, not the whole estimated buffer.
          jpegData = new byte[(int) outputStream.getPosition()];
          destBuffer.get(jpegData, 0, 0, jpegData.length);
        }
        catch (IOException e1)
        {
          Log.e(TAG, "Failed to render jpeg!\n" + e1.getLocalizedMessage());
        }
      }
      catch (Exception e)
      {
        Log.e(TAG, "Failed to process SingleImageHDR jpeg: " + e);
        e.printStackTrace();
      }

      // Called with null if decoding or rendering failed.
      mJpegCallback.onPictureTaken(jpegData, mCamera);
      return null;
    }

  }
}
