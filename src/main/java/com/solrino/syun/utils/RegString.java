/*
 * Reports whether text has a character outside the basic plane or within the given symbol range;
 * null gives false.
 */
package com.solrino.syun.utils;

/**
 * 字符串校验
 */
public class RegString {

	/** 是否含有表情符号（辅助平面字符及常用符号区） */
	public static boolean containsEmoji(String source) {
		if (source == null) {
			return false;
		}
		for (int i = 0; i < source.length(); i++) {
			// At the first half of a surrogate pair codePointAt returns the full code point, so
			// the pair is caught there.
			int cp = source.codePointAt(i);
			if (Character.isSupplementaryCodePoint(cp) || (cp >= 0x2600 && cp <= 0x27BF)) {
				return true;
			}
		}
		return false;
	}
}
