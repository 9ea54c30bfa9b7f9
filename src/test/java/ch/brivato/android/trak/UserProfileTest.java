/*
 * Drives the profile screen under Robolectric from a fresh launch. It checks that the drawer stays
 * locked until weight and height are both set, and that entered values survive reopening the
 * screen and a relaunch. It also checks that the unit and renumber settings change the logbook.
 * The helper locked reads the drawer's lock mode and diveRows collects the logbook's dive rows,
 * while assertProfileShown serves both checks of the first test. Each test starts from
 * AppStart.launch and relies on the order in which fields are entered and screens opened.
 */
package ch.brivato.android.trak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.brivato.android.stubs.AppStart;
import ch.brivato.android.stubs.device.AsdFileWriter.AsdDive;

/**
 * The profile screen, from the app's start on a new database.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    /** 2021-06-01 10:00 GMT */
    private static final long START = 1622541600000L;

    static boolean locked(MainActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Only LOCK_MODE_LOCKED_CLOSED on the start edge counts as locked; any other mode returns
        // false.
        return drawer.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }

    /** The texts of one view in each dive row of the logbook, its group expanded first. */
    static List<String> diveRows(MainActivity activity, int id) {
        ListView list = activity.findViewById(R.id.fragment_logbook_list);
        ListAdapter adapter = list.getAdapter();
        // A count of one is treated as a single collapsed group: clicking it expands it, and the
        // adapter is read again so the expanded rows are counted.
        if (adapter.getCount() == 1) {
            list.performItemClick(null, 0, 0);
            adapter = list.getAdapter();
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // View type 1 marks a dive row; rows of any other type are skipped.
            if (adapter.getItemViewType(i) == 1) {
                View row = adapter.getView(i, null, list);
                texts.add(Fixtures.text(row, id));
            }
        }
        return texts;
    }

    @Test
    public void drawerStaysLockedUntilBodyDataIsSetAndTheProfileIsKeptWhenOpenedAgainAndAfterARestart() {
        MainActivity activity = AppStart.launch();
        assertEquals(activity.getString(R.string.fragment_user_settings), activity.getActionBar().getTitle());
        assertTrue(locked(activity));

        Fixtures.enter(activity, R.id.fragment_user_surname, "Muster");
        Fixtures.enter(activity, R.id.fragment_user_name, "Anna");
        Fixtures.pickBirthday(activity, 1980, 4, 12);
        Fixtures.enter(activity, R.id.fragment_user_weight, "70");
        // Surname, name, birthday and weight alone leave the drawer locked; entering height next
        // unlocks it.
        assertTrue(locked(activity));
        Fixtures.enter(activity, R.id.fragment_user_height, "175");
        assertTrue(!locked(activity));
        activity.findViewById(R.id.fragment_user_male).performClick();
        // Lets the work triggered by the radio button's click run before more input follows.
        Fixtures.settle();
        Fixtures.enter(activity, R.id.fragment_user_address, "Seestrasse 1");
        Fixtures.enter(activity, R.id.fragment_user_address_city, "8000 Zürich");
        // a cleared name or surname is refused, and the stored one shown again
        Fixtures.enter(activity, R.id.fragment_user_name, "");
        Fixtures.enter(activity, R.id.fragment_user_surname, "");

        // Leaving through row 1 and coming back rebuilds the profile screen, so the assertions
        // read what was stored rather than what was typed.
        Fixtures.openDrawerRow(activity, 1);
        Fixtures.openDrawerRow(activity, MainActivity.MENU_ITEM_USER_SETTINGS);
        assertProfileShown(activity);
        Fixtures.openDrawerRow(activity, 1);

        // A second launch in the same JVM stands for a restart; with a complete profile the app
        // opens on its main title instead of the profile.
        activity = AppStart.launch();
        assertEquals(activity.getString(R.string.app_name), activity.getActionBar().getTitle());
        Fixtures.openDrawerRow(activity, MainActivity.MENU_ITEM_USER_SETTINGS);
        assertProfileShown(activity);
        assertTrue(!locked(activity));
    }

    @Test
    public void aRestartWithAnUnfinishedProfileOpensTheProfileWithTheDrawerLocked() {
        MainActivity activity = AppStart.launch();
        Fixtures.enter(activity, R.id.fragment_user_surname, "Muster");
        Fixtures.enter(activity, R.id.fragment_user_name, "Anna");

        // Only the names were entered, so the relaunch returns to the profile screen and keeps the
        // drawer locked.
        activity = AppStart.launch();
        assertEquals(activity.getString(R.string.fragment_user_settings), activity.getActionBar().getTitle());
        assertTrue(locked(activity));
    }

    static void assertProfileShown(MainActivity activity) {
        assertEquals("Anna", Fixtures.text(activity, R.id.fragment_user_name));
        assertEquals("Muster", Fixtures.text(activity, R.id.fragment_user_surname));
        // The month 4 passed to pickBirthday shows as May, so the picker counts months from zero.
        assertEquals("12-May-1980", Fixtures.text(activity, R.id.fragment_user_birthday));
        assertEquals("70 kg", Fixtures.text(activity, R.id.fragment_user_weight));
        assertEquals("175 cm", Fixtures.text(activity, R.id.fragment_user_height));
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.fragment_user_male)).isChecked());
        assertEquals("Seestrasse 1", Fixtures.text(activity, R.id.fragment_user_address));
        assertEquals("8000 Zürich", Fixtures.text(activity, R.id.fragment_user_address_city));
        // The renumber field stays empty when no renumbering was entered.
        assertEquals("", Fixtures.text(activity, R.id.fragment_user_logbook_renumber));
    }

    @Test
    public void imperialUnitsShowInLogbookAndDiveScreenAndRenumberSetsTheLogbooksNumbers() throws IOException {
        MainActivity activity = Fixtures.launchWithProfileAndOpenDrawerRow(1);
        // Two dives a day apart, depths in cm: 20 m for 40 minutes, then 10 m for 30 minutes.
        Fixtures.importDives(activity, new AsdDive(new Date(START), 2000, 40),
                new AsdDive(new Date(START + 86400000L), 1000, 30));
        // The newer dive comes first: 10 m as #2, then 20 m as #1.
        assertEquals(List.of("10 m", "20 m"), diveRows(activity, R.id.fragment_logbook_list_item_depth));
        assertEquals(List.of("#2", "#1"), diveRows(activity, R.id.fragment_logbook_list_item_id));

        Fixtures.openDrawerRow(activity, MainActivity.MENU_ITEM_USER_SETTINGS);
        activity.findViewById(R.id.fragment_user_imperial).performClick();
        Fixtures.settle();
        Fixtures.openDrawerRow(activity, 1);
        // Imperial depths are rounded feet: 10 m is 32.8 ft, shown as 33 ft, and 20 m is 65.6 ft,
        // shown as 66 ft.
        assertEquals(List.of("33 ft", "66 ft"), diveRows(activity, R.id.fragment_logbook_list_item_depth));
        // The page opened is the 10 m dive, as its 33 ft maximum shows.
        View page = Fixtures.openDiveAtRow(activity, 1).getCurrent();
        assertEquals("33 ft", Fixtures.text(page, R.id.fragment_dive_depth_max));

        Fixtures.openDrawerRow(activity, MainActivity.MENU_ITEM_USER_SETTINGS);
        // Renumbering from 100 makes the older dive #100 and the newer #101, still listed newest
        // first.
        Fixtures.enter(activity, R.id.fragment_user_logbook_renumber, "100");
        Fixtures.openDrawerRow(activity, 1);
        assertEquals(List.of("#101", "#100"), diveRows(activity, R.id.fragment_logbook_list_item_id));
    }
}
