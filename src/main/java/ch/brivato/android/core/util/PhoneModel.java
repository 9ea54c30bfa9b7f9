/*
 * Builds a readable device name from the build's manufacturer and model strings, capitalizing the
 * first letter of each word.
 */
package ch.brivato.android.core.util;

import android.os.Build;
import android.text.TextUtils;

public class PhoneModel {

	public static final String SAMSUNG = "Samsung";
	public static final String ONEPLUS = "OnePlus";
	public static final String XIAOMI = "Xiaomi";
	public static final String LG = "LG";
	public static final String AQUARIS = "Aquaris";
	public static final String SONY = "Sony";
	public static final String NOKIA = "Nokia";
	public static final String MOTOROLA = "Moto";

	/**
	 * If the model already starts with the manufacturer (case-sensitive), only the model is used,
	 * so the name is not doubled; e.g. manufacturer xyz and model Tab 3 give Xyz Tab 3.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Uppercases the first letter at the start and after any whitespace, passing over non-letters
	 * before it, so 1a b gives 1A B; null and empty strings are returned as they are.
	 */
	private static String capitalize(String str) {
		if (TextUtils.isEmpty(str)) {
			return str;
		}
		char[] arr = str.toCharArray();
		boolean capitalizeNext = true;
		StringBuilder phrase = new StringBuilder();
		for (char c : arr) {
			if (capitalizeNext && Character.isLetter(c)) {
				phrase.append(Character.toUpperCase(c));
				capitalizeNext = false;
				continue;
			} else if (Character.isWhitespace(c)) {
				capitalizeNext = true;
			}
			phrase.append(c);
		}

		return phrase.toString();
	}
}
