/*
 * Keeps one loading dialog and the last message shown across calls. Show creates the dialog on
 * first use and opens it only when it is not already active. Activity dismisses the visible dialog
 * and rebuilds it for a new activity, reopening it with the stored message. The dialog's bActive
 * flag is how both classes know whether it is on screen.
 */
package com.zenvinor.myControl;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

public class LoadingScreen
{
	
	public static class LoadDialog extends Dialog
	{
		public boolean bActive;
		private TextView messageText;
		public ActivityEx activity;
		
		public LoadDialog(Activity activity)
		{
			// The passed Activity is cast to ActivityEx, so it must be one or construction throws.
			super(activity,myControlApp.instance.themeId);
			setContentView(R.layout.loading_dialog);
			this.activity = (ActivityEx)activity;			
		}
		
		public void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        
	        getWindow().getAttributes().windowAnimations = R.style.LoadFadeOut;
	        
	        OnKeyListener keyListener = new Dialog.OnKeyListener()
	       	{
	       		// Returning true consumes every key, so the dialog cannot be cancelled; back logs
	       		// out instead.
	       		public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event)
	       		{
	       			//if back button is pressed logout
	       			if (keyCode == KeyEvent.KEYCODE_BACK)
	       				activity.logout();
	       			
	       			//do nothing
	       			return true;
	       		}
	       	};
	       	
	       	this.setOnKeyListener(keyListener);
	    }
		
		public void Show(String msg)
		{
			// bActive stops show() from running twice, while the message below is still updated on
			// every call.
			if(!bActive)
			{
				bActive = true;
				this.show();
			}
			
			// The message view is found once and cached.
			if(messageText==null)
				messageText = findViewById(R.id.load_message);
			
			messageText.setText(msg);
		}
		
		public void Hide()
		{
			bActive = false;
			this.hide();
		}
		
		public void Dismiss()
		{
			bActive = false;
			this.dismiss();
		}
	}
		
	LoadDialog loadDialog;
	String msg;
	
	
	public LoadDialog Show(Activity activity,String msg)
	{
		this.msg = msg;
		if(loadDialog==null)
			loadDialog = new LoadDialog(activity);
						
		// When the dialog is already active, the new message is only stored here and not pushed to
		// the visible dialog.
		if(!loadDialog.bActive)
			loadDialog.Show(msg);
		
		return loadDialog;
	}
		
	public LoadDialog Activity(Activity activity)
	{
		//destroy old
		if(loadDialog!=null)
		{	
			// The flag is read before Dismiss clears it so the new dialog knows whether to reopen.
			boolean bActive = loadDialog.bActive;
			if(bActive)
				loadDialog.Dismiss();

			//create new with new activity
			loadDialog = new LoadDialog(activity);
			if(bActive)
				loadDialog.Show(msg);
		}
		
		// Before the first Show, loadDialog is still null and null is returned.
		return loadDialog;
	}
	
	public void Hide()
	{
		if(loadDialog!=null)
			loadDialog.Hide();
	}
	
	public void Dismiss()
	{
		if(loadDialog!=null)
			loadDialog.Dismiss();
	}
	
}
