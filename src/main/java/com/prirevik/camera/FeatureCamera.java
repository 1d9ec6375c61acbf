/*
 * Declares a Camera that also accepts plugins and a Feature, with a Parameters type that extends
 * the base camera parameters with zero shutter lag, low light, exposure bracketing, natural flash,
 * HDR, panorama, burst capture and ISO settings.
 */
package com.prirevik.camera;

import java.util.List;

public interface FeatureCamera extends Camera {

	void addPlugin(Plugin plugin);

	/**
	 * Narrows the return type so callers get the extended settings without a cast.
	 */
	FeatureCamera.Parameters getParameters();

	void removePlugin(Plugin plugin);

	void setFeature(Feature feature);

	interface Parameters extends Camera.Parameters {

	    void setZeroShutterLag(boolean on);

	    boolean getZeroShutterLag();

	    boolean isZeroShutterLagSupported();

	    // LOWLIGHT mode.

	    void setModeToLowlight(String type);

	    // EXPOSURE BRACKETING mode.

	    boolean isExposureBracketingSupported();

	    /**
	     * Accepts any number of values, including none; the getter returns them as a List.
	     */
	    void setExposureBracketing(int ... outputValues);

	    List<Integer> getExposureBracketing();

	    // NATURAL FLASH mode.

	    void setModeToNaturalFlash();

	    // NORMAL mode.

	    void setModeToNormal();

	    // HDR mode.

		void setModeToHdr();



		// PANORAMA mode.

		void setPanoramaMode(boolean enabled);


	    // BURST SHOOTER mode.

	    boolean isBurstIntervalSupported();

	    void setBurstCaptureInterval(int interval);

	    int getBurstCaptureInterval();

	    int getMaxBurstRetroactiveCaptures();

	    void setBurstRetroactiveCaptures(int totalRetroactiveCap);

	    int getBurstRetroactiveCaptures();

	    int getMaxBurstTotalCaptures();

	    void setBurstTotalCaptures(int totalCap);

	    int getTotalCaptures();

	    /** Forces software burst instead of hardware burst. */
	    void setForcedSWBurst(boolean forcedSW);

	    boolean isSWBurstForced();

	    // ISO
	    List<Integer> getSupportedIso();

	    void setIso(int isoValue);

	    int getIso();

	    void setTotalCaptures(int numCaptures);
	}
}
