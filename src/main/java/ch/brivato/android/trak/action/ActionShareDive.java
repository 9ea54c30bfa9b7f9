/*
 * Shares the currently shown dive as a screenshot. execute asks for confirmation, and the Yes
 * button calls back into onClick. onClick builds a file name from the logbook and the first dive
 * of the dive fragment. takeAndShareScreenshot then renders the fragment's root view to a JPEG in
 * a pictures subfolder and offers it to other apps through a send chooser. The dive fragment must
 * be set before execute runs, because every step reads its context and view.
 */
package ch.brivato.android.trak.action;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import ch.brivato.android.core.action.ActionAdapter;
import ch.brivato.android.core.util.FileUtils;
import ch.brivato.android.core.util.PermissionUtils;
import ch.brivato.android.trak.R;
import ch.brivato.android.trak.fragment.DiveFragment;
import ch.brivato.android.trak.service.DiveService;
import ch.brivato.cplib.persistence.entity.Dive;

import java.io.File;
import java.io.FileOutputStream;

public class ActionShareDive extends ActionAdapter implements DialogInterface.OnClickListener {

	private DiveFragment diveFragment;
	private DiveService diveService;

	/* (non-Javadoc)
	 * @see ch.brivato.android.core.action.ActionAdapter#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}

	/**
	 * @return the diveFragment
	 */
	public DiveFragment getDiveFragment() {
		return diveFragment;
	}

	/**
	 * @param diveFragment the diveFragment to set
	 */
	public void setDiveFragment(DiveFragment diveFragment) {
		this.diveFragment = diveFragment;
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
	 * Both Runnable arguments are ignored; the result only tells whether a dive was there to
	 * share.
	 */
	@Override
	public boolean execute(Runnable arg0, Runnable arg1) {
		// Index 0 is the dive the share is about; onClick reads the same index again when the user
		// confirms.
		Dive dive = getDiveFragment().getDive(0);
		if (dive != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getDiveFragment().getContext());
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.dialog_share_dive_title);
			builder.setMessage(R.string.dialog_share_dive_message);
			builder.setPositiveButton(
					R.string.dialog_yes,
					this);
			// A null listener means No just closes the dialog without calling onClick.
			builder.setNegativeButton(
					R.string.dialog_no,
					null);
			builder.show();

			// show() does not block, so this runtime permission check runs while the confirmation
			// is still on screen, before anything is written.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				PermissionUtils.checkPermissionWriteExternalStorage(diveFragment.getContext());
			}
			return true;
		}

		// Without a dive no dialog appears and the action reports that it did not run.
		return false;
	}

	/**
	 * Only the positive button leads to a screenshot; the dialog's other buttons end here.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (which == AlertDialog.BUTTON_POSITIVE) {
			Dive dive = getDiveFragment().getDive(0);
			takeAndShareScreenshot(FileUtils.createFilenameExportedDives(
					getDiveFragment().getLogbookFragment().getLogbook(), 
					dive));
		}
	}

	/**
	 * The file name is passed in without an extension; ".jpg" is appended below.
	 */
	private void takeAndShareScreenshot(String name) {
		try {
			String fileName = getAlbumStorageDir("SCUBAPRO") + "/" + name + ".jpg";

			Log.d(getClass().getName(), "Store Screenshot to " + fileName);

			// The root view is captured, so the image shows the whole window and not just the
			// fragment.
			View v = diveFragment.getView().getRootView();
			v.setDrawingCacheEnabled(true);
			// The bitmap is taken while the drawing cache is switched on, and only then is the
			// cache switched off again.
			Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
			v.setDrawingCacheEnabled(false);

			File file = new File(fileName);

			FileOutputStream fos = new FileOutputStream(file);
			// Quality 100 is the JPEG encoder's highest setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();

			Uri fileUri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				fileUri = FileProvider.getUriForFile(
						diveFragment.getContext(), 
						diveFragment.getContext().
						getApplicationContext().getPackageName() +
						".ch.brivato.android.trak.provider",
						file);
			} else {
				fileUri = Uri. fromFile(file);
			}

			Intent i = new Intent();

			i.setAction(Intent.ACTION_SEND);
			i.setType("image/*");
			i.putExtra(Intent.EXTRA_SUBJECT, diveFragment.getContext().getString(R.string.dialog_share_dive_mail_message));
			i.putExtra(Intent.EXTRA_TEXT, "via SCUBAPRO LogTRAK");
			i.putExtra(Intent.EXTRA_STREAM, fileUri); 
			// With no app able to take the send intent, a short toast appears instead of a crash.
			try {
				diveFragment.getContext().startActivity(
						Intent.createChooser(i, 
								diveFragment.getContext().getString(R.string.dialog_share_dive_title)));
			} catch (android.content.ActivityNotFoundException ex) {
				Toast.makeText(diveFragment.getContext(), "No App Available", Toast.LENGTH_SHORT).show();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			if (diveFragment.getContext() != null) {
				Toast.makeText(diveFragment.getContext(), "Screenshot could not be saved", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns a named folder under the public pictures directory and creates it when needed.
	 */
	public File getAlbumStorageDir(String albumName) {
		// Get the directory for the user's public pictures directory. 
		File file = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), albumName);
		// mkdirs returns false both when it fails and when the folder already exists, so
		// isDirectory tells the two apart. Only a real failure falls back to the external storage
		// root.
		if (!file.mkdirs() && !file.isDirectory()) {
			Log.e(getClass().getName(), "Directory not created");
			file = Environment.getExternalStorageDirectory();
		}

		return file;
	}

}
