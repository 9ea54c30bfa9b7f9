/*
 * Back-fills fitness data for every dive in the current user's logbook after the user confirms.
 * execute checks that the user has body weight, height and age above 1, then asks for confirmation
 * or shows a prompt to enter health data. On Yes, onClick builds a FitnessMonitor for each dive
 * from its duration and heart rate and stores it. It then clears the sync flag, hides this action
 * and reloads the logbook fragment.
 */
package ch.brivato.android.trak.action;

import android.app.AlertDialog;
import android.content.DialogInterface;

import ch.brivato.android.core.action.ActionAdapter;
import ch.brivato.android.trak.R;
import ch.brivato.android.trak.fragment.LogbookFragment;
import ch.brivato.android.trak.service.DiveService;
import ch.brivato.android.trak.service.UserService;
import ch.brivato.cplib.divereaders.galileo.GalileoFactory;
import ch.brivato.cplib.intf.MasterDataService;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.FitnessMonitor;
import ch.brivato.cplib.persistence.entity.HeartRateMonitor;
import ch.brivato.cplib.persistence.entity.Logbook;
import ch.brivato.cplib.persistence.entity.Person;
import ch.brivato.cplib.persistence.entity.User;

public class ActionSyncUserData extends ActionAdapter implements
        DialogInterface.OnClickListener {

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
	 * @param logbookFragment
	 *            the logbookFragment to set
	 */
	public void setLogbookFragment(LogbookFragment logbookFragment) {
		this.logbookFragment = logbookFragment;
	}

	/**
	 * @param diveService
	 *            the diveService to set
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
	 * @param userService
	 *            the userService to set
	 */
	public void setUserService(UserService userService) {
		this.userService = userService;
	}

	@Override
	public boolean execute(Runnable onSuccess, Runnable onFail) {
		// The fragment must be set first; a missing user skips the three checks and falls to the
		// prompt.
		User user = logbookFragment.getCurrentUser();
		boolean canDo = user != null;
		if (user != null) {
			// All three values must be strictly greater than 1; a value of 0 or 1 is treated as
			// not entered.
			canDo &= (user.getPerson().getBodyWeight() > 1);
			canDo &= (user.getPerson().getBodyHeight() > 1);
			canDo &= (user.getPerson().getAge() > 1);
		}
		if (canDo) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					logbookFragment.getContext());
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
			AlertDialog.Builder builder = new AlertDialog.Builder(
					logbookFragment.getContext());
			builder.setIcon(android.R.drawable.ic_dialog_info);
			int resourceIdTitle = R.string.dialog_enter_health_title;
			builder.setTitle(resourceIdTitle);
			int resourceIdMessage = R.string.dialog_enter_health_message;
			builder.setMessage(resourceIdMessage);
			// Pressing OK reaches onClick, but the neutral button is filtered out there, so the
			// prompt has no further effect.
			builder.setNeutralButton(R.string.dialog_button_ok, this);
			builder.show();
			// False means no sync was started; the user has to enter the health values first.
			return false;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != DialogInterface.BUTTON_POSITIVE) {
			return;
		}
		User user = logbookFragment.getCurrentUser();
		Person person = user.getPerson();
		// Dives are taken from the user's own logbook, not from the fragment's logbook.
		Logbook logbook = user.getLogbook();
		// The master data service is needed to look up the unit for the calorie value below.
		MasterDataService masterDataService = logbookFragment.getDiveFragment().getMasterDataService();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			for (Dive dive : logbook.getDives()) {
				HeartRateMonitor heartRateMonitor = (HeartRateMonitor) dive
				        .getFeature(HeartRateMonitor.class);
				// The dive time is treated as milliseconds and cut down to whole minutes, so
				// 150000 ms gives 2.
				int durationMin = (int) (dive.getDiveTime() / 60 / 1000);
				// default average heart rate: half of (220 - age)
				short averageHeartRate = (short) ((220L - person
				        .getAge()) / 2);
				// The recorded average is used only when the monitor reports a maximum above 0;
				// otherwise the default stays.
				if (heartRateMonitor != null
				        && heartRateMonitor.getMaxHeartRate() > 0) {
					averageHeartRate = heartRateMonitor.getAvgHeartRate();
				}
				FitnessMonitor fitnessMonitor = GalileoFactory
				        .makeFitnessMonitor(averageHeartRate, durationMin,
				                person, masterDataService.getUom("Kilo Calorie"));
				// The new monitor is attached to the in-memory dive and persisted per dive through
				// the dive service.
				dive.addToFeatures(fitnessMonitor);
				getDiveService().updateFeature(fitnessMonitor);
			}
			// Runs only after every dive has been processed, so an exception inside the loop
			// leaves the sync flag set.
			getUserService().updateSyncUserData(false);
			setVisible(false);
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
