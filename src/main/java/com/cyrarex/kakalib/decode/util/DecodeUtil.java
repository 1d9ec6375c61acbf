/*
 * Guesses the character encoding of raw decoded bytes and logs how long the guess took.
 */
package com.cyrarex.kakalib.decode.util;

import android.taobao.util.TaoLog;
import android.text.TextUtils;

import com.cyrarex.kakalib.util.StringEncodeUtils;

public class DecodeUtil {

	// 获取二维码内容的编码格式
	public static String getStringEncode(byte[] rawCodeStr) {
		String encode = null;
		try {
			if (rawCodeStr != null && rawCodeStr.length > 0) {
				long beg = System.currentTimeMillis();
				encode = StringEncodeUtils.guessEncoding(rawCodeStr);
				TaoLog.Logi("TAG", "检测出来编码格式" + encode + ":time"
						+ (System.currentTimeMillis() - beg) + ",raw");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null or empty input, a failed guess or a caught exception all give an empty string,
		// never null.
		return TextUtils.isEmpty(encode) ? "" : encode;
	}
}
