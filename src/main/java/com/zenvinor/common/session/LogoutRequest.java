/*
 * Ends the server session with a command-protocol GET that carries a logout flag. Success means
 * the server reported RCS_LOGOUT. The text path checks the status already held on the result,
 * while the JSON path decodes it from the errorStatus field rather than the code field that
 * LoginRequest reads.
 */
package com.zenvinor.common.session;

import android.util.Pair;

import com.zenvinor.common.RCApp;
import com.zenvinor.common.base.RCStatus;
import com.zenvinor.common.base.WebRequest;
import com.zenvinor.myControl.android.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to log out of the server.
 */
public class LogoutRequest extends WebRequest {

    //region Constructors

    /**
     * Constructs a new instance of {@link LogoutRequest} based on the given {@link RCApp}.
     * @param theApp The {@link RCApp} in use by the application
     */
    public LogoutRequest(RCApp theApp) {
        super(theApp);
    }

    //endregion

    //region Protected Methods

    @Override
    protected void setupQuery() {
        queryParams.add(new Pair<String, String>("cmd", "5"));
        // The cmd value is the same one LoginRequest sends; the logout flag is what sets this
        // request apart.
        queryParams.add(new Pair<String, String>("logout", "1"));
    }

    @Override
    protected Enum<Protocols> getProtocol() {
        return Protocols.CMD;
    }

    @Override
    protected Enum<Method> getMethod() {
        return Method.GET;
    }

    @Override
    protected void handleResponse(String response, WebResult w) {
        //check the status code of the response
        w.bSuccess = w.rc_status != null && w.rc_status.equals(RCStatus.RCS_LOGOUT);
    }

    @Override
    protected void handleResponse(JSONObject response, WebResult w) {
        // Cleared first so that a missing or non-integer errorStatus, which throws and is only
        // logged, gives a failed result.
        w.bSuccess = false;

        try {
            //obtain the rc status from the response
            w.rc_status = RCStatus.fromValue(response.getInt("errorStatus"));

            //check the status code
            w.bSuccess = w.rc_status.equals(RCStatus.RCS_LOGOUT);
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
        // A copy needs only theApp because the request keeps no other state.
        return new LogoutRequest(theApp);
    }

    //endregion
}
