/*
 * Makes two captures look like one to the application by sitting between it and a FeatureCamera:
 * onTakePicture starts a capture through the socket, and the internal handlers collect each JPEG
 * and postview as it arrives. After the first JPEG the flash is turned off for the second one, and
 * once both frames of a kind are in, a single-thread executor merges them into one picture for the
 * application callback. A READY, CAPTURING, FINISHED state guards the handlers' shared counters
 * and vectors, and registerCamera must run first because it sets the camera, socket, sizes and
 * flash mode the rest rely on.
 */
package com.prirevik.camera.naturalflash;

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
import com.prirevik.caps.Decoder;
import com.prirevik.caps.Session;
import com.prirevik.caps.codec.decoder.ImageDecoder;
import com.prirevik.caps.codec.decoder.JpegDecoder;
import com.prirevik.caps.codec.encoder.JpegEncoder;
import com.prirevik.stream.BufferStream;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This is an implementation for Natural Flash.
 * 
 * It is a camera feature which sits between an implemented {@link FeatureCamera camera}
 * and the camera application. Two captures are combined into one image.
 */
public class NaturalFlash implements Feature {

  private static final String TAG = "PrirevikCameraFramework";
  
  /** The number of iterations of images to use for generating an image with Natural Flash effect. */
  private static final int TOTAL_IMAGES = 2;
  /**
   * Upper bound on the EXIF thumbnail height; the width is scaled from the picture's aspect ratio.
   */
  private static final int EXIF_THUMBNAIL_HEIGHT = 160;

  /**
   * CAPTURING ignores new picture requests, and FINISHED makes the next request reset the buffers
   * before capturing again.
   */
  private enum NaturalFlashStates {
    READY, 
    CAPTURING,
    FINISHED
  };

  /** Receives the intermediate results of each capture. */
  public interface NaturalFlashListener {
    void onIntermediateJpeg(byte[] data, int index);

    void onIntermediatePostview(byte[] data, int index);

    void onIntermediateShutter(int index);
  }

  private FeatureCamera                   mCamera;
  private FeatureSocket                   mSocket;
  private NaturalFlashFeatureImplementation mFeatureImplementation;
  
  private Camera.PictureCallback          mApplicationJpegCallback;
  private Camera.ShutterCallback          mApplicationShutterCallback;
  private Camera.PictureCallback          mApplicationPostviewCallback;
  private Camera.PictureCallback          mApplicationRawCallback;

  private ShutterCallbackHandler          mShutterCallbackHandler;
  private PostviewCallbackHandler         mPostviewCallbackhandler;
  private JpegCallbackHandler             mJpegCallbackHandler;

  private NaturalFlashListener            mNaturalFlashListener = null;
  private NaturalFlashStates              mState;

  private int                             mCapturedImages;                 // Number of images currently captured and held. 
  /**
   * Counted apart from mCapturedImages because postview and JPEG callbacks complete independently
   * of each other.
   */
  private int                             mCapturedPostviews;

  /**
   * Filled by the JPEG handler and handed whole to JpegWorkerClass once it holds TOTAL_IMAGES
   * entries.
   */
  private Vector<Buffer>                  mSrcBuffers   = null;
  private Vector<Image>                   mPostviewImages = null;

  private Size                            mDims;
  private Image.Config                    mConfig;
  /**
   * Flash mode read at registration; when non-null it gates turning flash off between captures and
   * is restored on deregistration.
   */
  private String                          mInitFlash;

  /**
   * One worker thread, so merge jobs run off the camera callback thread and one after another in
   * submit order.
   */
  private ExecutorService                 mExecutor;

  public NaturalFlash() {
    mShutterCallbackHandler = new ShutterCallbackHandler();
    mPostviewCallbackhandler = new PostviewCallbackHandler();
    mJpegCallbackHandler = new JpegCallbackHandler();
    mFeatureImplementation = new NaturalFlashFeatureImplementation();
    mExecutor = Executors.newSingleThreadExecutor();

    clean();
  }
  
  /**
   *  Sets the listener for this feature.
   *  
   *  @param l Listener.
   */
  public void setListener(NaturalFlashListener l) {
    mNaturalFlashListener = l;
  }
  
  @Override
  public FeatureImplementation getFeatureImplementation() {
    return mFeatureImplementation;
  }

  /**
   * Must run before each new capture: the handlers compare their counters to TOTAL_IMAGES with ==,
   * so a count left at 2 would pass 2 and never trigger a merge again.
   */
  private void clean() {
    mState = NaturalFlashStates.READY;
    mCapturedImages = 0;
    mCapturedPostviews = 0;
    mSrcBuffers = new Vector<Buffer>(TOTAL_IMAGES);
    mPostviewImages = new Vector<Image>(TOTAL_IMAGES);

  }

  private class ShutterCallbackHandler implements Camera.ShutterCallback {

    /**
     * Reports mCapturedImages, the number of JPEGs already received, as the index of this shutter.
     */
    public void onShutter() {
      if (mNaturalFlashListener != null) {
        mNaturalFlashListener.onIntermediateShutter(mCapturedImages);
      }
    }
  }

  private class PostviewCallbackHandler implements Camera.PictureCallback {

    public void onPictureTaken(byte[] data, Camera camera) {
      // Allocated from the picture size and preview format stored in registerCamera; data longer
      // than the image is truncated to its capacity, and null data still adds an image so the
      // count advances.
      Image image = new Image(mDims, mConfig);
      if (data != null) {
        ByteBuffer buffer = image.asBuffer();
        buffer.position(0);
        buffer.put(data, 0, Math.min(data.length, buffer.capacity()));
      }
      mPostviewImages.add(image);
      mCapturedPostviews++;
      if (mCapturedPostviews == TOTAL_IMAGES) {
        if (mApplicationPostviewCallback != null) {
          mExecutor.submit(new PostviewWorkerClass(mPostviewImages));
          // The worker now owns the vector; clean() allocates a fresh one for the next capture.
          mPostviewImages = null;
        }
      }
      if (mNaturalFlashListener != null) {
        // Index is 0 for the first postview and 1 for the second.
        mNaturalFlashListener.onIntermediatePostview(data, mCapturedPostviews - 1);
      }
    }
  }

  private class JpegWorkerClass implements Callable<Object> {
    Vector<Buffer> mJpegBuffers = null;
    /**
     * Captured when the worker is built, so a later onTakePicture that replaces
     * mApplicationJpegCallback does not change where this result goes.
     */
    Camera.PictureCallback mJpegCallback = mApplicationJpegCallback;

    public JpegWorkerClass(Vector<Buffer> buffers) {
      mJpegBuffers = buffers;
    }

    public Object call() throws Exception {
      Decoder[] decoders = new Decoder[TOTAL_IMAGES];
      boolean success = true;
      for (int i = 0; i < TOTAL_IMAGES; i++) {
        Iterator decoderIterator = JpegDecoder.create(new BufferStream(mJpegBuffers.get(i),
            0));
        try {
          // Runs the decoder; if either capture fails, the loop stops and no merge is attempted.
          decoderIterator.step(0);
        } catch (Exception e) {
          Log.d(TAG, "Error, failed to decode jpeg: " + e.getLocalizedMessage());
          success = false;
          break;
        }
        decoders[i] = (Decoder) decoderIterator.getObject();
      }
      byte[] outData = null;
      if (success) {
        com.prirevik.caps.naturalflash.NaturalFlash naturalFlash = null;
        Session[] sessions = new Session[TOTAL_IMAGES];
        for (int i = 0; i < TOTAL_IMAGES; i++) {
          sessions[i] = new Session(decoders[i]);
        }

        try {
          // EXIF is taken from the first capture
          com.prirevik.caps.exif.Session exifEncoder = new com.prirevik.caps.exif.Session(
              new BufferStream(mJpegBuffers.get(0), 0));

          // Worked example: a 4000x3000 picture gives height min(3000,160)=160 and width
          // 4000*160/3000=213.33, truncated to 213; pictures 160 pixels high or less keep their
          // own height.
          Size dims = sessions[0].getDecoder().getDimensions();
          Size thumbnailDims = new Size();
          thumbnailDims.setHeight(dims.getHeight());
          if (thumbnailDims.getHeight() > EXIF_THUMBNAIL_HEIGHT)
            thumbnailDims.setHeight(EXIF_THUMBNAIL_HEIGHT);
          thumbnailDims.setWidth((int) (((float) dims.getWidth())
              * ((float) thumbnailDims.getHeight()) / ((float) dims.getHeight())));

          // Allocate buffer
          // - Estimate max size of image to width * height / 5
          int estimatedThumbnailSize = thumbnailDims.getWidth() * thumbnailDims.getHeight() / 5;

          // Create iterators
          Buffer thumbnailBuffer = new Buffer(estimatedThumbnailSize);
          // With 213x160 the buffer estimate is 213*160/5=6816 bytes.
          BufferStream thumbnailStream = new BufferStream(thumbnailBuffer, 0);
          JpegEncoder thumbnailEncoder = new JpegEncoder(thumbnailStream, thumbnailDims);
          // The thumbnail is rendered from the first capture only.
          Iterator thumbnailIterator = sessions[0].render(thumbnailEncoder);

          // Render from iterator to memory
          thumbnailIterator.step(0);

          byte[] thumbnailData = new byte[thumbnailBuffer.getSize()];
          thumbnailBuffer.get(thumbnailData, 0, 0, thumbnailData.length);

          // A failed thumbnail is only logged; the merge still carries the EXIF taken from the
          // first capture.
          try {
            exifEncoder.setThumbnail(thumbnailData);
          } catch (Exception e) {
            Log.e(TAG, "Failed to set EXIF thumbnail."
                + " width=" + thumbnailDims.getWidth()
                + ", height=" + thumbnailDims.getHeight()
                + ", size=" + (thumbnailData != null ? thumbnailData.length : 0)
                + ", exception=" + e);
            e.printStackTrace();
          }

          // First argument is the first capture, which had flash forced on when supported; the
          // second was taken with flash off.
          naturalFlash = new com.prirevik.caps.naturalflash.NaturalFlash(sessions[0],
            sessions[1], exifEncoder);
        } catch (Exception e) {
          Log.e(TAG, "Failed to create NaturalFlash EXIF: " + e);
          e.printStackTrace();
        }

        // Reached when building the EXIF or thumbnail threw, so the merge goes ahead without EXIF.
        if (naturalFlash == null) {
          naturalFlash = new com.prirevik.caps.naturalflash.NaturalFlash(sessions[0], sessions[1]);
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
          naturalFlash.render(os);
          outData = os.toByteArray();
        } catch (Exception e) {
          Log.e(TAG, "Failed to render NaturalFlash image: " + e);
          e.printStackTrace();
        }
      }
      // If either capture fails to decode or the render fails, outData is null and the
      // application receives null.
      mJpegCallback.onPictureTaken(outData, mCamera);
      return null;
    }
  }

  private class PostviewWorkerClass implements Callable<Object> {
    Vector<Image> mPostviewImages = null;
    Camera.PictureCallback mPostviewCallback = mApplicationPostviewCallback;

    public PostviewWorkerClass(Vector<Image> images) {
      mPostviewImages = images;
    }

    public Object call() throws Exception {
      Decoder[] decoders = new Decoder[TOTAL_IMAGES];
      // The output takes its dimensions and config from the first postview; both postviews were
      // allocated with the same mDims and mConfig.
      Image returnImage = new Image(mPostviewImages.get(0).getDimensions(),
          mPostviewImages.get(0).getConfig());
      for (int i = 0; i < TOTAL_IMAGES; i++)
        decoders[i] = new ImageDecoder(mPostviewImages.get(i));
      com.prirevik.caps.naturalflash.NaturalFlash naturalFlash = new com.prirevik.caps.naturalflash.NaturalFlash(new Session(
          decoders[0]), new Session(decoders[1]));
      naturalFlash.generatePreview(returnImage);
      ByteBuffer byteBuffer = returnImage.asBuffer();
      // Copies the whole buffer capacity, so the application gets raw pixel data in the preview
      // format, not an encoded image.
      byte[] returnData = new byte[byteBuffer.capacity()];
      byteBuffer.position(0);
      byteBuffer.get(returnData);
      mPostviewCallback.onPictureTaken(returnData, mCamera);
      return null;
    }
  }

  private class JpegCallbackHandler implements Camera.PictureCallback {

    public void onPictureTaken(byte[] data, Camera camera) {
      // Each JPEG is wrapped and kept until both are present.
      mSrcBuffers.add(new Buffer(data));
      mCapturedImages++;
      if (mCapturedImages == TOTAL_IMAGES) {
        if (mApplicationJpegCallback != null) {
          mExecutor.submit(new JpegWorkerClass(mSrcBuffers));
        }
        // The application sees one shutter and one null raw callback for the pair, sent only after
        // the second JPEG arrives.
        if (mApplicationShutterCallback != null)
          mApplicationShutterCallback.onShutter();
        if (mApplicationRawCallback != null)
          mApplicationRawCallback.onPictureTaken(null, mCamera);
        // FINISHED makes the next onTakePicture reset counters and vectors before capturing.
        mState = NaturalFlashStates.FINISHED;
      } else if (mInitFlash != null) {
        FeatureCamera.Parameters p = mCamera.getParameters();
        p.setFlashMode("off");
        mCamera.setParameters(p);
      }
      if (mNaturalFlashListener != null) {
        // Index is 0 for the first JPEG and 1 for the second.
        mNaturalFlashListener.onIntermediateJpeg(data, mCapturedImages - 1);
      }
    }
  }

  private class NaturalFlashFeatureImplementation implements FeatureImplementation {
    

    /**
     * Puts the camera in natural-flash mode for TOTAL_IMAGES captures and stores the size, format
     * and original flash mode the handlers and deregisterCamera need later.
     */
    public void registerCamera(FeatureCamera camera, FeatureSocket socket) throws
        FeatureNotSupportedException {
      mCamera = camera;
      mSocket = socket;
      FeatureCamera.Parameters parameters = mCamera.getParameters();

      parameters.setForcedSWBurst(false);  // Make sure we don't force any burst mode
      parameters.setModeToNaturalFlash();  // Set Natural-Flash mode
      parameters.setTotalCaptures(TOTAL_IMAGES);
      // Postview images are sized from the picture size but use the preview pixel format.
      mDims = parameters.getPictureSize();
      mConfig = Translators.translateToPrirevikImageConfig(parameters
          .getPreviewFormat());
      mInitFlash = parameters.getFlashMode();
      // Flash is forced on for the first capture only when the camera lists "on"; otherwise the
      // current mode stays.
      List<String> flashModes = parameters.getSupportedFlashModes();
      if (flashModes != null) {
        if (flashModes
            .contains("on")) {
          parameters.setFlashMode("on");
        } else {
          Log.d(TAG, "Cannot force flash");
        }
      }
      mCamera.setParameters(parameters);
    }

    /**
     * This method and the focus and zoom methods below pass straight through to the socket
     * unchanged.
     */
    public void onSetParameters(Camera.Parameters parameters) {
      mSocket.doSetParameters(parameters);
    }

    public void deregisterCamera() { 
      // Undoes registerCamera: restores the saved flash mode, when one was saved, and returns to
      // normal mode.
      FeatureCamera.Parameters parameters = mCamera.getParameters();
      if (mInitFlash != null) {
        parameters.setFlashMode(mInitFlash);
      }
      parameters.setModeToNormal(); // Reset Natural-Flash mode
      mCamera.setParameters(parameters);
    }

    public void onAutoFocus(Camera.AutoFocusCallback cb) {
      mSocket.doAutoFocus(cb);
    }

    public void onCancelAutoFocus() {
      mSocket.doCancelAutoFocus();
    }

    public void onStartSmoothZoom(int value) {
      mSocket.doStartSmoothZoom(value);
    }

    public void onStopSmoothZoom() {
      mSocket.doStopSmoothZoom();
    }

    public void onTakePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
        Camera.PictureCallback postview, Camera.PictureCallback jpeg) {

      Log.d(TAG, "NatFlash: onTakePicture");

      // Stored before the state check, so a call made during CAPTURING, which starts nothing,
      // still replaces the callbacks the capture in progress will deliver to.
      mApplicationShutterCallback = shutter;
      mApplicationRawCallback = raw;
      mApplicationPostviewCallback = postview;
      mApplicationJpegCallback = jpeg;

      switch (mState) {
      case FINISHED:
        // The second capture of the previous pair left flash off, so it is switched back on when
        // supported.
        clean();
        if (mInitFlash != null) {
          FeatureCamera.Parameters p = mCamera.getParameters();
          List<String> flashModes = p.getSupportedFlashModes();
          if (flashModes != null && flashModes.contains("on")) {
            p.setFlashMode("on");
            mCamera.setParameters(p);
          }
        }
        /* NOTE!! Fall through and start capture */
      case READY:
        mState = NaturalFlashStates.CAPTURING;
        // Raw is passed as null; the handlers count callbacks up to TOTAL_IMAGES, the same total
        // set in registerCamera.
        mSocket.doTakePicture(mShutterCallbackHandler, null, mPostviewCallbackhandler,
            mJpegCallbackHandler);
        break;

      // CAPTURING falls here, so a request made while a pair is still being taken is dropped.
      default:
        break;
      }
    }
  }
}
