// Stand-in for the platform's Java API (not the platform's code): the iteration shared by query and expansion results.
package matrix.db;

import java.util.Iterator;
import java.util.List;

import matrix.util.MatrixException;

/** Iterates over what a query or an expansion found; reading after {@code close()} throws. */
abstract class ResultIterator<T> {
	private Iterator<T> it;

	ResultIterator(List<T> found) { it = found.iterator(); }

	public boolean hasNext() throws MatrixException { return open().hasNext(); }

	public T next() throws MatrixException { return open().next(); }

	public void close() { it = null; }

	private Iterator<T> open() throws MatrixException {
		if (it == null) throw new MatrixException(getClass().getSimpleName() + " is closed");
		return it;
	}
}
