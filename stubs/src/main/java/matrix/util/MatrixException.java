// Stand-in for the platform's Java API (not the platform's code): the platform's checked exception.
package matrix.util;

/** Raised by the platform calls when the database refuses or cannot do an operation. */
public class MatrixException extends Exception {
	public MatrixException(String message) { super(message); }
}
