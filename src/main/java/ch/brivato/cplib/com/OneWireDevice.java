/*
 * Abstracts the byte transport to the device. Callers send messages, trigger a read that fills the
 * queue returned by getQueue, then drain that queue, as ConnectionBluetooth does. The transport
 * also holds MTU and write-delay settings.
 */
package ch.brivato.cplib.com;

import java.io.InputStream;
import java.util.Queue;

public interface OneWireDevice {

	public int send(byte[] message);

	public boolean isUnpairDeviceRequired();

	public void readInputDataStream();

	public void readInputDataStream(long timeout);
	public void readInputDiveStream(long payloadSize);
	public Queue<Byte> getQueue();

	public InputStream getIs();
	public void setWriteDelay(int writeDelay);

	public void setWriteDelayMax(int writeDelayMax);

	public int getWriteDelay();

	public int getWriteDelayMax();

	public void maximizeMtuSize();

	public void initializeMtuSize();

	public boolean isMtuChangeConfirmed();

	public int getMtuValue();

	public int sendLarge(byte[] argument, int i, int length);

	public void terminateDownload();

	public long getSizeInProgress();

}
