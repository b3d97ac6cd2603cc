/*
 * Asks the device for a session using query "cmd" = "5" as a GET over the CMD protocol, and reads
 * the reply in either of two formats. The text handler acts only when the status is RCS_SESSION,
 * and it takes the key from inside the parentheses of the reply's fifth space-separated word. The
 * JSON handler acts only when "code" equals RCS_SESSION's value, and it passes the "N" and "V"
 * strings from the nested "message" JSON to RSAEncrypt.SetRSAKey. copy builds a fresh request for
 * the same app.
 */
package com.zenvinor.common.session;

import android.util.Pair;

import com.zenvinor.common.RCApp;
import com.zenvinor.common.base.RCStatus;
import com.zenvinor.common.base.WebRequest;
import com.zenvinor.myControl.android.Logger;
import com.zenvinor.myControl.android.RSAEncrypt;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionRequest extends WebRequest {
    public SessionRequest(RCApp app) {
        super(app);
    }

    @Override protected void setupQuery() {
        queryParams.add(new Pair<String, String>("cmd", "5"));
    }

    @Override protected Enum<Protocols> getProtocol() {
        return Protocols.CMD;
    }

    @Override protected Enum<Method> getMethod() {
        return Method.GET;
    }

    @Override protected void handleResponse(String response, WebResult webResult) {
        if ((webResult.rc_status != null) && (webResult.rc_status.equals(RCStatus.RCS_SESSION))) {
            // The reply needs at least five space-separated words, because index 4 is read without
            // a length check.
            String[] sections = response.split(" ");

            // The session key is the parenthesised part of the fifth word
            String section = sections[4];
            // Splitting on either parenthesis puts the enclosed text at index 1, e.g. "(abc123)"
            // gives "" and "abc123". An empty "()" or a word without them gives no key.
            String[] parts = section.split("[\\(\\)]");
            section = (parts.length > 1) ? parts[1] : "";

            // With no key, bSuccess becomes false and result keeps its previous value.
            webResult.bSuccess = !section.equals("");

            if (webResult.bSuccess) {
                webResult.result = section;
            }
        }
    }

    @Override protected void handleResponse(JSONObject response, WebRequest.WebResult webResult) {
        try {
            if (response.getInt("code") == RCStatus.RCS_SESSION.getValue()) {
                // The "message" field holds JSON as a string, so it is parsed a second time.
                JSONObject rsaParams = new JSONObject(response.getString("message"));
                RSAEncrypt.SetRSAKey(rsaParams.getString("N"), rsaParams.getString("V"));
                // The key material goes to RSAEncrypt instead of the result, which is left empty.
                // Any other code leaves webResult unchanged.
                webResult.result = "";
                webResult.bSuccess = true;
            }
        } catch (JSONException e) {
            // A missing field or malformed message is only logged, so bSuccess stays as it was.
            Logger.Error("Failed to parse session result: " + e.getMessage());
        }
    }

    @Override public WebRequest copy() {
        return new SessionRequest(theApp);
    }
}
