/*
 * Looks for attached USB devices listed in an XML resource and asks the user for access to each
 * one found. execute builds a vendor-product key for every attached device, compares it with an
 * index parsed from the usb-device tags on first use, and requests permission for each match; the
 * answer arrives later as a broadcast with the USB_PERMISSION action. The callbacks are never run;
 * the return value only tells whether a match was found.
 */
package ch.brivato.android.core.action;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.Toast;

import ch.brivato.android.core.util.Config;
import ch.brivato.android.core.util.ConfigAware;
import ch.brivato.android.core.util.ConnectionUtil;
import ch.brivato.android.core.util.ContextAware;
import ch.brivato.android.core.util.SimpleXmlParser;
import ch.brivato.android.trak.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * An action for connecting with the USB device
 */
public class ActionUsbConnect extends ActionAdapter implements ContextAware, ConfigAware {

	private Context context;
	private Config config;
	/**
	 * Built once on the first execute, so xmlResourceId and context must be set before then; later
	 * changes to the resource id do not rebuild it.
	 */
	private Collection<String> brivatoUsbDevice;
	private int xmlResourceId;

	@Override
	public Context getContext() {
		return this.context;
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

	public int getXmlResourceId() {
		return xmlResourceId;
	}

	public void setXmlResourceId(int xmlResourceId) {
		this.xmlResourceId = xmlResourceId;
	}

	@Override
	public boolean execute(Runnable callback, Runnable errorCallback) {
		boolean execution = false;

		if (brivatoUsbDevice == null) {
			brivatoUsbDevice = createUsbDeviceIndex();
		}

		UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		final HashMap<String, UsbDevice> mapUsbDevice = mUsbManager.getDeviceList();
		Iterator<UsbDevice> iterator = mapUsbDevice.values().iterator();

		// iterate all available USB device
		while (iterator.hasNext()) {
			UsbDevice devicePhone = iterator.next();

			// Ids are joined as decimal numbers, e.g. vendor 1234 and product 5678 give
			// "1234-5678", so the XML attributes must hold the same decimal form to match.
			String deviceUsbVendor =  devicePhone.getVendorId() + "-" + devicePhone.getProductId();
			if (brivatoUsbDevice.contains(deviceUsbVendor)) {
				// A Brivato USB device has been found
				Log.d(getClass().getName(), "BRIVATO Vendor found");
				// Every matching device gets its own permission request; true is returned if at
				// least one matched.
				execution = true;

				Toast.makeText(getContext(), getContext().getResources().getString(R.string.fragment_connect_message_ble_scan_started), Toast.LENGTH_SHORT).show();
				PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("ch.brivato.android.core.USB_PERMISSION"), 0);
				mUsbManager.requestPermission(devicePhone, mPermissionIntent);
			}
		}

		return execution;
	}

	@Override
	public boolean isEnabled() {
		// Offered only while Config reports no USB connection.
		return !ConnectionUtil.isUsbConnected(config);
	}

	private Collection<String> createUsbDeviceIndex() {
		Collection<String> index = new ArrayList<String>();

		SimpleXmlParser parser = new SimpleXmlParser(this.xmlResourceId, this.context);
		for (SimpleXmlParser.XmlTag tag : parser.parse("usb-device")) {
			index.add(tag.getAttribute("vendor-id")+"-"+tag.getAttribute("product-id"));
		}

		return index;
	}
}
