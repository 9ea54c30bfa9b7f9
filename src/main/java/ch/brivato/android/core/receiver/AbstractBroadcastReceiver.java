package ch.brivato.android.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * A broadcast receiver known by name to the BroadcastReceiverHook, which registers it for the
 * actions of its intent filter. Subclasses update their state first and then call
 * super.onReceive, which tells the listener the action received.
 */
public abstract class AbstractBroadcastReceiver extends BroadcastReceiver {

	public interface OnReceiveListener {
		void onReceive(AbstractBroadcastReceiver broadcast, String action);
	}

	private OnReceiveListener onReceiveListener;

	public abstract String getName();

	public abstract IntentFilter getIntentFilter();

	public void setOnReceiveListener(OnReceiveListener onReceiveListener) {
		this.onReceiveListener = onReceiveListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (onReceiveListener != null) {
			onReceiveListener.onReceive(this, intent.getAction());
		}
	}
}
