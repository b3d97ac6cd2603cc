/*
 * Static helpers that write to the Android log under one fixed tag at error, warning or debug
 * level. Each takes either a plain string or a Logable that builds its own message. Two more
 * helpers return the caller's location and the clock time as strings for use inside messages.
 */
package com.zenvinor.myControl.android;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
	private static final String TAG = "myControl App";

	public interface Logable {
		public String Log();
	}
	
	public static void Error(String error) {
		Log.e(TAG, error );
	}
	
	public static void Error(Logable error) {
		Log.e(TAG, error.Log() );
	}
	
	public static void Warning(String error) {
		Log.w(TAG, error );
	}
	
	public static void Warning(Logable error) {
		Log.w(TAG, error.Log() );
	}
	
	public static void Debug(String debug) {
		Log.d(TAG, debug);
	}
	
	public static void Debug(Logable debug) {
		Log.d(TAG, debug.Log());		
	}
	
	public static String GetLocation() {
		// Reads a fixed depth in the stack, so the reported location moves if GetLocation is
		// called through another helper.
		StackTraceElement st = 	Thread.currentThread().getStackTrace()[3];
		return "@" + st.getClassName() + "#" + st.getMethodName() + "(" + st.getLineNumber() + ")";
	}
	
	public static String GetTime() {
		// The formatter is created on each call. The pattern gives 24-hour time, and Locale.US
		// keeps the digits ASCII.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss",Locale.US);
		return sdf.format(new Date());
	}

}
