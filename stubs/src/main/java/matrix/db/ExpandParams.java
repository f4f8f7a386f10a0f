// Stand-in for the platform's Java API (not the platform's code): the settings of an expansion.
package matrix.db;

import matrix.util.StringList;

/**
 * The settings of {@link BusinessObject#getExpansionIterator}. The stand-in uses the root id, the relationship
 * pattern, derived types, the recurse level, the relationship where expression and the relationship selects;
 * it always expands from the from side, and accepts the other settings without using them.
 */
public class ExpandParams {
	String id, relPattern = "*", relWhere = "";
	short recurse = 1;
	boolean derivedTypes;
	StringList relSelects;

	public void setId(String id) { this.id = id; }

	public void setRelPattern(String pattern) { relPattern = pattern; }

	public void setRelWhere(String expression) { relWhere = expression; }

	/** Levels to go down: 1 gives the root's own relationships; below 1, no bound. */
	public void setRecurse(short level) { recurse = level; }

	public void setDerivedTypes(boolean derived) { derivedTypes = derived; }

	public void setRelSelects(StringList selects) { relSelects = selects; }

	// Not used by the stand-in.
	public void setTypePattern(String pattern) {}
	public void setGetTo(boolean to) {}
	public void setGetFrom(boolean from) {}
	public void setObjWhere(String expression) {}
	public void setEndObjWhere(String expression) {}
	public void setLimit(short limit) {}
	public void setCheckHidden(boolean check) {}
	public void setPreventDuplicates(boolean prevent) {}
	public void setSubstituteIndxName(boolean substitute) {}
	public void setBusSelects(StringList selects) {}
	public void setPageSize(short size) {}
	public void setFixedPoints(StringList ids) {}
	public void setIsList(boolean list) {}
	public void setFilters(StringList filters) {}
}
