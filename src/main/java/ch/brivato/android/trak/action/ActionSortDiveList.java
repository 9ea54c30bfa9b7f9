/*
 * Lets the user pick a sort order for the logbook's dive list in a custom dialog. execute opens
 * the dialog, and both its buttons route to onClick. onClick applies the checked radio choice
 * through the logbook fragment and dismisses the dialog. The checked radio id is kept between
 * dialogs, so each new dialog opens with the last choice selected.
 */
package ch.brivato.android.trak.action;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ch.brivato.android.core.action.ActionAdapter;
import ch.brivato.android.trak.R;
import ch.brivato.android.trak.fragment.LogbookFragment;

public class ActionSortDiveList extends ActionAdapter implements View.OnClickListener {

	private LogbookFragment logbookFragment;
	private boolean increment;
	/**
	 * Starts as date descending, so the first dialog preselects that option.
	 */
	private int sortId = R.id.dialog_dive_sort_radiogroup_date_desc;
	/**
	 * Set only while a dialog is open; onClick ignores clicks once it is cleared.
	 */
	private Dialog dialog;
	
	/* (non-Javadoc)
	 * @see ch.brivato.android.core.action.Action#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}

	/**
	 * @return the increment
	 */
	public boolean isIncrement() {
		return increment;
	}

	/**
	 * @param increment the increment to set
	 */
	public void setIncrement(boolean increment) {
		this.increment = increment;
	}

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

	@Override
	public boolean execute(Runnable onSuccess, Runnable onFail) {
		// Always reports success, whatever the user later picks, because the choice arrives later
		// through onClick.
		showDialog();				
		return true;
	}

	@Override
	public void onClick(View v) {
		if (dialog != null) {
			// Only the sort button applies an order; the cancel button falls through to the
			// dismiss below.
			if (v.getId() == R.id.dialog_dive_button_sort) {
				RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.dialog_dive_sort_radiogroup);
				// Stored before the switch, so the next dialog preselects this option even when no
				// case below matches.
				sortId = radioGroup.getCheckedRadioButtonId();
				// sortDives(attribute, order): attribute 2 = date, 3 = depth, 5 = site; order 7 = ascending, 11 = descending
				switch (sortId) {
				case R.id.dialog_dive_sort_radiogroup_date_asc:
					Log.d(getClass().getName(), "Sort by date, ascending");
					logbookFragment.sortDives(2, 7);
					break;
				case R.id.dialog_dive_sort_radiogroup_date_desc:
					Log.d(getClass().getName(), "Sort by date, descending");
					logbookFragment.sortDives(2, 11);
					break;
				case R.id.dialog_dive_sort_radiogroup_depth_asc:
					Log.d(getClass().getName(), "Sort by depth, ascending");
					logbookFragment.sortDives(3, 7);
					break;
				case R.id.dialog_dive_sort_radiogroup_depth_desc:
					Log.d(getClass().getName(), "Sort by depth, descending");
					logbookFragment.sortDives(3, 11);
					break;
				case R.id.dialog_dive_sort_radiogroup_site_asc:
					Log.d(getClass().getName(), "Sort by site, ascending");
					logbookFragment.sortDives(5, 7);
					break;
				case R.id.dialog_dive_sort_radiogroup_site_desc:
					Log.d(getClass().getName(), "Sort by site, descending");
					logbookFragment.sortDives(5, 11);
					break;
				}
				// Runs after any sort, and also when no case matched, so the list is redrawn
				// either way.
				logbookFragment.invalidate();
			}
			dialog.dismiss();
			// Cleared so that a late click on the old dialog's buttons does nothing.
			dialog = null;
		}
	}

	private void showDialog() {
		Dialog dialog = new Dialog(logbookFragment.getContext());
		dialog.setTitle(R.string.dialog_sort_title);
		dialog.setContentView(R.layout.dialog_dive_sort);
		Button button = (Button) dialog.findViewById(R.id.dialog_dive_button_sort);
		button.setOnClickListener(this);
		button = (Button) dialog.findViewById(R.id.dialog_dive_button_cancel);
		button.setOnClickListener(this);
		// The remembered id must exist in the dialog layout, or findViewById returns null and
		// setChecked fails.
		RadioButton radioButton = (RadioButton) dialog.findViewById(sortId);
		radioButton.setChecked(true);
		dialog.show();
		// Stored only after show(), so onClick sees the dialog currently on screen.
		this.dialog = dialog;
	}
	
}
