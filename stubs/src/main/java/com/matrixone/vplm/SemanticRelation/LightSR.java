// Stand-in for the platform's Java API (not the platform's code): a semantic relation (SR) as read from the database.
package com.matrixone.vplm.SemanticRelation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import com.matrixone.plmql.cmd.workspace.WSP_InputTable;
import com.matrixone.plmql.cmd.workspace.WSP_InputTableEntry;

import matrix.db.Context;
import matrix.db.Database;
import matrix.util.MatrixException;

/**
 * An SR's role and path: the physicalids of its instances, with their logical and major ids
 * (null for an instance the database does not know). The fields are read once; a reroute changes the database.
 */
public class LightSR {
	public String _role;
	public String[] _TargetPhyIds, _TargetLoIds, _TargetMajIds;
	private final Database.Sr sr;

	private LightSR(Database db, Database.Sr sr) {
		this.sr = sr;
		_role = sr.role;
		_TargetPhyIds = sr.path.toArray(new String[0]);
		_TargetLoIds = new String[_TargetPhyIds.length];
		_TargetMajIds = new String[_TargetPhyIds.length];
		for (int i = 0; i < _TargetPhyIds.length; i++) {
			Database.Rel inst = db.rels.get(_TargetPhyIds[i]);
			_TargetLoIds[i] = inst == null ? null : inst.logicalid;
			_TargetMajIds[i] = inst == null ? null : inst.majorid;
		}
	}

	/** Puts in {@code out} the SRs of each owner that has some, keyed by owner id. */
	public static void getLightSRsFromOwnerIds(Context ctx, String[] ownerIds, Map<String, List<LightSR>> out) throws MatrixException {
		Database db = Database.of(ctx);
		for (String owner : new LinkedHashSet<>(List.of(ownerIds)))
			for (Database.Sr sr : db.srs)
				if (sr.owner.equals(owner)) out.computeIfAbsent(owner, k -> new ArrayList<>()).add(new LightSR(db, sr));
	}

	/** Moves each instance of the SR's path that is the target of an entry onto that entry's source, in the database. */
	public static void rerouteLightSR(Context ctx, LightSR light, WSP_InputTable table) throws MatrixException {
		Database db = Database.writable(ctx);
		if (db.srs.stream().noneMatch(s -> s == light.sr)) throw new MatrixException("the semantic relation is no longer in the database");
		for (int i = 0; i < light.sr.path.size(); i++) {
			WSP_InputTableEntry entry = table.getEntryFromTarget(light.sr.path.get(i));
			if (entry != null) light.sr.path.set(i, entry.getSource().getPid());
		}
	}

	@Override
	public String toString() { return _role + ":" + String.join("/", _TargetPhyIds); }
}
