// Stand-in for the platform's Java API (not the platform's code): a timer that prints how long a step took.
package com.ralrolin_systemes.completionServices.base;

import matrix.db.Context;

/** Started when made; {@code complete()} prints the label and the elapsed milliseconds. The level and flag are not used. */
public class DebugTimer {
	private final String label;
	private final long start = System.currentTimeMillis();

	public DebugTimer(Context ctx, int level, String label, boolean enabled) { this.label = label; }

	public void complete() { System.out.println(label + ": " + (System.currentTimeMillis() - start) + " ms"); }
}
