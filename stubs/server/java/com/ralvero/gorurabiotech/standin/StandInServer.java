/*
 * Stand-in for the app's server, which cannot be had. Own code on the JDK's HTTP server and Gson,
 * listening on 127.0.0.1 at the port of the system property "gorura.port" (8089 by default), the
 * same setting ClassGlobal.Base_Url reads. It holds the master data of stubs/server/data.json
 * (property "gorura.data" names another file) and keeps what the app posts in memory.
 * Each route group registers its paths with on(); answers are the {status, message, result}
 * envelope unless a caller reads another shape. Files under /uploads/ are the uploaded ones, or a
 * plain solid-colour PNG for the images the master data names.
 * Run alone: main(); in a test: start(0), then port() and stop().
 */
package com.ralvero.gorurabiotech.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

public class StandInServer {

    /** A group of paths, kept in its own file, with the state it keeps. */
    public interface Routes {
        void register(StandInServer s);
    }

    /** Answers one request with the object to send as JSON. */
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    /** One uploaded file part. */
    public static class Upload {
        public String fileName;
        public byte[] data;
    }

    /** The path and the fields and files of a request, from its query, form or multipart body. */
    public static class Request {
        public String path;
        public final Map<String, String> fields = new HashMap<>();
        public final Map<String, Upload> files = new HashMap<>();

        /** The field's value, or "" when it was not sent. */
        public String field(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }
    }

    public static final int PAGE_SIZE = 15;
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** The master data of data.json, one key per kind (users, vehicleTypes, states, ...). */
    public final JsonObject data;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final List<Routes> routes = new ArrayList<>();
    private final Path uploadDir;
    private HttpServer http;
    private int uploadCount;

    private StandInServer() throws IOException {
        Path file = Paths.get(System.getProperty("gorura.data", "stubs/server/data.json"));
        data = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        uploadDir = Files.createTempDirectory("standin-uploads");
        // Each route group file is listed here once, e.g. new FarmerRoutes().
        for (Routes group : new Routes[]{new AttendanceRoutes(), new FarmerRoutes(), new DealerRoutes(),
                new OfficeRoutes(), new CatalogRoutes()}) {
            routes.add(group);
            group.register(this);
        }
    }

    /** Starts the stand-in on that port of 127.0.0.1 (0: any free port, see port()). */
    public static StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer();
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.http.createContext("/", s::exchange);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(Integer.parseInt(System.getProperty("gorura.port", "8089")));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stand-in server on http://127.0.0.1:" + s.port() + "/ (uploads in " + s.uploadDir + ")");
        Thread.currentThread().join();
    }

    /** Stops listening and deletes the uploaded files. */
    public void stop() {
        http.stop(0);
        try (Stream<Path> files = Files.walk(uploadDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** The registered route group of that class, for tests that look at what was posted. */
    public <T extends Routes> T routes(Class<T> type) {
        for (Routes group : routes) {
            if (type.isInstance(group)) return type.cast(group);
        }
        return null;
    }

    // ---------------------------------------------------------------- answers

    public static Map<String, Object> ok(String message, Object result) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("status", true);
        envelope.put("message", message);
        envelope.put("result", result);
        return envelope;
    }

    public static Map<String, Object> fail(String message) {
        Map<String, Object> envelope = ok(message, null);
        envelope.put("status", false);
        return envelope;
    }

    /** The data.json list under that key, as objects. */
    public List<JsonObject> list(String key) {
        List<JsonObject> items = new ArrayList<>();
        if (data.has(key)) {
            for (JsonElement e : data.getAsJsonArray(key)) items.add(e.getAsJsonObject());
        }
        return items;
    }

    /** The data.json object whose field has that value, or null. */
    public JsonObject find(String key, String field, String value) {
        for (JsonObject item : list(key)) {
            if (item.has(field) && item.get(field).getAsString().equals(value)) return item;
        }
        return null;
    }

    /** The user of data.json with that user_id, or null. */
    public JsonObject user(String userId) {
        return find("users", "user_id", userId);
    }

    /** The page of PAGE_SIZE items that starts at the request's "startLimit" offset. */
    public static <T> List<T> page(List<T> items, Request r) {
        int start = r.field("startLimit").isEmpty() ? 0 : Integer.parseInt(r.field("startLimit"));
        return new ArrayList<>(items.subList(Math.min(start, items.size()), Math.min(start + PAGE_SIZE, items.size())));
    }

    /** The items one of whose named fields contains the text, ignoring case; all for an empty text. */
    public static List<JsonObject> search(List<JsonObject> items, String text, String... fieldNames) {
        List<JsonObject> found = new ArrayList<>();
        String needle = text.trim().toLowerCase(Locale.ROOT);
        for (JsonObject item : items) {
            for (String name : fieldNames) {
                if (item.has(name) && item.get(name).getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                    found.add(item);
                    break;
                }
            }
        }
        return found;
    }

    /** Keeps the uploaded file under folder and returns its path below IMAGE_URL, or "" for none. */
    public synchronized String saveUpload(Upload upload, String folder) throws IOException {
        if (upload == null) return "";
        String name = folder + "/" + (++uploadCount) + "_" + upload.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        Path file = uploadDir.resolve(name);
        Files.createDirectories(file.getParent());
        Files.write(file, upload.data);
        return name;
    }

    public static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("uploads/")) {
                serveFile(ex, path.substring("uploads/".length()));
                return;
            }
            Handler handler = handlers.get(path);
            if (handler == null) {
                send(ex, 404, "application/json", GSON.toJson(fail("Unknown path " + path)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request r = parse(ex);
            r.path = path;
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(handler.handle(r)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", GSON.toJson(fail("Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** An uploaded file as it was sent; an image that no one uploaded is a solid-colour PNG. */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        name = URLDecoder.decode(name, "UTF-8");
        Path file = uploadDir.resolve(name).normalize();
        if (file.startsWith(uploadDir) && Files.isRegularFile(file)) {
            String type = URLConnection.guessContentTypeFromName(name);
            send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
        } else if (name.matches("(?i).+\\.(png|jpe?g|gif|webp)")) {
            send(ex, 200, "image/png", placeholderPng(name));
        } else {
            send(ex, 404, "text/plain", ("No file " + name).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A 64x64 PNG of one colour, picked from the name so that different images look different. */
    private static byte[] placeholderPng(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) image.setRGB(x, y, colour.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Request parse(HttpExchange ex) throws IOException {
        Request r = new Request();
        if (ex.getRequestURI().getRawQuery() != null) parseForm(ex.getRequestURI().getRawQuery(), r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r);
        }
        return r;
    }

    private static void parseForm(String form, Request r) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            r.fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /**
     * Each part sits between "--boundary" lines: headers, an empty line, then its bytes. The body
     * is read as ISO-8859-1 so that each char is one byte and file bytes come back unchanged.
     */
    private static void parseMultipart(byte[] body, String boundary, Request r) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int partStart = start + delimiter.length();
            if (text.startsWith("--", partStart)) break;
            int end = text.indexOf("\r\n" + delimiter, partStart);
            if (end < 0) break;
            int headerEnd = text.indexOf("\r\n\r\n", partStart);
            String headers = text.substring(partStart, headerEnd);
            String content = text.substring(headerEnd + 4, end);
            String name = headers.replaceAll("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                Upload upload = new Upload();
                upload.fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                upload.data = content.getBytes(StandardCharsets.ISO_8859_1);
                r.files.put(name, upload);
            } else {
                r.fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            start = end + 2;
        }
    }
}
