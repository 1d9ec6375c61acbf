package com.oppo.camera.device;

/**
 * The quality levels match those in OppoCameraInfo, and a change must be made in both. Each
 * time-lapse level is its base plus 1000: 1009 = 1000 + QUALITY_WVGA 9.
 */
public class OppoCamcorderProfile {

	private static final String TAG = "OppoCamcorderProfile";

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
}
