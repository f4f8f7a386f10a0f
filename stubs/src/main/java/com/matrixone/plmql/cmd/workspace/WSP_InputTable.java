// Stand-in for the platform's Java API (not the platform's code): a table of source/target components for a reroute.
package com.matrixone.plmql.cmd.workspace;

import java.util.LinkedHashMap;
import java.util.Map;

import com.matrixone.plmql.cmd.PLMID;

import matrix.util.MatrixException;

/** Entries keyed by their target's physicalid: a target has at most one source. */
public class WSP_InputTable {
	private final String mode;
	private final Map<String, WSP_InputTableEntry> byTarget = new LinkedHashMap<>();

	public WSP_InputTable(String mode) { this.mode = mode; }

	/** Adds an entry; the action and the two options are not used. Throws when the target has another source. */
	public void add(PLMID source, PLMID target, String action, String option1, String option2) throws MatrixException {
		WSP_InputTableEntry old = byTarget.get(target.getPid());
		if (old == null) byTarget.put(target.getPid(), new WSP_InputTableEntry(source, target));
		else if (!old.getSource().getPid().equals(source.getPid()))
			throw new MatrixException("target " + target.getPid() + " already has the source " + old.getSource().getPid());
	}

	/** The entry whose target has this physicalid, null when none. */
	public WSP_InputTableEntry getEntryFromTarget(String pid) { return byTarget.get(pid); }

	@Override
	public String toString() { return mode + byTarget.values(); }
}
