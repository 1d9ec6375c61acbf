package com.prirevik.camera.utils;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.prirevik.base.Image;
import com.prirevik.base.Size;

/**
 * Provides methods for converting parameters between the prirevik cscs
 * framework and the android API.
 */
public class Translators {
    
    /**
     * Only static methods are offered, so no instance is ever created.
     */
    private Translators() {
        
    }

    /**
     * Translates from Android's Bitmap.Config to Prirevik's Image.Config.
     * 
     * @param imageFormat
     *            The Android Bitmap.Config to translate
     * @return The equivalent Prirevik image config.
     * @throws IllegalArgumentException
     *             If argument is unsupported.
     */
    public static Image.Config translateToPrirevikImageConfig(Bitmap.Config imageFormat) {
        // Only RGB_565 and ARGB_8888 map; RGB_565 becomes RGB_565_D. A null argument makes the
        // enum switch throw NullPointerException.
        switch (imageFormat) {
            case ALPHA_8:
                throw new IllegalArgumentException(
                        "Colorformat ALPHA_8 is currently not supported");
            case RGB_565:
                return Image.Config.RGB_565_D;
            case ARGB_4444:
                throw new IllegalArgumentException(
                        "Colorformat ARGB_4444 is currently not supported");
            case ARGB_8888:
                return Image.Config.ARGB_8888;
            default:
                throw new IllegalArgumentException("Unsupported imageformat: "
                        + imageFormat);
        }
    }

    /**
     * Translates from Prirevik's Image.Config to Android's Bitmap.Config.
     * 
     * @param config
     *            The prirevik config to translate
     * @return Android Bitmap.Config
     * 
     * @throws IllegalArgumentException
     *             If argument is unsupported.
     * @throws NullPointerException
     *             If argument is null.
     */
    public static Bitmap.Config translateToBitmapConfigFromPrirevikImageConfig(
            Image.Config config) {
        if (config == null) {
            throw new NullPointerException("config was null");
        }
        Bitmap.Config result;
        // Only RGB_565 and ARGB_8888 are accepted here. Any other config, RGB_565_D included,
        // throws IllegalArgumentException.
        if (config == Image.Config.RGB_565) {
            result = Bitmap.Config.RGB_565;
        }
        else if (config == Image.Config.ARGB_8888) {
            result = Bitmap.Config.ARGB_8888;
        } else {
            throw new IllegalArgumentException("Unsupported config.");
        }
        return result;
    }
    
    /**
     * Translates from Android's image format to Prirevik's Image.Config.
     * 
     * @param imageFormat
     *            The Android image format to translate
     * @return The equivalent Prirevik image config.
     * @throws IllegalArgumentException
     *             If argument is unsupported.
     */
    public static Image.Config translateToPrirevikImageConfig(int imageFormat) {
        switch (imageFormat) {
        // NV21 stores the chroma V before U, which is why it maps to the YVU config rather than a
        // YUV one.
        case ImageFormat.NV21:
            return Image.Config.YVU_420SP;
        case ImageFormat.NV16:
            return Image.Config.YUV_422SP;
        case ImageFormat.RGB_565:
            return Image.Config.RGB_565_D;
        case ImageFormat.YUY2:
            return Image.Config.YUV422_Y1UY2V;
        case ImageFormat.YV12:
            throw new IllegalArgumentException(
                    "Colorformat YV12 is currently not supported");
        default:
            throw new IllegalArgumentException("Unsupported imageformat: "
                    + imageFormat);
        }
    }

    /**
     * Translates from Prirevik's Image.Config to Android's image format.
     * 
     * @param config
     *            The prirevik config to translate
     * @return Android image format
     * 
     * @throws IllegalArgumentException
     *             If argument is unsupported.
     * @throws NullPointerException
     *             If argument is null.
     */
    public static int translateFromPrirevikImageConfig(Image.Config config) {
        if (config == null) {
            throw new NullPointerException("config was null");
        }
        int result;

        // Only three configs map back. RGB_565_D and YUV422_Y1UY2V, both returned by the int
        // overload, throw here.
        if (config == Image.Config.RGB_565) {
            result = ImageFormat.RGB_565;
        }
        else if (config == Image.Config.YUV_422SP) {
            result = ImageFormat.NV16;
        } 
        else if (config == Image.Config.YVU_420SP) {
            result = ImageFormat.NV21;
        } else {
            throw new IllegalArgumentException("Unsupported config.");
        }
        return result;
    }
    
    /**
     * Translates from Android's Camera.Size to prirevik's Size
     * 
     * @param size
     *            The android Camera.Size to translate
     * @return The prirevik size.
     */
    public static Size translateSize(Camera.Size size) {
        // Only width and height are copied, and a null size throws NullPointerException.
        return new Size(size.width, size.height);
    }
}
