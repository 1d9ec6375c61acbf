package com.ralritia.vfb;

import android.view.Surface;

import com.ralritia.facedetection.Face;
import com.ralritia.utils.FNImage;
import com.ralritia.utils.Size;

/**
 * 
 * An object of this class holds the following contexts, allocated in the jni part:
 * <ul>
 * <li>A vfb-engine context</li>
 * <li>A face-detection context</li>
 * </ul>
 * 
 */
public class VfbEngineCtx
{
	public static final int USE_ORIGINAL_CONTEXT = 1;
	public static final int USE_CREATED_CONTEXT = 2;

	/**
	 * Strengths bits flag
	 * 
	 *  Bit-wise: OR the needed bits, for example:
	 *  Use
     *         (SMOOTHING_STRENGTH_BIT | TONING_STRENGTH_BIT | SLIMMING_STRENGTH_BIT) 
	 *  for applying the three different strengths, or
	 *             (SMOOTHING_STRENGTH_BIT | SLIMMING_STRENGTH_BIT)
	 *  for applying the smoothing and slimming features only
	 */
	public static final int SMOOTHING_STRENGTH_BIT = 0x1;
	public static final int TONING_STRENGTH_BIT = 0x2;
	/**
	 * Each bit is a distinct power of two, so ORing keeps them apart; for example
	 * SMOOTHING_STRENGTH_BIT | SLIMMING_STRENGTH_BIT gives 0x5.
	 */
	public static final int SLIMMING_STRENGTH_BIT = 0x4;

	//
	// Mirror values passed to setImageOrientation
	public static final int ORIENTATION_NO_MIRROR = 0;
	/**
	 * Mirror values are 0 and 1 and rotation values run from 2 to 5, so the two sets never share a
	 * value.
	 */
	public static final int ORIENTATION_MIRROR = 1;

	//
	// Input images to the vfb engine will be oriented by the rotation value
	// that will be provided.
	// Values:
	//     ORIENTATION_ROTATION_0_DEGREES
	//     ORIENTATION_ROTATION_90_DEGREES
	//     ORIENTATION_ROTATION_180_DEGREES
	//     ORIENTATION_ROTATION_270_DEGREES
	//
	public static final int ORIENTATION_ROTATION_0_DEGREES = 2;
	public static final int ORIENTATION_ROTATION_90_DEGREES = 3;
	public static final int ORIENTATION_ROTATION_180_DEGREES = 4;
	public static final int ORIENTATION_ROTATION_270_DEGREES = 5;

	/**
	 * 
	 * Enable\Disable calls to the face detection library from the jni
	 *
	 */
	public static final boolean ENABLE_FACE_API = true;
	
	/**
	 * Creates a vfb-engine and face-detection contexts
	 * 
	 * @param previewSize the size of the images that the application will run on.
	 * @param viewSize  the size of the largest viewport that will be used by the UI.
	 * @param surface the surface to render to
	 * 
	 * @return boolean indicating whether the creation of the vfb-engine context has been
	 * successful or not.
	 */
	public boolean create(Size previewSize, Size viewSize, Surface surface)
	{
		// The native create takes no context argument, while every other instance call passes
		// mCtx. Status 0 means success, and any other value gives false.
		int st = NtvCreate(previewSize.Width, previewSize.Height,
				viewSize.Width, viewSize.Height, surface);
		return(st == 0);
	}

	/**
	 * Sets smoothing strength.
	 */
	public void setSmoothingStrength(int value)
	{
		// Only the smoothing bit is set, so the zero toning and slimming values go with bits left
		// clear. Each setter carries exactly one bit.
		NtvSetStrengths(mCtx, SMOOTHING_STRENGTH_BIT, value, 0, 0);
	}

	/**
	 * Sets toning strength.
	 */
	public void setToningStrength(int value)
	{
		// Only the toning bit is set, so the zero smoothing and slimming values go with bits left
		// clear.
		NtvSetStrengths(mCtx, TONING_STRENGTH_BIT, 0, value, 0);
	}
	
	/**
	 * Sets slimming strength.
	 */
	public void setSlimmingStrength(int value)
	{
		// Only the slimming bit is set, so the zero smoothing and toning values go with bits left
		// clear.
		NtvSetStrengths(mCtx, SLIMMING_STRENGTH_BIT, 0, 0, value);
	}
	
	/**
	 * Release the vfb engine memory and deletes
	 * the vfb-library rendering context.
	 */
	public void destroy()
	{
		NtvDestroy();
	}

	public void switchOpenGLContext(int type)
	{
		NtvSwitchOpenGLContext(mCtx, type);
	}
	
	/**
	 * Process an input image, and applies
	 * all of the original and passed filters.
	 * 
	 * @param image as FNImage object 
	 * @param outTextureHandle handle of the output texture
	 * 
	 * @return boolean indicating success
	 */
	public boolean process(FNImage image, int outTextureHandle)
	{
		// Status 0 means success, and any other value gives false.
		int st = NtvProcess(mCtx, image, outTextureHandle);
        return (st == 0);
	}
	
	/**
	 * Process an input image retrieved from the view's surface texture.
	 * 
	 * @param outTextureHandle, buffer handle on the device
	 *        for rendering the processed texture and
	 *        storing if needed
	 *
	 * @return boolean indicating success
	 */
	public boolean processFromSurfaceTexture(int frameOrientation, int outTextureHandle)
	{
		int st = NtvProcessFromSurfaceTexture(mCtx, frameOrientation, outTextureHandle);
		return (st == 0);
	}

	/**
	 * Process an input image from surface texture into an
	 * image that can be processed by the CPU.
	 *
	 *  @param outTextureHandle handle of the output texture
	 *
	 *  @return true if success
	 */
	public boolean processToImageFromSurfaceTexture(int frameOrientation, int outTextureHandle)
	{
		int st = NtvProcessToImageFromSurfaceTexture(mCtx, frameOrientation, outTextureHandle);
		return (st == 0);
	}

	public void setImageOrientation(int mirror, int rotation)
	{
		NtvSetImageOrientation(mCtx, mirror, rotation);
	}
	
	/**
	 * Sets the flags used for drawing face and eyes rectangles
	 * on the output of image.
	 * 
	 * @param showFaceRectangles: bool
	 * @param showEyeRectangles: bool
	 */
	public void setShowFaceRectangles(boolean showFaceRectangles, boolean showEyeRectangles)
	{
		NtvSetShowFaceRectangles(mCtx, showFaceRectangles,
				  		showEyeRectangles);
	}

	/**
	 * Dynamic change of size of view port.
	 * 
	 * @param width the new width of the GL Viewport.
	 * 
	 * @param height the new height of the GL Viewport.
	 */
	public void setViewSize(int width, int height)
	{
		NtvSetViewSize(mCtx, width, height);
	}

	/**
	 * Dynamic change of dimension of preview images.
	 * On failure the context is destroyed.
	 * 
	 * @param width the new width of the preview images.
	 * 
	 * @param height the new height of the preview images.
 	 *
	 * @return boolean indicating success
	 */
	public boolean setPreviewSize(int width, int height)
	{
		int st = NtvSetPreviewSize(mCtx, width, height);
	    if (st != 0)
	    {
	    	// On a non-zero status the context is released here by the same native call that
	    	// destroy() makes.
	    	NtvDestroy();
	    }

	    return (st == 0);
	}

	public static String GetEmbeddedProgramsGpu()
	{
		return (NtvGetEmbeddedProgramsGpu());
	}
	
	public static String GetVfbCpuVersion()
	{
		return (NtvGetVfbCpuVersion());
	}
	
	public static String GetVfbGpuVersion()
	{
	    return (NtvGetVfbGpuVersion());
	}
	
	public int getFacesCnt()
	{
		int cnt = 0;
	    // ENABLE_FACE_API is a compile-time constant. When it is false, no native face call is
	    // made and the count is 0.
	    if(ENABLE_FACE_API)
	    {
	    	cnt = NtvGetFacesCnt(mCtx);
	    }
		return (cnt);
	}
	
	public Face getFaceByIndex(int index)
	{
		Face f = null;
		if(ENABLE_FACE_API)
		{
			// A new Face is passed on each call for the native side to fill. It is returned only
			// on status 0; otherwise the result is null, as it also is when the face API is
			// disabled.
			Face tmp = new Face();
			int st = NtvGetFaceByIndex(mCtx, index, tmp);
			if (st == 0)
			{
				f = tmp;
			}
		}

		return (f);
	}
	
	private final native int NtvCreate(int previewWidth, int previewHeight, int viewWidth, int viewHeight, Surface surface);
	private final native void NtvDestroy();
	private final native void NtvSwitchOpenGLContext(long ctx, int type);
	private final native int NtvProcess(long ctx, FNImage image, int textureId);
	private final native int NtvProcessFromSurfaceTexture(long ctx, int orientation, int textureId);
	private final native int NtvProcessToImageFromSurfaceTexture(long ctx, int orientation, int textureId);
	private final native void NtvSetImageOrientation(long ctx, int mirror, int rotation);
	private final native void NtvSetShowFaceRectangles(long ctx, boolean showFaceRectangles, boolean showEyeRectangles);
	private final native void NtvSetViewSize(long ctx, int width, int height);
	private final native int NtvSetPreviewSize(long ctx, int width, int height);
	private final native void NtvSetStrengths(long ctx, int flags, int smoothing, int toning, int slimming);
	
	// Face detection APIs
	private final native int NtvGetFacesCnt(long ctx);
	private final native int NtvGetFaceByIndex(long ctx, int index, Face f);

	// Utils functions
	private static final native String NtvGetVfbCpuVersion();
	private static final native String NtvGetVfbGpuVersion();
	private static final native String NtvGetEmbeddedProgramsGpu();
	
	static
	{
		// This runs once when the class is initialized, so the library is loaded before any native
		// method of this class can be called.
		System.loadLibrary("DocVfbEngineLib");
	}

	/**
	 * This member holds the address of the vfb-engine and
	 * face-detection contexts allocated in the jni.
	 */
	private long mCtx;
}
