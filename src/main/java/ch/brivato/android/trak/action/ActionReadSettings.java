/*
 * Confirmation action for reading settings, built on the shared settings action base class. It
 * supplies the dialog's title and message; a Yes answer asks the settings fragment to read its
 * settings, and a No answer changes nothing.
 */
package ch.brivato.android.trak.action;

import android.app.AlertDialog;
import android.content.Context;

import ch.brivato.android.trak.R;
import ch.brivato.android.trak.fragment.DcSettingsFragment;
import ch.brivato.android.trak.service.ConnectService;

public class ActionReadSettings extends ActionAbstractSettings {

	@Override
	protected AlertDialog.Builder onCreateDialog(Context context) {
		return new AlertDialog.Builder(context)
		.setTitle(R.string.dialog_read_settings_title)
		.setMessage(R.string.dialog_read_settings_message);
	}

	@Override
	protected void onUserChoiceYes(DcSettingsFragment dcSettingsFragment, ConnectService connectService) {
		// Only the fragment is involved; the connect service passed in is left untouched on this
		// path.
		dcSettingsFragment.readDcSettings();		
	}

	@Override
	protected void onUserChoiceNo(DcSettingsFragment dcSettingsFragment, ConnectService connectService) {
	}
	
}
