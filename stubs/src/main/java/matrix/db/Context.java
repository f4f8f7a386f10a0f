// Stand-in for the platform's Java API (not the platform's code): a connection to the database, with its transaction.
package matrix.db;

import java.nio.file.Path;

import matrix.util.MatrixException;

/**
 * A connection to the in-memory database read from a text file. Frame contexts share the database.
 * One context at a time may hold an update transaction: {@code abort()} undoes its changes,
 * {@code commit()} keeps them and writes the database back to its file.
 */
public class Context {
	final Database db;
	boolean closed;
	private boolean active;
	private Database before;

	/** Opens the database file named by {@code host}, or when empty by the system property {@code matrix.database}. */
	public Context(String host) throws MatrixException {
		String file = host == null || host.isEmpty() ? System.getProperty("matrix.database", "") : host;
		if (file.isEmpty()) throw new MatrixException("no database: give a file, or set the system property matrix.database");
		db = Database.load(Path.of(file));
	}

	private Context(Database db) { this.db = db; }

	public boolean isTransactionActive() { return active; }

	public void start(boolean update) throws MatrixException {
		Database.of(this);
		if (active) throw new MatrixException("a transaction is already active on this context");
		if (update) {
			if (db.writer != null) throw new MatrixException("another context holds an update transaction");
			db.writer = this;
			before = db.copy();
		}
		active = true;
	}

	public String getTransactionInfo() {
		return !active ? "no transaction" : db.writer == this ? "update transaction" : "read transaction";
	}

	/** Another context on the same database. */
	public Context getFrameContext(String name) throws MatrixException { return new Context(Database.of(this)); }

	public void commit() throws MatrixException {
		requireActive();
		if (db.writer == this) db.save();
		release();
	}

	public void abort() throws MatrixException {
		requireActive();
		if (db.writer == this) db.restore(before);
		release();
	}

	/** Aborts the active transaction, if any, and closes the context. */
	public void shutdown() throws MatrixException {
		if (active) abort();
		closed = true;
	}

	private void requireActive() throws MatrixException {
		if (!active) throw new MatrixException("no transaction is active on this context");
	}

	private void release() {
		if (db.writer == this) db.writer = null;
		active = false;
		before = null;
	}
}
