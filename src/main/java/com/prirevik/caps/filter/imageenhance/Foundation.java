package com.prirevik.caps.filter.imageenhance;

import com.prirevik.base.Rect;
import com.prirevik.caps.Decoder;
import com.prirevik.caps.Filter;
import com.prirevik.caps.Session;
import com.prirevik.jni.JniCommonLibLoader;
import com.prirevik.jni.JniLibLoaderSettings;

/**
 * A {@code Foundation} object is a {@link com.prirevik.caps.Filter} object enhancing image quality where the camera's intention of auto-focus is detected as the contents of a pre-defined region.
 * For example, you can apply this filter to a preview image.
 *
 * @class Foundation
 */
public final class Foundation extends Filter {
	private Rect region = null;

	static {
		JniCommonLibLoader.loadFromSettings(new JniLibLoaderSettings());
		nativeClassInit();
	}

	/**
	 * Constructor for {@code Foundation}.
	 *
	 * @param session  open {@link Session}.
	 */
	public Foundation(Session session) {
		// In this filter, set() adds the filter to the decoder itself, so internalCommit has
		// nothing left to do.
		super(session, true);
		setHasActiveFilter(true);
	}

	/**
     * Applies the filter to a preview image.
     * The region parameter specifies the region that should be enhanced.
     * A region that is provided outside the image is restricted to its closest intersection.
     * A {@code null} region applies the filter to the whole image.
     *
	 * @param region  {@link Rect} object specifying the region to enhance.
	 */
	public void set(Rect region) {
		if (isCommitted) throw new IllegalStateException("Already committed");
		// if already been set, then remove old data
		if (isSet) {
			// Setting again removes the filter added by the previous set first, so repeated calls
			// replace it instead of stacking another copy.
			removeLastFilter(session.getDecoder());
			isSet = false;
		}
		// this sets the properties and adds the filter
		if (region == null) {
			// A null region means the whole image.
			nativeApplyToAllImage(session.getDecoder()); // set AND add filter
		} else {
			nativeApply(session.getDecoder(), region); // set AND add filter
		}
		isSet = true; // required by base class
		// The region is kept so internalApply can replay the same call on another decoder.
		this.region = region;
	}

	/**
     *
	 * @return  the region set on the image, or {@code null} if the whole image is used.
	 */
	public Rect getRegion() { return region == null ? null : region.clone(); }

	@Override
	protected void internalApply(Decoder decoder) {
		// Replays the last set() on the given decoder, with the same null-means-whole-image rule.
		if (region == null) {
			nativeApplyToAllImage(decoder);
		} else {
			nativeApply(decoder, region);
		}
	}

	@Override protected void internalCommit() { /* no-op */ }

	private native void nativeApply(Decoder decoder, Rect region);
	private native void nativeApplyToAllImage(Decoder decoder);
	private static native void nativeClassInit();
}
