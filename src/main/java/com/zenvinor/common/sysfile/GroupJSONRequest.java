/*
 * Fetches a group JSON file as a GET over the FILE protocol, passing the file location in the
 * "path" query parameter. Without a process id it asks for the group's JSON file; with one it asks
 * the group's status page. Both handlers succeed only on HTTP 200, storing the raw text or the
 * JSONObject as the result with status RCS_OK. copy carries over the mnemonic and the process id.
 */
package com.zenvinor.common.sysfile;

import android.util.Pair;

import com.zenvinor.common.RCApp;
import com.zenvinor.common.base.RCStatus;
import com.zenvinor.common.base.WebRequest;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class GroupJSONRequest extends WebRequest {
    /**
     * Stays null until SetProcessId is called, and setupQuery uses it to choose the path.
     */
    private String processId;
    private final String groupMnemonic;

    public GroupJSONRequest(RCApp app, String jsonMnemonic) {
        super(app);
        groupMnemonic = jsonMnemonic;
    }

    public void SetProcessId(String processId) {
        this.processId = processId;
    }

    @Override protected void setupQuery() {
        String statusPage;
        // For mnemonic "g1", this gives "/job/pic/grp/json/g1.json"; with process id "7", it gives
        // "/g1/status?processId=7".
        if (processId == null) {
            statusPage = "/job/pic/grp/json/" + groupMnemonic + ".json";
        } else {
            statusPage = "/" + groupMnemonic + "/status?processId=" + processId;
        }

        queryParams.add(new Pair<String, String>("path", statusPage));
    }

    @Override protected Enum<Protocols> getProtocol() {
        return Protocols.FILE;
    }

    @Override protected Enum<Method> getMethod() {
        return Method.GET;
    }

    @Override protected void handleResponse(String response, WebResult webResult) {
        if (webResult.http_status == HttpURLConnection.HTTP_OK) {
            webResult.rc_status = RCStatus.RCS_OK;
            webResult.bSuccess = true;
            webResult.result = response;
        } else {
            webResult.bSuccess = false;
        }
    }

    @Override protected void handleResponse(JSONObject response, WebResult webResult) {
        // Cleared first, so any status other than 200 ends as a failure.
        webResult.bSuccess = false;

        if (webResult.http_status == HttpURLConnection.HTTP_OK) {
            webResult.result = response;
            webResult.rc_status = RCStatus.RCS_OK;
            webResult.bSuccess = true;
        }
    }

    @Override protected WebRequest copy() {
        GroupJSONRequest newRequest = new GroupJSONRequest(theApp, groupMnemonic);
        // Copying the process id makes the copy query the same path.
        newRequest.processId = processId;
        return newRequest;
    }
}
