package ch.brivato.android.trak;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ch.brivato.android.stubs.AppStart;
import ch.brivato.android.stubs.device.AsdFileWriter;

/**
 * Shared test steps that act on the app as a user does.
 */
public class Fixtures {

    /**
     * On the profile screen (the first screen on a new database), enters name, surname, birthday,
     * weight and height as a user does and waits until the saves are done and the drawer is
     * unlocked.
     */
    public static void completeProfile(MainActivity activity) {
        enter(activity, R.id.fragment_user_surname, "Muster");
        enter(activity, R.id.fragment_user_name, "Anna");
        pickBirthday(activity, 1980, 4, 12);
        enter(activity, R.id.fragment_user_weight, "70");
        enter(activity, R.id.fragment_user_height, "175");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        long end = System.currentTimeMillis() + 20000;
        while (drawer.getDrawerLockMode(Gravity.START) != DrawerLayout.LOCK_MODE_UNLOCKED) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("The profile was not saved");
            }
            settle();
        }
    }

    /** Types the text into a profile field, then moves the focus away so the field saves. */
    public static void enter(MainActivity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
        activity.findViewById(R.id.drawer_list_item).requestFocus();
        settle();
    }

    /** Opens the birthday's date picker, sets the date (month zero-based) and confirms it. */
    public static void pickBirthday(MainActivity activity, int year, int month, int day) {
        activity.findViewById(R.id.fragment_user_birthday).performClick();
        settle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Idles until no background task (the loaders' AsyncTasks) runs, then drains the main looper. */
    public static void settle() {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            AppStart.idle(50);
        } while (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty());
        AppStart.idle(50);
    }

    /** Serves the picked .asd file with its name and size, as the system's document provider does. */
    public static class AsdProvider extends ContentProvider {
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {file.getName(), file.length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * On the logbook screen, imports an .asd file with the given dives through the import action,
     * the system picker answered with the file, and confirms; waits until the import is done.
     */
    public static void importDives(MainActivity activity, AsdFileWriter.AsdDive... dives) throws IOException {
        String authority = "ch.brivato.android.trak.test.asd";
        AsdProvider.file = AsdFileWriter.write(new File(activity.getCacheDir(), "dives.asd"), (byte) 50, 4711, dives);
        Robolectric.setupContentProvider(AsdProvider.class, authority);
        Uri uri = Uri.parse("content://" + authority + "/dives.asd");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new FileInputStream(AsdProvider.file));
        shadowOf(activity).clickMenuItem(R.string.action_import_dives);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }
}
