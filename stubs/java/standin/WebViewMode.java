/*
 * Plain stand-in for a controller device, used by the tests and by the start command; it is not
 * the device. This file: the WebView mode, chosen before start with DeviceStandIn.webView() (or
 * `java -cp <classes> standin.DeviceStandIn --webview <port>`). The stand-in then plays a WebView
 * server in front of the same device model: every reply is a JSON object, which is what switches
 * the app to its WEBVIEW connection type.
 *
 *   GET /CMD/query?cmd=5                 {"code":241,"message":"{\"N\":\"<hex>\",\"V\":\"<hex>\"}"},
 *                                        the RSA public key; Set-Cookie ASP.NET_RCWebView_SessionId
 *   GET /CMD/query?cmd=5&login=<hex>&cnt=<n>
 *                                        login = RSA/ECB/PKCS1Padding of URL-encoded user + password,
 *                                        cnt = length of the encoded user; {"code":210,
 *                                        "myControlRouteURL":"<base>/<route>"}, a new session id
 *                                        (against session fixation) and the auth token, in two
 *                                        Set-Cookie headers; else {"code":401,"data":..}
 *   GET [/<route>]/CMD/query?cmd=5&logout=1   {"errorStatus":211}
 * Behind the route segment (the app puts it in every URL after the login), with the session
 * cookie, the auth cookie and the same value as X-Token, else 403:
 *   GET  /<route>/CMD/query?cmd=6        {"statusCode":240,"groupRedirect":..,"roleMask":..}
 *   POST /<route>/CMD/query cmd=4&add=<URL-encoded JSON object>    {"errStatus":200}
 *   /<route>/RCP/query                   the RCP reply as {"errStatus":200,"data":"<b64>"}
 *   POST /<route>/BACnet/query           the BAC endpoint's reply as {"asdu":"<b64>"}
 *   GET  /<route>/job/<file>.json        job.json as {"jobData":..}, descriptors.json as
 *                                        {"errStatus":200,"descriptors":..}, the others bare
 * <route> is "controller<panel>". A reply other than 200 from the shared endpoints passes through
 * (e.g. 404); custom units (cmd=11, the model has none) and keep-alive (quiet mode) get 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/** Routes the requests of the WebView mode; the RCP, BAC and file endpoints are the MPW ones. */
final class WebViewMode {

    static final String SESSION_COOKIE = "ASP.NET_RCWebView_SessionId", AUTH_COOKIE = "RCWebView_AUTH";

    /** A WebView session: its id (the session cookie) and, after a good login, its auth token. */
    private static final class WvSession {
        final DeviceStandIn.Session base;
        volatile String token;

        WvSession(String id) {
            base = new DeviceStandIn.Session(id, "");
        }
    }

    private final DeviceStandIn device;
    private final Map<String, Endpoint> endpoints;
    private final Endpoint files;
    private final String route;
    private final KeyPair keys;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, WvSession> sessions = new ConcurrentHashMap<>();

    WebViewMode(DeviceStandIn device, Map<String, Endpoint> endpoints, Endpoint files) {
        this.device = device;
        this.endpoints = endpoints;
        this.files = files;
        this.route = "controller" + device.model().panel();
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048, random);
            keys = g.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    void expireSessions() {
        sessions.clear();
    }

    Endpoint.Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> params = new LinkedHashMap<>();
        DeviceStandIn.split(ex.getRequestURI().getRawQuery(), params);
        if ("POST".equals(ex.getRequestMethod()))
            DeviceStandIn.split(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String sid = cookie(ex, SESSION_COOKIE);
        WvSession s = sid != null ? sessions.get(sid) : null;

        String prefix = "/" + route;
        boolean routed = path.startsWith(prefix + "/");
        String rest = routed ? path.substring(prefix.length()) : path;
        boolean cmd = "/CMD/query".equals(rest);
        if (cmd && "5".equals(params.get("cmd"))) {
            if ("1".equals(params.get("logout")))
                return logout(sid);
            if (!routed)
                return params.containsKey("login") ? login(ex, s, params) : session(ex);
        }
        if (!routed)
            return Endpoint.Reply.NOT_FOUND;
        String token = s != null ? s.token : null;
        if (token == null || !token.equals(cookie(ex, AUTH_COOKIE))
                || !token.equals(ex.getRequestHeaders().getFirst("X-Token")))
            return Endpoint.Reply.FORBIDDEN;

        Endpoint.Request r = new Endpoint.Request(ex.getRequestMethod(), rest, params, sid, s.base);
        if (cmd)
            return command(r);
        if (rest.equals("/RCP/query"))
            return wrap(endpoints.get("RCP").handle(r), "{\"errStatus\":200,\"data\":", "}", true);
        if (rest.equals("/BACnet/query"))
            return wrap(endpoints.get("BAC").handle(r), "{\"asdu\":", "}", true);
        if (rest.startsWith("/job/")) {
            Endpoint.Reply file = files.handle(r);
            if (rest.equals("/job/job.json"))
                return wrap(file, "{\"jobData\":", "}", false);
            if (rest.equals("/job/descriptors.json"))
                return wrap(file, "{\"errStatus\":200,\"descriptors\":", "}", false);
            return file;
        }
        return Endpoint.Reply.NOT_FOUND;
    }

    /** A new session and the public key the app encrypts its login with. */
    private Endpoint.Reply session(HttpExchange ex) {
        String sid = hex(12);
        sessions.put(sid, new WvSession(sid));
        RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
        String key = "{\"N\":\"" + pub.getModulus().toString(16) + "\",\"V\":\""
                + pub.getPublicExponent().toString(16) + "\"}";
        setCookie(ex, SESSION_COOKIE, sid);
        return Endpoint.Reply.json("{\"code\":241,\"message\":" + JobFiles.q(key) + "}");
    }

    /** Decrypts the login; the first cnt characters are the URL-encoded user, the rest the password. */
    private Endpoint.Reply login(HttpExchange ex, WvSession s, Map<String, String> params) {
        if (s == null)
            return Endpoint.Reply.json("{\"code\":411,\"data\":\"Missing session\"}");
        String user, password;
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            String plain = new String(c.doFinal(HexFormat.of().parseHex(params.get("login"))),
                    StandardCharsets.UTF_8);
            int cnt = Integer.parseInt(params.get("cnt"));
            user = URLDecoder.decode(plain.substring(0, cnt), StandardCharsets.UTF_8);
            password = URLDecoder.decode(plain.substring(cnt), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) { // bad hex, cnt or encoding
            user = password = null;
        }
        for (DeviceModel.User u : device.model().users()) {
            if (u.name.equals(user) && u.password.equals(password)) {
                sessions.remove(s.base.id);
                s = new WvSession(hex(12));
                sessions.put(s.base.id, s);
                device.loggedIn(s.base, u);
                s.token = hex(16);
                setCookie(ex, SESSION_COOKIE, s.base.id);
                setCookie(ex, AUTH_COOKIE, s.token);
                return Endpoint.Reply.json("{\"code\":210,\"myControlRouteURL\":"
                        + JobFiles.q(device.baseUrl() + "/" + route) + "}");
            }
        }
        return Endpoint.Reply.json("{\"code\":401,\"data\":\"Login failed\"}");
    }

    private Endpoint.Reply logout(String sid) {
        if (sid != null)
            sessions.remove(sid);
        device.loggedOut(sid);
        return Endpoint.Reply.json("{\"errorStatus\":211}");
    }

    /** cmd=6 attributes, cmd=4 audit entry; nothing else (no custom units, no keep-alive). */
    private Endpoint.Reply command(Endpoint.Request r) {
        if ("6".equals(r.param("cmd"))) {
            DeviceModel.User u = r.session.user();
            return Endpoint.Reply.json("{\"statusCode\":240,\"groupRedirect\":" + JobFiles.q(u.groupRedirect)
                    + ",\"roleMask\":" + u.roleMask + "}");
        }
        if ("4".equals(r.param("cmd")) && r.param("add") != null && "POST".equals(r.method)) {
            try {
                device.addAudit(URLDecoder.decode(r.param("add"), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                return Endpoint.Reply.NOT_FOUND;
            }
            return Endpoint.Reply.json("{\"errStatus\":200}");
        }
        return Endpoint.Reply.NOT_FOUND;
    }

    /** A 200 reply's body inside the JSON form (as a string when quoted); anything else as it is. */
    private static Endpoint.Reply wrap(Endpoint.Reply reply, String head, String tail, boolean quoted) {
        if (reply.status != 200 || reply.body == null)
            return reply;
        String body = new String(reply.body, StandardCharsets.UTF_8);
        return Endpoint.Reply.json(head + (quoted ? JobFiles.q(body) : body) + tail);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static void setCookie(HttpExchange ex, String name, String value) {
        ex.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; path=/; HttpOnly");
    }

    private static String cookie(HttpExchange ex, String name) {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null)
            for (String c : cookies.split(";")) {
                c = c.trim();
                if (c.startsWith(name + "=") && c.length() > name.length() + 1)
                    return c.substring(name.length() + 1);
            }
        return null;
    }
}
