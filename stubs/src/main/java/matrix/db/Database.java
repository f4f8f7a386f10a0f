// Stand-in for the platform's Java API (not the platform's code): the in-memory database behind it, read from and saved to a text file.
package matrix.db;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import matrix.util.MatrixException;

/**
 * Internal to the stand-in: types, business objects, relationships and semantic relations (SRs), with the
 * selectables, where expressions and patterns the API classes share. Not part of the platform's API.
 * File lines: {@code type T PARENT}, {@code bo PID TYPE NAME REV [k=v]...},
 * {@code rel PID TYPE FROM TO [k=v]...}, {@code sr OWNER ROLE INST[,INST]...}.
 */
public final class Database {
	private static final List<String> FIELDS = List.of("owner", "description", "policy", "vault", "logicalid", "majorid");

	/** A business object; a relationship is a {@link Rel}. A null field is absent. */
	public static class Elem {
		public final String pid;
		public String type, name, revision, owner, description, policy, vault, logicalid, majorid;
		public final Map<String, String> attrs = new LinkedHashMap<>();

		Elem(String pid, String type) { this.pid = pid; this.type = type; logicalid = majorid = pid; }

		/** A copy of every field and attribute, under the physicalid {@code id}. */
		Elem copy(String id) {
			Elem c = this instanceof Rel r ? new Rel(id, type, r.from, r.to) : new Elem(id, type);
			c.name = name; c.revision = revision; c.owner = owner; c.description = description;
			c.policy = policy; c.vault = vault; c.logicalid = logicalid; c.majorid = majorid;
			c.attrs.putAll(attrs);
			return c;
		}

		String field(String key) {
			return switch (key) {
				case "physicalid" -> pid; case "type" -> type; case "name" -> name; case "revision" -> revision;
				case "owner" -> owner; case "description" -> description; case "policy" -> policy; case "vault" -> vault;
				case "logicalid" -> logicalid; case "majorid" -> majorid; default -> null;
			};
		}

		void set(String key, String value) {
			switch (key) {
				case "owner" -> owner = value; case "description" -> description = value; case "policy" -> policy = value;
				case "vault" -> vault = value; case "logicalid" -> logicalid = value; case "majorid" -> majorid = value;
				default -> attrs.put(key, value);
			}
		}
	}

	/** A relationship (an instance, a V_Owner link...) from one business object to another. */
	public static class Rel extends Elem {
		public final String from, to;

		Rel(String pid, String type, String from, String to) { super(pid, type); this.from = from; this.to = to; }
	}

	/** A semantic relation: its owner, its role and its path of instance physicalids. */
	public static class Sr {
		public final String owner, role;
		public final List<String> path;

		Sr(String owner, String role, List<String> path) { this.owner = owner; this.role = role; this.path = path; }
	}

	public final Map<String, String> types = new LinkedHashMap<>();
	public final Map<String, Elem> bos = new LinkedHashMap<>();
	public final Map<String, Rel> rels = new LinkedHashMap<>();
	public final List<Sr> srs = new ArrayList<>();
	private final Path file;
	/** The context holding the update transaction, if any. */
	Context writer;

	private Database(Path file) { this.file = file; }

	/** The database of a context that is not shut down. */
	public static Database of(Context ctx) throws MatrixException {
		if (ctx.closed) throw new MatrixException("context is shut down");
		return ctx.db;
	}

	/** The database of a context that holds an update transaction: the only way to change it. */
	public static Database writable(Context ctx) throws MatrixException {
		Database db = of(ctx);
		if (db.writer != ctx) throw new MatrixException("no update transaction active on this context");
		return db;
	}

	static Database load(Path file) throws MatrixException {
		Database db = new Database(file);
		List<String> lines;
		try { lines = Files.readAllLines(file); }
		catch (IOException e) { throw new MatrixException("cannot read database " + file + ": " + e); }
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n).strip();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] t = line.split("\\s+");
			String where = file + ":" + (n + 1) + ": ";
			// type and sr lines have exactly their tokens; bo and rel lines may add key=value pairs
			int min = switch (t[0]) { case "type" -> 3; case "sr" -> 4; case "bo", "rel" -> 5; default -> -1; };
			if (min < 0 || t.length < min || (t.length > min && min < 5)) throw new MatrixException(where + "bad line: " + line);
			if (t[0].equals("type")) { db.types.put(t[1], t[2]); continue; }
			if (t[0].equals("sr")) {
				db.srs.add(new Sr(t[1], t[2], new ArrayList<>(Arrays.asList(t[3].split(",")))));
				continue;
			}
			if (db.bos.containsKey(t[1]) || db.rels.containsKey(t[1])) throw new MatrixException(where + "duplicate id " + t[1]);
			Elem e;
			if (t[0].equals("bo")) { e = new Elem(t[1], t[2]); e.name = t[3]; e.revision = t[4]; db.bos.put(e.pid, e); }
			else { Rel r = new Rel(t[1], t[2], t[3], t[4]); db.rels.put(r.pid, r); e = r; }
			for (int i = 5; i < t.length; i++) {
				int eq = t[i].indexOf('=');
				if (eq < 1) throw new MatrixException(where + "expected key=value: " + t[i]);
				e.set(t[i].substring(0, eq), t[i].substring(eq + 1));
			}
		}
		for (Rel r : db.rels.values())
			if (!db.bos.containsKey(r.from) || !db.bos.containsKey(r.to))
				throw new MatrixException(file + ": relationship " + r.pid + " links an unknown object");
		return db;
	}

	/** Writes the database back to its file, in the format it was read in. */
	void save() throws MatrixException {
		StringBuilder out = new StringBuilder();
		for (Map.Entry<String, String> t : types.entrySet()) row(out, null, "type", t.getKey(), t.getValue());
		for (Elem e : bos.values()) row(out, e, "bo", e.pid, e.type, e.name, e.revision);
		for (Rel r : rels.values()) row(out, r, "rel", r.pid, r.type, r.from, r.to);
		for (Sr sr : srs) row(out, null, "sr", sr.owner, sr.role, String.join(",", sr.path));
		try {
			Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
			Files.writeString(tmp, out);
			Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) { throw new MatrixException("cannot write database " + file + ": " + e); }
	}

	/** One line: its tokens, then the element's fields (ids only when not the physicalid) and attributes. */
	private static void row(StringBuilder out, Elem e, String... tokens) throws MatrixException {
		for (String t : tokens) {
			if (t == null || t.isEmpty()) throw new MatrixException("cannot save an empty field on a '" + tokens[0] + "' line");
			out.append(val(t)).append(' ');
		}
		if (e != null) {
			for (String k : FIELDS) {
				String v = e.field(k);
				if (v != null && !(k.endsWith("id") && v.equals(e.pid))) out.append(k).append('=').append(val(v)).append(' ');
			}
			for (Map.Entry<String, String> a : e.attrs.entrySet()) out.append(val(a.getKey())).append('=').append(val(a.getValue())).append(' ');
		}
		out.setCharAt(out.length() - 1, '\n');
	}

	/** A value as the file holds it: no spaces. */
	private static String val(String v) throws MatrixException {
		if (v.chars().anyMatch(Character::isWhitespace)) throw new MatrixException("cannot save a value holding spaces: '" + v + "'");
		return v;
	}

	/** A deep copy, kept by an update transaction so that an abort can put it back. */
	Database copy() {
		Database d = new Database(file);
		d.types.putAll(types);
		bos.forEach((k, e) -> d.bos.put(k, e.copy(k)));
		rels.forEach((k, r) -> d.rels.put(k, (Rel) r.copy(k)));
		for (Sr s : srs) d.srs.add(new Sr(s.owner, s.role, new ArrayList<>(s.path)));
		return d;
	}

	void restore(Database d) {
		types.clear(); types.putAll(d.types);
		bos.clear(); bos.putAll(d.bos);
		rels.clear(); rels.putAll(d.rels);
		srs.clear(); srs.addAll(d.srs);
	}

	public Elem bo(String id) throws MatrixException {
		Elem e = bos.get(id);
		if (e == null) throw new MatrixException("no business object " + id);
		return e;
	}

	/** A physicalid used by no object or relationship. */
	String newId() {
		String id;
		do id = UUID.randomUUID().toString().replace("-", "").toUpperCase(); while (bos.containsKey(id) || rels.containsKey(id));
		return id;
	}

	/** True when the type, or with {@code derived} one of its ancestors, matches the pattern. */
	public boolean isA(String type, String pattern, boolean derived) {
		for (int depth = 0; type != null && depth <= types.size(); depth++, type = derived ? types.get(type) : null)
			if (glob(pattern, type)) return true;
		return false;
	}

	/** A {@code *}/{@code ?} pattern, ignoring case; a null pattern matches all. */
	public static boolean glob(String pattern, String value) {
		if (pattern == null) return true;
		StringBuilder re = new StringBuilder();
		for (char c : pattern.toCharArray()) re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
		return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value == null ? "" : value).matches();
	}

	/**
	 * The values of a selectable: a field, {@code attribute[X]}, on an object {@code relationship[T].<sel>}
	 * (its relationships of type T, derived types too, whose from side it is), on a relationship
	 * {@code from.<sel>} and {@code to.<sel>}. Empty when there is none.
	 */
	public List<String> select(Elem e, String sel) {
		List<String> out = new ArrayList<>();
		int close = sel.indexOf("].");
		if (sel.startsWith("relationship[") && close > 0 && !(e instanceof Rel)) {
			String relType = sel.substring(13, close), rest = sel.substring(close + 2);
			for (Rel r : rels.values())
				if (r.from.equals(e.pid) && isA(r.type, relType, true)) out.addAll(select(r, rest));
			return out;
		}
		if (e instanceof Rel r && (sel.startsWith("from.") || sel.startsWith("to.")))
			return select(bos.get(sel.startsWith("from.") ? r.from : r.to), sel.substring(sel.indexOf('.') + 1));
		String v = sel.startsWith("attribute[") && sel.endsWith("]") ? e.attrs.get(sel.substring(10, sel.length() - 1)) : e.field(sel);
		if (v != null) out.add(v);
		return out;
	}

	/**
	 * A where expression: empty (all), or {@code <selectable> ==|!=|~~ <value>} terms joined by {@code &&}.
	 * {@code ~~} is a pattern ignoring case; a value may be quoted. A selectable with several values
	 * matches when one of them does ({@code !=}: when none equals).
	 */
	public Predicate<Elem> where(String expr) throws MatrixException {
		Predicate<Elem> all = e -> true;
		if (expr == null || expr.isBlank()) return all;
		for (String term : expr.split("&&")) {
			int at = -1;
			for (String op : List.of("==", "!=", "~~")) {
				int i = term.indexOf(op);
				if (i >= 0 && (at < 0 || i < at)) at = i;
			}
			String sel = at < 0 ? "" : term.substring(0, at).trim();
			if (sel.isEmpty()) throw new MatrixException("bad where expression: " + expr);
			String op = term.substring(at, at + 2), value = term.substring(at + 2).trim();
			if (value.length() > 1 && (value.charAt(0) == '"' || value.charAt(0) == '\'') && value.endsWith(value.substring(0, 1)))
				value = value.substring(1, value.length() - 1);
			String v = value;
			all = all.and(e -> {
				List<String> values = select(e, sel);
				if (values.isEmpty()) values = List.of("");
				boolean any = values.stream().anyMatch(x -> op.equals("~~") ? glob(v, x) : x.equals(v));
				return op.equals("!=") ? !any : any;
			});
		}
		return all;
	}
}
