package com.prirevik.camera.singleimagelowlight;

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
import com.prirevik.caps.filter.imageenhance.NoiseReduction;
import com.prirevik.stream.BufferStream;
import com.prirevik.stream.Stream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the take-picture sequence through local postview and jpeg handlers. Each image gets noise
 * reduction on one worker thread before the application's callbacks receive it.
 */
public final class SingleImageLowLight implements Feature{

    /** The tag used when logging. */
    private static final String TAG = "PrirevikCameraFramework";

    /** The height of the low quality exif thumbnail. */
    private static final int EXIF_THUMBNAIL_HEIGHT = 160;

    /** The noise level for the denoise filter. */
    private static final float NOISELEVEL = 0.5f;

    /**
     * Listener interface to get access to the different images taken during a
     * take picture sequence.
     */
    public interface SingleImageLowLightListener {
        /**
         * Callback with the postview data captured with normal exposure.
         * 
         * @param postview
         *            The postview data captured with normal exposure.
         */
        void onNormalExposurePostview(byte[] postview);

        /**
         * @param jpeg
         *            The jpeg byte array encoded with normal exposure.
         */
        void onNormalExposureJpeg(byte[] jpeg);
    }

    /** An interface to the camera */
    private FeatureCamera mCamera;

    /** The worker thread used to process the images */
    private ExecutorService mExecutor;


    /**
     * The listener used to get access to the different images taken during a
     * take picture sequence.
     */
    private SingleImageLowLightListener mListener = null;

    /** The interface to the application */
    private SILowLightFeatureImplementation mFeatImpl;

    /** The host application's postview callback */
    private Camera.PictureCallback mApplicationPostviewCallback;

    /** The host application's raw callback */
    private Camera.PictureCallback mApplicationRawCallback;

    /** The host application's shutter callback */
    private Camera.ShutterCallback mApplicationShutterCallback;

    /** The host application's jpeg callback */
    private Camera.PictureCallback mApplicationJpegCallback;

    /** The local postview callback class */
    private PostviewCallbackHandler mPostviewCallbackhandler;

    /** The local jpeg callback class */
    private JpegCallbackHandler mJpegCallbackHandler;

    /**
     * Create new instance of SingleImageLowLight.
     * 
     */
    public SingleImageLowLight() {
        mFeatImpl = new SILowLightFeatureImplementation();

        mPostviewCallbackhandler = new PostviewCallbackHandler();
        mJpegCallbackHandler = new JpegCallbackHandler();

        // A single thread runs workers one at a time in the order they were submitted. So a
        // postview worker submitted before a jpeg worker always delivers its result first.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Set a listener to get access to the different images taken during a take
     * picture sequence. Will overwrite any previously set listener.
     * 
     * @param listener
     *            The listener.
     */
    public void setListener(SingleImageLowLightListener listener) {
        mListener = listener;
    }

    @Override
    public FeatureImplementation getFeatureImplementation() {
        return mFeatImpl;
    }

    /**
     * The PictureCallback interface used to do processing on captured images.
     */
    private class PostviewCallbackHandler implements Camera.PictureCallback {

        /**
         * The jpeg handler reads this to decide whether the jpeg must also serve as postview. Only
         * this handler ever sets it, to whether the device gave a postview frame (not null).
         */
        protected boolean mHasBeenCalled = false;

        /**
         * Called when a postview image is available.
         * 
         * {@inheritDoc}
         */
        @Override
        public void onPictureTaken(final byte[] postview, Camera camera) {
            // This must be set before the jpeg callback checks it. Otherwise the jpeg handler also
            // submits a postview worker.
            mHasBeenCalled = postview != null;
            if (mApplicationPostviewCallback != null && postview != null) {
                // The worker is queued only when the application asked for a postview and the
                // device gave one. The callback itself returns without waiting for the filtering.
                mExecutor.submit(new PostviewWorkerClass(new Buffer(postview), false));

            }

            if (mListener != null) {
                // The listener receives the unfiltered data on the camera callback thread,
                // possibly before the worker has finished.
                mListener.onNormalExposurePostview(postview);
            }
        }
    }

    /**
     * Callable class which handles processing of captured postview data,
     * either in preview format or as a jpeg.
     * 
     */
    private class PostviewWorkerClass implements Callable<Object> {

        Buffer mPostviewBuffer = null;
        boolean mIsJpegBuffer = false;
        Camera.PictureCallback mPostviewCallback = mApplicationPostviewCallback;

        /**
         * When isJpegBuffer is true the buffer holds a jpeg stream; when false it holds raw pixels
         * in the preview format.
         */
        public PostviewWorkerClass(Buffer buffer, boolean isJpegBuffer) {
            mPostviewBuffer = buffer;
            mIsJpegBuffer = isJpegBuffer;
        }

        @Override
        public Object call() throws Exception {

            byte[] outData = null;
            try {
                // Noise filter on postview

                Session mPostviewSession;

                // An unsupported preview format throws here, and the application postview callback
                // gets null.
                Image.Config config = Translators.translateToPrirevikImageConfig(mCamera.getParameters()
                        .getPreviewFormat());
                Size dimensions = mCamera.getParameters().getPreviewSize();

                if (!mIsJpegBuffer) {

                    // Raw pixels are read with the current preview size and format.
                    Image image = new Image(mPostviewBuffer, dimensions, config);
                    ImageDecoder imageDecoder = new ImageDecoder(image);
                    mPostviewSession = new Session(imageDecoder);
                } else {
                    Stream stream = new BufferStream(mPostviewBuffer, 0);
                    Iterator it = JpegDecoder.create(stream);
                    it.step(0);
                    JpegDecoder decoder = (JpegDecoder) it.getObject();
                    mPostviewSession = new Session(decoder);
                }

                NoiseReduction noiseFilter = new NoiseReduction(mPostviewSession);
                noiseFilter.set(NOISELEVEL);

                noiseFilter.commit();

                // Both paths produce an image in preview size and format, including when the input was
                // a full-size jpeg.
                Image outImage = new Image(dimensions, config);

                ImageEncoder imageEncoder = new ImageEncoder(outImage);

                try {
                    Iterator it;
                    it = mPostviewSession.render(imageEncoder);
                    it.step(0);
                    ByteBuffer buf = outImage.asBuffer();
                    // The whole backing buffer is copied from position 0, sized by capacity rather
                    // than by the remaining bytes.
                    outData = new byte[buf.capacity()];
                    buf.position(0);
                    buf.get(outData);
                } catch (IOException e) {
                    // Rendering failure leaves outData null, and the application callback below is
                    // still called with null.
                    Log.e(TAG, "Failed to render postview!\n" + e.getLocalizedMessage());
                }
            } catch (Exception ex) {
                Log.e(TAG, "Failed to process SingleImageLowLight postview: " + ex);
                ex.printStackTrace();
            }
            mPostviewCallback.onPictureTaken(outData, mCamera);
            return null;
        }
    }

    /**
     * The PictureCallback interface used to do processing on captured images.
     * 
     */
    private class JpegCallbackHandler implements Camera.PictureCallback {

        /**
         * The method used when processing the image snapped on user
         * request.
         * 
         * {@inheritDoc}
         */
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {

            // Use the jpeg as postview if no postview has been delivered
            if (mApplicationPostviewCallback != null
                    && !mPostviewCallbackhandler.mHasBeenCalled) {
                // The jpeg stands in as postview only if no postview arrived. It is submitted
                // before the jpeg worker, so the application sees the postview first.
                mExecutor.submit(new PostviewWorkerClass(new Buffer(data), true));
            }

            if (mApplicationJpegCallback != null) {
                // Each worker gets its own Buffer around the same array.
                mExecutor.submit(new JpegWorkerClass(new Buffer(data)));
            }

            if (mListener != null) {
                mListener.onNormalExposureJpeg(data);
            }
        }
    }

    /**
     * Callable class which handles processing of captured JPEG data.
     * 
     */
    private class JpegWorkerClass implements Callable<Object> {

        Buffer mJpegBuffer = null;
        Camera.PictureCallback mJpegCallback = mApplicationJpegCallback;

        public JpegWorkerClass(Buffer buffer) {
            mJpegBuffer = buffer;
        }

        @Override
        public Object call() throws Exception {

            byte[] output = null;
            try {
                // The steps are decode, denoise, build the exif thumbnail from the denoised session,
                // attach exif, then encode full size.
                Stream stream = new BufferStream(mJpegBuffer, 0);
                Iterator it = JpegDecoder.create(stream);
                it.step(0);
                JpegDecoder decoder = (JpegDecoder) it.getObject();
                Session mJpegSession = new Session(decoder);
                NoiseReduction noiseFilter = new NoiseReduction(mJpegSession);
                noiseFilter.set(NOISELEVEL);
                noiseFilter.commit();

                // Estimate JPEG size needed for buffer, use decoder to get
                // dimensions.
                Size dimensions = decoder.getDimensions();
                // The output buffer is sized at one fifth of a byte per pixel. For example, 2048x1536
                // gives 629145 bytes.
                int estimatedJpegSize = (dimensions.getWidth() * dimensions.getHeight()) / 5;
                Buffer mJpegOutputBuffer = new Buffer(estimatedJpegSize);
                // encode JPEG to a buffer
                BufferStream jpegStream = new BufferStream(mJpegOutputBuffer, 0);
                Encoder e = new JpegEncoder(jpegStream, dimensions);

                // The Exif thumbnail always use original aspect ratio
                // The thumbnail height will be clamped to EXIF_THUMBNAIL_HEIGHT
                com.prirevik.caps.exif.Session s = new com.prirevik.caps.exif.Session(stream);
                Size dim = mJpegSession.getDecoder().getDimensions();
                Size exifThumbSize = new Size();
                exifThumbSize.setHeight(dim.getHeight());
                if (exifThumbSize.getHeight() > EXIF_THUMBNAIL_HEIGHT) {
                    exifThumbSize.setHeight(EXIF_THUMBNAIL_HEIGHT);
                }
                // Width keeps the source aspect ratio and is truncated. For example, 2048x1536 becomes
                // 213x160, while an image under 160 high keeps its own size.
                exifThumbSize.setWidth((int)(((float)dim.getWidth()) *  (exifThumbSize.getHeight()) / ((float)dim.getHeight())));

                // At 213x160 the estimate is 6816 bytes.
                int estimatedExifThumbSize = (exifThumbSize.getWidth() * exifThumbSize
                        .getHeight()) / 5;
                Buffer mExifJpegOutputBuffer = new Buffer(estimatedExifThumbSize);
                // encode exif thumbnail image
                BufferStream jpegStreamExif = new BufferStream(mExifJpegOutputBuffer, 0);
                Encoder exifJpegEncoder = new JpegEncoder(jpegStreamExif, exifThumbSize);
                byte[] jpegImageData = null;
                try {
                    // The thumbnail is rendered from the same denoised session, before exif is
                    // attached and before the full-size render.
                    Iterator i = mJpegSession.render(exifJpegEncoder);
                    // render low quality jpeg for the thumbnail
                    i.step(0);

                    jpegImageData = new byte[mExifJpegOutputBuffer.getSize()];
                    mExifJpegOutputBuffer.get(jpegImageData, 0, 0, jpegImageData.length);

                } catch (Exception ex) {
                    // On failure jpegImageData stays null and is still handed to setThumbnail.
                    ex.printStackTrace();
                }

                // set encoded thumbnail to Exif session
                s.setThumbnail(jpegImageData);

                // must set Exif data to Jpegsession before rendering
                s.setExifToSession(mJpegSession);

                try {
                    // render JPEG from JpegSession
                    mJpegSession.render(e).step(0);
                    // read JPEG from buffer
                    output = new byte[(int)jpegStream.getPosition()];
                    // Only the bytes the encoder wrote, up to the stream position, are copied, not the
                    // whole estimated buffer.
                    mJpegOutputBuffer.get(output, 0, 0, output.length);

                } catch (IOException ex) {
                    // Rendering failure leaves output null, and the application callback is still
                    // called with null.
                    Log.e(TAG, "Failed to render jpeg!\n" + ex.getLocalizedMessage());
                }
            } catch (Exception ex) {
                Log.e(TAG, "Failed to process SingleImageLowLight jpeg: " + ex);
                ex.printStackTrace();
            }
            mJpegCallback.onPictureTaken(output, mCamera);
            
            return null;
        }
    }

    /** The implementation of the client interface */
    private class SILowLightFeatureImplementation implements FeatureImplementation{

        /** The interface to the Feature Camera */
        private FeatureSocket mSocket;

        @Override
        public void registerCamera(FeatureCamera cam, FeatureSocket socket)
                throws FeatureNotSupportedException {

            mCamera = cam;
            mSocket = socket;

            FeatureCamera.Parameters param = mCamera.getParameters();
            mCamera.setParameters(param);
        }

        @Override
        public void deregisterCamera() {

            FeatureCamera.Parameters param = mCamera.getParameters();
            // This has to run before mCamera is cleared below. After this, registerCamera must be
            // called again before any other call.
            param.setIso(0);
            mCamera.setParameters(param);

            mCamera = null;
            mSocket = null;
        }

        @Override
        public void onTakePicture(Camera.ShutterCallback shutterCallback,
                Camera.PictureCallback rawCallback, Camera.PictureCallback postviewCallback,
                Camera.PictureCallback jpegCallback) {

            // Each worker keeps the callbacks of the shot it was queued for. Shutter and raw pass
            // straight through, while postview and jpeg go through the local handlers.
            mApplicationShutterCallback = shutterCallback;
            mApplicationRawCallback = rawCallback;
            mApplicationPostviewCallback = postviewCallback;
            mApplicationJpegCallback = jpegCallback;

            mSocket.doTakePicture(mApplicationShutterCallback, mApplicationRawCallback,
                    mPostviewCallbackhandler, mJpegCallbackHandler);
        }

        /**
         * The calls below forward unchanged to the socket and need registerCamera first, since
         * mSocket is null until then.
         */
        @Override
        public void onSetParameters(Camera.Parameters params) {
            mSocket.doSetParameters(params);
        }

        @Override
        public void onAutoFocus(Camera.AutoFocusCallback autofocusCallback) {
            mSocket.doAutoFocus(autofocusCallback);
        }

        @Override
        public void onCancelAutoFocus() {
            mSocket.doCancelAutoFocus();
        }

        @Override
        public void onStartSmoothZoom(int zoomFactor) {
            mSocket.doStartSmoothZoom(zoomFactor);
        }

        @Override
        public void onStopSmoothZoom() {
            mSocket.doStopSmoothZoom();
        }
    }
}
