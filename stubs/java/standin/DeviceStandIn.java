/*
 * Plain stand-in for a controller device, used by the tests and by the start command; it is not
 * the device. This file: the HTTP server on 127.0.0.1, the request routing, the sessions and the
 * counters tests read. Every reply is computed from the request and the model of one device
 * (stubs/device-model.txt by default).
 *
 * Start alone:  javac -d /tmp/standin stubs/java/standin/*.java
 *               java -cp /tmp/standin standin.DeviceStandIn 8080 [modelFile]
 * As a WebView server (WebViewMode.java): java -cp /tmp/standin standin.DeviceStandIn --webview 8080
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The MPW side of a controller: GET {@code /{P}/query?params}, POST {@code /{P}/query} with the
 * params as the body, and GET {@code /job/<file>.json}. {P} is CMD, RCP or BAC; each has an
 * {@link Endpoint}; {@link #setEndpoint} installs or replaces one. Everything but the cmd=5 session commands needs a logged-in session, else 403.
 */
public final class DeviceStandIn {

    public static final Path DEFAULT_MODEL = Paths.get("stubs", "device-model.txt");

    private static final Pattern QUERY_PATH = Pattern.compile("/([A-Za-z]+)/query");
    private static final String SESSION_COOKIE = "ses";

    /** A session the app opened with cmd=5; user is set by a good login. */
    public static final class Session {
        public final String id, key;
        private volatile DeviceModel.User user;

        Session(String id, String key) {
            this.id = id;
            this.key = key;
        }

        public DeviceModel.User user() {
            return user;
        }
    }

    private final int requestedPort;
    private final DeviceModel model;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Endpoint files;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final List<String> audits = new CopyOnWriteArrayList<>();
    private final List<String> logins = new CopyOnWriteArrayList<>();
    private final AtomicInteger logouts = new AtomicInteger();
    private final AtomicInteger keepAlives = new AtomicInteger();
    private HttpServer server;
    private ExecutorService executor;
    private volatile WebViewMode webView;

    /**
     * @param port      0 picks a free port
     * @param modelFile null reads {@link #DEFAULT_MODEL}, relative to the working directory
     */
    public DeviceStandIn(int port, Path modelFile) throws IOException {
        this.requestedPort = port;
        this.model = DeviceModel.load(modelFile != null ? modelFile : DEFAULT_MODEL);
        this.files = new JobFiles(model);
        endpoints.put("CMD", new MpwCommands(this));
        endpoints.put("RCP", new RcpCommands(model));
        endpoints.put("BAC", new BacnetCommands(model));
    }

    /** Plays a WebView server in front of this device instead of its MPW side (WebViewMode.java). */
    public synchronized DeviceStandIn webView() {
        if (server != null)
            throw new IllegalStateException("choose the mode before start()");
        webView = new WebViewMode(this, endpoints, files);
        return this;
    }

    public synchronized void start() throws IOException {
        if (server != null)
            return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "device-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
    }

    public synchronized void stop() {
        if (server == null)
            return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public synchronized int port() {
        if (server == null)
            throw new IllegalStateException("not started");
        return server.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:8080, the app's system URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    // ---- what tests read or change ----

    public DeviceModel model() {
        return model;
    }

    /** The audit trail entries received (cmd=4), URL-decoded, oldest first. */
    public List<String> audits() {
        return new ArrayList<>(audits);
    }

    /** How many keep-alive requests (cmd=8) came in. */
    public int keepAlives() {
        return keepAlives.get();
    }

    /** The user names of the good logins, oldest first. */
    public List<String> logins() {
        return new ArrayList<>(logins);
    }

    /** How many logout requests (cmd=5&logout=1) came in. */
    public int logouts() {
        return logouts.get();
    }

    /** Forgets every session, as a device restart would: the app's next request gets 403. */
    public void expireSessions() {
        sessions.clear();
        if (webView != null)
            webView.expireSessions();
    }

    /** Installs or replaces the endpoint of /{P}/query, e.g. "BAC". */
    public void setEndpoint(String protocol, Endpoint endpoint) {
        endpoints.put(protocol, endpoint);
    }

    // ---- used by the endpoints ----

    void openSession(String sid, String key) {
        sessions.put(sid, new Session(sid, key));
    }

    void loggedIn(Session s, DeviceModel.User u) {
        s.user = u;
        logins.add(u.name);
    }

    void loggedOut(String sid) {
        if (sid != null)
            sessions.remove(sid);
        logouts.incrementAndGet();
    }

    void countKeepAlive() {
        keepAlives.incrementAndGet();
    }

    void addAudit(String entry) {
        audits.add(entry);
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            Endpoint.Reply reply;
            try {
                reply = webView != null ? webView.route(ex) : route(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Endpoint.Reply.status(500);
            }
            if (reply.body == null) {
                ex.sendResponseHeaders(reply.status, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", reply.contentType);
                ex.sendResponseHeaders(reply.status, reply.body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Endpoint.Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Endpoint endpoint;
        String protocol = null;
        if (path.startsWith("/job/")) {
            endpoint = files;
        } else {
            Matcher m = QUERY_PATH.matcher(path);
            protocol = m.matches() ? m.group(1) : null;
            endpoint = protocol != null ? endpoints.get(protocol) : null;
        }
        if (endpoint == null)
            return Endpoint.Reply.NOT_FOUND;

        Map<String, String> params = new LinkedHashMap<>();
        split(ex.getRequestURI().getRawQuery(), params);
        if ("POST".equals(ex.getRequestMethod()))
            split(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String sid = sessionId(ex);
        Session session = sid != null ? sessions.get(sid) : null;

        boolean sessionCommand = "CMD".equals(protocol) && "5".equals(params.get("cmd"));
        if (!sessionCommand && (session == null || session.user() == null))
            return Endpoint.Reply.FORBIDDEN;
        return endpoint.handle(new Endpoint.Request(ex.getRequestMethod(), path, params, sid, session));
    }

    /** The app joins params unencoded: split at '&' and the first '=', no form decoding. */
    static void split(String text, Map<String, String> params) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            else if (!pair.isEmpty())
                params.put(pair, "");
        }
    }

    /** The sid of the "ses" cookie, else of the Session header. */
    private static String sessionId(HttpExchange ex) {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";")) {
                c = c.trim();
                if (c.startsWith(SESSION_COOKIE + "=") && c.length() > SESSION_COOKIE.length() + 1)
                    return c.substring(SESSION_COOKIE.length() + 1);
            }
        }
        String header = ex.getRequestHeaders().getFirst("Session");
        return header == null || header.isEmpty() ? null : header;
    }

    /** {@code [--webview] <port> [modelFile]}: runs until the process is stopped. */
    public static void main(String[] args) throws IOException {
        boolean webView = args.length > 0 && args[0].equals("--webview");
        if (webView)
            args = java.util.Arrays.copyOfRange(args, 1, args.length);
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: java -cp <classes> standin.DeviceStandIn [--webview] <port> [modelFile]");
            System.exit(2);
        }
        Path modelFile = args.length > 1 ? Paths.get(args[1]) : null;
        DeviceStandIn device = new DeviceStandIn(Integer.parseInt(args[0]), modelFile);
        if (webView)
            device.webView();
        device.start();
        Runtime.getRuntime().addShutdownHook(new Thread(device::stop));
        System.out.println((webView ? "WebView" : "Device") + " stand-in listening on " + device.baseUrl() + " (model "
                + (modelFile != null ? modelFile : DEFAULT_MODEL) + ")");
        for (DeviceModel.User u : device.model().users())
            System.out.println("  user " + u.name + " / " + u.password + " -> " + u.groupRedirect);
    }
}
