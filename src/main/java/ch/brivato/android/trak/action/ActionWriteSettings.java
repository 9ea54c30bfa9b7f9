/*
 * Confirmation action for writing settings, built on the shared settings action base class. It
 * supplies the dialog's title and message. On Yes, it passes the fragment's current settings to
 * the connect service and then starts the write; No does nothing.
 */
package ch.brivato.android.trak.action;

import android.app.AlertDialog;
import android.content.Context;

import ch.brivato.android.trak.R;
import ch.brivato.android.trak.fragment.DcSettingsFragment;
import ch.brivato.android.trak.service.ConnectService;

public class ActionWriteSettings extends ActionAbstractSettings {

	@Override
	protected AlertDialog.Builder onCreateDialog(Context context) {
		return new AlertDialog.Builder(context)
		.setTitle(R.string.dialog_write_settings_title)
		.setMessage(R.string.dialog_write_settings_message);
	}

	@Override
	protected void onUserChoiceYes(DcSettingsFragment dcSettingsFragment, ConnectService connectService) {
		// The service receives the settings first, so it already holds the fragment's current
		// values when the write starts.
		connectService.setDcSettings(dcSettingsFragment.getDcSettings());
		dcSettingsFragment.writeDcSettings();		
	}

	@Override
	protected void onUserChoiceNo(DcSettingsFragment dcSettingsFragment, ConnectService connectService) {
	}

}
