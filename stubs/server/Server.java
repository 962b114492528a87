/*
 * Stand-in for the app's backend, which can't be had: a small program on the JDK's HTTP server
 * with its state in memory, seeded from seed.json beside it. It answers the services the app
 * calls (GET /api/public/?service=Name&uid=..&token=..&...) in the form the app's http code
 * parses: {"ret":200,"data":{"code":0,"msg":"","info":[...]}}. Pages live under /appapi/,
 * and /admin/ lets another client (curl, a test) play the other side: reset, send a message,
 * join a room. Payment gateways answer unpaid.
 * Start: java -cp <classes> Server [port] [seed.json]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Server {

    /** A service: returns the reply's data object ({code, msg, info}). */
    public interface Service {
        Map<String, Object> call(Req r);
    }

    /** A refusal that ends a service with its code and message. */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its parameters and the server state. */
    public class Req {
        public final Map<String, String> params;

        Req(Map<String, String> params) {
            this.params = params;
        }

        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The signed-in user named by uid, whose token must match. */
        public Map<String, Object> user() {
            Map<String, Object> u = userById(p("uid"));
            if (u == null || !p("token").equals(u.get("token"))) {
                throw new Fail(700, "登录状态失效，请重新登录");
            }
            return u;
        }
    }

    public final Map<String, Service> services = new HashMap<>();
    public final Map<String, Service> admin = new HashMap<>();
    /** Pages under /appapi/: path after /appapi/ to HTML. */
    public final Map<String, String> pages = new HashMap<>();
    /** Files under /files/: name to path, served with their length. */
    public final Map<String, Path> files = new HashMap<>();
    public Map<String, Object> db;
    public String base;
    private final Path seed;

    public Server(Path seed) throws IOException {
        this.seed = seed;
        reset();
        admin.put("reset", r -> {
            try {
                reset();
            } catch (IOException e) {
                throw new Fail(1, e.toString());
            }
            return ok();
        });
        // Sign-in stand-in: what login would hand the app (uid, token, userInfo).
        admin.put("login", r -> {
            Map<String, Object> u = userById(r.p("uid"));
            if (u == null) {
                throw new Fail(1, "no such user");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("uid", u.get("id"));
            m.put("token", u.get("token"));
            m.put("userInfo", userInfo(u));
            return ok(m);
        });
        // Each part of the app registers its services in a file of its own.
        AppServices.register(this);
        MsgServices.register(this);
        VipServices.register(this);
        InviteServices.register(this);
        TaskServices.register(this);
        CallServices.register(this);
    }

    /** Loads the seed, then each seed-*.json beside it (one per part of the app), key by key. */
    @SuppressWarnings("unchecked")
    public void reset() throws IOException {
        db = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        try (java.util.stream.Stream<Path> parts = Files.list(seed.toAbsolutePath().getParent())) {
            for (Path part : (Iterable<Path>) parts.sorted()::iterator) {
                if (part.getFileName().toString().matches("seed-.*\\.json")) {
                    db.putAll((Map<String, Object>) Json.parse(new String(Files.readAllBytes(part), StandardCharsets.UTF_8)));
                }
            }
        }
    }

    public static Map<String, Object> ok(Object... info) {
        return reply(0, "", info);
    }

    public static Map<String, Object> reply(int code, String msg, Object... info) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("code", code);
        data.put("msg", msg);
        data.put("info", new ArrayList<>(Arrays.asList(info)));
        return data;
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) db.computeIfAbsent(name, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> map(String name) {
        return (Map<String, Object>) db.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    public Map<String, Object> userById(String uid) {
        for (Map<String, Object> u : list("users")) {
            if (String.valueOf(u.get("id")).equals(uid)) {
                return u;
            }
        }
        return null;
    }

    /** Public fields of a user, as userInfo carries them. */
    public Map<String, Object> userInfo(Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<>(u);
        m.remove("token");
        return m;
    }

    public HttpServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/api/public/", ex -> {
            Map<String, String> params = params(ex);
            Service s = services.get(params.getOrDefault("service", ""));
            Map<String, Object> body = new LinkedHashMap<>();
            if (s == null) {
                body.put("ret", 400);
                body.put("data", null);
                body.put("msg", "接口服务类不存在: " + params.get("service"));
            } else {
                body.put("ret", 200);
                body.put("data", run(s, params));
                body.put("msg", "");
            }
            send(ex, 200, "application/json; charset=utf-8", json(body));
        });
        http.createContext("/appapi/", ex -> {
            String html;
            synchronized (this) {
                html = pages.get(ex.getRequestURI().getPath().substring("/appapi/".length()));
            }
            if (html == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        });
        http.createContext("/files/", ex -> {
            Path f = files.get(ex.getRequestURI().getPath().substring("/files/".length()));
            if (f == null || !Files.isRegularFile(f)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(f));
            }
        });
        http.createContext("/admin/", ex -> {
            Map<String, String> params = params(ex);
            Service s = admin.get(ex.getRequestURI().getPath().substring("/admin/".length()));
            if (s == null) {
                send(ex, 404, "text/plain", "no such admin action".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", json(run(s, params)));
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return http;
    }

    /** A reply's JSON; seed pictures are paths on this server and go out as its own URLs. */
    private byte[] json(Object body) {
        return Json.write(body).replace("\"/avatar/", "\"" + base + "/avatar/").getBytes(StandardCharsets.UTF_8);
    }

    private synchronized Map<String, Object> run(Service s, Map<String, String> params) {
        try {
            return s.call(new Req(params));
        } catch (Fail f) {
            return reply(f.code, f.getMessage());
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        parseInto(m, ex.getRequestURI().getRawQuery());
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (out.size() > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
                parseInto(m, out.toString(StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static void parseInto(Map<String, String> m, String query) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
        Server server = new Server(seed);
        server.start(port);
        System.out.println("server stand-in on " + server.base);
    }
}
