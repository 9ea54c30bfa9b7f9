/*
 * Drives the computer-settings screen against a DiveComputerStandIn, dc. Answers queued with
 * dc.answer before connecting shape what the screen reads; after a write, the test inspects dc
 * directly through getSettings1, getTank, getPairing and its clock counters. Most cases open the
 * screen over BLE through openConnectedOverBle. Every read or write then goes through confirm and
 * awaitTransfer, since each action asks a question first and runs in a progress dialog that must
 * be closed before the next action. The USB case plugs in instead and starts with a manual read,
 * and the default time zone is restored after each case.
 */
package ch.brivato.android.trak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ch.brivato.android.stubs.device.DiveComputerStandIn;
import ch.brivato.android.stubs.device.DiveComputerUsbHost;
import ch.brivato.cplib.util.TCUtils;

/**
 * Computer settings: the settings screen reads, shows, edits and writes the settings of the
 * dive computer stand-in, over BLE and over USB.
 */
@RunWith(RobolectricTestRunner.class)
public class DcSettingsTest {

	/**
	 * Bit masks over the value of getSettings1; the tests AND the settings with a union of masks,
	 * so only these bits are compared.
	 */
	private static final long PSI = 0x40000L, FEET = 0x4000L, FAHRENHEIT = 0x8000L, SALT = 0x100000L, GAUGE = 0x1000L;

	/**
	 * JUnit creates a new test object for each method, so dc is fresh each time and answers queued
	 * in one test cannot reach another.
	 */
	private final DiveComputerStandIn dc = new DiveComputerStandIn();
	private MainActivity activity;

	@Test
	public void connectingReadsAndShowsTheComputersSettings() {
		// set on the computer itself: psi, salt water, gauge mode, MB level 3
		dc.answer(new byte[] { (byte) 0xFF, 0x54, 0x00, 0x10, 0x14, 0x00 });
		// Queued before connecting, so the read that runs on connecting receives it.
		dc.answer(new byte[] { 0x53, 3, 0 });
		// A zone other than GMT: a screen that shifted the clock by the default zone, or replaced
		// the default zone, would show up in the assertions.
		TimeZone zone = TimeZone.getTimeZone("GMT+01:00");
		TimeZone.setDefault(zone);
		openConnectedOverBle();
		// the screen shows the computer's clock in UTC and leaves the app's time zone alone
		assertEquals(zone, TimeZone.getDefault());

		assertEquals("G2 connected", text(R.id.fragment_connect_subtitle));
		assertEquals("Gauge", selected(R.id.fragment_dcsettings_mode));
		assertTrue(checked(R.id.fragment_dcsettings_unit_psi));
		assertFalse(checked(R.id.fragment_dcsettings_unit_bar));
		assertTrue(checked(R.id.fragment_dcsettings_unit_meter));
		assertTrue(checked(R.id.fragment_dcsettings_unit_celsius));
		assertTrue(checked(R.id.fragment_dcsettings_saltwater));
		assertEquals("5", selected(R.id.fragment_dcsettings_display_brightness));
		assertEquals("L3", selected(R.id.fragment_dcsettings_mblevel));
		assertEquals("1.4 bar", selected(R.id.fragment_dcsettings_ppo2max_limit));
		assertEquals("21%", text(R.id.fragment_dcsettings_tank_o2));
		assertEquals("0%", text(R.id.fragment_dcsettings_tank_he));
		assertEquals("1.4 bar", text(R.id.fragment_dcsettings_tank_ppo2max));
		assertEquals("0.18 bar", text(R.id.fragment_dcsettings_tank_ppo2min));
		// type 50 without air integration has no reserve to show
		assertEquals(TCUtils.NONE, text(R.id.fragment_dcsettings_tank_reserve));
		assertEquals(activity.getString(R.string.fragment_dcsettings_tank_transmitter_paired), text(R.id.fragment_dcsettings_tank_pairing));
		// dc's clock counts 500 ms ticks from TIME_REF_MILLIS, and each unit of the UTC offset
		// adds 120 ticks, one minute; an offset of 60 adds 7 200 ticks, 3 600 000 ms. format()
		// renders in GMT, so the expected text is the computer's local time, untouched by the
		// default zone.
		Date local = new Date(DiveComputerStandIn.TIME_REF_MILLIS + (dc.getInternTimeCounter() + dc.getUtcOffset() * 120L) * 500);
		assertEquals(format("dd-MMM-yyyy", local), text(R.id.fragment_dcsettings_date));
		assertEquals(format("HH:mm:ss", local), text(R.id.fragment_dcsettings_time));
	}

	@Test
	public void changedSettingsAreWrittenAndReadBack() {
		openConnectedOverBle();
		click(R.id.fragment_dcsettings_unit_feet);
		click(R.id.fragment_dcsettings_unit_fahrenheit);
		click(R.id.fragment_dcsettings_saltwater);
		// a decimal percentage is cut to a whole one
		enter(R.id.fragment_dcsettings_tank_o2, "30.5");
		// While being edited, the field shows a space before the %, unlike "21%" for a value read
		// from the computer.
		assertEquals("30 %", text(R.id.fragment_dcsettings_tank_o2));
		enter(R.id.fragment_dcsettings_tank_o2, "32");
		click(R.id.fragment_dcsettings_date);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2025, Calendar.MARCH, 14);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Fixtures.settle();

		confirm(R.string.action_write_settings);
		awaitTransfer();
		// Feet, Fahrenheit and salt water come from the clicks. PSI is set without a click, so it
		// is dc's initial state, and the GAUGE bit must be clear.
		assertEquals(PSI | FEET | FAHRENHEIT | SALT, dc.getSettings1() & (PSI | FEET | FAHRENHEIT | SALT | GAUGE));
		assertEquals(32, dc.getTank(0)[0]);
		Calendar device = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// The same clock formula as in the reading case, evaluated in GMT to get the computer's
		// local date.
		device.setTimeInMillis(DiveComputerStandIn.TIME_REF_MILLIS + (dc.getInternTimeCounter() + dc.getUtcOffset() * 120L) * 500);
		// Calendar.MONTH counts from 0, so "2025-2-14" is the 14 March picked above.
		assertEquals("2025-2-14", device.get(Calendar.YEAR) + "-" + device.get(Calendar.MONTH) + "-" + device.get(Calendar.DAY_OF_MONTH));

		// Reading back shows that the screen displays what the computer now holds, not what was
		// typed.
		confirm(R.string.action_read_settings);
		awaitTransfer();
		assertTrue(checked(R.id.fragment_dcsettings_unit_feet));
		assertTrue(checked(R.id.fragment_dcsettings_unit_fahrenheit));
		assertTrue(checked(R.id.fragment_dcsettings_saltwater));
		assertEquals("32%", text(R.id.fragment_dcsettings_tank_o2));
		assertTrue(text(R.id.fragment_dcsettings_date).startsWith("14-"));
		assertTrue(text(R.id.fragment_dcsettings_date).endsWith("-2025"));
	}

	@Test
	public void tankOneO2BelowTheMinimumIsRefusedAndNothingWritten() {
		// the computer holds 15% O2 in tank 1
		dc.answer(new byte[] { (byte) 0xFF, 0x6C, 0, 0, 15, 0, (byte) 180, 0, 0x78, 0x05 });
		openConnectedOverBle();
		enter(R.id.fragment_dcsettings_tank_o2, "10");
		// The 10 is refused when focus leaves the field, and the field goes back to the computer's
		// 15.
		assertEquals("15 %", text(R.id.fragment_dcsettings_tank_o2));
		// Captured before the feet click, so an unchanged value later also shows that this valid
		// change was not written.
		long settings1 = dc.getSettings1();
		click(R.id.fragment_dcsettings_unit_feet);

		confirm(R.string.action_write_settings);
		assertEquals(activity.getString(R.string.fragment_dcsettings_data_invalid),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Lets queued work run, so a write that had started would reach dc before the checks.
		Fixtures.settle();
		assertEquals(settings1, dc.getSettings1());
		assertEquals(15, dc.getTank(0)[0]);
	}

	@Test
	public void deletingAPairingClearsItOnTheComputer() {
		openConnectedOverBle();
		click(R.id.fragment_dcsettings_tank_transmitter_pairing_delete);
		confirm(R.string.action_write_settings);
		awaitTransfer();
		// A pairing of 0 for tank index 0 is what the deleted pairing leaves on the computer, and
		// the screen reads it back as not paired.
		assertEquals(0, dc.getPairing(0));
		assertEquals(activity.getString(R.string.fragment_dcsettings_tank_transmitter_paired_not), text(R.id.fragment_dcsettings_tank_pairing));
	}

	@Test
	public void overUsbTheSameReadAndWriteWork() {
		activity = Fixtures.launchWithProfileAndOpenDrawerRow(3);
		// The third argument is true here; ConnectTest passes false for a device attached without
		// permission, which must then go through the connect action.
		DiveComputerUsbHost.plugIn(activity, dc, true);
		Fixtures.settle();
		// the screen reads on its own only over BLE; over USB it asks for a read
		assertEquals(activity.getString(R.string.fragment_dcsettings_data_invalid),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The neutral button closes the message without starting anything, which leaves the
		// explicit read below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

		confirm(R.string.action_read_settings);
		awaitTransfer();
		assertTrue(checked(R.id.fragment_dcsettings_unit_psi));
		assertEquals("21%", text(R.id.fragment_dcsettings_tank_o2));
		assertEquals("1.4 bar", selected(R.id.fragment_dcsettings_ppo2max_limit));
		click(R.id.fragment_dcsettings_saltwater);
		confirm(R.string.action_write_settings);
		awaitTransfer();
		// Only the salt bit is checked, as the click turned salt water on from dc's initial state;
		// tank 1 keeps the 21 read before.
		assertEquals(SALT, dc.getSettings1() & SALT);
		assertEquals(21, dc.getTank(0)[0]);
	}

	@After
	public void restoreTimeZone() {
		// Passing null makes the next TimeZone.getDefault fall back to the system setting, undoing
		// the GMT+1 set by the reading case.
		TimeZone.setDefault(null);
	}

	/** From the app's start: the profile, the settings screen, connected over BLE; the read on connecting is done. */
	private void openConnectedOverBle() {
		activity = Fixtures.launchWithProfileAndOpenDrawerRow(3);
		Fixtures.connectOverBle(activity, dc);
		// Connecting starts a read by itself; its progress dialog must be finished and closed
		// before a test acts on the screen.
		awaitTransfer();
	}

	/** Runs the action from the options menu and answers its question with yes. */
	private void confirm(int action) {
		// The menu action asks a question first; pressing its positive button starts the transfer,
		// which awaitTransfer then follows.
		shadowOf(activity).clickMenuItem(action);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Fixtures.settle();
	}

	/** Waits until the progress dialog of a read or write offers its OK button, then presses it. */
	private void awaitTransfer() {
		// Polls for up to 30 s until the newest dialog is a shown ProgressDialog with its neutral
		// button enabled, which marks the end of the transfer.
		Fixtures.waitUntil("The transfer did not finish", 30000, () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog instanceof ProgressDialog && dialog.isShowing()
					&& ((ProgressDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled();
		});
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// A failed transfer ends in the same kind of dialog under another title, as ConnectTest's
		// warning shows, so this check tells success apart.
		assertEquals(activity.getString(R.string.dialog_progress_title_finished),
				shadowOf(dialog).getTitle().toString());
		// Pressing OK closes the dialog, so the next confirm finds the screen free.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Fixtures.settle();
	}

	/** A user can only click what is enabled. */
	private void click(int id) {
		View view = activity.findViewById(id);
		// A disabled control fails the test here instead of being clicked.
		assertTrue(view.isEnabled());
		view.performClick();
		Fixtures.settle();
	}

	/** Types into the field, then the focus leaves it. */
	private void enter(int id, String text) {
		View field = activity.findViewById(id);
		// Focus must be taken first, so that clearFocus below is a real loss of focus, which is
		// when the screen checks and takes the value.
		assertTrue(field.isEnabled() && field.requestFocus());
		((TextView) field).setText(text);
		field.clearFocus();
		Fixtures.settle();
	}

	private String text(int id) {
		return Fixtures.text(activity, id);
	}

	private String selected(int id) {
		// String.valueOf uses toString, which for entries such as DiveMode and Brightness returns
		// the shown name.
		return String.valueOf(((Spinner) activity.findViewById(id)).getSelectedItem());
	}

	private boolean checked(int id) {
		return ((CompoundButton) activity.findViewById(id)).isChecked();
	}

	private static String format(String pattern, Date date) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		// GMT keeps the expected date and time free of the default zone that a test sets.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}
}
