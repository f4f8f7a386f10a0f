// Stand-in for the platform's Java API (not the platform's code): a query on relationships by id.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;

/** Reads the given selectables on the relationships with the given physicalids; an id naming none is skipped. */
public class RelationshipQueryParams {
	private StringList ids = new StringList(), selects = new StringList();

	public static RelationshipQueryParams getParams() { return new RelationshipQueryParams(); }

	public RelationshipQueryParams setIds(StringList ids) { this.ids = ids; return this; }

	public RelationshipQueryParams setSelectStatements(StringList selects) { this.selects = selects; return this; }

	/** Accepted; the stand-in has nothing to substitute. */
	public RelationshipQueryParams setSubstitute(boolean substitute) { return this; }

	public List<RelationshipWithSelect> exec(Context ctx) throws MatrixException {
		Database db = Database.of(ctx);
		List<RelationshipWithSelect> found = new ArrayList<>();
		for (String id : ids) {
			Database.Rel r = db.rels.get(id);
			if (r != null) found.add(new RelationshipWithSelect(db, r, selects));
		}
		return found;
	}
}
