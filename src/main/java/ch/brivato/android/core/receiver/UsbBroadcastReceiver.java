package ch.brivato.android.core.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import ch.brivato.android.trak.receiver.UsbConnectionWrapper;

/**
 * Opens the USB device once the user has granted the permission ActionUsbConnect asked for, or
 * when a permitted device is attached. Detaching ends the connection.
 */
public class UsbBroadcastReceiver extends AbstractConnectionBroadcastReceiver<UsbConnectionWrapper> {

	public static final String ACTION_USB_PERMISSION = "ch.brivato.android.core.USB_PERMISSION";

	private UsbConnectionWrapper connection;

	@Override
	public String getName() {
		// ConnectServiceDefault compares this name by reference, so it must stay a literal
		return "USB_BROADCAST_RECEIVER";
	}

	@Override
	public IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		return filter;
	}

	@Override
	public UsbConnectionWrapper getConnection() {
		return connection;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

		switch (intent.getAction()) {
		case ACTION_USB_PERMISSION:
			if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
				open(usbManager, device);
			}
			break;
		case UsbManager.ACTION_USB_DEVICE_ATTACHED:
			if (device != null && usbManager.hasPermission(device)) {
				open(usbManager, device);
			}
			break;
		case UsbManager.ACTION_USB_DEVICE_DETACHED:
			// The connect service closes the connection when it hears of the detach
			setConnected(false);
			break;
		}
		super.onReceive(context, intent);
	}

	/**
	 * The first interface carries the bridge's endpoints, read by UsbConnectionWrapper.
	 */
	private void open(UsbManager usbManager, UsbDevice device) {
		UsbInterface usbInterface = device.getInterface(0);
		UsbDeviceConnection usbConnection = usbManager.openDevice(device);
		if (usbConnection != null) {
			usbConnection.claimInterface(usbInterface, true);
			connection = new UsbConnectionWrapper(usbConnection, usbInterface);
			setConnected(true);
		}
	}
}
