/*
 * Runs one HTTP exchange on a background thread and reports its outcome. doSetup builds the URL
 * from the app's base or alternate address, the subclass's protocol and method, and the parameters
 * its setupQuery adds. doInBackground sends that request with session headers and cookies, reads
 * the body, and stores Set-Cookie values in the shared webview session. parseResult classifies the
 * reply, hands it to the subclass's handleResponse and fills one WebResult, which onPostExecute
 * passes to SessionManager. The pass repeats while RequestCompleted returns false and no exception
 * flag is set.
 */
package com.zenvinor.common.base;

import android.os.AsyncTask;
import android.util.Pair;

import com.zenvinor.common.RCApp;
import com.zenvinor.common.session.SessionManager;
import com.zenvinor.common.session.WebView;
import com.zenvinor.common.sysfile.SystemFileRequest;
import com.zenvinor.myControl.android.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebRequest extends AsyncTask<String,Void,String> implements Logger.Logable {

    private static final String USER_AGENT = "myControl";

    /**
     * Read and connect timeouts in milliseconds; a SystemFileRequest gets the 60 s read timeout,
     * every other request 10 s.
     */
    protected static final int DEFAULT_SOCKET_TIMEOUT = 10000;
    protected static final int DEFAULT_FILE_SOCKET_TIMEOUT = 60000;
    protected static final int DEFAULT_CONNECTION_TIMEOUT = 5000;

    /**
     * Cookie names looked for by extractCookies; each session name is paired with the auth name
     * listed two lines below it, and the pair first seen decides which auth cookie is read from
     * then on.
     */
    protected static final String WV3_SESSION_COOKIE = "ASP.NET_RCWebView_SessionId";
    protected static final String WV3_AUTH_COOKIE = "RCWebView_AUTH";
    protected static final String WV3_LEGACY_SESSION_COOKIE = "ASP.NET_SessionId";
    protected static final String WV3_LEGACY_AUTH_COOKIE = ".ASPXAUTH";

    protected RCApp theApp;
    public boolean bRetry;
    public boolean bExpectFail;
    public boolean bAlternateURL; // whether the last pass went to the alternate URL

    protected int socketTimeout;
    protected int connectTimeout;

    public int handle; //custom handle values that will get returned on result

    private Protocols protocol;
    private Method method;
    private String url;

    /**
     * Filled by setupQuery during doSetup and cleared after each pass, so every pass rebuilds it.
     */
    protected ArrayList<Pair<String,String>> queryParams = new ArrayList<>();
    /**
     * Created once in the constructor and reused across passes, so a field set in one pass, such
     * as rc_status, stays unless a later pass overwrites it.
     */
    protected WebResult result = null;

    public enum Protocols {
        CMD("CMD"), RCP("RCP"), BAC("BACnet"), FILE("FILE");
        private final String value;
        Protocols(String v) { value = v; }
        /**
         * For WEBVIEW connections the stored text becomes the path segment, so BAC yields
         * "BACnet"; any other connection type uses the constant name, "BAC".
         */
        public String getValue(RCApp.ConnectionType type) {
            if( type == RCApp.ConnectionType.WEBVIEW) {
                return value;
            }
            else {
                return name();
            }
        }
    }

    public enum Method {
        GET, POST
    }

    /**
     * Outcome handed to SessionManager when the task finishes; handle mirrors the request's
     * handle, and result is left for subclasses to fill.
     */
    public class WebResult implements Logger.Logable {
        public int handle;
        public int http_status;
        public RCStatus rc_status;
        public boolean bSuccess;
        public String message;
        public Object result;
        public String data;

        WebResult() {
            handle = 0;
            http_status = 0;
            rc_status = null;
            bSuccess = false;
            message = null;
            result = null;
            data = null;
        }

        public String Log() {
            StringBuilder b = new StringBuilder();
            b.append("WebResult::\n");
            b.append(" handle:"); b.append(handle); b.append("\n");
            b.append(" httpStatus:"); b.append(http_status); b.append("\n");
            b.append(" rcStatus:"); b.append(rc_status); b.append("\n");
            b.append(" data:"); b.append(data); b.append("\n");
            b.append(" success:"); b.append(bSuccess); b.append("\n");
            if(result != null) {
                b.append(" data:"); b.append(result.toString()); b.append("\n");
            }
            return b.toString();
        }
    }

    public WebRequest(RCApp app) {
        this.theApp = app;
        handle = 0;
        result = new WebResult();
    }

    /**
     * Public wrapper around the overridable copy(); the base copy returns null, so only subclasses
     * that override it can be copied, and the copy keeps this request's handle.
     */
    public WebRequest Copy() {
        WebRequest copy = copy();
        if(copy != null) {
            copy.handle = this.handle;
        }
        else {
            Logger.Error("WebRequest::Copy -> Copy called on unsupported type!");
        }
        return copy;
    }

    private void doSetup() {
        // Construct the URL string
        if(theApp.useAlternateURL) {
            url = theApp.alternateURL;
        } else {
            url = theApp.baseUrl;
        }
        bAlternateURL = theApp.useAlternateURL;

        if(theApp.connectionType.equals(RCApp.ConnectionType.WEBVIEW)) {
            String loginURL = SessionManager.GetWebviewSession().url;
            if(loginURL != null) {
                String segs[] = loginURL.split("/");
                if (segs.length >= 3) {
                    url += "/" + segs[segs.length - 1];
                }
            }
        }

        if(this instanceof  SystemFileRequest) {
            socketTimeout = DEFAULT_FILE_SOCKET_TIMEOUT;
        }
        else {
            socketTimeout = DEFAULT_SOCKET_TIMEOUT;
        }
        connectTimeout = DEFAULT_CONNECTION_TIMEOUT;
        // getProtocol and getMethod return plain Enum values, so their ordinal picks the matching
        // local constant.
        protocol = Protocols.values()[getProtocol().ordinal()]; //translate to local enum
        method = Method.values()[getMethod().ordinal()];
        // Must run before the URL is finished, because the GET and file branches read queryParams.
        setupQuery();
        if(method.equals(Method.GET) && protocol.equals(Protocols.FILE)) {
            doGetFileSetup();
        } else if(method.equals(Method.GET)) {
            doGetSetup();
        } else {
            doPostSetup();
        }
    }

    protected abstract void setupQuery();

    protected abstract Enum<Method> getMethod();
    protected abstract Enum<Protocols> getProtocol();

    private void doGetSetup() {
        url += "/"+protocol.getValue(theApp.connectionType)+"/query?"+getQueryString();
    }

    /**
     * The first parameter's value is appended unchanged as a path suffix, so a file GET needs
     * setupQuery to add at least one parameter, or get(0) throws.
     */
    private void doGetFileSetup() {
        url += queryParams.get(0).second;
    }

    private void doPostSetup() {
        url += "/" + protocol.getValue(theApp.connectionType) +"/query";
    }

    /**
     * Joins the pairs as key=value separated by "&", values as given, e.g. [(a,1),(b,2)] gives
     * "a=1&b=2"; an empty list gives "".
     */
    private String getQueryString() {
        String queryString = "";
        Boolean first = true;
        for(int i=0; i < queryParams.size(); i++) {
            Pair<String,String> param = queryParams.get(i);
            if(!first) queryString += "&";
            else first = false;
            queryString += param.first + "=" + param.second;
        }
        return queryString;
    }

    /**
     * Once set it stays set for this object and ends the loop even when RequestCompleted asks for
     * another pass.
     */
    boolean didCatchException = false;
    @Override
    protected String doInBackground(String... strings) {

        String jsessionIdCookie;
        String authIdCookie;
        StringBuilder sb=null;
        URL u;

        // Each pass rereads the session data and rebuilds the URL and query, so an overriding
        // RequestCompleted can drive further passes, optionally with bRetry to wait first.
        do {
            sb = new StringBuilder();

            String jsessionName = null;
            String jsessionId = null;

            // WEBVIEW sends the session cookie learned from earlier responses, if any; every other
            // connection type sends the SessionManager ID under the cookie name "ses".
            if (theApp.connectionType.equals(RCApp.ConnectionType.WEBVIEW)) {
                if(SessionManager.GetWebviewSession().sessionKeyName != null) {
                    jsessionId = SessionManager.GetWebviewSession().sessionKey;
                    jsessionName = SessionManager.GetWebviewSession().sessionKeyName;
                }
            }
            else {
                jsessionId = SessionManager.GetID().toString();
                jsessionName = "ses";
            }

            HttpURLConnection c = null;
            doSetup();
            try {
                u = new URL(this.url);
                result.handle = handle;

                // A one-second pause before each pass while bRetry is set; an interrupt here lands
                // in the InterruptedException catch and ends the loop.
                if (bRetry) {
                    Thread.sleep(1000);
                }

                c = (HttpURLConnection) u.openConnection();
                c.setConnectTimeout(this.connectTimeout);
                c.setReadTimeout(this.socketTimeout);

                // Only HTTPS connections get the strict host name check; plain HTTP has no
                // verifier to set.
                if(c instanceof  HttpsURLConnection) {
                    ((HttpsURLConnection)c).setHostnameVerifier( new StrictHostnameVerifier() );
                }
                c.setDoOutput((method.equals(Method.POST)));
                c.setRequestProperty("Session", jsessionId);
                c.setRequestProperty("User-Agent", USER_AGENT);

                if (jsessionName != null && jsessionId != null) {
                    jsessionIdCookie = jsessionName + "=" + jsessionId;
                } else {
                    jsessionIdCookie = "";
                }

                // A known auth key travels twice: appended to the cookie string and in an X-Token
                // header.
                if (theApp.connectionType.equals(RCApp.ConnectionType.WEBVIEW) &&
                        SessionManager.GetWebviewSession().authorizationKey != null) {
                    authIdCookie = SessionManager.GetWebviewSession().authorizationKeyName
                            + "=" + SessionManager.GetWebviewSession().authorizationKey;
                    jsessionIdCookie += ("; " + authIdCookie);
                    c.setRequestProperty("X-Token", SessionManager.GetWebviewSession().authorizationKey);
                }
                c.setRequestProperty("Cookie", jsessionIdCookie);
                // The reader below still checks for a gzip Content-Encoding and unwraps it if the
                // server sends one.
                c.setRequestProperty("Accept-Encoding", "");

                // The same query string that doGetSetup puts in the URL goes into the form body
                // here as UTF-8 bytes, since doPostSetup leaves it out of the URL.
                if (method.equals(Method.POST)) {
                    c.setRequestMethod("POST");
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    OutputStream out = c.getOutputStream();
                    out.write(getQueryString().getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    out.close();
                }

                // Only a 200 reply has its body read; lines are joined without their line breaks,
                // and any other status leaves the body empty.
                result.http_status = c.getResponseCode();
                if (result.http_status == HttpURLConnection.HTTP_OK) {

                    BufferedReader in;
                    FilterInputStream is;
                    if (c.getContentEncoding() != null && c.getContentEncoding().equals("gzip")) {
                        is = new GZIPInputStream(c.getInputStream());
                        in = new BufferedReader(new InputStreamReader(is), 8192);
                        String line;
                        while ((line = in.readLine()) != null) {
                            sb.append(line);
                        }
                        in.close();
                    } else {
                        is = new BufferedInputStream(c.getInputStream());
                        in = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = in.readLine()) != null) {
                            sb.append(line);
                        }
                        in.close();
                    }
                }

                // Each Set-Cookie header is read, as servers send the session and auth cookies in
                // separate ones. Header 0 is the status line, whose key is null.
                for (int i = 0; c.getHeaderField(i) != null; i++) {
                    if ("Set-Cookie".equalsIgnoreCase(c.getHeaderFieldKey(i))) {
                        extractCookies(c.getHeaderField(i));
                    }
                }
            }
            catch (MalformedURLException e) {
                // These failures log and set the flag that ends the loop; parseResult still runs
                // below on whatever body was read.
                didCatchException = true;
                Logger.Error(e+"\n"+Log());
            } catch (SSLException e) {
                // An SSL failure does not end the loop; it marks the result with RCS_SSL_EXCEPTION
                // and keeps the exception message, which the fallback in parseResult then leaves
                // alone.
                Logger.Error(e+"\n"+Log());
                result.bSuccess = false;
                result.rc_status = RCStatus.RCS_SSL_EXCEPTION;
                result.message = e.getMessage();
            } catch (IOException e) {
                didCatchException = true;
                Logger.Error(e+"\n"+Log());
            } catch (InterruptedException e) {
                didCatchException = true;
                Logger.Error(e+"\n"+Log());
            } catch (IllegalArgumentException e) {
                didCatchException = true;
                Logger.Error(e+"\n"+Log());
            }

            // Runs for both success and failure, since it sits after the catch blocks.
            if (c != null) {
                c.disconnect();
            }

            // Parse the result
            parseResult(sb.toString());
            // Cleared so the next pass's setupQuery starts from an empty list instead of adding
            // the same pairs again.
            queryParams.clear();
        } while(!RequestCompleted() && !didCatchException);
        // Only the last pass's body is returned; earlier bodies were already handled by
        // parseResult.
        return sb.toString();
    }

    /**
     * For MPW, a leading three-digit code goes through RCStatus.parseString into rc_status (not
     * for BAC requests), e.g. "200 ..." passes "200", and the raw text goes to handleResponse. For
     * WEBVIEW a parsable JSON body goes to the JSON overload, otherwise the text overload. While
     * the type is still UNKNOWN, no handleResponse runs.
     */
    private void parseResult(String data) {
        JSONObject json = null;
        // The first response decides the connection type for the whole app. A body that parses as
        // a JSON object means WEBVIEW; anything else means MPW, including an empty body, which
        // JSONObject rejects. A request that got no response decides nothing.
        if(theApp.connectionType.equals(RCApp.ConnectionType.UNKNOWN) && result.http_status != 0) {
            try {
                // A successful parse is kept in json, so the WEBVIEW branch below does not parse
                // the body again.
                json = new JSONObject(data);
                theApp.connectionType = RCApp.ConnectionType.WEBVIEW;
            }
            catch (JSONException e) {
                theApp.connectionType = RCApp.ConnectionType.MPW;
            }
        }
        if (theApp.connectionType.equals(RCApp.ConnectionType.MPW)) {
            if (getProtocol() != Protocols.BAC) {
                Pattern pattern = Pattern.compile("^\\d{3}");
                Matcher match = pattern.matcher(data);
                if (match.find()) {
                    result.rc_status = RCStatus.parseString(match.group());
                }
            }
            handleResponse(data, result);
        } else if (theApp.connectionType.equals(RCApp.ConnectionType.WEBVIEW)) {
            if (json == null && !data.isEmpty()) {
                try {
                    json = new JSONObject(data);
                } catch (JSONException e) {
                    Logger.Warning("Response returned could not be parsed as JSON -> " + data);
                }
            }
            if (json != null) {
                handleResponse(json, result);
            } else {
                handleResponse(data, result);
            }
        }

        // Runs after handleResponse, so a message set there, or by the SSL catch, is kept;
        // otherwise a failed result takes the raw body as its message.
        if (!result.bSuccess && !data.equals("") && result.message == null)
            result.message = data;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Runs on the UI thread once, after all passes of doInBackground, handing over the single
        // shared result.
        SessionManager.SetResult(result);
    }

    @Override
    protected void onCancelled() {
    }

    /**
     * Returning false repeats the whole request, including doSetup and setupQuery, until it
     * returns true or an exception flag is set.
     */
    protected boolean RequestCompleted() { return true; } // Override this to perform complicated operations!

    protected abstract void handleResponse(String data, WebResult r);

    /**
     * Default for JSON replies does nothing, so a WEBVIEW subclass must override it to see parsed
     * data.
     */
    protected void handleResponse(JSONObject data, WebResult r) {

        //only needed for WV3. All other protocols not supported.
    }

    protected WebRequest copy() {
        return null;
    }

    /**
     * Splits one Set-Cookie header on ";" and trims each piece, so attributes are scanned too but
     * match no name. The first session cookie name found fixes the name pair for the session; then
     * any piece starting with a known name stores the text after its first "=", e.g. "X=abc"
     * stores "abc".
     */
    protected void extractCookies(String cookie) {
        if(cookie == null)
            return;

        WebView.WebViewSession currSess = SessionManager.GetWebviewSession();

        String[] cookies = cookie.split(";");

        for(String aCookie : cookies) {
            aCookie = aCookie.trim();
            if(currSess.sessionKeyName == null) {
                if(aCookie.indexOf(WV3_LEGACY_SESSION_COOKIE)==0) {
                    currSess.sessionKeyName = WV3_LEGACY_SESSION_COOKIE;
                    currSess.authorizationKeyName = WV3_LEGACY_AUTH_COOKIE;
                } else if(aCookie.indexOf(WV3_SESSION_COOKIE)==0) {
                    currSess.sessionKeyName = WV3_SESSION_COOKIE;
                    currSess.authorizationKeyName = WV3_AUTH_COOKIE;
                }
            }

            if(currSess.sessionKeyName != null && currSess.authorizationKeyName != null) {
                if (aCookie.indexOf(currSess.sessionKeyName) == 0) {
                    SessionManager.GetWebviewSession().sessionKey = aCookie.substring(aCookie.indexOf("=") + 1);
                }
                if (aCookie.indexOf(currSess.authorizationKeyName) == 0) {
                    SessionManager.GetWebviewSession().authorizationKey = aCookie.substring(aCookie.indexOf("=") + 1);
                }
            }
        }
    }

    /**
     * The url line appears only after doSetup has built the address; before that url is null and
     * is left out.
     */
    @Override
    public String Log() {
        StringBuilder b = new StringBuilder();

        b.append("WebRequest::");
        b.append(this);
        b.append("\n");

        b.append(" handle:"); b.append(handle); b.append("\n");

        if(url != null) {
            b.append(" url:"); b.append(url);
        }

        return b.toString();
    }
}
