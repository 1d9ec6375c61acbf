/*
 * Translates platform camcorder quality constants into vendor quality codes and builds
 * CamcorderProfile objects with them. get first invokes a static getMtk(int, int) through
 * reflection with the translated quality. On any exception it falls back to
 * getMtkCamcorderProfile, which builds a fixed profile through the non-public twelve-int
 * constructor. hasProfile queries the platform using the translated quality. The translation table
 * is filled once when the class loads.
 */
package com.oppo.camera.device;

import android.media.CamcorderProfile;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class MtkCamcorderProfile extends OppoCamcorderProfile {
	private static final String TAG = "MtkCamcorderProfile";

	public static final int QUALITY_MTK_UNSUPPORTED = -1;
	public static final int QUALITY_MTK_LOW = 8;
	public static final int QUALITY_MTK_MEDIUM = 9;
	public static final int QUALITY_MTK_HIGH = 10;
	public static final int QUALITY_MTK_FINE = 11;
	public static final int QUALITY_MTK_NIGHT_LOW = 12;
	public static final int QUALITY_MTK_NIGHT_MEDIUM = 13;
	public static final int QUALITY_MTK_NIGHT_HIGH = 14;
	public static final int QUALITY_MTK_NIGHT_FINE = 15;
	public static final int QUALITY_MTK_LIVE_EFFECT = 16;
	public static final int QUALITY_MTK_H264_HIGH = 17;
	public static final int QUALITY_MTK_1080P = 18;

	/**
	 * 720P, 480P and VGA all map to QUALITY_MTK_HIGH (10), 1080P maps to 18, and VGA_HFR maps to
	 * -1.
	 */
	final private static HashMap<Integer, Integer> mQualityMap = new HashMap<Integer, Integer>();

	static {
		mQualityMap.put(CamcorderProfile.QUALITY_1080P, QUALITY_MTK_1080P);
		mQualityMap.put(CamcorderProfile.QUALITY_720P, QUALITY_MTK_HIGH);
		mQualityMap.put(CamcorderProfile.QUALITY_480P, QUALITY_MTK_HIGH);
		mQualityMap.put(OppoCamcorderProfile.QUALITY_VGA, QUALITY_MTK_HIGH);
		mQualityMap.put(OppoCamcorderProfile.QUALITY_VGA_HFR, QUALITY_MTK_UNSUPPORTED);
	}

	/**
	 * A quality with no entry is returned unchanged; for example, QUALITY_480P becomes 10.
	 */
	public static int translateQualityToMTK(int quality) {
		Integer quality_mtk;

		if ((quality_mtk = mQualityMap.get(quality)) != null) {
			return quality_mtk.intValue();
		} else {
			return quality;
		}
	}

	/**
	 * Parses a decimal string. Non-numeric or null input prints the stack trace and yields "0", so
	 * "abc" becomes "0".
	 */
	public static CharSequence translateQualityToMTK(CharSequence quality) {
		int quality_int_value = 0;
		try {
			quality_int_value = translateQualityToMTK(Integer.parseInt(quality
					.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(quality_int_value);
	}

	public static CamcorderProfile get(int cameraId, int quality) {
		CamcorderProfile profile;
		try {
			Method getMtkProfile = CamcorderProfile.class.getMethod(
					"getMtk", int.class, int.class);
			// Only the quality is translated; the camera id is passed as given, and both are boxed
			// for reflection.
			Object[] params = { cameraId, translateQualityToMTK(quality) };
			profile = (CamcorderProfile) getMtkProfile.invoke(null, params);
		} catch (Exception e) {
			Log.v(TAG, "get(), getMtk method fail, use getMtkCamcorderProfile.");
			profile = getMtkCamcorderProfile(cameraId, quality);
		}
		return profile;
	}

	static public CamcorderProfile getMtkCamcorderProfile(int cameraId,
			int quality) {
		CamcorderProfile profile = null;
		try {
			Class<?> clazz = Class.forName("android.media.CamcorderProfile");
			// The twelve int arguments are positional, so the order of the values below must match
			// the constructor's parameter order.
			Constructor<?> constructor = clazz.getDeclaredConstructor(
					int.class, int.class, int.class, int.class, int.class,
					int.class, int.class, int.class, int.class, int.class,
					int.class, int.class);
			// Needed because the constructor is not public.
			constructor.setAccessible(true);
			int duration = 30;
			// Equals QUALITY_MTK_HIGH; the profile is always 1280x720 at 30 fps with 9,000,000 bps
			// video and 128,000 bps, 48,000 Hz, 2-channel audio.
			int profileQuality = 10;
			int fileFormat = 2;
			int videoCodec = 2;
			int videoBitRate = 9000000;
			int videoFrameRate = 30;
			int videoWidth = 1280;
			int videoHeight = 720;
			int audioCodec = 3;
			int audioBitRate = 128000;
			int audioSampleRate = 48000;
			int audioChannels = 2;
			profile = (CamcorderProfile) constructor.newInstance(duration,
					profileQuality, fileFormat, videoCodec, videoBitRate,
					videoFrameRate, videoWidth, videoHeight, audioCodec,
					audioBitRate, audioSampleRate, audioChannels);
		} catch (ClassNotFoundException e) {
			Log.w(TAG, " " + e);
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Log.w(TAG, " " + e);
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.w(TAG, " " + e);
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Log.w(TAG, " " + e);
			e.printStackTrace();
		} catch (InstantiationException e) {
			Log.w(TAG, " " + e);
			e.printStackTrace();
		}
		// Null after any of the caught reflective failures; other runtime exceptions propagate.
		return profile;
	}

	public static boolean hasProfile(int cameraId, int quality) {
		// VGA_HFR is checked as quality -1 after translation.
		return CamcorderProfile.hasProfile(cameraId,
				translateQualityToMTK(quality));
	}
}
