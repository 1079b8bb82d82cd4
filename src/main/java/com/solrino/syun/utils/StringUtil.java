package com.solrino.syun.utils;

/**
 * 工具类，字符串
 */
public class StringUtil {
	
	/**
	 * 判断字符串是否为空或者空字符串
	 * @param text
	 * @return true为空，否则false
	 */
	public static boolean isEmpty( String text ){
		
		return text == null || "".equals(text.trim());
	}

}
