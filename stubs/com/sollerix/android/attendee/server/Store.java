/*
 * Stand-in for the app's server (see ServerReplacement): the in-memory store of JSON objects, keyed
 * by collection and seeded from seed.json, and the list query the app's request bodies carry
 * ("filter", "search", "order", "offset", "limit").
 */
package com.sollerix.android.attendee.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
    /** Where the seed lies when it is not on the class path: relative to the project root. */
    static final String SEED_PATH = "stubs/com/sollerix/android/attendee/server/seed.json";
    /** Seed dates are written relative to the start, e.g. "now+7d+9h" or "now-30d". */
    private static final Pattern DATE = Pattern.compile("now((?:[+-]\\d+[dhm])*)");
    private static final Pattern DATE_PART = Pattern.compile("([+-]\\d+)([dhm])");

    private final Map<String, List<JsonObject>> collections = new LinkedHashMap<>();
    /** Bytes of uploaded and seeded files, by resource id. */
    final Map<String, byte[]> files = new HashMap<>();
    private long nextId = 1000;

    Store(JsonObject seed) {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) {
                continue;
            }
            List<JsonObject> list = all(e.getKey());
            for (JsonElement item : e.getValue().getAsJsonArray()) {
                JsonObject o = resolveDates(item, now).getAsJsonObject();
                list.add(o);
                JsonElement id = o.get("id");
                if (id != null && id.isJsonPrimitive() && id.getAsJsonPrimitive().isNumber()) {
                    nextId = Math.max(nextId, id.getAsLong() + 1);
                }
            }
        }
        for (JsonObject f : all("resources")) {
            if (f.has("text")) {
                files.put(str(f, "id"), f.remove("text").getAsString().getBytes(StandardCharsets.UTF_8));
            } else if (f.has("base64")) {
                files.put(str(f, "id"), java.util.Base64.getDecoder().decode(f.remove("base64").getAsString()));
            }
        }
    }

    static JsonObject loadSeed() {
        try {
            InputStream in = Store.class.getResourceAsStream("seed.json");
            if (in == null) {
                File f = new File(System.getProperty("server.seed", SEED_PATH));
                in = Files.newInputStream(f.toPath());
            }
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new JsonParser().parse(r).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("seed.json not found on the class path nor at " + SEED_PATH, e);
        }
    }

    private static JsonElement resolveDates(JsonElement e, long now) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                o.add(m.getKey(), resolveDates(m.getValue(), now));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(resolveDates(x, now));
            }
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = DATE.matcher(e.getAsString());
            if (m.matches()) {
                long t = now;
                Matcher p = DATE_PART.matcher(m.group(1));
                while (p.find()) {
                    long n = Long.parseLong(p.group(1).replace("+", ""));
                    t += n * ("d".equals(p.group(2)) ? 86400000L : "h".equals(p.group(2)) ? 3600000L : 60000L);
                }
                return new JsonPrimitive(t);
            }
        }
        return e;
    }

    // ---- collections

    List<JsonObject> all(String collection) {
        List<JsonObject> list = collections.get(collection);
        if (list == null) {
            list = new ArrayList<>();
            collections.put(collection, list);
        }
        return list;
    }

    JsonObject find(String collection, Object id) {
        return findBy(collection, "id", id);
    }

    JsonObject findBy(String collection, String field, Object value) {
        for (JsonObject o : all(collection)) {
            if (same(o.get(field), value)) {
                return o;
            }
        }
        return null;
    }

    List<JsonObject> where(String collection, String field, Object value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(collection)) {
            if (same(o.get(field), value)) {
                out.add(o);
            }
        }
        return out;
    }

    long newId() {
        return nextId++;
    }

    JsonObject add(String collection, JsonObject o) {
        if (!o.has("id")) {
            o.addProperty("id", newId());
        }
        all(collection).add(o);
        return o;
    }

    JsonArray copyOf(String collection) {
        JsonArray a = new JsonArray();
        for (JsonObject o : all(collection)) {
            a.add(o.deepCopy());
        }
        return a;
    }

    // ---- JSON helpers

    static boolean same(JsonElement e, Object value) {
        if (e == null || e.isJsonNull() || value == null) {
            return false;
        }
        String s = e.isJsonPrimitive() ? e.getAsString() : e.toString();
        if (value instanceof JsonElement) {
            JsonElement v = (JsonElement) value;
            if (e.isJsonPrimitive() && v.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()
                    && v.getAsJsonPrimitive().isNumber()) {
                return e.getAsDouble() == v.getAsDouble();
            }
            return s.equals(v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return s.equals(String.valueOf(value));
    }

    static String str(JsonObject o, String path) {
        JsonElement e = at(o, path);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    static long num(JsonObject o, String path) {
        JsonElement e = at(o, path);
        try {
            return e != null && e.isJsonPrimitive() ? e.getAsLong() : 0;
        } catch (NumberFormatException x) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String path) {
        JsonElement e = at(o, path);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The element at a dotted path, not descending into arrays. */
    static JsonElement at(JsonElement e, String path) {
        for (String part : path.split("\\.")) {
            if (e == null || !e.isJsonObject()) {
                return null;
            }
            e = e.getAsJsonObject().get(part);
        }
        return e;
    }

    /** Every primitive found at a dotted path, descending into arrays and objects at the end. */
    static List<JsonPrimitive> leaves(JsonElement e, String path) {
        List<JsonPrimitive> out = new ArrayList<>();
        collect(e, path.isEmpty() ? new String[0] : path.split("\\."), 0, out);
        return out;
    }

    private static void collect(JsonElement e, String[] parts, int i, List<JsonPrimitive> out) {
        if (e == null || e.isJsonNull()) {
            return;
        }
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                collect(x, parts, i, out);
            }
        } else if (i < parts.length) {
            if (e.isJsonObject()) {
                collect(e.getAsJsonObject().get(parts[i]), parts, i + 1, out);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                collect(m.getValue(), parts, i, out);
            }
        } else {
            out.add(e.getAsJsonPrimitive());
        }
    }

    /** A localized map {"en": …, "zh": …} in one language, falling back to any non-empty one. */
    static String loc(JsonElement e, String lang) {
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (!e.isJsonObject()) {
            return e.getAsString();
        }
        JsonObject o = e.getAsJsonObject();
        if (o.has(lang) && !o.get(lang).getAsString().isEmpty()) {
            return o.get(lang).getAsString();
        }
        for (Map.Entry<String, JsonElement> m : o.entrySet()) {
            if (!m.getValue().getAsString().isEmpty()) {
                return m.getValue().getAsString();
            }
        }
        return "";
    }

    // ---- the list query of the request bodies

    /**
     * Applies body.filter, body.search, body.order, then body.offset and body.limit (a limit of 0
     * or less means all) to items, each seen through view. total[0] gets the count before paging.
     */
    static <T> List<T> query(List<T> items, final Function<T, JsonObject> view, JsonObject body, int[] total) {
        List<T> rows = new ArrayList<>();
        JsonArray filters = arr(body, "filter");
        JsonObject search = obj(body, "search");
        for (T item : items) {
            JsonObject v = view.apply(item);
            boolean ok = true;
            for (JsonElement f : filters) {
                ok &= matches(v, f.getAsJsonObject());
            }
            if (ok && search != null && !str(search, "value").trim().isEmpty()) {
                ok = searched(v, search);
            }
            if (ok) {
                rows.add(item);
            }
        }
        JsonObject order = obj(body, "order");
        if (order != null && order.size() > 0) {
            final List<Map.Entry<String, JsonElement>> keys = new ArrayList<>(order.entrySet());
            Collections.sort(rows, new Comparator<T>() {
                @Override
                public int compare(T a, T b) {
                    JsonObject va = view.apply(a);
                    JsonObject vb = view.apply(b);
                    for (Map.Entry<String, JsonElement> k : keys) {
                        int c = compareValues(first(va, k.getKey()), first(vb, k.getKey()));
                        if (c != 0) {
                            return "desc".equalsIgnoreCase(k.getValue().getAsString()) ? -c : c;
                        }
                    }
                    return 0;
                }
            });
        }
        if (total != null) {
            total[0] = rows.size();
        }
        int offset = (int) Math.max(0, num(body, "offset"));
        int limit = (int) num(body, "limit");
        int end = limit <= 0 ? rows.size() : Math.min(rows.size(), offset + limit);
        return offset >= end ? new ArrayList<T>() : new ArrayList<>(rows.subList(offset, end));
    }

    private static JsonPrimitive first(JsonObject v, String path) {
        List<JsonPrimitive> l = leaves(v, path);
        return l.isEmpty() ? null : l.get(0);
    }

    private static int compareValues(JsonPrimitive a, JsonPrimitive b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? 1 : -1;
        }
        if (a.isNumber() && b.isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        if (a.isBoolean() && b.isBoolean()) {
            return Boolean.compare(a.getAsBoolean(), b.getAsBoolean());
        }
        return a.getAsString().compareToIgnoreCase(b.getAsString());
    }

    private static boolean matches(JsonObject v, JsonObject f) {
        String op = f.has("operator") ? f.get("operator").getAsString() : "eq";
        JsonArray values = arr(f, "values");
        List<JsonPrimitive> got = leaves(v, str(f, "projection"));
        if ((op.equals("eq") || op.equals("ne")) && values.size() > 1) {
            throw new ApiError(400, -1000, "filter " + op + " takes one value; in and nin take several");
        }
        switch (op) {
            case "eq":
            case "in":
            case "ne":
            case "nin":
                boolean any = false;
                for (JsonPrimitive g : got) {
                    for (JsonElement want : values) {
                        any |= same(g, want);
                    }
                }
                return op.startsWith("n") != any;
            case "ge":
            case "gt":
            case "le":
            case "lt":
                if (values.size() == 0) {
                    throw new ApiError(400, -1000, "filter " + op + " needs a value");
                }
                for (JsonPrimitive g : got) {
                    int c = compareValues(g, values.get(0).getAsJsonPrimitive());
                    if (op.equals("ge") ? c >= 0 : op.equals("gt") ? c > 0 : op.equals("le") ? c <= 0 : c < 0) {
                        return true;
                    }
                }
                return false;
            default:
                throw new ApiError(400, -1000, "unknown filter operator " + op);
        }
    }

    private static boolean searched(JsonObject v, JsonObject search) {
        String text = str(search, "value").trim().toLowerCase(Locale.ROOT);
        for (JsonElement field : arr(search, "fields")) {
            for (JsonPrimitive p : leaves(v, field.getAsString())) {
                if (p.getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
