package com.zenvinor.myControl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvinor.myControl.android.DialogHelper;

public class LocationSelectionManager 
{
	private final SharedPreferences sharePref;
	private final TextView txtLocation ;
	private TemplateActivityEx tmpltAct; 

	private AlertDialog editLocPopup;
	private AlertDialog.Builder editLocPopupBuilder; 
	
	private String groupName;
	private final String user;
	private String url;
	private final String sharedPrefKey;
	private final String SELECTED_LOCATION_NAME = "selectedLocationName";
	private final String CUSTOM_LOCATION_NAME = "location";
	private final String CUSTOM_NAME = "custom";
	private final String DEFAULT_NAME = "default";
	
	public LocationSelectionManager(TemplateActivityEx tmpltAct, final TextView txtLocation)
	{
		this.txtLocation = txtLocation;
		this.tmpltAct = tmpltAct; 

		//create sharedPref key from the server url, the user and the group mnemonic
		url = tmpltAct.theApp.baseUrl.replaceAll("/", "");
		// The regex "\\\\" matches one backslash.
		url = url.replaceAll("\\\\","");
		
		//first get the active group name from the loader if the loader has it
		groupName = tmpltAct.theApp.loader.GetActiveGroupName();
		if (groupName == null) 
			groupName = tmpltAct.getGroupMnemonic ();
		
		user = tmpltAct.theApp.username;
		
		// Uses the mnemonic, not groupName, so a name from the loader does not change which file
		// is used. Example: "http:host" + "user1" + "G1".
		sharedPrefKey = url+user+tmpltAct.getGroupMnemonic();
		
		sharePref = tmpltAct.theApp.getSharedPreferences(sharedPrefKey, Context.MODE_PRIVATE);

		// set our TextView to the correct data
		if (isCustomNameSelected()) 
			this.txtLocation.setText(getLocNameSharedPref());
		else 
			this.txtLocation.setText(groupName);
		
		this.txtLocation.setOnClickListener (new OnClickListener() 
		{
			@Override
			public void onClick (View v)
			{	
				initSelectLocation(v);
			}
		});
	}
	
	
	private void initSelectLocation(View v) 
	{
		
	    LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View selectLocView = inflater.inflate(R.layout.edit_location_dialog, null);
	    
	    /*****************************
	     * Edit Location dialog setup
	     *****************************/
	    final EditText cusName = selectLocView.findViewById(R.id.eld_custom_name);
	    final TextView defaultNameView = selectLocView.findViewById(R.id.eld_default_name);
	    final RadioButton rbDefault = selectLocView.findViewById(R.id.eld_default_radio);
	    final RadioButton rbCustom = selectLocView.findViewById(R.id.eld_custom_radio);
	    	    
   	    rbDefault.setText(tmpltAct.theApp.getResources().getString(R.string.lbl_default));
	    defaultNameView.setText(" "+groupName);
	    
	    //set shared pref data to buttons and textboxs
	    String custom = sharePref.getString(CUSTOM_LOCATION_NAME, "");
	    
	    /*
	     * For the custom text value. Don't set a hint value, if there isn't a value yet.
	     * If your localized language is a double byte language, EditText can't recognize
	     * rectangle mark of a hint value as pixel measurement which it leads EditText
	     * to be very huge.
	     */
	    rbCustom.setText("");
	    cusName.setText(custom);
	    
	    //check selected value and update buttons
	    if (!isCustomNameSelected()) 
	    {
	        rbCustom.setChecked(false);
	        rbDefault.setChecked(true);
	    }
	    else 
	    {
	        rbCustom.setChecked(true);
	        rbDefault.setChecked(false);
	    }
	    
	    //OK button handler
	    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				//make sure the keyboard is hidden
				InputMethodManager inputMng = (InputMethodManager) tmpltAct.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMng != null) 
				{
		            inputMng.hideSoftInputFromWindow(cusName.getWindowToken(), 0);
				}
				
				//if custom is selected, check that new field is not empty
	        	if (rbCustom.isChecked())
	        	{
	        		String customName = cusName.getText().toString();
	        		
	        		//validate
	    	        if (customName.equals (""))
	    	        {
	    	            tmpltAct.ShowMessage(tmpltAct.theApp.getResources().getString(R.string.msg_custom_location));
	    	        } 
	    	        else
	    	        {
	    	        	//save custom data
	    	        	setLocNameSharedPref (customName);
	    	        	setLocSelectedSharedPref(CUSTOM_NAME);
	    	        	setTxtLocation(customName);
	    	            
	    	            //cancel popup
	    	            dialog.dismiss();
	    	        }
	        	}
	        	else //default
	        	{
	        		// The stored custom name is kept, so it is prefilled next time.
	        		setLocSelectedSharedPref(DEFAULT_NAME);
	        		setTxtLocation(groupName);
	        		//cancel popup
	        		dialog.dismiss();
	        	}
			}
		};

	    
	    //custom text box gets focus, custom checked
		OnClickListener cusClick = new OnClickListener () 
		{
			@Override
			public void onClick(View v) 
			{	
				rbDefault.setChecked (false);
				rbCustom.setChecked (true);
			}
		};
		
		rbCustom.setOnClickListener(cusClick);
		// Tapping the text box also selects custom.
		cusName.setOnClickListener(cusClick);
		
		
        //click on default checks default
        OnClickListener defClick = new OnClickListener ()
        {
			@Override
			public void onClick(View v) 
			{
				//checks default, unchecks custom
				rbDefault.setChecked (true);
				rbCustom.setChecked (false);
				
				//make sure the keyboard is hidden
				InputMethodManager inputMng = (InputMethodManager) tmpltAct.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMng != null) 
				{
		            inputMng.hideSoftInputFromWindow(cusName.getWindowToken(), 0);
				}
			}
		};
		
		rbDefault.setOnClickListener (defClick);	
		defaultNameView.setOnClickListener (defClick);
	     
		//use Dialog helper to show the dialog
		DialogHelper.CreateDialog(tmpltAct,tmpltAct.getString(R.string.ttl_select_location), selectLocView, null, null, tmpltAct.getString(R.string.btn_ok), okListener,true);	
		
	}
	
	private void setTxtLocation(String name) 
	{
		txtLocation.setText(name);
	}
	
	public String getGroupName()
	{
		// Returns the custom name when it is selected; otherwise the current group name.
		return isCustomNameSelected() ? getLocNameSharedPref() : groupName;
	}
	
	
	//Preference stuff
	private String getLocSelectedSharedPref () 
	{
		// A missing or empty selection is written back as "default", so reading this can commit a
		// write.
		String name = sharePref.getString (SELECTED_LOCATION_NAME, "");
		
		if (name.equals("")) {
			name = DEFAULT_NAME;
			setLocSelectedSharedPref(name);
		}
		
		return name;
	}
	
	private void setLocSelectedSharedPref (String name) 
	{
		Editor editor = sharePref.edit();
        editor.putString(SELECTED_LOCATION_NAME, name);
        // commit() writes synchronously, so a later read in this class sees the value.
        editor.commit();        
	}
	
	private String getLocNameSharedPref () 
	{
		//Get string from SP
		String name = sharePref.getString(CUSTOM_LOCATION_NAME, "");
		// An empty custom name forces the selection back to default and falls back to the group
		// name. After that, isCustomNameSelected returns false.
		if (name.equals("")) 
		{
			setLocSelectedSharedPref(DEFAULT_NAME);
			name = groupName;
		}
		
		return name;
	}
	
	private void setLocNameSharedPref (String name) 
	{
		Editor editor = sharePref.edit();
        editor.putString(CUSTOM_LOCATION_NAME, name);
        editor.commit();
	}
	
	public boolean isCustomNameSelected ()
	{
		return getLocSelectedSharedPref().equals(CUSTOM_NAME); 
	}


	public void updateGroupName(String gn) 
	{
		this.groupName = gn;
		
		// set our location on screen to group name unless the custom string is selected
		if (gn != null && !isCustomNameSelected()) 
			this.txtLocation.setText(this.groupName);
	}

	
}
