/*
 * Handles a USB detach by showing a long toast for each attached device whose vendor id matches
 * the 1-Wire vendor constant. The context has to be supplied through setContext before execute
 * runs.
 */
package ch.brivato.android.trak.action;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.Toast;

import ch.brivato.android.core.action.ActionAdapter;
import ch.brivato.android.core.util.ContextAware;
import ch.brivato.android.trak.R;
import ch.brivato.cplib.util.TCUtils;

import java.util.HashMap;
import java.util.Iterator;

public class ActionUsbDisconnect extends ActionAdapter implements ContextAware {

	private Context context;
	
	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public boolean execute(Runnable onSuccess, Runnable onFail) {
		// This lists the devices that are still attached when the action runs.
		HashMap<String,UsbDevice> devList = ((UsbManager)context.getSystemService(Context.USB_SERVICE)).getDeviceList();
		Iterator<UsbDevice> it = devList.values().iterator();
		while (it.hasNext()) {
			UsbDevice device = it.next();
			// Each matching device produces its own toast, so two matching devices show the
			// message twice.
			if (device.getVendorId() == TCUtils.VENDOR_ID_1WIRE) {
				Toast.makeText(context, R.string.fragment_connect_message_usb_detached, Toast.LENGTH_LONG).show();
			}
		}
		// Reports success whether or not any device matched.
		return true;
	}

}
