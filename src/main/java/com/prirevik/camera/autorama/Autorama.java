package com.prirevik.camera.autorama;

import android.graphics.Point;
import android.util.Log;

import com.prirevik.base.Buffer;
import com.prirevik.base.Image;
import com.prirevik.base.Iterator;
import com.prirevik.base.Size;
import com.prirevik.camera.Camera;
import com.prirevik.camera.Feature;
import com.prirevik.camera.FeatureCamera;
import com.prirevik.camera.utils.Translators;
import com.prirevik.caps.Decoder;
import com.prirevik.caps.Session;
import com.prirevik.caps.autorama.Direction;
import com.prirevik.caps.autorama.Lens;
import com.prirevik.caps.autorama.PanoramaDecoder;
import com.prirevik.caps.autorama.Stitcher;
import com.prirevik.caps.autorama.Transform;
import com.prirevik.caps.autorama.ViewfinderTracker;
import com.prirevik.caps.codec.decoder.ImageDecoder;
import com.prirevik.caps.codec.decoder.JpegDecoder;
import com.prirevik.caps.codec.encoder.ImageEncoder;
import com.prirevik.caps.codec.encoder.JpegEncoder;
import com.prirevik.stream.BufferStream;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * AutoramaFeature added to a Prirevik Camera application. When enabled Autorama 
 * allows the user to capture several captures and stitches these together 
 * into a seamless panorama.
 */
public class Autorama implements Feature {

    /**
     * Options that controls various parts of the Autorama feature.
     */
    public class AutoramaOptions {
        private int mOverlap;
        private int mMaximumDeviation;
        private int mMinimumDelta;
        
        private boolean mDetectDirectionAutomatically;

        // 0 = no limit
        private int mNumberOfImages;

        private Stitcher.BlendMode mBlendMode;

        // Blend mode options.
        private boolean mIntensityCompensation;
        private boolean mColorCompensation;
        
        private boolean mIsLockedHorizontal;
        private boolean mIsLockedVertical;
        
        public AutoramaOptions() {
            mOverlap = DEFAULT_OVERLAP;
            mBlendMode = Stitcher.BlendMode.MULTILEVEL_NORMAL;
            mIntensityCompensation = true;
            mColorCompensation = true;
            mMaximumDeviation = DEFAULT_MAX_DEVIATION;
            mMinimumDelta = DEFAULT_DIRECTION_TRIGGER;
            mDetectDirectionAutomatically = true;
            mNumberOfImages = 0;
            mIsLockedHorizontal = false;
            mIsLockedVertical = false;
        }
        
        /**
         * Lock panorama direction to either horizontal in vertical 
         * (or give no particular direction).
         * 
         * This will only be possible during the start of the current panorama.
         * 
         * @param dir direction to use
         */
        public void lockDirection(Direction dir){
            // The direction can be changed only while fewer than two JPEGs are stored. Later calls
            // are silently ignored.
            if (mAutoramaImages.size() < 2){
                if (dir == null){
                    throw new IllegalArgumentException("Direction must not be null");
                }
                
                mIsLockedHorizontal = false;
                mIsLockedVertical = false;
                
                // UNKNOWN turns automatic detection back on. Any other direction is fixed, and
                // reset() keeps it.
                mDetectDirectionAutomatically = (dir == Direction.UNKNOWN);
                mDirection = dir;
            }
        }
        
        /**
         * Lock panorama direction to be horizontal only
         */
        public void lockHorizontal(){
            // The fixed direction is cleared and automatic detection is turned back on, but only
            // horizontal results are accepted. lockVertical works the same way for vertical
            // results.
            if (mAutoramaImages.size() < 2){
                mDirection = Direction.UNKNOWN;
                mDetectDirectionAutomatically = true;
                
                mIsLockedHorizontal = true;
                mIsLockedVertical = false;
            }
        }
        
        /**
         * Lock panorama direction to be vertical only
         */
        public void lockVertical(){
            if (mAutoramaImages.size() < 2){
                mDirection = Direction.UNKNOWN;
                mDetectDirectionAutomatically = true;
                
                mIsLockedHorizontal = false;
                mIsLockedVertical = true;
            }
        }

        /**
         * Set number of images to capture before automatically stopping
         * 
         * @param nbrOfImages number of images, 0 = no limit
         */
        public void setNumberOfImages(int nbrOfImages){
            if (nbrOfImages < 0){
                throw new IllegalArgumentException("numberOfImages must be positive or 0");
            }
            
            mNumberOfImages = nbrOfImages;
            // If the limit is already reached, the run stops at once without an extra capture.
            if (mNumberOfImages != 0 && mCapturedImages >= mNumberOfImages){
                stop(false);
            }
        }

        /**
         * Get number of images to capture before automatically stopping
         * 
         * @return number of images, 0 = no limit
         */
        public int getNumberOfImages(){
            return mNumberOfImages;
        }

        /**
         * Set the percentage of overlap required inbetween consecutive captures
         * 
         * @param overlap Percentage of overlap, range [10..90], default = 60
         */
        public void setOverlap(int overlap){
            if (overlap < 10 || overlap > 90){
                throw new IllegalArgumentException("Overlap must be in range [10, 90]");
            }
            mOverlap = overlap;
            // This makes the next preview frame recompute the capture distance with the new
            // overlap.
            mTargetCoordinates = null;
        }

        /**
         * Get the percentage of overlap required inbetween consecutive captures
         * 
         * @return Percentage of overlap
         */
        public int getOverlap() {
            return mOverlap;
        }
        
        /**
         * Set maximum deviation perpendicular to the stitch direction that will 
         * trigger capture of next image. 
         * 
         * 0% = the capture will start exactly at the middle of the screen. 100% = capture is
         * allowed as long as the overlap constraint is satisfied  (there will be a vertical strip
         * of maximum overlap width that will trigger captures).
         * 
         * @param percent Maxmimum allowed deviation, range [0, 100], default = 100
         */
        public void setMaximumDeviation(int percent){
            if (percent < 0 || percent > 100){
                throw new IllegalArgumentException("Maximum deviation must be in range [0, 100]");
            }
            mMaximumDeviation = percent;
        }
        
        /**
         * Get maximum deviation perpendicular to the stitch direction that will 
         * trigger capture of next image. 
         * 
         * 0% = the capture will start exactly at the middle of the screen. 100% = capture is
         * allowed as long as the overlap constraint is satisfied  (there will be a vertical strip
         * of maximum overlap width that will trigger captures).
         * 
         * @return maximum deviation, range [0, 100]
         */
        public int getMaximumDeviation(){
            return mMaximumDeviation;
        }
        
        /**
         * Set threshold used for automatic detection of pan direction. 
         * 
         * Larger delta value will make automatic pan detection more accurate 
         * but it will take longer time to trigger detection. 
         * Smaller delta value will trigger pan detection faster but may get it 
         * wrong.
         * 
         * @param threshold range [1..99], default = 10
         */
        public void setDirectionThreshold(int threshold){
        	if (threshold < 1 || threshold > 99){
        		throw new IllegalArgumentException("Threshold must be in range [1, 99]");
        		
        	}
        	mMinimumDelta = threshold;        	
        }
        
        /**
         * Get threshold used for automatic detection of pan direction. 
         * 
         * Larger delta value will make automatic pan detection more accurate 
         * but it will take longer time to trigger detection. 
         * Smaller delta value will trigger pan detection faster but may get it 
         * wrong.
         * 
         * @return threshold in range [1..99], default = 10
         */        
        public int getDirectionThreshold(){
        	return mMinimumDelta;        	
        }
        
        /**
         * Set blend mode used for stitching and rendering the panorama.
         * 
         * There are several blend modes available. Different blend modes suits 
         * different kind of scenes.
         * 
         * @param blendMode, must not be null
         * @see Stitcher.BlendMode
         */
        public void setBlendMode(Stitcher.BlendMode blendMode) {
            if (blendMode == null){
                throw new IllegalArgumentException("BlendMode must not be null");
            }
            mBlendMode = blendMode;
        }

        /**
         * Get blend mode used for stitching and rendering the panorama.
         * 
         * @return BlendMode, default = BlendMode.MULTILEVEL_NORMAL
         * @see Stitcher.BlendMode
         */
        public Stitcher.BlendMode getBlendMode(){
            return mBlendMode;
        }

        /**
         * Set the options for the given blend modes, these are used for fine 
         * tuning of the selected blend mode. 
         * 
         * @param intensityCompensation Adjust intensity differences 
         * in the stitch
         * @param colorCompensation Adjust color differences in the stitch
         */
        public void setBlendModeOptions(boolean intensityCompensation, boolean colorCompensation){
            mIntensityCompensation = intensityCompensation;
            mColorCompensation = colorCompensation;
        }
        
        /**
         * Get boolean indicating if intensity compensation is to be
         * used for the Blend Mode.
         * 
         * @return true Intensity compensation used, false otherwise.
         */
        public boolean getBlendModeOptionIntensityCompensation(){
            return mIntensityCompensation;
        }
        
        /**
         * Get boolean indicating if color compensation is to be
         * used for the Blend Mode.
         * 
         * @return true Color compensation used, false otherwise.
         */
        public boolean getBlendModeOptionColorCompensation(){
            return mColorCompensation;
        }
    };

    /**
     * Class AutoramaListener with a set of callbacks that can be specified 
     * using the Autorama object.
     * 
     * These callbacks can be used to react to user interaction during the 
     * panorama image capture process.
     */
    public interface AutoramaListener {
    	/**
    	 * Callback that is invoked when the system has detected movements during 
    	 * the panorama image capture.
    	 * 
    	 * @param deltaX Movement in x direction relative to the distance to the next capture
    	 * @param deltaY Movement in y direction relative to the distance to the next capture
    	 * @param image last viewfinder frame
    	 */
        void onTracking(float deltaX, float deltaY, Image image);
        
        /**
         * Callback that is invoked when the system starts capture of a 
         * part of the panorama.
         * 
         * @param index Number of panoramic captures performed
         */
        void onIntermediateCaptureStart(int index);

        /**
         * Callback that is invoked when a postview image of an intermediate
         * capture is available.
         * 
         * @param postviewImage Postview image of the capture, in preview format.
         * @param index Index of the capture.
         */
        void onIntermediatePostview(Image postviewImage, int index);

        /**
         * Callback that is invoked when the JPEG of an intermediate capture
         * is available.
         * 
         * @param jpegImage the JPEG data of the capture
         * @param index Index of the capture.
         */
        void onIntermediateJpeg(Buffer jpegImage, int index);
        

        /**
         * Callback that is invoked on the shutter of an intermediate capture.
         * 
         * @param index Index of the picture.
         */
        void onIntermediateShutter(int index);
        
        /**
         * Callback that is invoked when the entire panoramic image session is complete.
         * 
         * @param resultSession Session with results from autorama capture. The 
         * resultSession argument may be null. 
         * @param camera The camera that calls the callback.
         */
        void onAutoramaComplete(Session resultSession, Camera camera);

        /**
         * Callback that is invoked when the panoramic direction changed.
         * Use this in applications to react to direction changes 
         * (automatic or manual). Applications may use this callback to guide the usage
         * and let user know wich direction that is detected.
         * 
         * @param direction New impacted direction.
         */
        void onDirectionChanged(Direction direction);
        
    }

    private static final String TAG = "PrirevikCameraFramework";
    private static final int EXIF_THUMBNAIL_HEIGHT = 160;

    /** Default value indicating how much images should overlap (in percentage [10..90]). **/
    public static final int DEFAULT_OVERLAP = 60;
    /** Default value indicating max allowed perpendicular deviation from working direction (in percentage [0..100]).**/
    public static final int DEFAULT_MAX_DEVIATION = 100;
    /** Default threshold value used by automatic working direction detection. **/
    public static final int DEFAULT_DIRECTION_TRIGGER = 10;

    // Options 
    AutoramaOptions mAutoramaOptions = new AutoramaOptions();

    // Internal data.
    private Direction mDirection;

    private Vector<AutoramaImage> mAutoramaImages;
    private Vector<AutoramaImage> mAutoramaPostviewImages;
    private Transform mTrackerTransform;
    private Transform mTransformAtLastShutterCallback;
    private ViewfinderTracker mTracker;
    private int mCapturedImages;

    // State
    private boolean mStopRequested;
    private boolean mCapturingFinished;
    private State mState;

    // camera data 
    private Camera mCamera;
    private Lens mLens;
    private Size mPreviewDimensions;
    private Image.Config mPreviewConfig;
    private Feature.FeatureSocket mSocket;
    
    // Handling of preview, postview, jpeg and shutter callbacks.
    private PreviewCallbackHandler mPreviewCallbackHandler = new PreviewCallbackHandler();
    private ShutterCallbackHandler mShutterCallbackHandler = new ShutterCallbackHandler();
    private PostviewCallbackHandler mPostviewCallbackHandler = new PostviewCallbackHandler();
    private JpegCallbackhandler mJpegCallbackHandler = new JpegCallbackhandler();

    // Optional callbacks that may be set by the application.
    private Camera.ShutterCallback mApplicationShutterCallback;
    private Camera.PictureCallback mApplicationRawCallback;
    private Camera.PictureCallback mApplicationPostviewCallback;
    private Camera.PictureCallback mApplicationJpegCallback;
    
    // Last viewfinder frame, used by getLowResolutionPanorama
    private Image mLastPreviewImage; 
    
    // user specified listener
    private AutoramaListener mAutoramaListener;
    
    // Worker thread rendering the final panorama in the background after
    // capturing has finished.
    private Thread mWorkerThread;
    
    
    float mTrackingX = 0.f; // current x tracking delta
    float mTrackingY = 0.f; // current y tracking delta
    int mPreviewframe_count = 0; //debug variable, used to skip first frames from tracking
    
    private Point mTargetCoordinates; // Translation to the next capture, calculated from overlap and preview size

    private Feature.FeatureImplementation mFeatureImplementation;

    /**
     * Creates a new Autorama object.
     * 
     * @param lens Selected lens to be used for stitching
     */
    public Autorama(Lens lens) { 
        if (lens == null){
            throw new IllegalArgumentException("Lens must not be null");
        }
        mLens = lens;
        mDirection = Direction.UNKNOWN;

        mAutoramaImages = new Vector<Autorama.AutoramaImage>(5);
        mAutoramaPostviewImages = new Vector<Autorama.AutoramaImage>(5);
        mFeatureImplementation = new AutoramaFeatureImplementation();
        // This runs after the field initializers, so the options already exist, and it leaves the
        // object in READY.
        reset();
    }

    /**
     * Get the currently setup autorama options object
     * 
     * @return Current options
     */
    public AutoramaOptions getOptions() {
        return mAutoramaOptions;
    }
    
    /**
     * Get direction initially setup or detected.
     * Returns UNKNOWN if there is no current direction setup.
     * 
     * Update interval is dependent on the {@link AutoramaOptions#mMinimumDelta} value.
     * 
     * @return Current direction
     */
    public Direction getDirection(){
        // A clone is returned so that callers cannot change the internal direction.
        return mDirection.clone();
    }

    /**
     * Set Listener for callbacks
     * 
     * @param listener AutoramaListener containing callbacks
     */
    public void setListener(AutoramaListener listener) {
        mAutoramaListener = listener;
    }

    /**
     * Stop capturing new images.
     * 
     * There might be an extra image captured and processed after this method 
     * is invoked (if an image is currently captured when stop is invoked).
     * 
     * Please note that it will take some time from the Autorama task to finish
     * the panoramic image stitching after this method is invoked.
     * 
     * @param captureLastImage if true and the current panorama direction
     * allows for it then another extra image will be captured and processed, 
     * otherwise the panorama process will be stopped right away.
     */
    public void stop(boolean captureLastImage){
        if (isRunning()){
            // While a capture is in flight, stopping is only flagged. If that capture's shutter
            // has already fired, the flag takes effect at the next shutter, so one more image is
            // taken.
            if (mState == State.CAPTURING){
                mStopRequested = true;
                Log.d(TAG, "Currently capturing. Will stop when capture completed");
            } else {
                // Make final capture to cover end of panorama (unless the 
                // current direction does not allow an extra capture)

                // Capture last frame if the tracker has moved forward in 
                // the current direction
                if (captureLastImage 
                        && mDirection != Direction.UNKNOWN
                        && !(mDirection == Direction.RIGHT && mTrackingX <= 0)
                        && !(mDirection == Direction.LEFT && mTrackingX >= 0)
                        && !(mDirection == Direction.UP && mTrackingY >= 0)
                        && !(mDirection == Direction.DOWN && mTrackingY <= 0))
                {
                    // One last capture
                    Log.d(TAG, "Will make one more capture and then stop.");
                    // The extra capture happens only if the last tracking delta points forward:
                    // RIGHT needs X > 0, LEFT needs X < 0, UP needs Y < 0 and DOWN needs Y > 0.
                    // The flag is set before capture() so that its shutter marks capturing as
                    // finished.
                    mStopRequested = true;
                    capture();
                } else {
                    // No more captures
                    Log.d(TAG, "Stopping now.");
                    // This is the immediate stop. Preview and tracking end here, and the stitching
                    // runs on the worker thread.
                    mCamera.stopPreview();
                    stopTracking();
                    panoramaCompleted();
                }
            }
        }
    }
    
    /**
     * Abort and reset the panoramic capture. An ongoing rendering of the
     * panorama is waited for before resetting.
     * 
     */
    public void abort(){
        // Try to wait for working thread, if it is alive. But not if we are 
        // called from within the working thread. 
        if (mWorkerThread != null && 
            mWorkerThread.isAlive() && 
            Thread.currentThread() != mWorkerThread)
        {
            // The join is skipped on the worker thread itself, since a thread waiting for itself
            // would never return. This can happen when a listener calls abort from the completion
            // callback. If interrupted, the reset still takes place.
            try {
                mWorkerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        stopTracking();
        reset();
    }

    /**
     * Checks if panoramic capture process is currently running.
     * @return bool Returns true if capture process is running, otherwise false
     */
    public boolean isRunning(){
        boolean ret = false;
        switch (mState){
        case TRACKING:
        case CAPTURING:
            ret = true;
            break;
        default:
            break;
        }
        return ret;
    }
    
    /**
     * Low quality panorama for GUI-preview purposes.
     *
     * @param includeLatestPreview Include last viewfinder frame if set.
     * @return panorama created of all current images.
     * 
     * @throws Exception
     */
    public Session getLowResolutionPanorama(boolean includeLatestPreview) throws Exception
    {
        // This needs at least one stored JPEG. The postview vector is what gets stitched.
        if (mAutoramaImages.size() < 1)
        {
            throw new IllegalStateException("Must wait until at least 1 image has been captured");
        }

        // Copy of the postview images captured so far.
        Vector<AutoramaImage> intermediateImages = (Vector<AutoramaImage>)mAutoramaPostviewImages.clone();
        // The clone is a snapshot, so captures that arrive while this method stitches do not
        // change the images it uses.
        Direction direction = mDirection;

        // If including last preview frame then try to add it as well.
        if (includeLatestPreview)
        {
            // If not already calculated then this is the first time we try to stitch and we
            // now determine the direction.
            if (direction == Direction.UNKNOWN)
            {
                // Threshold 1, the lowest value allowed by setDirectionThreshold, gives a
                // direction as early as possible for this preview only. The direction of the run
                // is not changed.
                direction = mTrackerTransform.getDirection(1);
            }
            
            // If direction has been somewhat determined then add last preview frame
            if (direction != Direction.UNKNOWN){             
                
                if (mLastPreviewImage != null) {
                	float lastFrameLateralDeviation; //Contains the tracking delta of latest preview frame along the direction
                	
                	//Select tracking delta along the direction
                	if (mDirection == Direction.DOWN || mDirection == Direction.UP) {
                		lastFrameLateralDeviation = mTrackingY;
                	} else {
                		lastFrameLateralDeviation = mTrackingX;
                	}
                		
                	//Only use preview frame if it lies on the more forward side of the last image
                	//Skipping here does not mean that the getLowResolutionPanorama can not be called. We will still use the previous frames 
                	//for creating a postview snapshot   
                	if (((mDirection == Direction.LEFT || mDirection == Direction.UP) && (lastFrameLateralDeviation < 0))
                			|| ((mDirection == Direction.RIGHT || mDirection == Direction.DOWN) && (lastFrameLateralDeviation > 0))) {
                		// The live frame is stitched with the current tracker transform.
                		AutoramaPostviewImage previewImage = new AutoramaPostviewImage(mLastPreviewImage, mTrackerTransform);                
                		intermediateImages.add(previewImage);
                	} else {
                		Log.w(TAG, "getLowResolutionPanorama: Skipping last preview frame because to little translation in determined direction: " + lastFrameLateralDeviation);
                	}
                	
                } else {
                    Log.w(TAG, "getLowResolutionPanorama: No last preview image found");
                }
            } else {
                Log.w(TAG, "getLowResolutionPanorama: Direction unknown");
            }
        }
        return createPanoramaSession(mLens, direction, intermediateImages);
    }
    
    /**
     * Returns the number of Images captured by the last Autorama run. 
     * If getNumberOfCapturedImages is called when no Autorama run is performed
     * 0 is returned.
     * 
     * @return the number of Images captured by the last Autorama run, 0 if no Autorama run has been performed
     */
    public int getNumberOfCapturedImages(){
        // After a completed run, reset() has cleared the list, so this is 0 again.
        return (mAutoramaImages == null ? 0 : mAutoramaImages.size());
    }

    /////////////////////////////////////////////////////////////////////////
    //           P R I V A T E  ( and internal class) M E T H O D S		   //
    /////////////////////////////////////////////////////////////////////////
    
    /**
     * Make a delayed call to startPreview.
     *
     */
    private void restartPreview(){
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask(){
            public void run(){
                // mCamera is read when the timer fires, not when the task is scheduled.
                mCamera.startPreview();
            }
        };
        final long time = 25;
        timer.schedule(timerTask, time);
    }
    
    /**
     * Start tracking.
     *
     */
    private void startTracking(){
        mSocket.setFeaturePreviewCallback(mPreviewCallbackHandler);
    }

    /**
     * Stop tracking.
     *
     */
    private void stopTracking(){
    	// The socket is null after deregisterCamera, which calls abort and with it this method.
    	if (mSocket != null) {
    		mSocket.setFeaturePreviewCallback(null);
    	}
    }
    
    /**
     * Takes an intermediate picture through the feature socket.
     */
    private void capture(){
        if (mState == State.CAPTURING){
            Log.d(TAG, "Autorama can not capture, already capturing. ");
        } else {
            Log.d(TAG, "Start autorama capture");
            mState = State.CAPTURING;

            if (mAutoramaListener != null) {
                // The index passed here is the number of JPEGs stored so far, not the shutter
                // count.
                mAutoramaListener.onIntermediateCaptureStart(mAutoramaImages.size());
            }

            // Intermediate captures always go to the internal handlers. The application's
            // callbacks get only the final panorama.
            mSocket.doTakePicture(mShutterCallbackHandler, null, 
                    mPostviewCallbackHandler, mJpegCallbackHandler);
        }
    }

    /**
     * Called when final panorama has been completed and final stitching should be performed.
     * All images are fed into a stitcher object and a blending mode is set up. A session
     * is created from the panorama decoder object provided by the stitcher.
     * 
     */
    private void panoramaCompleted(){
        Log.d(TAG, "Panorama Completed");

        // RENDERING is not counted as running, so stop() has no effect from here on. onTakePicture
        // is also ignored until reset() sets READY again.
        mState = State.RENDERING;
        if (mApplicationShutterCallback != null)
        {
            mApplicationShutterCallback.onShutter();
        }

        if (mApplicationRawCallback != null)
        {
            mApplicationRawCallback.onPictureTaken(null, mCamera);
        }
        
        // The application's shutter and raw callbacks run synchronously above, with raw data
        // always null. The postview, JPEG and completion callbacks run on this worker thread.
        mWorkerThread = new Thread(){
        	

            @Override
            public void run(){
            	Session resultSession = null;
            	
            	
                try {
                    // Stitching uses the stored JPEGs at full resolution, in capture order. The
                    // low-resolution panorama uses the postviews instead.
                    resultSession = createPanoramaSession(mLens, mDirection, mAutoramaImages);
                } 
                catch (Exception e)
                {
                    Log.e(TAG, "Autorama generation failed with " + e.getMessage());
                    e.printStackTrace();
                    
                    // For some reason the images could not be stitched. 
                    // Notify application.
                    
                    if (mApplicationPostviewCallback != null) {
                        mApplicationPostviewCallback.onPictureTaken(null, mCamera);
                    }
                    
                    if (mApplicationJpegCallback != null) {
                        mApplicationJpegCallback.onPictureTaken(null, mCamera);
                    }
                    
                    if (mAutoramaListener != null) {
                        mAutoramaListener.onAutoramaComplete(null, mCamera);
                    }
                    // On failure, every application callback has already received null, and the
                    // listener has received a null session.
                    reset();
                    mWorkerThread = null;
                    return; // Avoid execute below codes, if the resultSession == null.
                }

                if (mApplicationPostviewCallback != null) {
                    // Render the result session as a postview image.
                	Image postviewImage = new Image(mPreviewDimensions, mPreviewConfig);
                	ImageEncoder encoder = new ImageEncoder(postviewImage, ImageEncoder.OutputOptions.PRESERVE_ASPECT_RATIO);
                    byte[] postviewByteData = null;
                    
                    try {
                        // The result is rendered into a preview-sized image, keeping the aspect
                        // ratio. Buffers that are not array-backed are copied up to their limit.
                        // If rendering fails, the callback still runs, with null data.
                        Iterator it = resultSession.render(encoder);
                        it.step(0);
                        if (postviewImage.asBuffer().hasArray()){
                        	postviewByteData = postviewImage.asBuffer().array();
                        } else {
                        	postviewByteData = new byte[postviewImage.asBuffer().limit()];
                        	postviewImage.asBuffer().get(postviewByteData);
                        }
                    }
                    catch (Exception e)
                    {
                    	e.printStackTrace();
                    }
                    
                    mApplicationPostviewCallback.onPictureTaken(postviewByteData, mCamera);
                }
                
                if (mApplicationJpegCallback != null) {
                    // Render the Jpeg Callback
                    Size resultSize = resultSession.getDecoder().getDimensions();

                    // Estimated maximum size of the compressed JPEG.
                    int jpegSize = (resultSize.getWidth() * resultSize.getHeight()) / 5;
                    // For a 4000x1000 result this reserves 800000 bytes, one fifth of the pixel
                    // count.
                    Buffer jpegCompressedImage = new Buffer(jpegSize);

                    BufferStream jpegCompressedStream = new BufferStream(jpegCompressedImage, 0);
                    JpegEncoder jpegEncoder = new JpegEncoder(jpegCompressedStream, resultSize);
                    
                    // The EXIF is attached to resultSession before the JPEG is rendered, so that
                    // rendering includes it. Any EXIF failure is caught here and the JPEG is still
                    // produced without it.
                    try
                    {
                        // Add EXIF information to jpeg session.

                        // Get EXIF data from first image captured.
                         AutoramaJpegImage autoRamaImage = (AutoramaJpegImage)mAutoramaImages.get(0);
                         // The cast holds because the JPEG handler adds only AutoramaJpegImage
                         // objects to mAutoramaImages. The EXIF of the first capture is the base
                         // for the panorama's EXIF.
                         BufferStream ramaImage = new BufferStream(autoRamaImage.mJpegImage, 0);
                         com.prirevik.caps.exif.Session exifSession = new com.prirevik.caps.exif.Session(ramaImage);

                         // Set image size to that of the panorama image.
                         exifSession.setImageSize(resultSize);

                         // Add thumbnail.
                         Size thumbnailSize = new Size();
                         // The thumbnail is at most 160 pixels high and keeps the panorama's
                         // aspect ratio. A 4000x1000 result gives a 640x160 thumbnail with a
                         // 20480-byte buffer.
                         thumbnailSize.setHeight(resultSize.getHeight());

                         // Set thumbnail size to maximum allowed height.
                         if (thumbnailSize.getHeight() > EXIF_THUMBNAIL_HEIGHT)
                         {
                             thumbnailSize.setHeight(EXIF_THUMBNAIL_HEIGHT);
                         }

                         thumbnailSize.setWidth((int)((float)resultSize.getWidth() * (float)thumbnailSize.getHeight() / (float)resultSize.getHeight()));

                         int thumbnailSizeMax = (thumbnailSize.getWidth() * thumbnailSize.getHeight()) / 5;
                         Buffer thumbnailBuffer = new Buffer(thumbnailSizeMax);

                         BufferStream thumbnailStream = new BufferStream(thumbnailBuffer, 0);
                         JpegEncoder thumbnailEncoder = new JpegEncoder(thumbnailStream, thumbnailSize);

                         // Render thumbnail.
                         Iterator it = resultSession.render(thumbnailEncoder);
                         it.step(0);
                         
                         // Create byte array with thumbnail buffer.
                         byte[] bytes = new byte[thumbnailBuffer.getSize()];
                         thumbnailBuffer.get(bytes, 0, 0, bytes.length);

                         // Set thumbnail to autorama result.
                         try
                         {
                             exifSession.setThumbnail(bytes);
                         } 
                         catch (Exception e)
                         {
                             // The panorama is still delivered, only without thumbnail.
                             Log.e(TAG, "Failed to set EXIF thumbnail. width=" + thumbnailSize.getWidth() + ", height=" + thumbnailSize.getHeight() + ", size=" + (bytes != null ? bytes.length : 0) + ", exception=" + e);
                             e.printStackTrace();
                         }

                        // Set EXIF information into new jpeg session ( from decoder in autorama result
                         // session)
                        exifSession.setExifToSession(resultSession);
                    } 
                    catch (Exception e)
                    {
                        Log.e(TAG, "Failed to create Autorama EXIF: " + e.getMessage());
                        e.printStackTrace();
                    }
                    
                    byte[] jpegByteData = null;
                    try {
                        Iterator it = resultSession.render(jpegEncoder);
                        it.step(0);
                        
                        jpegByteData = new byte[jpegCompressedImage.getSize()];
                        jpegCompressedImage.get(jpegByteData, 0, 0, jpegByteData.length);
                    }
                    catch (Exception e)
                    {
                    	e.printStackTrace();
                    }
                    
                    mApplicationJpegCallback.onPictureTaken(jpegByteData, mCamera);
                }

                if (mAutoramaListener != null){
                    mAutoramaListener.onAutoramaComplete(resultSession, mCamera);
                }

                // After the result has been delivered, the state goes back to READY and the images
                // are cleared.
                reset();
                mWorkerThread = null;
            }
        };
        // Run thread
        mWorkerThread.start();
    }

    /**
     * Creates a session from the given images, stitched when possible.
     * 
     * @param lens Lens to be used when stitching images
     * @param direction Direction used for stitching images
     * @param sources The images to be stitched as a panorama
     * @return Autorama session.
     * @throws Exception
     */
    private Session createPanoramaSession(Lens lens, Direction direction, Vector<AutoramaImage> sources) throws Exception
    {
        Session resultSession;
        Decoder resultDecoder;

        // With no sources this throws. With one source, or with an unknown direction, the session
        // wraps only the first image and nothing is stitched.
        if (sources.size() == 0)
        {
            Log.w(TAG, "No sources when rendering autorama.");
            throw new IllegalStateException("No sources when rendering autorama.");
        } 
        else if (sources.size() == 1){
            // Only one image, return one feed at desired resolution.
            Log.w(TAG, "Only one source when rendering autorama. Returning session based on this single image.");
            resultDecoder = sources.get(0).getDecoder();
            resultSession = new Session(resultDecoder);

        } 
        else 
        {
            // The stitcher is sized by the first source. Horizontal pans use the configured blend
            // mode, and vertical pans always use LINEAR. The compensation flags apply in both
            // cases.
            if (direction != Direction.UNKNOWN){
                // Setup result decoder.
                Stitcher stitcher = new Stitcher(lens, sources.get(0).getDimensions(), direction);

                //Check if the blend mode can be used for the stitch direction
                if (direction == Direction.LEFT || direction == Direction.RIGHT) {
                	stitcher.setBlendMode(mAutoramaOptions.mBlendMode, 
                			new Stitcher.BlendModeOptions(mAutoramaOptions.mIntensityCompensation, mAutoramaOptions.mColorCompensation));
                } else {
                	//The selected blend mode can not be used. Use the linear instead.
                	stitcher.setBlendMode(Stitcher.BlendMode.LINEAR, 
                			new Stitcher.BlendModeOptions(mAutoramaOptions.mIntensityCompensation, mAutoramaOptions.mColorCompensation));
                }

                // Add sources to stitcher and decode as panoramic decoder
                for (int index = 0; index < sources.size(); ++index){
                    AutoramaImage image = sources.get(index);
                    image.addToStitcher(stitcher);
                }
                // step(0) drives the creation of the panorama decoder before it is read from the
                // iterator.
                Iterator it = PanoramaDecoder.create(stitcher);
                it.step(0);
                
                PanoramaDecoder panoramaDecoder = (PanoramaDecoder)it.getObject();
                resultSession = new Session(panoramaDecoder);
            } else {
            	Log.w(TAG, "Cannot complete stitch due to Direction UNKNOWN. Returning session based on this single image.");
                Decoder resultImageDecoder = sources.get(0).getDecoder();
                resultSession = new Session(resultImageDecoder);            	
            }
        }
        return resultSession;
    }
    
    /**
     * Reset all internal state and vectors
     *
     */
    private void reset(){
        mState = State.READY;
        // A manually chosen direction survives reset. Only an automatically detected one goes back
        // to UNKNOWN.
        if (mAutoramaOptions.mDetectDirectionAutomatically) {
            mDirection = Direction.UNKNOWN;
        }

        if (mTracker != null) {
            mTracker.reset();
        }

        if (mAutoramaImages != null) {
            mAutoramaImages.clear();
        }

        if (mAutoramaPostviewImages != null) {
            mAutoramaPostviewImages.clear();
        }
        // The callbacks from onTakePicture, the last preview frame and the capture distance are
        // not cleared here.
        mCapturedImages = 0;
        mStopRequested = false;
        mCapturingFinished = false;
    }
    
    /////////////////////////////////////////////////////////////////////////
    //           S T O R A G E - P R I V A T E  C L A S S E S              //
    /////////////////////////////////////////////////////////////////////////

    private abstract class AutoramaImage{
        public abstract Decoder getDecoder();
        public abstract void addToStitcher(Stitcher stitcher);
        public abstract Size getDimensions();
    };
    
    private class AutoramaPostviewImage extends AutoramaImage{
        
        private Image mImage;
        private Transform mTransform;
        
        public AutoramaPostviewImage(Image image, Transform transform){
            mImage = image;
            mTransform = transform;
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
    };
    
    private class AutoramaJpegImage extends AutoramaImage{
        private Buffer mJpegImage;
        private Size mDimensions;
        private Transform mTransform;
        
        public AutoramaJpegImage(Buffer jpegImage, Size dimensions, Transform transform){
            mJpegImage = jpegImage;
            mDimensions = dimensions;
            mTransform = transform;
        }
        
        @Override
        public void addToStitcher(Stitcher stitcher) {
            stitcher.addJpegBuffer(mJpegImage, mTransform);
        }

        @Override
        public Decoder getDecoder() throws RuntimeException{
            BufferStream bufferStream = new BufferStream(mJpegImage, 0);
            Iterator it = JpegDecoder.create(bufferStream);
            try{
                it.step(0);
            } catch (Exception e){
                // The original exception is not kept; only this message is.
                throw new RuntimeException("Decoding of Jpeg failed!");
            }
            JpegDecoder decoder =  (JpegDecoder)it.getObject();
            return decoder;
        }

        @Override
        public Size getDimensions() {
            return mDimensions;
        }
    };
    
    /////////////////////////////////////////////////////////////////////////
    //           C A M E R A  C A L L B A C K - P R I V A T E  C L A S S E S//
    /////////////////////////////////////////////////////////////////////////

    private class PostviewCallbackHandler implements Camera.PictureCallback
    {
        public void onPictureTaken(byte[] data, Camera camera)
        {
            Log.d(TAG, "PostviewCallback");
            // Calculate expected buffer size from preview image format.
            if (data != null)
            {
                // This is the expected raw preview size in bytes. A 640x480 frame at 12 bits per
                // pixel gives 640*12*480/8 = 460800. Data of any other length is ignored.
                int postviewSize = ((mPreviewDimensions.getWidth() * 
                        mPreviewConfig.getBitsPerPixel() *
                        mPreviewDimensions.getHeight()) / 8);

                if (data.length == postviewSize){
                    // At most one postview is kept per shutter, so repeated or late postview data
                    // for the same capture is dropped.
                    if (mAutoramaPostviewImages.size() < mCapturedImages){
                        // Create image to hold postview data.
                        Image image = new Image(mPreviewDimensions, mPreviewConfig);
                        image.asBuffer().put(data);
                        AutoramaPostviewImage postviewImage = new AutoramaPostviewImage(image, mTransformAtLastShutterCallback);
                        mAutoramaPostviewImages.add(postviewImage);
                        if (mAutoramaListener != null) {
                            mAutoramaListener.onIntermediatePostview(image, mCapturedImages-1);
                        }
                    }
                }
            }
        }
    };

    private class JpegCallbackhandler implements Camera.PictureCallback
    {
        public void onPictureTaken(byte[] data, Camera camera)
        {
            Log.i(TAG, "Got jpeg " + (mAutoramaImages.size()+1) + " out of " + mAutoramaOptions.mNumberOfImages);
            Buffer jpegBuffer = new Buffer(data);
            // The stored size comes from the camera's current picture-size parameter, not from
            // decoding the JPEG.
            Size pictureSize = camera.getParameters().getPictureSize();
            mAutoramaImages.add(new AutoramaJpegImage(jpegBuffer, pictureSize, mTransformAtLastShutterCallback));

            // No valid postview arrived for this JPEG, either because it was null or had the wrong
            // size. The postview is then made by decoding the JPEG into a preview-sized image,
            // which keeps both vectors the same length.
            if (mAutoramaPostviewImages.size() < mAutoramaImages.size()){
                // Create postview from jpeg
                Image postviewImage = new Image(mPreviewDimensions, mPreviewConfig);
                ImageEncoder encoder = new ImageEncoder(postviewImage);
                BufferStream bufferStream = new BufferStream(jpegBuffer, 0);
                Iterator iterator = JpegDecoder.create(bufferStream);
                JpegDecoder decoder;
                try {
                    iterator.step(0);
                } catch (Exception e1) {
                    Log.e(TAG, "Failed creating jpeg decoder for generating postview. Aborting panorama.");
                    e1.printStackTrace();
                    // abort() sets the state to READY and clears all images. The preview is
                    // restarted so the viewfinder keeps running.
                    abort();
                    restartPreview();
                    return;
                }
                decoder = (JpegDecoder)iterator.getObject();
                
                Session session = new Session(decoder);
                try {
                    iterator = session.render(encoder);
                    iterator.step(0);
                } catch (Exception e) {
                    Log.e(TAG, "Failed rendering postview. Aborting panorama.");
                    e.printStackTrace();
                    abort();
                    restartPreview();
                    return;
                }
                AutoramaPostviewImage postviewAutoImage = new AutoramaPostviewImage(postviewImage, mTransformAtLastShutterCallback); 
                mAutoramaPostviewImages.add(postviewAutoImage);
                
                if (mAutoramaListener != null) {
                    mAutoramaListener.onIntermediatePostview(postviewImage, mCapturedImages-1);
                }
            }

            if (mAutoramaListener != null) {
                mAutoramaListener.onIntermediateJpeg(jpegBuffer, mCapturedImages - 1);
            }
            // This forces the capture distance to be recomputed on the next preview frame.
            mTargetCoordinates = null;
            
            // If abort() or reset() ran while this capture was in flight, the state is READY and
            // nothing more is done.
            if (mState != State.READY) // Not reset already
            {
                if (mCapturingFinished) // After capturing has finished, stitch.
                {
                	panoramaCompleted();
                } 
                else
                {
                    // Tracking starts only once the first JPEG is stored. Until then no preview
                    // frames are tracked and no automatic captures happen.
                    if (mAutoramaImages.size() == 1) //First captured image
                    {
                        startTracking();
                    }
                    // startPreview runs 25 ms later on a Timer thread, not inside this callback.
                    // The state goes back to TRACKING right away.
                    restartPreview();
                    mState = State.TRACKING;
                }
            }
        }
    };

    private class ShutterCallbackHandler implements Camera.ShutterCallback
    {
        public void onShutter()
        {
            // The count goes up at the shutter, before the postview and JPEG arrive. The listener
            // indices therefore use mCapturedImages - 1 for the capture in progress.
            mCapturedImages++;
            Log.d(TAG, "onShutter");

            if (mAutoramaListener != null) {
                mAutoramaListener.onIntermediateShutter(mCapturedImages - 1);
            }
            // This stores the tracker transform of the last tracked frame for this capture. Both
            // its postview and its JPEG are handed to the stitcher with it. The tracker is reset
            // right afterwards, so the next transform starts a new cycle.
            mTransformAtLastShutterCallback = mTrackerTransform;
            
            // Reset tracker, start of new tracking cycle
            if (mTracker != null) {
                mTracker.reset();
                mPreviewframe_count = 0;
            }

            // Once the image limit is reached or a stop was requested, tracking stops. The JPEG
            // handler then starts the final rendering instead of restarting the preview.
            if (((mAutoramaOptions.mNumberOfImages != 0) &&
                    (mCapturedImages >= mAutoramaOptions.mNumberOfImages))
                    || mStopRequested)
            {
                mCapturingFinished = true;
                stopTracking();
            }
        }
    };
    
    private class PreviewCallbackHandler implements Camera.ImageCallback
    {
        public void onImage(Image image, Camera camera)
        {
            mLastPreviewImage = image;
            if (mTargetCoordinates == null) {
                // The capture distance is computed lazily from the preview size and the overlap.
                // For a 640x480 preview at the default 60% overlap it is (256, 192): each capture
                // is triggered after moving 40% of a frame. It is set back to null by setOverlap,
                // onSetParameters and every received JPEG, so the next frame picks up the new
                // values.
                mTargetCoordinates = new Point(
                        mPreviewDimensions.getWidth()*(100-mAutoramaOptions.mOverlap)/100,
                        mPreviewDimensions.getHeight()*(100-mAutoramaOptions.mOverlap)/100);
            }
            
            if (mTracker == null){ 
                mTracker = new ViewfinderTracker(mPreviewDimensions);
            }

            // The counter is reset to 0 on each shutter. Because of this, the first frame after
            // every tracker reset is only logged and is never tracked.
            mPreviewframe_count++; // Debug data
            Log.d(TAG, "preview frame:" + mPreviewframe_count + "capturing:" + mCapturedImages);

            // Skip the first frame after a tracker reset
            if (mPreviewframe_count == 1)
            {
                Log.d(TAG, "pass:preview frame:" + mPreviewframe_count + "capturing:" + mCapturedImages);
            } 
            else
            {
                Log.d(TAG, "preview w:" + mPreviewDimensions.getWidth() + ",h:" + mPreviewDimensions.getHeight());
                Log.d(TAG, "preview image w:" + image.getDimensions().getWidth() + ",h:" + image.getDimensions().getHeight());
                mTrackerTransform = mTracker.track(image);
                
                int appliedDeltaX = mTrackerTransform.getTranslationDelta().getX();
                int appliedDeltaY = mTrackerTransform.getTranslationDelta().getY();
                
                // The tracking deltas are fractions of the capture distance, so 1.0 means the full
                // distance has been covered. For example, 128 px of movement against a target of
                // 256 gives 0.5. The sign gives the direction: stop() treats positive X as RIGHT
                // and positive Y as DOWN.
                mTrackingX = (float)appliedDeltaX/mTargetCoordinates.x;
                mTrackingY =(float)appliedDeltaY/mTargetCoordinates.y;
             
                if (mAutoramaListener != null){
                    mAutoramaListener.onTracking(mTrackingX, mTrackingY, image);
                }

                // Direction is detected only before the second shutter and never during a capture.
                // The lock methods use a different test: they check the number of stored JPEGs,
                // not the number of shutters.
                if ((mCapturedImages < 2) && mAutoramaOptions.mDetectDirectionAutomatically && mState != State.CAPTURING) {
                	Direction detectedDirection = mTrackerTransform.getDirection(mAutoramaOptions.mMinimumDelta);
                	
                    // The new direction is accepted only if it fits the axis lock, or if no axis
                    // is locked. The direction must also differ from the current one, so
                    // onDirectionChanged fires only on an actual change.
                    if (((mAutoramaOptions.mIsLockedHorizontal && detectedDirection.isHorizontal()) 
                            || (mAutoramaOptions.mIsLockedVertical && detectedDirection.isVertical())
                            || (!mAutoramaOptions.mIsLockedVertical && 
                                !mAutoramaOptions.mIsLockedHorizontal)) &&
                                    detectedDirection != mDirection)
                    {
                        mDirection = detectedDirection;
                        if (mAutoramaListener != null){
                            mAutoramaListener.onDirectionChanged(mDirection);
                        }
                    }
                }
                
                // Trigger new capture only if direction is specified and we have moved the target distance 
                if (mDirection != Direction.UNKNOWN && 
                    mTrackerTransform.isTimeToCapture(mDirection, mAutoramaOptions.mOverlap))
                {
                	float lateralDeviation; //Perpendicular deviation compared to stitch direction
                	
                	// Lateral deviation is measured against the whole preview frame, not the
                	// capture distance. Panning RIGHT with 48 px of vertical drift on a 480-high
                	// preview gives 0.1, which is 10%. That capture is accepted only when the
                	// maximum deviation is at least 10.
                	if (mDirection == Direction.LEFT || mDirection == Direction.RIGHT) {
                		lateralDeviation = (float)appliedDeltaY/mPreviewDimensions.getHeight();
                	} else {
                		lateralDeviation = (float)appliedDeltaX/mPreviewDimensions.getWidth();
                	}
                	                	
                    if ((100.f*Math.abs(lateralDeviation)) <= mAutoramaOptions.mMaximumDeviation)
                    {
                        capture();
                    } else {
                        Log.d(TAG, "Capture refused due to deviation: " + (int)(lateralDeviation*100.f) + " Max: " + mAutoramaOptions.mMaximumDeviation );
                    }
                }
            }
        }
    };

    
    /////////////////////////////////////////////////////////////////////////
    //           F E A T U R E  I M P L E M E N T A T I O N - P R I V A T E// 
    //                          C L A S S                                    //
    /////////////////////////////////////////////////////////////////////////

    private class AutoramaFeatureImplementation implements Feature.FeatureImplementation {

        public void onAutoFocus(Camera.AutoFocusCallback cbk) {
            mSocket.doAutoFocus(cbk);
        }

        public void onCancelAutoFocus() {
            mSocket.doCancelAutoFocus();
        }

        public void onSetParameters(Camera.Parameters params) {
            mSocket.doSetParameters(params);
            // Parameters can change the preview or zoom, so the capture distance is recomputed on
            // the next frame.
            mTargetCoordinates = null;
        }

        public void onStartSmoothZoom(int value) {
            mSocket.doStartSmoothZoom(value);
        }

        public void onStopSmoothZoom() {
            mSocket.doStopSmoothZoom();
        }

        @Override
        public void onTakePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            // A picture request starts a run only from READY or TRACKING. The callbacks given here
            // receive the final panorama.
            switch (mState){
            case READY:
            case TRACKING:
                mApplicationShutterCallback = shutter;
                mApplicationRawCallback = raw;
                mApplicationPostviewCallback = postview;
                mApplicationJpegCallback = jpeg;
                capture();
                break;
            default:
                break;

            }
        }

        public void registerCamera(FeatureCamera camera, Feature.FeatureSocket socket) {
            mSocket = socket;
            mCamera = camera;
            
            // Get preview width and height.
            Camera.Parameters params = mCamera.getParameters();
            // The preview size and format are read only here. They size the postviews, the tracker
            // and the capture distance.
            mPreviewDimensions = params.getPreviewSize();

            int preview_format = params.getPreviewFormat();
            mPreviewConfig = Translators.translateToPrirevikImageConfig(preview_format);
        }

        public void deregisterCamera() {
            // The camera and socket are cleared before abort so that stopTracking skips the
            // socket.
            mCamera = null;
        	mSocket = null;
            abort();
        }
    }

    /////////////////////////////////////////////////////////////////////////
    //           P U B L I C - P R I V A T E - I N T E R F A C E S         //
    /////////////////////////////////////////////////////////////////////////

    private enum State {
        READY, TRACKING, CAPTURING, RENDERING
    };

	@Override
	public FeatureImplementation getFeatureImplementation() {
		return mFeatureImplementation; 
	}
}
