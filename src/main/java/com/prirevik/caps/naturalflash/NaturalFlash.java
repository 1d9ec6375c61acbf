package com.prirevik.caps.naturalflash;

import com.prirevik.base.Image;
import com.prirevik.base.Size;
import com.prirevik.caps.Decoder;
import com.prirevik.caps.exif.Session;
import com.prirevik.jni.JniCommonLibLoader;
import com.prirevik.jni.JniLibLoaderSettings;
import com.prirevik.jni.JniPeer;

import java.io.OutputStream;

/**
 * 
 * The {@code NaturalFlash} is used to control the NaturalFlash session. The
 * {@link com.prirevik.caps.naturalflash.NaturalFlash} instance controls two
 * sessions with Jpeg images. One is considered the flash image and the other
 * is fused on top of the flash image so certain objects remain illuminated
 * by the flash while the background regains its natural light.
 * It is possible to store the contents of a {@link com.prirevik.caps.naturalflash.NaturalFlash} instance
 * to an image buffer or to an {@link java.io.OutputStream}.
 *
 * @class NaturalFlash
 */
public class NaturalFlash extends JniPeer {

	static {
		// The library must be loaded before the native nativeClassInit can run.
		JniCommonLibLoader.loadFromSettings(new JniLibLoaderSettings());
		nativeClassInit();
	}

	/**
	 * Null when the two-argument constructor is used. Otherwise it holds the EXIF session, keeping
	 * it reachable for the life of this object.
	 */
	private final com.prirevik.caps.exif.Session mExifSession;

	/**
	 * Creates a
	 * {@link com.prirevik.caps.naturalflash.NaturalFlash}
	 * instance. When {@code imageOne} has a flash lit it is considered to be the
	 * flash image otherwise {@code imageTwo} is considered to be the flash image.
	 * If neither or both {@code imageOne} and {@code imageTwo} have flash lit this
	 * will cause an exception to be thrown. If the result of creating a
	 * {@link com.prirevik.caps.naturalflash.NaturalFlash}
	 * instance is to be rendered with EXIF data, use
	 * {@link #NaturalFlash(com.prirevik.caps.Session, com.prirevik.caps.Session, com.prirevik.caps.exif.Session)}.
	 * 
	 * @param imageOne
	 *            any {@link com.prirevik.caps.Session} object with a {@link Decoder} reading an
	 *            image.
	 * @param imageTwo
	 *            any {@link com.prirevik.caps.Session} object with a {@link Decoder} reading an
	 *            image, that subject to the fusion process together with
	 *            {@code imageOne}.
	 * 
	 * @see #NaturalFlash(com.prirevik.caps.Session, com.prirevik.caps.Session, com.prirevik.caps.exif.Session)
	 * @throws NullPointerException
	 *             if {@code imageOne} or {@code imageTwo} are null.
	 * @throws CapsException
	 *             if neither or both of {@code imageOne} and {@code imageTwo}
	 *             have a flash lit.
	 */
	public NaturalFlash(com.prirevik.caps.Session imageOne, com.prirevik.caps.Session imageTwo) {
		// Arguments are checked before nativeCreate, so bad input never creates a native instance.
		if (imageOne == null || imageTwo == null) {
			throw new NullPointerException("Session must not be null");
		}
		mExifSession = null;
		// nativeCreate must come before nativeAddSession, which adds to the instance it creates.
		nativeCreate();

		// Sessions are added in parameter order, imageOne first. The constructor docs decide the
		// flash image from flash state, not from this order.
		nativeAddSession(imageOne.getDecoder());
		nativeAddSession(imageTwo.getDecoder());
	}

	/**
	 * Creates a {@link com.prirevik.caps.naturalflash.NaturalFlash}
	 * instance. When {@code imageOne} has a flash lit it is considered to be the
	 * flash image otherwise {@code imageTwo} is considered to be the flash image.
	 * If neither or both {@code imageOne} and {@code imageTwo} have flash lit this
	 * will cause an exception to be thrown.
	 * 
	 * @param imageOne
	 *            any {@link com.prirevik.caps.Session} object with a {@link Decoder} reading an
	 *            image.
	 * @param imageTwo
	 *            any {@link com.prirevik.caps.Session} object with a {@link Decoder} reading an
	 *            image that is fused together with {@code imageOne}.
	 * @param exifSession
	 *            a {@link com.prirevik.caps.exif.Session} connected to {@code imageOne}, 
	 *            to be used as source of Exif information. The data is copied into the new
	 *            image and the Exif orientation tag is updated by accounting the orientation
	 *            changes made to the image.
	 * 
	 * @throws NullPointerException
	 *             if {@code imageOne}, {@code imageTwo} or {@code exifSession} are
	 *             null.
	 * @throws CapsException
	 *             if neither or both of {@code imageOne} and {@code imageTwo}
	 *             have flash lit or if {@code imageOne}, {@code imageTwo} and
	 *             {@code exifSession} are not connected to the same image.
	 */
	
	public NaturalFlash(com.prirevik.caps.Session imageOne, com.prirevik.caps.Session imageTwo,
			com.prirevik.caps.exif.Session exifSession) {
		if (imageOne == null || imageTwo == null) {
			throw new NullPointerException("Session must not be null");
		}
		// Unlike the other constructor, this one requires an EXIF session.
		if (exifSession == null) {
			throw new NullPointerException(" EXIF Session must not be null");
		}
		mExifSession = exifSession;
		nativeCreate();

		nativeAddSession(imageOne.getDecoder());
		nativeAddSession(imageTwo.getDecoder());
		// Set only after both images are added. The docs require it to be connected to imageOne.
		nativeSetExifSession(mExifSession);
	}

	/**
	 * Gets the size of the resulting fused image.
	 *
	 * @return  {@link com.prirevik.base.Size} object specifying the size.
	 */
	public Size getRenderSize() {
		// Starts at 0 x 0 and is filled in by the native call.
		Size size = new Size(0, 0);
		nativeGetRenderSize(size);
		return size;
	}

	/**
	 * Renders the resulting fused image defined by the
	 * contents of {@link com.prirevik.caps.Session} objects specified during construction of this
	 * {@link com.prirevik.caps.naturalflash.NaturalFlash} object to the specified
	 * Jpeg-encoded output stream.
	 * 
	 * @param outputStream
	 *            {@link java.io.OutputStream} object, to render the resulting
	 *            Jpeg-encoded file.
	 * 
	 * @throws NullPointerException
	 *             if {@code outputStream} is null
	 * @throws CapsException
	 *             using command failed.
	 */
	public void render(OutputStream outputStream) {
		// Checked here so a null stream never reaches the native call.
		if (outputStream == null)
			throw new NullPointerException("OutputStream must not be null");
		nativeRenderToStream(outputStream);
	}

	/**
	 * Renders the resulting fused image defined by the
	 * contents of {@link com.prirevik.caps.Session} objects specified during construction of this
	 * {@link com.prirevik.caps.naturalflash.NaturalFlash} object to the specified image.
	 * 
	 * @param outputImage
	 *            {@link Image} object, to render the resulting image.
	 * 
	 * @throws NullPointerException
	 *             if {@code outputImage} is null.
	 * @throws CapsException
	 *             using command failed. If success, the image is ready for
	 *             use as a preview in this session. 
	 */
	public void renderToImage(Image outputImage) {
		if (outputImage == null)
			throw new NullPointerException("outputImage must not be null");
		nativeRenderToImage(outputImage);
	}

	/**
	 * Generates a preview of the resulting fused image defined by the
	 * contents of {@link com.prirevik.caps.Session} objects specified during construction of this
	 * {@link com.prirevik.caps.naturalflash.NaturalFlash} object to the specified image.
	 *
	 * @param outputImage
	 *            {@link Image} object, to render the generated preview with only 3 bytes per pixel.
	 * 
	 * @throws NullPointerException
	 *             if {@code outputImage} is null.
	 * @throws CapsException
	 *             using command failed. If
	 *             success, the image is ready for use as a preview in this
	 *             session.
	 */
	public void generatePreview(Image outputImage) {
		if (outputImage == null)
			throw new NullPointerException("outputImage must not be null");
		nativeGeneratePreview(outputImage);
	}

	private native void nativeGeneratePreview(Image image);
	private native void nativeRenderToStream(OutputStream outputStream);
	private native void nativeRenderToImage(Image image);
	private native void nativeGetRenderSize(Size size);
	private native void nativeCreate();
	/**
	 * Session here resolves to the imported com.prirevik.caps.exif.Session. The image sessions are
	 * always written with their full package name to keep them apart.
	 */
	private native void nativeSetExifSession(Session nativeExif);
	private native void nativeAddSession(Decoder decoder);

	private static native void nativeClassInit();
}
