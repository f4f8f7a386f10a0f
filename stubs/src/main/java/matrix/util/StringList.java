// Stand-in for the platform's Java API (not the platform's code): a list of strings.
package matrix.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/** A list of String. */
public class StringList extends ArrayList<String> {
	public StringList() {}

	public static StringList create(String[] values) {
		StringList list = new StringList();
		Collections.addAll(list, values);
		return list;
	}

	public static StringList create(Collection<String> values) {
		StringList list = new StringList();
		list.addAll(values);
		return list;
	}

	public void addElement(String value) { add(value); }
}
