/*
 * Logs the current user into the server with a command-protocol GET. The login value depends on
 * the connection type: for the webview it is the URL-encoded credentials encrypted with RSA, and
 * otherwise it is an MD5 hash that mixes in the connection and authentication ids. The JSON
 * response path reads the status code and stores the route URL on the shared webview session. A
 * reset-password URL is turned into a failure status; any other success switches the session into
 * quiet mode. On a failed login the server's data field is copied into the result.
 */
package com.zenvinor.common.session;

import android.util.Pair;

import com.zenvinor.common.RCApp;
import com.zenvinor.common.base.Encode;
import com.zenvinor.common.base.RCStatus;
import com.zenvinor.common.base.WebRequest;
import com.zenvinor.myControl.android.Logger;
import com.zenvinor.myControl.android.RSAEncrypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to log into the web server with a username and password.
 */
public class LoginRequest extends WebRequest {
    //region Member Variables

    public String data;

    /**
     * Captured at construction; they feed the MD5 hash in the non-webview branch and are passed on
     * by copy().
     */
    private final String id, key;

    //endregion

    //region Constructors

    /**
     * Constructs a new instance of {@link LoginRequest} using the given {@link RCApp},
     * authenticationID, and connection (device) id.
     * @param theApp The {@link RCApp} in use by the application.
     * @param conid The connection id.
     * @param authenticationID The authentication id.
     */
    public LoginRequest(final RCApp theApp, final String conid, final String authenticationID) {
        super(theApp);
        this.id = conid;
        this.key = authenticationID;
    }

    //endregion

    //region Protected Methods

    @Override
    protected void setupQuery() {
        //for a webview login, these are the parameters/values needed for the request
        String loginData;
        // The count defaults to the raw username length, which is what non-webview logins send;
        // the webview branch replaces it.
        String cnt = Integer.toString(theApp.username.length());

        //because the webview uses a new encryption mechanism, we have to use a different encryption
        //if we're using the webview login type
        if (this.theApp.connectionType == RCApp.ConnectionType.WEBVIEW) {
            //encode the password and username to support foreign characters
            //username and password have to remain URL Encoded once concatenated to be able to get the correct character count
            String username = theApp.username;
            String password = theApp.password;

            String concatData;
            try {
                username = URLEncoder.encode(this.theApp.username, "utf-8");
                // The count is taken from the encoded username so it matches the encoded text that
                // is sent. For example "é" encodes to "%C3%A9", giving cnt 6 rather than 1, and "a
                // b" encodes to "a+b", giving cnt 3.
                cnt = Integer.toString(username.length());
                password = URLEncoder.encode(this.theApp.password, "utf-8");

                concatData = username + password;
            } catch (UnsupportedEncodingException e) {
                // If encoding throws, the raw credentials are joined instead, and cnt keeps
                // whatever value it had when the exception was raised.
                concatData = this.theApp.username + this.theApp.password;
            }

            //encrypt the login string
            loginData = RSAEncrypt.Encrypt(concatData);

        } else {
            //for a normal tcp/ip connection, hash the credentials with the connection and authentication ids
            loginData = Encode.md5Hash(this.theApp.username + this.theApp.password + this.id + this.key);
        }

        //add the authentication parameters to the query
        queryParams.add(new Pair<String, String>("cmd", "5"));
        queryParams.add(new Pair<String, String>("login", loginData));
        queryParams.add(new Pair<String, String>("cnt", cnt));
        queryParams.add(new Pair<String, String>("quietlogin", "1"));
    }

    @Override
    protected Enum<Protocols> getProtocol() {
        return Protocols.CMD;
    }

    @Override
    protected Enum<Method> getMethod() {
        return Method.GET;
    }

    /**
     * The plain-text path only checks the status already held on the result; it never reads the
     * body or touches the session.
     */
    @Override
    protected void handleResponse(String response, WebResult w) {
        //check the status code of the response
        w.bSuccess = w.rc_status != null && w.rc_status.equals(RCStatus.RCS_LOGIN);
    }

    @Override
    protected void handleResponse(JSONObject response, WebResult w) {
        // Cleared first so that a missing or non-integer code field, which throws and is only
        // logged, leaves the login marked as failed.
        w.bSuccess = false;

        try {
            //obtain the rc status from the response
            w.rc_status = RCStatus.fromValue(response.getInt("code"));

            //check the status code
            w.bSuccess = w.rc_status != null && w.rc_status.equals(RCStatus.RCS_LOGIN);

            //the login was successful, parse the route url
            if (w.bSuccess) {
                //attempt to get the myControl Route URL from the response
                try {
                    // myControlRouteURL is preferred; if the key is missing, the exception is
                    // caught and the url is set to null so the fallback below runs.
                    SessionManager.GetWebviewSession().url = response.getString("myControlRouteURL");
                }
                catch (JSONException ignored){
                    SessionManager.GetWebviewSession().url = null;
                }

                //if the myControl Route URL wasn't included in the response, attempt to get a "normal" Route URL
                if(SessionManager.GetWebviewSession().url == null || SessionManager.GetWebviewSession().url.isEmpty()){
                    // Falls back to routeURL when the first key was absent or empty; if this key
                    // is missing too, the JSONException reaches the outer catch and is only
                    // logged.
                    SessionManager.GetWebviewSession().url = response.getString("routeURL");
                }

                //check if this is a reset password url before finishing
                Pattern pattern =  Pattern.compile("^https?://.*/ResetPassword/\\d+$");
                Matcher resetPasswordMatcher = pattern.matcher(SessionManager.GetWebviewSession().url);

                // A reset-password route is reported as RCS_PASSWORD_RESET with bSuccess false,
                // and quiet mode is not turned on.
                if(resetPasswordMatcher.matches()){
                    w.rc_status = RCStatus.RCS_PASSWORD_RESET;
                    w.bSuccess = false;
                } else {
                    //on success, put the session into quiet mode
                    SessionManager.SetQuietMode(true);
                }
            }
            //the login was unsuccessful, obtain the data from the response
            else
                w.data = response.getString("data");

        }
        //bad/no response from server
        catch (JSONException e) {
            Logger.Error(e.getMessage());
        }
    }

    //endregion

    //region Public Methods

    @Override
    public WebRequest copy() {
        // The copy carries the same ids, so the same credentials produce the same hash.
        return new LoginRequest(theApp, id, key);
    }

    //endregion
}
