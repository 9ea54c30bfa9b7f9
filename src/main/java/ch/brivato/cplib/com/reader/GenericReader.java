package ch.brivato.cplib.com.reader;

import android.os.Build;
import android.util.Log;

import ch.brivato.android.core.util.FileUtils;
import ch.brivato.cplib.Connection;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.util.DateUtils;
import ch.brivato.cplib.util.TCUtils;

import java.util.List;

public class GenericReader {

	protected Connection connection;
	
	/**
	 * creates a reader on the given connection
	 * 
	 * @param connection
	 */
	public GenericReader(final Connection connection) {
		this.connection = connection;
	}
	
	/**
	 * creates a reader on the given connection and sets its write delays
	 * 
	 * @param connection
	 */
	public GenericReader(final Connection connection, final int txDelay, final int txDelayMax) {
		// Delays are stored on the connection itself, so they also apply to every other user of
		// that connection.
		this.connection = connection;
		this.connection.setWriteDelay(txDelay);
		this.connection.setWriteDelayMax(txDelayMax);
	}

	/**
	 * request software version from dive computer
	 * 
	 * @return software version
	 */
	public byte getSoftwareVersion() {
		// Each getter sends one request and reads one reply; -1 signals that send returned 0 or
		// less.
		if (0 < this.connection.send(new byte[] { TCUtils.GET_SOFTWARE_VER })) {
			return this.connection.getValueByte();
		}
		return -1;
	}

	/**
	 * request hardware version from dive computer
	 * 
	 * @return hardware version
	 */
	public short getHardwareVersion() {
		if (0 < this.connection.send(new byte[] { TCUtils.GET_HARDWARE_VER })) {
			return this.connection.getValueShort();
		}
		return -1;
	}

	/**
	 * @return Feature Set
	 */
	public long getFeatureSet() {
		if (0 < this.connection.send(TCUtils.GET_FEATURE_SET)) {
			return this.connection.getValueLong();
		}
		return -1;
	}

	/**
	 * request Dive Properties (Setting 1) of logbook
	 * 
	 * @return Dive Properties (Setting 1)
	 */
	public long getDiveSettings1() {
		if (0 < this.connection.send(TCUtils.GET_DIVE_SETTINGS_1)) {
			return this.connection.getValueLong();
		}
		return -1;
	}

	/**
	 * request Dive Properties (Setting 2) of logbook
	 * 
	 * @return Dive Properties (Setting 2)
	 */
	public long getDiveSettings2() {
		if (0 < this.connection.send(TCUtils.GET_DIVE_SETTINGS_2)) {
			return this.connection.getValueLong();
		}
		return -1;
	}

	/**
	 * request Dive Properties (Setting 3) of logbook
	 * 
	 * @return Dive Properties (Setting 3)
	 */
	public long getDiveSettings3() {
		if (0 < this.connection.send(TCUtils.GET_DIVE_SETTINGS_3)) {
			return this.connection.getValueLong();
		}
		return -1;
	}

	/**
	 * request Constant Person Data (Const CI Setting 1) of logbook
	 * 
	 * @return Constant Person Data (Const CI Setting 1)
	 */
	public long getConstClrSettings1() {
		if (0 < this.connection.send(TCUtils.GET_CONSTCLR_SET1)) {
			return this.connection.getValueLong();
		}
		return -1;
	}

	/**
	 * request Constant Person Data (Const CI Setting 2) of logbook
	 * 
	 * @return Constant Person Data (Const CI Setting 2)
	 */
	public long getConstClrSettings2() {
		if (0 < this.connection.send(TCUtils.GET_CONSTCLR_SET2)) {
			return this.connection.getValueLong();
		}
		return -1;
	}

	public long getConstClrSettings3() {
		if (0 < this.connection.send(TCUtils.GET_CONSTCLR_SET3)) {
			return this.connection.getValueLong();
		}
		return -1;
	}

	/**
	 * request Constant CI Setting 3 of logbook
	 * 
	 * @return Constant CI Setting 3
	 */
	public long getConstSetSettings3() {
		if (0 < this.connection.send(TCUtils.GET_CONSTSET_SET3)) {
			return this.connection.getValueLong();
		}
		return -1;
	}

	/**
	 * request Galileo type from dive computer
	 * 
	 * @return Galileo type
	 */
	public short getGalileoType() {
		if (0 < this.connection.send(TCUtils.GET_GALILEO_TYPE)) {
			return this.connection.getValueShort();
		}
		return -1;
	}

	/**
	 * request current ambient pressure from dive computer
	 * 
	 * @return current ambient pressure
	 */
	public int getAmbientPressure() {
		if (0 < this.connection.send(TCUtils.GET_AMBIENT_PRESSURE_BAR)) {
			return this.connection.getValueInt();
		}
		return -1;
	}

	/**
	 * request serial number from dive computer
	 * 
	 * @return serial number
	 */
	public long getIDNumber() {
		if (0 < this.connection.send(new byte[] { TCUtils.GET_ID_NUMBER })) {
			return this.connection.getValueLong();
		}
		return -1;
	}

	/**
	 * request DcTyp from dive computer
	 * 
	 * @return DcTyp
	 */
	public short getDeviceTyp() {
		if (0 < this.connection.send(new byte[] { TCUtils.GET_DEVICE_TYPE })) {
			// Keeps polling for up to 300 ms until a positive value arrives; otherwise returns the
			// last value read, which is 0 or negative.
			short dcType = -1;
			// poll for the answer for up to 300 ms
			final long timeOut = System.currentTimeMillis() + 300L;
			while (timeOut > System.currentTimeMillis()) {
				dcType = this.connection.getValueShort();
				if (dcType > 0) {
					Log.d(getClass().getName(), "this.dcType " + dcType);
					return dcType;
				} else {
					Log.d(getClass().getName(), "this.dcType no data...");
				}
			}
			return dcType;
		}
		return -1;
	}

	/**
	 * request mb level from dive computer
	 * 
	 * @return short mb level
	 */
	public short getMbLevel() {
		if (0 < this.connection.send(new byte[] { TCUtils.GET_MBLEVEL })) {
			return this.connection.getValueShort();
		}
		return -1;
	}

	/**
	 * request current battery voltage
	 * 
	 * @return voltage
	 */
	public int getBattery() {
		if (0 < this.connection.send(new byte[] { TCUtils.GET_BATTERY })) {
			return this.connection.getValueInt();
		}
		return -1;
	}
	
	/**
	 * request display contrast
	 * 
	 * @return display contrast
	 */
	public short getDisplayContrast() {
		if (0 < this.connection.send(TCUtils.GET_DISPLAY_CONTRAST)) {
			return this.connection.getValueShort();
		}
		return -1;
	}

	/**
	 * request T1 mix from dive computer
	 */
	public byte getO2MixT1() {
		if (0 < this.connection.send(new byte[] { TCUtils.GET_O2_MIXTURE_TANK1 })) {
			return this.connection.getValueByte();
		}
		return -1;
	}

	/**
	 * request T2 mix from dive computer
	 */
	public short getO2MixT2() {
		if (0 < this.connection.send(new byte[] { TCUtils.GET_O2_MIXTURE_TANK2 })) {
			return this.connection.getValueShort();
		}
		return -1;
	}

	/**
	 * request T3 mix from dive computer
	 */
	public short getO2MixT3() {
		if (0 < this.connection.send(new byte[] { TCUtils.GET_O2_MIXTURE_TANKD })) {
			return this.connection.getValueShort();
		}
		return -1;
	}

	/**
	 * request multi tank info data
	 * 
	 * @param transmitterNumber
	 */
	public byte[] getTankInfo(final byte transmitterNumber) {
		// On failure the caller gets six zero bytes, never null.
		byte[] tankInfo = new byte[6];
		if (0 < this.connection.send(TCUtils.getFullCommand(TCUtils.GET_MULTI_TANK_INFO, transmitterNumber))) {
			tankInfo = this.connection.getValue6Bytes();
		}
		return tankInfo;
	}

	/**
	 * request multi tank pairing BLE address
	 * 
	 * @param transmitterNumber
	 */
	public int getPairingData(final byte transmitterNumber) {
		// Transmitter number plus 32 is cast to byte, so transmitter 1 gives 33;
		// deletePairingAddress uses the same offset and both must stay in step.
		final byte key = (byte) (transmitterNumber + 32);
		if (0 < this.connection.send(TCUtils.getFullCommand(TCUtils.GET_MULTI_TANK_PAIRING, key))) {
			return this.connection.getValueInt();
		}
		return -1;
	}

	/**
	 * 
	 * @return byte array
	 */
	public byte[] getGasData3Gases() {
		// On failure the caller gets sixteen zero bytes, never null.
		byte gasBytes[] = new byte[16];
		if (0 < this.connection.send(TCUtils.GET_GAS_DATA_1_2_D)) {
			gasBytes = this.connection.getValue16Bytes();
		}
		return gasBytes;
	}

	public int getPpO2MaxLimit() {
		if (0 < this.connection.send(new byte[] { TCUtils.GET_MAXIMUM_PPO2_TANK_LIMIT })) {
			return this.connection.getValueInt();
		}
		return -1;
	}

	public int getTankReserve() {
		if (0 < this.connection.send(new byte[] { TCUtils.GET_TANK_RESERVE_PRESSURE })) {
			return this.connection.getValueInt();
		}
		return -1;
	}

	public int getTankHalf() {
		if (0 < this.connection.send(new byte[] { TCUtils.GET_TANK_WARNING_PRESSURE })) {
			return this.connection.getValueInt();
		}
		return -1;
	}

	/**
	 * request number of dives on dive computer
	 * 
	 * @return number of dives
	 */
	public int getNumberOfDives() {
		if (0 < this.connection.send(new byte[] { TCUtils.GET_TOTAL_NUMBER_OF_DIVES })) {
			return this.connection.getValueInt();
		}
		return -1;
	}

	/**
	 * @return total dive time
	 */
	public long getTotalDiveTime() {
		if (0 < this.connection.send(new byte[] { TCUtils.GET_TOTAL_DIVE_TIME })) {
			return this.connection.getValueLong();
		}
		return -1;
	}

	/**
	 * request page size of oldest dive
	 * 
	 * @param timeout
	 * @return page size
	 */
	public long getDiveDataLength(final long timeout) {
		// The caller's timeout is passed with 10000 to build the request; the same pair is used
		// for the transfer request in getDiveData.
		if (0 < this.connection.send(TCUtils.getFullCommand(TCUtils.READ_DIVE_DATA_LENGTH, timeout, 10000L))) {
			return this.connection.getValueLong();
		}
		return -1;
	}

	/**
	 * request internal time counter on dive computer
	 * 
	 * @return time counter
	 */
	public long getInternTimeCounter() {
		long timeCounter = -1;
		if (0 < this.connection.send(new byte[] { TCUtils.GET_INTERN_TIME_COUNTER })) {
			timeCounter = this.connection.getValueLong();
		}
		return timeCounter;
	}

	/**
	 * request utc offset of dive computer
	 * 
	 * @return utc offset
	 */
	public int getUtcOffset() {
		int utcOffset = -1;
		if (0 < this.connection.send(TCUtils.GET_UTC_OFFSET)) {
			// Read as a signed 16-bit value, so negative offsets are kept; -1 is also returned
			// when the request is not sent.
			utcOffset = this.connection.getValueS16();
		}
		return utcOffset;
	}

	/**
	 * transfer dive data
	 * 
	 * @param timeout
	 * @return List<Dive>
	 */
	public List<Dive> getDiveData(final long timeout) {
		// The time counter is read first and its send result is not checked, so the offset is
		// taken right after the counter is sampled.
		this.connection.send(new byte[] { TCUtils.GET_INTERN_TIME_COUNTER });
		final long lv_timecounter = this.connection.getValueLong();
		Log.d(getClass().getName(), "lv_timecounter " + lv_timecounter);
		// Offset maps device counter to host time in half seconds; host 1000 with counter 400
		// gives 600, added back when dives are decoded.
		final long lv_timeoffset = DateUtils.getSystemTimeToHalfSecondsSince(System.currentTimeMillis()) - lv_timecounter;
		Log.d(getClass().getName(), "lv_timeoffset " + lv_timeoffset);

		final long lv_ID = getIDNumber();
		Log.d(getClass().getName(), "lv_ID " + lv_ID);

		// Cast narrows the short to a byte; -1 from a failed request also becomes -1 here and is
		// passed on to the dive parser.
		final byte lv_devicetype = (byte) getDeviceTyp();
		Log.d(getClass().getName(), "lv_devicetype " + lv_devicetype);

		final long timeRequiredDive = timeout;

		final long diveDataLength = getDiveDataLength(timeout);
		Log.d(getClass().getName(), "timeRequiredDive " + timeRequiredDive);
		Log.d(getClass().getName(), "getDiveDataLength " + diveDataLength);
		// Returns null, not an empty list, when no dive length is reported or the transfer request
		// is not sent.
		if (0 < diveDataLength) {
			// The packet size is put back to the default before the bulk transfer starts; older
			// platforms skip this step.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				setMtuPacketSizeDefault();
			}
			if (0 < this.connection.send(TCUtils.getFullCommand(TCUtils.READ_DIVE_DATA, timeout, 10000L))) {
				return this.connection.getValueDives(diveDataLength, lv_devicetype, lv_ID, lv_timeoffset);
			}
		}
		return null;
	}

	/**
	 * 500ms Beep
	 */
	public void setBeep500msec() {
		this.connection.send(new byte[] { TCUtils.SET_BUZZER_ON_500MILLI });
	}

	/**
	 * send way point entries to dive computer
	 * 
	 * @param waypointBytes
	 * @return boolean
	 */
	public boolean writeWayPointEntry(final byte[] waypointBytes) {
		return 0 < this.connection.send(TCUtils.getFull2BytesCommandData(TCUtils.SET_WAYPOINT, waypointBytes));

	}

	/**
	 * Send personal info to dive computer
	 * 
	 * @param personalBytes
	 * @return success true or false
	 */
	public boolean writePersonalInfo(final byte[] personalBytes) {
		return 0 < this.connection.send(TCUtils.getFull2BytesCommandData(TCUtils.SET_OWNERINFO, personalBytes));
	}

	/**
	 * send mb level to dive computer
	 * 
	 * @return commit success
	 */
	public boolean writeMbLevel(final byte mbLevel) {
		return 0 < this.connection.send(TCUtils.getFullCommandS16(TCUtils.SET_MBLEVEL, mbLevel));
	}
	
	/**
	 * set display contrast
	 * 
	 * @param displayContrast double byte
	 * @return success true or false
	 */
	public boolean writeDisplayContrast(final byte displayContrast) {
		return 0 < this.connection.send(TCUtils.getFull2BytesCommandU32(TCUtils.SET_DISPLAY_CONTRAST, displayContrast));
	}

	/**
	 * send mix T1 to dive computer
	 * 
	 * @param o2MixT1
	 * @return commit success
	 */
	public boolean writeO2MixT1(final byte o2MixT1) {
		return 0 < this.connection.send(TCUtils.getFullCommandS16(TCUtils.SET_O2_MIXTURE_TANK1, o2MixT1));
	}

	/**
	 * send multi tank info data
	 * 
	 * @param tankInfo
	 * @param transmitterNumber
	 * @return success true or false
	 */
	public boolean writeTankInfo(final byte[] tankInfo, final byte transmitterNumber) {
		boolean success = false;
		// Returns true only when send reports more than zero.
		if (0 < this.connection.send(TCUtils.getFull2BytesCommandFlagData(TCUtils.SET_MULTI_TANK_INFO, transmitterNumber,
				tankInfo))) {
			success = true;
		}
		if (!success) {
			return false;
		}
		return success;
	}

	public boolean writeGasData3Gases(final byte[] gasData3G) {
		boolean success = false;
		if (0 < this.connection.send(TCUtils.getFullCommand(TCUtils.SET_GAS_DATA_1_2_D, gasData3G))) {
			success = true;
		}
		if (!success) {
			return false;
		}
		return success;
	}

	public boolean writePpO2MaxLimit(final int ppO2MaxLimit) {
		return 0 < this.connection.send(TCUtils.getFullCommandU16(TCUtils.SET_MAXIMUM_PPO2_TANK_LIMIT, ppO2MaxLimit));
	}

	public boolean deletePairingAddress(final byte transmitterNumber) {
		final byte key = (byte) (transmitterNumber + 32);
		// Two zero bytes are written under the pairing key to clear the stored address.
		final byte address[] = { (byte) 0x00, (byte) 0x00 };
		return 0 < this.connection.send(TCUtils.getFull2BytesCommandFlagData(TCUtils.SET_MULTI_TANK_INFO, key, address));

	}

	public boolean writeTankReserve(final long tankReserve) {
		return 0 < this.connection.send(TCUtils.getFullCommandU32(TCUtils.SET_TANK_RESERVE_PRESSURE, tankReserve));
	}

	public boolean writeInternTimeCounter(final long internalTimeCounter) {
		return 0 < this.connection.send(TCUtils.getFullCommandU32(TCUtils.SET_INTERN_TIME_COUNTER, internalTimeCounter));
	}

	public boolean writeUtcOffset(final int utcOffset) {
		return 0 < this.connection.send(TCUtils.getFull2BytesCommandS16(TCUtils.SET_UTC_OFFSET, utcOffset));
	}

	public boolean writeHalfTankWarning(final long warningLevel) {
		return 0 < this.connection.send(TCUtils.getFullCommandU32(TCUtils.SET_TANK_WARNING_PRESSURE, warningLevel));
	}

	public boolean writeDcSettings1(final long dcSettings1) {
		return 0 < this.connection.send(TCUtils.getFull2BytesCommandU32(TCUtils.SET_DIVE_SETTINGS_1, dcSettings1));
	}

	/**
	 * dc settings 2
	 * 
	 * @param dcSettings2
	 * @return
	 */
	public boolean writeDcSettings2(final long dcSettings2) {
		return 0 < this.connection.send(TCUtils.getFull2BytesCommandU32(TCUtils.SET_DIVE_SETTINGS_2, dcSettings2));
	}

	/**
	 * dc settings 3
	 * 
	 * @param dcSettings3
	 * @return
	 */
	public boolean writeDcSettings3(final long dcSettings3) {
		return 0 < this.connection.send(TCUtils.getFull2BytesCommandU32(TCUtils.SET_DIVE_SETTINGS_3, dcSettings3));
	}

	public boolean writePicture(final byte[] rawPictureBytes, final String filename, final byte fileTyp) {

		Log.i(getClass().getName(), "rawPictureBytes " + rawPictureBytes.length);
		// Name bytes are built before the header because the header carries their length.
		final byte filenameBytes[] = FileUtils.filenameToUtf8ByteArray(filename, fileTyp == FileUtils.FILE_PICTURE_USER.byteValue());

		final byte fileheader[] = FileUtils.createPictureFileHeader(rawPictureBytes, fileTyp, filenameBytes.length);
		// Header, then name, then body, with a 250 ms pause after each of the first two; any
		// failed step stops the upload and returns false.
		if (!writeFileHeader(fileheader)) {
			return false;
		}
		try {
			Thread.sleep(250L);
		} catch (final InterruptedException e1) {
			e1.printStackTrace();
		}
		if (!writeFileName(filenameBytes)) {
			return false;
		}
		try {
			Thread.sleep(250L);
		} catch (final InterruptedException e1) {
			e1.printStackTrace();
		}
		// Chunk delays are the ones currently set on the connection.
		if (!writeFileLarge(rawPictureBytes, getWriteDelay(), getWriteDelayMax())) {
			return false;
		}

		return true;
	}

	/**
	 * write firmware binary to dive computer
	 * 
	 * @param firmwareBytes
	 * @param filenameSoftware
	 * @return result as boolean
	 */
	public boolean writeFirmware(final byte[] firmwareBytes, final String filenameSoftware) {

		Log.i(getClass().getName(), "firmwareBytes " + firmwareBytes.length);
		final byte fileheader[] = new byte[40];

		// Throws when firmwareBytes holds fewer than 32 bytes; those 32 bytes form the start of
		// the 40-byte header.
		for (int i = 0; i < 32; i++) {
			fileheader[i] = firmwareBytes[i];
		}
		final byte filenameSoftwareBytes[] = FileUtils.filenameSoftwareToUtf8ByteArray(filenameSoftware);
		// Size covers the whole image, the 32 header bytes included, although only the rest is
		// sent as the body.
		final byte sizePlusFilenameSize[] = FileUtils.getBinarySizePlusFilenameSize(firmwareBytes.length,
				filenameSoftwareBytes.length);
		// sizePlusFilenameSize must fit in the remaining 8 header bytes, or this loop overruns the
		// array.
		for (int i = 0; i < sizePlusFilenameSize.length; i++) {
			fileheader[32 + i] = sizePlusFilenameSize[i];
		}
		if (!writeFileHeader(fileheader)) {
			return false;
		}
		try {
			// Longer pause after the firmware header than after the file name; an interrupt skips
			// the rest of the wait and the upload continues.
			Thread.sleep(400L);
		} catch (final InterruptedException e1) {
			e1.printStackTrace();
		}
		if (!writeFileName(filenameSoftwareBytes)) {
			return false;
		}
		try {
			Thread.sleep(250L);
		} catch (final InterruptedException e1) {
			e1.printStackTrace();
		}
		// Body starts after the 32 bytes already sent in the header; an image of exactly 32 bytes
		// sends an empty body.
		final byte[] firmwareBytes2 = new byte[firmwareBytes.length - 32];
		System.arraycopy(firmwareBytes, 32, firmwareBytes2, 0, firmwareBytes2.length);
		if (!writeFileLarge(firmwareBytes2, getWriteDelay(), getWriteDelayMax())) {
			return false;
		}
		return true;
	}

	/**
	 * send file to dive computer
	 * 
	 * @param key
	 * @param data
	 * @return commit success
	 */
	public boolean writeFile(final byte key, final byte[] data) {
		return 0 < this.connection.send(TCUtils.getFull2BytesCommandFlagData(TCUtils.WRITE_FILE, key, data));
	}

	/**
	 * send file name to dive computer
	 * 
	 * @param filename
	 * @return commit success
	 */
	public boolean writeFileName(final byte[] filename) {
		boolean success = false;
		if (0 < this.connection.send(TCUtils.getFull2BytesCommandFlagData(TCUtils.WRITE_FILE, TCUtils.WRD_FLAG_FILENAME,
				filename))) {
			success = true;
		}
		return success;
	}

	/**
	 * send file header to dive computer
	 * 
	 * @param fileheader
	 * @return commit success
	 */
	public boolean writeFileHeader(final byte[] fileheader) {
		// Flag 0 marks the header part of a file write; writeFileName uses flag 3 on the same
		// command.
		return 0 < this.connection.send(TCUtils.getFull2BytesCommandFlagData(TCUtils.WRITE_FILE, TCUtils.WRD_FLAG_HEADER, fileheader));
	}

	/**
	 * send file body to dive computer
	 * 
	 * @param data
	 * @return commit success
	 */
	public boolean writeFileLarge(final byte[] data, final int writeDelay, final int writeDelayMax) {
		// Body is sent in chunks by the connection using the given delays; true only when
		// sendLarge reports more than zero.
		return 0 < this.connection.sendLarge(data, writeDelay, writeDelayMax);
	}

	/**
	 * set MTU packet size to max. = 256 byte
	 */
	public void setMtuPacketSizeMax() {
		maximizeConnectionPacketSize();
		// Device is told of the change only when the connection reports exactly 256; any other
		// value skips the notification silently.
		if (this.connection.getTransDevice().getMtuValue() == TCUtils.BLE_MTU_SIZE_MAX_PANASONIC1700CHIP) {
			notifyBleDeviceMtuChanged();
		}
	}

	/**
	 * set MTU packet size to default = 23 byte
	 */
	public void setMtuPacketSizeDefault() {
		initializeConnectionPacketSize();
		// Notification is sent only when the connection reports exactly 23.
		if (this.connection.getTransDevice().getMtuValue() == TCUtils.BLE_MTU_SIZE_INITIAL) {
			notifyBleDeviceMtuChanged();
		}
	}

	/**
	 * set MTU max. packet size and wait for confirmation
	 */
	private void maximizeConnectionPacketSize() {
		int delay = 0;
		// Up to 20 tries 100 ms apart, about 2 s; if the change is already confirmed, no request
		// is sent at all.
		while (!this.connection.getTransDevice().isMtuChangeConfirmed() && delay < 20) {
			this.connection.maximizeMtuSize();
			delay++;
			try {
				Thread.sleep(100);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.d(getClass().getName(), "Wait for MTU change confirmation " + delay * 100 + "ms");
	}

	/**
	 * set MTU default packet size and wait for confirmation
	 */
	private void initializeConnectionPacketSize() {
		int delay = 0;
		// Same 20 tries at 100 ms as maximizeConnectionPacketSize, but asking for the default
		// size.
		while (!this.connection.getTransDevice().isMtuChangeConfirmed() && delay < 20) {
			this.connection.initializeMtuSize();
			delay++;
			try {
				Thread.sleep(100);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.d(getClass().getName(), "Wait for MTU change confirmation " + delay * 100 + "ms");
	}

	/**
	 * notify new BLE packet size
	 */
	private void notifyBleDeviceMtuChanged() {
		// Send result is ignored; the log line appears whether or not the notification went out.
		this.connection.send(TCUtils.SET_MTU_CHANGE_NOTIFICATION);
		Log.i(getClass().getName(), "mtuChanged notified");
	}

	public int getWriteDelay() {
		return this.connection.getWriteDelay();
	}

	/**
	 * Changes the connection shared by every reader built on it.
	 */
	public void setWriteDelay(final int writeDelay) {
		this.connection.setWriteDelay(writeDelay);
	}

	public int getWriteDelayMax() {
		return this.connection.getWriteDelayMax();
	}

	public void setWriteDelayMax(final int writeDelayMax) {
		this.connection.setWriteDelayMax(writeDelayMax);
	}

	public long getSizeInProgress() {
		return this.connection.getTransDevice().getSizeInProgress();
	}

	public void terminateDownload() {
		this.connection.getTransDevice().terminateDownload();
	}
}
