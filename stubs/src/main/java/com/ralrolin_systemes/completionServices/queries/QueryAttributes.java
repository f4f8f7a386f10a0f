// Stand-in for the platform's Java API (not the platform's code): a query of named values on objects or relationships.
package com.ralrolin_systemes.completionServices.queries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.db.Database;
import matrix.util.MatrixException;

/**
 * Reads names on the given business objects or relationships: each name as a selectable, else as
 * {@code attribute[name]}; null when neither has a value, or it is empty. Ids naming nothing of the kind are skipped.
 */
public class QueryAttributes {
	private final Context ctx;
	private final List<String> names;
	private Set<String> ids = Set.of();
	private boolean relations;

	/** The values read on one element, by name. */
	public static class Result {
		public final String physicalid;
		public final Map<String, String> attributes = new LinkedHashMap<>();

		Result(String physicalid) { this.physicalid = physicalid; }
	}

	public QueryAttributes(Context ctx, List<String> names) { this.ctx = ctx; this.names = names; }

	public QueryAttributes fromRelations(Set<String> relationIds) { ids = relationIds; relations = true; return this; }

	public QueryAttributes fromBO(Set<String> objectIds) { ids = objectIds; relations = false; return this; }

	public List<Result> run() throws MatrixException {
		Database db = Database.of(ctx);
		List<Result> results = new ArrayList<>();
		for (String id : ids) {
			Database.Elem e = relations ? db.rels.get(id) : db.bos.get(id);
			if (e == null) continue;
			Result r = new Result(id);
			for (String name : names) {
				List<String> v = db.select(e, name);
				if (v.isEmpty()) v = db.select(e, "attribute[" + name + "]");
				r.attributes.put(name, v.isEmpty() || v.get(0).isEmpty() ? null : v.get(0));
			}
			results.add(r);
		}
		return results;
	}
}
