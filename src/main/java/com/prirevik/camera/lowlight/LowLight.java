/*
 * Turns one take-picture request into a burst of TOTAL_CAPTURE_IMAGES captures and merges the
 * frames into a single JPEG and a single postview for the application. onTakePicture stores the
 * application callbacks and starts the burst through the socket, using internal shutter, postview
 * and JPEG handlers. These handlers count arriving frames and pass each one to an optional
 * LowLightListener. When a count reaches the total, they submit worker callables to a
 * single-thread executor. The state goes READY, CAPTURING, FINISHED, and a request after FINISHED
 * runs clean() first. registerCamera must run before any capture, because it sets mCamera,
 * mSocket, mDims and mConfig, which the handlers use.
 */
package com.prirevik.camera.lowlight;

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
import com.prirevik.caps.codec.decoder.ImageDecoder;
import com.prirevik.caps.codec.decoder.JpegDecoder;
import com.prirevik.caps.codec.encoder.JpegEncoder;
import com.prirevik.caps.exif.Session;
import com.prirevik.stream.BufferStream;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The low-light feature. The purpose is to capture multiple images at high ISO, then these images are combined into one.
 * The ISOs used for the captures can be customized using setIsos() and getIsos().
 */

public class LowLight implements Feature {

	private static final String TAG = "PrirevikCameraFramework";
	private static final String KEY_ISO = "iso-speed";
	/**
	 * Burst length: it sizes the frame vectors and decoder arrays, it is the count at which the
	 * workers start, and registerCamera passes it to the camera as the total number of captures.
	 */
	private int TOTAL_CAPTURE_IMAGES = 4;
	/**
	 * Upper bound on the EXIF thumbnail height; shorter images keep their own height.
	 */
	private static final int EXIF_THUMBNAIL_HEIGHT = 160;

	private enum LowLightStates {
		READY, CAPTURING, FINISHED
	};

	private FeatureCamera mCamera;
	private FeatureSocket mSocket;

	private Camera.PictureCallback mApplicationJpegCallback;
	private Camera.ShutterCallback mApplicationShutterCallback;
	private Camera.PictureCallback mApplicationRawCallback;
	private Camera.PictureCallback mApplicationPostviewCallback;

	/**
	 * Counts JPEG frames received in the current burst; the shutter handler also reads it as its
	 * capture index.
	 */
	private int mCapturedImages;
	private int mCapturedPostviews;
	private LowLightStates mState;
	/**
	 * Picture size and postview pixel config, read in registerCamera and used to allocate each
	 * postview Image.
	 */
	private Size mDims;
	private Image.Config mConfig;
	/**
	 * ISO value saved before registerCamera forces 1600; deregisterCamera writes it back only when
	 * it is not null.
	 */
	private String mInitIso;

	/**
	 * Interface to access low-light intermediate shutter, postview and jpeg callbacks data
	 */

	public interface LowLightListener {

		/**
		 * Used to deliver low light intermediate shutter callback
		 * index is the zero-based index of the capture: the number of images captured so far.
		 */
		void onIntermediateShutter(int index);

		/**
		 * Used to deliver low light intermediate postviews
		 * imageData is the postview image data.
		 * index is the zero-based index of the capture.
		 */
		void onIntermediatePostview(byte[] imageData, int index);

		/**
		 * Used to deliver low light intermediate jpeg
		 * imageData is the image data.
		 * index is the zero-based index of the capture.
		 */
		void onIntermediateJpeg(byte[] imageData, int index);
	}

	private LowLightListener mLowLightListener = null;


	private ShutterCallbackHandler mShutterCallbackHandler = new ShutterCallbackHandler();
	private PostviewCallbackHandler mPostviewCallbackhandler = new PostviewCallbackHandler();
	private JpegCallbackHandler mJpegCallbackHandler = new JpegCallbackHandler();
	/**
	 * Per-burst frame collections, handed whole to the workers; clean() allocates new vectors
	 * instead of clearing these, so a queued worker keeps its own.
	 */
	private Vector<Buffer> mSrcBuffers = null;
	private Vector<Image> mPostviewImages = null;

	// Isos for low-light mode
	private String mIsos = "1600,1600,1600,1600";

	/**
	 * Runs the merge jobs one at a time, off the callback thread, in the order they were
	 * submitted.
	 */
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public LowLight() {
		// Puts the object in READY with empty vectors, so the first onTakePicture has somewhere to
		// store frames.
		clean();
	}

	/**
	 * Set Isos.
	 * isos is a comma separated string holding the ISOs for each capture.
	 */
	public void setIsos(String isos) {
		// The string is only read by registerCamera, so a change takes effect at the next
		// registration.
		mIsos = isos;
	}

	/**
	 * Get Isos in the form of a comma separated string.
	 */
	public String getIsos() {
		return mIsos;
	}

	/**
	 * Register LowLightListener.
	 */
	public void setListener(LowLightListener listener) {
		mLowLightListener = listener;
	}

	private class ShutterCallbackHandler implements Camera.ShutterCallback {

		public ShutterCallbackHandler() {
		}

		@Override
		public void onShutter() {
			if (mLowLightListener != null) {
				// The index is the number of JPEGs received so far, so when a frame's shutter
				// arrives before its JPEG, the first shutter reports 0. The application's own
				// shutter callback is not called here; it fires once, at the end of the burst.
				mLowLightListener.onIntermediateShutter(mCapturedImages);
			}
		}
	}

	private class PostviewCallbackHandler implements Camera.PictureCallback {

		public PostviewCallbackHandler() {
		}

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// An Image is allocated even when data is null, so each callback adds exactly one
			// entry and the vector stays in step with the count.
			Image image = new Image(mDims, mConfig);
			if (data != null) {
				ByteBuffer imageBuffer = image.asBuffer();
				imageBuffer.position(0);
				// The copy is clamped to the image capacity: 100 bytes into an 80-byte buffer
				// copies 80, and shorter data leaves the rest of the buffer as it was allocated.
				imageBuffer.put(data, 0, Math.min(data.length, imageBuffer.remaining()));
			}
			mPostviewImages.add(image);
			mCapturedPostviews++;
			// On the last postview the vector goes to the worker only if the application gave a
			// postview callback; the field is then nulled so this burst's images are not touched
			// again.
			if (mCapturedPostviews == TOTAL_CAPTURE_IMAGES) {
				if (mApplicationPostviewCallback != null) {
					mExecutor.submit(new PostviewWorkerClass(mPostviewImages));
					mPostviewImages = null;
				}
			}
			if (mLowLightListener != null) {
				// The index is taken after the increment, so the first postview is reported as 0.
				mLowLightListener.onIntermediatePostview(data, mCapturedPostviews - 1);
			}
		}
	}

	private void clean() {
		mState = LowLightStates.READY;
		mCapturedImages = 0;
		mCapturedPostviews = 0;
		mSrcBuffers = new Vector<Buffer>(TOTAL_CAPTURE_IMAGES);
		mPostviewImages = new Vector<Image>(TOTAL_CAPTURE_IMAGES);
	}

	private class JpegCallbackHandler implements Camera.PictureCallback {

		public JpegCallbackHandler() {
		}

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The buffer is stored before the count is incremented, so mJpegBuffers.get(i) in the
			// worker is the i-th frame.
			mSrcBuffers.add(new Buffer(data));
			mCapturedImages++;

			Log.v(TAG, "lowlight:onPictureTaken");
			if (mLowLightListener != null) {
				mLowLightListener.onIntermediateJpeg(data, mCapturedImages - 1);
			}

			// After the last frame, the merge job is queued only if there is an application JPEG
			// callback. The application shutter and raw callbacks (raw with null data) fire once
			// here, and FINISHED makes the next request reset the state first.
			if (mCapturedImages == TOTAL_CAPTURE_IMAGES) {

				if (mApplicationJpegCallback != null) {
					Log.v(TAG, "mExecutor.submit");
					mExecutor.submit(new JpegWorkerClass(mSrcBuffers));
				}
				if (mApplicationShutterCallback != null) {
					mApplicationShutterCallback.onShutter();
				}
				if (mApplicationRawCallback != null) {
					mApplicationRawCallback.onPictureTaken(null, mCamera);
				}
				mState = LowLightStates.FINISHED;
			}
		}
	}

	private class JpegWorkerClass implements Callable<Object> {

		public JpegWorkerClass(Vector<Buffer> jpegBuffers) {
			mJpegBuffers = jpegBuffers;
		}

		Vector<Buffer> mJpegBuffers = null;
		/**
		 * The callback is captured when the worker is built, so a later onTakePicture that
		 * replaces the field does not redirect this result.
		 */
		Camera.PictureCallback mJpegCallback = mApplicationJpegCallback;

		@Override
		public Object call() throws Exception {
			Iterator iterator = null;

			Decoder[] decoders = new Decoder[TOTAL_CAPTURE_IMAGES];
			boolean result = true;
			Log.v(TAG, "lowlight:excuting");
			// Each frame is decoded by stepping its iterator; the first failure stops the loop and
			// clears result, so no merge is attempted.
			for (int i = 0; i < TOTAL_CAPTURE_IMAGES; i++) {
				iterator = JpegDecoder.create(new BufferStream(mJpegBuffers.get(i), 0));
				try {
					iterator.step(0);
				} catch (Exception e) {
					Log.d(TAG, "Error, failed to decode jpeg: " + e.getLocalizedMessage());
					result = false;
					break;
				}
				decoders[i] = (Decoder) iterator.getObject();
			}
			byte[] returnData = null;
			Log.v(TAG, "lowlight:decoding result:" + result);
			// check is there is any issue in decoding.
			if (result) {
				com.prirevik.caps.lowlight.LowLight nativeLowLight = new com.prirevik.caps.lowlight.LowLight(decoders);
				
				// Create and set EXIF session with thumbnail.
				Session exifSession;
				try {
					exifSession = new Session(new BufferStream(mJpegBuffers.get(0), 0));
					
					// The thumbnail height is capped at 160 and the width is scaled to keep the
					// aspect ratio. For example, 4000x3000 gives height 160 and width
					// 4000*160/3000 = 213.33, truncated to 213. An image 120 high keeps height 120
					// and its full width.
					Size imageSize = decoders[0].getDimensions();
					Size exifThumbnailSize = new Size();
					exifThumbnailSize.setHeight(imageSize.getHeight());
					if (exifThumbnailSize.getHeight() > EXIF_THUMBNAIL_HEIGHT) {
						exifThumbnailSize.setHeight(EXIF_THUMBNAIL_HEIGHT);
					}
					exifThumbnailSize.setWidth((int) ((float)imageSize.getWidth()*(float)exifThumbnailSize.getHeight()/(float)imageSize.getHeight()));
					
					// The starting buffer capacity is one fifth of the thumbnail pixel count, for
					// example 213*160/5 = 6816 bytes.
					int expectedSize = exifThumbnailSize.getWidth() * exifThumbnailSize.getHeight() / 5;
					Buffer buffer = new Buffer(expectedSize);
					
					BufferStream dstStream = new BufferStream(buffer, 0);
					JpegEncoder encoder = new JpegEncoder(dstStream, exifThumbnailSize);
					// Renders the first decoded frame through the JPEG encoder into the buffer,
					// then copies out buffer.getSize() bytes.
					com.prirevik.caps.Session session = new com.prirevik.caps.Session(decoders[0]);
					Iterator iter = session.render(encoder);
					iter.step(0);
					byte[] exifThumbnail = new byte[buffer.getSize()];
					buffer.get(exifThumbnail, 0, 0, exifThumbnail.length);
				
					try {
						// A thumbnail failure is only logged; the EXIF session is still added
						// below, without the thumbnail.
						exifSession.setThumbnail(exifThumbnail);
					} catch (Exception e) {
						Log.e(TAG, "Failed to set EXIF thumbnail. width=" + exifThumbnailSize.getWidth() + ", height=" 
								+ exifThumbnailSize.getHeight() + ", size=" + (exifThumbnail != null ? exifThumbnail.length : 0) 
								+ ", exception=" + e);
						e.printStackTrace();
					}
					
					// An exception earlier in this block skips adding the session, but rendering
					// still goes ahead, without EXIF.
					nativeLowLight.addExifSession(exifSession);
				} catch (Exception e) {
					Log.e(TAG, "Failed to create LowLight EXIF: " + e);
					e.printStackTrace();
				}

				Log.v(TAG, "nativeLowLight rendering 1");
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				Log.v(TAG, "nativeLowLight rendering 2");
				try {
					// If rendering fails, returnData stays null and the callback below receives
					// null.
					nativeLowLight.render(outputStream);
					Log.v(TAG, "nativeLowLight rendering 3");
					returnData = outputStream.toByteArray();
				} catch (Exception e) {
					Log.e(TAG, "Failed to render LowLight image: " + e);
					e.printStackTrace();
				}
			}

			Log.v(TAG, "mApplicationJpegCallback 1:" + mApplicationJpegCallback);
			// This also runs when decoding or rendering failed, and the application then receives null data.
			mJpegCallback.onPictureTaken(returnData, mCamera);
			Log.v(TAG, "mApplicationJpegCallback 2");
			return null;
		}
	}

	private class PostviewWorkerClass implements Callable<Object> {

		Vector<Image> mPostviewImages = null;
		Camera.PictureCallback mPostviewCallback = mApplicationPostviewCallback;

		public PostviewWorkerClass(Vector<Image> postviewImages) {
			mPostviewImages = postviewImages;
		}

		@Override
		public Object call() throws Exception {
			Decoder[] decoders = new Decoder[TOTAL_CAPTURE_IMAGES];
			// The output image takes its dimensions and pixel config from the first postview.
			Image returnImage = new Image(mPostviewImages.get(0).getDimensions(), mPostviewImages.get(0).getConfig());

			for (int i = 0; i < TOTAL_CAPTURE_IMAGES; i++) {
				decoders[i] = new ImageDecoder(mPostviewImages.get(i));
			}
			com.prirevik.caps.lowlight.LowLight nativeLowLight = new com.prirevik.caps.lowlight.LowLight(decoders);
			nativeLowLight.generatePreview(returnImage);

			ByteBuffer buffer = returnImage.asBuffer();
			// The full buffer capacity is copied, whatever the length of the postview data that
			// was received.
			byte[] returnData = new byte[buffer.capacity()];
			buffer.position(0);
			buffer.get(returnData);

			mPostviewCallback.onPictureTaken(returnData, mCamera);
			return null;
		}
	}

	@Override
	public FeatureImplementation getFeatureImplementation() {
		return mFeatureImplementation;
	}

	private LowLightFeatureImplementation mFeatureImplementation = new LowLightFeatureImplementation();

	private class LowLightFeatureImplementation implements FeatureImplementation {
		/**
		 * Sets low-light mode with mIsos, turns off forced software burst and sets the capture
		 * total. It records the picture size and the postview config, the latter from the preview
		 * format, then saves the current ISO and forces 1600. All of these are applied in one
		 * setParameters call.
		 */
		public void registerCamera(FeatureCamera camera, FeatureSocket socket) throws FeatureNotSupportedException {
			mCamera = camera;
			mSocket = socket;

			FeatureCamera.Parameters params = mCamera.getParameters();

			params.setModeToLowlight(mIsos);
			params.setForcedSWBurst(false);
			params.setTotalCaptures(TOTAL_CAPTURE_IMAGES);
			mDims = params.getPictureSize();
			mConfig = Translators.translateToPrirevikImageConfig(params.getPreviewFormat());

			mInitIso = params.get(KEY_ISO);

			params.set(KEY_ISO, 1600);

			mCamera.setParameters(params);
		}

		/**
		 * Restores the saved ISO, if there is one, and sets the burst back to a single capture.
		 */
		public void deregisterCamera() {
			FeatureCamera.Parameters params = mCamera.getParameters();

			if (mInitIso != null) {
				params.set(KEY_ISO, mInitIso);
			}
			params.setBurstTotalCaptures(1);

			mCamera.setParameters(params);
		}

		/**
		 * Autofocus, zoom and parameter calls pass straight through to the socket unchanged.
		 */
		public void onAutoFocus(Camera.AutoFocusCallback cb) {
			mSocket.doAutoFocus(cb);
		}

		public void onCancelAutoFocus() {
			mSocket.doCancelAutoFocus();
		}

		public void onSetParameters(Camera.Parameters params) {
			mSocket.doSetParameters(params);
		}

		public void onStartSmoothZoom(int value) {
			mSocket.doStartSmoothZoom(value);
		}

		public void onStopSmoothZoom() {
			mSocket.doStopSmoothZoom();
		}

		public void onTakePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawCallback,
				Camera.PictureCallback postviewCallback, Camera.PictureCallback jpegCallback) {
			Log.d(TAG, "HDR: onTakePicture");
			// The callbacks are replaced on every call, even during a burst, so the end-of-burst
			// code uses the latest ones; the workers keep the ones they captured when built.
			mApplicationShutterCallback = shutterCallback;
			mApplicationRawCallback = rawCallback;
			mApplicationPostviewCallback = postviewCallback;
			mApplicationJpegCallback = jpegCallback;

			// FINISHED resets and then starts a burst, and READY starts one. CAPTURING ignores the
			// request, so a request during a burst only replaces the callbacks. The socket gets
			// the internal handlers and a null raw callback.
			switch (mState) {
			case FINISHED:
				clean();
				// fall through ...
			case READY:
				mState = LowLightStates.CAPTURING;
				mSocket.doTakePicture(mShutterCallbackHandler, null, mPostviewCallbackhandler, mJpegCallbackHandler);
				// fall through
			case CAPTURING:
				break;
			}
		}
	}
}
