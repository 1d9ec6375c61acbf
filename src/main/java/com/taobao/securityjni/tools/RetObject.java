/*
 * Holds the outcome of a call as raw bytes, a function name, an error code and two extra integers,
 * all public and mutable.
 */
package com.taobao.securityjni.tools;

public class RetObject {
	
	public byte [] rightData = null;
	public String functionName =null;
	public int errorCode = 0;
	public int extraData = 0;
	public int reservedData = 0;
	@Override
	public String toString() {
		String strRight = "null";
		// The bytes are decoded with the platform default charset, and a null array prints as the
		// text null.
		if (rightData != null)
			strRight = new String(rightData);
		
		return "RetObject [rightData=" + strRight + ", functionName="
				+ functionName + ", errorCode=" + errorCode + ", extraData="
				+ extraData + ", reservedData=" + reservedData + "]";
	}

}
