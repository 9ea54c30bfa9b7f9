package ch.brivato.android.trak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ch.brivato.android.stubs.AppStart;
import ch.brivato.android.stubs.device.DiveComputerBleHost;
import ch.brivato.android.stubs.device.DiveComputerStandIn;
import ch.brivato.cplib.util.ByteUtils;

/**
 * Waypoints: the waypoint screen writes the 29-byte record to a dive computer connected over
 * Bluetooth LE.
 */
@RunWith(RobolectricTestRunner.class)
public class WaypointsTest {

	private final DiveComputerStandIn dc = new DiveComputerStandIn();
	private MainActivity activity;
	private DiveComputerBleHost ble;

	@Test
	public void writesWaypointsAtTheirIndices() {
		openConnected();

		write(2, "Blue Hole", "46.948", "-7.4474");
		assertEquals(activity.getString(R.string.fragment_waypoint_write_succeeded), latestMessage());
		assertWaypoint(2, "Blue Hole", 46.948, -7.4474);

		write(5, "Wreck", "-33.5", "151.25");
		assertEquals(activity.getString(R.string.fragment_waypoint_write_succeeded), latestMessage());
		assertWaypoint(5, "Wreck", -33.5, 151.25);
		assertWaypoint(2, "Blue Hole", 46.948, -7.4474);
		assertEquals(2, dc.getWaypointCount());
	}

	@Test
	public void refusesAWaypointWithoutNameOrCoordinates() {
		openConnected();

		enter(R.id.fragment_waypoint_latitude, "46.948");
		enter(R.id.fragment_waypoint_longitude, "7.4474");
		// The name is still empty here, so Write stays disabled even with both coordinates given.
		chooseIndex(0);

		Button write = activity.findViewById(R.id.fragment_waypoint_write);
		assertFalse(write.isEnabled());

		// A lone sign or point is no coordinate: the field is cleared when it loses focus.
		enter(R.id.fragment_waypoint_name, "Reef");
		enter(R.id.fragment_waypoint_latitude, "-");
		enter(R.id.fragment_waypoint_longitude, ".");
		// Focusing the spinner takes focus from the longitude field, which clears the lone point;
		// latitude lost focus when longitude was entered.
		chooseIndex(0);
		assertEquals("", Fixtures.text(activity, R.id.fragment_waypoint_latitude));
		assertEquals("", Fixtures.text(activity, R.id.fragment_waypoint_longitude));
		assertFalse(write.isEnabled());
		assertEquals(0, dc.getWaypointCount());
	}

	@Test
	public void reportsFailureWhenComputerIsGone() {
		openConnected();
		ble.disconnect();
		// The idle lets the posted disconnection reach the screen, whose subtitle falls back to
		// the no-value text.
		AppStart.idle(100);
		assertEquals(activity.getString(R.string.novalue), Fixtures.text(activity, R.id.fragment_connect_subtitle));

		write(1, "Reef", "10.5", "20.5");
		assertEquals(activity.getString(R.string.fragment_waypoint_write_failed), latestMessage());
		assertNull(dc.getWaypoint(1));
	}

	/** Opens the waypoint screen from the drawer and connects the stand-in over Bluetooth LE. */
	private void openConnected() {
		activity = Fixtures.launchWithProfileAndOpenDrawerRow(4);
		ble = Fixtures.connectOverBle(activity, dc);
		String connected = dc.getBleName().toUpperCase() + " " + activity.getString(R.string.fragment_connected);
		Fixtures.waitUntil("Not connected", 5000, () -> connected.equals(Fixtures.text(activity, R.id.fragment_connect_subtitle)));
		assertEquals(connected, Fixtures.text(activity, R.id.fragment_connect_subtitle));
	}

	/** Enters the fields as a user does, chooses the index last and taps Write. */
	private void write(int index, String name, String latitude, String longitude) {
		enter(R.id.fragment_waypoint_name, name);
		enter(R.id.fragment_waypoint_latitude, latitude);
		enter(R.id.fragment_waypoint_longitude, longitude);
		chooseIndex(index);
		Button write = activity.findViewById(R.id.fragment_waypoint_write);
		// Write must already be enabled, so a failure here points at the input checks rather than
		// the write.
		assertTrue(write.isEnabled());
		write.performClick();
		// The 100 ms idle lets the BLE write and its replies run and the result dialog appear.
		AppStart.idle(100);
	}

	private void enter(int id, String text) {
		EditText edit = activity.findViewById(id);
		// Focus must move so that the field that had it loses it, since that loss is where the
		// screen checks and clears its input.
		assertTrue(edit.requestFocus());
		edit.setText(text);
	}

	/** Index as shown to the user minus one: the spinner's position. */
	private void chooseIndex(int position) {
		Spinner spinner = activity.findViewById(R.id.fragment_waypoint_index);
		assertTrue(spinner.requestFocus());
		spinner.setSelection(position);
		// An idle of zero still runs what the selection posted to the main looper.
		AppStart.idle(0);
	}

	private String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		return shadowOf(dialog).getMessage().toString().trim();
	}

	/** The stand-in's record, decoded as WaypointsFragment encodes it. */
	private void assertWaypoint(int index, String name, double latitude, double longitude) {
		byte[] record = dc.getWaypoint(index);
		assertNotNull(record);
		assertEquals(29, record.length);
		// record[0] is a signed byte, which matches the small indices used here.
		assertEquals(index, record[0]);
		assertArrayEquals(Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 16), Arrays.copyOfRange(record, 1, 17));
		// The four bytes are read as unsigned and cast to int to restore the sign: -33.5 was
		// stored as -335000000, and the tolerance is one unit.
		assertEquals(latitude, (int) ByteUtils.ByteToU32(Arrays.copyOfRange(record, 17, 21)) / 1e7, 1e-7);
		assertEquals(longitude, (int) ByteUtils.ByteToU32(Arrays.copyOfRange(record, 21, 25)) / 1e7, 1e-7);
		// The last four bytes must all be zero.
		assertArrayEquals(new byte[4], Arrays.copyOfRange(record, 25, 29));
	}
}
