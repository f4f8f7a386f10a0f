// Stand-in for the platform's Java API (not the platform's code): the results of a query.
package matrix.db;

import java.util.List;

/** Iterates over the objects a query found; reading after {@code close()} throws. */
public class QueryIterator extends ResultIterator<BusinessObjectWithSelect> {
	QueryIterator(List<BusinessObjectWithSelect> found) { super(found); }
}
