// Stand-in for the platform's Java API (not the platform's code): the ids of a component.
package com.matrixone.plmql.cmd;

/** A component's type, physicalid, logicalid and majorid. */
public class PLMID {
	private final String type, pid, logicalid, majorid;

	public PLMID(String type, String pid, String logicalid, String majorid) {
		this.type = type; this.pid = pid; this.logicalid = logicalid; this.majorid = majorid;
	}

	public String getPid() { return pid; }

	@Override
	public String toString() { return type + ":" + pid; }
}
