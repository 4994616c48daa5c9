// Stand-in for the app's server (which can't be had): the generic store of stubs/server, JDK only.
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named collections of rows (maps), loaded from the seed file and kept in memory; with a data
 * directory the rows are also written to data/store.json after each change and read from it at the
 * next start.
 * <p>
 * The seed file is one JSON object: collection name -&gt; {"key": field, "add": {...}, "view":
 * {...}, "rows": [...]} (members that are not objects are comments). "key" names the row id
 * (whole numbers, the next one is the highest + 1). "add" fills fields of a new row, "view"
 * computes fields of a row as it is answered, each only where the row has no value of its own; a
 * seed row may carry its own "$view" as well. A template value is a literal, or a text starting
 * with "=":
 * <ul>
 * <li>=now: the time in ms; =me: the caller's userId; =me.f: the caller's field f;</li>
 * <li>=f: the row's field f; =coll(f).g: field g of the row of coll whose key equals the row's f
 * (=coll(f): that whole row);</li>
 * <li>=list(coll, cond..., n, -sort): rows of coll; a cond a=b keeps rows whose a equals this
 * row's b, a alone means a=a, a:v keeps rows whose a is v (a:me: the caller's userId), a@b rows whose a is in this row's list
 * b (or equals it, when b is one value); conds joined by | keep rows that pass one of them; n is at most n rows; -f/+f sort;</li>
 * <li>=count(coll, cond...): how many such rows; =mine(coll, cond...): 1 when one of them has
 * userId = the caller, else 0; =list(...).f and =mine(...).f: field f of those rows (of the
 * caller's row); =not(coll, cond...): 0 when mine(...) is 1, else 1 (flags where "0" means done).</li>
 * </ul>
 * Answered rows drop "password" and fields starting with "$".
 */
public final class Store {
    private static final int DEPTH = 3;

    static final class Coll {
        String key = "id";
        Map<String, Object> add = new LinkedHashMap<>();
        Map<String, Object> view = new LinkedHashMap<>();
        List<Map<String, Object>> rows = new ArrayList<>();
    }

    private final Map<String, Coll> colls = new LinkedHashMap<>();
    private final Path dataFile;

    @SuppressWarnings("unchecked")
    Store(String seed, Path dataDir) throws IOException {
        Map<String, Object> spec = (Map<String, Object>) Json.parse(seed);
        spec.values().removeIf(v -> !(v instanceof Map));
        for (Map.Entry<String, Object> e : spec.entrySet()) {
            Map<String, Object> s = (Map<String, Object>) e.getValue();
            Coll c = coll(e.getKey());
            if (s.get("key") != null) c.key = (String) s.get("key");
            if (s.get("add") != null) c.add = (Map<String, Object>) s.get("add");
            if (s.get("view") != null) c.view = (Map<String, Object>) s.get("view");
        }
        dataFile = dataDir == null ? null : dataDir.resolve("store.json");
        if (dataFile != null && Files.exists(dataFile)) {
            Map<String, Object> saved = (Map<String, Object>) Json.parse(Files.readString(dataFile, StandardCharsets.UTF_8));
            for (Map.Entry<String, Object> e : saved.entrySet()) {
                for (Object row : (List<Object>) e.getValue()) coll(e.getKey()).rows.add((Map<String, Object>) row);
            }
            return;
        }
        for (Map.Entry<String, Object> e : spec.entrySet()) {
            Object rows = ((Map<String, Object>) e.getValue()).get("rows");
            for (Object row : rows == null ? List.of() : (List<Object>) rows) insert(e.getKey(), (Map<String, Object>) row, null);
        }
    }

    Coll coll(String name) {
        return colls.computeIfAbsent(name, n -> new Coll());
    }

    String key(String name) {
        return coll(name).key;
    }

    public List<Map<String, Object>> rows(String name) {
        return coll(name).rows;
    }

    /** The first row of name whose field equals value (compared as text), or null. */
    Map<String, Object> find(String name, String field, Object value) {
        if (value == null) return null;
        for (Map<String, Object> row : rows(name)) {
            if (same(row.get(field), value)) return row;
        }
        return null;
    }

    public Map<String, Object> byKey(String name, Object value) {
        return find(name, key(name), value);
    }

    /** Adds row (filled from the collection's "add" template and given the next key). */
    Map<String, Object> insert(String name, Map<String, Object> row, Map<String, Object> me) {
        Coll c = coll(name);
        if (row.get(c.key) == null || "".equals(row.get(c.key))) row.put(c.key, nextKey(c));
        fill(row, c.add, me, 0);
        c.rows.add(row);
        return row;
    }

    void remove(String name, Map<String, Object> row) {
        rows(name).remove(row);
    }

    /** A copy of row with the collection's and the row's own "view" fields, as it is answered. */
    Map<String, Object> view(String name, Map<String, Object> row, Map<String, Object> me) {
        return view(name, row, me, 0, Map.of());
    }

    /** As view, with the fields of extra (templates as in "view") first. */
    List<Map<String, Object>> views(String name, List<Map<String, Object>> rows, Map<String, Object> me, Map<String, Object> extra) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows) out.add(view(name, row, me, 0, extra));
        return out;
    }

    /** The value of one template (a literal, or "=..." as above) for row. */
    Object value(Object template, Map<String, Object> row, Map<String, Object> me) {
        Map<String, Object> out = new LinkedHashMap<>(row);
        out.remove("$v");
        fill(out, Map.of("$v", template), me, 0);
        return out.get("$v");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> view(String name, Map<String, Object> row, Map<String, Object> me, int depth, Map<String, Object> extra) {
        if (row == null) return null;
        Map<String, Object> out = new LinkedHashMap<>(row);
        if (depth < DEPTH) {
            fill(out, extra, me, depth);
            if (row.get("$view") instanceof Map) fill(out, (Map<String, Object>) row.get("$view"), me, depth);
            fill(out, coll(name).view, me, depth);
        }
        out.remove("password");
        out.keySet().removeIf(k -> k.startsWith("$"));
        return out;
    }

    /** Writes all rows to the data file, when there is one. */
    synchronized void save() {
        if (dataFile == null) return;
        Map<String, Object> all = new LinkedHashMap<>();
        for (Map.Entry<String, Coll> e : colls.entrySet()) all.put(e.getKey(), e.getValue().rows);
        try {
            Files.createDirectories(dataFile.getParent());
            Files.writeString(dataFile, Json.write(all), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("can't write " + dataFile, e);
        }
    }

    static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    // ---------------------------------------------------------------- templates

    private static int nextKey(Coll c) {
        int max = 0;
        for (Map<String, Object> row : c.rows) {
            try {
                max = Math.max(max, Integer.parseInt(String.valueOf(row.get(c.key))));
            } catch (NumberFormatException ignored) {
                // a text key takes no part in numbering
            }
        }
        return max + 1;
    }

    private void fill(Map<String, Object> out, Map<String, Object> template, Map<String, Object> me, int depth) {
        for (Map.Entry<String, Object> t : template.entrySet()) {
            if (out.get(t.getKey()) != null) continue;
            Object value = t.getValue();
            if (value instanceof String && ((String) value).startsWith("=")) {
                value = eval(((String) value).substring(1), out, me, depth);
            }
            if (value != null) out.put(t.getKey(), value);
        }
    }

    private Object eval(String expr, Map<String, Object> row, Map<String, Object> me, int depth) {
        if (expr.equals("now")) return System.currentTimeMillis();
        if (expr.equals("me")) return me == null ? null : me.get("userId");
        if (expr.startsWith("me.")) return me == null ? null : view("users", me, null, depth + 1, Map.of()).get(expr.substring(3));
        int open = expr.indexOf('(');
        if (open < 0) return row.get(expr);
        String fn = expr.substring(0, open);
        String[] args = expr.substring(open + 1, expr.indexOf(')')).split(",");
        String rest = expr.substring(expr.indexOf(')') + 1);
        String field = rest.startsWith(".") ? rest.substring(1) : null;
        switch (fn) {
            case "list": {
                List<Map<String, Object>> rows = views(args[0].trim(), select(args, row, me), me, depth + 1);
                if (field == null) return rows;
                List<Object> values = new ArrayList<>();
                for (Map<String, Object> r : rows) values.add(r.get(field));
                return values;
            }
            case "count": return select(args, row, me).size();
            case "mine": {
                for (Map<String, Object> r : select(args, row, me)) {
                    if (me != null && same(r.get("userId"), me.get("userId"))) return field == null ? 1 : view(args[0].trim(), r, me, depth + 1, Map.of()).get(field);
                }
                return field == null ? 0 : null;
            }
            case "not": return Integer.valueOf(1).equals(eval("mine" + expr.substring(open), row, me, depth)) ? 0 : 1;
            default: {
                Map<String, Object> other = byKey(fn, row.get(args[0].trim()));
                Map<String, Object> shown = other == null ? null : view(fn, other, me, depth + 1, Map.of());
                return shown == null || field == null ? shown : shown.get(field);
            }
        }
    }

    private List<Map<String, Object>> views(String name, List<Map<String, Object>> rows, Map<String, Object> me, int depth) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) out.add(view(name, r, me, depth, Map.of()));
        return out;
    }

    private List<Map<String, Object>> select(String[] args, Map<String, Object> row, Map<String, Object> me) {
        List<Map<String, Object>> out = new ArrayList<>(rows(args[0].trim()));
        int limit = Integer.MAX_VALUE;
        for (int i = 1; i < args.length; i++) {
            String a = args[i].trim();
            if (a.matches("\\d+")) {
                limit = Integer.parseInt(a);
            } else if (a.startsWith("-") || a.startsWith("+")) {
                Comparator<Map<String, Object>> order = (x, y) -> compare(x.get(a.substring(1)), y.get(a.substring(1)));
                out.sort(a.startsWith("-") ? order.reversed() : order);
            } else {
                out.removeIf(r -> Arrays.stream(a.split("\\|")).noneMatch(c -> passes(r, c, row, me)));
            }
        }
        return out.size() > limit ? new ArrayList<>(out.subList(0, limit)) : out;
    }

    /** r passes the cond c (a@b, a:v, a=b or a) of this row. */
    private static boolean passes(Map<String, Object> r, String c, Map<String, Object> row, Map<String, Object> me) {
        if (c.contains("@")) {
            String[] kv = c.split("@", 2);
            Object in = row.get(kv[1]);
            List<?> values = in instanceof List ? (List<?>) in : in == null ? List.of() : List.of(in);
            return values.stream().anyMatch(v -> same(r.get(kv[0]), v));
        }
        if (c.contains(":")) {
            String[] kv = c.split(":", 2);
            return same(r.get(kv[0]), kv[1].equals("me") && me != null ? me.get("userId") : kv[1]);
        }
        String[] kv = c.split("=", 2);
        return same(r.get(kv[0]), row.get(kv.length > 1 ? kv[1] : kv[0]));
    }

    /** Numbers compare as numbers, other values as text; null comes first. */
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        try {
            return Double.compare(Double.parseDouble(String.valueOf(a)), Double.parseDouble(String.valueOf(b)));
        } catch (NumberFormatException e) {
            return String.valueOf(a).compareTo(String.valueOf(b));
        }
    }
}
