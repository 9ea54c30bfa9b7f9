/*
 * Reports whether a Bluetooth or USB link is up by fetching a named receiver from a Config's
 * broadcast receiver hook and querying it.
 */
package ch.brivato.android.core.util;

import android.util.Log;

import ch.brivato.android.core.receiver.AbstractConnectionBroadcastReceiver;
import ch.brivato.android.core.receiver.BleBroadcastReceiver;
import ch.brivato.android.core.receiver.UsbBroadcastReceiver;

public class ConnectionUtil {

	public static boolean isBluetoothConnected(Config resource) {

		// Fixed lookup name; the cast requires the registered receiver to be a
		// BleBroadcastReceiver.
		boolean ret = ConnectionUtil.isConnected((BleBroadcastReceiver)resource.getBroadcastReceiverHook()
				.getReceiver("BLUETOOTH_BROADCAST_RECEIVER"));

		Log.d(ConnectionUtil.class.getName(), "Bluetooth connected? " + (ret ? "YES" : "NO"));
		
		return ret;
	}
	
	public static boolean isUsbConnected(Config resource) {
		
		// Same lookup under the USB name; the receiver must be a UsbBroadcastReceiver.
		boolean ret = ConnectionUtil.isConnected((UsbBroadcastReceiver)resource.getBroadcastReceiverHook()
				.getReceiver("USB_BROADCAST_RECEIVER"));

		Log.d(ConnectionUtil.class.getName(), "USB connected? " + (ret ? "YES" : "NO"));
		
		return ret;
	}
	
	public static boolean isConnected(AbstractConnectionBroadcastReceiver receiver) {

		// A missing connection object counts as disconnected before isConnected is asked; a null
		// receiver throws NullPointerException.
		return receiver.getConnection() != null && receiver.isConnected();
	}
}
