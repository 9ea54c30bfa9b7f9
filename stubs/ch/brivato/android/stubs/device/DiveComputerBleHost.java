package ch.brivato.android.stubs.device;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the phone's Bluetooth LE radio and the dive computer's GATT server, on top of
 * Robolectric's Bluetooth shadows. The device advertises under the stand-in's name, accepts a GATT
 * connection, offers its service with a command characteristic (write) and a reply characteristic
 * (notify, with a client configuration descriptor), and sends the stand-in's replies to each
 * written command as notifications once the app has switched them on.
 */
public class DiveComputerBleHost {

	public static final String ADDRESS = "00:80:25:4A:02:32";
	public static final UUID SERVICE = UUID.fromString("fdcdeaaa-295d-470e-bf15-04217b7aa0a0");
	public static final UUID COMMAND = UUID.fromString("a188b7dd-debb-449a-852d-c243d46b4b1a");
	public static final UUID REPLY = UUID.fromString("aa0c68f0-ea9c-493d-8112-62879e72af68");
	public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final int MANUFACTURER_ID = 586;
	private static final byte[] MANUFACTURER_DATA = { 0x55, 0x57, 0x41, 0x54, 0x45, 0x43 };

	private final DiveComputerStandIn standIn;
	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic reply;
	private int mtu = 23;

	/**
	 * Switches Bluetooth LE on (system feature, adapter, location and Bluetooth permissions) and
	 * the dive computer on, in range of the phone.
	 */
	public static DiveComputerBleHost switchOn(Context context, DiveComputerStandIn standIn) {
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		return new DiveComputerBleHost(adapter, standIn);
	}

	private DiveComputerBleHost(BluetoothAdapter adapter, DiveComputerStandIn standIn) {
		this.adapter = adapter;
		this.standIn = standIn;
		this.device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(standIn.getBleName());
		shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
		BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
		if (scanner != null) {
			shadowOf(scanner).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -50, 0L));
		}
	}

	/**
	 * The device's advertisement reaches every running LE scan (BluetoothAdapter.startLeScan).
	 */
	public void advertise() {
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks())) {
			scan.onLeScan(device, -50, advertisement());
		}
	}

	/**
	 * The device goes out of range: the GATT client hears of the disconnection.
	 */
	public void disconnect() {
		if (gatt != null) {
			shadowOf(gatt).notifyDisconnection(ADDRESS);
		}
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public BluetoothGatt getGatt() {
		return gatt;
	}

	public int getMtu() {
		return mtu;
	}

	private byte[] advertisement() {
		byte[] name = standIn.getBleName().getBytes();
		byte[] flags = { 2, 0x01, 0x06 };
		byte[] manufacturer = DiveComputerStandIn.concat(new byte[] { (byte) (3 + MANUFACTURER_DATA.length), (byte) 0xFF,
				(byte) MANUFACTURER_ID, (byte) (MANUFACTURER_ID >> 8) }, MANUFACTURER_DATA);
		byte[] localName = DiveComputerStandIn.concat(new byte[] { (byte) (1 + name.length), 0x09 }, name);
		return DiveComputerStandIn.concat(DiveComputerStandIn.concat(flags, manufacturer), localName);
	}

	/**
	 * The app called connectGatt: the device's GATT table becomes discoverable, the device side
	 * sits between Robolectric's GATT shadow and the app's callback, and the connection completes
	 * asynchronously, on the main looper, as the radio would report it.
	 */
	private void onNewGattConnection(final BluetoothGatt newGatt) {
		gatt = newGatt;
		mtu = 23;
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(COMMAND,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		reply = new BluetoothGattCharacteristic(REPLY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		reply.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(command);
		service.addCharacteristic(reply);
		final ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
		shadowGatt.addDiscoverableService(service);
		shadowGatt.setGattCallback(new DeviceSide(shadowGatt.getGattCallback()));
		new Handler(Looper.getMainLooper()).post(() -> shadowGatt.notifyConnection(ADDRESS));
	}

	private boolean isReplyNotificationOn() {
		BluetoothGattDescriptor config = reply.getDescriptor(CLIENT_CONFIG);
		return config != null && Arrays.equals(config.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
	}

	/**
	 * Passes every GATT event to the app's callback; after a command write, the device's replies
	 * follow as notifications of the reply characteristic.
	 */
	private class DeviceSide extends BluetoothGattCallback {

		private final BluetoothGattCallback app;

		DeviceSide(BluetoothGattCallback app) {
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
			app.onCharacteristicRead(g, c, value, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			app.onCharacteristicWrite(g, c, status);
			if (status == BluetoothGatt.GATT_SUCCESS && COMMAND.equals(c.getUuid()) && isReplyNotificationOn()) {
				for (byte[] value : standIn.bleWrite(c.getValue(), mtu)) {
					reply.setValue(value);
					app.onCharacteristicChanged(g, reply, value);
				}
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			app.onDescriptorWrite(g, d, status);
		}

		@Override
		public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mtu = newMtu;
			}
			app.onMtuChanged(g, newMtu, status);
		}
	}
}
