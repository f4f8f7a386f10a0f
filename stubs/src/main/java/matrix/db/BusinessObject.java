// Stand-in for the platform's Java API (not the platform's code): a business object, known by its physicalid.
package matrix.db;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * A business object. Reads take any context; changes need one holding an update transaction.
 * The description and owner setters take effect at {@link #update}.
 */
public class BusinessObject {
	private final String id;
	private String type, revision, vault, newDescription, newOwner;

	/** What a clone copies: the source, its clone parameters, and the relationship type linking the composer to the copy. */
	public static class CloneReviseInput {
		private final String sourceId, relType;
		private final CloneParameters params;
		private final ComposeeProperty property;

		public CloneReviseInput(String sourceId, CloneParameters params, ComposeeProperty property, String relType) {
			this.sourceId = sourceId; this.params = params; this.property = property; this.relType = relType;
		}
	}

	public BusinessObject(String physicalId) { id = physicalId; }

	public String getObjectId(Context ctx) throws MatrixException { return Database.of(ctx).bo(id).pid; }

	public BusinessObjectWithSelect select(Context ctx, StringList selects) throws MatrixException {
		Database db = Database.of(ctx);
		return new BusinessObjectWithSelect(db, db.bo(id), selects);
	}

	/**
	 * The relationships of the pattern found from this object (or the params' id) on the from side, level by
	 * level down to the recurse level, that pass the relationship where expression; each once. A relationship
	 * filtered out is not followed.
	 */
	public ExpansionIterator getExpansionIterator(Context ctx, ExpandParams p) throws MatrixException {
		Database db = Database.of(ctx);
		Predicate<Database.Elem> filter = db.where(p.relWhere);
		List<RelationshipWithSelect> found = new ArrayList<>();
		Set<String> seen = new HashSet<>(), level = Set.of(db.bo(p.id != null ? p.id : id).pid);
		for (int depth = 1; !level.isEmpty() && (p.recurse < 1 || depth <= p.recurse); depth++) {
			Set<String> next = new HashSet<>();
			for (Database.Rel r : db.rels.values())
				if (level.contains(r.from) && db.isA(r.type, p.relPattern, p.derivedTypes) && filter.test(r) && seen.add(r.pid)) {
					found.add(new RelationshipWithSelect(db, r, p.relSelects));
					next.add(r.to);
				}
			level = next;
		}
		return new ExpansionIterator(found);
	}

	/** Reads the type, revision and vault. */
	public void open(Context ctx) throws MatrixException {
		Database.Elem e = Database.of(ctx).bo(id);
		type = e.type; revision = e.revision; vault = e.vault == null ? "" : e.vault;
	}

	/** Nothing to release in the stand-in. */
	public void close(Context ctx) {}

	public String getTypeName() { return type; }

	public String getRevision() { return revision; }

	public String getVault() { return vault; }

	/** Sets the type, name, revision, vault and policy; an empty vault or policy is stored as none. */
	public void change(Context ctx, String type, String name, String revision, String vault, String policy) throws MatrixException {
		Database.Elem e = Database.writable(ctx).bo(id);
		e.type = this.type = type; e.name = name; e.revision = this.revision = revision; this.vault = vault;
		e.vault = orNull(vault); e.policy = orNull(policy);
	}

	private static String orNull(String v) { return v == null || v.isEmpty() ? null : v; }

	/** The policy name, {@code ""} when none. */
	public String getPolicy(Context ctx) throws MatrixException {
		String p = Database.of(ctx).bo(id).policy;
		return p == null ? "" : p;
	}

	/** The description set here and not yet updated, else the stored one ({@code ""} when none). */
	public String getDescription(Context ctx) throws MatrixException {
		String d = Database.of(ctx).bo(id).description;
		return newDescription != null ? newDescription : d == null ? "" : d;
	}

	public void setDescription(Context ctx, String description) throws MatrixException {
		Database.of(ctx).bo(id);
		newDescription = description;
	}

	/** The owner set here and not yet updated, else the stored one. */
	public User getOwner(Context ctx) throws MatrixException {
		String o = Database.of(ctx).bo(id).owner;
		return new User(newOwner != null ? newOwner : o == null ? "" : o);
	}

	public void setOwner(Context ctx, String owner) throws MatrixException {
		Database.of(ctx).bo(id);
		newOwner = owner;
	}

	/** Stores the description and owner given to the setters. */
	public void update(Context ctx) throws MatrixException {
		Database.Elem e = Database.writable(ctx).bo(id);
		if (newDescription != null) e.description = newDescription;
		if (newOwner != null) e.owner = newOwner;
		newDescription = newOwner = null;
	}

	/**
	 * Copies each source under a new physicalid (new name from its parameters, same logicalid when kept,
	 * new majorid, same fields, attributes and SRs), and links the composer to the copy with the input's
	 * relationship type. Returns each source id mapped to {@code "B"} + the copy's id.
	 */
	public static Map<String, String> cloneUnderComposer(Context ctx, CloneReviseInput[] inputs, String composerId) throws MatrixException {
		Database db = Database.writable(ctx);
		db.bo(composerId);
		for (CloneReviseInput in : inputs) db.bo(in.sourceId);
		Map<String, String> copies = new LinkedHashMap<>();
		for (CloneReviseInput in : inputs) {
			Database.Elem src = db.bo(in.sourceId), copy = src.copy(db.newId());
			if (in.params != null && in.params.newName != null) copy.name = in.params.newName;
			copy.logicalid = in.params != null && in.params.keepLogicalId ? src.logicalid : copy.pid;
			copy.majorid = copy.pid;
			db.bos.put(copy.pid, copy);
			for (Database.Sr sr : List.copyOf(db.srs))
				if (sr.owner.equals(src.pid)) db.srs.add(new Database.Sr(copy.pid, sr.role, new ArrayList<>(sr.path)));
			String relId = db.newId();
			db.rels.put(relId, new Database.Rel(relId, in.relType, composerId, copy.pid));
			copies.put(src.pid, "B" + copy.pid);
		}
		return copies;
	}
}
