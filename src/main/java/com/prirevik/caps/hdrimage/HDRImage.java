package com.prirevik.caps.hdrimage;

import com.prirevik.base.Image;
import com.prirevik.base.Size;
import com.prirevik.caps.Decoder;
import com.prirevik.caps.Session;
import com.prirevik.jni.JniCommonLibLoader;
import com.prirevik.jni.JniLibLoaderSettings;
import com.prirevik.jni.JniPeer;

import java.io.OutputStream;
import java.util.AbstractList;
import java.util.ArrayList;

/**
 * {@code HDRImage} is used to control the HDR session.
 * The {@link com.prirevik.caps.hdrimage.HDRImage} instance controls a series of sessions with image in LDR format. It is possible to render the HDR image containing the LDR images to an image or an {@link java.io.OutputStream}.
 *
 * @class HDRImage
 */
public class HDRImage extends JniPeer {

	static {
		// nativeClassInit is native, so the library must be loaded before it is called.
		JniCommonLibLoader.loadFromSettings(new JniLibLoaderSettings());
		nativeClassInit();
	}

	/**
	 * Holds every added session so none can be collected while the native HDR object still uses
	 * its decoder.
	 */
	private AbstractList<Session> sourceList;

	/**
	 * Creates an HDR image.
	 */
	public HDRImage() {
		sourceList = new ArrayList<Session>(); // for HDR component
		nativeCreate();	
	}
	
	/**
	 * Adds a session with an LDR image to this HDR session.
	 *
	 * @param session  component of the HDR image to add.
	 */
	public void addLDRSession(Session session) {
		if (session == null) throw new NullPointerException("Session must not be null");
		// The native add comes first. If it throws, the session is never kept in the list.
		nativeAddLDRSession(session.getDecoder());
		// keep a reference so the session is not disposed while in use
		sourceList.add(session);
	}
	
	/**
	 * Gets the size of the rendered source image given the options.
	 *
	 * @param hdrOptions  user specified options.
	 * @return  {@link com.prirevik.base.Size} object specifying the size.
	 */
	public Size getRenderSize(Options hdrOptions) {
		Size size;
		// Null options fall back to the default, no-options variant.
		if (hdrOptions == null) {
			size = getRenderSize();
		} else {
			size = new Size();
			// Options and Registration fields are private, but HDRImage can read them directly
			// because they are nested classes.
			nativeGetRenderSize(hdrOptions.exposure, hdrOptions.gamma, hdrOptions.registration.value, size);
		}
		return size;
	}

	/**
	 * Gets the default size of the rendered source image.
	 *
	 * @return  {@link com.prirevik.base.Size} object specifying the size.
	 */
	public Size getRenderSize() {
		Size size = new Size();
		// Passing -1 for all three values is the no-options call. The Options constructor never
		// produces these values, since it requires exposure >= 0 and gamma in [0, 2], and
		// Registration only has 0, 1 and 2.
		nativeGetRenderSize(-1.0f, -1.0f, -1, size);
		return size;
	}

	/**
	 * Renders the source images to the JPEG-encoded image stream.
	 *
	 * @param hdrOptions user specified options.
	 * @param outputStream stream to render the result to.
	 */
	public void render(Options hdrOptions, OutputStream outputStream) {
		if (outputStream == null) throw new NullPointerException("outputStream must not be null");
		
		if (hdrOptions == null) {
			// Delegates to the no-options variant, which checks outputStream again.
			render(outputStream);
		} else {
			nativeRender(hdrOptions.exposure, hdrOptions.gamma, hdrOptions.registration.value, outputStream);
		}
	}

	/**
	 * Renders the source images to the JPEG-encoded image stream.
	 *
	 * @param outputStream stream to render the result to.
	 */
	public void render(OutputStream outputStream) {
		if (outputStream == null) throw new NullPointerException("outputStream must not be null");
		nativeRender(-1.0f, -1.0f, -1, outputStream);
	}

	/**
	 * Renders the source images to a raw image.
	 *
	 * @param hdrOptions  user specified options.
	 * @param outputImage image where the produced image will be stored. The required size must match {@link #generatePreview(Image)}.
	 */
	public void renderRaw(Options hdrOptions, Image outputImage) {
		if (outputImage == null) throw new NullPointerException("outputImage must not be null");
		
		if (hdrOptions == null) {
			// Null options fall back to renderRaw(Image), which checks outputImage again.
			renderRaw(outputImage);
		} else {
			nativeRenderRaw(hdrOptions.exposure, hdrOptions.gamma, hdrOptions.registration.value, outputImage);
		}
	}
	
	/**
	 * Renders the source images to a raw image.
	 *
	 * @param outputImage image where the produced image will be stored. The required size must match {@link #generatePreview(Image)}.
	 */
	public void renderRaw(Image outputImage) {
		if (outputImage == null) throw new NullPointerException("outputImage must not be null");
		nativeRenderRaw(-1.0f, -1.0f, -1, outputImage);
	}

	/**
	 * Generates a preview.
	 *
	 * @param hdrOptions user specified options.
	 * @param outputImage image where the produced image will be stored. The required size equals {@link #getRenderSize(Options)}.
	 */
	public void generatePreview(Options hdrOptions, Image outputImage) {
		if (outputImage == null) throw new NullPointerException("outputImage must not be null");
		
		if (hdrOptions == null) {
			// Null options fall back to generatePreview(Image), which checks outputImage again.
			generatePreview(outputImage);
		} else {
			nativeGeneratePreview(hdrOptions.exposure, hdrOptions.gamma, hdrOptions.registration.value, outputImage);
		}
		
	}

	/**
	 * Generates a preview.
	 *
	 * @param outputImage image where the produced image will be stored. The required size equals {@link #getRenderSize()}.
	 */
	public void generatePreview(Image outputImage) {
		if (outputImage == null) throw new NullPointerException("outputImage must not be null");
		nativeGeneratePreview(-1.0f, -1.0f, -1, outputImage);
	}

	private native void nativeCreate();
	private native void nativeAddLDRSession(Decoder decoder);
	private native void nativeGetRenderSize(float exposure, float gamma, int registration, Size size);
	private native void nativeRenderRaw(float exposure, float gamma, int registration, Image outputImage);
	private native void nativeRender(float exposure, float gamma, int registration, OutputStream outputStream);
	private native void nativeGeneratePreview(float exposure, float gamma, int registration, Image outputImage);
	private static native void nativeClassInit();

	/**
	 * This class contains the HDR options (exposure, gamma, registration).
	 * To create HDR options, store them as a {@link com.prirevik.caps.hdrimage.HDRImage.Options} object.
	 *		exposure      value, with [0 .. inf) range
	 *	    gamma         value, with [0 .. 2] range
	 *      registration  a {@link com.prirevik.caps.hdrimage.HDRImage.Registration}, must not be null
	 *
	 */
	public static class Options {

		private float exposure;
		private float gamma;
		private Registration registration;

		/**
		 * Gets the exposure of the current {@link Options} object.
		 *
		 * @return  the exposure.
		 */
		public float getExposure() {
			return exposure;
		}

		/**
		 * Sets the exposure of the current {@link Options} object.
		 *
		 * @param  exposure  exposure to set.
		 */
		public void setExposure(float exposure) {
			this.exposure = exposure;
		}

		/**
		 * Gets the gamma of the current {@link Options} object.
		 *
		 * @return  the gamma
		 */
		public float getGamma() {
			return gamma;
		}

		/**
		 * Sets the gamma of the current {@link Options} object.
		 *
		 * @param  gamma  gamma to set.
		 */
		public void setGamma(float gamma) {
			this.gamma = gamma;
		}

		/**
		 * Gets the {@link Registration} associated with the {@link Options} object.
		 *
		 * @return  the registration.
		 */
		public Registration getRegistration() {
			return registration;
		}

		/**
		 * Sets the {@link Registration} associated with the {@link Options} object.
		 *
		 * @param  registration  registration to set.
		 */
		public void setRegistration(Registration registration) {
			this.registration = registration;
		}
		
		/**
		 * Constructor for {@code Options}.
		 *
		 * @param exposure  user-defined exposure
		 * @param gamma user-defined gamma. The range is [0, 2].
		 * @param registration  HDR registration mode
		 */
		public Options(float exposure, float gamma, Registration registration) {
			// Zero is allowed for exposure. Both ends of the gamma range, 0 and 2, are allowed.
			if (exposure < 0.0f) {
				throw new IllegalArgumentException("exposure must be in range [0, inf)");
			}
			
			if (gamma < 0.0f || gamma > 2.0f) {
				throw new IllegalArgumentException("Gamma must be in range [0,2]");
			}
			
			if (registration == null) {
				throw new NullPointerException("Registration cannot be null");
			}
			
			this.exposure = exposure;
			this.gamma = gamma;
			this.registration = registration;
		}

	}
	
	/**
	 * Global registration values. This is only applied for multiple images.
	 */
	public static class Registration {
		/** No registration; just use the supplied images */
		public static final Registration NONE = new Registration(0);
		/** Register images to correspond the lightest image */
		public static final Registration LIGHTEST = new Registration(1);
		/** Register images to correspond the previous image */
		public static final Registration PREVIOUS = new Registration(2);
		
		/**
		 * The int handed to the native calls. The constructor is private, so NONE, LIGHTEST and
		 * PREVIOUS are the only instances.
		 */
		private int value;
		private Registration(int value) { this.value = value; }
	}	
}
