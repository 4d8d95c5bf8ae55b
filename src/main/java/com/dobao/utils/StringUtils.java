/*
 * Treats null and the zero-length string alike as empty; a string of spaces counts as content.
 */
package com.dobao.utils;

public class StringUtils {
	public static boolean isStringEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
