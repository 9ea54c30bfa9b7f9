/*
 * Checks the sync actions offered while the system table's syncPending flag is set. The tests
 * reach into the app's SQLite database through query to set that flag and read the stored records,
 * and they drive the UI through Fixtures. When profile data is missing, an action shows a hint
 * dialog. Once the data is entered, it shows a confirmation whose positive button runs the sync,
 * clears the flag and takes the menu item away.
 */
package ch.brivato.android.trak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import ch.brivato.android.stubs.AppStart;
import ch.brivato.android.stubs.device.AsdFileWriter.AsdDive;

/**
 * The sync actions on the logbook and profile screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncActionsTest {

    /** 2021-06-01 10:00 GMT */
    private static final long START = 1622541600000L;

    /**
     * Opens its own connection to the app's database file, runs the SQL with string arguments and
     * returns the first column of each row as text; for the INSERTs the returned list is simply
     * ignored.
     */
    private static List<String> query(String sql, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("logtrak.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        List<String> values = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        db.close();
        return values;
    }

    /** A user stored with name and surname only; a sync queued as the migrations leave it; the app started anew. */
    private static MainActivity restartWithSyncPending() {
        // Only surname and name are entered, so birthday, weight, height and the renumber field
        // stay empty, which is what brings up the hints. The second launch gives an activity that
        // starts with the flag already stored.
        MainActivity activity = AppStart.launch();
        Fixtures.enter(activity, R.id.fragment_user_surname, "Muster");
        Fixtures.enter(activity, R.id.fragment_user_name, "Anna");
        query("INSERT INTO `system` (`syncPending`) VALUES (?)", "1");
        return AppStart.launch();
    }

    /** The options-menu item the shown screen offers for the action, or null. */
    private static MenuItem menuItem(MainActivity activity, int action) {
        // Fills an empty menu through onPrepareOptionsMenu, so the result reflects the screen now
        // shown and the stored flag.
        RoboMenu menu = new RoboMenu(activity);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(action);
    }

    /** Taps the action in the options menu and returns the dialog it shows. */
    private static AlertDialog tap(MainActivity activity, int action) {
        // If the screen doesn't offer the action, menuItem returns null and that null is passed
        // on.
        activity.onOptionsItemSelected(menuItem(activity, action));
        Fixtures.settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void syncUserDataHintsWithoutBodyDataElseStoresAFitnessRecordPerDive() throws IOException {
        MainActivity activity = restartWithSyncPending();
        Fixtures.openDrawerRow(activity, 1);
        Fixtures.importDives(activity, new AsdDive(new Date(START), 2000, 40),
                new AsdDive(new Date(START + 86400000L), 1000, 30));
        AlertDialog hint = tap(activity, R.string.action_sync_user_data);
        assertEquals(activity.getString(R.string.dialog_enter_health_title), shadowOf(hint).getTitle());
        hint.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        Fixtures.openDrawerRow(activity, MainActivity.MENU_ITEM_USER_SETTINGS);
        // A birthday on 1 January forty years ago makes the age 40 on any run date, which the
        // calorie expectation below relies on.
        Fixtures.pickBirthday(activity, Calendar.getInstance().get(Calendar.YEAR) - 40, 0, 1);
        Fixtures.enter(activity, R.id.fragment_user_weight, "70");
        Fixtures.enter(activity, R.id.fragment_user_height, "175");
        // The highest id before the sync marks where its new records start, so the check below
        // sees only the rows the sync adds.
        String imported = query("SELECT max(id) FROM fitnessmonitor").get(0);
        // Started anew, the profile screen offers the pending sync before the logbook was shown.
        activity = AppStart.launch();
        Fixtures.openDrawerRow(activity, MainActivity.MENU_ITEM_USER_SETTINGS);
        AlertDialog confirm = tap(activity, R.string.action_sync_user_data);
        assertEquals(activity.getString(R.string.dialog_sync_user_title), shadowOf(confirm).getTitle());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();

        // A woman of 40, 70 kg, 175 cm, at the default heart rate (220 - 40) / 2 = 90 burns
        // (-20.4022 + 0.4472 * 90 - 0.1263 * 70 + 0.074 * 40) / 4.184 = 3.338 kcal a minute:
        // 133 in the 40-minute dive, 100 in the 30-minute one.
        assertEquals(List.of("1:133", "2:100"), query("SELECT dive_id || ':' || calorie FROM fitnessmonitor WHERE id > ? "
                + "ORDER BY dive_id", imported));
        assertEquals(List.of("0"), query("SELECT syncPending FROM `system`"));
        assertNull(menuItem(activity, R.string.action_sync_user_data));
    }

    @Test
    public void withoutAUserTheHealthDataHintClosesOnOkAndTheSyncStaysPending() {
        AppStart.launch();
        // The flag is inserted while no user exists, and the relaunch lets the new activity see
        // it.
        query("INSERT INTO `system` (`syncPending`) VALUES (?)", "1");
        MainActivity activity = AppStart.launch();
        AlertDialog hint = tap(activity, R.string.action_sync_user_data);
        assertEquals(activity.getString(R.string.dialog_enter_health_title), shadowOf(hint).getTitle());
        hint.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Fixtures.settle();
        // Closing the hint leaves the flag at 1; nothing is synced.
        assertEquals(List.of("1"), query("SELECT syncPending FROM `system`"));
    }

    @Test
    public void syncTankDataHintsWithoutDiveNumberOffsetElseClearsTheSyncFlag() {
        MainActivity activity = restartWithSyncPending();
        Fixtures.openDrawerRow(activity, 1);
        AlertDialog hint = tap(activity, R.string.action_sync_tank_data);
        // The hint is titled with the renumber field's label, which points to the dive number
        // offset the profile lacks.
        assertEquals(activity.getString(R.string.fragment_user_logbook_renumber), shadowOf(hint).getTitle());
        hint.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        Fixtures.openDrawerRow(activity, MainActivity.MENU_ITEM_USER_SETTINGS);
        // Entering 5 as the offset is enough for the action to show its confirmation instead of
        // the hint.
        Fixtures.enter(activity, R.id.fragment_user_logbook_renumber, "5");
        Fixtures.openDrawerRow(activity, 1);
        AlertDialog confirm = tap(activity, R.string.action_sync_tank_data);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();
        assertEquals(List.of("0"), query("SELECT syncPending FROM `system`"));
        assertNull(menuItem(activity, R.string.action_sync_tank_data));
    }
}
