package com.fenvilio.xgm.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's back end for tests and local runs: a small server on the JDK's HTTP server at
 * 127.0.0.1:8711 (the address in the app's strings), with an in-memory store loaded from
 * seed.json at every start. It answers the REST API the app calls (see the *Api classes, one per
 * area) and serves pictures at /images/&lt;name&gt; (also /thumbnail and ?width= forms, which give
 * the stored bytes).
 *
 * Rules kept for every answer: success is {"status":"success","data":...}; business refusals are
 * HTTP 200 with {"status":"error","code":n,"message":...}; a missing or unknown token where a user
 * is needed is 401; multipart uploads are always answered with exactly 200.
 */
public final class StubServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 8711;
    public static final String BASE_URL = "http://" + HOST + ":" + PORT;

    private static final String CONTROL = "_stub";

    private static HttpServer server;
    private static ExecutorService executor;
    private static volatile Store store;
    private static Router router;

    private StubServer() {
    }

    /** Starts the server with a fresh store from the seed; does nothing when it already runs. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        Store fresh = Store.fromSeed();
        Router r = routes();
        HttpServer http = bind();
        ExecutorService pool = Executors.newFixedThreadPool(8, new ThreadFactory() {
            private int n;

            @Override
            public synchronized Thread newThread(Runnable task) {
                Thread t = new Thread(task, "xgm-stub-" + (++n));
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        store = fresh;
        router = r;
        http.start();
        server = http;
        executor = pool;
        System.out.println("[xgm stub] listening on " + BASE_URL);
    }

    /** Stops the server (and forgets its store); does nothing when it is not running. */
    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
        store = null;
        System.out.println("[xgm stub] stopped");
    }

    /** The running server's store, for tests that want to look at or change the data. */
    public static Store store() {
        return store;
    }

    /** The verification code the SMS stand-in last "sent" to the phone, or null. */
    public static String smsCode(String phone) {
        Store st = store;
        return st == null ? null : st.sms().codeFor(phone);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("[xgm stub] seed users: 13800000001..13800000006, password 123456");
        Thread.currentThread().join();
    }

    /** Every area of the API; add an area here and keep its endpoints in its own class. */
    static Router routes() {
        Router r = new Router();
        UsersApi.register(r);
        SchoolsApi.register(r);
        ActivitiesApi.register(r);
        CommentsApi.register(r);
        TicketsApi.register(r);
        VotesApi.register(r);
        LotteriesApi.register(r);
        SignsApi.register(r);
        CommunitiesApi.register(r);
        LettersApi.register(r);
        BazaarApi.register(r);
        return r;
    }

    /**
     * Binds the port. A stub server of an earlier test sandbox in this same JVM (another class
     * loader, so invisible to the fields above) is asked to let go of the port first.
     */
    private static HttpServer bind() {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
            } catch (BindException e) {
                if (attempt == 0) {
                    askOtherToStop();
                } else if (attempt > 40) {
                    throw new IllegalStateException("port " + PORT + " is in use", e);
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(ie);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void askOtherToStop() {
        try {
            URL url = new URL(BASE_URL + "/" + CONTROL + "/stop?pid=" + ProcessHandle.current().pid());
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setConnectTimeout(1000);
            c.setReadTimeout(1000);
            c.getResponseCode();
            c.disconnect();
        } catch (IOException e) {
            // not a stub server of this JVM; the retries then report the busy port
        }
    }

    // ---- request handling ----

    private static void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        String rawPath = ex.getRequestURI().getRawPath();
        String request = method + " " + rawPath;
        boolean multipart = false;
        int status;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String[] segs = segments(rawPath);
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            if (segs.length > 0 && "images".equals(segs[0])) {
                Router.Reply img = image(segs);
                reply(ex, img.status, img.contentType, img.bytes, request);
                return;
            }
            if (segs.length == 2 && CONTROL.equals(segs[0]) && "stop".equals(segs[1])) {
                control(ex, query, request);
                return;
            }
            byte[] bodyBytes = readAll(ex.getRequestBody());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, Object> body = new LinkedHashMap<String, Object>();
            List<Req.Upload> files = new ArrayList<Req.Upload>();
            if (ctype != null && ctype.toLowerCase().startsWith("multipart/")) {
                multipart = true;
                Multipart.parse(bodyBytes, ctype, body, files);
            } else {
                body = parseBody(bodyBytes);
            }
            Router.Match m = router.find(method, segs);
            if (m == null) {
                throw new ApiError(404, ApiError.NOT_FOUND, "没有这个接口: " + request);
            }
            Store st = store;
            Req r = new Req(st, method, rawPath, query, body, files, multipart);
            r.pathParams.putAll(m.params);
            Object result;
            synchronized (st) {
                result = m.handler.handle(r);
            }
            if (result instanceof Router.Reply) {
                Router.Reply rep = (Router.Reply) result;
                reply(ex, rep.status, rep.contentType, rep.bytes, request);
                return;
            }
            Map<String, Object> env = new LinkedHashMap<String, Object>();
            env.put("status", "success");
            env.put("data", result);
            status = 200;
            out = Json.write(env).getBytes(StandardCharsets.UTF_8);
        } catch (ApiError e) {
            status = multipart ? 200 : e.httpStatus;
            out = errorBody(e.code, e.getMessage(), request);
        } catch (Exception e) {
            System.out.println("[xgm stub] " + request + " failed:");
            e.printStackTrace(System.out);
            status = multipart ? 200 : 500;
            out = errorBody(500, "服务器出错: " + e, request);
        }
        reply(ex, status, type, out, request);
    }

    static byte[] errorBody(int code, String message, String request) {
        Map<String, Object> err = new LinkedHashMap<String, Object>();
        err.put("status", "error");
        err.put("code", code);
        err.put("message", message);
        err.put("error", message);
        err.put("error_code", code);
        err.put("request", request);
        return Json.write(err).getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] bytes, String request)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Server", "xgm-stub");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        }
        ex.close();
        if (!request.startsWith("GET /images/")) {
            System.out.println("[xgm stub] " + request + " -> " + status);
        }
    }

    private static void control(HttpExchange ex, Map<String, String> query, String request) throws IOException {
        boolean sameJvm = String.valueOf(ProcessHandle.current().pid()).equals(query.get("pid"));
        reply(ex, sameJvm ? 200 : 403, "text/plain", (sameJvm ? "stopping" : "no").getBytes(), request);
        if (sameJvm) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            }, "xgm-stub-stop").start();
        }
    }

    /** GET /images/<name>, /images/<name>/thumbnail, /images/<name>?width=n: the stored bytes. */
    private static Router.Reply image(String[] segs) {
        Store st = store;
        byte[] data = segs.length >= 2 && st != null ? st.image(segs[1]) : null;
        if (data == null || segs.length > 3 || (segs.length == 3 && !"thumbnail".equals(segs[2]))) {
            return Router.Reply.bytes(404, "application/json; charset=utf-8",
                    errorBody(ApiError.NOT_FOUND, "图片不存在", "GET /" + String.join("/", segs)));
        }
        return Router.Reply.bytes(200, imageType(data), data);
    }

    static String imageType(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return "image/png";
        }
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
            return "image/gif";
        }
        if (d.length > 11 && d[0] == 'R' && d[1] == 'I' && d[8] == 'W' && d[9] == 'E') {
            return "image/webp";
        }
        return "application/octet-stream";
    }

    /** Splits the raw path and percent-decodes each segment ("+" stays "+"). */
    static String[] segments(String rawPath) {
        String[] raw = Router.split(rawPath == null ? "" : rawPath);
        String[] out = new String[raw.length];
        for (int i = 0; i < raw.length; i++) {
            out[i] = percentDecode(raw[i]);
        }
        return out;
    }

    private static String percentDecode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                try {
                    out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException e) {
                    // keep the '%' as it is
                }
            }
            byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
            out.write(b, 0, b.length);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Parses "a=1&b=2" (query strings and form bodies); later keys win. */
    static Map<String, String> parseForm(String text) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return out;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                out.put(k, v);
            }
        }
        return out;
    }

    /** A JSON object body whatever the Content-Type says, else a form body. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> parseBody(byte[] bytes) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return out;
        }
        if (text.startsWith("{")) {
            try {
                Object o = Json.parse(text);
                if (o instanceof Map) {
                    out.putAll((Map<String, Object>) o);
                    return out;
                }
            } catch (IllegalArgumentException e) {
                // not JSON after all: read it as a form below
            }
        }
        out.putAll(parseForm(text));
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
