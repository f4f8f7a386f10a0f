package com.ralrolin.fst;

import java.util.ArrayList;
import java.util.List;

/**
 * Services that turn input flag values into parameters.
 */
public class TreatInputServices {

	/**
	 * Splits a list of attributes separated by ';' into the parameters. Entries are trimmed and
	 * empty entries are dropped.
	 * @param strAttributes: String (input) attributes separated by ';'
	 * @param params: Parameters (output) parameters whose _Attributes are replaced
	 */
	public static void SplitAttributes(String strAttributes, Parameters params) {
		final List<String> listAttributes = new ArrayList<String>();
		// A null or empty input gives an empty array, never null.
		if (!Util.isEmpty(strAttributes))
			for (String str : strAttributes.split(";"))
				if (!str.trim().isEmpty())
					listAttributes.add(str.trim());
		params._Attributes = listAttributes.toArray(new String[0]);
	}
}
