package com.prirevik.caps.codec.encoder;

import com.prirevik.base.Iterator;
import com.prirevik.base.Size;
import com.prirevik.caps.Decoder;
import com.prirevik.caps.Encoder;
import com.prirevik.caps.Session;
import com.prirevik.caps.codec.Colorspacing;
import com.prirevik.jni.JniCommonLibLoader;
import com.prirevik.jni.JniLibLoaderSettings;
import com.prirevik.stream.Stream;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Hashtable;

/**
 * The {@code JpegEncoder} can be used for writing a {@link com.prirevik.caps.Session} object  to the {@link com.prirevik.stream.Stream} object.
 * Calling {@link Iterator#step()} on the iterator returned from method {@link #render(Session)} writes the contents represented by the {@link com.prirevik.caps.Session} object to the output stream.
 *
 * @class JpegEncoder
 */
public class JpegEncoder extends Encoder {

	static {
		// nativeClassInit is itself a native method, so the library has to be loaded first or the
		// call fails with UnsatisfiedLinkError.
		JniCommonLibLoader.loadFromSettings(new JniLibLoaderSettings());
		nativeClassInit();
	}

	protected Stream outstream = null;
	protected Size dimensions = null;
	/**
	 * Holds settings until render time. Only keys that were set are pushed to the decoder, so an
	 * unset option leaves the decoder as it is.
	 */
	private Hashtable<String,Object> properties = new Hashtable<String,Object>();
	/**
	 * Keeps the buffer handed to nativeSetExifBuffer reachable for as long as this encoder is.
	 */
	ByteBuffer exifBuffer;

	protected JpegEncoder() {
	}

	/**
	 * Constructor for {@code JpegEncoder}. The {@code JpegEncoder} writes
	 * its encoded data to a {@link com.prirevik.stream.Stream} object.
	 *
	 * @param dstStream   {@link Stream} object.
	 * @param dimensions  {@link Size} object specifying the width and height of the encoded image.
	 */
	public JpegEncoder(Stream dstStream, Size dimensions) {
		if (dstStream == null) throw new NullPointerException();
		if (dimensions == null) throw new NullPointerException();
		// A read-only stream is rejected here, at construction, rather than when rendering starts.
		if (!dstStream.isWritable()) throw new IllegalArgumentException("Outstream not writable");

		outstream = dstStream;
		this.dimensions = dimensions;
	}

	/**
	 * Sets the JPEG quality.
	 *
	 * Valid values for argument {@code quality} are greater than zero and up to {@code 1.0f},
	 * and represent the estimated target quality, where values near zero result in the lowest quality
	 * and {@code 1.0f} in the highest quality.
	 *
	 * @param quality  Jpeg-encoder quality, greater than {@code 0.0f} and at most {@code 1.0f}.
	 */
	public void setJpegQuality(float quality) {
		if (quality <= 0.0f || quality > 1.0f)
			throw new IllegalArgumentException();
		properties.put("jpegQuality", Float.valueOf(quality));
	}

	/**
	 * Sets the colorspacing.
	 *
	 * @param colorspacing  {@link Colorspacing} to be used for the jpeg compression
	 */
	public void setColorspacing(Colorspacing colorspacing) {
		if (colorspacing == null)
			throw new NullPointerException("Colorspcaing must not be null");
		properties.put("colorspacing", colorspacing);
	}

	/**
	 * Insert the provided EXIF, if available in the original file, into the outputted JPEG file
	 *
	 * @param exifByteBuffer  {@link ByteBuffer} buffer containing EXIF for JPEG file
	 * @param decoder		  a valid {@link Decoder} object
	 */
	public void setExifBuffer(ByteBuffer exifByteBuffer, Decoder decoder) {
		if (exifByteBuffer == null) throw new NullPointerException("Exif buffer must not be null");
		if (decoder == null) throw new NullPointerException("Decoder must not be null");
		// JNI can only address the memory of a direct buffer, so a heap buffer is first copied
		// into a new direct buffer of the same capacity. The copy takes the bytes from the current
		// position onward. Both buffers are then rewound, which leaves the caller's buffer at
		// position 0 rather than at its original position.
		if (!exifByteBuffer.isDirect()) {
			exifBuffer = ByteBuffer.allocateDirect(exifByteBuffer.capacity());
			exifBuffer.put(exifByteBuffer);
			((Buffer) exifByteBuffer).rewind();
			((Buffer) exifBuffer).rewind();
		} else {
			// A direct buffer is used as-is, not copied, so later writes by the caller reach the
			// same memory.
			exifBuffer = exifByteBuffer;
		}
		nativeSetExifBuffer(decoder, exifBuffer);
	}

	/**
	 * Returns an iterator which progressively renders the contents of the {@link Session} object to an output {@link com.prirevik.stream.Stream} object.
     * A frequent use case for the iterator is to call {@link Iterator#step()} repeatedly in order to integrate this Caps operation in a progress dialog.
	 *
	 * @param ses {@link Session} object containing {@link Decoder} object and any {@link Filter} objects.
	 *
	 * @return  {@link Iterator} object.
	 *
	 * @exception    NullPointerException   If {@code ses} is null.
	 * @exception    CapsException     		If a Caps error occurs.
	 */
	@Override
	protected Iterator render(Session ses) {
		Decoder decoder = ses.getDecoder();
		// Properties are reapplied on every render, before the iterator is created, so settings
		// changed between renders take effect.
		applyProperties(this, decoder);
		return new JpegEncoderRenderIterator(this.outstream, this.dimensions, decoder);
	}

	protected void applyProperties(JpegEncoder encoder, Decoder decoder) {
		if (properties.containsKey("jpegQuality")) {
			float value = ((Float) properties.get("jpegQuality")).floatValue();
			encoder.nativeSetJpegQuality(decoder, value);
		}

		if (properties.containsKey("colorspacing")) {
			// The casts match the types the setters store under each key.
			int value = ((Colorspacing) properties.get("colorspacing")).value();
			encoder.nativeSetColorspacing(decoder, value);
		}
	}

	private static native void nativeClassInit();
	private native void nativeSetJpegQuality(Decoder decoder, float value);
	private native void nativeSetColorspacing(Decoder decoder, int value);
	private native void nativeSetExifBuffer(Decoder decoder, ByteBuffer exifByteBuffer );

    /**
     * @class JpegEncoderRenderIterator
     * @exclude
     */
	public static class JpegEncoderRenderIterator extends Iterator {
		private Stream dstStream;
		private Size dimensions;
		private Decoder decoder;
		private CommonIterator commonIterator;

		/**
		 * The native iterator is created right here in the constructor. After that, step, done and
		 * abort all go through CommonIterator.
		 */
		public JpegEncoderRenderIterator(Stream dstStream, Size dimensions, Decoder decoder) {
			this.dstStream = dstStream;
			this.dimensions = dimensions;
			this.decoder = decoder;

			// create the iterator
			nativeCreate(dstStream, dimensions, decoder, CAPS_OUTPUT_STRETCH);

			// to share iterator with common iterator.
			commonIterator = new CommonIterator(this);
		}

		@Override
		public boolean done() {
			return commonIterator.done();
		}

		@Override
		public float step() {
			return commonIterator.step();
		}

		@Override
		public void abort() {
			commonIterator.abort();
		}

		private native  void nativeCreate(Stream dstStream, Size dimensions, Decoder decoder, int outmode);
		/**
		 * The only output mode this class passes to nativeCreate.
		 */
		private static final int CAPS_OUTPUT_STRETCH = 1;
	}
}
