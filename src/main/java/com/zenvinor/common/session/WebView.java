/*
 * Holds the names and values of a session key and an authorization key, plus a URL, in one mutable
 * object; reset sets all five fields back to null.
 */
package com.zenvinor.common.session;

public class WebView {
    public static class WebViewSession {
        public String sessionKeyName;
        public String sessionKey;
        public String authorizationKeyName;
        public String authorizationKey;
        public String url;

        public void reset() {
            sessionKey = null;
            sessionKeyName = null;
            authorizationKey = null;
            authorizationKeyName = null;
            url = null;
        }
    }
}
