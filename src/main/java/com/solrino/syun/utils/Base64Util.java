/*
 * Converts strings to and from Base64 text, using the platform default charset for the string
 * bytes.
 */
package com.solrino.syun.utils;

import android.util.Base64;

/**
 * base64加解密
 *
 */
public class Base64Util {
	/**
	 * 加密
	 * @param oriStr 原字符串
	 * @return 返回加密后的字符串
	 */
	public static String encode(String oriStr) {
		// DEFAULT flags wrap the encoded output with line terminators, and decode accepts them.
		return new String(Base64.encode(oriStr.getBytes(), Base64.DEFAULT));
	}
	
	/**
	 * 解密
	 * @param encodeStr 加密的字符串
	 * @return 返回解密后的字符串
	 */
	public static String decode(String encodeStr) {
		return new String(Base64.decode(encodeStr.getBytes(), Base64.DEFAULT));
	}
}
