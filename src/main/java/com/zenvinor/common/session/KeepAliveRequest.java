/*
 * Builds a command-protocol GET request that only keeps the server session alive. It sends fixed
 * query values and judges success on the HTTP status alone. Both the text and the JSON response
 * paths ignore the body. copy() gives a new instance bound to the same RCApp.
 */
package com.zenvinor.common.session;

import android.util.Pair;

import com.zenvinor.common.RCApp;
import com.zenvinor.common.base.WebRequest;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Used to send a blank command to the server to keep the session alive.
 */
public class KeepAliveRequest extends WebRequest {
    //region Constructors

    /**
     * Constructs a new instance of {@link KeepAliveRequest} using the given {@link RCApp}.
     * @param theApp The {@link RCApp} in use by the application.
     */
    public KeepAliveRequest(RCApp theApp) {
        super(theApp);
    }

    //endregion

    //region Protected Methods

    @Override
    protected void setupQuery() {
        //add a blank command to keep the session alive
        this.queryParams.add(new Pair<String, String>("user", "0"));
        // The cmd value is sent as-is, alongside a fixed user value of 0; neither depends on the
        // logged-in user.
        this.queryParams.add(new Pair<String, String>("cmd", "8"));
    }

    @Override
    protected Enum<Protocols> getProtocol() {
        //this is using the cmd protocol
        return Protocols.CMD;
    }

    @Override
    protected Enum<Method> getMethod() {
        return Method.GET;
    }

    /**
     * Success means only an HTTP 200, so a 404 or 500 leaves bSuccess false even when a body
     * arrived.
     */
    @Override
    protected void handleResponse(String response, WebResult w) {
        //we just check to see that the server is online.  we don't process the response in any way.
        w.bSuccess = w.http_status == HttpURLConnection.HTTP_OK;
    }

    @Override
    protected void handleResponse(JSONObject response, WebResult w) {
        //we just check to see that the server is online.  we don't process the response in any way.
        w.bSuccess = w.http_status == HttpURLConnection.HTTP_OK;
    }

    //endregion

    //region Public Methods

    @Override
    public WebRequest copy() {
        // A new instance is enough for a copy because the request keeps no state beyond theApp.
        return new KeepAliveRequest(theApp);
    }

    //endregion
}
