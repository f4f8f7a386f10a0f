// Stand-in for the platform's Java API (not the platform's code): the properties of a composee in a clone.
package matrix.db;

/** Only keeps what its setters are given. */
public class ComposeeProperty {
	public enum BooleanRule { TRUE, FALSE }

	public enum OwnershipRule { ORIGINAL }

	BooleanRule keepCEStamp;
	OwnershipRule organization, project, owner;

	public void setKeepCEStampFlag(BooleanRule rule) { keepCEStamp = rule; }

	public void setOrganizationFlag(OwnershipRule rule) { organization = rule; }

	public void setProjectFlag(OwnershipRule rule) { project = rule; }

	public void setOwnerFlag(OwnershipRule rule) { owner = rule; }
}
