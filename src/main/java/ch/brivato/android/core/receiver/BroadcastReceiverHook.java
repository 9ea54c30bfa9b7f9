package ch.brivato.android.core.receiver;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers receivers with the context and finds them again by name.
 */
public class BroadcastReceiverHook {

	private Context context;
	private Map<String, AbstractBroadcastReceiver> receivers = new HashMap<String, AbstractBroadcastReceiver>();

	public BroadcastReceiverHook(Context context) {
		this.context = context;
	}

	/**
	 * The receivers hear the app's own broadcasts and the system's, so they are not exported.
	 */
	public void addReceiver(AbstractBroadcastReceiver receiver) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, receiver.getIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, receiver.getIntentFilter());
		}
		receivers.put(receiver.getName(), receiver);
	}

	public AbstractBroadcastReceiver getReceiver(String name) {
		return receivers.get(name);
	}
}
