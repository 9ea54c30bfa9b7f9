package ch.brivato.android.trak;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ch.brivato.android.core.widget.ViewFlipper;
import ch.brivato.android.stubs.AppStart;
import ch.brivato.android.stubs.device.AsdFileWriter;
import ch.brivato.android.stubs.device.DiveComputerBleHost;
import ch.brivato.android.stubs.device.DiveComputerStandIn;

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
        waitUntil("The profile was not saved", 20000,
                () -> drawer.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /** Launches the app, completes the profile and opens the drawer row at the position. */
    public static MainActivity launchWithProfileAndOpenDrawerRow(int position) {
        MainActivity activity = AppStart.launch();
        completeProfile(activity);
        openDrawerRow(activity, position);
        return activity;
    }

    /** Taps the drawer row at the position (0 Welcome, 1 Logbook, 2 Profile, 3 computer settings, 4 Waypoints). */
    public static void openDrawerRow(MainActivity activity, int position) {
        ListView drawer = activity.findViewById(R.id.drawer_list);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        settle();
    }

    /**
     * Switches Bluetooth on with the dive computer stand-in in range, runs the screen's BLE connect
     * action and lets the stand-in advertise; returns the Bluetooth host.
     */
    public static DiveComputerBleHost connectOverBle(MainActivity activity, DiveComputerStandIn dc) {
        DiveComputerBleHost ble = DiveComputerBleHost.switchOn(activity, dc);
        shadowOf(activity).clickMenuItem(R.string.action_ble_connect);
        ble.advertise();
        return ble;
    }

    /** Taps the logbook row at the position and waits until the dive screen shows; returns its flipper. */
    public static ViewFlipper openDiveAtRow(MainActivity activity, int row) {
        ListView list = activity.findViewById(R.id.fragment_logbook_list);
        list.performItemClick(null, row, 0);
        waitUntil("The dive screen did not open", 10000, () -> diveFlipper(activity) != null);
        return diveFlipper(activity);
    }

    /** The dive screen's page flipper, or null while another screen shows. */
    public static ViewFlipper diveFlipper(MainActivity activity) {
        ViewGroup content = activity.findViewById(R.id.content_frame);
        View child = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        return child instanceof ViewFlipper ? (ViewFlipper) child : null;
    }

    /** The fragment the content frame shows. */
    public static Fragment shownFragment(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The text of the view with the id on the activity's screen. */
    public static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /** The text of the view with the id inside the view. */
    public static String text(View view, int id) {
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    /** Settles until the condition holds; fails with the message after the given milliseconds. */
    public static void waitUntil(String failure, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(failure);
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
        pickFile(activity, AsdFileWriter.write(new File(activity.getCacheDir(), "dives.asd"), (byte) 50, 4711, dives));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * On the logbook screen, runs the import action and answers the system's document picker it
     * starts with the file; returns the picker's intent.
     */
    public static Intent pickFile(MainActivity activity, File file) throws IOException {
        String authority = "ch.brivato.android.trak.test.asd";
        AsdProvider.file = file;
        Robolectric.setupContentProvider(AsdProvider.class, authority);
        Uri uri = Uri.parse("content://" + authority + "/" + file.getName());
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        shadowOf(activity).clickMenuItem(R.string.action_import_dives);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
        return picker;
    }
}
