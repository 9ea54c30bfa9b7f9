/*
 * Beans expose a receiver here; Config registers it after creation.
 */
package ch.brivato.android.core.util;

public interface BroadcastReceiverSupport<T> {

	T getBroadcastReceiver();
	
}
