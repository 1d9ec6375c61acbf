package com.prirevik.camera;

import android.view.SurfaceHolder;

import com.prirevik.base.Image;
import com.prirevik.base.Size;

import java.io.IOException;
import java.util.List;

/**
 * The android.hardware.Camera API over which features and plugins work: the same calls, with
 * callbacks that receive this wrapping camera, sizes as com.prirevik.base.Size, and preview frames
 * for plugins and features as com.prirevik.base.Image.
 */
public interface Camera {

    void addCallbackBuffer(byte[] data);

    void autoFocus(AutoFocusCallback cb);

    void cancelAutoFocus();

    Parameters getParameters();

    void lock();

    void reconnect() throws IOException;

    void release();

    void setDisplayOrientation(int degrees);

    void setErrorCallback(ErrorCallback cb);

    void setOneShotPreviewCallback(PreviewCallback cb);

    void setParameters(Parameters parameters);

    void setPreviewCallback(PreviewCallback cb);

    void setPreviewCallbackWithBuffer(PreviewCallback cb);

    void setPreviewDisplay(SurfaceHolder holder) throws IOException;

    void setZoomChangeListener(OnZoomChangeListener zoomListener);

    void startPreview();

    void startSmoothZoom(int zoomValue);

    void stopPreview();

    void stopSmoothZoom();

    void takePicture(ShutterCallback shutter, PictureCallback raw, PictureCallback postview,
            PictureCallback jpeg);

    void takePicture(ShutterCallback shutter, PictureCallback raw, PictureCallback jpeg);

    void unlock();

    android.hardware.Camera getAndroidCamera();

    interface AutoFocusCallback {
        void onAutoFocus(boolean success, Camera camera);
    }

    interface ErrorCallback {
        void onError(int error, Camera camera);
    }

    interface ShutterCallback {
        void onShutter();
    }

    interface PictureCallback {
        void onPictureTaken(byte[] data, Camera camera);
    }

    interface PreviewCallback {
        void onPreviewFrame(byte[] data, Camera camera);
    }

    /** Receives preview frames as images (plugins and features). */
    interface ImageCallback {
        void onImage(Image image, Camera camera);
    }

    interface OnZoomChangeListener {
        void onZoomChange(int zoomValue, boolean stopped, Camera camera);
    }

    interface Parameters {
        android.hardware.Camera.Parameters getAndroidParameters();
        String flatten();
        String get(String key);
        String getAntibanding();
        String getColorEffect();
        int getExposureCompensation();
        float getExposureCompensationStep();
        String getFlashMode();
        float getFocalLength();
        String getFocusMode();
        float getHorizontalViewAngle();
        int getInt(String key);
        int getJpegQuality();
        int getJpegThumbnailQuality();
        Size getJpegThumbnailSize();
        int getMaxExposureCompensation();
        int getMaxZoom();
        int getMinExposureCompensation();
        int getPictureFormat();
        Size getPictureSize();
        int getPreviewFormat();
        int getPreviewFrameRate();
        Size getPreviewSize();
        String getSceneMode();
        List<String> getSupportedAntibanding();
        List<String> getSupportedColorEffects();
        List<String> getSupportedFlashModes();
        List<String> getSupportedFocusModes();
        List<Size> getSupportedJpegThumbnailSizes();
        List<Integer> getSupportedPictureFormats();
        List<Size> getSupportedPictureSizes();
        List<Integer> getSupportedPreviewFormats();
        List<Integer> getSupportedPreviewFrameRates();
        List<Size> getSupportedPreviewSizes();
        List<String> getSupportedSceneModes();
        List<String> getSupportedWhiteBalance();
        float getVerticalViewAngle();
        String getWhiteBalance();
        int getZoom();
        List<Integer> getZoomRatios();
        boolean isSmoothZoomSupported();
        boolean isZoomSupported();
        void remove(String key);
        void removeGpsData();
        void set(String key, int value);
        void set(String key, String value);
        void setAntibanding(String antibanding);
        void setColorEffect(String value);
        void setExposureCompensation(int value);
        void setFlashMode(String value);
        void setFocusMode(String value);
        void setGpsAltitude(double altitude);
        void setGpsLatitude(double latitude);
        void setGpsLongitude(double longitude);
        void setGpsProcessingMethod(String processingMethod);
        void setGpsTimestamp(long timestamp);
        void setJpegQuality(int quality);
        void setJpegThumbnailQuality(int quality);
        void setJpegThumbnailSize(int width, int height);
        void setPictureFormat(int pixelFormat);
        void setPictureSize(int width, int height);
        void setPreviewFormat(int pixelFormat);
        void setPreviewFrameRate(int fps);
        void setPreviewSize(int width, int height);
        void setRotation(int rotation);
        void setSceneMode(String value);
        void setWhiteBalance(String value);
        void setZoom(int value);
        void unflatten(String flattened);
    }
}
