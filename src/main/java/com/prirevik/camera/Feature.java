package com.prirevik.camera;

/**
 * The camera calls into the FeatureImplementation, and the feature calls back through the
 * FeatureSocket.
 */
public interface Feature {

	// Camera classes talks to the feature through this interface.
	interface FeatureImplementation {
		void registerCamera(FeatureCamera camera, FeatureSocket socket) throws FeatureNotSupportedException;
		void deregisterCamera();
		void onAutoFocus(Camera.AutoFocusCallback cb);
		void onSetParameters(Camera.Parameters params);
		void onCancelAutoFocus();
		void onStartSmoothZoom(int value);
		void onStopSmoothZoom();
		/**
		 * The callbacks come in the same order as for doTakePicture: raw before postview and jpeg
		 * last.
		 */
		void onTakePicture(Camera.ShutterCallback shutterCallback, 
		                   Camera.PictureCallback rawCallback,
		                   Camera.PictureCallback postviewCallback, 
		                   Camera.PictureCallback jpegCallback);
	}

	// Features use this to talk to the camera
	interface FeatureSocket {
		void doSetParameters(Camera.Parameters params);
		void doStartSmoothZoom(int value);
		void doStopSmoothZoom();
		void doAutoFocus(Camera.AutoFocusCallback autoFocusCallback);
		void doCancelAutoFocus();
		void doTakePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawCallback, Camera.PictureCallback postviewCallback, Camera.PictureCallback jpegCallback);
		void setFeaturePreviewCallback(Camera.ImageCallback previewCallback);
	}

	FeatureImplementation getFeatureImplementation();
}
