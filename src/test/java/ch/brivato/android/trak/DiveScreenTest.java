/*
 * Imports three .asd dives, a week apart, into an already complete profile, then opens the newest
 * one from the logbook list, whose rows run newest first. Shared helpers wait for the list to fill
 * and find a dive row by position, expanding a collapsed group if needed; another waits for the
 * dive screen's title to change after moving between dives. The cases cover a dive's values, plot
 * and neighbouring pages, edits kept after leaving and relaunching the activity, and the
 * confirm-then-share flow that writes a JPEG and hands it to a chooser.
 */
package ch.brivato.android.trak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import ch.brivato.android.core.widget.ViewFlipper;
import ch.brivato.android.stubs.AppStart;
import ch.brivato.android.stubs.device.AsdFileWriter.AsdDive;

/**
 * Dive detail and sharing: the dive screen opened from the logbook after an .asd import.
 */
@RunWith(RobolectricTestRunner.class)
public class DiveScreenTest {

	/**
	 * Milliseconds in one day; the dives start at START plus 0, 7 and 14 days.
	 */
	private static final long DAY = 24L * 3600 * 1000;
	/** 2021-06-01 10:00 GMT */
	private static final long START = 1622541600000L;

	/** Starts the app with a complete profile and three dives imported, the last in gauge mode. */
	private static MainActivity startWithDives() throws IOException {
		MainActivity activity = Fixtures.launchWithProfileAndOpenDrawerRow(1);
		// The third dive, 14 days after START, falls on 15 June 2021, becomes #3 and is the first
		// row of the list.
		Fixtures.importDives(activity,
				new AsdDive(new Date(START), 2340, 42),
				new AsdDive(new Date(START + 7 * DAY), 1800, 35),
				new AsdDive(new Date(START + 14 * DAY), 1200, 30, 0x1000));
		// The list may fill only after the import has been processed, so it is polled before any
		// dive is opened.
		awaitDives(activity);
		return activity;
	}

	/** Waits until the logbook lists a dive. */
	private static void awaitDives(MainActivity activity) {
		// Polls for up to 10 s; diveRow also expands a collapsed group on each attempt, so a later
		// attempt can find the row.
		Fixtures.waitUntil("The logbook lists no dive", 10000, () -> diveRow(activity, 0) >= 0);
	}

	/** The logbook row of the n-th dive (in list order), its group expanded first; -1 if none. */
	private static int diveRow(MainActivity activity, int n) {
		ListView list = activity.findViewById(R.id.fragment_logbook_list);
		// Before the logbook is shown, the list or its adapter may be missing; -1 lets the caller
		// poll again.
		if (list == null || list.getAdapter() == null) {
			return -1;
		}
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// View type 1 marks a dive row, and n counts down past dive rows only: with rows
			// header, #3, #2, #1 and n = 0, the result is 1.
			if (adapter.getItemViewType(i) == 1 && n-- == 0) {
				return i;
			}
		}
		// A single row is taken as the group header alone, so it is tapped and -1 returned; the
		// next poll then sees the dive rows.
		if (adapter.getCount() == 1) {
			// the dives' one group is collapsed: tap its header
			list.performItemClick(null, 0, 0);
			AppStart.idle(100);
		}
		return -1;
	}

	/** Taps the n-th dive of the logbook and waits for its screen. */
	private static ViewFlipper openDive(MainActivity activity, int n) {
		// Passes -1 straight on when no dive row is found, so callers depend on awaitDives having
		// run first.
		return Fixtures.openDiveAtRow(activity, diveRow(activity, n));
	}

	private static String title(MainActivity activity) {
		return Fixtures.text(activity, R.id.fragment_dive_submenu_title);
	}

	private static void waitFor(MainActivity activity, String title) {
		// Waits at most 100 rounds of 600 ms of looper time plus idling; it returns without
		// failing, and the assertion after it reports a title that never came.
		for (int i = 0; i < 100 && !title.equals(title(activity)); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			AppStart.idle(100);
		}
	}

	@Test
	public void diveOpensFromLogbookWithItsValuesAndProfileAndMovesToNeighbours() throws IOException {
		MainActivity activity = startWithDives();
		ViewFlipper flipper = openDive(activity, 0);
		View page = flipper.getCurrent();
		// Row 0 is the newest dive, so its number is 3 and its date is 15 June.
		assertEquals("#3", title(activity));
		assertEquals("6/15/21", Fixtures.text(activity, R.id.fragment_dive_submenu_date));
		assertEquals("10:00 AM", Fixtures.text(page, R.id.fragment_dive_time_in));
		assertEquals("10:30 AM", Fixtures.text(page, R.id.fragment_dive_time_out));
		assertEquals("12 m", Fixtures.text(page, R.id.fragment_dive_depth_max));
		assertEquals("6 m", Fixtures.text(page, R.id.fragment_dive_depth_avg));
		assertEquals("00:30", Fixtures.text(page, R.id.fragment_dive_duration));
		assertEquals("18 °C .. 22 °C", Fixtures.text(page, R.id.fragment_dive_temperature));
		assertEquals("Gauge", Fixtures.text(page, R.id.fragment_dive_mode));
		XYPlot plot = page.findViewById(R.id.fragment_dive_plot);
		assertEquals(View.VISIBLE, plot.getVisibility());
		// The first series of the plot is the depth profile.
		XYSeries depth = plot.getSeriesSet().iterator().next();
		// one sample per 4 s over 30 minutes; TTCE depths count from the first sample, 0.5 m down
		assertEquals(450, depth.size());
		// Depths are plotted below zero, so the smallest y is the deepest point.
		double deepest = 0;
		for (int i = 0; i < depth.size(); i++) {
			deepest = Math.min(deepest, depth.getY(i).doubleValue());
		}
		assertEquals(-11.5, deepest, 0.01);
		// x counts minutes from the first sample
		assertEquals(449 * 4 / 60.0, depth.getX(449).doubleValue(), 1e-9);

		// the page that slides in on "next" is the neighbour's, with its own profile
		assertEquals("18 m", Fixtures.text(flipper.getNext(), R.id.fragment_dive_depth_max));
		assertEquals(View.VISIBLE, flipper.getNext().findViewById(R.id.fragment_dive_plot).getVisibility());
		// and the rows of its own dive mode: #2 is a scuba dive
		assertEquals(View.GONE, flipper.getNext().findViewById(R.id.fragment_dive_o2_mixture_gauge).getVisibility());
		assertEquals(View.VISIBLE, flipper.getNext().findViewById(R.id.fragment_dive_o2_mixture_scuba).getVisibility());
		// The submenu buttons move between dives; the title changes only once the move is done,
		// hence waitFor.
		activity.findViewById(R.id.fragment_dive_submenu_next).performClick();
		waitFor(activity, "#2");
		assertEquals("18 m", Fixtures.text(Fixtures.diveFlipper(activity).getCurrent(), R.id.fragment_dive_depth_max));
		activity.findViewById(R.id.fragment_dive_submenu_previous).performClick();
		waitFor(activity, "#3");
		assertEquals("12 m", Fixtures.text(Fixtures.diveFlipper(activity).getCurrent(), R.id.fragment_dive_depth_max));

		// Back leaves the dive screen for the logbook; the idle gives the fragment change time to
		// finish.
		activity.onBackPressed();
		AppStart.idle(500);
		assertEquals(activity.getString(R.string.fragment_logbook), activity.getActionBar().getTitle());
		assertTrue(((ListView) activity.findViewById(R.id.fragment_logbook_list)).getAdapter().getCount() > 0);
	}

	@Test
	public void editsAreSavedWhenLeavingAndReadBackInANewActivity() throws IOException {
		MainActivity activity = startWithDives();
		View page = openDive(activity, 0).getCurrent();
		((TextView) page.findViewById(R.id.fragment_dive_notes)).setText("Turtle at the wall");
		((TextView) page.findViewById(R.id.fragment_dive_location)).setText("Red Sea");
		((TextView) page.findViewById(R.id.fragment_dive_site)).setText("Ras Mohammed");
		((TextView) page.findViewById(R.id.fragment_dive_o2_mixture_edit)).setText("32");
		// Nothing is saved explicitly: leaving the screen with back must store the four edited
		// fields.
		activity.onBackPressed();
		Fixtures.settle();
		AppStart.idle(500);
		assertEquals(activity.getString(R.string.fragment_logbook), activity.getActionBar().getTitle());

		// A new activity reads the dive from the database, so the values below cannot come from
		// the old screen's views.
		activity = AppStart.launch();
		Fixtures.openDrawerRow(activity, 1);
		awaitDives(activity);
		page = openDive(activity, 0).getCurrent();
		assertEquals("#3", title(activity));
		assertEquals("Turtle at the wall", Fixtures.text(page, R.id.fragment_dive_notes));
		assertEquals("Red Sea", Fixtures.text(page, R.id.fragment_dive_location));
		assertEquals("Ras Mohammed", Fixtures.text(page, R.id.fragment_dive_site));
		// The O2 value typed as "32" comes back formatted with a percent sign.
		assertEquals("32%", Fixtures.text(page, R.id.fragment_dive_o2_mixture_edit));
		// the location is offered among the user's locations
		ListAdapter locations = ((AutoCompleteTextView) page.findViewById(R.id.fragment_dive_location)).getAdapter();
		// Exactly one location is offered, the one entered, so saving the dive also records the
		// location for the user.
		assertEquals(1, locations.getCount());
		assertEquals("Red Sea", String.valueOf(locations.getItem(0)));
	}

	@Test
	public void shareConfirmsThenSendsAJpegOfTheScreen() throws IOException {
		MainActivity activity = startWithDives();
		openDive(activity, 0);
		// Drops activities started earlier, so the null peek below shows that nothing is sent
		// before the question is answered.
		shadowOf(activity).clearNextStartedActivities();
		// as on a device, the public Pictures folder lies in the external storage
		ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
		// Granted up front, so the share can write to external storage without a permission
		// prompt.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(activity).clickMenuItem(R.string.action_share_dive);
		AppStart.idle(100);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dialog_share_dive_title), shadowOf(confirm).getTitle());
		assertEquals(null, shadowOf(activity).peekNextStartedActivity());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.idle(100);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream is served through the app's content provider, whose authority must equal this
		// string exactly.
		assertEquals("ch.brivato.android.trak.ch.brivato.android.trak.provider", uri.getAuthority());
		// The file behind the URI lies in a subfolder of the public Pictures directory, named by
		// the URI's last path segment.
		File jpeg = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"SCUBAPRO/" + uri.getLastPathSegment());
		byte[] head = new byte[3];
		FileInputStream in = new FileInputStream(jpeg);
		in.read(head);
		in.close();
		// A JPEG file begins with the bytes FF D8 FF, so the first three bytes confirm the format
		// without decoding the image.
		assertEquals("ffd8ff", String.format("%02x%02x%02x", head[0], head[1], head[2]));
	}
}
