/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on the JDK's HttpServer
 * that answers only the calls the app makes, computing each answer from data.json beside it and
 * from the request. Tests and the start command run it in their own JVM.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class StubServer {

    /** What a route computes from a request: an answer, or a refusal with a status and message. */
    public interface Route {
        Object answer(Request request) throws Refused;
    }

    public static final class Request {
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final JsonObject body;
        public final String token;
        /** The app's content language ("ar", "en", "fr"), "" for none. */
        public final String language;
        /** The zone the app's times are given in, UTC for none. */
        public final ZoneId zone;

        Request(HttpExchange exchange) throws IOException {
            path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] parts = pair.split("=", 2);
                    query.put(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
                }
            }
            JsonElement parsed = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            token = auth == null ? "" : auth.replace("Bearer ", "");
            String language = exchange.getRequestHeaders().getFirst("Accept-Language");
            this.language = language == null ? "" : language;
            String zone = exchange.getRequestHeaders().getFirst("Time-Zone");
            this.zone = zone == null ? ZoneOffset.UTC : TimeZone.getTimeZone(zone).toZoneId();
        }

        /** The last part of the path, such as the id in /players/7. */
        public String lastSegment() {
            return path.substring(path.lastIndexOf('/') + 1);
        }

        public String bodyString(String key) {
            return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
        }

        private static String decode(String text) {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        }
    }

    public static final class Refused extends Exception {
        final int status;

        public Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public final JsonObject data;
    private final HttpServer http;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Gson gson = new Gson();

    private StubServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts the server on the port, 0 for a free one. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        AuthRoutes.register(server);
        ContentRoutes.register(server);
        SearchRoutes.register(server);
        TeamRoutes.register(server);
        AdsRoutes.register(server);
        server.http.start();
        return server;
    }

    /** The base URL the app's base_url setting takes. */
    public String url() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a route for "METHOD /path"; a path ending in "/*" takes any last segment. */
    public void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    /** The key of a name in the language ("nameFr" for "fr"), "" for none. */
    private static String nameKey(String language) {
        return language.isEmpty() ? "" : "name" + language.substring(0, 1).toUpperCase(Locale.ROOT) + language.substring(1);
    }

    /** Gives each name the data holds under the key (see nameKey) in that language. */
    private static void localize(JsonElement element, String key) {
        if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(item -> localize(item, key));
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("name") && object.has(key)) {
                object.add("name", object.get(key));
            }
            object.entrySet().forEach(entry -> localize(entry.getValue(), key));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String key = exchange.getRequestMethod() + " " + path;
        Route route = routes.get(key);
        if (route == null) {
            route = routes.get(key.substring(0, key.lastIndexOf('/')) + "/*");
        }
        int status = 200;
        Object answer;
        try {
            if (route == null) {
                throw new Refused(404, "Not found: " + key);
            }
            Request request = new Request(exchange);
            synchronized (data) {
                answer = route.answer(request);
                if (!(answer instanceof byte[])) {
                    answer = gson.toJsonTree(answer).deepCopy();
                    localize((JsonElement) answer, nameKey(request.language));
                }
            }
        } catch (Refused refused) {
            status = refused.status;
            JsonObject error = new JsonObject();
            error.addProperty("message", refused.getMessage());
            answer = error;
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
