/*
 * Base activity for the app's screens. onCreate applies the theme, language and keep-screen-on
 * setting held by the application object before calling super, then calls inflateContent and
 * afterInflateContent, which subclasses override to supply and wire their layout. It registers
 * with SessionManager in onStart and unregisters in onStop, and it returns to LoginActivity when
 * templates are missing after a restart. Every logout path funnels through logout(reason,
 * message), which tears down shared session state and starts LoginActivity. Options-menu events,
 * the Menu key and the back button are also routed here.
 */
package com.zenvinor.myControl;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvinor.common.bacnet.RemoteAutoManual;
import com.zenvinor.common.bacnet.TimedOverrides;
import com.zenvinor.common.bacnet.UnknownObjects;
import com.zenvinor.common.base.RCStatus;
import com.zenvinor.common.base.Unit;
import com.zenvinor.common.session.SessionManager;
import com.zenvinor.common.sysfile.Descriptors;
import com.zenvinor.myControl.android.DialogHelper;
import com.zenvinor.myControl.android.LocaleFormatter;
import com.zenvinor.myControl.android.Logger;
import com.zenvinor.myControl.android.OptionsMenu;
import com.zenvinor.myControl.android.PageNavigator;
import com.zenvinor.myControl.template.AppTemplates;

import java.util.Locale;

public abstract class ActivityEx extends AppCompatActivity implements OptionsMenu.OptionsMenuEvent,
        Loader.LoaderEvents {

    /**
     * Application object cast from getApplication. It holds the theme, language, templates, loader
     * and session settings shared by every screen.
     */
    protected myControlApp theApp;
    protected PageNavigator pageNavigator;
    protected OptionsMenu optionsMenu;
    /**
     * Set in onPause while the loading dialog is active; the next onResume then logs out.
     */
    private boolean loadScreenShowing = false;
    /**
     * Loading dialog bound to this activity; it stays null when the application has no loadScreen.
     */
    LoadingScreen.LoadDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        theApp = (myControlApp) getApplication();
        // Registering as the active activity comes first so that dialogs built later through
        // ShowAlertMessage attach to this screen.
        theApp.setActiveActivity(this);
        // The theme and locale must be set before super.onCreate and before inflation, so the
        // views and strings are created with them.
        applyTheme();
        applyLang();
        applyKeepAlive();

        super.onCreate(savedInstanceState);
        Logger.Debug("ActivityEvt::" + this.getClass().getSimpleName() + "::onCreate");
        if (theApp.loadScreen != null)
            dialog = theApp.loadScreen.Activity(this);

        // afterInflateContent looks up views with findViewById, so it must run after
        // inflateContent has set the layout.
        inflateContent(savedInstanceState);
        afterInflateContent(savedInstanceState);
    }

    //protected override in descendants to inflate their layout
    protected void inflateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
    }

    //after descendant layout is inflated (but before onStart)
    //override in descendants to perform initializations that require access to layout (inflating menus, etc)
    protected void afterInflateContent(Bundle savedInstanceState) {
        initOptionsMenu();
        initPageNavigator();

        // The logo picture follows the theme: white on the black theme and grey otherwise. The
        // layout a subclass inflates must contain this logo view.
        if (myControlApp.instance.themeId == R.style.AppBaseTheme_Black) {
            ((ImageView) findViewById(R.id.reliable_controls_logo)).setImageResource(R.drawable.rc_logo_white);
        } else {
            ((ImageView) findViewById(R.id.reliable_controls_logo)).setImageResource(R.drawable.rc_logo_grey);
        }

    }

    protected void initOptionsMenu() {
        optionsMenu = findViewById(R.id.options_menu);
    }

    protected void initPageNavigator() {
        pageNavigator = findViewById(R.id.page_navigator);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Relies on initOptionsMenu having found the options_menu view in the inflated layout.
            optionsMenu.Toggle();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Remembers that the app was left mid-load so that onResume can reset the session.
        if (dialog != null && dialog.bActive) loadScreenShowing = true;
        Logger.Debug("ActivityEvt::" + this.getClass().getSimpleName() + "::onPause()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.Debug("ActivityEvt::" + this.getClass().getSimpleName() + "::onStart()");

        // Paired with MC_REMOVE in onStop, so each start and stop of an activity registers and
        // unregisters once.
        SessionManager.Monitor(SessionManager.MonitorCommand.MC_ADD);

        //check if app was killed while in background
        if (this.getClass() != LoginActivity.class) {
            // Outside LoginActivity, null templates mean the login state is gone. The user is
            // therefore sent to log in, and this activity closes.
            if (theApp.appTemplates == null) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        // The theme is re-read from theApp.themeId on every resume.
        applyTheme();
        super.onResume();
        // A load that was interrupted by leaving the app is not resumed; the session is dropped
        // and the user logs in again.
        if (loadScreenShowing) logout();
        Logger.Debug("ActivityEvt::" + this.getClass().getSimpleName() + "::onResume()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.Debug("ActivityEvt::" + this.getClass().getSimpleName() + "::onStop()");
        SessionManager.Monitor(SessionManager.MonitorCommand.MC_REMOVE);

        // Dismissed on stop so the dialog does not outlive this activity's window.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.Debug("ActivityEvt::" + this.getClass().getSimpleName() + "::onDestroy()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.Debug("ActivityEvt::" + this.getClass().getSimpleName() + "::onRestart()");
    }

    protected void startTemplateActivity(AppTemplates.TemplatesEnum templateId) {
        Intent intent = null;

        // Each plain template id and its VSN_ counterpart open the same activity.
        switch (templateId) {
            case LSTV:
            case VSN_LSTV: //point list
                intent = new Intent(getApplicationContext(), PointListActivity.class);
                break;
            case STAV:
            case VSN_STAV: //stats
                intent = new Intent(getApplicationContext(), StatActivity.class);
                break;
            case SPCV:
            case VSN_SPCV: //space
                intent = new Intent(getApplicationContext(), SpaceViewActivity.class);
                break;
        }

        // CLEAR_TOP plus finish() replaces the current screen instead of stacking a new one on it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    //default timeout logs out
    //override in descendants for other behavior
    public void connectionTimeout(RCStatus reason) {
        logout(reason);
    }

    protected void logout(RCStatus reason, String message) {
        // The window is hidden before clearResources resets the page navigator and the other
        // shared state.
        setVisible(false);
        clearResources();
        Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
        // The reason is sent as its enum ordinal and omitted when null. The message extra is
        // always present, as an empty string when none is given.
        if (reason != null) intent.putExtra("reason", reason.ordinal());
        if (message != null) intent.putExtra("message", message);
        else intent.putExtra("message", "");
        // NO_HISTORY keeps this LoginActivity out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }

    protected void clearResources() {
        // Uses theApp.loadScreen and pageNavigator directly, so both must be non-null when a
        // logout runs. After this the templates, session, descriptors, custom units and static
        // BACnet caches are all empty.
        theApp.loadScreen.Dismiss();
        theApp.loader.Unload();
        theApp.appTemplates.Clear();
        pageNavigator.SetNumPages(0);
        SessionManager.Close();
        Descriptors.Clear();
        Unit.ClearCustomUnits();
        RemoteAutoManual.Clear();
        TimedOverrides.Clear();
        UnknownObjects.Clear();
    }

    //log out and use application default message
    protected void logout() {
        // Only this no-argument logout resets the login-attempt counter; the overloads with a
        // reason or message keep it.
        theApp.resetLoginAttempts();
        logout(null, null);
    }

    protected void logout(RCStatus reason) {
        logout(reason, null);
    }

    public void logoutConnectionFail() {
        // The format string takes the user name, so the message names the account that failed.
        logout(null, String.format(getString(R.string.err_fmt_connection_fail), theApp.username));
    }

    public void logoutInvalidGroup() {
        logout(null, String.format(getString(R.string.err_fmt_invalid_home_page), theApp.username));
    }

    public void ShowError(String msg) {
        ShowAlertMessage(msg, getString(R.string.ttl_error));
    }

    /**
     * Pop up a generic message. Prefer ShowError for error situations.
     */
    public void ShowMessage(String msg) {
        ShowAlertMessage(msg, null);
    }



    private void ShowAlertMessage(String msg, String title) {
        // Any loading screen is dismissed first so it does not cover the alert. The dialog is
        // attached to the app's active activity rather than this one. Its single OK button only
        // dismisses it, and ShowMessage passes a null title.
        theApp.loadScreen.Dismiss();
        DialogHelper.CreateDialog(
                myControlApp.instance.getActiveActivity(),
                title,
                msg,
                null,
                null,
                theApp.getResources().getText(R.string.btn_ok).toString(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                },
                true);
    }

    protected void applyTheme() {
        setTheme(theApp.themeId);
    }

    protected void applyLang() {
        // Sets both the JVM default locale and the application resources' locale, so number
        // formatting and string lookup follow theApp.language.
        Locale locale = LocaleFormatter.CreateLocale(theApp.language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    protected void applyKeepAlive() {
        // The flag is either added or cleared on each call, so switching the preference off also
        // removes a flag set earlier.
        if (theApp.keepAlive) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    protected void openSettings() {
        Intent intent = new Intent(getApplicationContext(), PreferencesActivity.class);
        // The caller's simple class name is passed under calling-activity.
        intent.putExtra("calling-activity", this.getClass().getSimpleName());
        startActivity(intent);
    }

    protected void openHelpInBrowser() {
        String url = theApp.appTemplates.GetActiveHelpLink();
        // Without a help link nothing opens. If no installed app can view the URL, only the stack
        // trace is printed.
        if (url != null) {
            Intent intent;
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty hooks that toggleCF calls before and after switching the unit; subclasses override
     * them.
     */
    protected void finishGroupElementWrites() { }

    protected void temperatureToggled() { }

    //in degC or F preference contains text "Celsius" or "Fahrenheit", toggle between the two
    private void toggleCF() {
        //stop nvi writes
        finishGroupElementWrites();

        // The stored text is compared case-insensitively with the Celsius preference string. A
        // match switches to Fahrenheit, and anything else, including the Default fallback,
        // switches to Celsius.
        String currentUnit = PreferenceManager.getDefaultSharedPreferences(this).getString("temperatureUnit", "Default");
        String unit = currentUnit.equalsIgnoreCase(theApp.getTempPreferenceString("unit_analog_celsius")) ? "unit_analog_fahrenheit" : "unit_analog_celsius";
        theApp.setTempPreference(unit);

        temperatureToggled();
    }

    //OptionsMenu.OptionsMenuEvent
    @Override
    public void onOptionsMenuItem(int item_internal_id) {
        switch (item_internal_id) {
            case OptionsMenu.MENU_ITEM_SETTINGS: // settings
                openSettings();
                break;
            case OptionsMenu.MENU_ITEM_CF: // C/F toggle, also reaches the warning below
                toggleCF();

            default:
                Logger.Warning("Unhandled options menu item:" + item_internal_id);
                break;
        }
    }

    // Inflates the menu for the hardware/action bar menu button
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bHandled = false;
        // Handle item selection
        switch (item.getItemId()) {
            // The action-bar menu item toggles the same in-layout OptionsMenu as the Menu key, and
            // every other item goes to the superclass.
            case R.id.action_menu:
                optionsMenu.Toggle();
                bHandled = true;
                break;
            default:
                bHandled = super.onOptionsItemSelected(item);
                break;
        }
        return bHandled;
    }

    //back button logs out
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, then logout resets the attempt counter and
        // starts LoginActivity.
        super.onBackPressed();
        logout();
    }
}
