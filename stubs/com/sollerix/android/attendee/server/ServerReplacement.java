/*
 * Stand-in for the app's server, which can't be had: a small working HTTP server (the JDK's
 * com.sun.net.httpserver and Gson) serving the /v1/... paths the app's request classes call, from an
 * in-memory store seeded by seed.json beside this file. The app reaches it through its own host
 * setting: preference "user_login_saved_server" (file eb_prefs) set to "127.0.0.1:<port>".
 *
 * Successful answers are {"value": …} (lists also carry "metadata": {"pagination": {"total": n}});
 * errors are described in ApiError. Signed-in paths take the token that POST /v1/user/session
 * returned, as "Authorization: Bearer <token>" (also accepted: a "token" or "X-Auth-Token" header,
 * a "token" cookie, or a token query parameter).
 *
 * Start: java -cp <classes and gson> com.sollerix.android.attendee.server.ServerReplacement [port]
 */
package com.sollerix.android.attendee.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ServerReplacement {
    private static final Gson GSON = new GsonBuilder().create();

    private final Store store;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService pool;

    public ServerReplacement() {
        store = new Store(Store.loadSeed());
        new Api(store, this);
    }

    /** Starts on 127.0.0.1 at the given port (0 = a free port) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server-replacement");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    /** A copy of one collection of the store, e.g. "users" or "userAgenda", to see what was stored. */
    public JsonArray stored(String collection) {
        synchronized (store) {
            return store.copyOf(collection);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = new ServerReplacement().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ServerReplacement listening on 127.0.0.1:" + port);
    }

    // ---- routing

    interface Handler {
        Object handle(Ctx c) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean signedIn;
        final Handler handler;

        Route(String method, String path, boolean signedIn, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(path.replaceAll("\\{[a-z]+\\}", "([^/]+)"));
            this.signedIn = signedIn;
            this.handler = handler;
        }
    }

    /** Registers a path like "/v1/event/{id}"; signedIn paths need a valid token. */
    void route(String method, String path, boolean signedIn, Handler handler) {
        routes.add(new Route(method, path, signedIn, handler));
    }

    /** What a handler returns instead of a JSON value: raw bytes of a file or page. */
    static final class Raw {
        final byte[] bytes;
        final String type;

        Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    /** One request: path groups, query, JSON body, raw body, headers and the signed-in user. */
    static final class Ctx {
        final String method;
        final String path;
        final String rawQuery;
        final Map<String, String> query = new HashMap<>();
        final Headers headers;
        final byte[] raw;
        JsonObject body = new JsonObject();
        Matcher groups;
        JsonObject user;
        String token;
        /** Set by list handlers; sent as "metadata". */
        JsonObject metadata;

        Ctx(HttpExchange ex, byte[] raw) {
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getPath();
            this.rawQuery = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            this.headers = ex.getRequestHeaders();
            this.raw = raw;
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }

        String group(int i) {
            return decode(groups.group(i));
        }

        long id(int i) {
            try {
                return Long.parseLong(groups.group(i));
            } catch (NumberFormatException e) {
                throw ApiError.notFound(groups.group(i));
            }
        }

        JsonObject user() {
            if (user == null) {
                throw new ApiError(401, -1007, "sign in again");
            }
            return user;
        }

        long uid() {
            return user().get("id").getAsLong();
        }

        String host() {
            String h = headers.getFirst("Host");
            return h == null ? "127.0.0.1" : h;
        }

        String header(String name) {
            return headers.getFirst(name);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] raw = readAll(ex.getRequestBody());
            Ctx c = new Ctx(ex, raw);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (raw.length > 0 && (type == null || !type.startsWith("multipart/"))) {
                try {
                    JsonElement b = new JsonParser().parse(new String(raw, StandardCharsets.UTF_8));
                    if (b.isJsonObject()) {
                        c.body = b.getAsJsonObject();
                    }
                } catch (RuntimeException notJson) {
                    // a raw upload: the handler reads c.raw
                }
            }
            Object result;
            synchronized (store) {
                result = dispatch(c);
            }
            if (result instanceof Raw) {
                send(ex, 200, ((Raw) result).type, ((Raw) result).bytes);
            } else {
                JsonObject out = new JsonObject();
                out.add("value", (JsonElement) result);
                if (c.metadata != null) {
                    out.add("metadata", c.metadata);
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (ApiError e) {
            JsonObject out = new JsonObject();
            out.addProperty("code", e.code);
            out.addProperty("message", e.getMessage());
            send(ex, e.status, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject out = new JsonObject();
            out.addProperty("code", -1);
            out.addProperty("message", "-1 " + e);
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object dispatch(Ctx c) throws IOException {
        boolean pathKnown = false;
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(c.path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!r.method.equals(c.method)) {
                continue;
            }
            c.groups = m;
            authenticate(c);
            if (r.signedIn) {
                c.user();
            }
            Object result = r.handler.handle(c);
            return result == null ? new JsonObject() : result;
        }
        throw pathKnown ? new ApiError(405, -1000, c.method + " not allowed on " + c.path)
                : ApiError.notFound(c.path);
    }

    private void authenticate(Ctx c) {
        String t = c.header("Authorization");
        if (t != null && t.regionMatches(true, 0, "Bearer ", 0, 7)) {
            t = t.substring(7);
        }
        for (String h : new String[] {"token", "X-Auth-Token"}) {
            if (t == null || t.isEmpty()) {
                t = c.header(h);
            }
        }
        String cookie = c.header("Cookie");
        if ((t == null || t.isEmpty()) && cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("token=")) {
                    t = part.trim().substring(6);
                }
            }
        }
        if (t == null || t.isEmpty()) {
            t = c.query.get("token");
        }
        if (t == null || t.isEmpty()) {
            return;
        }
        JsonObject session = store.findBy("sessions", "token", t.trim());
        if (session != null && Store.num(session, "expiry") > System.currentTimeMillis()) {
            c.user = store.find("users", session.get("userId").getAsLong());
            c.token = t.trim();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    // ---- uploads

    /** An uploaded file: the first multipart part with a file name, or the whole raw body. */
    static final class Upload {
        String filename = "upload";
        String type = "application/octet-stream";
        byte[] bytes;
    }

    static Upload upload(Ctx c) {
        Upload u = new Upload();
        u.bytes = c.raw;
        String type = c.header("Content-Type");
        if (c.header("X-File-Name") != null) {
            u.filename = c.header("X-File-Name");
        }
        if (type != null && !type.startsWith("multipart/")) {
            u.type = type;
        }
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (b.find()) {
            byte[] sep = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(c.raw, sep, 0);
            while (pos >= 0) {
                int start = pos + sep.length;
                int next = indexOf(c.raw, sep, start);
                if (next < 0) {
                    break;
                }
                int headEnd = indexOf(c.raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd > 0 && headEnd < next) {
                    String head = new String(c.raw, start, headEnd - start, StandardCharsets.UTF_8);
                    Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                    if (fn.find()) {
                        u.filename = fn.group(1).isEmpty() ? u.filename : fn.group(1);
                        Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                        u.type = ct.find() ? ct.group(1).trim() : guessType(u.filename);
                        int end = next - 2; // the CRLF before the boundary
                        u.bytes = java.util.Arrays.copyOfRange(c.raw, headEnd + 4, Math.max(headEnd + 4, end));
                        return u;
                    }
                }
                pos = next;
            }
        }
        if (u.bytes.length == 0) {
            throw ApiError.bad("no file in the request");
        }
        return u;
    }

    static String guessType(String name) {
        String n = name.toLowerCase(java.util.Locale.ROOT);
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".gif") ? "image/gif" : n.endsWith(".pdf") ? "application/pdf"
                : n.endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
