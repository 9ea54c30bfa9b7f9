/*
 * Declares what a connection to a dive computer offers: reading its type, software version,
 * settings, device info and data length, downloading dives, and writing settings, personal info,
 * waypoints and uploaded files. Each call that talks to the device declares
 * UsbNotConnectedException. The plain getters and setters hold state such as the settings, the
 * file bytes, and the file's type, size and name.
 */
package ch.brivato.android.trak.service;

import ch.brivato.android.trak.exception.UsbNotConnectedException;
import ch.brivato.cplib.persistence.entity.DcSettings;
import ch.brivato.cplib.persistence.entity.Dive;

import java.util.Collection;

public interface ConnectService {
	
	/**
	 * Registered through setOnConnectListener; onConnect and onDisconnect report the link coming
	 * up and going down.
	 */
	public interface OnConnectListener {
		public void onConnect();
		public void onDisconnect();
	}

	public short readDeviceTyp() throws UsbNotConnectedException;
	/**
	 * Waiting variants of readDeviceTyp; the second one takes an explicit timeout argument.
	 */
	public short readDeviceTypWaitUntilAvailable() throws UsbNotConnectedException;
	public short readDeviceTypWaitUntilAvailable(int timeout) throws UsbNotConnectedException;
	public byte readSoftwareVersion() throws UsbNotConnectedException;
	public short readGalileoType() throws UsbNotConnectedException;

	public DcSettings readDiveComputerSettings() throws UsbNotConnectedException;
	public boolean writeDiveComputerSettings() throws UsbNotConnectedException;

	public void setFileToTransfer(byte[] fileToTransfer);
	public byte[] getFileToTransfer();
	public boolean uploadFile(byte transferType) throws UsbNotConnectedException;

	public long readDataLength() throws UsbNotConnectedException;
	public long readDataLength(String filename) throws UsbNotConnectedException;
	public long getSizeInProgress() throws UsbNotConnectedException;
    public Collection<Dive> downloadDives() throws UsbNotConnectedException;

	public long readDeviceInfo() throws UsbNotConnectedException;
	public void writePersonalInfo(byte[] info) throws UsbNotConnectedException;
	public void setDcSettings(DcSettings settings);
	public DcSettings getDcSettings();
	public int getWriteDelay();
	public void setFileType(byte type);
	public byte getFileType();
	public void setFileSize(int fileSize);
	public int getFileSize();
	public boolean writeWayPointEntry(byte[] newWaypoint) throws UsbNotConnectedException;
	public void setFileName(String fileName);
	public String getFileName();
	
	public int getDcSettingsInProgress();
	public int getDcSettingsMax();
	public void closeConnected();
	public boolean isUsbDeviceConnected();

	/**
	 * Overloads accept the required dive time either as a long or as a String id.
	 */
	public void setTimeRequiredDive(long l);
    public void setTimeRequiredDive(String id);
    public long getTimeRequiredDive();

	public void terminateDownload() throws UsbNotConnectedException;
	public String getBleDeviceName();
	public void setOnConnectListener(OnConnectListener listener);
	public boolean isConnected();
	public boolean isUnpairBleDeviceRequired();
}
