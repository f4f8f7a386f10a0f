// Stand-in for the platform's Java API (not the platform's code): a relationship with selected values.
package matrix.db;

import matrix.util.StringList;

/** A relationship found by an expansion or a relationship query, with the values of the selectables asked for. */
public class RelationshipWithSelect extends Selection {
	RelationshipWithSelect(Database db, Database.Rel r, StringList selects) { super(db, r, selects); }
}
