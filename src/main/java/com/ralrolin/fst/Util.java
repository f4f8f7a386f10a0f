package com.ralrolin.fst;

/**
 * Small helpers shared by the server tools.
 */
public class Util {

	/**
	 * @return true when the string is null or empty
	 */
	public static boolean isEmpty(String str) {
		return null == str || str.isEmpty();
	}
}
