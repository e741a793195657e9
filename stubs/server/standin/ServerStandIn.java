package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's servers, which are not part of this project: one small HTTP server on
 * 127.0.0.1 that keeps its data in memory and answers each path the app requests with a reply
 * computed from that data and the request. The app reaches it through the "app.server" setting,
 * which keeps the path and query and names the original host in X-Original-Host.
 */
public class ServerStandIn {

    /**
     * One request: its method, original host, path, query and form fields, and body.
     */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Headers headers;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final String body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            host = exchange.getRequestHeaders().getFirst("X-Original-Host");
            path = exchange.getRequestURI().getPath();
            headers = exchange.getRequestHeaders();
            body = read(exchange.getRequestBody());
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body);
            }
        }

        private void parse(String query) throws IOException {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        }
    }

    /**
     * Answers a request: a String is sent as it is, anything else as JSON.
     */
    public interface Route {
        Object answer(Request request) throws Exception;
    }

    /**
     * Thrown by a route to answer with an HTTP error.
     */
    public static class HttpError extends RuntimeException {
        final int code;

        public HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * A reply with its own status, headers and bytes, such as a file's content.
     */
    public static class Bytes {
        final int code;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Bytes(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }

        public Bytes header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        void send(HttpExchange exchange) throws IOException {
            headers.forEach(exchange.getResponseHeaders()::set);
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new Gson();

    public final Accounts accounts;
    public final Settings settings;
    public final ScreenCast screenCast;
    public final Notices notices;
    public final Courses courses;
    public final Groups groups;
    public final Cloud cloud;
    public final Uploads uploads;
    public final CloudMedia cloudMedia;
    public final Videos videos;
    public final CloudSaves cloudSaves;
    public final Flowers flowers;
    public final Notes notes;

    public ServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        accounts = new Accounts(this);
        settings = new Settings(this);
        screenCast = new ScreenCast(this);
        notices = new Notices(this);
        courses = new Courses(this);
        groups = new Groups(this);
        cloud = new Cloud(this);
        uploads = new Uploads(this);
        cloudMedia = new CloudMedia(this);
        videos = new Videos(this);
        cloudSaves = new CloudSaves(this);
        flowers = new Flowers(this);
        notes = new Notes(this);
    }

    /**
     * Serves a path on any host.
     */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /**
     * Serves a path on one host only.
     */
    public void route(String host, String path, Route route) {
        routes.put(host + path, route);
    }

    /**
     * Starts on a free port and gives the base URL for "app.server".
     */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String reply;
        try {
            Request request = new Request(exchange);
            Route route = routes.get(request.host + request.path);
            if (route == null) {
                route = routes.get(request.path);
            }
            if (route == null) {
                throw new HttpError(404, "no route for " + request.path);
            }
            Object answer = route.answer(request);
            if (answer instanceof Bytes) {
                ((Bytes) answer).send(exchange);
                return;
            }
            reply = answer instanceof String ? (String) answer : gson.toJson(answer);
        } catch (HttpError e) {
            code = e.code;
            reply = e.getMessage();
        } catch (Exception e) {
            code = 500;
            reply = String.valueOf(e);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The envelope most of the app's services use: {"result": 1, "data": ...}.
     */
    public static Map<String, Object> ok(Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("result", 1);
        map.put("data", data);
        return map;
    }
}
