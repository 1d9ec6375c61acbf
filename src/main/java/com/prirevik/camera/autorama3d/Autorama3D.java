/*
 * Collects preview frames while the camera pans, then stitches them into a left and right eye
 * panorama and delivers them as a JPS or MPO image. registerCamera must run first: it stores the
 * socket and camera and reads the preview size and format. onTakePicture stores the application
 * callbacks and calls capture, which moves READY to TRACKING, starts the preview and installs
 * PreviewCallbackHandler. That handler tracks each frame and saves one whenever a capture is
 * pending. When the frame count is reached or stop() is called, panoramaCompleted switches to
 * RENDERING, and a worker thread builds sessions, delivers the postview and encoded bytes, and
 * resets to READY.
 */
package com.prirevik.camera.autorama3d;

import android.graphics.Point;
import android.util.Log;

import com.prirevik.base.Buffer;
import com.prirevik.base.Image;
import com.prirevik.base.Size;
import com.prirevik.camera.Camera;
import com.prirevik.camera.Feature;
import com.prirevik.camera.FeatureCamera;
import com.prirevik.camera.utils.Translators;
import com.prirevik.caps.Decoder;
import com.prirevik.caps.Session;
import com.prirevik.caps.autorama.Direction;
import com.prirevik.caps.autorama.Lens;
import com.prirevik.caps.autorama.Stitcher;
import com.prirevik.caps.autorama.Transform;
import com.prirevik.caps.autorama.ViewfinderTracker;
import com.prirevik.caps.autorama.stereo.StereoPanorama;
import com.prirevik.caps.autorama.stereo.StereoPanoramaFromMultiAngle;
import com.prirevik.caps.codec.decoder.ImageDecoder;
import com.prirevik.caps.codec.encoder.ImageEncoder;
import com.prirevik.caps.codec.encoder.JpegEncoder;
import com.prirevik.caps.mpo.Mpo;
import com.prirevik.caps.stereo.Stereo;
import com.prirevik.stream.BufferStream;
import com.prirevik.stream.FileStream;

import java.util.Vector;

/**
 * A Feature that enables applications using the camera API to take 3D
 * Autorama pictures. Autorama uses the viewfinder to track and capture
 * several frames while the camera is panning, and stitches them into a
 * stereo panorama.
 * 
 * <p>
 * The end results are delivered as a <em>JPS</em> or <em>MPO</em> image.
 * 
 * @see StereoPanorama
 * 
 */
public class Autorama3D implements Feature {
	private static final String TAG = "PrirevikCameraFramework";

	/**
	 * Default number of images to capture for each panorama.
	 */
	public static final int DEFAULT_NUMBER_OF_IMAGES = 30;

	/**
	 * Percentage of overlap wanted between consecutive captures; the tracker's target shift is the
	 * remaining 5% of each preview dimension, e.g. 32 x 24 pixels for a 640 x 480 preview.
	 */
	private static final int DEFAULT_OVERLAP = 95;

	
	/**
	 * Default output format for stereo panoramas.
	 */
	public static final OutputFormat DEFAULT_OUTPUT_FORMAT = OutputFormat.JPS;

	/**
	 * State values; isRunning() is true only in TRACKING, and onTakePicture is ignored in
	 * RENDERING.
	 */
	private static final int READY = 1;
	private static final int TRACKING = 2;
	private static final int RENDERING = 4;

	private Camera mCamera;
	private Feature.FeatureSocket mSocket;
	private Autorama3DListener mAutorama3DListener;

	private PreviewCallbackHandler mPreviewCallbackHandler;

	private Point mTargetCoordinates;
	private ViewfinderTracker mTracker;
	private Transform mTrackerTransform;

	private Lens mLens;

	private Camera.PictureCallback mApplicationRawCallback;
	private Camera.PictureCallback mApplicationPostviewCallback;
	private Camera.PictureCallback mApplicationJpegCallback;
	private Camera.ShutterCallback mApplicationShutterCallback;

	private Image.Config mPreviewConfig;
	private Size mPreviewDimensions;
	private Vector<AutoramaImage> mAutoramaImages;
	private int mState;

	private OutputFormat mOutputFormat;
	/**
	 * Set by capture() and consumed by the next tracked preview frame, which is then stored as a
	 * panorama image.
	 */
	private boolean mDoCapture;
	private Thread mWorkerThread;

	private int mOverlap;
	private int mNumberOfImages;
	private AutoramaFeatureImplementation mFeatureImplementation;
	Autorama3DOptions mAutorama3dOptions;

	public Autorama3D(Lens lens, int numberOfImages) {
		mAutorama3dOptions = new Autorama3DOptions();
		mPreviewCallbackHandler = new PreviewCallbackHandler();

		mOverlap = DEFAULT_OVERLAP;
		mNumberOfImages = DEFAULT_NUMBER_OF_IMAGES;
		mOutputFormat = DEFAULT_OUTPUT_FORMAT;
		mDoCapture = false;

		mLens = lens;

		// A count of zero or less falls back to DEFAULT_NUMBER_OF_IMAGES.
		if (numberOfImages > 0) {
			mAutoramaImages = new Vector<AutoramaImage>(numberOfImages);
			mNumberOfImages = numberOfImages;
		} else {
			mAutoramaImages = new Vector<AutoramaImage>(
					DEFAULT_NUMBER_OF_IMAGES);
		}
		
		mFeatureImplementation = new AutoramaFeatureImplementation();
		// reset() clears mAutoramaImages, so the vector must already exist at this point.
		reset();
	}
	
	public Autorama3D(Lens lens) {
		this(lens, DEFAULT_NUMBER_OF_IMAGES);
	}

	@Override
	public FeatureImplementation getFeatureImplementation() {
		return mFeatureImplementation;
	}

	public Autorama3DOptions getOptions() {
		return mAutorama3dOptions;
	}

	/**
	 * Returns the number of images captured so far.
	 * 
	 * @return the number of images captured so far.
	 */
	public int getNumberOfCapturedImages() {
		// Counts the frames stored by PreviewCallbackHandler so far.
		return mAutoramaImages == null ? 0 : mAutoramaImages.size();
	}

	/**
	 * Returns true if this feature is started and running.
	 * 
	 * @return true if this feature is started and running.
	 */
	public boolean isRunning() {
		switch (mState) {
		case TRACKING:
			return true;

		default:
			return false;
		}
	}

	/**
	 * Set listener for Autorama 3D events.
	 * 
	 * @param listener
	 *            to notify
	 */
	public void setListener(Autorama3DListener listener) {
		mAutorama3DListener = listener;
	}

	/**
	 * Stop Autorama and consider in completed, i.e stitch the captured images.
	 * 
	 * @see Camera.PictureCallback postview and jpeg callback is called when
	 *      stopped and the result from what have been captured so far is
	 *      delivered.
	 */
	public void stop() {
		// Only acts while TRACKING; it then stitches whatever frames were stored, even zero or
		// one.
		if (isRunning()) {
			Log.d(TAG, "Stopping now.");
			mCamera.stopPreview();
			stopTracking();
			panoramaCompleted();
		}
	}

	/**
	 * Stop the Autorama Feature and reset it, i.e call this before restarting
	 * it to delete any previous data from old stitch.
	 */
	public void abort() {
		// Removes the preview callback so no more frames are stored, then drops all stored frames
		// and returns to READY.
		stopTracking();
		reset();
		reset();
	}

	/**
	 * mTargetCoordinates is kept across resets; it is computed once from the preview dimensions.
	 */
	private void reset() {
		mState = READY;
		if (mTracker != null) {
			mTracker.reset();
		}
		mTrackerTransform = null;
		mAutoramaImages.clear();
	}

	/**
	 * In READY this starts the preview and tracking and flags the first frame for saving. In
	 * TRACKING it only flags the next frame.
	 */
	private void capture() {
		Log.d(TAG, "Start 3D autorama capture");
		mDoCapture = true;
		if (mState == READY) {
			mState = TRACKING;
			mCamera.startPreview();
			startTracking();
		}
	}
  
	private void startTracking() {
		mSocket.setFeaturePreviewCallback(mPreviewCallbackHandler);
	}

	private void stopTracking() {
		if (mSocket != null) {
			mSocket.setFeaturePreviewCallback(null);
		}
	}

	/**
	 * The shutter callback and the raw callback (with null data) run on the calling thread.
	 * Postview and JPEG callbacks run later on the worker thread.
	 */
	private void panoramaCompleted() {
		Log.d(TAG, "Panorama Completed");
		mState = RENDERING;

		if (mApplicationShutterCallback != null) {
			mApplicationShutterCallback.onShutter();
		}

		if (mApplicationRawCallback != null) {
			mApplicationRawCallback.onPictureTaken(null, mCamera);
		}

		// All outcomes end with reset() and clearing mWorkerThread, so the feature returns to
		// READY and accepts a new onTakePicture.
		mWorkerThread = new Thread() {

			public void run() {
				Session[] sessions;
				try {
					sessions = createPanoramaSession(mLens, Direction.RIGHT,
							mAutoramaImages);
				} catch (Exception e) {
					Log.e(TAG, "Autorama generation failed with "
							+ e.getMessage());
					e.printStackTrace();

					if (mApplicationPostviewCallback != null) {
						mApplicationPostviewCallback.onPictureTaken(null,
								mCamera);
					}

					if (mApplicationJpegCallback != null) {
						mApplicationJpegCallback.onPictureTaken(null, mCamera);
					}
					reset();
					mWorkerThread = null;
					return;
				}

				// A null array comes from having no stored frames or an UNKNOWN direction. The
				// application then receives null for both postview and JPEG.
				if (sessions == null || sessions[0] == null
						|| sessions[1] == null) {
					if (mApplicationPostviewCallback != null) {
						mApplicationPostviewCallback.onPictureTaken(null,
								mCamera);
					}

					if (mApplicationJpegCallback != null) {
						mApplicationJpegCallback.onPictureTaken(null, mCamera);
					}
					reset();
					mWorkerThread = null;
				} else {
					if (mApplicationPostviewCallback != null) {
						// The postview is the left eye session rendered at the preview size and
						// pixel format.
						Image postview = new Image(mPreviewDimensions,
								mPreviewConfig);
						ImageEncoder postviewEncoder = new ImageEncoder(
								postview);
						boolean rendered = false;
						try {
							sessions[0].render(postviewEncoder).step(0);
							rendered = true;
						} catch (Exception e) {
							mApplicationPostviewCallback.onPictureTaken(null,
									mCamera);
							e.printStackTrace();
						}

						if (rendered) {
							byte[] bytes;
							// The buffer's backing array is passed directly when available;
							// otherwise its contents are copied into a new array of limit() bytes.
							if (postview.asBuffer().hasArray()) {
								// Use the backing array if it is available.
								bytes = postview.asBuffer().array();
							} else {
								// The backing array is not available. Need to
								// create a new byte array and copy the contents
								// into
								// it.
								bytes = new byte[postview.asBuffer().limit()];
								postview.asBuffer().get(bytes);
							}
							mApplicationPostviewCallback.onPictureTaken(bytes,
									mCamera);
						}
					}

					if (mApplicationJpegCallback != null) {
						try {
							byte[] jpeg = encodePanorama(sessions);
							mApplicationJpegCallback.onPictureTaken(jpeg,
									mCamera);
						} catch (Exception e) {
							mApplicationJpegCallback.onPictureTaken(null,
									mCamera);
							e.printStackTrace();
						}
					}

					reset();
					mWorkerThread = null;
				}
			}
		};

		mWorkerThread.start();
	}

	/**
	 * Returns left and right eye sessions in indexes 0 and 1, or null. With one frame, both
	 * indexes hold the same session, so the pair has no stereo offset.
	 */
	private Session[] createPanoramaSession(Lens lens, Direction direction,
			Vector<AutoramaImage> autoramaImages) throws Exception {

		Session[] sessions = new Session[2];
		if (autoramaImages.size() == 0) {
			Log.w(TAG,
					"No sources when rendering autorama. Returning null session");
			sessions = null;
		} else if (autoramaImages.size() == 1) {
			Log.w(TAG,
					"Only one source when rendering autorama. Returning session based on this single image.");
			Decoder decoder = autoramaImages.get(0).getDecoder();
			sessions[0] = new Session(decoder);
			sessions[1] = sessions[0];
		} else if (direction == Direction.UNKNOWN) {
			Log.w(TAG,
					"Cannot complete stitch due to Direction UNKNOWN. Returning null session");
			sessions = null;
		} else {
			// The stitcher takes its frame size from the first stored image, so all stored frames
			// are expected to share the preview dimensions.
			Stitcher stitcher = new Stitcher(lens, autoramaImages.get(0)
					.getDimensions(), direction);
			stitcher.setBlendMode(Stitcher.BlendMode.LINEAR, new Stitcher.BlendModeOptions(true, true));
			for (int i = 0; i < autoramaImages.size(); i++) {
				try {
					// A frame that fails to be added is logged and skipped, and stitching
					// continues with the rest.
					autoramaImages.get(i).addToStitcher(stitcher);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}

			StereoPanorama stereoPanorama = new StereoPanoramaFromMultiAngle(
					stitcher, 5, 0, 4);
			stereoPanorama.render();
			sessions[0] = new Session(stereoPanorama.getLeftDecoder());
			sessions[1] = new Session(stereoPanorama.getRightDecoder());
		}

		return sessions;
	}

	/**
	 * Renders both eye sessions into one in-memory stream in the current mOutputFormat and returns
	 * its bytes. Formats other than MPO and JPS give null, which the JPEG callback receives.
	 */
	private byte[] encodePanorama(Session[] sessions) throws Exception {
		byte[] jpsAsByteArray;
		Buffer jpsBuffer = new Buffer(1);
		BufferStream jpsStream = new BufferStream(jpsBuffer, 0);
		// Render the left and right eye sessions and package them into the
		// selected output format (MPO or JPS).
		if (mOutputFormat == OutputFormat.MPO) {
			// For MPO, each eye is JPEG-encoded into its own stream at that session's decoder
			// size, and both streams are then packed into jpsStream.
			Buffer left = new Buffer(1);
			BufferStream leftStream = new BufferStream(left, 0);
			Buffer right = new Buffer(1);
			BufferStream rightStream = new BufferStream(right, 0);

			JpegEncoder leftEncoder = new JpegEncoder(leftStream, sessions[0]
					.getDecoder().getDimensions());
			sessions[0].render(leftEncoder).step(0);

			JpegEncoder rightEncoder = new JpegEncoder(rightStream, sessions[1]
					.getDecoder().getDimensions());
			sessions[1].render(rightEncoder).step(0);

			Mpo mpo = new Mpo(jpsStream, FileStream.Access.WRITE);
			mpo.addStream(leftStream);
			mpo.addStream(rightStream);
			mpo.flush();

		} else if (mOutputFormat == OutputFormat.JPS) {
			// For JPS, Stereo combines the two eye sessions and writes them to jpsStream.
			Stereo jps = new Stereo();
			jps.setLeftEyeSession(sessions[0]);
			jps.setRightEyeSession(sessions[1]);
			jps.finalizeJps(jpsStream);

		} else {
			// Format not supported.
			return null;
		}
		// Copies exactly getSize() bytes of the written buffer into the array returned to the
		// caller.
		jpsAsByteArray = new byte[jpsBuffer.getSize()];
		jpsBuffer.get(jpsAsByteArray, 0, 0, jpsAsByteArray.length);

		return jpsAsByteArray;
	}

	/**
	 * Interface used to notify listeners about Autorama 3D tracking events.
	 */
	public interface Autorama3DListener {
		/**
		 * Autorama 3D has tracked a image. Useful to update UI with the amount
		 * of panning for example.
		 * 
		 * @param horizontal
		 *            horizontal tracked translation relative to the target
		 *            translation for the next capture.
		 * @param vertical
		 *            vertical tracked translation relative to the target
		 *            translation for the next capture.
		 * @param imageFromTracking
		 *            the tracked image from the Autorama 3d feature.
		 */
		public void onTracking(float horizontal, float vertical,
				Image imageFromTracking);
	}

	/**
	 * Receives preview frames only while installed by startTracking, and ignores any that arrive
	 * outside TRACKING.
	 */
	private class PreviewCallbackHandler implements Camera.ImageCallback {
		public void onImage(Image preview, Camera camera) {
			if (mState == TRACKING) {
				// Target shift is computed lazily on the first tracked frame, because
				// mPreviewDimensions is only known after registerCamera.
				if (mTargetCoordinates == null) {
					mTargetCoordinates = new Point(mPreviewDimensions.getWidth()
							* (100 - mOverlap) / 100, mPreviewDimensions.getHeight()
							* (100 - mOverlap) / 100);
				}
				if (mTracker == null) {
					mTracker = new ViewfinderTracker(mPreviewDimensions);
				}
				mTrackerTransform = mTracker.track(preview);
				// When the tracker judges the pan to the right far enough for mOverlap, capture()
				// raises mDoCapture, and the same frame is stored below.
				if (mTrackerTransform.isTimeToCapture(Direction.RIGHT, mOverlap)) {
					capture();
				}
				
				if(mDoCapture) {
					Log.d(TAG, "!!!!!!!!!!!!!!!!!!!!! SAVING IMAGE "
							+ (mAutoramaImages.size() + 1) + " !!!!!!!!!!!!!!!!!!!!");
					// A new Buffer and Image are built around the preview data, so the stored
					// frame is a separate object from the preview passed in.
					Buffer previewBuffer = new Buffer(preview.asBuffer());
					Image previewClone = new Image(previewBuffer, preview.getDimensions(),
							preview.getConfig());

					AutoramaPreviewImage panoramaImage = new AutoramaPreviewImage(
							previewClone, mTrackerTransform);
					mAutoramaImages.add(panoramaImage);
					mDoCapture = false;
					// Completion is checked only right after adding a frame. With mNumberOfImages
					// set to 0 the size never matches, so capture runs until stop().
					if (mAutoramaImages.size() == mNumberOfImages) {
						mCamera.stopPreview();
						stopTracking();
						panoramaCompleted();
					}
					// Resets the tracker after each stored frame, so the following deltas start
					// over from that frame.
					if (mTracker != null) {
						mTracker.reset();
					}
				}

				// Progress is expressed as a fraction of the target shift: a delta of 16 pixels
				// with a target x of 32 gives 0.5.
				float horizontal = (float) mTrackerTransform
						.getTranslationDelta().getX()
						/ mTargetCoordinates.x;
				float vertical = (float) mTrackerTransform
						.getTranslationDelta().getY()
						/ mTargetCoordinates.y;
				if (mAutorama3DListener != null) {
					mAutorama3DListener.onTracking(horizontal, vertical, preview);
				}
			}
		}
	}

	/**
	 * Routes camera calls through this feature. Parameters, focus and zoom go straight to the
	 * socket, and picture taking is replaced by the Autorama capture flow.
	 */
	private class AutoramaFeatureImplementation implements FeatureImplementation {
	    
		public void onSetParameters(Camera.Parameters cameraParameters) {
			mSocket.doSetParameters(cameraParameters);
		}

		public void onTakePicture(Camera.ShutterCallback shutterCallbback,
				Camera.PictureCallback rawCallback, Camera.PictureCallback postviewCallback,
				Camera.PictureCallback jpegCallback) {
			// Callbacks are replaced on each accepted call; in RENDERING the call is dropped and
			// the earlier callbacks stay in effect.
			switch (mState) {
			case READY:
			case TRACKING:
				mApplicationShutterCallback = shutterCallbback;
				mApplicationRawCallback = rawCallback;
				mApplicationPostviewCallback = postviewCallback;
				mApplicationJpegCallback = jpegCallback;
				capture();
				break;

			default:
				break;
			}
		}

		public void onAutoFocus(Camera.AutoFocusCallback autofocusCallback) {
			mSocket.doAutoFocus(autofocusCallback);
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

		/**
		 * Must run before any capture, since capture(), the preview handler and the postview use
		 * mCamera, mSocket and the preview size and config read here.
		 */
		public void registerCamera(FeatureCamera camera, FeatureSocket socket) {
			mSocket = socket;
			mCamera = camera;

			Camera.Parameters cameraParameters = mCamera.getParameters();
			mPreviewDimensions = cameraParameters.getPreviewSize();
			int previewFormat = cameraParameters.getPreviewFormat();
			mPreviewConfig = Translators
					.translateToPrirevikImageConfig(previewFormat);

		}

		public void deregisterCamera() {
			mCamera = null;
			mSocket = null;
		}


	};
	
	/**
	 * Common view of a stored frame: it can add itself to a stitcher, be decoded directly for the
	 * single frame case, and report its size.
	 */
	private abstract class AutoramaImage {
		public abstract void addToStitcher(Stitcher stitcher);

		public abstract Decoder getDecoder();

		public abstract Size getDimensions();
	}

	/**
	 * Pairs a preview frame with the tracker transform measured when it was stored, which the
	 * stitcher uses to place it.
	 */
	private class AutoramaPreviewImage extends AutoramaImage {
		private Image mImage;
		private Transform mTransform;

		public AutoramaPreviewImage(Image image, Transform transfrom) {
			mImage = image;
			mTransform = transfrom;
		}

		@Override
		public void addToStitcher(Stitcher stitcher) {
			stitcher.addImage(mImage, mTransform);
		}

		@Override
		public Decoder getDecoder() {
			return new ImageDecoder(mImage);
		}

		@Override
		public Size getDimensions() {
			return mImage.getDimensions();
		}
	}


	

	/**
	 * Writes straight into the outer feature's fields. The output format is read when the worker
	 * thread encodes, so a change before completion applies to the current panorama.
	 */
	public class Autorama3DOptions {
		public void setOutputFormat(OutputFormat outputFormat) {
			mOutputFormat = outputFormat;
		}

		public OutputFormat getOutputFormat() {
			return mOutputFormat;
		}

		public void setNumberOfImages(int numberOfImages) {
			// Zero is accepted and means no automatic completion; only negative counts are
			// rejected.
			if(numberOfImages < 0){
				throw new IllegalArgumentException("numberOfImages must be positive or 0");
			}
			mNumberOfImages = numberOfImages;
		}

		public int getNumberOfImages() {
			return mNumberOfImages;
		}

	}
}
