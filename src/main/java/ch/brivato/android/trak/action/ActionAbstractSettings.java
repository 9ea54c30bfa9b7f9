/*
 * The subclass builds the dialog, and this class routes the pressed button to its yes or no
 * handler. setDcSettingsFragment must be called before execute, because both execute and onClick
 * read the fragment.
 */
package ch.brivato.android.trak.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import ch.brivato.android.core.action.ActionAdapter;
import ch.brivato.android.trak.R;
import ch.brivato.android.trak.fragment.DcSettingsFragment;
import ch.brivato.android.trak.service.ConnectService;

/**
 * Confirmation action of the dive computer settings screen: it asks with the dialog of the
 * subclass and hands the answer, with the fragment and its connect service, to the subclass.
 */
public abstract class ActionAbstractSettings extends ActionAdapter implements DialogInterface.OnClickListener {

	private DcSettingsFragment dcSettingsFragment;

	public void setDcSettingsFragment(DcSettingsFragment dcSettingsFragment) {
		this.dcSettingsFragment = dcSettingsFragment;
	}

	protected abstract AlertDialog.Builder onCreateDialog(Context context);

	protected abstract void onUserChoiceYes(DcSettingsFragment dcSettingsFragment, ConnectService connectService);

	protected abstract void onUserChoiceNo(DcSettingsFragment dcSettingsFragment, ConnectService connectService);

	@Override
	public boolean execute(Runnable callback, Runnable errorCallback) {
		// The fragment's getContext falls back to the injected context, so the dialog can be built
		// even while the fragment is detached.
		onCreateDialog(dcSettingsFragment.getContext())
				.setPositiveButton(R.string.dialog_yes, this)
				.setNegativeButton(R.string.dialog_no, this)
				.show();
		// Returns as soon as the dialog shows; the answer arrives later through onClick, and
		// neither callback is run.
		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Every button other than the positive one that reaches this listener counts as no.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// The connect service is fetched at click time, so the handler gets the fragment's
			// current one.
			onUserChoiceYes(dcSettingsFragment, dcSettingsFragment.getConnectService());
		} else {
			onUserChoiceNo(dcSettingsFragment, dcSettingsFragment.getConnectService());
		}
	}
}
