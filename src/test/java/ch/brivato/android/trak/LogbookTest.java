/*
 * Drives the logbook screen through the app's own UI under Robolectric. Each test launches with a
 * completed profile and opens the logbook row. It writes .asd files with AsdFileWriter and imports
 * each one through the import action, the document picker answered by Fixtures.pickFile, and the
 * confirmation dialog. rows expands every group and turns each list row into one string, so the
 * assertions compare whole listings; spots cuts those strings down to site names for the sort
 * checks.
 */
package ch.brivato.android.trak;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ch.brivato.android.stubs.AppStart;
import ch.brivato.android.stubs.device.AsdFileWriter;
import ch.brivato.android.stubs.device.AsdFileWriter.AsdDive;
import ch.brivato.android.trak.adapter.DiveAdapter;

/**
 * The logbook and the .asd import: from the app's start with a complete profile, on the logbook.
 */
@RunWith(RobolectricTestRunner.class)
public class LogbookTest {

    /** 2021-06-01 10:00 GMT */
    private static final long START = 1622541600000L;
    /**
     * The 24L keeps the arithmetic in long, so offsets such as 80 * DAY (6,912,000,000 ms) don't
     * overflow int when added to START.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** Picks the file in the system's document picker started by the import action. */
    private static void pick(MainActivity activity, File file) throws IOException {
        Intent picker = Fixtures.pickFile(activity, file);
        // Checks that the import action started the system's open-document picker; pickFile has
        // already answered it with the file's content URI.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
    }

    /** Imports the file, answering yes to the confirmation asked. */
    private static void importFile(MainActivity activity, File file) throws IOException {
        pick(activity, file);
        // The confirmation is whichever alert dialog was shown last, so checking its title makes
        // sure the positive button below belongs to the import question.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getText(R.string.dialog_import_dives_title),
                shadowOf(confirm).getTitle());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();
    }

    private static DiveAdapter adapter(MainActivity activity) {
        return (DiveAdapter) ((ListView) activity.findViewById(R.id.fragment_logbook_list)).getAdapter();
    }

    /** Expands every group, then returns each row: a group's name and count, or a dive's fields. */
    private static List<String> rows(MainActivity activity) {
        ListView list = activity.findViewById(R.id.fragment_logbook_list);
        // getCount is read again on each pass because expanding a group inserts its dive rows
        // right after it; the index then walks over those rows, whose view type isn't 0, and
        // reaches the next group.
        for (int i = 0; i < adapter(activity).getCount(); i++) {
            // Only collapsed groups are tapped, since a tap on an expanded group folds it again,
            // as sortsFoldsAndUnfolds shows.
            if (adapter(activity).getItemViewType(i) == 0 && !adapter(activity).isExpanded(i)) {
                list.performItemClick(null, i, 0);
            }
        }
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter(activity).getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for every position, so the
            // text is read whether or not the ListView has laid that row out.
            View row = adapter(activity).getView(i, null, list);
            if (adapter(activity).getItemViewType(i) == 0) {
                rows.add(Fixtures.text(row, R.id.fragment_logbook_list_group_title) + " "
                        + Fixtures.text(row, R.id.fragment_logbook_list_group_count));
            } else {
                rows.add(Fixtures.text(row, R.id.fragment_logbook_list_item_date) + " "
                        + Fixtures.text(row, R.id.fragment_logbook_list_item_depth) + " "
                        + Fixtures.text(row, R.id.fragment_logbook_list_item_duration) + " "
                        + Fixtures.text(row, R.id.fragment_logbook_list_item_location));
            }
        }
        return rows;
    }

    @Test
    public void importAsksStoresListsOnceAndRefusesOtherFiles() throws IOException {
        MainActivity activity = Fixtures.launchWithProfileAndOpenDrawerRow(1);
        // START + 40 * DAY falls on 11 July, so the two dives land in separate month groups; the
        // expected rows show 2340 as 23.4 m and 1800 as 18 m.
        File asd = AsdFileWriter.write(new File(activity.getCacheDir(), "dives.asd"), (byte) 50, 4711,
                new AsdDive(new Date(START), 2340, 42),
                new AsdDive(new Date(START + 40 * DAY), 1800, 35));
        List<String> listed = Arrays.asList("July 2021 (1)", "7/11/21 18 m 00:35 --",
                "June 2021 (1)", "6/1/21 23.4 m 00:42 --");

        importFile(activity, asd);
        assertEquals(listed, rows(activity));

        // the same file again adds nothing
        importFile(activity, asd);
        assertEquals(listed, rows(activity));

        // a file that is not .asd gets its message, and nothing is stored
        File txt = new File(activity.getCacheDir(), "dives.txt");
        // The content is written exactly as for the accepted file; only the name, .txt instead of
        // .asd, differs.
        AsdFileWriter.write(txt, (byte) 50, 4711, new AsdDive(new Date(START + 80 * DAY), 1500, 20));
        pick(activity, txt);
        assertEquals(activity.getText(R.string.dialog_import_no_asd_file),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // the dives were stored: a new start of the app lists them
        activity = AppStart.launch();
        // The profile stored before the relaunch stays in the database, so the drawer can be used
        // without completing the profile again.
        Fixtures.openDrawerRow(activity, 1);
        assertEquals(listed, rows(activity));
    }

    /** The rows with each dive row shown by its spot only. */
    private static String spots(List<String> rows) {
        List<String> spots = new ArrayList<String>();
        for (String row : rows) {
            // Dive rows are told apart by the " m " of the depth; a group title such as "Depth 20m
            // (2)" has no such run and stays whole. The regex keeps the last word that is followed
            // by ", " and one final word.
            spots.add(row.contains(" m ") ? row.replaceAll(".* (\\w+), \\w+$", "$1") : row);
        }
        return String.join(", ", spots);
    }

    /** Sorts through the sort dialog: checks the radio button and presses sort. */
    private static void sort(MainActivity activity, int radioId) {
        shadowOf(activity).clickMenuItem(R.string.action_sort_dives);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(radioId).performClick();
        dialog.findViewById(R.id.dialog_dive_button_sort).performClick();
        Fixtures.settle();
    }

    @Test
    public void sortsFoldsAndUnfolds() throws IOException {
        MainActivity activity = Fixtures.launchWithProfileAndOpenDrawerRow(1);
        importFile(activity, AsdFileWriter.write(new File(activity.getCacheDir(), "sites.asd"), (byte) 50, 4711,
                new AsdDive(new Date(START), 2340, 42).at("Zug", "Reef"),
                new AsdDive(new Date(START + 19 * DAY), 1200, 30).at("Bern", "Aare"),
                new AsdDive(new Date(START + 40 * DAY), 1800, 35).at("Chur", "Lake")));
        // each dive row shown by its spot
        Object[][] expected = {
                {R.id.dialog_dive_sort_radiogroup_date_asc, "June 2021 (2), Reef, Aare, July 2021 (1), Lake"},
                {R.id.dialog_dive_sort_radiogroup_date_desc, "July 2021 (1), Lake, June 2021 (2), Aare, Reef"},
                {R.id.dialog_dive_sort_radiogroup_depth_asc, "Depth 20m (2), Aare, Lake, Depth 30m (1), Reef"},
                {R.id.dialog_dive_sort_radiogroup_depth_desc, "Depth 30m (1), Reef, Depth 20m (2), Lake, Aare"},
                {R.id.dialog_dive_sort_radiogroup_site_asc, "Bern - Aare (1), Aare, Chur - Lake (1), Lake, Zug - Reef (1), Reef"},
                {R.id.dialog_dive_sort_radiogroup_site_desc, "Zug - Reef (1), Reef, Chur - Lake (1), Lake, Bern - Aare (1), Aare"}};
        for (Object[] order : expected) {
            // Each sort replaces the one before on the same activity, and rows expands the new
            // groups again. Depth groups gather 12 m and 18 m under 20m and 23.4 m under 30m;
            // START + 19 * DAY is 20 June, so June holds two dives.
            sort(activity, (Integer) order[0]);
            assertEquals(order[1], spots(rows(activity)));
        }

        // a group row folds and unfolds its dives
        ListView list = activity.findViewById(R.id.fragment_logbook_list);
        // The last sort leaves three site groups of one dive each, all expanded, which gives 6
        // rows. Folding group 0 drops its dive (5); unfolding restores it, and row 1 is a dive row
        // again.
        list.performItemClick(null, 0, 0);
        assertEquals(5, adapter(activity).getCount());
        assertEquals(5, list.getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(6, adapter(activity).getCount());
        assertEquals(6, list.getCount());
        assertEquals(1, adapter(activity).getItemViewType(1));
    }
}
