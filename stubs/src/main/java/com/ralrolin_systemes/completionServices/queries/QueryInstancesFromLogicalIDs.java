// Stand-in for the platform's Java API (not the platform's code): a query of the instances that have given logical ids.
package com.ralrolin_systemes.completionServices.queries;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.db.Database;
import matrix.util.MatrixException;

/** Finds the instances (relationships) of each logical id. */
public class QueryInstancesFromLogicalIDs {
	private final Context ctx;
	private final Set<String> logicalIds = new HashSet<>();

	/** Maps each logical id that has instances to their physicalids. */
	public static class Result {
		public final Map<String, Set<String>> mapLogicalIdToPhysicalIds = new LinkedHashMap<>();
	}

	public QueryInstancesFromLogicalIDs(Context ctx) { this.ctx = ctx; }

	public QueryInstancesFromLogicalIDs from(Set<String> ids) { logicalIds.addAll(ids); return this; }

	public Result run() throws MatrixException {
		Result result = new Result();
		for (Database.Rel r : Database.of(ctx).rels.values())
			if (logicalIds.contains(r.logicalid))
				result.mapLogicalIdToPhysicalIds.computeIfAbsent(r.logicalid, k -> new LinkedHashSet<>()).add(r.pid);
		return result;
	}
}
