package com.ralrolin.fst;

/**
 * Dump parameters of a server tool: the attributes to be written in the output.
 */
public class Parameters {
	/**
	 * Starts empty, so it is never null; SplitAttributes replaces the whole array.
	 */
	public String[] _Attributes = new String[0];
}
