// Backend stand-in for the app's server: HTTP on 127.0.0.1, the response envelope, form/multipart/JSON parsing.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves every endpoint of the app's main server and of its partner server on one port. The state
 * and the answers live in {@link Backend}; this class only speaks HTTP. Uploaded files are kept in
 * a temp folder and served back under /files/. The app's UDP reports are printed.
 */
public final class BackendServer {

    // Body status codes, the numbers of com.obvalin.appdata.Codes.StatusCode.
    static final int OK = 200;
    static final int AVAILABILITY_STATUS_CHANGED = 210;
    static final int PICK_UP_INCOMPLETE = 211;
    static final int TASK_DELETED = 212;
    static final int PARAMETER_MISSING = 400;
    static final int INVALID_ACCESS_TOKEN = 401;
    static final int SHOW_ERROR_MESSAGE = 422;

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final DatagramSocket udp;
    private final File uploads;
    private final Backend backend;
    private int fileCount;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        uploads = Files.createTempDirectory("backend-files").toFile();
        backend = new Backend(new File("stubs/server/seed.json"), baseUrl());
        http.createContext("/", this::exchange);
        http.setExecutor(executor);
        http.start();
        udp = openReportSocket();
        if (udp != null) {
            Thread reports = new Thread(this::receiveReports, "udp-reports");
            reports.setDaemon(true);
            reports.start();
        }
    }

    /** Starts the server on the given port (0 = a free one) with stubs/server/seed.json. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    /** The value for the app's manual server setting, ending with "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public Backend backend() {
        return backend;
    }

    public void stop() {
        http.stop(0);
        if (udp != null) {
            udp.close();
        }
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(Integer.parseInt(args.length > 0 ? args[0] : "0"));
        System.out.println("Backend stand-in listening on " + server.baseUrl());
        Thread.currentThread().join();
    }

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                File file = new File(uploads, new File(path.substring(7)).getName());
                if (file.isFile()) {
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Request request = parse(exchange);
            Reply reply;
            try {
                reply = backend.handle(path, request);
            } catch (Fail fail) {
                reply = new Reply(fail.status, fail.getMessage(), fail.data);
            }
            if (reply == null) {
                reply = new Reply(404, "No such endpoint: " + path, null);
                sendJson(exchange, 404, reply.toJson());
            } else if (reply.html != null) {
                send(exchange, 200, "text/html; charset=utf-8", reply.html.getBytes(StandardCharsets.UTF_8));
            } else {
                sendJson(exchange, 200, reply.toJson());
            }
            System.out.println(exchange.getRequestMethod() + " " + path + " -> " + reply.status);
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(exchange, 500, new Reply(500, "Server error: " + e, null).toJson());
        } finally {
            exchange.close();
        }
    }

    private static void sendJson(HttpExchange exchange, int code, JsonObject body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, request.fields);
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
        } else if (type.startsWith("application/json")) {
            // A JSON object's members become fields; arrays and objects keep their JSON text.
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                request.fields.put(entry.getKey(), entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString());
            }
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), request.fields);
        }
        return request;
    }

    private static void parseForm(String text, Map<String, String> fields) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * Text parts become fields; a part with a filename is saved under uploads and its field holds
     * the file's URL.
     */
    private void parseMultipart(byte[] body, String boundary, Request request) throws IOException {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 2 <= body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart += 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (name != null && filename != null) {
                String stored = save(filename, content);
                request.fields.put(name, baseUrl() + "files/" + stored);
                request.files.put(name, new File(uploads, stored));
            } else if (name != null) {
                request.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private synchronized String save(String filename, byte[] content) throws IOException {
        String safe = new File(filename).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        String stored = (++fileCount) + "-" + (safe.isEmpty() ? "upload" : safe);
        Files.write(new File(uploads, stored).toPath(), content);
        return stored;
    }

    private static String attribute(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(key + "=")) {
                    return piece.substring(key.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The app sends its UDP reports to port 8015; a port already taken is skipped. */
    private static DatagramSocket openReportSocket() {
        try {
            return new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8015));
        } catch (IOException e) {
            System.out.println("UDP reports not received: port 8015 is taken");
            return null;
        }
    }

    private void receiveReports() {
        byte[] buffer = new byte[65536];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                System.out.println("UDP report: " + new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One request: form, multipart text and JSON fields by name; uploaded files by part name. */
    static final class Request {
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, File> files = new LinkedHashMap<>();

        String get(String key) {
            String value = fields.get(key);
            return value == null ? "" : value.trim();
        }

        String require(String key) {
            String value = get(key);
            if (value.isEmpty()) {
                throw new Fail(PARAMETER_MISSING, "Parameter missing: " + key);
            }
            return value;
        }

        int integer(String key) {
            String value = require(key);
            try {
                return (int) Double.parseDouble(value);
            } catch (NumberFormatException e) {
                throw new Fail(PARAMETER_MISSING, "Not a number: " + key + "=" + value);
            }
        }

        int integer(String key, int fallback) {
            return get(key).isEmpty() ? fallback : integer(key);
        }
    }

    /** The envelope the app reads: status, message, data, plus length or app_id where set. */
    static final class Reply {
        final int status;
        final String message;
        final JsonElement data;
        final JsonObject extra = new JsonObject();
        String html;

        Reply(int status, String message, JsonElement data) {
            this.status = status;
            this.message = message;
            this.data = data;
        }

        static Reply ok(String message, JsonElement data) {
            return new Reply(OK, message, data == null ? new JsonObject() : data);
        }

        static Reply page(String html) {
            Reply reply = new Reply(OK, "", null);
            reply.html = html;
            return reply;
        }

        Reply with(String key, Object value) {
            extra.add(key, GSON.toJsonTree(value));
            return this;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("status", status);
            json.addProperty("message", message);
            json.add("data", data);
            for (Map.Entry<String, JsonElement> entry : extra.entrySet()) {
                json.add(entry.getKey(), entry.getValue());
            }
            return json;
        }
    }

    /** Ends a request with a body status other than 200. */
    static final class Fail extends RuntimeException {
        final int status;
        final JsonElement data;

        Fail(int status, String message) {
            this(status, message, null);
        }

        Fail(int status, String message, JsonElement data) {
            super(message);
            this.status = status;
            this.data = data;
        }
    }
}
