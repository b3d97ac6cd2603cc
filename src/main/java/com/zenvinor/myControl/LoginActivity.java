/*
 * Drives the sign-in screen: it keeps a list of saved server configurations (name, system URL,
 * alternate URL, username, password) through ConfigurationHelper, lets the user pick, add, edit,
 * save or delete them, and logs in with the chosen one. The screen switches between a pick layout,
 * with the fields locked and the spinner shown, and an edit layout, with a name field and Save;
 * newSystem tells the save path whether the entry being edited is already stored. Logging in
 * copies the credentials into theApp, opens a SessionManager session and queues an attributes
 * request; OnNotify reads the group redirect attribute and either asks the loader to validate a
 * group or loads the object list for a device number. A validated group reaches onLoaderNotify,
 * which opens the landing template activity. A launching URI can preselect or prefill a
 * configuration, and the authenticating flag lets onResume restart a login that never finished.
 */
package com.zenvinor.myControl;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvinor.common.base.Mnemonic;
import com.zenvinor.common.base.RCStatus;
import com.zenvinor.common.base.WebRequest;
import com.zenvinor.common.rcp.AttributesObject;
import com.zenvinor.common.rcp.AttributesRequest;
import com.zenvinor.common.session.SessionEvent;
import com.zenvinor.common.session.SessionManager;
import com.zenvinor.myControl.android.DialogHelper;
import com.zenvinor.myControl.android.Logger;
import com.zenvinor.myControl.android.OptionsMenu;
import com.zenvinor.myControl.template.AppTemplates;

import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends ActivityEx implements SessionEvent {

	/**
	 * Query parameter names read from the launching intent's URI in onCreate; a match on both
	 * picks an existing saved configuration, otherwise they prefill a new one.
	 */
	public static final String uriSystemUrl = "systemurl";
	public static final String uriUsername = "user";

	private EditText txtSystemUrl;
	private EditText txtAlternSystemUrl;
	private EditText txtUsername;
	private EditText txtPassword;
	private EditText txtConfigurationName;
	private ImageButton btnSubmit;
	private ImageButton btnDeleteConfig;
	private ImageButton btnEdit;
	private ImageButton btnSave;
	private ImageButton btnCancel;
	private ImageButton btnAdd;
	private Spinner configurationsSpinner;
	private ArrayAdapter<String> configurationsAdapter;
	/**
	 * Reads and writes the stored configurations and which one is selected.
	 */
	private ConfigurationHelper helper;

	/**
	 * Alpha given to a disabled button, so it shows at half opacity.
	 */
	private final float DISABLED_ALPHA = 0.5f;
	
	/**
	 * Any edit in the five configuration fields switches the save button to its unsaved icon;
	 * setEditConfigLayout sets the saved icon back after the fields are filled, since filling them
	 * also fires this watcher.
	 */
	private final TextWatcher configEditWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void onTextChanged(CharSequence s, int start, int before, int count) {			
			setSaveButtonImage(true);
		}
	};

	private final View.OnClickListener cancelButtonPressed = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reloads the spinner's selection into the fields, which throws away unsaved edits,
			// then returns to the pick layout.
			setConfig();
			setPickConfigLayout();
		}
	};

	/**
	 * Values of the configuration in use; setConfig fills them from storage, and the login button
	 * overwrites them with the field text before they are copied into theApp.
	 */
	private String systemURL;
	private String alternateURL;
	private String username;
	private String password;
	/**
	 * True from Authenticate until the login ends in success or an error; onResume uses it
	 * together with resumed to restart a login left hanging.
	 */
	private boolean authenticating = false;
	private boolean resumed = false;
	/**
	 * Handle of the queued attributes request, so OnNotify ignores results for other requests.
	 */
	private int attrHandle;

	private final View.OnClickListener loginButtonPressed = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			username = txtUsername.getText().toString();
			password = txtPassword.getText().toString();
			// validateUrl runs on both fields so theApp gets the same normalized form that stored
			// configurations use.
			systemURL = URLValidator.validateUrl(txtSystemUrl.getText().toString());
			alternateURL = URLValidator.validateUrl(txtAlternSystemUrl.getText().toString());

			theApp.baseUrl = systemURL;
			theApp.alternateURL = alternateURL;
			theApp.username = username;
			theApp.password = password;

			// BadTokenException comes from showing the load screen once the window can no longer
			// take a dialog; the screen then logs out and relaunches itself with the same intent,
			// whose data onCreate already cleared, so the URI is not handled again.
			try {
				Authenticate();
			} catch (WindowManager.BadTokenException e) {
				Logger.Error(e.getMessage());
				logout();
				startActivity(getIntent());
				finish();
			}
		}
	};


	/**
	 * True while the edit layout holds an entry not yet stored; the save button then stores it
	 * directly instead of asking whether to update it or save it as new.
	 */
	private boolean newSystem = false;

	private final View.OnClickListener deleteConfigButtonPressed = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			// Leaves any edit layout first, so the confirmation shows over the locked pick view.
			setPickConfigLayout();

			String title = getResources().getString(R.string.btn_delete);
			String message = getResources().getString(R.string.msg_confirm_delete);
			String cancelButton = getResources().getString(R.string.btn_cancel);
			String updateButton = getResources().getString(R.string.btn_delete);

			android.content.DialogInterface.OnClickListener cancelHandler = new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};

			android.content.DialogInterface.OnClickListener deleteHandler = new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteConfig();					
					// After the removal the selection steps back one place; for example, deleting
					// the third of three entries leaves index 1, the new last item.
					if(configurationsSpinner.getSelectedItemPosition() > 0) {
						configurationsSpinner.setSelection(configurationsSpinner.getSelectedItemPosition() - 1);
					}

					// With no entries left, or a selection past the end, there is nothing to show,
					// so the stored selection is cleared and the screen opens a blank new entry.
					if(configurationsSpinner.getCount() == 0 || configurationsSpinner.getSelectedItemPosition() >= configurationsSpinner.getCount()) {
						helper.SetSelectedConfig("");
						setNewConfigurationsLayout();
					}
					else {
						// Loads the entry now selected and whitens the spinner's text, as
						// onItemSelected does.
						setConfig();
						((TextView)configurationsSpinner.getSelectedView()).setTextColor(Color.WHITE);
					}
					dialog.dismiss();
				}
			};

			DialogHelper.CreateDialog(LoginActivity.this, title, message, cancelButton, cancelHandler, updateButton, deleteHandler, false);
		}
	};

	private final View.OnClickListener editConfigButtonPressed = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Puts the current name into the name editor before switching, because the pick layout
			// hides that field and the name is the key of the stored entry.
			txtConfigurationName.setText(systemConfig);
			setEditConfigLayout();
		}
	};

	private final View.OnClickListener saveConfigButtonPressed = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Each required field is checked in screen order and focus goes to the first empty
			// one; the alternate URL may stay empty.
			if(txtConfigurationName.getText().toString().isEmpty()) {
				txtConfigurationName.requestFocus();
			}
			else if(txtSystemUrl.getText().toString().isEmpty()) {
				txtSystemUrl.requestFocus();
			}
			else if(txtUsername.getText().toString().isEmpty()) {
				txtUsername.requestFocus();
			}
			else if(txtPassword.getText().toString().isEmpty()) {
				txtPassword.requestFocus();
			}
			else {
				setPickConfigLayout();

				if(newSystem) {
					// A new entry gets a name not already in the list, so a second 'Lab' becomes
					// 'Lab (1)'; saveConfig applies the same rule again.
					String configName = createUniqueConfigName(txtConfigurationName.getText().toString());
					saveConfig(configName, txtSystemUrl.getText().toString(), txtAlternSystemUrl.getText().toString(), txtUsername.getText().toString(), txtPassword.getText().toString());
				}
				else {
					String title = getResources().getString(R.string.btn_save);
					String message = getResources().getString(R.string.msg_confirm_edit);
					String updateButton = getResources().getString(R.string.btn_update);
					String saveAsNew = getResources().getString(R.string.btn_new);
					// The field values are captured as finals because initConfiguration below
					// reloads the fields before the user answers the dialog.
					final String configName = txtConfigurationName.getText().toString();
					final String configUrl = txtSystemUrl.getText().toString();
					final String configUsername = txtUsername.getText().toString();
					final String configPassword = txtPassword.getText().toString();
					final String configAlternateUrl = txtAlternSystemUrl.getText().toString();

					// Save as new keeps the old entry; saveConfig gives the edited name a unique
					// suffix if that name is taken.
					android.content.DialogInterface.OnClickListener saveNewHandler = new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							saveConfig(configName, configUrl, configAlternateUrl, configUsername, configPassword);
							dialog.dismiss();
						}
					};

					// Update removes the stored entry under its old name, held in systemConfig,
					// then stores the edited values, so a renamed entry replaces the old one.
					android.content.DialogInterface.OnClickListener updateHandler = new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {							
							deleteConfig();
							saveConfig(configName, configUrl, configAlternateUrl, configUsername, configPassword);
							dialog.dismiss();
						}
					};

					DialogHelper.CreateDialog(LoginActivity.this, title, message, saveAsNew, saveNewHandler, updateButton, updateHandler, false);
				}

				// Runs as soon as the dialog is shown, before it is answered, so the screen
				// returns to the stored selection; either dialog choice reloads again through
				// saveConfig.
				initConfiguration();
			}

		}
	};

	private final View.OnClickListener addConfigButtonPressed = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			addNewConfig();
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set when the launching URI names a system, which forces the automatic login further down
		// even if the app has already loaded.
		boolean gotAuthInfoFromURL = false;
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		helper = new ConfigurationHelper(this);
		configurationsAdapter = new ArrayAdapter<String>(this, R.layout.login_system_spinner);
		configurationsSpinner = findViewById(R.id.configuration_spinner);

		Uri data = this.getIntent().getData();
		// Clears the intent's data after reading it, so relaunching this activity with getIntent()
		// from onResume or from the login error path does not handle the same URI again.
		getIntent().setData(Uri.EMPTY);
		
		txtUsername = findViewById(R.id.txt_username);
		txtPassword = findViewById(R.id.txt_password);
		txtSystemUrl = findViewById(R.id.txt_system_url);
		txtAlternSystemUrl = findViewById(R.id.txt_altern_system_url);
		txtConfigurationName = findViewById(R.id.txt_config_name);
		btnSubmit = findViewById(R.id.login_button);
		btnDeleteConfig = findViewById(R.id.delete_config_button);
		btnEdit = findViewById(R.id.edit_config_button);
		btnSave = findViewById(R.id.save_config_button);
		btnCancel = findViewById(R.id.cancel_button);
		btnAdd = findViewById(R.id.add_config_button);

		txtUsername.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		txtPassword.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		txtSystemUrl.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		txtAlternSystemUrl.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		txtConfigurationName.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		configurationsSpinner.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		txtUsername.addTextChangedListener(configEditWatcher);
		txtPassword.addTextChangedListener(configEditWatcher);
		txtSystemUrl.addTextChangedListener(configEditWatcher);
		txtAlternSystemUrl.addTextChangedListener(configEditWatcher);
		txtConfigurationName.addTextChangedListener(configEditWatcher);
		// The first focus on the alternate URL field shows a one-time explanation, then turns the
		// tutorial preference off.
		txtAlternSystemUrl.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus && theApp.showAlternateURLDialog) {
					ShowMessage(getResources().getString(R.string.msg_alternate_url));
					theApp.SetAlternateURLTutorialPreference(false);
				}
			}
		});
		
		// Must run before the URI handling below, which searches the adapter this fills and relies
		// on the newSystem value it sets.
		initConfiguration();

		//Pick up URL updates
		if (data != null) {

			String systemUri = data.getQueryParameter(uriSystemUrl);
			String usernameUri = data.getQueryParameter(uriUsername);
			if (systemUri != null) {
				gotAuthInfoFromURL = true;
				// clearResources drops what an earlier session loaded before switching to the
				// system named in the URI.
				if (theApp.HasLoaded()) {
					clearResources();
				}

				String url = URLValidator.validateUrl(systemUri);

				//Check for available configuration
				String selectedConfig = null;
				// A saved entry matches when both its URL and its username equal the URI's,
				// ignoring case. selectedConfig is reset after each miss, so it stays null if none
				// match, and a missing user parameter matches nothing.
				for (int i = 0; i < configurationsAdapter.getCount(); i++) {
					selectedConfig = configurationsAdapter.getItem(i);
					if (helper.GetSystemURL(selectedConfig).equalsIgnoreCase(url)
							&& (helper.GetUsername(selectedConfig).equalsIgnoreCase(usernameUri))) {
						break;
					}
					selectedConfig = null;
				}

				if (selectedConfig != null) {
					configurationsSpinner.setSelection(configurationsAdapter.getPosition(selectedConfig));
					setConfig();
				} else {
					// With saved entries present the screen switches to a blank new entry; with
					// none, initConfiguration has already done that.
					if(!newSystem) {
						addNewConfig();
					}
					
					//No selected config. define blank config with system info.
					txtSystemUrl.setText(url);
					txtUsername.setText(usernameUri);
				}
			}
		}

		// On the black theme the two credential fields get a translucent white tint in place of
		// the solid white set above.
		if (theApp.themeId == R.style.AppBaseTheme_Black) {
			txtUsername.getBackground().setColorFilter(getResources().getColor(R.color.HIGHTRANSWHITE), PorterDuff.Mode.SRC_ATOP);
			txtPassword.getBackground().setColorFilter(getResources().getColor(R.color.HIGHTRANSWHITE), PorterDuff.Mode.SRC_ATOP);
		}

		btnSubmit.setOnClickListener(loginButtonPressed);
		btnDeleteConfig.setOnClickListener(deleteConfigButtonPressed);
		btnEdit.setOnClickListener(editConfigButtonPressed);
		btnSave.setOnClickListener(saveConfigButtonPressed);
		btnCancel.setOnClickListener(cancelButtonPressed);
		btnAdd.setOnClickListener(addConfigButtonPressed);

		// reason is compared with RCStatus ordinals to explain why the previous session ended; -1
		// means no reason was given.
		int reason = getIntent().getIntExtra("reason", -1);
		String logoutMessage = getIntent().getStringExtra("message");

		// Logs in on its own on first start or after a URI, using the values setConfig loaded;
		// nothing starts while the screen holds a new, unsaved entry.
		if(!theApp.HasLoaded() || gotAuthInfoFromURL)
		{
			theApp.InitTemplates();
			if(!newSystem) {
				theApp.baseUrl = systemURL;
				theApp.alternateURL = alternateURL;
				theApp.username = username;
				theApp.password = password;
				Authenticate();
			}
		}

		if(reason == RCStatus.RCS_TIMEOUT.ordinal()) {
			ShowError(String.format(getString(R.string.err_fmt_connection_fail), theApp.username));
		}
		else if(reason == RCStatus.RCS_SESSION_MAX.ordinal()) {
			ShowError(getString(R.string.err_rcstatus_session_max));
		}
		else if(logoutMessage != null && !logoutMessage.isEmpty()) {
			ShowError(logoutMessage);
		}


	}
	private String systemConfig;

	/**
	 * Refills the spinner from storage and restores the stored selection; with nothing selected it
	 * opens a blank new entry and sets newSystem. Each selection the spinner reports afterwards
	 * loads the chosen entry into the fields.
	 */
	private void initConfiguration() {
		configurationsAdapter.clear();

		for(String config : helper.GetConfigurationList()) {
			configurationsAdapter.add(config);
		}

		configurationsSpinner.setAdapter(configurationsAdapter);

		systemConfig = helper.GetSelectedConfig();
		if(!systemConfig.isEmpty()) {			
			int selectedIndex = configurationsAdapter.getPosition(systemConfig);
			configurationsSpinner.setSelection(selectedIndex);
			setConfig(systemConfig);
		}
		else {
			setNewConfigurationsLayout();
			newSystem = true;
		}

		configurationsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int selectedIndex, long id) {
				((TextView)configurationsSpinner.getSelectedView()).setTextColor(Color.WHITE);
				setConfig();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With no selection, the fields and the stored values are cleared.
				resetConfig();
			}
		});
	}

	@Override
	protected void inflateContent(Bundle savedInstanceState) {
		super.inflateContent(savedInstanceState);

		// Fills the placeholder stub with the login layout; a ViewStub can be inflated only once.
		ViewStub stub = findViewById(R.id.child_stub);
		stub.setLayoutResource(R.layout.login_view);
		stub.inflate();
	}

	/**
	 * Removes the entry named by systemConfig from storage and from the spinner list; the caller
	 * decides what to show next.
	 */
	private void deleteConfig() {
		helper.RemoveConfiguration(systemConfig);
		configurationsAdapter.remove(systemConfig);
	}

	/**
	 * Stores the entry under a unique name with both URLs validated, marks it selected and reloads
	 * the list, which selects it and fills the fields.
	 */
	private void saveConfig(String name, String systemUrl, String alternSystemUrl, String username, String password) {		
		String configurationName = createUniqueConfigName(name);
		
		helper.AddConfiguration(configurationName, URLValidator.validateUrl(systemUrl), URLValidator.validateUrl(alternSystemUrl), username, password);
		helper.SetSelectedConfig(configurationName);
		initConfiguration();
	}
	
	/**
	 * Disabling Add keeps a second blank entry from being started; setConfig and
	 * setPickConfigLayout enable it again.
	 */
	private void addNewConfig() {
		disableButton(btnAdd);
		setNewConfigurationsLayout();
	}

	/**
	 * Returns the name unchanged when it is free. A taken name that ends in a bracketed number
	 * gets that number raised, so 'Lab(2)' becomes 'Lab(3)'; any other taken name gets ' (1)'
	 * appended. The loop then keeps raising the number until no stored entry has the name, so with
	 * 'Lab', 'Lab (1)' and 'Lab (2)' stored, 'Lab' ends as 'Lab (3)'.
	 */
	private String createUniqueConfigName(String configurationName) {
		if(helper.GetConfigurationList().contains(configurationName)) {
			
			int configValue = 1;
			// DOTALL lets group 1 take any text, line breaks included, before the final bracketed
			// number.
			Pattern pattern = Pattern.compile("(.*)\\(([0-9]+)\\)$", Pattern.DOTALL);
			
			if(configurationName.matches(".*(\\([0-9]+\\))$")) {
				
				Matcher matcher = pattern.matcher(configurationName);
				if(matcher.find()) {
					String systemName = matcher.group(1);
					configValue = Integer.parseInt(matcher.group(2));
					configValue++;
					configurationName = systemName + "(" + configValue + ")";
				}
			}
			else {
				configurationName += " (" + configValue + ")";
			}
			
			while(helper.GetConfigurationList().contains(configurationName)) {
				Matcher matcher = pattern.matcher(configurationName);
				if(matcher.find()) {
					String systemName = matcher.group(1);
					configValue = Integer.parseInt(matcher.group(2));
					configValue++;
					configurationName = systemName + "(" + configValue + ")";
				}
			}
		}
	
		return configurationName;
	}

	/**
	 * Takes the name of the spinner's current item and loads that entry.
	 */
	private void setConfig() {
		systemConfig = (String) configurationsSpinner.getSelectedItem();
		setConfig(systemConfig);
	}

	/**
	 * An empty name gives empty URLs instead of looking them up, while username and password are
	 * read either way. The name also becomes the stored selection, and the fields are locked in
	 * the pick layout before they are filled.
	 */
	private void setConfig(String config) {
		systemURL = !config.isEmpty() ? URLValidator.validateUrl(helper.GetSystemURL(config)) : "";
		alternateURL = !config.isEmpty() ? URLValidator.validateUrl(helper.GetAlternateURL(config)) : "";
		username = helper.GetUsername(config);
		password = helper.GetPassword(config);
		helper.SetSelectedConfig(config);
		txtConfigurationName.setText(config);
		btnDeleteConfig.setVisibility(View.VISIBLE);
		setPickConfigLayout();
		txtSystemUrl.setText(systemURL);
		txtAlternSystemUrl.setText(alternateURL);
		txtUsername.setText(username);
		txtPassword.setText(password);
		enableButton(btnAdd);
	}
	
	/**
	 * Pick layout: the spinner and login controls are shown, Save and Cancel are hidden, and the
	 * fields are locked so stored values are only displayed.
	 */
	private void setPickConfigLayout() {
		btnEdit.setVisibility(View.VISIBLE);
		btnSubmit.setVisibility(View.VISIBLE);
		btnDeleteConfig.setVisibility(View.VISIBLE);
		btnSave.setVisibility(View.GONE);
		btnCancel.setVisibility(View.GONE);
		enableButton(btnAdd);
		configurationsSpinner.setVisibility(View.VISIBLE);
		txtConfigurationName.setVisibility(View.GONE);
		txtSystemUrl.setEnabled(false);
		txtAlternSystemUrl.setEnabled(false);
		txtUsername.setEnabled(false);
		txtPassword.setEnabled(false);
	}

	/**
	 * Edit layout: the spinner is swapped for the name field and the fields are unlocked. This
	 * method clears newSystem, so callers editing a new entry set it again afterwards; with no
	 * saved entries there is nothing to cancel back to, so Cancel is hidden and Add is disabled.
	 */
	private void setEditConfigLayout() {
		btnEdit.setVisibility(View.GONE);
		btnSubmit.setVisibility(View.GONE);
		btnDeleteConfig.setVisibility(View.GONE);
		btnSave.setVisibility(View.VISIBLE);

		newSystem = false;
		if(configurationsSpinner.getCount() > 0) {
			btnCancel.setVisibility(View.VISIBLE);
		}
		else {
			disableButton(btnAdd);
			btnCancel.setVisibility(View.GONE);
		}
		
		configurationsSpinner.setVisibility(View.GONE);
		txtConfigurationName.setVisibility(View.VISIBLE);
		txtConfigurationName.requestFocus();
		txtSystemUrl.setEnabled(true);
		txtAlternSystemUrl.setEnabled(true);
		txtUsername.setEnabled(true);
		txtPassword.setEnabled(true);
		// Reset last, because filling the fields before this call fires configEditWatcher.
		setSaveButtonImage(false);
	}	
	
	/**
	 * newSystem is set last because setEditConfigLayout clears it; resetConfig runs first so the
	 * edit layout opens on empty fields.
	 */
	private void setNewConfigurationsLayout() {
		resetConfig();
		btnDeleteConfig.setVisibility(View.GONE);
		setEditConfigLayout();
		newSystem = true;
	}

	/**
	 * Clears the selected name, both URLs and all five fields.
	 */
	private void resetConfig() {		
		systemConfig = "";
		systemURL = "";
		alternateURL = "";
		txtConfigurationName.setText("");
		txtUsername.setText("");
		txtPassword.setText("");
		txtSystemUrl.setText("");
		txtAlternSystemUrl.setText("");
	}
	
	/**
	 * Starts a login with the credentials already in theApp. It shows the load screen, counts the
	 * attempt, marks authenticating, turns off the alternate URL, opens the session and queues the
	 * attributes request, whose result arrives in OnNotify under attrHandle.
	 */
	protected void Authenticate() {
		dialog = theApp.loadScreen.Show(this, getResources().getString(R.string.msg_authenticating));

		theApp.loginAttempt();
		authenticating = true;
		theApp.useAlternateURL = false;
		SessionManager.Open();
		attrHandle = SessionManager.AddRequest(new AttributesRequest(theApp), this);
	}

	@Override
	public void OnNotify(int handle, EventID eventId, WebRequest.WebResult result) {
		Logger.Debug("On Notify");

		boolean success = false;
		if (handle == attrHandle) {
			// Only a completed, successful request reaches the landing page logic; every other
			// result falls through to the failure block.
			if (eventId == EventID.COMPLETED_REQUEST && result.bSuccess) {
				Logger.Debug("Retrieved user attributes...");

				AttributesObject attrs = (AttributesObject) result.result;
				((myControlApp) getApplication()).setUserAttributes(attrs);

				// The group redirect attribute, upper-cased, decides where the user lands after
				// login.
				String landingPage = theApp.getUserAttribute(AttributesObject.AttributeNames.GROUPREDIRECT.name());
				if (landingPage != null) {
					landingPage = landingPage.toUpperCase();
					Mnemonic groupMnemonic = new Mnemonic(landingPage);
					// A valid group mnemonic becomes the home entry and is handed to the loader
					// for validation, which answers in onLoaderNotify with LE_GROUP_VALIDATED.
					if (groupMnemonic.valid) {
						theApp.appTemplates.AddHome(landingPage);

						theApp.loader.SetActiveGroup(groupMnemonic, this);
					}
					else if (landingPage.matches("^[0-9]+MPSTAT")) 
					{
						// A value of digits followed by MPSTAT, such as '12MPSTAT', splits to
						// ['12'] and loads device 12's object list; a digit run too long for an
						// int fails to parse and falls back to device 0.
						int defaultDevice = 0;						
						String[] parts = landingPage.split("MPSTAT");
						
						if (parts != null && parts.length > 0) {
							
							try {
								defaultDevice = Integer.valueOf(parts[0]);
							} catch (NumberFormatException e) {
								Logger.Debug("Invalid device number for MPStat: " + landingPage);
								defaultDevice = 0;
							}
						}
						
						theApp.loader.LoadObjectList(defaultDevice);
					}
					else {
						// Any other value is not a usable home page; clearing authenticating keeps
						// onResume from restarting.
						authenticating = false;
						ShowError(String.format(getString(R.string.err_fmt_invalid_home_page), theApp.username));
					}
					// success is set even on the error branches, because the request itself worked
					// and the failure block must not add a second message.
					success = true;
				}
				else {
					authenticating = false;
					ShowError(String.format(getString(R.string.err_fmt_invalid_home_page), theApp.username));
					success = true;
				}
			}
			// Error text is built only when a result exists and reports failure; in any other case
			// the login simply stops.
			if (!success) {
				Logger.Error("Authentication Failure.");
				authenticating = false;

				if (result != null && !result.bSuccess) {
					String message = "";
					// SSL errors show the transport message. Other RCStatus values show the
					// status, with an extra line for some, while lockout, password reset and
					// RCS_UNKNOWN replace the text entirely.
					if (result.rc_status != null && result.rc_status.equals(RCStatus.RCS_SSL_EXCEPTION)) {
						message = String.format(getString(R.string.err_fmt_ssl_fail), result.message);
					} else if (result.rc_status != null) {
						message = String.format(getString(R.string.err_fmt_auth_fail_rc), result.rc_status.toString());

						switch (result.rc_status) {
						case RCS_LOGIN_FAIL:
						case RCS_WV_LOGIN_FAIL:
							message += "\n\n" + getString(R.string.err_rcstatus_login_fail);
							break;
						case RCS_USER_FORBIDDEN:
							message += "\n\n" + getString(R.string.err_rcstatus_user_forbidden);
							break;
						case RCS_SESSION_MAX:
							message += "\n\n" + getString(R.string.err_rcstatus_session_max);
							break;
						case RCS_USER_LOCKED_OUT :
							// result.data fills the placeholder in the lockout message.
							message = String.format(getString(R.string.err_locked_out), result.data);
							break;
						case RCS_PASSWORD_RESET :
							message = getString(R.string.err_password_reset);
							break;
						case RCS_UNKNOWN:
							message = String.format(getString(R.string.err_fmt_auth_fail_rc), result.rc_status.unknownValue());
						default:
							break;
						}
					} else if (result.http_status != 0 && result.http_status != HttpURLConnection.HTTP_OK) {
						// A non-zero HTTP status other than 200 is reported by its code, for
						// example 503.
						message = String.format(getString(R.string.err_fmt_auth_fail_http), result.http_status);
					} else {
						// With no status at all, loginRetry decides whether to try again; a retry
						// clears loaded resources and starts over, and leaves message empty so no
						// error is shown.
						if (theApp.loginRetry()) {
							clearResources();
							Authenticate();
						} else {
							message = String.format(getString(R.string.err_fmt_connection_fail), theApp.username);
						}
					}

					if (!message.isEmpty()) {
						ShowError(message);
					}
				}
			}
		}
	}

	@Override
	public void onLoaderNotify(Loader.Events events, Object arg) {
		// A null event is treated as a failed home page load.
		if (events == null) {
			ShowError(String.format(getString(R.string.err_fmt_invalid_home_page), theApp.username));
			return;
		}

		AppTemplates.TemplatesEnum te;
		switch(events) {
		
		case LE_GROUP_VALIDATED:
			// For a validated group, arg carries the template to open; a null template means the
			// landing page cannot be shown.
			te = (AppTemplates.TemplatesEnum) arg;
			// Cleared first, so the login counts as finished whichever branch follows.
			authenticating = false;	
			if (te != null) {
				startTemplateActivity(te);
				// Hands the Loader on as a page change does: the group load waits for the landing
				// screen, and the groups validated before it starts count as its pages.
				theApp.loader.SetListener(null);
			} else {
				ShowError(String.format(getString(R.string.err_fmt_invalid_home_page), theApp.username));
			}	
			break;
			
		default:
			Logger.Debug("Unhandled LoaderNotify(LoginActivity):"+events.name());
			break;
		}
	}

	@Override
	protected void initOptionsMenu() {
		super.initOptionsMenu();
		// Options are bit flags combined with OR; only Help is handled here, while Settings and
		// every other item go to the base class.
		optionsMenu.SetOptions(OptionsMenu.MENU_ITEM_SETTINGS | OptionsMenu.MENU_ITEM_HELP, this);
	}

	@Override
	public void onOptionsMenuItem(int item) {
		switch (item) {
		// Info item
		case OptionsMenu.MENU_ITEM_HELP:
			onInfo();
			break;
		default:
			super.onOptionsMenuItem(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Still true on a later resume means the login never reached LE_GROUP_VALIDATED nor
		// failed, so the activity is restarted instead of resumed mid-login. The first resume
		// follows onCreate, whose own login has only just started.
		if (authenticating && resumed) {
			finish();
			startActivity(getIntent());
		}
		resumed = true;
	}

	/**
	 * Shows the app version above the login help text; if the package lookup fails, the version
	 * stays empty and the text starts with the two line breaks.
	 */
	private void onInfo() {
		String message = getResources().getString(R.string.msg_login_info);
		String versionName = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = "myControl\u00ae " + info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		ShowMessage(versionName + "\n\n" + message);
	}

	@Override
	public void onBackPressed() {
		// Logs out, then sends the whole task to the background instead of finishing the screen.
		logout();
		moveTaskToBack(true);
	}

	/**
	 * True when any of the given values differs from the stored entry named by systemConfig.
	 */
	private boolean configUpdated(String name, String systemUrl, String username, String password) {
		
		return (!name.equals(systemConfig)) || (!systemUrl.equals(helper.GetSystemURL(systemConfig)))
				|| (!username.equals(helper.GetUsername(systemConfig))) || (!password.equals(helper.GetPassword(systemConfig)));
	}
	
	/**
	 * Dims the button and makes it unclickable; enableButton below undoes both.
	 */
	private void disableButton(ImageButton button) {
		button.setAlpha(DISABLED_ALPHA);
		button.setEnabled(false);
	}
	
	private void enableButton(ImageButton button) {
		button.setAlpha(1.0f);
		button.setEnabled(true);
	}
	
	/**
	 * Picks the save icon: the unsaved one after any edit, the plain one once the fields hold
	 * stored values.
	 */
	private void setSaveButtonImage(boolean unsavedChanges) {
		if(unsavedChanges) {
			btnSave.setImageDrawable(getResources().getDrawable(R.drawable.ic_unsaved_large));
		}
		else {
			btnSave.setImageDrawable(getResources().getDrawable(R.drawable.ic_save_large));
		}
	}
}
