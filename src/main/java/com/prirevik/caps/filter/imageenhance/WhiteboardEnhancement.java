package com.prirevik.caps.filter.imageenhance;

import com.prirevik.caps.Decoder;
import com.prirevik.caps.Filter;
import com.prirevik.caps.Session;
import com.prirevik.jni.JniCommonLibLoader;
import com.prirevik.jni.JniLibLoaderSettings;

/**
 * A {@code WhiteboardEnhancement} object is a {@link com.prirevik.caps.Filter} object enhancing image quality where lighter areas, such as a whiteboard, are preserved even
 * if the primary intention of auto-focus in the camera is another object.
 *
 * @class WhiteboardEnhancement
 */
public final class WhiteboardEnhancement extends Filter {

	/**
	 * Defaults to false, so applying before any set() uses the non-soft mode.
	 */
	private boolean soft = false;

	static {
		JniCommonLibLoader.loadFromSettings(new JniLibLoaderSettings());
		nativeClassInit();
	}

	/**
	 * Constructor for {@code WhiteboardEnhancement}.
	 *
	 * @param session  open {@link Session}
	 */
	public WhiteboardEnhancement(Session session) {
		super(session, false);
		// nativeBegin is called on the session's decoder now, but nativeEnd, which adds the
		// filter, only runs at commit. Between the two, set() just changes the value.
		nativeBegin(this.session.getDecoder());
		setHasActiveFilter(true);
	}

	/**
	 * Applies the filter to an image.
	 *
	 * @param soft  {@code false} is default and {@code true} applies the filter, but lightens the image a bit. Soft reduces deepness of colors
	 */
	public void set(boolean soft) {
		if (isCommitted) throw new IllegalStateException("Already committed");
		nativeSet(session.getDecoder(), soft);
		isSet = true; // required by base class
		this.soft = soft;
	}

	/**
	 * Gets the value of soft.
	 *
	 * @return  whether the state soft is set or not.
	 */
	public boolean get() {
		return soft;
	}

	@Override
	protected void internalApply(Decoder decoder) {
		// Replaying on another decoder runs the whole begin, set, end sequence at once, since
		// there is no commit step there.
		nativeBegin(decoder);	// restore the state to default
		nativeSet(decoder, soft);
		nativeEnd(decoder);		// add filter
	}

	@Override
	protected void internalCommit() {
		nativeEnd(this.session.getDecoder());	// add the filter
	}

	private native void nativeBegin(Decoder decoder);
	private native void nativeSet(Decoder decoder, boolean soft);
	private native void nativeEnd(Decoder decoder);
	private static native void nativeClassInit();
}
