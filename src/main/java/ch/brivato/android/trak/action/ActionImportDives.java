package ch.brivato.android.trak.action;

import android.content.Intent;

import ch.brivato.android.core.action.ActionAdapter;
import ch.brivato.android.core.util.FileUtils;
import ch.brivato.android.trak.fragment.LogbookFragment;

/**
 * Opens the system's document picker from the logbook, whose onActivityResult imports the picked
 * .asd file (request FileUtils.ASD_FILE).
 */
public class ActionImportDives extends ActionAdapter {

	private LogbookFragment logbookFragment;

	/**
	 * @param logbookFragment the logbookFragment to set
	 */
	public void setLogbookFragment(LogbookFragment logbookFragment) {
		this.logbookFragment = logbookFragment;
	}

	@Override
	public boolean execute(Runnable onSuccess, Runnable onFail) {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		logbookFragment.startActivityForResult(intent, FileUtils.ASD_FILE);
		return true;
	}
}
