/*
 * Turns a string like "en_US" into a Locale with language and country, or into a language-only
 * Locale when there is no underscore.
 */
package com.zenvinor.myControl.android;

import java.util.Locale;

public class LocaleFormatter {
	public static Locale CreateLocale(String locString) {
		if (locString.contains("_")) {
			String[] parts = locString.split("_");
			String country = parts[1];
			String language = parts[0];
			return new Locale(language, country);
		}
		return new Locale(locString);
	}
}
