package ch.brivato.android.stubs.device;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.IBinder;

import org.robolectric.shadows.ShadowUsbManager;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the USB host and cable: plugs the dive computer stand-in in as a USB device
 * (the CP2103 bridge, vendor 4292, product 60000, one interface with endpoint 0 = bulk IN and
 * endpoint 1 = bulk OUT, as UsbConnectionWrapper expects) and unplugs it, with the system's
 * attach and detach broadcasts. ShadowDiveComputerUsbConnection finds the stand-in here.
 */
public class DiveComputerUsbHost {

	public static final int VENDOR_ID = 4292;
	public static final int PRODUCT_ID = 60000;

	private static final Map<String, DiveComputerStandIn> plugged = new HashMap<String, DiveComputerStandIn>();
	private static int nextAddress = 1;

	/**
	 * Plugs the stand-in in and sends ACTION_USB_DEVICE_ATTACHED. With permission the app's
	 * receiver may open it at once; without, the app asks through ActionUsbConnect and
	 * ShadowDiveComputerUsbManager answers.
	 */
	public static UsbDevice plugIn(Context context, DiveComputerStandIn standIn, boolean permission) {
		UsbDevice device = newUsbDevice("/dev/bus/usb/001/" + String.format("%03d", nextAddress++), String.valueOf(standIn.getSerial()));
		synchronized (plugged) {
			plugged.put(device.getDeviceName(), standIn);
		}
		usbManager(context).addOrUpdateUsbDevice(device, permission);
		Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		attached.putExtra(UsbManager.EXTRA_DEVICE, device);
		context.sendBroadcast(attached);
		return device;
	}

	/**
	 * Pulls the cable: the device leaves the device list, transfers fail, and
	 * ACTION_USB_DEVICE_DETACHED is sent.
	 */
	public static void unplug(Context context, UsbDevice device) {
		synchronized (plugged) {
			plugged.remove(device.getDeviceName());
		}
		usbManager(context).removeUsbDevice(device);
		Intent detached = new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED);
		detached.putExtra(UsbManager.EXTRA_DEVICE, device);
		context.sendBroadcast(detached);
	}

	static DiveComputerStandIn standInAt(UsbDevice device) {
		synchronized (plugged) {
			return device == null ? null : plugged.get(device.getDeviceName());
		}
	}

	static void unplugAll() {
		synchronized (plugged) {
			plugged.clear();
		}
	}

	private static ShadowUsbManager usbManager(Context context) {
		return shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE));
	}

	private static UsbDevice newUsbDevice(String name, final String serial) {
		UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbInterface bridge = new UsbInterface(0, 0, "CP2103", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
		bridge.setEndpoints(new UsbEndpoint[] { in, out });
		UsbConfiguration configuration = new UsbConfiguration(1, "default", 0x80, 50);
		configuration.setInterfaces(new UsbInterface[] { bridge });
		IUsbSerialReader serialReader = new IUsbSerialReader() {
			@Override
			public String getSerial(String packageName) {
				return serial;
			}

			@Override
			public IBinder asBinder() {
				return null;
			}
		};
		return new UsbDevice.Builder(name, VENDOR_ID, PRODUCT_ID, 0, 0, 0, "Bridge", "USB to UART bridge",
				"1.00", new UsbConfiguration[] { configuration }, serial, false, false, false, false, false).build(serialReader);
	}
}
