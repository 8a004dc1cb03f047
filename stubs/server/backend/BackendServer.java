/*
 * Stand-in for the college's backend server, which can't be had. It answers the endpoints the app
 * calls under http://127.0.0.1:PORT/renwoxue with in-memory state seeded from /backend/seed.json:
 * sessions by cookie, verification codes "mailed" to its log and outbox, uploads stored and served
 * back under /renwoxue/files/. Plain JDK HttpServer plus Gson; the endpoints live in Api.
 */
package backend;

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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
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
    static final String CONTEXT = "/renwoxue";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;
    /** Served files by name: the generated images and video, and the uploads. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private int uploads;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext(CONTEXT, this::handle);
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) throw new IOException("/backend/seed.json is not on the classpath");
            api = new Api(this, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes any free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    /** The app's base URL, e.g. http://127.0.0.1:PORT/renwoxue. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + CONTEXT;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The mail stand-in's mailbox: every mail sent, as {to, subject, body}, oldest first. */
    public List<String[]> outbox() {
        synchronized (api) {
            return new ArrayList<>(api.outbox);
        }
    }

    /** The latest verification code mailed to the address, or null. */
    public String lastCodeFor(String email) {
        synchronized (api) {
            return api.lastCodeFor(email);
        }
    }

    /** Adds a course to the college's catalogue, as its staff would; it gets the next course id. */
    public void addCourse(String name) {
        synchronized (api) {
            api.addCourse(name);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    // ---- files ----

    /** Absolute URL of a served file. */
    String fileUrl(String name) {
        return baseUrl() + "/files/" + name;
    }

    /** A solid-colour PNG for an image name (the colour follows from the name) or a placeholder video. */
    void generate(String name) {
        if (files.containsKey(name)) return;
        if (name.endsWith(".mp4")) {
            byte[] video = new byte[4096];
            byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
            System.arraycopy(head, 0, video, 0, head.length);
            files.put(name, video);
            return;
        }
        BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.9f);
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.put(name, out.toByteArray());
    }

    /** Stores an upload and returns its file name; the extension follows the content. */
    synchronized String store(byte[] data) {
        String ext = data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' ? "png"
                : data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 ? "jpg"
                : data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' ? "gif" : "bin";
        String name = "upload" + (++uploads) + "." + ext;
        files.put(name, data);
        return name;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
            if (method.equals("GET") && path.startsWith("/files/")) {
                byte[] data = files.get(path.substring(7));
                if (data == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(path), data);
                return;
            }
            Api.Route route = api.routes.get(method + " " + path);
            if (route == null) {
                System.out.println("[backend] " + method + " " + path + " -> 404");
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = new Req(ex);
            Object result;
            synchronized (api) {
                try {
                    result = route.handle(req);
                } catch (ApiErr e) {
                    JsonObject err = new JsonObject();
                    err.addProperty("errcode", e.code);
                    err.addProperty("errmsg", e.getMessage());
                    result = err;
                }
            }
            System.out.println("[backend] " + method + " " + path + " -> "
                    + (result instanceof JsonObject && ((JsonObject) result).has("errcode") ? result : "200"));
            if (req.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", req.setCookie);
            if (result instanceof String)
                send(ex, 200, "text/html; charset=utf-8", ((String) result).getBytes(StandardCharsets.UTF_8));
            else
                send(ex, 200, "application/json; charset=utf-8", api.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String contentType(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".gif") ? "image/gif" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** An API error, answered with HTTP 200 as {"errcode":N,"errmsg":"..."}. */
    static final class ApiErr extends RuntimeException {
        final int code;

        ApiErr(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: query and form parameters, the uploaded file, the session cookie. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final String sessionId;
        byte[] file;
        String setCookie;

        Req(HttpExchange ex) throws IOException {
            parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (ex.getRequestMethod().equals("POST")) {
                byte[] body = readAll(ex.getRequestBody());
                if (type != null && type.startsWith("multipart/form-data")) parseMultipart(type, body);
                else parseForm(new String(body, StandardCharsets.UTF_8));
            }
            String id = null;
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            if (cookies != null) {
                for (String cookie : cookies) {
                    for (String part : cookie.split(";")) {
                        part = part.trim();
                        if (part.startsWith("SESSIONID=")) id = part.substring(10);
                    }
                }
            }
            sessionId = id;
        }

        private void parseForm(String form) throws IOException {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) continue;
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** Splits the body on the boundary; ISO-8859-1 keeps the bytes of the file part intact. */
        private void parseMultipart(String type, byte[] body) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) continue;
                String head = part.substring(0, headEnd);
                String content = part.substring(headEnd + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                int n = head.indexOf("name=\"");
                if (n < 0) continue;
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) {
                    if (name.equals("file")) file = bytes;
                } else {
                    params.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
