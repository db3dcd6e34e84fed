/*
 * Backend STAND-IN for the app com.wellefen.backtc - NOT the real backend, which is not available.
 * It plays, on 127.0.0.1, the hosts the app talks to (map them with stubs/hosts through
 * -Djdk.net.hosts.file): the API server (api.backtc.example, /back/** and /user/**, plus the
 * notice/privacy/utilization pages), the image upload server (img.upload-server.example
 * /kdsSaveImage.php), the image thumbnail hosts (contents.media-cdn.example and
 * contents.recipe-images.example /vh.php), the Fusion Tables query (https://www.googleapis.com
 * /fusiontables/v2/query), the share page host (share.example) and placeholder images
 * (img.backtc.example). Its state is seeded from stubs/backend/data.json (system property
 * "backend.data") and changed by posts; every answer is computed from that state.
 *
 * HTTP on port 80, HTTPS on 443 with stubs/backend/keystore.p12 (property "backend.keystore",
 * password "changeit"; ports can be moved with "backend.httpPort" / "backend.httpsPort").
 * Tests call ensureStarted(); "java backend.BackendServer" runs it alone. Any request to
 * /__backend/reset reseeds the state from the data file (for tests). Unknown paths answer 404.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    private static final String JSON = "application/json;charset=UTF-8";
    private static final String HTML = "text/html;charset=UTF-8";

    private static boolean started;
    private static volatile Api api;
    /** Uploaded files by path, e.g. "/upload/backtc_profile/1.png". */
    private static final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    private static final Map<String, byte[]> placeholders = new ConcurrentHashMap<String, byte[]>();
    private static final AtomicInteger uploadSeq = new AtomicInteger();

    private BackendServer() {
    }

    /**
     * Starts the server once per class loader, on daemon threads. When the ports are already held
     * (e.g. by an instance loaded by another class loader in this JVM) it only logs.
     */
    public static synchronized void ensureStarted() {
        if (started) return;
        started = true;
        // The JDK server's dispatcher thread inherits daemon status from the thread calling start().
        Thread t = new Thread(BackendServer::start, "backend-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the server alone; its dispatcher threads are not daemons, so it keeps running. */
    public static void main(String[] args) {
        synchronized (BackendServer.class) {
            started = true;
        }
        start();
        log("running; stop with Ctrl-C");
    }

    private static void log(String line) {
        System.err.println("[backend] " + line);
    }

    private static void start() {
        String data = System.getProperty("backend.data", "stubs/backend/data.json");
        try {
            api = new Api(data);
        } catch (Exception e) {
            log("cannot read data file " + data + ": " + e);
            return;
        }
        HttpHandler handler = BackendServer::handle;
        ThreadFactory daemons = r -> {
            Thread t = new Thread(r, "backend-worker");
            t.setDaemon(true);
            return t;
        };
        InetAddress loopback = InetAddress.getLoopbackAddress();
        int httpPort = Integer.getInteger("backend.httpPort", 80);
        int httpsPort = Integer.getInteger("backend.httpsPort", 443);
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
            http.createContext("/", handler);
            http.setExecutor(Executors.newCachedThreadPool(daemons));
            http.start();
            log("HTTP on 127.0.0.1:" + httpPort + ", data " + data);
        } catch (IOException e) {
            log("HTTP port " + httpPort + " not bound (held by an earlier instance?): " + e);
        }
        try {
            char[] pass = System.getProperty("backend.keystorePassword", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(System.getProperty("backend.keystore", "stubs/backend/keystore.p12"));
            try {
                ks.load(in, pass);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            // The JDK's TLS classes read the EC parameters of the first provider once, on first
            // use; under Robolectric that is Conscrypt, which rejects the binary curves and leaves
            // them broken. So they are loaded here with the JDK's own providers.
            Provider conscrypt = Security.getProvider("Conscrypt");
            Security.removeProvider("Conscrypt");
            try {
                ssl.createSSLEngine();
            } finally {
                if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
            }
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", handler);
            https.setExecutor(Executors.newCachedThreadPool(daemons));
            https.start();
            log("HTTPS on 127.0.0.1:" + httpsPort);
        } catch (Exception e) {
            log("HTTPS port " + httpsPort + " not started (held by an earlier instance?): " + e);
        }
    }

    /** One answer: status, content type and body. */
    private static final class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Res json(int status, JsonElement json) {
            return new Res(status, JSON, Api.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Res html(String page) {
            return page == null ? notFound() : new Res(200, HTML, page.getBytes(StandardCharsets.UTF_8));
        }

        static Res notFound() {
            return json(404, Api.err("404", "Not Found"));
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
        URI uri = ex.getRequestURI();
        Res res;
        try {
            res = route(ex, host, uri, Web.readAll(ex.getRequestBody()));
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.json(500, Api.err("500", "서버 오류: " + e));
        }
        log(ex.getRequestMethod() + " " + (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://")
                + host + uri + " -> " + res.status);
        ex.getResponseHeaders().set("Content-Type", res.type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(res.status, head || res.body.length == 0 ? -1 : res.body.length);
        OutputStream out = ex.getResponseBody();
        if (!head) out.write(res.body);
        out.close();
    }

    private static Res route(HttpExchange ex, String host, URI uri, byte[] body) throws IOException {
        List<String> seg = new ArrayList<String>();
        String raw = uri.getRawPath() == null ? "" : uri.getRawPath();
        if (uri.getScheme() == null && uri.getRawAuthority() != null) { // "//back/x" parses as authority "back"
            raw = uri.getRawAuthority() + raw;
        }
        raw = raw.replaceFirst("^/+", "");
        for (String s : raw.split("/", -1)) seg.add(Web.decodeSegment(s));
        String path = raw.isEmpty() ? "" : Web.decodeSegment(raw);
        Map<String, String> query = Web.query(uri.getRawQuery());

        if (seg.get(0).equals("back") || seg.get(0).equals("user")) {
            JsonObject req = new JsonObject();
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) {
                try {
                    JsonElement e = Api.GSON.fromJson(text, JsonElement.class);
                    req = e != null && e.isJsonObject() ? e.getAsJsonObject() : req;
                } catch (RuntimeException e) {
                    return Res.json(200, Api.err("400", "잘못된 JSON 입니다."));
                }
            }
            JsonObject answer = api.call(seg, req);
            return answer == null ? Res.notFound() : Res.json(200, answer);
        } else if (path.equals("kdsSaveImage.php")) {
            return upload(host, ex.getRequestHeaders().getFirst("Content-Type"), body);
        } else if (path.equals("vh.php")) {
            String url = query.get("url");
            byte[] img = url == null ? null : uploads.get(url.replaceFirst("^[a-zA-Z]+://[^/]*", ""));
            return img == null ? Res.notFound() : new Res(200, Web.imageType(img), img);
        } else if (path.equals("fusiontables/v2/query")) {
            JsonObject answer = api.fusion(query.get("sql"));
            return answer != null ? Res.json(200, answer)
                    : Res.json(400, Api.GSON.fromJson("{\"error\":{\"code\":400,\"message\":\"Required parameter: sql\"}}", JsonObject.class));
        } else if (path.equals("notice.html") || path.equals("privacy.html") || path.equals("utilization.html")) {
            return Res.html(api.page(path.substring(0, path.length() - 5)));
        } else if (path.equals("back.html")) {
            return Res.html(query.get("vod") == null ? null : api.sharePage(query.get("vod")));
        } else if (path.equals("__backend/reset")) { // for tests: reseed from the data file
            api.reload();
            uploads.clear();
            return Res.json(200, Api.ok(null));
        }
        byte[] up = uploads.get("/" + path);
        if (up != null) return new Res(200, Web.imageType(up), up);
        if (host.startsWith("img.") && path.toLowerCase(Locale.ROOT).matches(".+\\.(png|jpe?g|gif)")) {
            byte[] png = placeholders.get(path);
            if (png == null) {
                int h = path.hashCode();
                png = Web.solidPng(64, 0x404040 + (h & 0x7f7f7f));
                placeholders.put(path, png);
            }
            return new Res(200, "image/png", png);
        }
        return Res.notFound();
    }

    /** The image server: stores the "uploadfile" part and answers its URL as BODY.thumbnailImg. */
    private static Res upload(String host, String contentType, byte[] body) {
        Map<String, Web.Part> parts = Web.multipart(body, contentType);
        Web.Part file = parts.get("uploadfile");
        if (file == null || file.data.length == 0) {
            return Res.json(200, Api.obj("HEAD", Api.obj("CODE", "9001", "MESSAGE", "uploadfile 이 없습니다.")));
        }
        String service = parts.containsKey("service")
                ? new String(parts.get("service").data, StandardCharsets.UTF_8).trim().replaceAll("[^A-Za-z0-9_-]", "_") : "";
        Matcher m = Pattern.compile("(?i)\\.(png|jpe?g|gif)").matcher(file.fileName == null ? "" : file.fileName);
        String type = Web.imageType(file.data);
        String ext = m.find() ? m.group().toLowerCase(Locale.ROOT) : type.startsWith("image/") ? "." + type.substring(6) : ".bin";
        String path = "/upload/" + (service.isEmpty() ? "etc" : service) + "/" + uploadSeq.incrementAndGet() + ext;
        uploads.put(path, file.data);
        String url = "http://" + (host.isEmpty() ? "img.upload-server.example" : host) + path;
        return Res.json(200, Api.obj("HEAD", Api.obj("CODE", "0000", "MESSAGE", "OK"),
                "BODY", Api.obj("thumbnailImg", url, "fileName", file.fileName, "size", file.data.length)));
    }
}
