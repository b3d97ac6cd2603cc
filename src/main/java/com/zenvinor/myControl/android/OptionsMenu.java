/*
 * A full-screen overlay holding a menu bar of up to four image buttons, chosen by a bit mask.
 * Showing it slides the bar up. Hiding it slides the bar down and sets the overlay to GONE only
 * when that animation ends. A tap on the area outside the bar, or on an item, hides the menu. An
 * item tap first reports the item's bit constant to the listener set by SetOptions. The overlay
 * starts out GONE.
 */
package com.zenvinor.myControl.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zenvinor.myControl.R;

public class OptionsMenu extends LinearLayout {

public static final int MENU_ICON_ALPHA = 204; //80%=204 75%=191
	
/**
 * The item constants are single bits so they can be combined: SETTINGS|HELP = 5 shows only those
 * two buttons.
 */
public static final int MENU_ITEM_SETTINGS = 1;
public static final int MENU_ITEM_LOGOUT   = 2; 
public static final int MENU_ITEM_HELP     = 4;
public static final int MENU_ITEM_CF       = 8;

	
	
private View appSpaceView;
private ImageButton imageSettings;
private ImageButton imageLogout;
private ImageButton imageHelp;
private ImageButton imageCF;
private ViewGroup menuBar;
/**
 * A tap on the empty area outside the bar closes the menu.
 */
private final OnClickListener onAppSpaceClicked = new OnClickListener() {
	public void onClick(View v) {
		hide();
	}
};

OptionsMenuEvent listener;
/**
 * The last mask applied, used to skip reapplying button visibility when the mask is unchanged. It
 * starts at 0, so a first SetOptions(0) keeps each button's visibility from the layout.
 */
private int classOptionsMask = 0;

public interface OptionsMenuEvent {
	public void onOptionsMenuItem(int item);
}

Animation slideDown;
Animation slideUp;

	public OptionsMenu(Context context) {
		super(context);
		init(context);
	}

	public OptionsMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}


	private void init(Context context) {

		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added with MATCH_PARENT params so the overlay fills
		// this layout.
		View v = li.inflate(R.layout.options_menu, null);
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		appSpaceView = findViewById(R.id.om_app_space);
		appSpaceView.setOnClickListener(onAppSpaceClicked);
		
		imageSettings = findViewById(R.id.om_item_settings);
		imageLogout = findViewById(R.id.om_item_logout);
		imageHelp = findViewById(R.id.om_item_help);
		imageCF = findViewById(R.id.om_item_cf);

		// Each button gets the shared click handler and a dimmed icon.
		init(imageSettings);
		init(imageLogout);
		init(imageHelp);
		init(imageCF);

		menuBar = findViewById(R.id.options_menu_bar);
		slideUp = AnimationUtils.loadAnimation(context, R.anim.menubar_slide_up);
		slideDown = AnimationUtils.loadAnimation(context, R.anim.menubar_slide_down);
		// Only the slide-down animation has an end listener. Setting GONE there lets the bar be
		// seen sliding away before the overlay disappears.
		slideDown.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			
			public void onAnimationRepeat(Animation animation) {
			}
			
			public void onAnimationEnd(Animation animation) {
				OptionsMenu.this.setVisibility(View.GONE);
			}
		});
		
		setVisibility(View.GONE);
	}
	
	/**
	 * The listener is replaced on every call, even when the mask has not changed.
	 */
	public void SetOptions(int menuMask, OptionsMenuEvent listener) {
		this.listener = listener;
		if( menuMask == this.classOptionsMask ) {
			//do nothing;
		}
		else {
			if( (menuMask & MENU_ITEM_HELP) != 0 ) {
				imageHelp.setVisibility(View.VISIBLE);
			}
			else {
				imageHelp.setVisibility(View.GONE);
			}

			if( (menuMask & MENU_ITEM_LOGOUT) != 0 ) {
				imageLogout.setVisibility(View.VISIBLE);
			}
			else {
				imageLogout.setVisibility(View.GONE);
			}

			if( (menuMask & MENU_ITEM_SETTINGS) != 0 ) {
				imageSettings.setVisibility(View.VISIBLE);
			}
			else {
				imageSettings.setVisibility(View.GONE);
			}

			if( (menuMask & MENU_ITEM_CF) != 0 ) {
				imageCF.setVisibility(View.VISIBLE);
			}
			else {
				imageCF.setVisibility(View.GONE);
			}

			classOptionsMask = menuMask;
		}	
	}
	
	public void Show() {
		show();
	}
	
	public void Toggle() {
		if( getVisibility() == View.VISIBLE ) { 
			hide();
		}
		else {
			show();
		}
	}
	
	/**
	 * Buttons without a drawable keep their click handler and only skip the alpha.
	 */
	private void init(ImageButton ib) {

		ib.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				handleClick((ImageButton)v);
			}
		});
		Drawable draw = ib.getDrawable();
		if( draw != null ) draw.setAlpha(MENU_ICON_ALPHA);
	}

	private void handleClick(ImageButton v) {
		// The listener gets 0 only if v matches none of the four buttons.
		int menuItem = 0;
		if( v == imageHelp ) {
			menuItem = MENU_ITEM_HELP; 
		}
		else if( v == imageSettings ) {
			menuItem = MENU_ITEM_SETTINGS; 
		}
		else if( v == imageLogout ) {
			menuItem = MENU_ITEM_LOGOUT; 
		}
		else if( v == imageCF ) {
			menuItem = MENU_ITEM_CF; 
		}
		
		// With no listener set, the tap still hides the menu.
		if( listener != null )
			listener.onOptionsMenuItem(menuItem);
		
		hide();
	}

	private void show() {
		menuBar.startAnimation(slideUp);
		setVisibility(View.VISIBLE);
	}
	
	// the menu is hidden once the slide-down animation ends
	private void hide() {
		menuBar.startAnimation(slideDown);
	}
	
}
