/*
 * Plain stand-in for a controller device, used by the tests and by the start command; it is not
 * the device. This file: the hook for one request path {P} (/CMD/query, /RCP/query, /BAC/query)
 * or the /job files, with the request and reply types the endpoints share.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/** Answers the requests of one path. DeviceStandIn.setEndpoint installs or replaces one. */
public interface Endpoint {

    Reply handle(Request request);

    /** One request: the params are the raw query and body pairs, split at '&' and the first '='. */
    final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        /** The sid from the "ses" cookie or the Session header; null when the app sent none. */
        public final String sid;
        /** The session of that sid, or null when the device has none. */
        public final DeviceStandIn.Session session;

        Request(String method, String path, Map<String, String> params, String sid,
                DeviceStandIn.Session session) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
            this.sid = sid;
            this.session = session;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The param as an int, or null when it is missing or not a number. */
        public Integer intParam(String name) {
            try {
                return Integer.valueOf(params.get(name));
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    /** An HTTP status with an optional one-line body. */
    final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        private Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        }

        public static Reply text(String body) {
            return new Reply(200, "text/plain; charset=utf-8", body);
        }

        public static Reply json(String body) {
            return new Reply(200, "application/json; charset=utf-8", body);
        }

        /** A status without a body, e.g. 403 or 404. */
        public static Reply status(int status) {
            return new Reply(status, null, null);
        }

        public static final Reply NOT_FOUND = status(404);
        public static final Reply FORBIDDEN = status(403);
    }
}
