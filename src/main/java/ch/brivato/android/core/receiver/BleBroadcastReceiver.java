package ch.brivato.android.core.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import ch.brivato.android.trak.com.bluetooth.BleAndroid;

/**
 * Connects to the device that ActionBleConnect discovered and follows its GATT connection state.
 */
public class BleBroadcastReceiver extends AbstractConnectionBroadcastReceiver<BleAndroid> {

	public static final String ACTION_DEVICE_DISCOVERED = "ch.brivato.android.trak.com.bluetooth.ACTION_DEVICE_DISCOVERED";
	public static final String ACTION_GATT_CONNECTED = "ch.brivato.android.trak.com.bluetooth.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "ch.brivato.android.trak.com.bluetooth.ACTION_GATT_DISCONNECTED";

	private BleAndroid connection;
	private String connectedDeviceName;

	@Override
	public String getName() {
		// ConnectServiceDefault compares this name by reference, so it must stay a literal
		return "BLUETOOTH_BROADCAST_RECEIVER";
	}

	@Override
	public IntentFilter getIntentFilter() {
		IntentFilter filter = BleAndroid.makeGattUpdateIntentFilter();
		filter.addAction(ACTION_DEVICE_DISCOVERED);
		return filter;
	}

	@Override
	public BleAndroid getConnection() {
		return connection;
	}

	public String getConnectedDeviceName() {
		return connectedDeviceName;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (intent.getAction()) {
		case ACTION_DEVICE_DISCOVERED:
			// The GATT connection is requested here; it is reported by ACTION_GATT_CONNECTED
			BluetoothDevice device = intent.getParcelableExtra("discoveredDevice");
			connectedDeviceName = device.getName();
			connection = new BleAndroid(context, device);
			break;
		case ACTION_GATT_CONNECTED:
			setConnected(true);
			break;
		case ACTION_GATT_DISCONNECTED:
			setConnected(false);
			break;
		}
		super.onReceive(context, intent);
	}
}
