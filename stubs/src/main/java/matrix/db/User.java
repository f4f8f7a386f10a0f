// Stand-in for the platform's Java API (not the platform's code): a user, as an object's owner.
package matrix.db;

/** A user, known by name. */
public class User {
	private final String name;

	User(String name) { this.name = name; }

	public String getName() { return name; }

	@Override
	public String toString() { return name; }
}
