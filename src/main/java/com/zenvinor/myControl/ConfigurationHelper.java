/*
 * Keeps named connection configurations in SharedPreferences. The list of names is a JSON array
 * string in the default preferences, under one key next to the selected name. Each configuration's
 * URLs, username and encrypted password live in a private preferences file named with the base
 * prefix, a dot and the configuration name. Passwords are encrypted with a key built from the
 * configuration name plus a fixed string, so GetPassword only decrypts what was stored under that
 * same name. Each write calls commit, so values are on disk when a method returns.
 */
package com.zenvinor.myControl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvinor.myControl.android.EncryptionHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ConfigurationHelper {
    protected static final String configListKey = "CONFIGURATION_LIST";
    protected static final String selectedConfigKey = "selected_configuration";
    protected static final String configurationPrefsBase = "com.zenvinor.Configurations";

    protected static final String systemURLKey = "local_url";
    protected static final String alternateURLKey = "alternate_url";
    protected static final String usernameKey = "username";
    protected static final String passwordKey = "password";

    /**
     * Joined to the configuration name to build each configuration's encryption key.
     */
    private static final String randomString = "SALT_PLACEHOLDER";

    private final Context mContext;
    final private String LOG_TAG = "ConfigurationHelper";

    public ConfigurationHelper(Context context) {
        mContext = context;
    }

    /**
     * Returns an empty list when the key is missing or the stored text is not a JSON array, so
     * callers never get null.
     */
    private static ArrayList<String> getStringArrayPref(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString(key, null);
        ArrayList<String> values = new ArrayList<>();
        if (json != null) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                // optString keeps the order of the stored array, and that order is the list order
                // callers see.
                for (int i = 0; i < jsonArray.length(); i++) {
                    String value = jsonArray.optString(i);
                    values.add(value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return values;
    }

    private static void setStringArrayPref(Context context, String key, ArrayList<String> values) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < values.size(); i++)
            jsonArray.put(values.get(i));
        // An empty list is stored as null rather than "[]", so a later read finds no JSON and
        // yields an empty list.
        if (!values.isEmpty()) {
            editor.putString(key, jsonArray.toString());
        } else {
            editor.putString(key, null);
        }
        // commit writes synchronously, so a read right after returns the new list.
        editor.commit();
    }

    public ArrayList<String> GetConfigurationList(){
        return getStringArrayPref(mContext, configListKey);
    }

    public void SetConfigurationList(ArrayList<String> configList){
        setStringArrayPref(mContext, configListKey, configList);
    }

    public String GetSelectedConfig(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Returns "" when nothing is selected, which RemoveConfiguration also uses to clear the
        // selection.
        return prefs.getString(selectedConfigKey, "");
    }

    public void SetSelectedConfig(String config){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(selectedConfigKey, config);
        editor.commit();
    }

    public boolean AddConfiguration(String configName, String localURL, String alternateURL, String username, String password) {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;
        // The key depends on the name, so renaming a configuration would leave its stored password
        // undecryptable.
        EncryptionHelper encryption = new EncryptionHelper(configName + randomString);
        ArrayList<String> configList = GetConfigurationList();

        // Duplicate names are refused with false and nothing is written.
        if (!configList.contains(configName)) {
            configList.add(configName);
            setStringArrayPref(mContext, configListKey, configList);

            // Each configuration gets its own file, e.g. name "Site1" uses the base prefix
            // followed by ".Site1".
            prefs = mContext.getSharedPreferences(configurationPrefsBase + "." + configName, mContext.MODE_PRIVATE);
            editor = prefs.edit();

            editor.putString(systemURLKey, localURL);
            editor.putString(alternateURLKey, alternateURL);
            editor.putString(usernameKey, username);
            // Only the password is encrypted; both URLs and the username are stored as given.
            editor.putString(passwordKey, encryption.EncryptPassword(password));
            editor.commit();

            return true;
        }
        return false;
    }

    public boolean RemoveConfiguration(String configName) {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;
        ArrayList<String> configList = GetConfigurationList();

        // The selection is cleared even when the name is not in the list.
        if(GetSelectedConfig().equals(configName)) {
            SetSelectedConfig("");
        }

        if (configList.contains(configName)) {
            configList.remove(configName);
            SetConfigurationList(configList);

            prefs = mContext.getSharedPreferences(configurationPrefsBase + "." + configName, mContext.MODE_PRIVATE);
            editor = prefs.edit();

            // Values are overwritten with "" rather than the file being deleted, so the getters
            // return "" and GetPassword skips decryption.
            editor.putString(systemURLKey, "");
            editor.putString(alternateURLKey, "");
            editor.putString(usernameKey, "");
            editor.putString(passwordKey, "");
            editor.commit();

            return true;
        }
        return false;
    }

    public void UpdateLoginCredentials(String configName, String username, String password) {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;
        EncryptionHelper encryption = new EncryptionHelper(configName + randomString);

        // Writes whether or not the name is in the configuration list.
        prefs = mContext.getSharedPreferences(configurationPrefsBase + "." + configName, mContext.MODE_PRIVATE);
        editor = prefs.edit();

        editor.putString(usernameKey, username);
        editor.putString(passwordKey, encryption.EncryptPassword(password));
        editor.commit();
    }

    public void UpdateAlternateUrl(String configName, String alternateURL) {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        prefs = mContext.getSharedPreferences(configurationPrefsBase + "." + configName, mContext.MODE_PRIVATE);
        editor = prefs.edit();

        // The alternate URL goes through URLValidator before it is stored; AddConfiguration stores
        // it unchanged.
        alternateURL = URLValidator.validateUrl(alternateURL);

        editor.putString(alternateURLKey, alternateURL);
        editor.commit();
    }

    public String GetSystemURL(String configName){
        SharedPreferences prefs;
        prefs = mContext.getSharedPreferences(configurationPrefsBase + "." + configName, mContext.MODE_PRIVATE);

        return prefs.getString(systemURLKey, "");
    }

    public String GetAlternateURL(String configName){
        SharedPreferences prefs;
        prefs = mContext.getSharedPreferences(configurationPrefsBase + "." + configName, mContext.MODE_PRIVATE);

        return prefs.getString(alternateURLKey, "");
    }

    public String GetUsername(String configName){
        SharedPreferences prefs;
        prefs = mContext.getSharedPreferences(configurationPrefsBase + "." + configName, mContext.MODE_PRIVATE);

        return prefs.getString(usernameKey, "");
    }

    public String GetPassword(String configName) {
        SharedPreferences prefs;
        String password;
        prefs = mContext.getSharedPreferences(configurationPrefsBase + "." + configName, mContext.MODE_PRIVATE);
        password = prefs.getString(passwordKey, "");
        // A blank stored value is returned as is, because only non-empty text was produced by
        // EncryptPassword.
        if(!password.isEmpty())
            password = new EncryptionHelper(configName + randomString).DecryptPassword(password);

        return password;
    }

}
