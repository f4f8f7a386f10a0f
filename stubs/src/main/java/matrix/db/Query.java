// Stand-in for the platform's Java API (not the platform's code): a query on business objects.
package matrix.db;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import matrix.util.MatrixException;
import matrix.util.StringList;

/** Finds business objects by type (derived types count), name, revision and owner patterns and a where expression. */
public class Query {
	private String type = "*", name = "*", revision = "*", owner = "*", where = "";

	public void setBusinessObjectType(String pattern) { type = pattern; }

	public void setBusinessObjectName(String pattern) { name = pattern; }

	public void setBusinessObjectRevision(String pattern) { revision = pattern; }

	public void setOwnerPattern(String pattern) { owner = pattern; }

	public void setWhereExpression(String expression) { where = expression; }

	/** The matching objects in database order, with the given selectables read. */
	public QueryIterator getIterator(Context ctx, StringList selects, short pageSize) throws MatrixException {
		Database db = Database.of(ctx);
		Predicate<Database.Elem> filter = db.where(where);
		List<BusinessObjectWithSelect> found = new ArrayList<>();
		for (Database.Elem e : db.bos.values())
			if (db.isA(e.type, type, true) && Database.glob(name, e.name) && Database.glob(revision, e.revision)
					&& Database.glob(owner, e.owner) && filter.test(e))
				found.add(new BusinessObjectWithSelect(db, e, selects));
		return new QueryIterator(found);
	}
}
