// Stand-in for the platform's Java API (not the platform's code): a business object with selected values.
package matrix.db;

import matrix.util.StringList;

/** A business object found by a query or a select, with the values of the selectables asked for. */
public class BusinessObjectWithSelect extends Selection {
	BusinessObjectWithSelect(Database db, Database.Elem e, StringList selects) { super(db, e, selects); }
}
