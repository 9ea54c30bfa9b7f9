package ch.brivato.android.stubs.device;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * Stands in for the system's USB permission dialog (UsbManager.requestPermission), which
 * Robolectric's UsbManager shadow leaves unanswered. The user grants the permission unless a test
 * said otherwise, and the answer goes back through the app's own PendingIntent with the device
 * and the grant, as the system sends it.
 */
@Implements(value = UsbManager.class)
public class ShadowDiveComputerUsbManager extends ShadowUsbManager {

	private static boolean userGrants = true;

	/**
	 * What the user answers to the next permission requests.
	 */
	public static void setUserGrants(boolean grants) {
		userGrants = grants;
	}

	@Implementation
	protected void requestPermission(UsbDevice device, PendingIntent pi) {
		if (userGrants) {
			grantPermission(device);
		}
		Intent answer = new Intent();
		answer.putExtra(UsbManager.EXTRA_DEVICE, device);
		answer.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, hasPermission(device));
		try {
			pi.send(RuntimeEnvironment.getApplication(), 0, answer);
		} catch (PendingIntent.CanceledException e) {
			throw new IllegalStateException(e);
		}
	}

	@Resetter
	public static void reset() {
		ShadowUsbManager.reset();
		userGrants = true;
		DiveComputerUsbHost.unplugAll();
	}
}
