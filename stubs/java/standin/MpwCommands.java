/*
 * Plain stand-in for a controller device, used by the tests and by the start command; it is not
 * the device. This file: /CMD/query on the MPW connection, i.e. session, login, logout (cmd=5),
 * user attributes (cmd=6), keep-alive (cmd=8) and audit trail entries (cmd=4).
 */
package standin;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/** Text replies start with the 3-digit status the app reads. Other commands get 404. */
final class MpwCommands implements Endpoint {

    private final DeviceStandIn device;
    private final SecureRandom random = new SecureRandom();

    MpwCommands(DeviceStandIn device) {
        this.device = device;
    }

    @Override
    public Reply handle(Request r) {
        Integer cmd = r.intParam("cmd");
        if (cmd == null)
            return Reply.NOT_FOUND;
        switch (cmd) {
            case 5:
                if (r.param("login") != null)
                    return login(r);
                if ("1".equals(r.param("logout")))
                    return logout(r);
                return session(r);
            case 6:   // the dispatcher has checked that the session is logged in
                DeviceModel.User u = r.session.user();
                return Reply.text("240 OK Attributes: GROUPREDIRECT=" + u.groupRedirect
                        + ",ROLEMASK=" + u.roleMask);
            case 8:
                if (!"0".equals(r.param("user")))
                    return Reply.NOT_FOUND;
                device.countKeepAlive();
                return Reply.text("200 OK");
            case 4:
                return audit(r);
            default:
                return Reply.NOT_FOUND;
        }
    }

    /** A new session for the app's sid, with a new random key for the login hash. */
    private Reply session(Request r) {
        if (r.sid == null)
            return Reply.NOT_FOUND;
        String key = String.format("%08X", random.nextInt());
        device.openSession(r.sid, key);
        return Reply.text("241 Session key is (" + key + ")");
    }

    /** login = lowercase hex md5 of user + password + sid + key; cnt = length of the user name. */
    private Reply login(Request r) {
        DeviceStandIn.Session s = r.session;
        if (s == null)
            return Reply.text("411 Missing session");
        Integer cnt = r.intParam("cnt");
        for (DeviceModel.User u : device.model().users()) {
            if (cnt != null && cnt != u.name.length())
                continue;
            if (md5(u.name + u.password + s.id + s.key).equals(r.param("login"))) {
                device.loggedIn(s, u);
                return Reply.text("210 Logged in " + u.name);
            }
        }
        return Reply.text("410 Login failed");
    }

    private Reply logout(Request r) {
        device.loggedOut(r.sid);
        return Reply.text("211 Logged out");
    }

    /** add = URL-encoded JSON members without braces (app: AuditTrailEntry.writeAuditEntryMPW). */
    private Reply audit(Request r) {
        String add = r.param("add");
        if (add == null || !"POST".equals(r.method))
            return Reply.NOT_FOUND;
        String entry;
        try {
            entry = URLDecoder.decode(add, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return Reply.NOT_FOUND;
        }
        device.addAudit(entry);
        return Reply.text("200 OK");
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
