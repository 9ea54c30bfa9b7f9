package ch.brivato.android.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system settings pages the app sends the user to.
 */
public class IntentUtils {

	/**
	 * Opens the details page of this app, where its permissions can be granted.
	 */
	public static void showApplicationSettings(Context context) {
		context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null)));
	}

	public static void showEnableBluetoothSettings(Context context) {
		context.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
	}

	public static void showGpsSourceSettings(Context context) {
		context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	/**
	 * The activity gets requestCode back in onActivityResult when the user returns.
	 */
	public static void showEnableLocationSettings(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
	}
}
