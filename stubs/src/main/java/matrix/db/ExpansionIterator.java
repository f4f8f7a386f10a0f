// Stand-in for the platform's Java API (not the platform's code): the relationships an expansion found.
package matrix.db;

import java.util.Iterator;
import java.util.List;

import matrix.util.MatrixException;

/** Iterates over the relationships an expansion found; reading after {@code close()} throws. */
public class ExpansionIterator {
	private Iterator<RelationshipWithSelect> it;

	ExpansionIterator(List<RelationshipWithSelect> found) { it = found.iterator(); }

	public boolean hasNext() throws MatrixException { return open().hasNext(); }

	public RelationshipWithSelect next() throws MatrixException { return open().next(); }

	public void close() { it = null; }

	private Iterator<RelationshipWithSelect> open() throws MatrixException {
		if (it == null) throw new MatrixException("expansion iterator is closed");
		return it;
	}
}
