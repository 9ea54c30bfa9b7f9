/*
 * Connects the app's USB and Bluetooth LE connection receivers to an AladinReader that talks to a
 * dive computer, and runs dive download, file upload and reading and writing of the computer's
 * settings. OnConnectAdapter turns receiver broadcasts into listener callbacks and a change of
 * connectType. getBroadcastReceiverConnected uses connectType to pick a receiver, and
 * getDcConnection wraps that receiver's connection as a ConnectionOneWire or ConnectionBluetooth
 * for a new reader. Upload data, the required-dive time, the DcSettings to write and a progress
 * count with its bound are kept in fields between calls. setConfig, setContext, setUserService,
 * setMasterDataService and addBroadcastReceiver must run before the connection methods are used.
 */
package ch.brivato.android.trak.service;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.util.Log;

import ch.brivato.android.core.receiver.AbstractBroadcastReceiver;
import ch.brivato.android.core.receiver.AbstractConnectionBroadcastReceiver;
import ch.brivato.android.core.receiver.BleBroadcastReceiver;
import ch.brivato.android.core.receiver.UsbBroadcastReceiver;
import ch.brivato.android.core.util.Config;
import ch.brivato.android.core.util.ConfigAware;
import ch.brivato.android.core.util.ContextAware;
import ch.brivato.android.core.util.FileUtils;
import ch.brivato.android.trak.R;
import ch.brivato.android.trak.com.bluetooth.BleAndroid;
import ch.brivato.android.trak.com.onewire.CP2103Android;
import ch.brivato.android.trak.exception.UsbNotConnectedException;
import ch.brivato.android.trak.receiver.UsbConnectionWrapper;
import ch.brivato.cplib.Connection;
import ch.brivato.cplib.com.ble.ConnectionBluetooth;
import ch.brivato.cplib.com.onewire.CP2103;
import ch.brivato.cplib.com.onewire.ConnectionOneWire;
import ch.brivato.cplib.com.reader.AladinReader;
import ch.brivato.cplib.intf.MasterDataService;
import ch.brivato.cplib.persistence.entity.DcSettings;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.Settings;
import ch.brivato.cplib.util.ByteUtils;
import ch.brivato.cplib.util.DateUtils;
import ch.brivato.cplib.util.TCUtils;
import ch.brivato.cplib.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * update, used to store changed write delays, is not declared here and comes from EntityService.
 */
public class ConnectServiceDefault extends EntityService implements ConnectService, ContextAware, ConfigAware {

	/**
	 * Used only to load the fallback string in getBleDeviceName.
	 */
	private Context context;
	/**
	 * Supplies the broadcast receiver hook in addBroadcastReceiver, so it must be set before any
	 * receiver is added.
	 */
	private Config config;

	/**
	 * Passed to every Connection that getDcConnection builds.
	 */
	private MasterDataService masterDataService;
	/**
	 * Supplies the current user's Settings, which hold the BLE write delays, and the Person passed
	 * to each Connection.
	 */
	private UserService userService;
	

	/**
	 * Stays null until set; getDcConnection and the disconnect branch of OnConnectAdapter set it.
	 */
	private String bleDeviceName;
	/**
	 * Passed to getDiveData and getDiveDataLength; 0 is also the value after a null or unparsable
	 * date string.
	 */
	private long timeRequiredDive = 0;
	private DcSettings dcSettings;
	private byte[] fileToTransfer = null;
	private String fileName = "";
	private byte fileType = 0;
	/**
	 * Overwritten by setFileToTransfer with the array length, so an earlier setFileSize does not
	 * survive a new file.
	 */
	private int fileSize = 0;
	/**
	 * Counts the steps finished by readDiveComputerSettings or writeDiveComputerSettings, so the
	 * value shows how far a failed run got.
	 */
	private int settingsProgress = 0;
	/**
	 * Expected step count of the current settings run, read through getDcSettingsMax as the
	 * progress bound.
	 */
	private int settingsMax = 0;
	/**
	 * Holds one of the CONNECT_TYPE constants and decides which receiver
	 * getBroadcastReceiverConnected accepts.
	 */
	private String connectType = "non";
	/**
	 * Shared by both methods that parse a date-time string, using DateUtils.DATE_TIME_FORMAT and
	 * the device's default locale.
	 */
	DateFormat parserDateFormat = new SimpleDateFormat(DateUtils.DATE_TIME_FORMAT, Locale.getDefault());

	
	/**
	 * The one OnConnectAdapter set on every receiver known at the time of setOnConnectListener.
	 */
	private AbstractBroadcastReceiver.OnReceiveListener listener;
	/**
	 * Set by downloadDives and uploadFile while they run, so getReader, for example through
	 * getSizeInProgress or terminateDownload, reaches the reader that is doing the transfer; it is
	 * volatile because those calls can come from a thread other than the one running the transfer.
	 */
	private volatile AladinReader reader;

	/**
	 * Searched in insertion order; getBroadcastReceiverConnected returns the first connected
	 * receiver whose name fits.
	 */
	private List<AbstractConnectionBroadcastReceiver> broadcastReceivers = new ArrayList<AbstractConnectionBroadcastReceiver>();

	private static final String CONNECT_TYPE_BLE = "ble";

	private static final String CONNECT_TYPE_USB = "usb";

	private static final String CONNECT_TYPE_NON = "non";
	
	/**
	 * Records the new type; only CONNECT_TYPE_NON also closes the transports, while the BLE and
	 * USB types just change which receiver is searched later.
	 */
	protected void onConnectTypeChanged(String type) {
		connectType = type;

		switch (type) {
		case CONNECT_TYPE_NON:

			for (AbstractBroadcastReceiver br : broadcastReceivers) {
				switch (br.getName()) {
				// The receiver name decides which subclass the receiver is cast to.
				case "BLUETOOTH_BROADCAST_RECEIVER":
					BleAndroid ble = ((BleBroadcastReceiver) br).getConnection();
					if (ble != null) {ble.close();}
					break;
				case "USB_BROADCAST_RECEIVER":
					UsbConnectionWrapper usb = ((UsbBroadcastReceiver) br).getConnection();
					// The USB wrapper may exist without an open UsbConnection, so both are checked
					// before closing.
					if (usb != null && usb.getUsbConnection() != null) {usb.getUsbConnection().close();}
					break;
				}
			}
			break;
		}
	}

	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public void setConfig(Config config) {
		this.config = config;
	}
	public Config getConfig() {
		return config;
	}
	/**
	 * Requires setConfig first; a receiver added after setOnConnectListener does not get the
	 * listener, because that method only walks the receivers present at its call.
	 */
	public void addBroadcastReceiver(AbstractConnectionBroadcastReceiver bc) {
		broadcastReceivers.add(bc);
		getConfig().getBroadcastReceiverHook().addReceiver(bc);
	}
	public void setMasterDataService(MasterDataService masterDataService) {
		this.masterDataService = masterDataService;
	}
	public MasterDataService getMasterDataService() {
		return masterDataService;
	}
	public void setUserService(UserService userService) {
		this.userService = userService;
	}
	/**
	 * The reader is kept in the field during the download so getSizeInProgress and
	 * terminateDownload act on it; throws UsbNotConnectedException when no receiver matches the
	 * current connect type.
	 */
	@Override
	public Collection<Dive> downloadDives() throws UsbNotConnectedException {
		reader = new AladinReader(getDcConnection());
		List<Dive> list = reader.getDiveData(getTimeRequiredDive());
		reader = null;
		return list;
	}
	/**
	 * Uses the file, name and type set through the setters; a fileUploadType equal to
	 * FILE_PICTURE_USER sends a picture with its type, and any other value sends the data as
	 * firmware. The write delays that the reader ends up with are stored back into the user's
	 * settings.
	 */
	@Override
	public boolean uploadFile(byte fileUploadType) throws UsbNotConnectedException {
		Log.i(getClass().getName(), "uploadFile()");
        boolean result = false;
        int writeDelay = userService.getCurrent().getSettings().getBleWritePacketDelay();
        int writeDelayMax = userService.getCurrent().getSettings().getBleWritePacketDelayMax();
        // With both stored delays at 0, the delay becomes 300 and the maximum stays 0; any other
        // stored pair is passed on as it is.
        if(writeDelay==0 && writeDelayMax==0){
			writeDelay = 300;
		}
        Log.i(getClass().getName(),"actual writeDelay: "+writeDelay);
        Log.i(getClass().getName(),"actual writeDelayMax: "+writeDelayMax);
        reader = new AladinReader(getDcConnection(), writeDelay, writeDelayMax);
		// Called before the write so the picture or firmware transfer uses the largest MTU packet
		// size the reader allows.
		reader.setMtuPacketSizeMax();
		if(fileUploadType == FileUtils.FILE_PICTURE_USER.byteValue()){
			result = reader.writePicture( getFileToTransfer(), getFileName(), getFileType());
		} else {
			result = reader.writeFirmware(getFileToTransfer(), getFileName());	
		}
		
        // A negative value from the reader keeps the delay that was passed in; for example, a
        // reader reporting -1 with a start delay of 300 stores 300 again.
        int calculatedWriteDelay = (reader.getWriteDelay() >=0 ? reader.getWriteDelay() : writeDelay);
        int usedWriteDelayMax = (reader.getWriteDelayMax() >=0 ? reader.getWriteDelayMax() : writeDelayMax);        
        
        updateSettingsWriteDelays(calculatedWriteDelay, usedWriteDelayMax);
		reader = null;
		return result;
	}
	/**
	 * Both values are compared with the stored Settings, and update runs once if either differs.
	 * For example, stored 300 and 0 against 350 and 0 changes only the delay and persists once;
	 * equal values skip update.
	 */
	private void updateSettingsWriteDelays(int calculatedWriteDelay, int usedWriteDelayMax) {
        boolean writeDelayMaxChanged = false;
        boolean writeDelayChanged = false;
        
        Settings settings = userService.getCurrent().getSettings();
        // only values that differ from the stored settings are written back
        int activeWriteDelayMax = settings.getBleWritePacketDelayMax();
        if(usedWriteDelayMax != activeWriteDelayMax){
        	settings.setBleWritePacketDelayMax(usedWriteDelayMax);
        	writeDelayMaxChanged = true;
        } 
        int activeWriteDelay = settings.getBleWritePacketDelay();
        if( calculatedWriteDelay != activeWriteDelay){
        	settings.setBleWritePacketDelay(calculatedWriteDelay);
        	writeDelayChanged = true;
        }
        if(writeDelayMaxChanged || writeDelayChanged){
			Log.i(getClass().getName(),"store new writeDelay: "+calculatedWriteDelay);
			Log.i(getClass().getName(),"store new writeDelayMax: "+usedWriteDelayMax);
        	update(settings);
        }
	}
	public void setBleDeviceName(String value) {
		Log.i(getClass().getName(), "setBleDeviceName: " + value);
		this.bleDeviceName = value;
	}
	/**
	 * Falls back to the string resource novalue while no name has been set, which needs the
	 * Context.
	 */
	@Override
	public String getBleDeviceName() {
		Log.i(getClass().getName(), "getBleDeviceName: " + bleDeviceName);
		if (bleDeviceName != null) {
			return bleDeviceName;
		}
		return getContext().getResources().getString(R.string.novalue);
	}
	@Override
	public void setTimeRequiredDive(String dateTime) {
		Log.i(getClass().getName(), "setTimeRequiredDive dateTime String: " + dateTime);
		try {
			this.timeRequiredDive = dateTime != null ? DateUtils.dateTimeToLong(dateTime, parserDateFormat) : 0;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(getClass().getName(), dateTime + " ParseError");
			this.timeRequiredDive = 0;
		}
	}
	
	@Override
	public void setTimeRequiredDive(long timeRequiredDive) {
		Log.i(getClass().getName(), "setTimeRequiredDive dateTime: " + timeRequiredDive);
		this.timeRequiredDive = timeRequiredDive;
	}
	
	@Override
	public long getTimeRequiredDive() {
		return this.timeRequiredDive;
	}
	@Override
	public DcSettings getDcSettings() {
		return dcSettings;
	}
	@Override
	public void setDcSettings(DcSettings settings) {
		this.dcSettings = settings;
	}
	@Override
	public byte[] getFileToTransfer(){
		return fileToTransfer;
	}
	@Override
	public void setFileToTransfer(byte[] newFileToTransfer){
		Log.i(getClass().getName(), "setFileToTransfer size: "+newFileToTransfer.length);
		fileSize=newFileToTransfer.length;
		this.fileToTransfer = newFileToTransfer;
	}
	@Override
	public String getFileName() {
		return fileName;
	}
	@Override
	public void setFileName(String value) {
		this.fileName = value;
	}
	@Override
	public byte getFileType() {
		return fileType;
	}
	@Override
	public void setFileType(byte fileType) {
		this.fileType = fileType;
	}
	@Override
	public int getFileSize() {
		return fileSize;
	}
	@Override
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	/**
	 * Reads the stored setting, which uploadFile rewrites after each transfer.
	 */
	@Override
	public int getWriteDelay() {
		return userService.getCurrent().getSettings().getBleWritePacketDelay();
	}
	/**
	 * Each call builds a new Connection through getDcConnection, which on USB also runs init and
	 * sets the baud rate; UsbNotConnectedException counts as false, and a receiver without a
	 * connection also gives false.
	 */
	@Override
	public boolean isConnected() {
		boolean b = false;
		try {
			b = getDcConnection() != null;
		} catch (UsbNotConnectedException e) {}
		return b;
	}
	@Override
	public void closeConnected() {
		AbstractConnectionBroadcastReceiver br = getBroadcastReceiverConnected();
		if (br != null) {
			br.setConnected(false);
		}
	}
	@Override
	public void setOnConnectListener(OnConnectListener mListener){
		listener = new OnConnectAdapter(mListener);
		for (AbstractBroadcastReceiver br : broadcastReceivers) {
			br.setOnReceiveListener(listener);
		}
	}

	/**
	 * Throws when no receiver fits the connect type; returns null when the chosen receiver has no
	 * connection yet or its name matches neither branch.
	 */
	private Connection getDcConnection() throws UsbNotConnectedException {
		Connection conn = null;
		AbstractConnectionBroadcastReceiver br = getBroadcastReceiverConnected();
		if (br == null) {
			Log.d(getClass().getName(), "NO RECEIVER FOUND YET");
			throw new UsbNotConnectedException();
		} else {
			Log.d(getClass().getName(), br.getName());
		}
		// The USB path builds the CP2103 driver over the wrapper's receiver, sender and
		// connection, then runs init and sets 57600 baud before wrapping it in a
		// ConnectionOneWire; the device name is reset to NAME_NONE.
		if ("USB_BROADCAST_RECEIVER" == br.getName()) {
			UsbConnectionWrapper usbConnectionWrapper = ((UsbBroadcastReceiver) br).getConnection();
			if (usbConnectionWrapper != null) {
				Log.d(getClass().getName(), "UsbConnectionWrapper okay");
				CP2103Android android = new CP2103Android(
						usbConnectionWrapper.getReceiver(), usbConnectionWrapper.getSender(), 
						usbConnectionWrapper.getUsbConnection());
				Log.d(getClass().getName(), "CP2103Android api okay");
				android.init();
				android.setBaudrate(CP2103.Baudrate.BR_57600);
				conn = new ConnectionOneWire(android, masterDataService, userService.getCurrent().getPerson());
				setBleDeviceName(TCUtils.NAME_NONE);
				Log.d(getClass().getName(), "ConnectionOneWire successful");
			} else {
				Log.d(getClass().getName(), "UsbConnectionWrapper = NULL");
			}
		} else if ("BLUETOOTH_BROADCAST_RECEIVER" == br.getName()) {
			Log.d(getClass().getName(), "BleBroadcastReceiver");
			BleAndroid ble = ((BleBroadcastReceiver) br).getConnection();
			if (ble != null) {
				// The BLE path wraps the receiver's BleAndroid and takes the device name from the
				// receiver.
				conn = new ConnectionBluetooth(ble, masterDataService, userService.getCurrent().getPerson());
				setBleDeviceName(((BleBroadcastReceiver) br).getConnectedDeviceName());
				Log.d(getClass().getName(), "new ConnectionBluetooth success");
			}
		} else {
			Log.d(getClass().getName(), "BleAndroid = NULL");
		}
		return conn;
	}
	
	/**
	 * With connectType CONNECT_TYPE_NON neither case matches, so the result is null and callers
	 * get UsbNotConnectedException.
	 */
	private AbstractConnectionBroadcastReceiver getBroadcastReceiverConnected() {
		Log.d(getClass().getName(), "getBroadcastReceiverConnected()");
		for (AbstractConnectionBroadcastReceiver br : broadcastReceivers) {
			switch (connectType) {
			case CONNECT_TYPE_BLE:
				if ("BLUETOOTH_BROADCAST_RECEIVER".equals(br.getName()) && br.isConnected()) {
					return br;
				}
				break;
			case CONNECT_TYPE_USB:
				if ("USB_BROADCAST_RECEIVER".equals(br.getName()) && br.isConnected()) {
					return br;
				}
				break;
			}
		}
		return null;
	}
	@Override
	public boolean isUsbDeviceConnected() {
		Log.d(getClass().getName(), "CONNECT_TYPE_USB " + (connectType == CONNECT_TYPE_USB));
		return connectType == CONNECT_TYPE_USB;
	}
	@Override
	public short readDeviceTyp() throws UsbNotConnectedException {
		// Waits 100 ms before each query, so every poll in readDeviceTypWaitUntilAvailable takes
		// at least that long; an interrupt is printed and the read goes ahead.
		try {Thread.sleep(100);} catch (InterruptedException e) { e.printStackTrace(); }
		Log.d(getClass().getName(), "readDeviceTyp()");
		return getReader().getDeviceTyp();
	}
	@Override
	public long readDeviceInfo() throws UsbNotConnectedException {
		return getReader().getIDNumber();
	}
	@Override
	public byte readSoftwareVersion() throws UsbNotConnectedException {
		return getReader().getSoftwareVersion();
	}
	@Deprecated
	@Override
	public long readDataLength(String arg) throws UsbNotConnectedException {
		long longArg = 0;
		if (arg != null) {
			try {
				longArg = DateUtils.dateTimeToLong(arg, parserDateFormat);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(getClass().getName(), arg + " ParseError");
			}
		}
		return getReader().getDiveDataLength(longArg);
	}
	
	@Override
	public long readDataLength() throws UsbNotConnectedException {
		Log.d(getClass().getName(), "getTimeRequiredDive "+getTimeRequiredDive());
		return getReader().getDiveDataLength(getTimeRequiredDive());
	}
	
	@Override
	public short readGalileoType() throws UsbNotConnectedException {
		return getReader().getGalileoType();
	}
	/**
	 * Reads each setting in turn and returns null at the first -1 from the reader, leaving
	 * settingsProgress at the last finished step; a -1 feature set is the one case kept as 0
	 * instead. Each getReader call here builds a new reader over a new connection unless a
	 * transfer has put one in the field.
	 */
	@Override
	public DcSettings readDiveComputerSettings() throws UsbNotConnectedException {
		DcSettings dcSettings = null;
		settingsProgress = 0;
		dcSettings = new DcSettings();
		short deviceTyp = readDeviceTyp();
		// For non-matrix devices the steps below increment the counter 20 times: nine general
		// steps, six tank steps and five final steps.
		settingsMax = deviceTyp == TCUtils.DEVICE_TYPE_ALADIN_MATRIX ? 14 : 20;
		byte[] gasData;
		// A negative device type gives null right away, with progress still at 0.
		if( deviceTyp > -1 ) {
			dcSettings.setDcType((byte) deviceTyp);
			settingsProgress++;
			dcSettings.setPpO2MaxLimit((short) getReader().getPpO2MaxLimit());
			if(dcSettings.getPpO2MaxLimit() == -1) {
				return null;
			} else {
				Log.d(getClass().getName(), "readPpO2MaxLimit() " + dcSettings.getPpO2MaxLimit());
			}
			settingsProgress++;
			dcSettings.setSoftwareVersion(getReader().getSoftwareVersion());
			if(dcSettings.getSoftwareVersion() == -1) {
				return null;
			}
			settingsProgress++;
			dcSettings.setDeviceID(getReader().getIDNumber());
			if(dcSettings.getDeviceID() == -1L) {
				return null;
			} else {
				Log.d(getClass().getName(), "lv_ID " + dcSettings.getDeviceID());
			}						
			settingsProgress++;
			dcSettings.setMbLevel((byte) getReader().getMbLevel());
			if(dcSettings.getMbLevel() == -1) {
				return null;
			}			
			settingsProgress++;
			dcSettings.setFeatureSet(getReader().getFeatureSet());
			Log.d(getClass().getName(), "readFeatureSet() " + dcSettings.getFeatureSet());
			// An unreadable feature set is stored as 0 and does not stop the read.
			if(dcSettings.getFeatureSet() == -1L) {
				dcSettings.setFeatureSet(0L);
			}			
			settingsProgress++;
			dcSettings.setSettings1(getReader().getDiveSettings1());
			Log.d(getClass().getName(), "readDcSettings1() " + dcSettings.getSettings1());
			if(dcSettings.getSettings1() == -1L) {
				return null;
			}
			dcSettings.setConstClrSettings1(getReader().getConstClrSettings1());
			Log.d(getClass().getName(), "readConstClrSettings1() " + dcSettings.getConstClrSettings1());
			Log.d(getClass().getName(), "PMG const clr " + TCUtils.isFlagSet(dcSettings.getConstClrSettings1(), 1073741824L));
			if(dcSettings.getConstClrSettings1() == -1L) {
				return null;
			}
			settingsProgress++;
			dcSettings.setSettings2(getReader().getDiveSettings2());
			if(dcSettings.getSettings2() == -1L) {
				return null;
			} else {
				Log.d(getClass().getName(), "readDcSettings2() " + dcSettings.getSettings2());
			}			
			settingsProgress++;
			dcSettings.setSettings3(getReader().getDiveSettings3());
			if(dcSettings.getSettings3() == -1L) {
				return null;
			} else {
				Log.d(getClass().getName(), "readDcSettings3() " + dcSettings.getSettings3());
			}
			settingsProgress++;
			// device type 23 stores the gas data of all three gases in one record
			if(deviceTyp == TCUtils.DEVICE_TYPE_ALADIN_MATRIX){
				gasData = getReader().getGasData3Gases();
				// Bytes 0 to 5 hold three limits, 6 to 11 three user maxima and 12 to 14 three O2
				// mixes; each 16-bit value is built from a pair passed as (odd index, even index).
				Log.d(getClass().getName(), "PpO2MaxLimit 1 " + (int) (short) ByteUtils.BytesToU16(gasData[1], gasData[0]));
				Log.d(getClass().getName(), "PpO2MaxLimit 2 " + (int) (short) ByteUtils.BytesToU16(gasData[3], gasData[2]));
				Log.d(getClass().getName(), "PpO2MaxLimit 3 " + (int) (short) ByteUtils.BytesToU16(gasData[5], gasData[4]));
				Log.d(getClass().getName(), "PpO2MaxUser 1 " + (int) (short) ByteUtils.BytesToU16(gasData[7], gasData[6]));
				Log.d(getClass().getName(), "PpO2MaxUser 2 " + (int) (short) ByteUtils.BytesToU16(gasData[9], gasData[8]));
				Log.d(getClass().getName(), "PpO2MaxUser 3 " + (int) (short) ByteUtils.BytesToU16(gasData[11], gasData[10]));
				// Only the first gas's limit is kept, and it replaces the PpO2MaxLimit read
				// earlier.
				dcSettings.setPpO2MaxLimit((short) ByteUtils.BytesToU16(gasData[1], gasData[0]));
				dcSettings.setPpO2MaxT1((short)  ByteUtils.BytesToU16(gasData[7], gasData[6]));
				dcSettings.setPpO2MaxT2((short)  ByteUtils.BytesToU16(gasData[9], gasData[8]));
				dcSettings.setPpO2MaxT3((short)  ByteUtils.BytesToU16(gasData[11], gasData[10]));
				dcSettings.setO2MixT1(gasData[12]);
				dcSettings.setO2MixT2(gasData[13]);
				dcSettings.setO2MixT3(gasData[14]);
			} else {
				// Tanks 0, 1 and 2 are read the same way; in each record byte 0 is O2, byte 1 is
				// He, bytes 2 and 3 are the ppO2 minimum and bytes 4 and 5 the ppO2 maximum.
				byte tankNo = 0;
				gasData = getReader().getTankInfo(tankNo);
				Log.d(getClass().getName(), "getTank1Data() O2 " + gasData[0]);
				dcSettings.setO2MixT1(gasData[0]);
				dcSettings.setHeMixT1(gasData[1]);
				dcSettings.setPpO2MinT1((short) ByteUtils.BytesToU16(gasData[3], gasData[2]));
				dcSettings.setPpO2MaxT1((short) ByteUtils.BytesToU16(gasData[5], gasData[4]));
				// The O2 check comes after the whole record is copied, so a failed tank still
				// leaves its values in the DcSettings that gets discarded.
				if (dcSettings.getO2MixT1() == -1) {
					return null;
				}
				settingsProgress++;
				// A -1 pairing address is an error from the reader and ends the read with null.
				dcSettings.setPairingAddressT1(getReader().getPairingData(tankNo));
				if(dcSettings.getPairingAddressT1() == -1) {
					return null;
				}
				settingsProgress++;
				tankNo++;
				gasData = getReader().getTankInfo(tankNo);				
				Log.d(getClass().getName(), "getTank2Data() O2 " + gasData[0]);
				dcSettings.setO2MixT2(gasData[0]);
				dcSettings.setHeMixT2(gasData[1]);
				dcSettings.setPpO2MinT2((short) ByteUtils.BytesToU16(gasData[3], gasData[2]));
				dcSettings.setPpO2MaxT2((short) ByteUtils.BytesToU16(gasData[5], gasData[4]));
				if (dcSettings.getO2MixT2() == -1) {
					return null;
				}
				settingsProgress++;
				dcSettings.setPairingAddressT2(getReader().getPairingData(tankNo));
				if(dcSettings.getPairingAddressT2() == -1) {
					return null;
				}
				settingsProgress++;
				tankNo++;
				gasData = getReader().getTankInfo(tankNo);
				Log.d(getClass().getName(), "getTank3Data() O2 " + gasData[0]);
				dcSettings.setO2MixT3(gasData[0]);
				dcSettings.setHeMixT3(gasData[1]);
				dcSettings.setPpO2MinT3((short) ByteUtils.BytesToU16(gasData[3], gasData[2]));
				dcSettings.setPpO2MaxT3((short) ByteUtils.BytesToU16(gasData[5], gasData[4]));
				if (dcSettings.getO2MixT3() == -1) {
					return null;
				}
				settingsProgress++;
				dcSettings.setPairingAddressT3(getReader().getPairingData(tankNo));
				if(dcSettings.getPairingAddressT3() == -1) {
					return null;
				}
				settingsProgress++;
			}
			// The remaining steps are shared by both device paths.
			dcSettings.setTankReserve((short) getReader().getTankReserve());
			if (dcSettings.getTankReserve() == -1) {
				return null;
			}
			settingsProgress++;
			dcSettings.setBrightness((byte) getReader().getDisplayContrast());
			if (dcSettings.getBrightness() == -1) {
				return null;
			}
			settingsProgress++;
			dcSettings.setAmbientPressure(getReader().getAmbientPressure());
			Log.d(getClass().getName(), "getAmbientPressure() " + dcSettings.getAmbientPressure());	
			if(dcSettings.getAmbientPressure() == -1) {
				return null;
			}
			settingsProgress++;
			dcSettings.setTimeZoneOffset(getReader().getUtcOffset());
			Log.d(getClass().getName(), "readTimeZoneOffset() " + dcSettings.getTimeZoneOffset());
			if(dcSettings.getTimeZoneOffset() == -1) {
				return null;
			}		
			settingsProgress++;
			dcSettings.setInternTimeCounter(getReader().getInternTimeCounter());	
			Log.d(getClass().getName(), "readInternTimeCounter() " + dcSettings.getInternTimeCounter());
			if(dcSettings.getInternTimeCounter() == -1L) {
				return null;
			}
			settingsProgress++;
			reader = null;
			return dcSettings;
		}
		return null;
	}
	@Override
	public boolean writeDiveComputerSettings() throws UsbNotConnectedException {
		settingsProgress = 0;
		DcSettings settings = getDcSettings();
		// A matrix device increments the counter 8 times (five general steps and three final
		// ones); other devices also get three tank steps, for 11.
		settingsMax = settings.getDcType() == TCUtils.DEVICE_TYPE_ALADIN_MATRIX ? 8 : 11;
		Log.d(getClass().getName(), "writeMbLevel() " + settings.getMbLevel());
		if (!getReader().writeMbLevel(settings.getMbLevel())) {
			return false;
		}
		settingsProgress++;
		if (!getReader().writeDcSettings1(settings.getSettings1())) {
			return false;
		}
		Log.d(getClass().getName(), "writeDcSettings1() " + settings.getSettings1());
		settingsProgress++;
		if (!getReader().writeDcSettings3(settings.getSettings3())) {
			return false;
		}
		Log.d(getClass().getName(), "writeDcSettings3() " + settings.getSettings3());
		settingsProgress++;
		if (!getReader().writeTankReserve(settings.getTankReserve())) {
			return false;
		}
		Log.d(getClass().getName(), "writeTankReserve() " + settings.getTankReserve());
		settingsProgress++;
		Log.d(getClass().getName(), "writePpO2MaxLimit() " + settings.getPpO2MaxLimit());
		if (!getReader().writePpO2MaxLimit(settings.getPpO2MaxLimit())) {
			return false;
		}
		settingsProgress++;
		byte[] bytes;
		// A matrix device takes the three gases and the limit as one packed record; other devices
		// get one tank record per tank, numbered 0 to 2.
		if(settings.getDcType() == TCUtils.DEVICE_TYPE_ALADIN_MATRIX) {
			bytes = TCUtils.createGasData3Gases(
					dcSettings.getO2MixT1(), 
					dcSettings.getO2MixT2(), 
					dcSettings.getO2MixT3(), 
					(short) dcSettings.getPpO2MaxT1(), 
					(short) dcSettings.getPpO2MaxT2(), 
					(short) dcSettings.getPpO2MaxT3(), 
					(short) dcSettings.getPpO2MaxLimit());
			if (!getReader().writeGasData3Gases(bytes)) {
				return false;
			}
		} else {
			byte tankNo = 0;
			bytes = TCUtils.createTankInfoRecord(dcSettings.getO2MixT1(), dcSettings.getHeMixT1(), (short) dcSettings.getPpO2MinT1(), (short) dcSettings.getPpO2MaxT1());
			if (!getReader().writeTankInfo(bytes, tankNo)) {
				return false;
			} else {
				Log.d(getClass().getName(), "writeTankInfoRecord T1 " + dcSettings.getO2MixT1());
			}
			// After a pairing is deleted, the address is read back from the device so the stored
			// settings show its new value.
			if (getDcSettings().isDeletePairingT1()) {
				if(!getReader().deletePairingAddress(tankNo)) {
					return false;
				}
				dcSettings.setPairingAddressT1(getReader().getPairingData(tankNo));
			}
			settingsProgress++;
			tankNo++;
			bytes = TCUtils.createTankInfoRecord(dcSettings.getO2MixT2(), dcSettings.getHeMixT2(), (short) dcSettings.getPpO2MinT2(), (short) dcSettings.getPpO2MaxT2());
			if (!getReader().writeTankInfo(bytes, tankNo)) {
				return false;
			} else {
				Log.d(getClass().getName(), "writeTankInfoRecord T2 " + dcSettings.getO2MixT2());
			}
			if (getDcSettings().isDeletePairingT2()) {
				if(!getReader().deletePairingAddress(tankNo)) {
					return false;
				}
				dcSettings.setPairingAddressT2(getReader().getPairingData(tankNo));
				Log.d(getClass().getName(), "PairingAddressT1 " + dcSettings.getPairingAddressT1());
			}
			settingsProgress++;
			tankNo++;
			bytes = TCUtils.createTankInfoRecord(dcSettings.getO2MixT3(), dcSettings.getHeMixT3(), (short) dcSettings.getPpO2MinT3(), (short) dcSettings.getPpO2MaxT3());
			if (!getReader().writeTankInfo(bytes, tankNo)) {
				return false;
			}
			if (getDcSettings().isDeletePairingT3()) {
				if(!getReader().deletePairingAddress(tankNo)) {
					return false;
				}
				dcSettings.setPairingAddressT3(getReader().getPairingData(tankNo));
			}
			Log.d(getClass().getName(), "writeTankInfoRecord T3 " + dcSettings.getO2MixT3());
			settingsProgress++;
		}
		if (!getReader().writeDisplayContrast(getDcSettings().getBrightness())) {
			return false;
		} else {
			Log.d(getClass().getName(), "writeDisplayContrast() " + getDcSettings().getBrightness());
		}
		settingsProgress++;
		if (!getReader().writeUtcOffset(getDcSettings().getTimeZoneOffset())) {
			return false;
		} else {
			Log.d(getClass().getName(), "writeTimeZoneOffset() " + getDcSettings().getTimeZoneOffset());
		}
		settingsProgress++;
		if (!getReader().writeInternTimeCounter(getDcSettings().getInternTimeCounter())) {
			return false;
		} else {
			Log.d(getClass().getName(), "writeInternTimeCounter() " + getDcSettings().getInternTimeCounter());
		}
		settingsProgress++;
		reader = null;
		return true;
	}
	@Override
	public void writePersonalInfo(byte[] data) throws UsbNotConnectedException {
		Log.d(getClass().getName(), "writePersonalInfo data " + Utils.displayByteList(data));
		// The payload is logged through Utils.displayByteList before it is written.
		getReader().writePersonalInfo(data);
	}
	@Override
	public boolean writeWayPointEntry(byte[] data) throws UsbNotConnectedException {
		return getReader().writeWayPointEntry(data);
	}
	@Override
	public long getSizeInProgress() throws UsbNotConnectedException {
		return getReader().getSizeInProgress();
	}
	@Override
	public int getDcSettingsInProgress() {
		return settingsProgress;
	}
	@Override
	public int getDcSettingsMax() {
		return settingsMax;
	}
	@Override
	public void terminateDownload() throws UsbNotConnectedException {
		getReader().terminateDownload();
		readDeviceTypWaitUntilAvailable();
	}
	@Override
	public boolean isUnpairBleDeviceRequired() {
		AbstractConnectionBroadcastReceiver br = getBroadcastReceiverConnected();		
		if (!(br instanceof BleBroadcastReceiver) || ((BleBroadcastReceiver) br).getConnection() == null) {
			return false;
		}
		return ((BleBroadcastReceiver) br).getConnection().isUnpairDeviceRequired();
	}
	/**
	 * The volatile field is copied to a local once so the null check and the return see the same
	 * reader.
	 */
	public AladinReader getReader() throws UsbNotConnectedException {
		AladinReader current = reader;
		if (current == null)
			return new AladinReader(getDcConnection());
		else
			return current;
	}
	@Override
	public short readDeviceTypWaitUntilAvailable() throws UsbNotConnectedException {
		short deviceType = 0;
		// poll until one of the known device types is reported
		while (deviceType != TCUtils.DEVICE_TYPE_CHROMIS
				&& deviceType != TCUtils.DEVICE_TYPE_MERIDIAN
				&& deviceType != TCUtils.DEVICE_TYPE_MERIDIAN_2
				&& deviceType != TCUtils.DEVICE_TYPE_GALILEO_TMX
				&& deviceType != TCUtils.DEVICE_TYPE_ALADIN_MATRIX
				&& deviceType != TCUtils.DEVICE_TYPE_GALILEO_SPORT
				&& deviceType != TCUtils.DEVICE_TYPE_GALILEO_3
				&& deviceType != TCUtils.DEVICE_TYPE_A1
				&& deviceType != TCUtils.DEVICE_TYPE_A2
				&& deviceType != TCUtils.DEVICE_TYPE_HUDC) {
			deviceType = readDeviceTyp();
			Log.d(getClass().getName(), "wait until available... " + deviceType);
		}
		return deviceType;
	}
	@Override
	public short readDeviceTypWaitUntilAvailable(int retries) throws UsbNotConnectedException {
		short deviceType = 0;
		short retry = 0;
		while (deviceType != TCUtils.DEVICE_TYPE_CHROMIS
				&& deviceType != TCUtils.DEVICE_TYPE_MERIDIAN
				&& deviceType != TCUtils.DEVICE_TYPE_MERIDIAN_2
				&& deviceType != TCUtils.DEVICE_TYPE_GALILEO_TMX
				&& deviceType != TCUtils.DEVICE_TYPE_ALADIN_MATRIX
				&& deviceType != TCUtils.DEVICE_TYPE_GALILEO_SPORT
				&& deviceType != TCUtils.DEVICE_TYPE_GALILEO_3
				&& deviceType != TCUtils.DEVICE_TYPE_A1
				&& deviceType != TCUtils.DEVICE_TYPE_A2
				&& deviceType != TCUtils.DEVICE_TYPE_HUDC) {
			if (retry >= retries) {
				break;
			}
			deviceType = readDeviceTyp();
			Log.d(getClass().getName(), "wait until available... " + deviceType + " -> retry " + retry);
			retry++;
		}
		return deviceType;
	}

	/**
	 * Maps receiver actions to connect and disconnect callbacks and updates connectType
	 * afterwards, so during the listener's onConnect or onDisconnect the previous connect type is
	 * still in force; actions not listed are ignored.
	 */
	class OnConnectAdapter implements AbstractBroadcastReceiver.OnReceiveListener {

		private OnConnectListener listener;

		public OnConnectAdapter(OnConnectListener listener) {
			this.listener = listener;
		}

		@Override
		public void onReceive(AbstractBroadcastReceiver broadcast, String action) {
			Log.d(getClass().getName(), "onReceive " + action);
			switch (action) {
			case "ch.brivato.android.core.USB_PERMISSION":
			// A USB permission grant and a device attach both count as a USB connection.
			case UsbManager.ACTION_USB_DEVICE_ATTACHED:
				listener.onConnect();
				onConnectTypeChanged(CONNECT_TYPE_USB);
				break;
			case "ch.brivato.android.trak.com.bluetooth.ACTION_GATT_CONNECTED":
			case "ch.brivato.android.trak.com.bluetooth.ACTION_DEVICE_DISCOVERED":
				listener.onConnect();
				onConnectTypeChanged(CONNECT_TYPE_BLE);
				break;
			// A USB detach or a GATT disconnect resets the device name and closes both transports
			// through onConnectTypeChanged.
			case UsbManager.ACTION_USB_DEVICE_DETACHED:
			case "ch.brivato.android.trak.com.bluetooth.ACTION_GATT_DISCONNECTED":
				listener.onDisconnect();
				setBleDeviceName(TCUtils.NAME_NONE);
				onConnectTypeChanged(CONNECT_TYPE_NON);
				break;
			}
		}
		
	}
}
