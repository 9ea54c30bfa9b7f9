/*
 * Uploads the file selected in ConnectService on a loader thread and, when a ProgressDialog is
 * supplied, mirrors the transfer in that dialog. loadInBackground clears the finished flag, starts
 * a polling thread that runs this object's run, then blocks on uploadFile and sets finished when
 * it returns. The polling thread reads the bytes sent so far every 100 ms and passes the
 * difference to ProgressHandler, which updates the dialog and posts itself to a Handler bound to
 * the thread that built the loader. The volatile finished flag ends the polling and makes
 * ProgressHandler's run show the final success or failure state.
 */
package ch.brivato.android.trak.loader;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.Log;

import ch.brivato.android.core.util.FileUtils;
import ch.brivato.android.trak.R;
import ch.brivato.android.trak.exception.UsbNotConnectedException;
import ch.brivato.android.trak.service.ConnectService;
import ch.brivato.cplib.util.TCUtils;

import java.text.NumberFormat;

public class FileUploader extends AsyncTaskLoader implements Runnable {
	Context context;
	private ConnectService connectService;
	private Thread progressThread;
	private ProgressHandler handler;
	/**
	 * Written by the loader thread through interrupt and flush, and read by the polling thread and
	 * by ProgressHandler.run on the handler thread; volatile so each thread sees the latest value.
	 */
	private volatile boolean finished;
	/**
	 * Last polled transfer size, kept so each poll reports only the growth since the previous one.
	 */
	private int prevSize = 0;
	private int curSize = 0;

	/**
	 * SyncLoader for the FileUploader
	 * 
	 * @param c
	 * @param connectService
	 */
	public FileUploader(Context c, ConnectService connectService) {
		this(c, connectService, null);
	}

	/**
	 * SyncLoader for the FileUploader
	 * 
	 * @param c
	 * @param connectService
	 * @param progressDialog
	 */

	public FileUploader(Context c, ConnectService connectService, ProgressDialog progressDialog) {
		super(c);
		this.context = c;
		this.connectService = connectService;

		// Without a dialog no ProgressHandler is built, and initProgress then starts no polling
		// thread, so the upload runs without progress feedback.
		if (progressDialog != null) {
			CharSequence fileText = "";
			CharSequence fileName = "";

			// Only firmware and user picture files get a message; other types leave both texts
			// empty. Picture names are shown without their extension.
			if (connectService.getFileType() == FileUtils.FILE_FIRMWARE.byteValue()) {
				fileText = getContext().getText(R.string.loader_firmware_message);
				fileName = connectService.getFileName();
			} else if (connectService.getFileType() == FileUtils.FILE_PICTURE_USER.byteValue()) {
				fileText = getContext().getText(R.string.loader_picture_message);
				fileName = FileUtils.removeExtension(connectService.getFileName());
			}

			progressDialog.setMessage(fileText + "\n\n" + fileName);
			// ProgressHandler's constructor shows the dialog and creates its Handler here, so this
			// constructor must run on a thread with a Looper, normally the UI thread.
			handler = new ProgressHandler(progressDialog);
		}

		forceLoad();
	}

	/**
	 * doInBackground for FileUploader
	 */
	@Override
	public Object loadInBackground() {

		try {
			// The reset must come before initProgress; otherwise a new polling thread could see
			// finished still true from a previous upload and stop at once.
			flush(); // set finished to false, clean old data

			// Check if the progressBar exist
			// if exist -> create a new Thread for this
			initProgress();

			// Start uploading in background
			Log.d(getClass().getName(), "this.connectService.uploadFile()");
			// Blocks until the upload ends; the interrupt call afterwards lets the polling loop
			// exit and post the final dialog state.
			Boolean result = connectService.uploadFile(connectService.getFileType());
			Log.d(getClass().getName(), "result " + result);
			interrupt();

			return result; // if uploaded
		} catch (UsbNotConnectedException e) {
			Log.d(getClass().getName(), "loadInBackground UsbNotConnectedException");
		}
		// Reached only when UsbNotConnectedException is thrown during the upload; the result is
		// then false.
		return false;
	}

	/**
	 * Returns the ProgressDialog of the handler, or null if there is no handler
	 * 
	 * @return
	 */
	public ProgressDialog getProgressDialog() {
		return handler != null ? handler.progressDialog : null;
	}

	/**
	 * If exist another progressThread -> interrupt() After this start new progressThread with this.run()
	 */
	private void initProgress() {
		// Sets the bar maximum to the file size, so progress units match the sizes from
		// getSizeInProgress, and replaces any earlier polling thread with a new one.
		if (handler != null) {
			synchronized (this) {

				Log.d(getClass().getName(), "filesize " + connectService.getFileSize());
				handler.progressDialog.setMax(connectService.getFileSize());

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
	 * Logic loop from progressThread for FileUploader class calculate progress
	 */
	@Override
	public void run() {

		// Polls until finished is set; an interrupted sleep is only logged, and the loop goes on
		// while finished is false. Losing the USB connection sets finished and leaves the loop.
		while (!finished) {
			try {
				if (handler != null) { // show progressbar as option info

					curSize = (int) connectService.getSizeInProgress();
					// Sends only the delta: with 400 bytes reported last time and 1000 now, the
					// bar grows by 600.
					handler.step(curSize - prevSize);
					prevSize = curSize;
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.d(getClass().getName(), "this.curSize " + curSize);
					Log.d(getClass().getName(), "InterruptedException " + e.toString());
				}
			} catch (UsbNotConnectedException e) {
				Log.d(getClass().getName(), "run UsbNotConnectedException");
				interrupt();
				break; // stop and close ProgressDialog if USB closed/removed
			}
		}

		// Counters are reset so a later upload on this loader starts from zero; close then posts
		// the final update.
		prevSize = 0;
		curSize = 0;

		handler.close();
	}

	/**
	 * Interrupt methode for stop the run()
	 */
	public synchronized void interrupt() {
		finished = true;
	}

	/**
	 * Flush methode to reset some things
	 */
	public synchronized void flush() {
		finished = false;

	}

	/**
	 * ProgressHandler class for handling the ProgressDialog
	 */
	class ProgressHandler implements Runnable {
		ProgressDialog progressDialog;
		Handler handler;
		int step;

		/**
		 * Create and set ProgressDialog
		 * 
		 * @param progressDialog
		 */
		public ProgressHandler(ProgressDialog progressDialog) {
			this.progressDialog = progressDialog;

			this.progressDialog.show();
			this.progressDialog.setTitle(getContext().getText(R.string.dialog_progress_title_upload));
			this.progressDialog.setProgress(0);
			this.progressDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
			this.progressDialog.setProgressPercentFormat(NumberFormat.getPercentInstance());
			this.progressDialog.setProgressNumberFormat(null);

			handler = new Handler();
		}

		/**
		 * Calculate the current progress for ProgressDialog
		 */
		@Override
		public void run() {
			// Does nothing while the upload runs, so posts from step during the transfer have no
			// effect here; step has already advanced the bar.
			if (finished) {
				int maxBarSize = this.progressDialog.getMax();
				int curBarSize = this.progressDialog.getProgress();

				Log.i(getClass().getName(), "this.progressDialog.getMax() " + maxBarSize);
				Log.i(getClass().getName(), "this.progressDialog.getProgress() " + curBarSize);

				int barDiff = maxBarSize - curBarSize;
				Log.i(getClass().getName(), "diff " + barDiff);
				CharSequence stateInfoForUser = (CharSequence) "";

				// A large remaining gap means the upload did not complete
				if (barDiff > 793) {
					if (connectService.getFileType() == FileUtils.FILE_FIRMWARE.byteValue()
							&& connectService.getBleDeviceName().equals(TCUtils.NAME_ALADIN_MATRIX)) {

						stateInfoForUser = "" + getContext().getText(
								R.string.fragment_connect_matrix_firmware_update_failed);

					} else {
						stateInfoForUser = "" + getContext().getText(R.string.dialog_progress_retry)
								+ getContext().getText(R.string.dialog_progress_ble_wait_disconnect);
					}
					this.progressDialog.setMessage(Html.fromHtml(stateInfoForUser + ""));
					this.progressDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
					this.progressDialog.setTitle(R.string.dialog_progress_title_failed);
				} else {
					// On success any remaining gap is filled, so the bar ends exactly at its
					// maximum.
					if (this.progressDialog.getProgress() < this.progressDialog.getMax()) {
						int progress = this.progressDialog.getMax() - this.progressDialog.getProgress();
						this.progressDialog.incrementProgressBy(progress);
					}
					this.progressDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
					this.progressDialog.setTitle(R.string.dialog_progress_title_finished);
					String fileName = "";
					if (connectService.getFileType() == FileUtils.FILE_FIRMWARE.byteValue()) {
						stateInfoForUser = getContext().getText(
								R.string.dialog_progress_title_upload_firmware_finished);
						fileName = connectService.getFileName();
					} else if (connectService.getFileType() == FileUtils.FILE_PICTURE_USER.byteValue()) {
						stateInfoForUser = getContext().getText(
								R.string.dialog_progress_title_upload_picture_finished);
						fileName = FileUtils.removeExtension(connectService.getFileName());
					}
					this.progressDialog.setMessage(Html.fromHtml(stateInfoForUser + " " + fileName));
				}

			}
		}

		void step(int progressValue) {
			this.step = progressValue;
			progressDialog.incrementProgressBy(progressValue);
			handler.post(this);
		}

		void close() {
			handler.post(this);
		}
	}
}
