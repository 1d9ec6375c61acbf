/*
 * Wraps an android.hardware.Camera in a FeatureCamera that sends preview frames, capture, focus,
 * zoom and parameter calls either straight to the platform camera or through an active Feature
 * implementation. The static open methods each build a new factory instance and an inner
 * FeatureCameraImpl, and that factory instance holds the Autorama flag read during capture. Every
 * platform callback is wrapped by an adapter that forwards to the application's callback, passing
 * the wrapper instead of the Android camera. SocketImplementation shares one platform preview
 * callback among plugins, the feature and the application, turning it on or off as listeners come
 * and go. When the hardware cannot take the requested burst, capture falls back to SoftwareBurst,
 * which takes one picture at a time.
 */
package com.prirevik.camera;

import android.util.Log;
import android.view.SurfaceHolder;

import com.prirevik.base.Image;
import com.prirevik.base.Size;
import com.prirevik.camera.autorama.Autorama;
import com.prirevik.camera.utils.Translators;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Creates FeatureCamera objects that wrap android.hardware.Camera.
 */
public class FeatureCameraFactory {
    /**
     * Static passthrough to the platform, which fills the caller's cameraInfo for the given id.
     */
    public static void getCameraInfo(int cameraId, android.hardware.Camera.CameraInfo cameraInfo) {
           android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);
    }

    /**
     * The count comes from the platform; valid ids for open(int) run from zero to one less than
     * this value.
     */
    public static int getNumberOfCameras(){
            return android.hardware.Camera.getNumberOfCameras();
    }

    /**
     * Each call creates a new factory instance, so the Autorama flag belongs to this one wrapper
     * and is not shared across cameras.
     */
    public static FeatureCamera open() {
        return new FeatureCameraFactory()
                .new FeatureCameraImpl(android.hardware.Camera.open());
    }

    /**
     * @param camera Original camera object
     */
    public static FeatureCamera open(android.hardware.Camera camera) {
        // Wraps a camera that is already open without opening it again; release() on the wrapper
        // releases this camera.
        return new FeatureCameraFactory().new FeatureCameraImpl(camera);
    }

    /**
     * Opens the platform camera with the given id and wraps it in the same way as open().
     */
    public static FeatureCamera open(int cameraId) {
        return new FeatureCameraFactory()
                .new FeatureCameraImpl(android.hardware.Camera.open(cameraId));
    }

    /**
     * Set by setFeature when the feature is an Autorama, and read by doTakePicture to choose its
     * capture branch.
     */
    private boolean mIsAutoramra = false;

    /**
     * used by FeatureCameraImpl
     */
    private static class AutoFocusCallbackAdapter implements
            android.hardware.Camera.AutoFocusCallback {
        /**
         * The application's callback, and the wrapper that is handed to it in place of the
         * platform camera.
         */
        Camera.AutoFocusCallback mCallback;
        FeatureCameraImpl mCamera;

        private AutoFocusCallbackAdapter(Camera.AutoFocusCallback cbk,
                FeatureCameraImpl thiz) {
            mCallback = cbk;
            mCamera = thiz;
        }

        /**
         * A null callback yields a null adapter, so no adapter ever holds a null mCallback and the
         * platform call receives null instead.
         */
        public static AutoFocusCallbackAdapter createAutofocusCallbackAdapter(
                Camera.AutoFocusCallback cbk, FeatureCameraImpl thiz) {
            return (cbk == null) ? null : new AutoFocusCallbackAdapter(cbk,
                    thiz);
        }

        @Override
        public void onAutoFocus(boolean success, android.hardware.Camera camera) {
            // Report the wrapping FeatureCamera instead of the Android camera.
            mCallback.onAutoFocus(success, mCamera);
        }
    }

    /**
     * used by FeatureCameraImpl
     */
    private static class ErrorCallbackAdapter implements
            android.hardware.Camera.ErrorCallback {
        /**
         * The application's error callback, and the wrapper reported to it as the failing camera.
         */
        Camera.ErrorCallback mCallback;
        FeatureCameraImpl mCamera;

        private ErrorCallbackAdapter(Camera.ErrorCallback cbk,
                FeatureCameraImpl thiz) {
            mCallback = cbk;
            mCamera = thiz;
        }

        /**
         * Returns null for a null callback, so setErrorCallback with null registers nothing on the
         * platform.
         */
        public static ErrorCallbackAdapter createErrorCallbackAdapter(
                Camera.ErrorCallback cbk, FeatureCameraImpl thiz) {
            return (cbk == null) ? null : new ErrorCallbackAdapter(cbk, thiz);
        }

        @Override
        public void onError(int error, android.hardware.Camera camera) {
            // The error code passes through unchanged; only the camera argument is replaced by the
            // wrapper.
            mCallback.onError(error, mCamera);
        }
    }

    /**
     * used by FeatureCameraImpl
     */
    static class ShutterCallbackAdapter implements
            android.hardware.Camera.ShutterCallback {

        /**
         * The application's shutter callback, and the wrapper kept alongside it.
         */
        Camera.ShutterCallback mCallback;
        FeatureCameraImpl mCamera;

        private ShutterCallbackAdapter(Camera.ShutterCallback cbk,
                FeatureCameraImpl thiz) {
            mCallback = cbk;
            mCamera = thiz;
        }

        public static ShutterCallbackAdapter createShutterCallbackAdapter(
                Camera.ShutterCallback cbk, FeatureCameraImpl thiz) {
            // Returns null for a null callback, so the platform is told there is no shutter stage
            // to report.
            return (cbk == null) ? null : new ShutterCallbackAdapter(cbk, thiz);
        }

        @Override
        public void onShutter() {
            // Shutter events carry no camera argument, so the stored wrapper is not passed on
            // here.
            mCallback.onShutter();
        }
    }

    /**
     * used by FeatureCameraImpl
     */
    private static class PictureCallbackAdapter implements
            android.hardware.Camera.PictureCallback {

        /**
         * The application's picture callback for one stage (raw, postview or jpeg), and the
         * wrapper that is reported with it.
         */
        Camera.PictureCallback mCallback;
        FeatureCameraImpl mCamera;

        private PictureCallbackAdapter(Camera.PictureCallback cbk,
                FeatureCameraImpl thiz) {
            mCallback = cbk;
            mCamera = thiz;
        }

        public static PictureCallbackAdapter createPictureCallbackAdapter(
                Camera.PictureCallback cbk, FeatureCameraImpl thiz) {
            return (cbk == null) ? null : new PictureCallbackAdapter(cbk, thiz);
        }

        @Override
        public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
            // The image bytes pass through untouched; each capture stage gets its own adapter
            // instance.
            mCallback.onPictureTaken(data, mCamera);
        }
    }

    /**
     * used by FeatureCameraImpl
     */
    private static class OnZoomChangeListenerAdapter implements
            android.hardware.Camera.OnZoomChangeListener {

        /**
         * The application's zoom listener, and the wrapper that is reported with it.
         */
        Camera.OnZoomChangeListener mCallback;
        FeatureCameraImpl mCamera;

        private OnZoomChangeListenerAdapter(Camera.OnZoomChangeListener cbk,
                FeatureCameraImpl thiz) {
            mCallback = cbk;
            mCamera = thiz;
        }

        public static OnZoomChangeListenerAdapter createOnZoomChangeListenerAdapter(
                Camera.OnZoomChangeListener cbk, FeatureCameraImpl thiz) {
            return (cbk == null) ? null : new OnZoomChangeListenerAdapter(cbk,
                    thiz);
        }

        // zoom : zoom value.
        // stopped : whether smooth zoom is stopped. return true when the zoom value reaches the target.
        @Override
        public void onZoomChange(int zoom, boolean stopped,
                android.hardware.Camera camera) {
            // The zoom value and the stopped flag are forwarded as received; only the camera
            // argument is replaced.
            mCallback.onZoomChange(zoom, stopped, mCamera);
        }
    }

    /**
     * FeatureCameraImpl is a wrapper class of android.hardware.Camera, and both of them
     * correspond to the same hardware.
     */
    private class FeatureCameraImpl implements FeatureCamera {
        /**
         * Log tag shared by every log line in the wrapper and its socket.
         */
        protected static final String TAG = "PrirevikCameraFramework";
        private android.hardware.Camera mCamera = null;        // Original Android camera object
        /**
         * Built once from the platform camera in the constructor and returned by every
         * getParameters call, so all callers read and change the same object.
         */
        private FeatureCamera.Parameters mParameters = null;

        /**
         * Set only through setFeature; while it is non-null, focus, parameter, zoom and capture
         * calls go to the feature instead of the socket.
         */
        private Feature.FeatureImplementation mFeature = null; // Default value is null.
        /**
         * Created with the wrapper and kept for its whole life; it is handed to the feature on
         * registration so the feature can reach the do* methods.
         */
        private SocketImplementation mSocketImplementation = new SocketImplementation();

        private FeatureCameraImpl(android.hardware.Camera camera) {
            mCamera = camera;
            mParameters = new ParametersImplementation(mCamera);
        }

        @Override
        public void addCallbackBuffer(byte[] data) {
            // The socket switches the platform into buffered preview mode when the first
            // application buffer arrives.
            mSocketImplementation.addApplicationPreviewBuffer(data);
        }

        // Routed through the active feature when one is set.
        @Override
        public void autoFocus(Camera.AutoFocusCallback cb) {
            if (mFeature == null) {
                mSocketImplementation.doAutoFocus(cb);
            } else {
                mFeature.onAutoFocus(cb);
            }
        }

        @Override
        public void cancelAutoFocus() {
            if (mFeature == null) {
                mSocketImplementation.doCancelAutoFocus();
            } else {
                mFeature.onCancelAutoFocus();
            }
        }

        @Override
        public FeatureCamera.Parameters getParameters() {
            // The same object on every call; changes to it reach the camera only through
            // setParameters.
            return mParameters;
        }

        @Override
        public void lock() {
            mCamera.lock();
        }

        @Override
        public void reconnect() throws IOException {
            mCamera.reconnect();
        }

        /**
         * The feature is deregistered before the camera is released and its reference dropped.
         * Afterwards any method that uses the Android camera throws NullPointerException.
         */
        @Override
        public void release() {
            if (mFeature != null) {
                mFeature.deregisterCamera();
                mFeature = null;
            }

            // Drops the preview image and marks callbacks as off, so the socket's state matches a
            // camera that no longer delivers frames.
            mSocketImplementation.clearCallbackBuffers();
            mCamera.release();
            mCamera = null;
        }

        @Override
        public void setDisplayOrientation(int degrees) {
            mCamera.setDisplayOrientation(degrees);
        }

        @Override
        public void setErrorCallback(Camera.ErrorCallback cb) {
            // The adapter factory turns a null callback into a null registration, which clears the
            // platform error callback.
            mCamera.setErrorCallback(ErrorCallbackAdapter
                    .createErrorCallbackAdapter(cb, this));
        }

        @Override
        public void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
            // One-shot mode: onPreviewFrame clears the application callback just before it
            // delivers the first frame.
            mSocketImplementation.setApplicationPreviewCallback(cb, true);
        }

        @Override
        public void setParameters(Camera.Parameters parameters) {
            if (mFeature == null) {
                mSocketImplementation.doSetParameters(parameters);
            } else {
                mFeature.onSetParameters(parameters);
            }
        }

        @Override
        public void setPreviewCallback(Camera.PreviewCallback cb) {
            // Whether frames arrive in application buffers depends on whether any buffer was
            // added, not on which setter was called.
            mSocketImplementation.setApplicationPreviewCallback(cb, false);
        }

        @Override
        public void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
            // Takes the same path as setPreviewCallback; buffered delivery starts once
            // addCallbackBuffer has supplied at least one buffer.
            mSocketImplementation.setApplicationPreviewCallback(cb, false);
        }

        @Override
        public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
            mCamera.setPreviewDisplay(holder);
        }

        @Override
        public void setZoomChangeListener(
                Camera.OnZoomChangeListener zoomListener) {
            // A null listener becomes a null registration, which clears the platform zoom
            // listener.
            mCamera.setZoomChangeListener(OnZoomChangeListenerAdapter
                    .createOnZoomChangeListenerAdapter(zoomListener, this));
        }

        @Override
        public void startPreview() {
            // Re-registers the internal preview callback if clearCallbackBuffers turned it off,
            // for example after a workaround stop or a picture. This runs before the platform
            // preview starts, so frames reach the listeners from the first frame.
            mSocketImplementation.reAddCallbackBuffers();
            mCamera.startPreview();
        }

        @Override
        public void startSmoothZoom(int zoomValue) {
            if (mFeature == null) {
                mSocketImplementation.doStartSmoothZoom(zoomValue);
            } else {
                mFeature.onStartSmoothZoom(zoomValue);
            }
        }

        @Override
        public void stopPreview() {
            // Remove all callback buffers when the buffer workaround is enabled.
            if (mSocketImplementation.useBufferWorkAround) {
                mSocketImplementation.clearCallbackBuffers();
            }
            // The internal callback state is left as it is when the workaround is off, so the same
            // listeners receive frames again after startPreview.
            mCamera.stopPreview();
        }

        @Override
        public void stopSmoothZoom() {
            if (mFeature == null) {
                mSocketImplementation.doStopSmoothZoom();
            } else {
                mFeature.onStopSmoothZoom();
            }
        }

        @Override
        public void takePicture(Camera.ShutterCallback shutter,
                Camera.PictureCallback raw, Camera.PictureCallback postview,
                Camera.PictureCallback jpeg) {

            // With a feature active, the feature decides how to capture; without one, the socket
            // chooses between a hardware and a software burst.
            if (mFeature != null) {
                mFeature.onTakePicture(shutter, raw, postview, jpeg);
            } else {
                mSocketImplementation.doTakePicture(shutter, raw, postview,
                        jpeg);
            }
        }

        @Override
        public void takePicture(Camera.ShutterCallback shutter,
                Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The three-stage form passes a null postview, which the adapter factory turns into no
            // postview callback.
            takePicture(shutter, raw, null, jpeg);
        }

        @Override
        public void unlock() {
            mCamera.unlock();
        }

        /**
         * Does nothing; the platform camera is released only by release().
         */
        @Override
        protected void finalize() {
        }

        @Override
        public void setFeature(Feature feature) {
            // The flag is set for an Autorama feature and cleared for any other feature or for
            // null, before any registration is attempted.
            if (feature != null && feature instanceof Autorama) {
                mIsAutoramra = true;
            } else {
                mIsAutoramra = false;
            }
            // Any previous feature is detached first, so at most one feature is registered at a
            // time.
            if (mFeature != null) {
                mFeature.deregisterCamera();
                mFeature = null;
            }

            if (feature != null) {
                // getFeatureImplementation may return null, and the camera then runs without a
                // feature even though one was passed in.
                mFeature = feature.getFeatureImplementation();
                if (mFeature != null) {
                    try {
                        // If registration fails, the feature is deregistered and dropped before
                        // the exception is rethrown, so the camera is left working without a
                        // feature.
                        mFeature.registerCamera(this, mSocketImplementation);
                    } catch (FeatureNotSupportedException e) {
                        mFeature.deregisterCamera();
                        mFeature = null;

                        throw e;
                    }
                }
            } else {
                // Removing the feature resets the burst count to one and applies it through
                // setParameters, which goes to doSetParameters because mFeature is now null.
                FeatureCamera.Parameters p = getParameters();
                p.setBurstTotalCaptures(1);
                setParameters(p);
            }
        }

        @Override
        public void addPlugin(Plugin plugin) {
            // Plugins without an image callback are ignored, and the socket skips duplicates, so
            // adding the same plugin twice registers it once.
            if (plugin.getImageCallback() != null) {
                mSocketImplementation.addPluginPreviewCallback(plugin
                        .getImageCallback());
            }
        }

        @Override
        public void removePlugin(Plugin plugin) {
            // Removing a plugin that was never added changes nothing, because the socket checks
            // membership first.
            if (plugin.getImageCallback() != null) {
                mSocketImplementation.removePluginPreviewCallback(plugin
                        .getImageCallback());
            }
        }

        @Override
        public android.hardware.Camera getAndroidCamera() {
            // Gives direct access to the platform camera; calls made on it bypass the socket's
            // callback bookkeeping, and it is null after release().
            return mCamera;
        }

        /**
         * Connects the feature, the plugins and the application to the
         * preview and capture calls of the Android camera.
         */
        protected class SocketImplementation
        implements Feature.FeatureSocket, android.hardware.Camera.PreviewCallback {
            /**
             * Set by clearCallbackBuffers and cleared by reAddCallbackBuffers. While it is set,
             * setInternalCallback returns at once, so listener changes made in between take effect
             * only when the buffers are re-added.
             */
            private boolean reAddBuffers;

            private Camera.PreviewCallback applicationPreviewCB = null;
            /**
             * True only when the callback was set through setOneShotPreviewCallback.
             */
            private boolean applicationPreviewCBisOneShot;

            private Camera.ImageCallback featurePreviewCB = null;
            /**
             * Vector is synchronized per call, but onPreviewFrame iterates it outside
             * BUFFER_MUTEX.
             */
            private Vector<Camera.ImageCallback> pluginPreviewCBs = new Vector<Camera.ImageCallback>();
            /**
             * A frame holder that is reused for every frame, sized from the preview parameters; it
             * is created when callbacks turn on and dropped when they turn off or are cleared.
             */
            private Image mPreviewImage = null;
            /**
             * Whether this socket counts itself as registered for preview frames; onPreviewFrame
             * hands the buffer back to the platform only while this is true.
             */
            private boolean isReceivingCallbacks = false;

            /**
             * True while the platform allocates the frame buffers; it becomes false on the first
             * application buffer and true again when the application callback is set to null.
             */
            private boolean isUsingInternalBuffers = true;
            private Vector<byte[]> applicationBuffers = new Vector<byte[]>();
            /**
             * Read by stopPreview and by both capture paths; when it is true, callbacks are
             * cleared before the preview stops or a picture is taken.
             */
            public boolean useBufferWorkAround = false;

            // Guards mPreviewImage and the preview callback state.
            private final Object BUFFER_MUTEX = new Object();

            public void addApplicationPreviewBuffer(byte[] buffer) {
                if (buffer == null) {
                    throw new IllegalArgumentException(
                            "Callback buffer must not be null!");
                }

                // Vector.contains uses equals, which for arrays means identity, so the same array
                // added twice is queued once, while equal copies are queued separately.
                if (!applicationBuffers.contains(buffer)) {
                    applicationBuffers.add(buffer);

                    if (isUsingInternalBuffers) {
                        // The switch from internal to application buffers first unregisters the
                        // callback and marks it off, so setInternalCallback below registers it
                        // again in buffered mode.
                        mCamera.setPreviewCallback(null);
                        isUsingInternalBuffers = false;
                        isReceivingCallbacks = false;
                    }

                    mCamera.addCallbackBuffer(buffer);
                    setInternalCallback();
                }
            }

            public void setApplicationPreviewCallback(
                    Camera.PreviewCallback callback, boolean oneShot) {
                applicationPreviewCB = callback;
                applicationPreviewCBisOneShot = oneShot;

                // Clearing the application callback while in buffered mode returns to internal
                // buffers: the platform callback is dropped and the buffers are forgotten.
                // setInternalCallback then registers again without buffers if a plugin or the
                // feature still listens.
                if (callback == null && !isUsingInternalBuffers) {
                    mCamera.setPreviewCallback(null);
                    applicationBuffers.clear();

                    isUsingInternalBuffers = true;
                    isReceivingCallbacks = false;
                }

                setInternalCallback();
            }

            @Override
            public void setFeaturePreviewCallback(Camera.ImageCallback callback) {
                // Called by the feature through the socket interface; null removes the feature's
                // listener and may turn callbacks off.
                featurePreviewCB = callback;
                setInternalCallback();
            }

            private void addPluginPreviewCallback(Camera.ImageCallback callback) {
                // Duplicate callbacks are ignored, so each plugin callback receives every frame
                // once.
                if (!pluginPreviewCBs.contains(callback)) {
                    pluginPreviewCBs.add(callback);
                    setInternalCallback();
                }
            }

            private void removePluginPreviewCallback(
                    Camera.ImageCallback callback) {
                if (pluginPreviewCBs.contains(callback)) {
                    pluginPreviewCBs.remove(callback);
                    setInternalCallback();
                }
            }

            @Override
            public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
                // This stays null when there is no preview image or no image listener, so plugins
                // and the feature can receive a null image while callbacks are cleared.
                Image localImageRef = null;
                synchronized (BUFFER_MUTEX) {
                    // The copy into the shared image happens under the lock, so doSetParameters or
                    // clearCallbackBuffers cannot drop the image in the middle of a copy; the
                    // listeners then run outside the lock with the local reference.
                    if (mPreviewImage != null
                            && (featurePreviewCB != null || !pluginPreviewCBs
                                    .isEmpty())) {
                        // ByteBuffer class provides methods to directly read and write bytes as well as other primitive data types.
                        ByteBuffer imageDataBuffer = mPreviewImage.asBuffer();
                        ((Buffer) imageDataBuffer).position(0);
                        imageDataBuffer.put(data);
                        localImageRef = mPreviewImage;
                    }
                }

                // Frames are delivered in a fixed order: plugins first, then the feature, then the
                // application.
                if (!pluginPreviewCBs.isEmpty()) {
                    Iterator<Camera.ImageCallback> it = pluginPreviewCBs.iterator();
                    while (it.hasNext()) {
                        it.next().onImage(localImageRef, FeatureCameraImpl.this);
                    }
                }

                if (featurePreviewCB != null) {
                    featurePreviewCB.onImage(localImageRef, FeatureCameraImpl.this);
                }

                if (applicationPreviewCB != null) {
                    // The one-shot callback is cleared before it runs, so a callback that
                    // registers a new one-shot from inside onPreviewFrame keeps the new one.
                    if (applicationPreviewCBisOneShot) {
                        Camera.PreviewCallback temp = applicationPreviewCB;
                        applicationPreviewCB = null;
                        temp.onPreviewFrame(data, FeatureCameraImpl.this);
                    } else {
                        applicationPreviewCB.onPreviewFrame(data,
                                FeatureCameraImpl.this);
                    }
                }

                // The buffer returns to the platform queue only while callbacks are on; after a
                // clear or a turn-off, the frame's buffer is not queued again.
                if (isReceivingCallbacks) {
                    mCamera.addCallbackBuffer(data);
                }
            }

            private void setInternalCallback() {
                // Blocked between clearCallbackBuffers and reAddCallbackBuffers, so listener
                // changes in that window do not touch the platform.
                if (reAddBuffers) {
                    return;
                }

                synchronized (BUFFER_MUTEX) {
                    // Callbacks turn off only when they are on and nobody listens, and turn on
                    // only when they are off and someone listens; any other case changes nothing.
                    boolean turnOffCallbacks = (isReceivingCallbacks
                            && (applicationPreviewCB == null)
                            && (featurePreviewCB == null) && (pluginPreviewCBs
                            .isEmpty()));
                    boolean turnOnCallbacks = (!isReceivingCallbacks
                            && ((applicationPreviewCB != null) || (featurePreviewCB != null) || (!pluginPreviewCBs
                            .isEmpty())));

                    if (turnOffCallbacks) {
                        Log.d(TAG, "Turning off preview callback");
                        mCamera.setPreviewCallback(null);
                        mPreviewImage = null;
                        isReceivingCallbacks = false;
                    } else if (turnOnCallbacks) {
                        Log.d(TAG, "Turning on preview callback");

                        // The image is built from the current preview size and format and kept
                        // until callbacks turn off, which is why doSetParameters clears it when
                        // either one changes.
                        FeatureCamera.Parameters p = getParameters();

                        Size previewSize = p.getPreviewSize();
                        if (mPreviewImage == null) {
                            mPreviewImage = new Image(previewSize, Translators
                                    .translateToPrirevikImageConfig(p
                                            .getPreviewFormat()));
                        }

                        // Uses buffered mode when the application has supplied buffers; otherwise
                        // the platform allocates a buffer for each frame.
                        if (!applicationBuffers.isEmpty()) {
                            mCamera.setPreviewCallbackWithBuffer(this);
                        } else {
                            mCamera.setPreviewCallback(this);
                        }
                        isReceivingCallbacks = true;
                    }
                }
            }

            @Override
            public void doTakePicture(final Camera.ShutterCallback shutter,
                    final Camera.PictureCallback raw,
                    final Camera.PictureCallback postview,
                    final Camera.PictureCallback jpeg) {

                // These values choose the path. For example, 5 captures with a hardware maximum of
                // 3 takes the software burst, and so does 1 capture with 3 bracketing exposures
                // when bracketing is unsupported.
                final int burstTotalCaptures = mParameters.getTotalCaptures();
                final int maxBurstTotalCaptures = mParameters
                        .getMaxBurstTotalCaptures();
                final int numExposureBracketingExposures = mParameters
                        .getExposureBracketing().size();
                final boolean isExposureBracketingSupported = mParameters
                        .isExposureBracketingSupported();

                Log.d(TAG, "totalCaptures=" + burstTotalCaptures);
                Log.d(TAG, "maxCaptures=" + maxBurstTotalCaptures);
                Log.d(TAG, "numExposures=" + numExposureBracketingExposures);
                Log.d(TAG, "isExposureBracketingSupported="
                        + isExposureBracketingSupported);
                Log.d(TAG, "isSWBurstForced=" + mParameters.isSWBurstForced());

                // Fall back to a software burst when it is forced or the
                // hardware cannot take the requested burst.
                if ( mParameters.isSWBurstForced() ||
                        burstTotalCaptures > maxBurstTotalCaptures ||
                        ( numExposureBracketingExposures > 1 &&
                        !isExposureBracketingSupported) ) {
                    Log.d(TAG, "Taking picture!-Using software burst to take picture");
                    // SoftwareBurst gets the platform camera and the raw callbacks, and wraps them
                    // itself.
                    SoftwareBurst sb = new SoftwareBurst(mCamera, shutter, raw, postview, jpeg);
                    sb.capture();
                } else {
                    Log.d(TAG, "Taking picture!-Using hardware burst to take picture");

                    // Callbacks are cleared before the capture when the workaround is on; the next
                    // startPreview re-adds them.
                    if (useBufferWorkAround) {
                        clearCallbackBuffers();
                    }

                    // mIsAutoramra is set by setFeature. The platform camera has no live-picture
                    // call, so an Autorama feature takes the picture with the same arguments.
                    if(mIsAutoramra){
                        Log.d(TAG, "Autorama:takeLivePicture!");
                        mCamera.takePicture(
                                ShutterCallbackAdapter.createShutterCallbackAdapter(shutter, FeatureCameraImpl.this),
                                PictureCallbackAdapter.createPictureCallbackAdapter(raw, FeatureCameraImpl.this),
                                PictureCallbackAdapter.createPictureCallbackAdapter(postview, FeatureCameraImpl.this),
                                PictureCallbackAdapter.createPictureCallbackAdapter(jpeg, FeatureCameraImpl.this)
                                );
                    }else{
                        Log.d(TAG, "NOT Autorama");
                    mCamera.takePicture(
                            ShutterCallbackAdapter.createShutterCallbackAdapter(
                                    shutter, FeatureCameraImpl.this),
                            PictureCallbackAdapter.createPictureCallbackAdapter(
                                    raw, FeatureCameraImpl.this),
                            PictureCallbackAdapter.createPictureCallbackAdapter(
                                    postview, FeatureCameraImpl.this),
                            PictureCallbackAdapter.createPictureCallbackAdapter(
                                    jpeg, FeatureCameraImpl.this));
                    }
                }
            }

            @Override
            public void doAutoFocus(Camera.AutoFocusCallback cbk) {
                // A null callback becomes a null adapter, so the platform focuses without
                // reporting a result.
                mCamera.autoFocus( AutoFocusCallbackAdapter.createAutofocusCallbackAdapter(cbk, FeatureCameraImpl.this));
            }

            @Override
            public void doCancelAutoFocus() {
                mCamera.cancelAutoFocus();
            }

            @Override
            public void doSetParameters(Camera.Parameters parameters) {
                // Holds the buffer lock, so no frame is copied into the image while it is compared
                // and possibly dropped.
                synchronized (BUFFER_MUTEX) {
                    boolean reSetupBuffers = false;

                    // The checks short-circuit. For example, an image of 640x480 against a new
                    // preview of 1280x720 sets the flag on width, and the height and format
                    // comparisons are then skipped.
                    if (mPreviewImage != null) {
                        reSetupBuffers = reSetupBuffers
                                || (parameters.getPreviewSize().getWidth() != mPreviewImage
                                        .getDimensions().getWidth());
                        reSetupBuffers = reSetupBuffers
                                || (parameters.getPreviewSize().getHeight() != mPreviewImage
                                        .getDimensions().getHeight());
                        reSetupBuffers = reSetupBuffers
                                || (parameters.getPreviewFormat() != Translators
                                        .translateFromPrirevikImageConfig(mPreviewImage
                                                .getConfig()));
                    }

                    // Preview size or format changed, so the preview image must be rebuilt.
                    if (reSetupBuffers) {
                        clearCallbackBuffers();
                    }
                    // A rejected parameter set is logged with its flattened form and not rethrown,
                    // so callers of doSetParameters see no exception.
                    try {
                        mCamera.setParameters(parameters
                                .getAndroidParameters());
                    } catch (Exception e) {
                        Log.d(TAG,
                                "Failed changing camera parameters: " + e);
                        Log.d(TAG, parameters.flatten());
                    }
                    // Java monitors are reentrant, so setInternalCallback can take BUFFER_MUTEX
                    // again here; if any clear left reAddBuffers set, the image is rebuilt from
                    // the new parameters.
                    reAddCallbackBuffers();
                }
            }

            @Override
            public void doStartSmoothZoom(int zoomValue) {
                // Smooth zoom runs on the platform; progress reaches the application through the
                // listener set by setZoomChangeListener.
                mCamera.startSmoothZoom(zoomValue);
            }

            @Override
            public void doStopSmoothZoom() {
                mCamera.stopSmoothZoom();
            }

            /**
             * Acts only while callbacks are on: it drops the image, marks callbacks off and sets
             * reAddBuffers. The platform callback stays registered, so later frames are still
             * delivered without an image and their buffers are not queued again.
             */
            protected void clearCallbackBuffers() {
                synchronized (BUFFER_MUTEX) {
                    Log.d(TAG, "Clearing buffers!");

                    if (isReceivingCallbacks) {
                        mPreviewImage = null;
                        reAddBuffers = true;
                        isReceivingCallbacks = false;
                    }
                }
            }

            /**
             * Does nothing unless a clear happened; the flag is reset before setInternalCallback,
             * otherwise that call would return at once.
             */
            protected void reAddCallbackBuffers() {
                if (reAddBuffers) {
                    reAddBuffers = false;
                    setInternalCallback();
                }
            }

            /**
             * Takes a burst one picture at a time, changing the exposure
             * between pictures when exposure bracketing is requested.
             */
            private class SoftwareBurst
                    implements android.hardware.Camera.PictureCallback {
                /**
                 * Each scheduled task restarts the preview and takes the next picture of this
                 * burst.
                 */
                private TimerTask mTimerTask;
                private Timer mTimer = null;

                /**
                 * The platform camera passed in, which shadows the wrapper's mCamera field inside
                 * this class.
                 */
                private final android.hardware.Camera mCamera;
                /**
                 * The index of the next picture; it picks that picture's bracketing exposure and
                 * is reset to zero when the burst ends.
                 */
                private int mCapturedImagesInThisBurst;
                private long mStartOfSoftwareBurst;

                private ShutterCallbackAdapter shutter;
                private PictureCallbackAdapter raw;
                private PictureCallbackAdapter postview;
                /**
                 * The jpeg callback is kept unwrapped because this object is the jpeg callback
                 * given to the platform; onPictureTaken forwards to it.
                 */
                private Camera.PictureCallback jpeg;

                public SoftwareBurst(android.hardware.Camera camera,
                        Camera.ShutterCallback shutter,
                        Camera.PictureCallback raw,
                        Camera.PictureCallback postview,
                        Camera.PictureCallback jpeg) {
                    mCamera = camera;
                    mCapturedImagesInThisBurst = 0;
                    mStartOfSoftwareBurst = System.currentTimeMillis();

                    this.shutter = ShutterCallbackAdapter
                            .createShutterCallbackAdapter(shutter,
                                    FeatureCameraImpl.this);
                    this.raw = PictureCallbackAdapter
                            .createPictureCallbackAdapter(raw,
                                    FeatureCameraImpl.this);
                    this.postview = PictureCallbackAdapter
                            .createPictureCallbackAdapter(postview,
                                    FeatureCameraImpl.this);
                    this.jpeg = jpeg;
                }

                public void capture() {
                    Log.d(TAG, "Software burst, capture "
                            + mCapturedImagesInThisBurst);

                    // Changes exposure only when bracketing lists several values and the entry
                    // differs from the current one. For example, [-2, 0, 2] at index 1 with
                    // compensation 0 changes nothing, while index 2 sets 2.
                    List<Integer> exposures = mParameters.getExposureBracketing();
                    if (exposures.size() > 1
                            && exposures.get(mCapturedImagesInThisBurst) != mParameters
                                    .getExposureCompensation()) {
                        int exposure = exposures.get(mCapturedImagesInThisBurst);
                        changeExposure(exposure);
                    }

                    // Callbacks are cleared before each picture when the workaround is on; the
                    // timer task re-adds them before the next preview.
                    if (useBufferWorkAround) {
                        clearCallbackBuffers();
                    }

                    // Passes itself as the jpeg callback, so onPictureTaken can count the picture
                    // and schedule the next one.
                    mCamera.takePicture(shutter, raw, postview, this);
                }

                private void changeExposure(int exposure) {
                    Log.d(TAG, "Software burst: Changing exposure to: "
                            + exposure);

                    // Writes into the shared parameters object and applies it through
                    // doSetParameters, which also rebuilds the preview image when the size or
                    // format changed.
                    mParameters.setExposureCompensation(exposure);
                    try {
                        doSetParameters(mParameters);
                    } catch (RuntimeException e) {
                        Log.e(TAG,
                                "HDR: Error when changing parameters to regulate exposure.");
                        e.printStackTrace();
                        // The exception is logged and rethrown, so capture() stops before
                        // takePicture is called.
                        throw e;
                    }

                    Log.e(TAG, "HDR: Camera model: " + android.os.Build.MODEL);
                    // Waits on the camera's monitor so the new exposure can settle: 600 ms on some
                    // listed models, no wait on one model, and 300 ms on all others. An interrupt
                    // ends the wait early and is ignored.
                    if (android.os.Build.MODEL.equalsIgnoreCase("Nexus One")
                            || android.os.Build.MODEL.equalsIgnoreCase("Nexus S")
                            || android.os.Build.MODEL.equalsIgnoreCase("HTC Desire")
                            || android.os.Build.MODEL.equalsIgnoreCase("HTC Saga")
                            || android.os.Build.MODEL.equalsIgnoreCase("LT15i")) {
                        synchronized (mCamera) {
                            try {
                                Log.d(TAG, "Device detected as: "
                                        + android.os.Build.MODEL
                                        + ". Waiting 700 ms while adjusting expsoure");
                                mCamera.wait(600);
                            } catch (InterruptedException e) {
                            }
                        }
                    } else if (android.os.Build.MODEL.equalsIgnoreCase("DROID PRO")) {
                        synchronized (mCamera) {
                            Log.d(TAG, "Device detected as: "
                                    + android.os.Build.MODEL
                                    + ". Waiting 0 ms while adjusting expsoure");
                        }
                    } else {
                        synchronized (mCamera) {
                            try {
                                Log.d(TAG, "Device detected as: "
                                                + android.os.Build.MODEL
                                                + ". Waiting default period of 300 ms while adjusting expsoure");
                                mCamera.wait(300);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }


                @Override
                public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
                    Log.d(TAG, "Software burst, capture "
                            + mCapturedImagesInThisBurst
                            + " completed after "
                            + (System.currentTimeMillis() - mStartOfSoftwareBurst)
                            + " ms");

                    // The caller receives the jpeg bytes of every picture in the burst, each
                    // reported with the wrapper as the camera.
                    if (jpeg != null) {
                        jpeg.onPictureTaken(data, FeatureCameraImpl.this);
                    }
                    // Restart the preview and take the next picture shortly after.
                    mCapturedImagesInThisBurst++;
                    // The count is read again after every picture, so changing it during the burst
                    // changes when the burst ends.
                    int totalCaptures = mParameters.getTotalCaptures();
                    if (mCapturedImagesInThisBurst < totalCaptures) {

                        mTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the timer thread 25 ms later: callbacks cleared for the
                                // capture are registered again, the preview restarts, and the next
                                // picture is taken.
                                SocketImplementation.this.reAddCallbackBuffers();
                                mCamera.startPreview();
                                capture();
                            }
                        };
                        // One timer thread serves the whole burst; it is cancelled and dropped
                        // after the last picture, which ends that thread.
                        if (mTimer == null) {
                            mTimer = new Timer();
                        }
                        mTimer.schedule(mTimerTask, 25);
                    } else {
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        // Resetting the count lets capture() begin a new burst on this object at
                        // index zero.
                        mCapturedImagesInThisBurst = 0;
                    }

                }
            }
        }
    }
}
