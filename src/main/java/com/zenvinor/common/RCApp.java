/*
 * Holds app-wide settings as public fields and keeps one persisted flag that says whether the
 * alternate-URL tutorial dialog should be shown. The constructor registers this instance with
 * SessionManager. onCreate then loads the flag from the "tutorialStatus" preferences, and
 * SetAlternateURLTutorialPreference writes it back.
 */
package com.zenvinor.common;

import android.app.Application;
import android.content.SharedPreferences;

import com.zenvinor.common.session.SessionManager;

public class RCApp extends Application {

    private boolean hasLoaded = false;

    public boolean useAlternateURL = false; public String language; protected String tempUnit;

    public String username; public String password; public Boolean keepAlive;
    public String baseUrl; public String alternateURL;  public String theme; public int themeId;
    public enum ConnectionType { UNKNOWN, MPW, WEBVIEW}

    public ConnectionType connectionType = ConnectionType.UNKNOWN;

    public boolean showAlternateURLDialog = true;

    public RCApp() {
        super();
        // Registering here, not in onCreate, means SessionManager holds this instance before
        // onCreate runs.
        SessionManager.SetApp(this);
    }

    public void onCreate(){
        super.onCreate();
        SharedPreferences settings = getSharedPreferences("tutorialStatus",MODE_PRIVATE);
        // Defaults to true when the key has never been written, so the dialog is shown on first
        // run.
        showAlternateURLDialog = settings.getBoolean("alternateURL", true);
    }

    public void SetAlternateURLTutorialPreference(boolean status) {
        showAlternateURLDialog = status;
        SharedPreferences settings = getSharedPreferences("tutorialStatus",MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("alternateURL", status);
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }

    /**
     * Returns false only on the first call and true on every later call, because the first call
     * flips the flag after reading it.
     */
    public boolean HasLoaded()
    {
        boolean ret = hasLoaded;
        if (!ret) hasLoaded = true;
        return ret;
    }
}
