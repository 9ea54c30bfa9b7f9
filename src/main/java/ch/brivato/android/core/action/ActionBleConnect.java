/*
 * Scans for a Bluetooth LE device and reports the first match. execute wraps the callbacks in a
 * ScanRequest, checks for BLE support, fetches the adapter, asks the user to switch Bluetooth on
 * and creates a Handler for the scan timeouts. On API 21 and 22 it runs the manufacturer-data
 * filtered scan at once; on other levels it runs the legacy name-based scan, whose timeout falls
 * back to the filtered scan on API 21 and above. Both scans pass results to
 * broadcastIfBrivatoDeviceFound, which broadcasts the device, shows a toast and resolves the
 * request, while a timeout without a match rejects it. The scan flags, countdown and handler are
 * static, so all instances share them.
 */
package ch.brivato.android.core.action;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import ch.brivato.android.core.util.Config;
import ch.brivato.android.core.util.ConfigAware;
import ch.brivato.android.core.util.ConnectionUtil;
import ch.brivato.android.core.util.ContextAware;
import ch.brivato.android.core.util.IntentUtils;
import ch.brivato.android.trak.R;
import ch.brivato.android.trak.com.bluetooth.SampleGattAttributes;
import ch.brivato.cplib.util.TCUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An action for connecting with the Bluetooth device
 */
public class ActionBleConnect extends ActionAdapter implements ContextAware, ConfigAware {

	public static final String SCAN_RECORD = "scanRecord";
	public static final String RSSI = "rssi";
	private Context context;
	private Config config;
	private Collection<String> deviceIndex;
	private static boolean mScanning;
	private static boolean mDeviceFound;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Starts with null callbacks, so resolve or reject before the first execute does nothing;
	 * execute replaces it, and the timeout lambdas read this field when they fire, so they settle
	 * the latest request.
	 */
	private ScanRequest scanRequest = new ScanRequest(null, null);
	/**
	 * Counts legacy scan windows that end without a match, starting at 2: misses take it to 1, 0,
	 * then -1, and at -1 the timeout checks GPS and resets it to SCAN_CYCLES_MAX; a found device
	 * also resets it.
	 */
	private static short mScanCountdown = 2;
	/**
	 * Created in execute on the calling thread, which needs a Looper; every scan timeout is posted
	 * to it.
	 */
	private static Handler mHandler;
	private static final int SCAN_CYCLES_MAX = 2;
	/**
	 * Length of each scan window before the posted timeout stops the scan.
	 */
	private static final int SCAN_PERIODE_MS = 4300;
	private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

	/**
	 * Checks names like broadcastIfBrivatoDeviceFound, but for a nameless device before any match
	 * it also shows the scan-started toast while mScanning is still false, and it does not reset
	 * mScanCountdown.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int i, final byte[] bytes) {
			((Activity) getContext()).runOnUiThread(() -> {
				Log.i(getClass().getName(), "device " + device);
				if (device.getName() != null) {
					Log.i(getClass().getName(), "device.getName() " + device.getName());
					// mDeviceFound keeps a second matching advertisement in the same scan from
					// broadcasting and resolving again.
					if (isBleDeviceNameValid(device.getName()) && !mDeviceFound) {
						final Intent intent = new Intent("ch.brivato.android.trak.com.bluetooth.ACTION_DEVICE_DISCOVERED");
						intent.putExtra("discoveredDevice", device);
						getContext().sendBroadcast(intent);
						Log.i(getClass().getName(), "onLeScan - device: " + device.getName() + " " + device.getAddress());
						String bluetoothDeviceFound = getContext().getResources().getString(R.string.fragment_connect_message_ble_device_found);
						Toast.makeText(getContext(), device.getName().toUpperCase() + " " + bluetoothDeviceFound, Toast.LENGTH_SHORT).show();
						mDeviceFound = true;
						scanRequest.resolve();
					}
				} else {
					Log.i(getClass().getName(), "device.getName() == null");
					if (!mDeviceFound) {
						if (!mScanning) {
							mScanning = true;
							Toast.makeText(getContext(), getContext().getResources().getString(R.string.fragment_connect_message_ble_scan_started), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	};

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public Config getConfig() {
		return config;
	}

	@Override
	public void setConfig(Config config) {
		this.config = config;
	}

	@Override
	public boolean execute(final Runnable callback, final Runnable errorCallback) {
		// A new request per call, so the callbacks passed here are the ones any later resolve or
		// reject runs.
		scanRequest = new ScanRequest(callback, errorCallback);
		boolean execSuccess = false;

		// Below API 18 the else branch rejects at once; on API 18 and above without the BLE
		// feature neither callback runs and false is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Log.d(getClass().getName(), "execute()");

			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

				// Initializes a Bluetooth adapter. For API level 18 and above, get a reference to
				// BluetoothAdapter through BluetoothManager.
				if (!initialize()) {
					// Returning here runs neither callback.
					Log.d(getClass().getName(), "initialize() failed");
					return false;
				}

				// Only opens the Bluetooth settings when the adapter is off; execution goes on
				// without waiting for the user.
				checkBluetooth();

				// The start flag passed below is set while Bluetooth is on or switching on.
				if (enableBluetooth()) {
					Toast.makeText(getContext(), getContext().getResources().getString(R.string.fragment_connect_message_ble_scan_started), Toast.LENGTH_LONG).show();
				}

				// Replaces the shared handler; timeouts already posted to an earlier handler still
				// run.
				mHandler = new Handler();

				try {
					// Only API 21 and 22 go straight to the filtered scan; API 18 to 20 and 23 and
					// above start with the legacy scan. enableBluetooth is asked again for the
					// start flag, and on this path execSuccess stays false because scanLeDevice21
					// returns nothing.
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
						Log.d(getClass().getName(), "scanLeDevice21");
						scanLeDevice21(enableBluetooth());
					} else {
						Log.d(getClass().getName(), "scanLeDevice18");
						execSuccess = scanLeDevice18(enableBluetooth());
					}
				} catch (IllegalStateException e) {
					// An IllegalStateException from the scan calls is shown as Bluetooth not
					// activated and rejects the request.
					Toast.makeText(context, R.string.fragment_connect_message_ble_not_activated, Toast.LENGTH_SHORT).show();
					scanRequest.reject();
				}
			}

		} else {
			Toast.makeText(context, R.string.fragment_connect_message_ble_not_supported, Toast.LENGTH_SHORT).show();
			scanRequest.reject();
		}

		Log.d(getClass().getName(), "execute() " + execSuccess);

		return execSuccess;
	}

	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 * 
	 * @return Return true if the initialization is successful.
	 */
	private boolean initialize() {
		// For API level 18 and above, get a reference to BluetoothAdapter through
		// BluetoothManager.
		final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		// getSystemService can return null when the service is unavailable; false here stops
		// execute.
		if (bluetoothManager == null) {
			Log.e(this.getClass().getName(), "Unable to initialize BluetoothManager.");
			return false;
		}

		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(this.getClass().getName(), "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	/**
	 * Switches Bluetooth on; true while it is on or switching on. Recent platforms return false
	 * from enable() even then, so isEnabled() is asked too.
	 */
	private boolean enableBluetooth() {
		return mBluetoothAdapter.enable() || mBluetoothAdapter.isEnabled();
	}

	private void checkBluetooth() {

		if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) {
				IntentUtils.showEnableBluetoothSettings(getContext());
			}
		}


	}

	private void debugBluetoothStatus() {
		// Shows a toast and rejects the current request when Bluetooth is off; does nothing
		// otherwise.
		if (!mBluetoothAdapter.isEnabled()) {
			Toast.makeText(this.getContext(), "Bluetooth is not Enabled", Toast.LENGTH_SHORT).show();
			scanRequest.reject();
		}
	}

	protected boolean isGpsServiceEnabled() {

		// Below API 21 GPS is not checked and true is returned; from API 21 a disabled GPS
		// provider shows the dialog and returns false. The legacy timeout uses the result only to
		// decide whether to show the set-Bluetooth-ready toast.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final LocationManager manager = (LocationManager) this.getContext().getSystemService(Context.LOCATION_SERVICE);
			if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				buildAlertMessageNoGps();
				return false;
			}
		}

		return true;
	}

	private void buildAlertMessageNoGps() {
		// The dialog cannot be dismissed by back or an outside touch; Yes opens the GPS settings
		// and No just cancels.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setMessage(Html.fromHtml("" + this.getContext().getText(R.string.fragment_connect_gps_disabled)))
				.setCancelable(false).setTitle(this.getContext().getText(R.string.fragment_connect_gps_disabled_title))
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
						IntentUtils.showGpsSourceSettings(getContext());
					}
				})
				.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
		alert.getWindow().getAttributes();
		// The message view is looked up after show(), once the dialog's content exists, to set its
		// text to 16sp.
		TextView textView = (TextView) alert.findViewById(android.R.id.message);
		textView.setTextSize(16);
	}

	void broadcastIfBrivatoDeviceFound(BluetoothDevice device) {
		if (device.getName() != null) {
			Log.i(this.getClass().getName(), "device.getName() " + device.getName());
			// Only the first matching device per scan is broadcast, because mDeviceFound is
			// cleared when a scan starts and set here; the intent carries the device under
			// "discoveredDevice".
			if (isBleDeviceNameValid(device.getName()) && !mDeviceFound) {
				final Intent intent = new Intent("ch.brivato.android.trak.com.bluetooth.ACTION_DEVICE_DISCOVERED");
				intent.putExtra("discoveredDevice", device);
				getContext().sendBroadcast(intent);
				Log.i(this.getClass().getName(), "onLeScan - device: " + device.getName() + " " + device.getAddress());
				String bluetoothDeviceFound = getContext().getResources().getString(R.string.fragment_connect_message_ble_device_found);
				Toast.makeText(getContext(), device.getName().toUpperCase() + " " + bluetoothDeviceFound, Toast.LENGTH_SHORT).show();
				mDeviceFound = true;
				// A match resets the miss countdown, so the GPS hint needs three fresh misses in a
				// row.
				mScanCountdown = SCAN_CYCLES_MAX;
				scanRequest.resolve();
			}
		} else {
			Log.i(this.getClass().getName(), "device.getName() == null");
			if (!mDeviceFound) {
				if (!mScanning) {
					// Unlike the field callback, no toast is shown here.
					mScanning = true;
				}
			}
		}
		Log.i(this.getClass().getName(), "mDeviceFound " + mDeviceFound);
	}

	/**
	 * The first three names are substring checks; the last three are regular expressions that must
	 * match the whole name.
	 */
	boolean isBleDeviceNameValid(String name) {
		return name.contains(TCUtils.NAME_ALADIN_MATRIX) ||
				name.contains(TCUtils.NAME_GALILEO_SPORT) ||
				name.contains(TCUtils.NAME_GALILEO_3) ||
				name.matches(TCUtils.NAME_ALADIN_A1) ||
				name.matches(TCUtils.NAME_ALADIN_A2) ||
				name.matches(TCUtils.NAME_GALILEO_HUDC);
	}

	private boolean scanLeDevice18(final boolean enable) {

		// A fresh callback per call; stopLeScan must receive this same instance to stop the scan
		// it started.
		final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

			@Override
			public void onLeScan(final BluetoothDevice bluetoothDevice, int i, final byte[] bytes) {
				((Activity) getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						broadcastIfBrivatoDeviceFound(bluetoothDevice);
					}
				});
			}
		};
		// Without the permission a dialog is shown, no scan starts, neither callback runs and true
		// is still returned.
		if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// The timeout is posted before the scan starts. After 4300 ms it stops the legacy scan.
			// Without a match it starts the filtered scan, which then settles the request, or
			// below API 21 runs the error callback.
			if (enable) {
				// Stops scanning after a pre-defined scan period.

				mHandler.postDelayed(() -> {
					if (!mDeviceFound) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							Log.d(getClass().getName(), "scanLeDevice21");
							scanLeDevice21(enableBluetooth());
						} else {
							Toast.makeText(getContext(), getContext().getResources().getString(R.string.fragment_connect_message_ble_device_not_found), Toast.LENGTH_LONG).show();
							scanRequest.reject();
						}
						// Decremented only on a miss; after three misses in a row it reaches -1.
						mScanCountdown--;
					}

					// Runs on every timeout, match or not.
					mScanning = false;
					if (mScanCountdown < 0) {
						if (isGpsServiceEnabled()) {
							Toast.makeText(getContext(), getContext().getResources().getString(R.string.fragment_connect_message_set_bluetooth_ready), Toast.LENGTH_LONG).show();
						}
						mScanCountdown = SCAN_CYCLES_MAX;
					}
					// Stops the legacy scan even after the fallback filtered scan has started,
					// since that scan uses its own callback.
					mBluetoothAdapter.stopLeScan(mLeScanCallback);

				}, SCAN_PERIODE_MS);

				// Cleared after posting the timeout but before starting the scan; the timeout runs
				// only after SCAN_PERIODE_MS, so it sees this scan's result.
				mDeviceFound = false;
				mScanning = true;
				Log.d(getClass().getName(), "mLeScanCallback iO");
				boolean success = mBluetoothAdapter.startLeScan(mLeScanCallback);
				Log.d(getClass().getName(), "startLeScan started success " + success);
			} else {
				mScanning = false;
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
		} else {
			// Location permission is missing
			showLocationPermissionMissing();
		}
		return true;
	}

	private void scanLeDevice21(final boolean enable) {

		// Results go through the name check too, so a device passing the manufacturer filter is
		// still ignored unless its name matches.
		final ScanCallback mLeScanCallback = new ScanCallback() {
			@Override
			public void onScanResult(int callbackType, ScanResult result) {
				super.onScanResult(callbackType, result);

				BluetoothDevice bleDevice = result.getDevice();
				broadcastIfBrivatoDeviceFound(bleDevice);

			}

			@Override
			public void onBatchScanResults(List<ScanResult> results) {
				super.onBatchScanResults(results);
			}

			@Override
			public void onScanFailed(int errorCode) {
				super.onScanFailed(errorCode);
				// Failure is only logged; the posted timeout still rejects the request after
				// SCAN_PERIODE_MS if no device was found.
				Log.d(this.getClass().getName(), "onScanFailed: " + errorCode);
			}
		};
		BluetoothLeScanner mBluetoothLeScanner;

		int state = mBluetoothAdapter.getState();
		// When the adapter is not fully on, only a log line is written and neither callback runs.
		if (state == BluetoothAdapter.STATE_ON) {
			mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();

			if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// getBluetoothLeScanner returns null when Bluetooth is off; this returns without
				// scanning or settling the request.
				if (mBluetoothLeScanner == null) return;
				if (enable) {
					List<ScanFilter> filters;
					filters = new ArrayList<>();

					// Low-latency mode scans most often, suiting the short window.
					ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

					ScanFilter.Builder filterBuilder = new ScanFilter.Builder();

					// only devices advertising the BRIVATO manufacturer data
					filterBuilder.setManufacturerData(
							SampleGattAttributes.BRIVATO_MANUFACTURER_ID,
							SampleGattAttributes.BRIVATO_MANUFACTURER_DATA,
							SampleGattAttributes.BRIVATO_MANUFACTURER_DATA_MASK);

					// The mask picks which manufacturer-data bytes must equal the expected data;
					// masked-out bytes may differ.
					filters.add(filterBuilder.build());

					// After the window this stops the scan. Only without a match does it show the
					// not-found toast and reject the request.
					mHandler.postDelayed(() -> {
						if (!mDeviceFound) {
							Toast.makeText(getContext(), getContext().getResources().getString(R.string.fragment_connect_message_ble_device_not_found), Toast.LENGTH_LONG).show();
							scanRequest.reject();
						}
						mScanning = false;

						Log.d(ActionBleConnect.this.getClass().getName(), "stopScan()");

						if (mBluetoothLeScanner != null) {
							mBluetoothLeScanner.stopScan(mLeScanCallback);
						}
					}, SCAN_PERIODE_MS);

					// Cleared after posting the timeout and before starting, so the timeout
					// reflects this scan only.
					mDeviceFound = false;
					mScanning = true;

					mBluetoothLeScanner.startScan(filters, settings, mLeScanCallback);
				} else {
					mScanning = false;
					mBluetoothLeScanner.stopScan(mLeScanCallback);
				}
			} else {
				// Location permission is missing
				showLocationPermissionMissing();
			}
		} else {
			Log.d(this.getClass().getName(), "BluetoothAdapter.STATE_ON FAILED");
		}
	}

	private void showLocationPermissionMissing() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// Html.fromHtml renders any markup in the string resource.
		builder.setMessage(Html.fromHtml("" + getContext().getText(R.string.permission_location_required_hint)));
		builder.setNegativeButton(R.string.dialog_button_close, null);
		builder.setPositiveButton(getContext().getText(R.string.permission_open_app_manager), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens this app's settings, where the location permission can be granted.
				IntentUtils.showApplicationSettings(getContext());
			}
		});
		builder.show();
	}

	@Override
	public boolean isEnabled() {
		// Offered only while Config reports no Bluetooth connection.
		return !ConnectionUtil.isBluetoothConnected(config);
	}

	/**
	 * Wraps the two callbacks with null checks, so execute called with null callbacks, as
	 * autoExecute in the manager does, still works.
	 */
	static class ScanRequest {
		Runnable onSuccess;
		Runnable onError;

		ScanRequest(Runnable onSuccess, Runnable onError) {
			this.onSuccess = onSuccess;
			this.onError = onError;
		}

		void resolve() {
			if (onSuccess != null) {
				onSuccess.run();
			}
		}

		void reject() {
			if (onError != null) {
				onError.run();
			}
		}
	}
}
