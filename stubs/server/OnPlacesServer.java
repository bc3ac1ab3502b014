package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/*
 * Stand-in for the OnPlaces backend, which can't be had here, and for the outside services that the app and RunTest
 * call (Google Places, and the paths that later areas add). One small program on the JDK's HTTP server: data in
 * memory, seeded from the JSON files beside it; each area of the API (a class of this package) adds its routes.
 * Run it with `java server.OnPlacesServer [port]`; it listens on localhost, port 8089 by default.
 */
public class OnPlacesServer {

    public static final int PORT = Integer.getInteger("onplaces.port", 8089);

    private static OnPlacesServer running;

    /* The art of the seed data ({server}images/<name>): a blank 1x1 PNG. */
    private static final byte[] IMAGE = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

    final Gson gson = new Gson();
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final List<String> seeds = new ArrayList<>();
    private final Map<String, JsonArray> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    private final List<byte[]> photos = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("OnPlaces stand-in server on http://localhost:" + running.http.getAddress().getPort() + "/");
    }

    /* Starts the server once in this JVM (tests share it); later calls hand back the one running. */
    public static synchronized OnPlacesServer start(int port) throws IOException {
        if (running == null) {
            running = new OnPlacesServer(port);
        }
        return running;
    }

    public static OnPlacesServer start() throws IOException {
        return start(PORT);
    }

    /* Test classes of the app (in Robolectric's class loader) and plain ones each start their own: stop it after a class. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            ((java.util.concurrent.ExecutorService) running.http.getExecutor()).shutdownNow();
            running = null;
        }
    }

    private OnPlacesServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        route("GET", "photos/{}", r -> photos.get(r.id(1)));
        route("GET", "images/{}", r -> IMAGE);
        Users.register(this);
        GooglePlaces.register(this);
        Places.register(this);
        Feed.register(this);
        Suggestions.register(this);
        Settings.register(this);
        People.register(this);
        Notifications.register(this);
        Opportunities.register(this);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /* Back to the seed data, as it was at the start. */
    public synchronized void reset() {
        tables.clear();
        lastIds.clear();
        for (String seed : seeds) {
            read(seed);
        }
    }

    /* Seeds the tables from a JSON file of this package: {"table": [rows...], ...}; "{server}" is this server's address. */
    synchronized void load(String seed) {
        seeds.add(seed);
        read(seed);
    }

    private void read(String seed) {
        String text;
        try (InputStream in = OnPlacesServer.class.getResourceAsStream(seed)) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(seed, e);
        }
        JsonObject data = JsonParser.parseString(text.replace("{server}", url(""))).getAsJsonObject();
        for (Map.Entry<String, JsonElement> table : data.entrySet()) {
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                insert(table.getKey(), row.getAsJsonObject().deepCopy());
            }
        }
    }

    public synchronized JsonArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JsonArray());
    }

    /* Adds a row; a row without an id gets the next one of its table. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        int last = lastIds.getOrDefault(table, 0);
        if (row.has("id") && row.get("id").isJsonPrimitive() && row.getAsJsonPrimitive("id").isNumber()) {
            lastIds.put(table, Math.max(last, row.get("id").getAsInt()));
        } else if (!row.has("id")) {
            row.addProperty("id", last + 1);
            lastIds.put(table, last + 1);
        }
        table(table).add(row);
        return row;
    }

    public synchronized JsonObject find(String table, int id) {
        for (JsonElement row : table(table)) {
            if (row.getAsJsonObject().get("id").getAsInt() == id) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /* Keeps an uploaded image; answers its address, as postImage's callers read it ({"photoUrl": ...}). */
    public synchronized JsonObject photo(byte[] image) {
        photos.add(image);
        JsonObject answer = new JsonObject();
        answer.addProperty("photoUrl", url("photos/" + (photos.size() - 1)));
        return answer;
    }

    /* Helpers of the areas: the API's dates, a number of a row (0 when absent), a one-key answer, a text without case
       or accents, the metres between two positions. */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    static String now() {
        return DATE.format(Instant.now());
    }

    static int num(JsonElement row, String key) {
        JsonElement value = row.getAsJsonObject().get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsInt() : 0;
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.add(key, value);
        return answer;
    }

    static String plain(String text) {
        return Normalizer.normalize(text == null ? "" : text.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    static double meters(double lat, double lng, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat) / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    public String url(String path) {
        return "http://localhost:" + http.getAddress().getPort() + "/" + path;
    }

    /* A route: method and path, "{}" standing for one segment (read with Request.id/seg). Of two routes that both
       match, the one with fewer "{}" answers (place/foursquare before place/{}), whichever area came first. */
    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path.split("/"), handler));
        routes.sort(Comparator.comparingInt(r -> Collections.frequency(Arrays.asList(r.path), "{}")));
    }

    interface Handler {
        Object answer(Request request) throws Exception;
    }

    private static class Route {
        final String method;
        final String[] path;
        final Handler handler;

        Route(String method, String[] path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }

        boolean matches(String method, String[] segments) {
            if (!this.method.equals(method) || path.length != segments.length) {
                return false;
            }
            for (int i = 0; i < path.length; i++) {
                if (!path[i].equals("{}") && !path[i].equals(segments[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    /* A refused request: the app shows its message to the user. */
    static class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=UTF-8";
        try {
            Request request = new Request(this, exchange);
            Route route = null;
            for (Route r : routes) {
                if (r.matches(request.method, request.segments)) {
                    route = r;
                    break;
                }
            }
            if (route == null) {
                throw new Refused(404, "Recurso não encontrado.");
            }
            Object answer;
            synchronized (this) {
                answer = route.handler.answer(request);
            }
            if (answer instanceof Streamed) {
                ((Streamed) answer).stream(exchange);
                return;
            }
            if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = "image/jpeg";
            } else if (answer instanceof String) {
                body = ((String) answer).getBytes(StandardCharsets.UTF_8);
            } else {
                body = gson.toJson(answer == null ? new JsonObject() : answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refused e) {
            status = e.status;
            body = message(e.getMessage());
        } catch (Exception e) {
            status = 500;
            body = message("Erro no servidor: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // Tests stop and start the server between classes: no connection is kept for the next request.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] message(String text) {
        JsonObject error = new JsonObject();
        error.addProperty("message", text);
        return error.toString().getBytes(StandardCharsets.UTF_8);
    }

    /* An answer that keeps the connection open and writes as things happen (the chat socket). */
    interface Streamed {
        void stream(HttpExchange exchange) throws IOException;
    }

    /* One request: its path segments, query, JSON body or uploaded file, and the user of its token. */
    static class Request {
        final OnPlacesServer server;
        final String method;
        final String[] segments;
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] content;
        final String contentType;
        final String token;

        Request(OnPlacesServer server, HttpExchange exchange) throws IOException {
            this.server = server;
            method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
            segments = path.split("/");
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    }
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(bytes);
            content = bytes.toByteArray();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
        }

        /* Query values come as the app sends them, not encoded: a bad escape is kept as it is. */
        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return text;
            }
        }

        String seg(int i) {
            return segments[i];
        }

        int id(int i) throws Refused {
            try {
                return Integer.parseInt(segments[i]);
            } catch (NumberFormatException e) {
                throw new Refused(400, "Identificador inválido: " + segments[i]);
            }
        }

        /* The user whose token came with the request. */
        JsonObject user() throws Refused {
            for (JsonElement row : server.table("users")) {
                JsonElement rowToken = row.getAsJsonObject().get("access_token");
                if (token != null && rowToken != null && token.equals(rowToken.getAsString())) {
                    return row.getAsJsonObject();
                }
            }
            throw new Refused(401, "Sessão expirada, entre novamente.");
        }

        String q(String name) {
            return query.get(name);
        }

        double number(String name) throws Refused {
            try {
                return Double.parseDouble(query.get(name));
            } catch (NullPointerException | NumberFormatException e) {
                throw new Refused(400, "Parâmetro inválido: " + name);
            }
        }

        JsonObject body() throws Refused {
            try {
                return JsonParser.parseString(new String(content, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Refused(400, "Requisição inválida.");
            }
        }

        /* The bytes of the file of a multipart/form-data upload. */
        byte[] file() throws Refused {
            int b = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (b < 0) {
                throw new Refused(400, "Arquivo não enviado.");
            }
            byte[] boundary = ("--" + contentType.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(content, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            int end = indexOf(content, boundary, Math.max(start, 0));
            if (start < 0 || end < 0) {
                throw new Refused(400, "Arquivo não enviado.");
            }
            byte[] file = new byte[end - 2 - (start + 4)];
            System.arraycopy(content, start + 4, file, 0, file.length);
            return file;
        }

        private static int indexOf(byte[] data, byte[] part, int from) {
            outer:
            for (int i = from; i <= data.length - part.length; i++) {
                for (int j = 0; j < part.length; j++) {
                    if (data[i + j] != part[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
