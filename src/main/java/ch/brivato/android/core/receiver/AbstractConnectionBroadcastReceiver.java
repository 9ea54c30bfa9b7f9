package ch.brivato.android.core.receiver;

/**
 * A receiver that holds a connection to a device, built from the broadcasts it receives.
 *
 * @param <T> the type of the connection
 */
public abstract class AbstractConnectionBroadcastReceiver<T> extends AbstractBroadcastReceiver {

	private boolean connected;

	/**
	 * @return the connection, or null while none has been made
	 */
	public abstract T getConnection();

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
