/*
 * Keys for location results and numeric error codes for the recorder.
 */
package com.oppo.speechassist.utils;

public class Constants {
	public static final String LOCATE_SUCCESS = "locate_success";
	public static final String LOCATE_CURRENT_CITY = "current_city";

	/**
	 * 录音机错误码
	 */
	public static final int ERROR_ACTION = 11101;
	/**
	 * Evaluates to 11102.
	 */
	public static final int ERROR_RECORD_TOO_SHORT = ERROR_ACTION + 1;
}
