// Stand-in for the app's backend server (which cannot be had here): a small HTTP server on this
// machine that answers the app's endpoints from state kept in memory, seeded from seed.json.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    public static final int PORT = 18080;
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static StubServer instance;

    /** The request as the handlers see it: path, the merged query and form (or JSON) params. */
    public static class Req {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final StubServer server;
        String host = "127.0.0.1:" + PORT;

        Req(StubServer server, String path) {
            this.server = server;
            this.path = path;
        }

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int getInt(String name, int def) {
            try {
                return (int) Double.parseDouble(get(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** A file path (/static/...) as a URL on this server; an empty or absolute value stays as it is. */
        public String url(String path) {
            return path.startsWith("/") ? "http://" + host + path : path;
        }

        /** The signed-in user named by app_random_id; an unknown one answers -40404. */
        public JsonObject user() {
            JsonObject u = server.sessions.get(get("app_random_id"));
            if (u == null) throw new Fail(-40404, "登录已失效，请重新登录");
            return u;
        }

        public String uid() {
            return user().get("uid").getAsString();
        }

        /** The signed-in user's uid, or "" where a call may come without one. */
        public String optUid() {
            return server.sessions.containsKey(get("app_random_id")) ? uid() : "";
        }
    }

    /** A refusal: answered as success:false with this code and message. */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public interface Handler {
        Object handle(Req r);
    }

    public final JsonObject db;
    public final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    /** SMS codes "sent", newest last: {mobile, code}. */
    public final List<String[]> outbox = Collections.synchronizedList(new ArrayList<>());
    /** Every request answered, as "path?params", for tests. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /** Files users uploaded (avatars), by their /static/ path. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    final Map<String, Handler> routes = new HashMap<>();
    final Random random = new Random();
    private HttpServer http;

    StubServer() {
        InputStream in = StubServer.class.getResourceAsStream("/seed.json");
        db = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        Account.register(this);
        Quiz.register(this);
        Shop.register(this);
        Me.register(this);
    }

    /** Starts the server once (tests and the start command share it) and returns it. */
    public static synchronized StubServer start() {
        if (instance == null) {
            StubServer s = new StubServer();
            // Robolectric runs a test of another graphics mode in another class loader, with its
            // own copy of this class: the port goes to the copy that starts last
            Object other = System.getProperties().get(StubServer.class.getName());
            if (other instanceof HttpServer) ((HttpServer) other).stop(0);
            try {
                s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
            } catch (java.io.IOException e) {
                throw new IllegalStateException("port " + PORT + " is taken", e);
            }
            s.http.createContext("/", s::serve);
            s.http.start();
            System.getProperties().put(StubServer.class.getName(), s.http);
            instance = s;
        }
        return instance;
    }

    /** Forgets all state and reloads the seed (between tests). */
    public static synchronized StubServer reset() {
        if (instance != null) instance.http.stop(0);
        instance = null;
        return start();
    }

    public void route(Handler h, String... paths) {
        for (String p : paths) routes.put(p, h);
    }

    public JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** The rows of a table whose field equals the value. */
    public List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) out.add(o);
        }
        return out;
    }

    public JsonObject find(String table, String field, String value) {
        List<JsonObject> l = where(table, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    public String newId() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    public String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void serve(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getRawPath();
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            byte[] file = staticFile(path);
            if (file != null) {
                out = file;
                type = path.endsWith(".wav") ? "audio/wav" : path.endsWith(".html") ? "text/html; charset=utf-8" : "image/png";
            } else {
                Req r = new Req(this, path);
                if (ex.getRequestHeaders().getFirst("Host") != null) r.host = ex.getRequestHeaders().getFirst("Host");
                parse(r, ex.getRequestURI().getRawQuery());
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (ct.contains("json") && body.trim().startsWith("{")) {
                    for (Map.Entry<String, JsonElement> e : new JsonParser().parse(body).getAsJsonObject().entrySet())
                        r.params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                } else {
                    parse(r, body);
                }
                log.add(path + "?" + r.params);
                out = answer(r).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = envelope(false, -1, "服务器错误：" + e, null).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private String answer(Req r) {
        Handler h = routes.get(r.path);
        if (h == null) return envelope(false, 404, "没有这个接口：" + r.path, null);
        if (!sign(r.params).equals(r.params.get("sign"))) return envelope(false, -1, "签名错误", null);
        try {
            return envelope(true, 1, "", h.handle(r));
        } catch (Fail f) {
            return envelope(false, f.code, f.getMessage(), null);
        }
    }

    static String envelope(boolean success, int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("message", msg);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return GSON.toJson(o);
    }

    /**
     * The app's signing rule: every param but sign, data and pic as "key=value", plus the token,
     * sorted as whole strings, joined with '&', the key appended, MD5 in lower-case hex.
     */
    static String sign(Map<String, String> params) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!e.getKey().equals("sign") && !e.getKey().equals("data") && !e.getKey().equals("pic"))
                list.add(e.getKey() + "=" + e.getValue());
        }
        if (!list.isEmpty()) list.add("token=YOUR_APP_TOKEN");
        Collections.sort(list);
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((String.join("&", list) + "&YOUR_APP_KEY").getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parse(Req r, String encoded) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            try {
                r.params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Files under /static/ (the audio of listening questions, banner and avatar images, uploads). */
    private byte[] staticFile(String path) throws java.io.IOException {
        if (uploads.containsKey(path)) return uploads.get(path);
        InputStream in = path.startsWith("/static/") ? StubServer.class.getResourceAsStream(path) : null;
        return in == null ? null : readAll(in);
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    /** A test's own call: the order is paid, and its banks are the user's until a year from now. */
    public void markPaid(String orderId) {
        JsonObject o = find("orders", "orderid", orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        o.addProperty("state", "1");
        for (JsonElement e : o.getAsJsonArray("pro")) {
            JsonObject p = new JsonObject();
            p.addProperty("uid", o.get("uid").getAsString());
            p.addProperty("product_id", e.getAsJsonObject().get("product_id").getAsString());
            p.addProperty("validity", java.time.LocalDate.now().plusYears(1) + " 23:59:59");
            table("purchases").add(p);
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("server stand-in on http://127.0.0.1:" + PORT);
    }
}
