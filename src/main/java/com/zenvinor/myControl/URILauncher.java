/*
 * Handles an incoming URI and finishes at once in both branches. It reopens the active activity's
 * class only when all of these hold: a non-template activity is active, the logged-in user matches
 * the "user" query parameter ignoring case, and the normalized "systemurl" parameter equals the
 * current base URL. Otherwise it hands the URI to LoginActivity on a cleared task.
 */
package com.zenvinor.myControl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class URILauncher extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri data = intent.getData();
        // The intent must carry data, since a null from getData() would make the query lookups
        // throw.
        if (myControlApp.instance.getActiveActivity() != null &&
            !(myControlApp.instance.getActiveActivity() instanceof TemplateActivityEx) &&
            myControlApp.instance.username != null &&
            myControlApp.instance.username.equalsIgnoreCase(data.getQueryParameter("user")) &&
            data.getQueryParameter("systemurl") != null &&
            myControlApp.instance.baseUrl.equalsIgnoreCase(URLValidator.validateUrl(data.getQueryParameter("systemurl"))))
        {
            startActivity(new Intent(URILauncher.this,
                    myControlApp.instance.getActiveActivity().getClass()));
            finish();
        }
        else {
            Intent launchLogin = new Intent(this, LoginActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses a login screen already on top of the stack
            // instead of stacking a new one.
            launchLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            launchLogin.setData(data);
            startActivity(launchLogin);
            finish();
        }
    }
}
