/*
 * Shows permission hint dialogs whose positive button opens the app's system settings through
 * IntentUtils, so the user grants the permission there rather than through a runtime request.
 */
package ch.brivato.android.core.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.Html;

public class PermissionUtils {

	/**
	 * Does nothing when write access to external storage is already granted; otherwise shows the
	 * hint with a close button and an app-manager button. Context.checkSelfPermission exists only
	 * from API level 23.
	 */
	public static void checkPermissionWriteExternalStorage(final Context context) {
		if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			// Html.fromHtml lets the string resource carry markup.
			dialog.setMessage(Html.fromHtml("" + context.getText(ch.brivato.android.trak.R.string.permission_storage_write_required_hint)));
			dialog.setNegativeButton(ch.brivato.android.trak.R.string.dialog_button_close, null);
			dialog.setPositiveButton(context.getText(ch.brivato.android.trak.R.string.permission_open_app_manager), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					IntentUtils.showApplicationSettings(context);
				}
			});
			dialog.show();
		}
	}

	/**
	 * Unlike the storage check, shows the location hint on every call, without checking the
	 * permission first.
	 */
	public static void showDialogPermissionLocationFineAccess(final Context context) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(context.getText(ch.brivato.android.trak.R.string.permission_location_confirm_required_title));
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setMessage(Html.fromHtml("" + context.getText(ch.brivato.android.trak.R.string.permission_location_confirm_required_hint)));
		dialog.setNegativeButton(ch.brivato.android.trak.R.string.dialog_button_cancel, null);
		dialog.setPositiveButton(context.getText(ch.brivato.android.trak.R.string.dialog_button_proceed), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				IntentUtils.showApplicationSettings(context);
			}
		});
		dialog.show();

	}
}
