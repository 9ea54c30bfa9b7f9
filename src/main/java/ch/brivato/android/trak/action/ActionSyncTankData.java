/*
 * Confirms and applies a tank-data sync for the logbook's current user. execute checks that a user
 * exists with a dive number offset above 1. If so it asks for confirmation; if not it shows a
 * renumbering hint. A confirmed Yes in onClick clears the sync flag, hides this action and reloads
 * the logbook fragment.
 */
package ch.brivato.android.trak.action;

import android.app.AlertDialog;
import android.content.DialogInterface;

import ch.brivato.android.core.action.ActionAdapter;
import ch.brivato.android.trak.R;
import ch.brivato.android.trak.fragment.LogbookFragment;
import ch.brivato.android.trak.service.DiveService;
import ch.brivato.android.trak.service.UserService;
import ch.brivato.cplib.persistence.entity.User;

public class ActionSyncTankData extends ActionAdapter implements DialogInterface.OnClickListener {

	private LogbookFragment logbookFragment;
	private DiveService diveService;
	private UserService userService;
	
	/**
	 * @return the logbookFragment
	 */
	public LogbookFragment getLogbookFragment() {
		return logbookFragment;
	}

	/**
	 * @param logbookFragment the logbookFragment to set
	 */
	public void setLogbookFragment(LogbookFragment logbookFragment) {
		this.logbookFragment = logbookFragment;
	}

	/**
	 * @param diveService the diveService to set
	 */
	public void setDiveService(DiveService diveService) {
		this.diveService = diveService;
	}

	/**
	 * @return the diveService
	 */
	public DiveService getDiveService() {
		return diveService;
	}

	/**
	 * @return the userService
	 */
	public UserService getUserService() {
		return userService;
	}

	/**
	 * @param userService the userService to set
	 */
	public void setUserService(UserService userService) {
		this.userService = userService;
	}

	/* (non-Javadoc)
	 * @see ch.brivato.android.core.action.Action#execute(java.lang.Runnable, java.lang.Runnable)
	 */
	@Override
	public boolean execute(Runnable onSuccess, Runnable onFail) {
		// The logbook fragment must be set first; a null current user counts as "cannot do".
		User user = logbookFragment.getCurrentUser();
		boolean canDo = user != null;
		if (user != null) {
			// The offset must be greater than 1, so an offset of exactly 1 takes the hint path.
			canDo &= (user.getSettings().getDiveNumberOffset() > 1);
		}
		if (canDo) {
			AlertDialog.Builder builder = new AlertDialog.Builder(logbookFragment.getContext());
			builder.setIcon(android.R.drawable.ic_dialog_info);
			int resourceIdTitle = R.string.dialog_sync_user_title;
			builder.setTitle(resourceIdTitle);
			int resourceIdMessage = R.string.dialog_sync_user_message;
			builder.setMessage(resourceIdMessage);
			builder.setPositiveButton(R.string.dialog_yes, this);
			builder.setNegativeButton(R.string.dialog_no, null);
			builder.show();
			return true;
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(logbookFragment.getContext());
			builder.setIcon(android.R.drawable.ic_dialog_info);
			int resourceIdTitle = R.string.fragment_user_logbook_renumber;
			builder.setTitle(resourceIdTitle);
			int resourceIdMessage = R.string.fragment_user_logbook_renumber_hint;
			builder.setMessage(resourceIdMessage);
			// The OK button uses this listener too, but onClick returns at once for anything other
			// than the positive button.
			builder.setNeutralButton(R.string.dialog_button_ok, this);
			builder.show();
			// Returns false to report that nothing was synced, even though a dialog was shown.
			return false;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Stops for the neutral OK of the hint dialog and for any other button.
		if (which != DialogInterface.BUTTON_POSITIVE) {
			return;
		}
		logbookFragment.getCurrentUser().getPerson();
		logbookFragment.getLogbook();
		logbookFragment.getDiveFragment().getMasterDataService();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Passes false to the user service so the sync is recorded as no longer pending.
			getUserService().updateSyncUserData(false);
			// Hides this action so it is not offered again after the sync.
			setVisible(false);
			// Reloads the data first and only then shows the fragment, so the fragment appears
			// with updated contents.
			logbookFragment.forceLoad();
			logbookFragment.showFragment();
		}
	}
	
	/* (non-Javadoc)
	 * @see ch.brivato.android.core.action.ActionAdapter#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}

}
