// Stand-in for the platform's Java API (not the platform's code): the relationships an expansion found.
package matrix.db;

import java.util.List;

/** Iterates over the relationships an expansion found; reading after {@code close()} throws. */
public class ExpansionIterator extends ResultIterator<RelationshipWithSelect> {
	ExpansionIterator(List<RelationshipWithSelect> found) { super(found); }
}
