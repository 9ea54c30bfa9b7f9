package ch.brivato.android.stubs.device;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the USB host side of an open connection to the dive computer's CP2103 bridge
 * (android.hardware.usb.UsbDeviceConnection) under Robolectric, whose own shadow cannot answer
 * reads. Bulk transfers go to the stand-in plugged in at the connection's device: OUT carries the
 * app's frame to it, IN returns the bytes it has sent (0 when it has nothing). Control transfers
 * are the bridge's setup requests: all are accepted, and a purge (0x12) empties the line.
 */
@Implements(value = UsbDeviceConnection.class)
public class ShadowDiveComputerUsbConnection extends ShadowUsbDeviceConnection {

	private static final int CP2103_PURGE = 0x12;

	@RealObject
	private UsbDeviceConnection realConnection;

	private DiveComputerStandIn standIn() {
		UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
		return DiveComputerUsbHost.standInAt(device);
	}

	@Implementation
	@Override
	protected boolean claimInterface(UsbInterface intf, boolean force) {
		return true;
	}

	@Implementation
	@Override
	protected boolean releaseInterface(UsbInterface intf) {
		return true;
	}

	@Implementation
	@Override
	protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
		DiveComputerStandIn standIn = standIn();
		if (standIn == null) {
			return -1;
		}
		if (request == CP2103_PURGE) {
			standIn.usbPurge();
		}
		return length;
	}

	@Implementation
	@Override
	protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int offset, int length, int timeout) {
		return controlTransfer(requestType, request, value, index, buffer, length, timeout);
	}

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		DiveComputerStandIn standIn = standIn();
		if (standIn == null) {
			// unplugged
			return -1;
		}
		if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
			return standIn.usbOut(buffer, length);
		}
		return standIn.usbIn(buffer, length);
	}

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
		byte[] part = new byte[length];
		if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
			System.arraycopy(buffer, offset, part, 0, length);
			return bulkTransfer(endpoint, part, length, timeout);
		}
		int n = bulkTransfer(endpoint, part, length, timeout);
		if (n > 0) {
			System.arraycopy(part, 0, buffer, offset, n);
		}
		return n;
	}
}
