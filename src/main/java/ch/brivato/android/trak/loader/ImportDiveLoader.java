/*
 * Stores a batch of imported dives into a logbook through DiveService on a loader thread, with an
 * indeterminate ProgressDialog shown meanwhile. The constructor sets up the dialog and a Handler
 * on the constructing thread, then starts the load. loadInBackground saves the dives, records how
 * many were new and posts this object back to that Handler, whose run replaces the spinner with a
 * summary.
 */
package ch.brivato.android.trak.loader;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import ch.brivato.android.trak.R;
import ch.brivato.android.trak.service.DiveService;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.Logbook;

import java.util.Collection;

/**
 * DataLoader for imported Dive
 */
public class ImportDiveLoader extends AsyncTaskLoader<Collection<Dive>> implements Runnable {
	Context context;
	private DiveService diveService;
	Logbook logbook;
	Collection<Dive> dives;
	ProgressDialog progressDialog;
	/**
	 * Created in the constructor, so it delivers run to the constructing thread's Looper, normally
	 * the UI thread.
	 */
	Handler handler;

	private DcDiveLoader.ProgressHandler progressHandler;
	private Thread progressThread;

	/**
	 * Set by loadInBackground from updateLogbook's return value and read by run and getDiveCount;
	 * it stays 0 until the load has finished.
	 */
	private int diveCount;

	/**
	 * Constructor with progress dialog
	 * 
	 * @param c
	 * @param diveService
	 * @param logbook
	 * @param dives
	 * @param progressDialog
	 */
	public ImportDiveLoader(Context c, DiveService diveService, Logbook logbook, Collection<Dive> dives,
			ProgressDialog progressDialog) {
		super(c);

		this.context = c;
		this.diveService = diveService;
		this.logbook = logbook;
		this.dives = dives;
		this.progressDialog = progressDialog;

		progressDialog.show();
		if (progressDialog != null) {
			handler = new Handler();
			CharSequence text = getContext().getText(R.string.dialog_progress_store_dives);
			CharSequence textComment = getContext().getText(R.string.dialog_progress_store_comment);
			progressDialog.setMessage(text + "\n\n" + textComment);
			progressDialog.setIndeterminate(true);
			progressDialog.setProgressNumberFormat(null);
			progressDialog.setProgressPercentFormat(null);
			progressDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
		}
		forceLoad();
	}

	/**
	 * Run method overriden
	 */
	@Override
	public void run() {
		// Chooses the message by count: 0 shows the no-dives text, 1 the singular text, and any
		// other count the plural text, e.g. "3 " followed by the plural text. It then re-enables
		// the neutral button and stops the indeterminate animation.
		if (progressDialog != null) {

			if (diveCount == 0) {
				progressDialog.setMessage(getContext().getText(R.string.dialog_progress_no_dives));
			} else if (diveCount == 1) {
				progressDialog.setMessage(diveCount + " "
						+ getContext().getText(R.string.dialog_progress_new_dive));
			} else {
				progressDialog.setMessage(diveCount + " " + getContext().getText(R.string.dialog_progress_new_dives));
			}
			Log.d(getClass().getName(), "this.diveCount: " + diveCount);
			progressDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
			progressDialog.setTitle(R.string.dialog_progress_title_finished);

			progressDialog.setIndeterminate(false);
		}
	}

	/**
	 * LoadInBackground method
	 */
	@Override
	public Collection<Dive> loadInBackground() {
		initProgress();

		// The loader returns the same collection that was passed in, and the dialog update is
		// posted only after updateLogbook has returned.
		diveCount = diveService.updateLogbook(logbook, dives);

		if (handler != null) {
			handler.post(this);
		}

		return dives;
	}

	private void initProgress() {
		if (progressHandler != null) {
			synchronized (this) {
				// Set max value on progressbar
				Log.d(getClass().getName(), "readDataLength " + 100);
				progressHandler.progressDialog.setMax((int) 100);

				if (progressThread != null) {
					progressThread.interrupt();
					progressThread = null;
				}
				progressThread = new Thread(this);
				progressThread.start();
			}
		}
	}

	/**
	 * Returns the number of newly imported dives.
	 * 
	 * @return new int diveCount
	 * 
	 */
	public int getDiveCount() {
		return diveCount;
	}

}
