/*
 * Stand-in (not the real service): one small HTTP server on 127.0.0.1 that plays the PeldaDex
 * game server (PeldaDexServer) and the channel server (ChannelServer) for runs and tests. The
 * shipped settings point the SDKs at http://127.0.0.1:28380.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {

    public static final int PORT = 28380;

    /** What an endpoint is handed: the query and form fields in params, the raw body in body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final String body;

        Request(String method, String path, Map<String, String> params, String body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
        }
    }

    /** Answers a request with the response body (HTTP 200). */
    public interface Endpoint {
        String handle(Request request) throws Exception;
    }

    /** Thrown by an endpoint to answer with another HTTP status. */
    public static final class Status extends RuntimeException {
        final int code;

        public Status(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    private static final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
    private static HttpServer server;

    private StandInServer() {
    }

    public static void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    /** Starts the server with fresh state; a running server is restarted. */
    public static synchronized void start() throws IOException {
        stop();
        routes.clear();
        PeldaDexServer.register();
        ChannelServer.register();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", StandInServer::serve);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String body = read(exchange.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body, params);
            }
            String path = exchange.getRequestURI().getPath();
            Endpoint endpoint = routes.get(path);
            if (endpoint == null) {
                throw new Status(404);
            }
            answer = endpoint.handle(new Request(exchange.getRequestMethod(), path, params, body));
        } catch (Status e) {
            status = e.code;
            answer = "";
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = String.valueOf(e);
        }
        byte[] bytes = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
