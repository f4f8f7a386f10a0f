// Stand-in for the platform's Java API (not the platform's code): the selected values of an object or relationship.
package matrix.db;

import java.util.HashMap;
import java.util.Map;

import matrix.util.StringList;

/** Values of the selectables asked for, read when the element was found. */
abstract class Selection {
	private final String type;
	private final Map<String, StringList> data = new HashMap<>();

	Selection(Database db, Database.Elem e, StringList selects) {
		type = e.type;
		if (selects != null) for (String s : selects) data.put(s, StringList.create(db.select(e, s)));
	}

	public String getTypeName() { return type; }

	/** The first value, {@code ""} when none. */
	public String getSelectData(String select) {
		StringList values = getSelectDataList(select);
		return values.isEmpty() ? "" : values.get(0);
	}

	/** All the values; empty when none or not selected. */
	public StringList getSelectDataList(String select) {
		StringList values = data.get(select);
		return values == null ? new StringList() : StringList.create(values);
	}
}
