/*
 * Integer flags for code kinds, where the one-dimensional kinds are single bits that can be
 * combined with OR.
 */
package com.cyrarex.kakalib.decode.util;

public interface CodeType {
	public final int BAR = 0x00000000;
	public final int QR = 0x00000001;

	public final int EAN13 = 0x00000001;
	public final int EAN8 = 0x00000002;
	public final int UPCA = 0x00000004;
	public final int UPCE = 0x00000008;
	public final int CODE39 = 0x00000010;
	public final int CODE128 = 0x00000020;
	public final int FASTMAIL = 0x00000030;
	public final int ITF = 0x00000040;
	
	/**
	 * ONED 0x7f is the OR of EAN13 through ITF (bits 0x01 to 0x40), and ORing it with QRCODE 0x200
	 * gives ALLCODE 0x27f.
	 */
	public final int ALLCODE = 0x0000027f;
	public final int ONED = 0x0000007f;
	public final int Express = 0x00000002;
	public final int QRCODE = 0x00000200;

	/**
	 * Names follow the order of the first six one-bit flags, EAN13 to CODE128.
	 */
	String[] strTypes = { "EAN13", "EAN8", "UPCA", "UPCE", "CODE39", "CODE128" };
}
