package ch.brivato.android.trak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.hardware.usb.UsbDevice;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

import ch.brivato.android.stubs.device.DiveComputerBleHost;
import ch.brivato.android.stubs.device.DiveComputerStandIn;
import ch.brivato.android.stubs.device.DiveComputerUsbHost;
import ch.brivato.android.trak.fragment.DcSettingsFragment;
import ch.brivato.cplib.util.TCUtils;

/**
 * Connecting: a dive computer connected over BLE and over USB from the computer-settings screen,
 * then lost again.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

	/**
	 * The adapter as Android 13 and later give it to an app that targets them: enable() returns
	 * false, also while Bluetooth is on; only the user switches it on, in the system's settings.
	 */
	@Implements(BluetoothAdapter.class)
	public static class ShadowBluetoothAdapterOfARecentPlatform extends ShadowBluetoothAdapter {
		@Implementation
		protected boolean enable() {
			return false;
		}

		@Override
		public void setEnabled(boolean enabled) {
			setState(enabled ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
		}
	}

	/**
	 * BLE: the scan finds the stand-in, GATT connects, the screen names the device and reads its
	 * type; out of range, the screen is back to not connected and a read fails as the app handles it.
	 */
	@Test
	@Config(shadows = ShadowBluetoothAdapterOfARecentPlatform.class)
	public void ble() {
		MainActivity activity = Fixtures.launchWithProfileAndOpenDrawerRow(3);
		DiveComputerStandIn dc = new DiveComputerStandIn();
		DiveComputerBleHost ble = DiveComputerBleHost.switchOn(activity, dc);
		clickAction(activity, R.string.action_ble_connect);
		ble.advertise();
		Fixtures.settle();
		assertEquals(dc.getBleName().toUpperCase() + " " + activity.getText(R.string.fragment_connected), subtitle(activity));
		// the screen reads the type on connecting, then the settings of a type it supports
		awaitProgressTitle(activity, R.string.dialog_progress_title_finished);
		assertEquals(dc.getDeviceType(), dcSettingsFragment(activity).getDcSettings().getDcType());

		ble.disconnect();
		Fixtures.settle();
		assertNotConnected(activity);
	}

	/**
	 * USB: attached without permission, the connect action asks for it; once granted the screen
	 * shows the connection and a read returns the stand-in's type; detached, the screen is back to
	 * not connected and a read fails as the app handles it.
	 */
	@Test
	public void usb() {
		MainActivity activity = Fixtures.launchWithProfileAndOpenDrawerRow(3);
		DiveComputerStandIn dc = new DiveComputerStandIn();
		UsbDevice device = DiveComputerUsbHost.plugIn(activity, dc, false);
		Fixtures.settle();
		assertEquals(activity.getString(R.string.novalue), subtitle(activity));
		clickAction(activity, R.string.action_usb_connect);
		Fixtures.settle();
		assertEquals(TCUtils.NAME_NONE + " " + activity.getText(R.string.fragment_connected), subtitle(activity));
		readSettings(activity);
		awaitProgressTitle(activity, R.string.dialog_progress_title_finished);
		assertEquals(dc.getDeviceType(), dcSettingsFragment(activity).getDcSettings().getDcType());

		DiveComputerUsbHost.unplug(activity, device);
		Fixtures.settle();
		assertNotConnected(activity);
	}

	/**
	 * The subtitle shows no device, and a settings read ends in UsbNotConnectedException, which
	 * the loader turns into the transfer-failed warning.
	 */
	private static void assertNotConnected(MainActivity activity) {
		assertEquals(activity.getString(R.string.novalue), subtitle(activity));
		readSettings(activity);
		ProgressDialog progress = awaitProgressTitle(activity, R.string.fragment_connect_warning);
		assertEquals(activity.getString(R.string.fragment_dcsettings_transfer_failed),
				shadowOf(progress).getMessage().toString());
	}

	/** Runs the read-settings action and answers its question with yes. */
	private static void readSettings(MainActivity activity) {
		clickAction(activity, R.string.action_read_settings);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Fixtures.settle();
	}

	/** Picks an options-menu action as a user can: only while its item is shown and enabled. */
	private static void clickAction(MainActivity activity, int action) {
		MenuItem item = shadowOf(activity).getOptionsMenu().findItem(action);
		assertTrue(item != null && item.isVisible() && item.isEnabled());
		shadowOf(activity).clickMenuItem(action);
	}

	/** Waits until the settings transfer's progress dialog shows the given title, and returns it. */
	private static ProgressDialog awaitProgressTitle(MainActivity activity, int title) {
		Fixtures.waitUntil("no " + activity.getString(title), 60000, () -> progressTitled(activity, title) != null);
		return progressTitled(activity, title);
	}

	/** The shown progress dialog with the given title, or null. */
	private static ProgressDialog progressTitled(MainActivity activity, int title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && activity.getString(title).equals(String.valueOf(shadowOf(dialog).getTitle()))) {
				return (ProgressDialog) dialog;
			}
		}
		return null;
	}

	private static DcSettingsFragment dcSettingsFragment(MainActivity activity) {
		return (DcSettingsFragment) Fixtures.shownFragment(activity);
	}

	private static String subtitle(MainActivity activity) {
		return Fixtures.text(activity, R.id.fragment_connect_subtitle);
	}
}
