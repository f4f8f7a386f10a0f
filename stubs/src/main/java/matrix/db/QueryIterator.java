// Stand-in for the platform's Java API (not the platform's code): the results of a query.
package matrix.db;

import java.util.Iterator;
import java.util.List;

import matrix.util.MatrixException;

/** Iterates over the objects a query found; reading after {@code close()} throws. */
public class QueryIterator {
	private Iterator<BusinessObjectWithSelect> it;

	QueryIterator(List<BusinessObjectWithSelect> found) { it = found.iterator(); }

	public boolean hasNext() throws MatrixException { return open().hasNext(); }

	public BusinessObjectWithSelect next() throws MatrixException { return open().next(); }

	public void close() { it = null; }

	private Iterator<BusinessObjectWithSelect> open() throws MatrixException {
		if (it == null) throw new MatrixException("query iterator is closed");
		return it;
	}
}
