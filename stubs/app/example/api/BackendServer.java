/*
 * Backend replacement: a small in-memory HTTP server on 127.0.0.1 standing in for the app's own API host
 * (https://api.app.example/...), which cannot be had. Every route the app calls (model/api) answers the envelope
 * {"c","m","d"} on HTTP 200, computed from what earlier requests stored; fixed data (catalogues, sites, plans,
 * version, notice, questions, rules) comes from data/*.json on the class path. It sends the IM messages and push
 * payloads the real server sends through io.rong.imlib.IMServer and com.igexin.sdk.PushServer, and stores and serves
 * uploaded files (PUT/GET /files/...). Beside the app's routes it takes the payment providers' paid notices
 * (POST /alipay/notify, /wechart/notify) and an operator console (POST /admin/version, /admin/notice, /admin/account).
 * This file: HTTP, routing, envelope, tokens, files.
 * Areas: Accounts (auth, profile, catalogues), Social (matching, friends, questions, whisper, gatherings),
 * Shop (gifts, VIP, orders and payment notices, diamonds, partners), Store (state and shared rules).
 */
package app.example.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, String> SMS = new ConcurrentHashMap<>();

    interface H { Object run(Req r) throws Exception; }

    static class Fail extends RuntimeException {
        final int c;
        Fail(int c, String m) { super(m); this.c = c; }
    }

    static Fail fail(int c, String m) { return new Fail(c, m); }

    static class Req {
        String method, path, token;
        Map<String, String> q = new HashMap<>();
        JsonObject b = new JsonObject();
        Store.User u;

        boolean has(String k) { JsonElement e = b.get(k); return e != null && !e.isJsonNull(); }
        String s(String k) { return has(k) ? b.get(k).getAsString() : ""; }
        double d(String k) {
            if (!has(k)) return 0;
            String v = b.get(k).getAsString().trim();
            return v.isEmpty() ? 0 : Double.parseDouble(v);
        }
        long l(String k) { return (long) d(k); }
        int i(String k) { return (int) d(k); }
        boolean bool(String k) { return has(k) && b.get(k).getAsBoolean(); }
        long ql(String k) {
            try { return (long) Double.parseDouble(q.getOrDefault(k, "0")); } catch (NumberFormatException e) { return 0; }
        }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
    private final Map<String, H> routes = new HashMap<>();
    private final Map<String, Boolean> open = new HashMap<>();
    final Store st = new Store();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        new Accounts(st).routes(this);
        new Social(st).routes(this);
        new Shop(st).routes(this);
    }

    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.http.start();
            System.out.println("[backend] listening on " + s.url());
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static String lastCode(String phone) { return SMS.get(phone); }

    /**
     * No text message is sent: the code is printed to standard output and stored per phone,
     * replacing any earlier code for that phone, so lastCode can return it.
     */
    static void sms(String phone, String code, String type) {
        SMS.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": 验证码 " + code + " (" + type + ")");
    }

    void on(String route, boolean isOpen, H h) { routes.put(route, h); open.put(route, isOpen); }

    static JsonElement data(String name) {
        try (InputStream in = BackendServer.class.getResourceAsStream("data/" + name)) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("missing data file " + name, e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/files/")) { files(ex, method, path.substring(7).replaceAll("^/+", ""), body); return; }
            Req r = new Req();
            r.method = method;
            r.path = path;
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) for (String p : query.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) r.q.put(dec(p.substring(0, i)), dec(p.substring(i + 1)));
            }
            String text = new String(body, StandardCharsets.UTF_8).trim();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (text.startsWith("{")) r.b = new JsonParser().parse(text).getAsJsonObject();
            else if (type != null && type.contains("x-www-form-urlencoded")) for (String p : text.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) r.b.addProperty(dec(p.substring(0, i)), dec(p.substring(i + 1)));
            }
            String key = method + " " + path;
            H h = routes.get(key);
            if (h == null) { send(ex, 404, "text/plain", ("no route " + key).getBytes(StandardCharsets.UTF_8)); return; }
            JsonObject env = new JsonObject();
            List<Runnable> after;
            synchronized (st) {
                try {
                    if (!open.get(key)) {
                        String t = ex.getRequestHeaders().getFirst("Authorization");
                        Long id = t == null ? null : st.tokens.get(t);
                        if (id == null) throw fail(405, "登录失效请重新登录");
                        r.u = st.users.get(id);
                        r.token = t;
                        st.tick(r.u);
                    }
                    Object d = h.run(r);
                    env.addProperty("c", 200);
                    env.addProperty("m", "success");
                    env.add("d", d == null ? JsonNull.INSTANCE : d instanceof JsonElement ? (JsonElement) d : G.toJsonTree(d));
                } catch (Fail f) {
                    env.addProperty("c", f.c);
                    env.addProperty("m", f.getMessage());
                }
                after = new ArrayList<>(st.pending);
                st.pending.clear();
            }
            for (Runnable a : after) {
                try { a.run(); } catch (Throwable t) { System.out.println("[backend] delivery failed: " + t); }
            }
            if (r.token != null) ex.getResponseHeaders().set("Authorization", r.token);
            send(ex, 200, "application/json; charset=utf-8", G.toJson(env).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject env = new JsonObject();
            env.addProperty("c", 500);
            env.addProperty("m", "服务器错误：" + e);
            send(ex, 200, "application/json; charset=utf-8", G.toJson(env).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void files(HttpExchange ex, String method, String name, byte[] body) throws IOException {
        name = dec(name);
        if (method.equals("PUT")) {
            synchronized (st) { st.files.put(name, body); }
            JsonObject o = new JsonObject();
            o.addProperty("url", "/" + name);
            o.addProperty("code", 200);
            o.addProperty("message", "ok");
            o.addProperty("mimetype", mime(name));
            o.addProperty("file_size", body.length);
            o.addProperty("time", System.currentTimeMillis() / 1000);
            send(ex, 200, "application/json; charset=utf-8", G.toJson(o).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] b;
        synchronized (st) { b = st.files.get(name); }
        if (b == null || !method.equals("GET")) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, mime(name), b);
    }

    private static String mime(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".gif") ? "image/gif" : n.endsWith(".webp") ? "image/webp" : "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
}
