/*
 * Adapts the platform android.hardware.Camera.Parameters to this package's Camera.Parameters: a
 * snapshot is taken from the camera when the object is built, and nearly every method forwards to
 * it unchanged. Size values are converted to com.prirevik.base.Size through Translators, either
 * one at a time or element by element into a new list. Setters change only the held object, which
 * getAndroidParameters exposes directly; this class itself never passes it back to a camera. The
 * protected helpers parse comma-separated strings into string, integer or size lists for
 * subclasses.
 */
package com.prirevik.camera;

import com.prirevik.base.Size;
import com.prirevik.camera.utils.Translators;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/* package */class ParametersBase implements Camera.Parameters {

    /**
     * Protected so subclasses read and change the same object that every forwarding method in this
     * class works on.
     */
    protected android.hardware.Camera.Parameters mParameters;

    /**
     * cam.getParameters returns a fresh copy of the camera's current settings, so later changes
     * made on the camera are not seen here, and changes made here do not reach the camera by
     * themselves.
     */
    protected ParametersBase(android.hardware.Camera cam) {
        mParameters = cam.getParameters();
    }

    /**
     * Returns the held object itself, not a copy, so edits made through it and through this
     * wrapper affect each other.
     */
    public android.hardware.Camera.Parameters getAndroidParameters() {
        return mParameters;
    }


    /**
     * flatten and unflatten convert the whole key set to and from the platform's single-string
     * form.
     */
    public String flatten() {
        return mParameters.flatten();
    }

    public String get(String key) {
        return mParameters.get(key);
    }

    public String getAntibanding() {
        return mParameters.getAntibanding();
    }

    public String getColorEffect() {
        return mParameters.getColorEffect();
    }

    public int getExposureCompensation() {
        return mParameters.getExposureCompensation();
    }

    public float getExposureCompensationStep() {
        return mParameters.getExposureCompensationStep();
    }

    public String getFlashMode() {
        return mParameters.getFlashMode();
    }

    public float getFocalLength() {
        return mParameters.getFocalLength();
    }

    public String getFocusMode() {
        return mParameters.getFocusMode();
    }

    public float getHorizontalViewAngle() {
        return mParameters.getHorizontalViewAngle();
    }

    public int getInt(String key) {
        return mParameters.getInt(key);
    }

    public int getJpegQuality() {
        return mParameters.getJpegQuality();
    }

    public int getJpegThumbnailQuality() {
        return mParameters.getJpegThumbnailQuality();
    }

    public Size getJpegThumbnailSize() {
        // Platform sizes are converted to com.prirevik.base.Size, and the other Size getters do the
        // same.
        return Translators.translateSize(mParameters.getJpegThumbnailSize());
    }

    public int getMaxExposureCompensation() {
        return mParameters.getMaxExposureCompensation();
    }

    public int getMaxZoom() {
        return mParameters.getMaxZoom();
    }

    public int getMinExposureCompensation() {
        return mParameters.getMinExposureCompensation();
    }

    public int getPictureFormat() {
        return mParameters.getPictureFormat();
    }

    public Size getPictureSize() {
        return Translators.translateSize(mParameters.getPictureSize());
    }

    public int getPreviewFormat() {
        return mParameters.getPreviewFormat();
    }

    public int getPreviewFrameRate() {
        return mParameters.getPreviewFrameRate();
    }

    public Size getPreviewSize() {
        return Translators.translateSize(mParameters.getPreviewSize());
    }

    public String getSceneMode() {
        return mParameters.getSceneMode();
    }

    public List<String> getSupportedAntibanding() {
        return mParameters.getSupportedAntibanding();
    }

    public List<String> getSupportedColorEffects() {
        return mParameters.getSupportedColorEffects();
    }

    public List<String> getSupportedFlashModes() {
        return mParameters.getSupportedFlashModes();
    }

    public List<String> getSupportedFocusModes() {
        return mParameters.getSupportedFocusModes();
    }


    /**
     * Builds a new list, sized up front to the platform list, with each size converted in the same
     * order; the picture and preview size getters below follow the same pattern.
     */
    public List<Size> getSupportedJpegThumbnailSizes() {
        List<android.hardware.Camera.Size> list =
            mParameters.getSupportedJpegThumbnailSizes();

        List<Size> out = new ArrayList<Size>(list.size());
        for (android.hardware.Camera.Size s : list) {
            out.add(Translators.translateSize(s));
        }
        return out;
    }

    public List<Integer> getSupportedPictureFormats() {
        return mParameters.getSupportedPictureFormats();
    }

    public List<Size> getSupportedPictureSizes() {
        List<android.hardware.Camera.Size> list =
            mParameters.getSupportedPictureSizes();

        List<Size> out = new ArrayList<Size>(list.size());
        for (android.hardware.Camera.Size s : list) {
            out.add(Translators.translateSize(s));
        }
        return out;
    }

    public List<Integer> getSupportedPreviewFormats() {
        return mParameters.getSupportedPreviewFormats();
    }

    public List<Integer> getSupportedPreviewFrameRates() {
        return mParameters.getSupportedPreviewFrameRates();
    }

    public List<Size> getSupportedPreviewSizes() {
        List<android.hardware.Camera.Size> list =
            mParameters.getSupportedPreviewSizes();

        List<Size> out = new ArrayList<Size>(list.size());
        for (android.hardware.Camera.Size s : list) {
            out.add(Translators.translateSize(s));
        }
        return out;
    }

    public List<String> getSupportedSceneModes() {
        return mParameters.getSupportedSceneModes();
    }

    public List<String> getSupportedWhiteBalance() {
        return mParameters.getSupportedWhiteBalance();
    }

    public float getVerticalViewAngle() {
        return mParameters.getVerticalViewAngle();
    }

    public String getWhiteBalance() {
        return mParameters.getWhiteBalance();
    }

    public int getZoom() {
        return mParameters.getZoom();
    }

    public List<Integer> getZoomRatios() {
        return mParameters.getZoomRatios();
    }

    public boolean isSmoothZoomSupported() {
        return mParameters.isSmoothZoomSupported();
    }

    public boolean isZoomSupported() {
        return mParameters.isZoomSupported();
    }

    public void remove(String key) {
        mParameters.remove(key);
    }

    public void removeGpsData() {
        mParameters.removeGpsData();
    }

    /**
     * Both set overloads store the value under the raw key, so keys without a named setter can be
     * written too.
     */
    public void set(String key, int value) {
        mParameters.set(key, value);
    }

    public void set(String key, String value) {
        mParameters.set(key, value);
    }

    public void setAntibanding(String antibanding) {
        mParameters.setAntibanding(antibanding);
    }

    public void setColorEffect(String value) {
        mParameters.setColorEffect(value);
    }

    public void setExposureCompensation(int value) {
        mParameters.setExposureCompensation(value);
    }

    public void setFlashMode(String value) {
        mParameters.setFlashMode(value);
    }

    public void setFocusMode(String value) {
        mParameters.setFocusMode(value);
    }

    public void setGpsAltitude(double altitude) {
        mParameters.setGpsAltitude(altitude);
    }

    public void setGpsLatitude(double latitude) {
        mParameters.setGpsLatitude(latitude);
    }

    public void setGpsLongitude(double longitude) {
        mParameters.setGpsLongitude(longitude);
    }

    public void setGpsProcessingMethod(String processingMethod) {
        mParameters.setGpsProcessingMethod(processingMethod);
    }

    public void setGpsTimestamp(long timestamp) {
        mParameters.setGpsTimestamp(timestamp);
    }

    public void setJpegQuality(int quality) {
        mParameters.setJpegQuality(quality);
    }

    public void setJpegThumbnailQuality(int quality) {
        mParameters.setJpegThumbnailQuality(quality);
    }

    public void setJpegThumbnailSize(int width, int height) {
        mParameters.setJpegThumbnailSize(width, height);
    }

    public void setPictureFormat(int pixelFormat) {
        mParameters.setPictureFormat(pixelFormat);
    }

    public void setPictureSize(int width, int height) {
        mParameters.setPictureSize(width, height);
    }

    public void setPreviewFormat(int pixelFormat) {
        mParameters.setPreviewFormat(pixelFormat);
    }

    public void setPreviewFrameRate(int fps) {
        mParameters.setPreviewFrameRate(fps);
    }

    public void setPreviewSize(int width, int height) {
        mParameters.setPreviewSize(width, height);
    }

    public void setRotation(int rotation) {
        mParameters.setRotation(rotation);
    }

    public void setSceneMode(String value) {
        mParameters.setSceneMode(value);
    }

    public void setWhiteBalance(String value) {
        mParameters.setWhiteBalance(value);
    }

    /**
     * Takes a zoom index from 0 to getMaxZoom into the list from getZoomRatios, whose entries are
     * ratios times 100; with [100, 150, 200], index 2 means 2x.
     */
    public void setZoom(int value) {
        mParameters.setZoom(value);
    }

    public void unflatten(String flattened) {
        mParameters.unflatten(flattened);
    }


    // Other useful methods, not part of parameters

    static final String SUPPORTED_VALUES_SUFFIX = "-values";

    /**
     * Splits on commas without trimming; StringTokenizer skips empty tokens, so "a,,b" gives [a,
     * b] and "a, b" keeps " b". An empty string gives an empty list, unlike splitInt and
     * splitSize, which return null in that case.
     */
    protected ArrayList<String> split(String str) {
        // Null in gives null out; all four helpers check this first, so a null value passes
        // through without an exception.
        if (str == null) return null;

        StringTokenizer tokenizer = new StringTokenizer(str, ",");
        ArrayList<String> substrings = new ArrayList<String>();
        while (tokenizer.hasMoreElements()) {
            substrings.add(tokenizer.nextToken());
        }
        return substrings;
    }

    /**
     * Each token goes straight to Integer.parseInt, so "100,200" gives [100, 200], while spaces or
     * non-digits, as in "100, 200", throw NumberFormatException.
     */
    protected ArrayList<Integer> splitInt(String str) {
        if (str == null) return null;

        StringTokenizer tokenizer = new StringTokenizer(str, ",");
        ArrayList<Integer> substrings = new ArrayList<Integer>();
        while (tokenizer.hasMoreElements()) {
            String token = tokenizer.nextToken();
            substrings.add(Integer.parseInt(token));
        }
        // An empty result becomes null, so "" or "," reads the same as a null input to callers.
        if (substrings.size() == 0) substrings = null;
        return substrings;
    }

    /**
     * Tokens without an 'x' are dropped: "640x480,auto,320x240" gives two sizes. A token with an
     * 'x' but non-numeric parts still throws NumberFormatException from strToSize.
     */
    protected ArrayList<Size> splitSize(String str) {
        if (str == null) return null;

        StringTokenizer tokenizer = new StringTokenizer(str, ",");
        ArrayList<Size> sizeList = new ArrayList<Size>();
        while (tokenizer.hasMoreElements()) {
            Size size = strToSize(tokenizer.nextToken());
            if (size != null) sizeList.add(size);
        }
        // As in splitInt, input with no usable size, such as "auto", yields null rather than an
        // empty list.
        if (sizeList.size() == 0) sizeList = null;
        return sizeList;
    }

    /**
     * Splits at the first lowercase 'x': "640x480" becomes width 640 and height 480. An uppercase
     * 'X' or no separator returns null, and "640x480x2" throws because the height part "480x2" is
     * not a number.
     */
    protected Size strToSize(String str) {
        if (str == null) return null;

        int pos = str.indexOf('x');
        if (pos != -1) {
            String width = str.substring(0, pos);
            String height = str.substring(pos + 1);
            return new Size(Integer.parseInt(width), Integer.parseInt(height));
        }
        return null;
    }

}
