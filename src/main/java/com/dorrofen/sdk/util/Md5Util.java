/*
 * Computes MD5 digests as 32-character lowercase hex strings, either from text encoded as UTF-8 or
 * from raw bytes. Both return null rather than throwing on failure, and the text form also returns
 * null for null or empty input.
 */
package com.dorrofen.sdk.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class Md5Util {

	public static String md5(String content) {
		if(!TextUtils.isEmpty(content)){
		try {
			return md5(content.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}}
		return null;
	}

	public static String md5(byte[] btInput) {
		String reStr = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(btInput);
			StringBuffer hexValue = new StringBuffer();
			for (byte b : bytes) {
				int iCharValue = 0x000000FF & b;
				// Each byte becomes two hex digits, high nibble first, so 0x0A gives "0a" and -1
				// gives "ff", keeping leading zeros.
				int iCharValueQ = (iCharValue & 0xF0) >>> 4;
				hexValue.append(Integer.toHexString(iCharValueQ));
				int iCharValueR = iCharValue & 0xF;
				hexValue.append(Integer.toHexString(iCharValueR));
			}
			reStr = hexValue.toString().toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reStr;
	}
}
