// Stand-in for the platform's Java API (not the platform's code): the factory of completion queries.
package com.ralrolin_systemes.completionServices.queriesM1;

import java.util.List;

import com.ralrolin_systemes.completionServices.queries.QueryAttributes;
import com.ralrolin_systemes.completionServices.queries.QueryInstancesFromLogicalIDs;

import matrix.db.Context;

/** Makes the queries, on a context. */
public class M1QueryFactory {
	private final Context ctx;

	public M1QueryFactory(Context ctx) { this.ctx = ctx; }

	public QueryInstancesFromLogicalIDs queryInstancesFromLogicalIDs() { return new QueryInstancesFromLogicalIDs(ctx); }

	public QueryAttributes QueryAttributes(List<String> names) { return new QueryAttributes(ctx, names); }
}
