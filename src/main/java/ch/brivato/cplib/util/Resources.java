package ch.brivato.cplib.util;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Resources {

    private static final String RESOURCE_PREF = "JTrakResource";

    private static NumberFormat numberFormat;

    private static ResourceBundle resbundle;

    private static Locale cvLocale;

    static {
        // Fixed at class load; later changes to the default locale are not seen.
        cvLocale = Locale.getDefault();

    }

	public static void init() throws MissingResourceException {
        // If this throws, numberFormat is left unset, because the exception comes first.
        resbundle = ResourceBundle.getBundle(RESOURCE_PREF, Resources.getLocale());

        numberFormat = NumberFormat.getInstance(Resources.getLocale());
	}

    public static NumberFormat getNumberFormat() {
		if (numberFormat == null) {
			try {
				init();
            } catch (MissingResourceException e) {
				// Falls back to the default-locale format when the bundle is missing.
				numberFormat = NumberFormat.getInstance();
			}
		}
		return numberFormat;
	}

	public static Locale getLocale() {
		return cvLocale;
	}

    public static String getString(String key) {
		// While the bundle is missing, every call retries init and returns the key unchanged.
		if (resbundle == null) {
			try {
				init();
            } catch (MissingResourceException e) {
				return key;
			}
		}
		String returnString = key;
		try {
			returnString = resbundle.getString(key);
        } catch (MissingResourceException e) {
            // missing keys are returned unchanged
        }
        return returnString;
    }

	/**
	 * Maps the translated unnamed text back to the resource value of the
	 * unnamed key; any other input, including null, is returned unchanged.
	 * 
	 * @param db
	 * @return the unnamed resource value or the input db string
	 */
    public static String unnamedToKey(String db) {
		// The stored unnamed value is itself looked up as a key to get the translated text
		// compared here.
		if ((db == null)
				|| (!db.equals(Resources.getString(Resources
						.getString("db.unnamed"))))) {
			return db;
		}
        return Resources.getString("db.unnamed");
	}

	/**
	 * Translates the resource value of the unnamed key to the locale text;
	 * any other input, including null, is returned unchanged.
	 * 
	 * @param db
	 * @return the translated unnamed text or the input db string
	 */
    public static String keyToUnnamed(String db) {
		if ((db == null) || (!db.equals(Resources.getString("db.unnamed")))) {
			return db;
		}
        return Resources.getString(Resources.getString("db.unnamed"));
	}

}
