// Stand-in for the platform's Java API (not the platform's code): one source/target entry of a WSP_InputTable.
package com.matrixone.plmql.cmd.workspace;

import com.matrixone.plmql.cmd.PLMID;

/** A target component and the source that replaces it. */
public class WSP_InputTableEntry {
	private final PLMID source, target;

	WSP_InputTableEntry(PLMID source, PLMID target) { this.source = source; this.target = target; }

	public PLMID getSource() { return source; }

	public PLMID getTarget() { return target; }

	@Override
	public String toString() { return target.getPid() + "->" + source.getPid(); }
}
