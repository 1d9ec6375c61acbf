package com.oppo.camera.device;

/**
 * The quality values repeat those in OppoCamcorderProfile and must change together. Time-lapse
 * levels are the base plus 1000: 1010 = 1000 + QUALITY_VGA 10. The two ZSL values must stay
 * distinct.
 */
public interface OppoCameraInfo {

	/** FWVGA quality level */
	public static final int QUALITY_FWVGA = 8;

	/** WVGA quality level */
	public static final int QUALITY_WVGA = 9;

	/** Time lapse fixed-frame-rate fwvga quality level. */
	public static final int QUALITY_TIME_LAPSE_FWVGA = 1008;

	/** Time lapse fixed-frame-rate wvga quality level. */
	public static final int QUALITY_TIME_LAPSE_WVGA = 1009;

	/** VGA quality level */
	public static final int QUALITY_VGA = 10;

	/** Time lapse VGA quality level */
	public static final int QUALITY_TIME_LAPSE_VGA = 1010;

	/** WQVGA quality level */
	public static final int QUALITY_WQVGA = 11;

	/** High frame rate VGA quality level */
	public static final int QUALITY_VGA_HFR = 12;

	/**
	 * Audio encoder
	 */
	public final static int AUDIO_ENCODER_EVRC = 6;
	public final static int AUDIO_ENCODER_QCELP = 7;

	// ZSL define
	public static final int CAMERA_SUPPORT_MODE_ZSL = 2;
	public static final int CAMERA_SUPPORT_MODE_NONZSL = 3;

}
