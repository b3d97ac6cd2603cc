/*
 * Fetches a system file as a GET over the FILE protocol, passing the file location in the "path"
 * query parameter. Without a process id it asks for the file's JSON; with one it asks the file's
 * status page. The "descriptors" file reports an "errStatus". While the job is in progress the
 * result holds the process id and the request is not a success; once it reports OK the result is
 * the object under the file's name. Any other file succeeds with the whole JSON on HTTP 200.
 */
package com.zenvinor.common.sysfile;

import android.util.Pair;

import com.zenvinor.common.RCApp;
import com.zenvinor.common.base.RCStatus;
import com.zenvinor.common.base.WebRequest;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemFileRequest extends WebRequest {
    private String processId;
    private final String filename;

    public SystemFileRequest(RCApp app, String filename) {
        super(app);
        this.filename = filename;
    }

    public void SetProcessId(String processId) {
        this.processId = processId;
    }

    @Override protected void setupQuery() {
        String statusPage;
        if (processId == null) {
            // For "descriptors", this gives "/job/descriptors.json"; with process id "42", it
            // gives "/descriptors/status?processId=42".
            statusPage = "/job/" + filename + ".json";
        } else {
            statusPage = "/" + filename + "/status?processId=" + processId;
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
        webResult.bSuccess = false;

        if (webResult.http_status == HttpURLConnection.HTTP_OK) {
            try {
                if (filename.equals("descriptors")) {
                    // The web-view status mapping applies only to this file's replies.
                    webResult.rc_status = RCStatus.fromValueWebView(response.getInt("errStatus"));

                    if (webResult.rc_status.equals(RCStatus.RCS_WV_INPROGRESS)) {
                        if (processId == null) {
                            // The first request reads the id from the reply. A status-page request
                            // already has the id and returns it unchanged.
                            webResult.result = response.getString("processId");
                        } else {
                            webResult.result = processId;
                        }
                        // In progress counts as not yet successful, even though result holds an
                        // id.
                        webResult.bSuccess = false;
                    } else if (webResult.rc_status.equals(RCStatus.RCS_OK)) {
                        // Statuses other than in-progress and OK leave bSuccess false and result
                        // untouched.
                        webResult.result = response.getJSONObject(filename);
                        webResult.bSuccess = true;
                    }
                } else {
                    webResult.result = response;
                    webResult.rc_status = RCStatus.RCS_OK;
                    webResult.bSuccess = true;
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * The copy keeps filename and process id, so it builds the same path.
     */
    @Override protected WebRequest copy() {
        SystemFileRequest newRequest = new SystemFileRequest(theApp, filename);
        newRequest.processId = processId;
        return newRequest;
    }
}
