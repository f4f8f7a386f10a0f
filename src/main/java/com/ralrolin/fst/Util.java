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

	/**
	 * @return the folder part of a path, up to and including its last '/' or '\' separator;
	 *         empty when the path has no separator
	 */
	public static String GetFolder(String strPath) {
		// Takes the later of the two separators, so mixed paths work: "C:\a/b\c.txt" gives
		// "C:\a/b\". With neither separator, -1 + 1 gives "".
		return strPath.substring(0, Math.max(strPath.lastIndexOf("/"), strPath.lastIndexOf("\\")) + 1);
	}
}
