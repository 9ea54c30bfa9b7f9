/*
 * Turns buffers of exported dive-log records into Dive objects. readTTCE walks a document preamble
 * (class name, description, dive offset, five string tables, entry count), then for each log entry
 * reads a class index, a device byte and a subtype word before calling parseDive. parseDive copies
 * the fixed-layout record fields into this instance's per-field byte arrays, reads the profile
 * bytes and the text sections (site, tanks, suit, weather, buddies, equipment, notes, markers),
 * then rebuilds a device-specific binary header from those fields. That header and the profile are
 * joined, the total size is patched in, and the result is handed to DiveFactory. Every read goes
 * through shared scratch buffers and the single inBuffer stream, so calls must consume bytes in
 * exactly the file's order.
 */
package ch.brivato.cplib.com.ttce;

import android.util.Log;

import ch.brivato.cplib.divereaders.DiveFactory;
import ch.brivato.cplib.intf.MasterDataService;
import ch.brivato.cplib.persistence.entities.Equipment;
import ch.brivato.cplib.persistence.entities.Partner;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.Location;
import ch.brivato.cplib.persistence.entity.Person;
import ch.brivato.cplib.persistence.entity.Site;
import ch.brivato.cplib.util.ByteUtils;
import ch.brivato.cplib.util.DateUtils;
import ch.brivato.cplib.util.TCUtils;
import ch.brivato.cplib.util.UnitUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Observable;

/**
 * One instance parses sequentially: per-dive fields are overwritten for each log entry, so after
 * readTTCE returns, the getters reflect the last entry parsed.
 */
public class TTCEReader extends Observable {

	/**
	 * Scratch buffers filled by the readN methods and overwritten on every call; any value needed
	 * later must be copied out, which is why the array setters clone their argument.
	 */
	protected byte digitBuffer8;
	protected byte[] digitBuffer16 = new byte[2];
	protected byte[] digitBuffer24 = new byte[3];
	protected byte[] digitBuffer32 = new byte[4];
	protected byte[] digitBuffer64 = new byte[8];

	/**
	 * Records the width of the last fixed-size read; nothing else in this class reads it.
	 */
	protected int bytesInBuffer = 0;
	protected int logEntries = 0;
	protected byte device;
	protected long deviceID;

	/**
	 * File-level value read once in the readTTCE preamble and reused for every dive as the largest
	 * dive number passed to DiveFactory.
	 */
	protected byte[] diveOffset = new byte[4];
    protected byte[] suitWeight = new byte[4];
	protected byte[] visibility = new byte[2];
	/**
	 * Zero-filled padding written into some rebuilt headers to keep later fields at fixed
	 * positions.
	 */
	protected byte[] placeHolderU16 = new byte[] { 0x00, 0x00 };
	protected byte[] placeHolderU32 = new byte[] { 0x00, 0x00, 0x00, 0x00 };
	protected byte placeHolderU8 = 0x00;
	/**
	 * The four literal bytes in reversed order; every header builder writes this first, so the
	 * size field always starts at offset 4.
	 */
	protected byte[] startflag = ByteUtils.reverse(new byte[] { 0x5A, 0x5A, (byte) 0xA5, (byte) 0xA5 });
	protected byte[] size = new byte[4];
	/**
	 * Filled from the record by parseDive and written right after the size field in every header.
	 */
	private byte[] immersion = new byte[4];
	protected byte[] prevDive = new byte[4];
	protected byte[] warnings = new byte[2];
	protected byte mbLevel;
	protected byte[] maxDepth = new byte[2];
	protected byte[] diveTime = new byte[2];
	protected byte[] minTemp = new byte[2];
	protected byte[] o2Mix = new byte[2];
	protected byte[] interval = new byte[2];
	protected byte[] cnsO2After = new byte[2];
	protected byte[] altitudeClass = new byte[2];
	protected byte[] ppO2Limit = new byte[2];
	protected byte[] depthLimit = new byte[2];
	protected byte[] decoTemp = new byte[2];
	protected byte[] desatBefore = new byte[2];
	protected byte[] noFlyBefore = new byte[2];
	protected byte[] variable_1 = new byte[2];
	protected byte[] variable_2 = new byte[2];
	protected byte[] variable_3 = new byte[2];
	protected byte[] diveSettings = new byte[4];
	protected byte[] variable_4 = new byte[4];
	protected byte[] variable_5 = new byte[4];
	protected byte[] variable_6 = new byte[4];
	protected byte[] variable_7 = new byte[4];
	protected byte[] variable_8 = new byte[4];
	protected byte[] variable_9 = new byte[4];
	protected byte[] variable_10 = new byte[4];
	protected byte[] variable_11 = new byte[4];
	protected byte[] variable_12 = new byte[4];
	protected byte[] variable_13 = new byte[4];
	protected byte[] tankStartPressure = new byte[2];
	protected byte[] tankEndPressure = new byte[2];
	protected byte[] tankWarning = new byte[2];
	protected byte[] tankReserve = new byte[2];
	protected byte[] workSensitivity = new byte[2];
	protected byte[] ppO2UserLimit = new byte[2];
	protected byte[] pairingAddress = new byte[2];
	protected byte[] ppO2Limit2 = new byte[2];
	protected byte[] ppO2Limit3 = new byte[2];
	protected byte[] ppO2UserLimit2 = new byte[2];
	protected byte[] ppO2UserLimit3 = new byte[2];
	protected byte[] pairingAddress2 = new byte[2];
	protected byte[] pairingAddress3 = new byte[2];
	protected byte[] airTemp = new byte[2];
	protected byte safetyStopTimer;
	protected byte softwareVersion;
	protected byte repetitiveNo;
	protected byte batteryQuality;
	protected byte ascentSpeed;
	protected byte[] featureSet = new byte[4];
	protected byte[] avgDepth = new byte[2];
	protected byte[] maxTemp = new byte[2];
	protected byte[] o2Mix2 = new byte[2];
	protected byte[] o2Mix3 = new byte[2];
	protected byte[] smartSubType = new byte[4];
	protected byte finalMBLevel;
	protected byte altitudeClass2;
	protected byte avgHeartRate;
	protected byte maxHeartRate;
	protected byte minHeartRate;
	protected byte[] tankStartPressure2 = new byte[2];
	protected byte[] tankStartPressure3 = new byte[2];
	protected byte[] tankEndPressure2 = new byte[2];
	protected byte[] tankEndPressure3 = new byte[2];
	protected byte setMaxHeartRate;
	protected byte baseHeartRate;
	protected byte[] diveTimeLimit = new byte[2];
	protected byte[] diveSettings2 = new byte[4];
	protected byte[] warnings2 = new byte[2];
	protected byte[] otus = new byte[2];
	protected byte[] diveSettings3 = new byte[4];
	protected byte utcDifference;
	/**
	 * The stream all reads consume; readTTCEs repoints it at each buffered record before parsing
	 * it.
	 */
	ByteArrayInputStream inBuffer;
	/**
	 * One slot per expected buffer, filled by add; readTTCEs visits slots in index order.
	 */
	ByteArrayInputStream[] diveBuffer;
	List<Partner> buddies;
	Person person;

	MasterDataService masterDataService;
	protected Site site;
	/**
	 * Rebuilt per dive: three types and three volumes are read at separate points in parseDive and
	 * appended in order.
	 */
	List<String> tankType;
	List<Integer> tankVolume;
	protected Equipment equipment;
	protected String suitName;
	/**
	 * Overwritten by each weather table entry in readTTCE and again per dive in parseDive, so only
	 * the latest assignment survives.
	 */
	protected String weather;

	protected String notes;

	/**
	 * Sets up the multi-buffer path: call add for every slot, then readTTCEs. This constructor
	 * leaves inBuffer, masterDataService and person unset, and they are passed as they stand to
	 * DiveFactory.
	 */
	public TTCEReader(int numberOfDives) {
		diveBuffer = new ByteArrayInputStream[numberOfDives];
	}

	/**
	 * Sets up the single-buffer path used by calling readTTCE directly on the wrapped bytes.
	 */
	public TTCEReader(byte[] inBuffer,
			MasterDataService masterDataService,
			Person person) {
		this.inBuffer = new ByteArrayInputStream(inBuffer);
		this.masterDataService = masterDataService;
		this.person = person;
	}

	/**
	 * pos must be in range 0 to numberOfDives - 1; a second add at the same pos replaces the
	 * earlier buffer.
	 */
	public void add(byte[] packet, int pos) {
		diveBuffer[pos] = new ByteArrayInputStream(packet);
	}

	/**
	 * Parses each stored buffer in turn and merges the results; a buffer whose readTTCE returns
	 * null adds nothing. Every slot must be filled by add first, because inBuffer.available() is
	 * called on each slot's stream.
	 */
	public List<Dive> readTTCEs() {
		List<Dive> dives = new ArrayList<Dive>();
		for (int i = 0; i < diveBuffer.length; i++) {
			// Switching the shared stream here is what lets readTTCE and parseDive work unchanged
			// on each buffer.
			inBuffer = diveBuffer[i];
			List<Dive> div = readTTCE();
			if (div != null) {
				dives.addAll(div);
			}

		}
		return dives;
	}

	/**
	 * Delegates to readTTCEs, so it needs the buffers supplied through add.
	 */
	public List<Dive> getDivesFromFile() {
		return readTTCEs();
	}

	/**
	 * Reads one document: preamble, string tables, then one log entry per counted record. Returns
	 * the supported dives, an empty list when there are no entries, or null when the visibility
	 * table count exceeds 100.
	 */
	public List<Dive> readTTCE() {

		Log.d(this.getClass().getName(), "start reading the TTCE file");
		Log.d(this.getClass().getName(), "bytes in buf: " + inBuffer.available());


		// Document version, only logged.
		read16();
		Log.d(this.getClass().getName(), "doc version: " + ByteUtils.ByteToU16(digitBuffer16));

		read16();
		int docClassNameSize = ByteUtils.ByteToU16(digitBuffer16);
		Log.d(this.getClass().getName(), "doc class name size: " + ByteUtils.ByteToU16(digitBuffer16));

		// The class name is consumed one byte per character and only logged; a size of zero reads
		// nothing.
		if (docClassNameSize > 0) {
			for (int j = 0; j < docClassNameSize; j++) {
				read8();
				Log.d(this.getClass().getName(), "cname " + j + ": " + Character.toString((char) digitBuffer8));
			}
		}

		Log.d(this.getClass().getName(), "description string: " + parseString());

		// Kept through setdiveOffset because parseDive later reads it as the largest dive number
		// in the logbook.
		read32();
		Log.d(this.getClass().getName(), "diveOffset: " + ByteUtils.ByteToU32(digitBuffer32));
		setdiveOffset(digitBuffer32);

		// Eight 4-byte words (32 bytes) are skipped unread before the string tables start.
		inBuffer.skip(4);

		inBuffer.skip(4);

		inBuffer.skip(4);

		inBuffer.skip(4);

		inBuffer.skip(4);

		inBuffer.skip(4);

		inBuffer.skip(4);

		inBuffer.skip(4);

		// Each of the five tables is a 16-bit count followed by that many framed strings; the
		// tables must be consumed in order (suit, weather, water, surface, visibility) to stay
		// aligned.
		read16();
		int suitStringCount = ByteUtils.ByteToU16(digitBuffer16);
		Log.d(this.getClass().getName(), "number of suit strings: " + suitStringCount);
		if (suitStringCount > 0) {
			for (int i = 0; i < suitStringCount; i++) {
				skipString();
				Log.d(this.getClass().getName(), "suit i: " + i);
			}
		}

		read16();
		int weatherStringCount = ByteUtils.ByteToU16(digitBuffer16);
		Log.d(this.getClass().getName(), "number of weather strings: " + weatherStringCount);

		if (weatherStringCount > 0) {
			for (int i = 0; i < weatherStringCount; i++) {
				// Each weather entry replaces the previous one, so after the loop weather holds
				// the last entry (or is untouched when the count is zero).
				setWeather(parseString());
				Log.d(this.getClass().getName(), "weather i: " + i);
			}
		}

		read16();
		int waterStringCount = ByteUtils.ByteToU16(digitBuffer16);
		Log.d(this.getClass().getName(), "number of water strings: " + waterStringCount);
		if (waterStringCount > 0) {
			for (int i = 0; i < waterStringCount; i++) {

				skipString();
				Log.d(this.getClass().getName(), "water i: " + i);
			}
		}

		read16();
		int surfaceStringCount = ByteUtils.ByteToU16(digitBuffer16);
		Log.d(this.getClass().getName(), "number of sureface strings: " + surfaceStringCount);
		if (surfaceStringCount > 0) {
			for (int i = 0; i < surfaceStringCount; i++) {
				skipString();
				Log.d(this.getClass().getName(), "sureface i: " + i);
			}
		}
		// Only this table is capped: a count above 100 aborts the whole document, and readTTCEs
		// then skips it.
		read16();
		int visibilityStringCount = ByteUtils.ByteToU16(digitBuffer16);
		Log.d(this.getClass().getName(), "number of visibility strings: " + visibilityStringCount);
		if (visibilityStringCount > 100) {
			return null;
		}
		if (visibilityStringCount > 0) {
			for (int i = 0; i < visibilityStringCount; i++) {
				skipString();
				Log.d(this.getClass().getName(), "visibility i: " + i);
			}
		}

		// Four bytes between the visibility table and the entry count are skipped.
		inBuffer.skip(4);

		// The entry count is stored and read back through getLogEntries as the loop bound.
		read16();
		Log.d(this.getClass().getName(), "number log entries: " + ByteUtils.ByteToU16(digitBuffer16));
		setLogEntries(ByteUtils.ByteToU16(digitBuffer16));

		List<Dive> dives = new ArrayList<Dive>();
		// Each pass consumes one full entry even when the dive is later dropped, so the next entry
		// starts at the right offset.
		for (int diveCount = 0; diveCount < getLogEntries(); diveCount++) {

			byte[] cIndex;

			int cIndexSize = 0;

			Log.d(this.getClass().getName(), "starting with the dives " + getLogEntries());

			read16();
			// cIndex aliases the shared digitBuffer16, so it is only valid until the next read16;
			// the 0xFFFF check below uses it before any further read.
			cIndex = digitBuffer16;
			Log.d(this.getClass().getName(), "class index[0]: 0x" + Integer.toHexString((int) cIndex[0]));
			Log.d(this.getClass().getName(), "class index[1]: 0x" + Integer.toHexString((int) cIndex[1]));
			Log.d(this.getClass().getName(), "class index: 0x" + ByteUtils.ByteToU16(cIndex));

			// 0xFFFF marks a new class entry followed by version and class name
			if (cIndex[0] == -1 && cIndex[1] == -1) {
				// A new class entry carries a version and a class name before the common entry
				// fields; entries that reuse a class index go straight to the device word.
				read16();
				Log.d(this.getClass().getName(), "log version: " + ByteUtils.ByteToU16(digitBuffer16));

				read16();
				cIndexSize = ByteUtils.ByteToU16(digitBuffer16);

				Log.d(this.getClass().getName(), "log entry name size: " + cIndexSize);

				// A name size of exactly 65535 leaves the name bytes unread; any smaller size
				// reads and logs that many bytes.
				if (cIndexSize < 65535) {
					for (int j = 0; j < cIndexSize; j++) {
						read8();
						Log.d(this.getClass().getName(), "log entry name: " + Character.toString((char) digitBuffer8));
					}
				}
			}

			// Only the first byte of this 4-byte word is kept as the device type, which drives
			// header selection in parseDive.
			read32();
			setDevice((byte) (digitBuffer32[0]));
			Log.d(this.getClass().getName(), "device is: 0x" + Integer.toHexString(getDevice()));

			// The whole subtype word is stored, but getSmartSubType and the Galileo headers use
			// only its first byte.
			read32();
			setSmartSubType(digitBuffer32);
			Log.d(this.getClass().getName(), "device is: 0x" + Integer.toHexString(getDevice()));

			// Decided before parseDive so the 16-tissue branch there takes precedence over every
			// device-type branch.
			boolean isProSeries = TCUtils.is16TissueComputer(getDevice());
			Dive dive = parseDive(isProSeries);
			if (dive != null) {
				// Unsupported devices are parsed fully (keeping the stream aligned) but not added
				// to the result.
				if (TCUtils.isComputerSupported(getDevice(), getSmartSubType())) {
					dives.add(dive);
				}
			}
		}
		return dives;
	}

	/**
	 * Consumes one record body from inBuffer, field by field in file order, storing values for the
	 * header builders. Returns null when the profile size exceeds 100000 or the buddy count
	 * exceeds 500; otherwise returns whatever DiveFactory creates, with site and comment filled in
	 * when it is non-null.
	 */
	protected Dive parseDive(boolean isProSeries) {

		// The device serial goes to DiveFactory along with the device type.
		read32();
		setDeviceID(ByteUtils.ByteToU32(digitBuffer32));

		// The stored size is written into the rebuilt header but later overwritten by
		// makeFullBinary or makeHeaderBinary with the rebuilt length; logSize is only logged.
		read32();
		setSize(digitBuffer32);
		long logSize = ByteUtils.ByteToU32(digitBuffer32);
		Log.d(this.getClass().getName(), "totalSize: " + logSize);

		// Immersion bytes are kept raw for the headers; the calendar conversion below is only for
		// logging.
		read32();
		setImmersion(digitBuffer32);
		GregorianCalendar nc = new GregorianCalendar();
		nc.setTimeInMillis(DateUtils
				.getImmersionToTime(ByteUtils.ByteToU32(getImmersion())));
		Log.d(this.getClass().getName(), "immersion is: " + nc.get(Calendar.HOUR_OF_DAY) + ":" + nc.get(Calendar.MINUTE) + " " + nc.get(Calendar.DATE) + "." + nc.get(Calendar.MONTH) + " " + nc.get(Calendar.YEAR));

		// Reuses the calendar to log the file-level dive offset in the same date form.
		nc.setTimeInMillis(DateUtils
				.getImmersionToTime(ByteUtils.ByteToU32(getDiveOffset())));
		Log.d(this.getClass().getName(), "offset is: " + nc.get(Calendar.HOUR_OF_DAY) + ":" + nc.get(Calendar.MINUTE) + " " + nc.get(Calendar.DATE) + "." + nc.get(Calendar.MONTH) + " " + nc.get(Calendar.YEAR));

		// Four bytes after immersion are skipped; the headers write placeHolderU32 in the matching
		// slot.
		inBuffer.skip(4);

		// Only the first byte of this 4-byte word is kept as the UTC difference.
		read32();
		setUtcDifference(digitBuffer32[0]);

		read8();
		setRepetitiveNo(digitBuffer8);

		// One byte between the repetitive number and air temperature is skipped.
		inBuffer.skip(1);

		read16();
		setAirTemp(digitBuffer16);

		read8();
		setAscentSpeed(digitBuffer8);

		read16();
		setDiveTimeLimit(digitBuffer16);

		// The feature word is copied whole and written as four bytes in the Aladin and Galileo
		// headers.
		read32();
		setFeatureSet(digitBuffer32);

		read16();
		setWarnings(digitBuffer16);

		read8();
		setMbLevel(digitBuffer8);

		read16();
		setMaxDepth(digitBuffer16);

		read16();
		setDiveTime(digitBuffer16);

		read16();
		setMinTemp(digitBuffer16);

		read16();
		setO2Mix(digitBuffer16);

		// Each 16-bit field from here to noFlyBefore is a raw 2-byte copy; the header builders
		// decide which of them appear and in what order.
		read16();
		setInterval(digitBuffer16);
		Log.d(this.getClass().getName(), "Interval: " + getInterval());

		read16();
		setCnsO2After(digitBuffer16);

		read16();
		setTankStartPressure(digitBuffer16);

		read16();
		setTankEndPressure(digitBuffer16);

		read16();
		setAltitudeClass(digitBuffer16);

		read16();
		setPpO2Limit(digitBuffer16);

		read16();
		setDepthLimit(digitBuffer16);

		read16();
		setTankWarning(digitBuffer16);

		read16();
		setTankReserve(digitBuffer16);

		read16();
		setWorkSensitivity(digitBuffer16);

		read16();
		setDecoTemp(digitBuffer16);

		read16();
		setDesatBefore(digitBuffer16);

		read16();
		setNoFlyBefore(digitBuffer16);

		read16();
		setVariable_1(digitBuffer16);
		Log.d(this.getClass().getName(), "variable_1 :" + ByteUtils.ByteToU16(digitBuffer16));

		read16();
		setVariable_2(digitBuffer16);
		Log.d(this.getClass().getName(), "variable_2 :" + ByteUtils.ByteToU16(digitBuffer16));

		read16();
		setVariable_3(digitBuffer16);
		Log.d(this.getClass().getName(), "variable_3 :" + ByteUtils.ByteToU16(digitBuffer16));

		// Dive settings are kept as four bytes; the Smart headers write them through
		// ByteUtils.bytesU32toU16, the others write all four.
		read32();
		setDiveSettings(digitBuffer32);

		read32();
		setVariable_4(digitBuffer32);
		Log.d(this.getClass().getName(), "variable_4 :" + ByteUtils.ByteToU32(digitBuffer32));

		read32();
		setVariable_5(digitBuffer32);
		Log.d(this.getClass().getName(), "variable_5 :" + ByteUtils.ByteToU32(digitBuffer32));

		read32();
		setVariable_6(digitBuffer32);
		Log.d(this.getClass().getName(), "variable_6 :" + ByteUtils.ByteToU32(digitBuffer32));

		read32();
		setVariable_7(digitBuffer32);
		Log.d(this.getClass().getName(), "variable_7 :" + ByteUtils.ByteToU32(digitBuffer32));

		read32();
		setVariable_8(digitBuffer32);
		Log.d(this.getClass().getName(), "variable_8 :" + ByteUtils.ByteToU32(digitBuffer32));

		read32();
		setVariable_9(digitBuffer32);
		Log.d(this.getClass().getName(), "variable_9 :" + ByteUtils.ByteToU32(digitBuffer32));

		read32();
		setVariable_10(digitBuffer32);
		Log.d(this.getClass().getName(), "variable_10 :" + ByteUtils.ByteToU32(digitBuffer32));

		read32();
		setVariable_11(digitBuffer32);
		Log.d(this.getClass().getName(), "variable_11 :" + ByteUtils.ByteToU32(digitBuffer32));

		read32();
		setVariable_12(digitBuffer32);
		Log.d(this.getClass().getName(), "variable_12 :" + ByteUtils.ByteToU32(digitBuffer32));

		read32();
		setVariable_13(digitBuffer32);
		Log.d(this.getClass().getName(), "variable_13 :" + ByteUtils.ByteToU32(digitBuffer32));

		// The safety stop timer and software version are single bytes; software version is stored
		// but not written into any header.
		read8();
		setSafetyStopTimer(digitBuffer8);

		read8();
		setSoftwareVersion(digitBuffer8);

		// One byte after the software version is skipped.
		inBuffer.skip(1);

		// Second and third gas, tank and limit fields follow; only the SmartTec and Galileo
		// layouts use most of them.
		read16();
		setO2Mix2(digitBuffer16);

		read16();
		setO2Mix3(digitBuffer16);

		read16();
		setTankStartPressure2(digitBuffer16);

		read16();
		setTankEndPressure2(digitBuffer16);

		read16();
		setTankStartPressure3(digitBuffer16);

		read16();
		setTankEndPressure3(digitBuffer16);

		read16();
		setPpO2Limit2(digitBuffer16);

		read16();
		setPpO2Limit3(digitBuffer16);

		read16();
		setPpO2UserLimit(digitBuffer16);

		read16();
		setPpO2UserLimit2(digitBuffer16);

		read16();
		setPpO2UserLimit3(digitBuffer16);

		read16();
		setPairingAddress(digitBuffer16);

		read16();
		setPairingAddress2(digitBuffer16);

		read16();
		setPairingAddress3(digitBuffer16);

		// Final level, average depth and maximum temperature feed the Aladin 2.0 and Galileo
		// headers.
		read8();
		setFinalMBLevel(digitBuffer8);

		read16();
		setAvgDepth(digitBuffer16);

		read16();
		setMaxTemp(digitBuffer16);


		// The five heart-rate bytes are written individually by the Galileo headers.
		read8();
		setAvgHeartRate(digitBuffer8);

		read8();
		setMaxHeartRate(digitBuffer8);

		read8();
		setMinHeartRate(digitBuffer8);

		read8();
		setSetMaxHeartRate(digitBuffer8);

		read8();
		setBaseHeartRate(digitBuffer8);

		// Second settings word used only by the two Galileo headers.
		read32();
		setDiveSettings2(digitBuffer32);

		// Twelve bytes in total (8 then 4) are skipped before the 8-byte double.
		inBuffer.skip(8);

		inBuffer.skip(4);

		read64();
		Log.d(this.getClass().getName(), "PDAImmersion: " + ByteUtils.toDouble(ByteUtils.reverse(digitBuffer64)));

		Log.d(this.getClass().getName(), "" + ByteUtils.toDouble(new byte[] {}));

		Log.d(this.getClass().getName(), "" + ByteUtils.toDouble(new byte[] {}));

		// The profile length is a 32-bit value narrowed to int; a value above 100000 aborts the
		// record.
		read32();

		long size = ByteUtils.ByteToU32(digitBuffer32);
		int profileDataSize = new Long(size).intValue();
		Log.d(this.getClass().getName(), "profile data size is: " + profileDataSize);

		// Returning here leaves the rest of this record unread in inBuffer.
		if (profileDataSize > 100000) {
			return null;
		}

		byte[] profileData = null;
		// A size of zero leaves profileData null, which later selects the header-only binary.
		if (profileDataSize > 0) {
			profileData = new byte[profileDataSize];

			for (int idx = 0; idx < profileDataSize; idx++) {
				// Bytes are copied one at a time; past the end of the stream read() gives -1,
				// stored as byte 0xFF.
				profileData[idx] = (byte) inBuffer.read();
			}
		} else
			Log.d(this.getClass().getName(), "profile size < 0");

		// The location is read first; it decides whether the next two strings build a Site.
		String location = parseString();
		if (TCUtils.isStringValid(location)) {
			// The second string becomes the site name, the third the GPS text.
			Site site = new Site(parseString());
			site.setLocation(new Location(location));
			Log.d(this.getClass().getName(), "location is set to: " + site.getLocation().getName());
			Log.d(this.getClass().getName(), "spot is set to: " + site.getName());
			// GPS text is split on three spaces, e.g. "A   B" gives ["A","B"]; text with no such
			// separator gives one element and both coordinates become 0.0.
			String[] gps = parseString().split("   ");
			if (gps.length < 2) {
				site.setGpsX(0.0f);
				site.setGpsY(0.0f);
			} else {
				Log.d(this.getClass().getName(), "GPS is set to: " + gps[0]);
				Log.d(this.getClass().getName(), "GPS is set to: " + gps[1]);
				site.setGpsX(UnitUtils.convertGpsDegreeToFloat(gps[0]));
				site.setGpsY(UnitUtils.convertGpsDegreeToFloat(gps[1]));
			}
			setSite(site);
		} else {
			// The spot and GPS strings are still consumed so the stream stays aligned, and the
			// site is cleared for this dive.
			parseString();
			parseString();
			setSite(null);
		}

		// First tank volume; the second and third are read after the notes.
		tankVolume = new ArrayList<Integer>();
		read32();
		tankVolume.add((int) ByteUtils.ByteToU32(digitBuffer32));
		Log.d(this.getClass().getName(), "tank volume is added");

		tankType = new ArrayList<String>();
		tankType.add(parseString());
		Log.d(this.getClass().getName(), "tank type is added");

		// Stored so the notes summary below can include it.
		setSuitName(parseString());
		Log.d(this.getClass().getName(), "suit name is: " + getSuitName());

		// The weight is stored raw and not used further here.
		read32();
		Log.d(this.getClass().getName(), "weight: " + ByteUtils.ByteToU32(digitBuffer32));

		setSuitWeight(digitBuffer32);

		// Surface is read before weather in the file, but weather comes first in the combined
		// text.
		String surfaceF = parseString();

		String weatherF = parseString();
		Log.d(this.getClass().getName(), "surface string");

		// Builds weather text: with both valid, weatherF + ", " + surfaceF; with only one valid,
		// that one; missing parts contribute TCUtils.NIL. This replaces any value set from the
		// weather table in readTTCE.
		setWeather(((TCUtils.isStringValid(weatherF) ? weatherF : TCUtils.NIL) + ((TCUtils
				.isStringValid(surfaceF) && TCUtils.isStringValid(weatherF)) ? ", "
				: TCUtils.NIL) + (TCUtils.isStringValid(surfaceF) ? surfaceF : TCUtils.NIL)));

		// Water type and visibility text are only used in the notes summary.
		String waterType = parseString();
		Log.d(this.getClass().getName(), "water string");

		String waterVisibility = parseString();
		Log.d(this.getClass().getName(), "visibility string");

		// The numeric visibility is stored raw; rangeCheckVisibility is not applied here.
		read16();
		Log.d(this.getClass().getName(), "visibility: " + ByteUtils.ByteToU16(digitBuffer16));
		setVisibility(digitBuffer16);

		// A buddy count above 500 aborts the record before any name is read.
		read16();
		int buddyCount = ByteUtils.ByteToU16(digitBuffer16);

		if (buddyCount > 500) {
			return null;
		}

		Log.d(this.getClass().getName(), "buddies: " + buddyCount);

		buddies = new ArrayList<Partner>();
		String buddyString = "Buddy: ";
		// Names are joined into buddyString, e.g. buddies A and B give "Buddy: A, B".
		for (int i = 0; i < buddyCount; i++) {
			Log.d(this.getClass().getName(), "buddy no." + i);

			buddies.add(i, new Partner());
			buddies.get(i).setName(parseString());
			if (i == 0) {
				buddyString += buddies.get(i).getName();
			} else {
				buddyString += (", " + buddies.get(i).getName());
			}
		}

		// Equipment names are joined with ", " after TCUtils.NIL, e.g. two items give NIL + "Mask"
		// + ", Fins".
		read16();
		int equipCount = ByteUtils.ByteToU16(digitBuffer16);
		Log.d(this.getClass().getName(), "equipments: " + equipCount);
		String equipmentString = TCUtils.NIL;
		for (int i = 0; i < equipCount; i++) {
			Log.d(this.getClass().getName(), "equipment no." + i);
			if (i == 0) {
				equipmentString += (parseString());
			} else {
				equipmentString += (", " + parseString());
			}
		}

		// Notes of length 2 or more are kept as written plus a blank line; shorter notes are
		// replaced by a summary built from the fields read above.
		String noteF = parseString();
		boolean hasSuitAndEquipment = false;
		// Controls the ", " between suit name and equipment list so the separator only appears
		// when both are present.
		if (TCUtils.isStringValid(getSuitName()) && equipCount > 0) {
			hasSuitAndEquipment = true;
		}
		boolean hasVisibilityAndWater = false;
		if (TCUtils.isStringValid(waterVisibility)
				&& TCUtils.isStringValid(waterType)) {
			hasVisibilityAndWater = true;
		}
		// Summary order: buddy line with newline, suit name, separator, equipment list, then
		// newline plus visibility text, separator, water type. Water type with no visibility text
		// gets no newline before it.
		setNotes(noteF.length() > 1 ? noteF + "\n\n"
				: (TCUtils.NIL
						+ (buddyCount > 0 ? (buddyString + "\n") : (TCUtils.NIL))
						+ (TCUtils.isStringValid(getSuitName()) ? getSuitName()
								: TCUtils.NIL) + (hasSuitAndEquipment ? ", " : (TCUtils.NIL))
						+ (equipCount > 0 ? equipmentString : (TCUtils.NIL))
						+ (TCUtils.isStringValid(waterVisibility) ? ("\n" + waterVisibility)
								: (TCUtils.NIL)) + (hasVisibilityAndWater ? ", " : (TCUtils.NIL)) + (TCUtils
						.isStringValid(waterType) ? waterType : (TCUtils.NIL))));

		Log.d(this.getClass().getName(), "dive notes: " + getNotes());

		// Second and third tank volumes and types complete the three-entry lists started above.
		read32();
		tankVolume.add((int) ByteUtils.ByteToU32(digitBuffer32));
		Log.d(this.getClass().getName(), "tank volume added: " + ByteUtils.ByteToU32(digitBuffer32));
		read32();
		tankVolume.add((int) ByteUtils.ByteToU32(digitBuffer32));
		Log.d(this.getClass().getName(), "tank volume added: " + ByteUtils.ByteToU32(digitBuffer32));
		tankType.add(parseString());
		tankType.add(parseString());

		Log.d(this.getClass().getName(), "tank types");

		// Each marker entry is a class index, an optional class header, four skipped bytes and one
		// string.
		read16();
		int dynamicMarkerEntries = ByteUtils.ByteToU16(digitBuffer16);
		Log.d(this.getClass().getName(), "marker entries: " + dynamicMarkerEntries);

		byte[] cDiveDynamicMarkers;
		for (int z1 = 0; z1 < dynamicMarkerEntries; z1++) {
			read16();
			// Like cIndex, this aliases digitBuffer16 and is checked before the next read16.
			cDiveDynamicMarkers = digitBuffer16;
			Log.d(this.getClass().getName(), "class index: 0x" + Integer.toHexString(cDiveDynamicMarkers[0]));
			Log.d(this.getClass().getName(), "class index: 0x" + Integer.toHexString(cDiveDynamicMarkers[1]));

			if (cDiveDynamicMarkers[0] == -1 && cDiveDynamicMarkers[1] == -1) {
				// The two bytes after 0xFFFF (a version field in the entry header above) are
				// skipped unread.
				inBuffer.skip(2);

				read16();
				int cDiveDynamicMarkerSize = ByteUtils.ByteToU16(digitBuffer16);
				Log.d(this.getClass().getName(), "cmarker name size: " + cDiveDynamicMarkerSize);
				// A marker name size above 1000 ends the whole marker loop, leaving the four-byte
				// field and string of this entry unread.
				if (cDiveDynamicMarkerSize > 1000) {
					break;
				}
				for (int z2 = 0; z2 < cDiveDynamicMarkerSize; z2++) {
					read8();
					Log.d(this.getClass().getName(), "cmarker name: " + Character.toString((char) digitBuffer8));
				}
			}

			inBuffer.skip(4);

			skipString();
		}

		// Stays null if a header builder throws, and is then passed to createDive as is.
		byte[] dataToParse = null;

		if (profileData != null) {
			try {
				// 16-tissue devices use the Tmx layout regardless of device type; the remaining
				// branches match device type in order, with 0xFF grouped with the Smart Pro
				// layout.
				if (isProSeries) {
					dataToParse = makeFullBinary(makeGalileoTmxHeader(),
							profileData);
				} else if (getDevice() == TCUtils.DEVICE_TYPE_SMART_Z
						|| getDevice() == TCUtils.DEVICE_TYPE_SMART_TEC) {
					dataToParse = makeFullBinary(makeSmartTecHeader(),
							profileData);
				} else if (getDevice() == TCUtils.DEVICE_TYPE_SMART_COM) {
					dataToParse = makeFullBinary(makeSmartComHeader(),
							profileData);
				} else if (getDevice() == TCUtils.DEVICE_TYPE_SMART_PRO || getDevice() == (byte) 0xff
						|| getDevice() == TCUtils.DEVICE_TYPE_ALADIN_AIR_X) {
					dataToParse = makeFullBinary(makeSmartProHeader(),
							profileData);
				} else if (getDevice() == TCUtils.DEVICE_TYPE_ALADIN_13) {
					dataToParse = makeFullBinary(makeAladin13Header(),
							profileData);
				} else if (getDevice() == TCUtils.DEVICE_TYPE_ALADIN_20) {
					dataToParse = makeFullBinary(makeAladin20Header(),
							profileData);
				} else {
					// Any device type not matched above falls back to the Galileo layout.
					dataToParse = makeFullBinary(makeGalileoHeader(),
							profileData);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.d(this.getClass().getName(), "binary made");
		} else {
			try {
				// Without profile bytes the Galileo header alone is sent, with its size patched to
				// the header length.
				dataToParse = makeHeaderBinary(makeGalileoHeader());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The file-level offset read once in readTTCE is the same for every record in the
		// document.
		long largestDiveNumberInLogBook = ByteUtils
				.ByteToU32(getDiveOffset());

		// The factory is chosen by device type and serial, then decodes the rebuilt binary.
		Dive dive = DiveFactory.newInstance(getDevice(), getDeviceID(),
				largestDiveNumberInLogBook, masterDataService, person)
				.createDive(dataToParse);

		if (dive != null) {
			// Site and comment come from this record's parsing; site may be null when the location
			// was invalid.
			dive.setSite(getSite());
			dive.setComment(getNotes());
		}
		else {
			Log.d(this.getClass().getName(), "isSwim || isInvalidApnea");
		}
		
		// null is passed up to readTTCE, which then skips the entry.
		return dive;
	}

	/**
	 * Returns header followed by profile, with the total length written at offset 4. Example: a
	 * 60-byte header and 1000 profile bytes give 1060 bytes with 1060 encoded at offsets 4 onward.
	 * The header must hold at least the start flag and size field, which every builder writes
	 * first.
	 */
	protected byte[] makeFullBinary(byte[] header, byte[] profileData) {

		byte[] result = new byte[header.length + profileData.length];

		int sizeOfBinary = result.length;

		Log.d(this.getClass().getName(), "full binary size: " + sizeOfBinary);
		// The length is converted before copying but only written after both arrays are in place,
		// so the header's stored size is replaced.
		byte[] size = ByteUtils.U32toByte(new long[] { sizeOfBinary });
		Log.d(this.getClass().getName(), "size parsed");

		System.arraycopy(header, 0, result, 0, header.length);
		Log.d(this.getClass().getName(), "header added");

		System.arraycopy(profileData, 0, result, header.length,
				profileData.length);
		Log.d(this.getClass().getName(), "profile added");

		// the total size is stored right after the start flag
		System.arraycopy(size, 0, result, 4, size.length);

		Log.d(this.getClass().getName(), "size insert");

		return result;
	}

	/**
	 * Copies the header and overwrites the size field at offset 4 with the header's own length.
	 */
	protected byte[] makeHeaderBinary(byte[] header) {

		byte[] result = new byte[header.length];

		int sizeOfBinary = result.length;

		Log.d(this.getClass().getName(), "full binary size: " + sizeOfBinary);
		byte[] size = ByteUtils.U32toByte(new long[] { sizeOfBinary });
		Log.d(this.getClass().getName(), "size parsed");

		System.arraycopy(header, 0, result, 0, header.length);
		Log.d(this.getClass().getName(), "header added");

		System.arraycopy(size, 0, result, 4, size.length);

		Log.d(this.getClass().getName(), "size insert");

		return result;
	}

	/**
	 * Aladin 1.3 layout: fixed header fields in this order, each 2- or 4-byte array written whole
	 * and single-byte fields written as one byte; any reorder shifts every later field.
	 */
	protected byte[] makeAladin13Header() throws IOException {
		ByteArrayOutputStream header = new ByteArrayOutputStream();

		header.write(startflag);
		header.write(size);
		header.write(immersion);
		header.write(placeHolderU32);
		header.write(utcDifference);
		header.write(repetitiveNo);
        header.write(mbLevel);
        // batteryQuality is not read by parseDive, so this writes whatever value it holds, zero
        // unless set through setBatteryQuality.
        header.write(batteryQuality);
		header.write(warnings);
		header.write(maxDepth);
		header.write(diveTime);
		header.write(minTemp);
		header.write(airTemp);
		header.write(o2Mix);
		header.write(safetyStopTimer);
		header.write(ascentSpeed);
		header.write(interval);
		header.write(cnsO2After);
		header.write(altitudeClass);
		header.write(ppO2Limit);
		header.write(ppO2UserLimit);
		header.write(depthLimit);
		header.write(diveTimeLimit);
		header.write(desatBefore);
		header.write(noFlyBefore);
		header.write(diveSettings);
		header.write(featureSet);
		header.write(decoTemp);
		header.write(variable_1);
		Log.d(this.getClass().getName(), "variable_1 :" + ByteUtils.ByteToU16(variable_1));
		header.write(variable_2);
		Log.d(this.getClass().getName(), "variable_2 :" + ByteUtils.ByteToU16(variable_2));
		header.write(variable_3);
		Log.d(this.getClass().getName(), "variable_3 :" + ByteUtils.ByteToU16(variable_3));
		header.write(variable_4);
		Log.d(this.getClass().getName(), "variable_4 :" + ByteUtils.ByteToU32(variable_4));
		header.write(variable_5);
		Log.d(this.getClass().getName(), "variable_5 :" + ByteUtils.ByteToU32(variable_5));
		header.write(variable_6);
		Log.d(this.getClass().getName(), "variable_6 :" + ByteUtils.ByteToU32(variable_6));
		header.write(variable_7);
		Log.d(this.getClass().getName(), "variable_7 :" + ByteUtils.ByteToU32(variable_7));
		header.write(variable_8);
		Log.d(this.getClass().getName(), "variable_8 :" + ByteUtils.ByteToU32(variable_8));
		header.write(variable_9);
		Log.d(this.getClass().getName(), "variable_9 :" + ByteUtils.ByteToU32(variable_9));
		header.write(variable_10);
		Log.d(this.getClass().getName(), "variable_10 :" + ByteUtils.ByteToU32(variable_10));
		header.write(variable_11);
		Log.d(this.getClass().getName(), "variable_11 :" + ByteUtils.ByteToU32(variable_11));
		header.write(variable_12);
		Log.d(this.getClass().getName(), "variable_12 :" + ByteUtils.ByteToU32(variable_12));
		header.write(variable_13);
		Log.d(this.getClass().getName(), "variable_13 :" + ByteUtils.ByteToU32(variable_13));

		return header.toByteArray();
	}

	/**
	 * Aladin 2.0 layout: adds final level, average depth and maximum temperature, and writes the
	 * three gas mixes after conversion by ByteUtils.bytesU16toU8.
	 */
	protected byte[] makeAladin20Header() throws IOException {

		ByteArrayOutputStream header = new ByteArrayOutputStream();

		header.write(startflag);
		header.write(size);
		header.write(immersion);
		header.write(placeHolderU32);
		header.write(utcDifference);
		header.write(repetitiveNo);
        header.write(mbLevel);
		header.write(finalMBLevel);
		header.write(warnings);
		header.write(maxDepth);
		header.write(avgDepth);
		header.write(diveTime);
		header.write(maxTemp);
		header.write(minTemp);
		header.write(airTemp);
		header.write(ByteUtils.bytesU16toU8(o2Mix));
		header.write(ByteUtils.bytesU16toU8(o2Mix2));
		header.write(ByteUtils.bytesU16toU8(o2Mix3));
		header.write(batteryQuality);
		header.write(safetyStopTimer);
		header.write(ascentSpeed);
		header.write(interval);
		header.write(cnsO2After);
		header.write(altitudeClass);
        // This layout writes the three user limits in place of ppO2Limit.
        header.write(ppO2UserLimit);
        header.write(ppO2UserLimit2);
        header.write(ppO2UserLimit3);
        header.write(depthLimit);
		header.write(diveTimeLimit);
		header.write(desatBefore);
		header.write(noFlyBefore);
		header.write(diveSettings);
		header.write(featureSet);
		header.write(decoTemp);
		header.write(variable_1);
		Log.d(this.getClass().getName(), "variable_1 :" + ByteUtils.ByteToU16(variable_1));
		header.write(variable_2);
		Log.d(this.getClass().getName(), "variable_2 :" + ByteUtils.ByteToU16(variable_2));
		header.write(variable_3);
		Log.d(this.getClass().getName(), "variable_3 :" + ByteUtils.ByteToU16(variable_3));
		header.write(variable_4);
		Log.d(this.getClass().getName(), "variable_4 :" + ByteUtils.ByteToU32(variable_4));
		header.write(variable_5);
		Log.d(this.getClass().getName(), "variable_5 :" + ByteUtils.ByteToU32(variable_5));
		header.write(variable_6);
		Log.d(this.getClass().getName(), "variable_6 :" + ByteUtils.ByteToU32(variable_6));
		header.write(variable_7);
		Log.d(this.getClass().getName(), "variable_7 :" + ByteUtils.ByteToU32(variable_7));
		header.write(variable_8);
		Log.d(this.getClass().getName(), "variable_8 :" + ByteUtils.ByteToU32(variable_8));
		header.write(variable_9);
		Log.d(this.getClass().getName(), "variable_9 :" + ByteUtils.ByteToU32(variable_9));
		header.write(variable_10);
		Log.d(this.getClass().getName(), "variable_10 :" + ByteUtils.ByteToU32(variable_10));
		header.write(variable_11);
		Log.d(this.getClass().getName(), "variable_11 :" + ByteUtils.ByteToU32(variable_11));
		header.write(variable_12);
		Log.d(this.getClass().getName(), "variable_12 :" + ByteUtils.ByteToU32(variable_12));
		header.write(variable_13);
		Log.d(this.getClass().getName(), "variable_13 :" + ByteUtils.ByteToU32(variable_13));

		return header.toByteArray();
	}

	/**
	 * Smart Pro layout, also used for device byte 0xFF and Aladin Air X: warnings go through
	 * bytesU16toU8 and dive settings through bytesU32toU16.
	 */
	protected byte[] makeSmartProHeader() throws IOException {
		ByteArrayOutputStream header = new ByteArrayOutputStream();

		header.write(startflag);
		header.write(size);
		header.write(immersion);
		header.write(placeHolderU32);
		header.write(ByteUtils.bytesU16toU8(warnings));
        header.write(mbLevel);
		header.write(maxDepth);
		header.write(diveTime);
		header.write(minTemp);
		header.write(o2Mix);
		header.write(interval);
		header.write(cnsO2After);
		header.write(altitudeClass);
		header.write(ppO2Limit);
		header.write(depthLimit);
		header.write(decoTemp);
		header.write(desatBefore);
		header.write(noFlyBefore);
		header.write(variable_1);
		header.write(variable_2);
		header.write(variable_3);
		header.write(ByteUtils.bytesU32toU16(diveSettings));
		header.write(variable_4);
		header.write(variable_5);
		header.write(variable_6);
		header.write(variable_7);
		header.write(variable_8);
		header.write(variable_9);
		header.write(variable_10);
		header.write(variable_11);
		header.write(variable_12);
		header.write(variable_13);

		return header.toByteArray();
	}

	/**
	 * Smart Com layout: Smart Pro fields plus tank pressures, tank warning, reserve and work
	 * sensitivity, with depthLimit moved between the tank fields.
	 */
	protected byte[] makeSmartComHeader() throws IOException {
		ByteArrayOutputStream header = new ByteArrayOutputStream();

		header.write(startflag);
		header.write(size);
		header.write(immersion);
		header.write(placeHolderU32);
		header.write(ByteUtils.bytesU16toU8(warnings));
        header.write(mbLevel);
		header.write(maxDepth);
		header.write(diveTime);
		header.write(minTemp);
		header.write(o2Mix);
		header.write(interval);
		header.write(cnsO2After);
		header.write(tankStartPressure);
		header.write(tankEndPressure);
		header.write(depthLimit);
		header.write(tankWarning);
		header.write(tankReserve);
		header.write(workSensitivity);
		header.write(altitudeClass);
		header.write(ppO2Limit);
		header.write(decoTemp);
		header.write(desatBefore);
		header.write(noFlyBefore);
		header.write(variable_1);
		header.write(variable_2);
		header.write(variable_3);
		header.write(ByteUtils.bytesU32toU16(diveSettings));
		header.write(variable_4);
		header.write(variable_5);
		header.write(variable_6);
		header.write(variable_7);
		header.write(variable_8);
		header.write(variable_9);
		header.write(variable_10);
		header.write(variable_11);
		header.write(variable_12);
		header.write(variable_13);
		
		return header.toByteArray();
	}

	/**
	 * SmartTec layout, also used for Smart Z: three gases, three tank pressure pairs and three
	 * sets of limits and pairing addresses.
	 */
	protected byte[] makeSmartTecHeader() throws IOException {
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		header.write(startflag);
		header.write(size);
		header.write(immersion);
		header.write(placeHolderU32);
		header.write(ByteUtils.bytesU16toU8(warnings));
        header.write(mbLevel);
		header.write(maxDepth);
		header.write(diveTime);
		header.write(minTemp);
		header.write(interval);
		header.write(cnsO2After);
		header.write(o2Mix);
		header.write(o2Mix2);
		header.write(o2Mix3);
		header.write(tankStartPressure);
		header.write(tankEndPressure);
		header.write(tankStartPressure2);
		header.write(tankEndPressure2);
		header.write(tankStartPressure3);
		header.write(tankEndPressure3);
		header.write(safetyStopTimer);
		// One zero byte after the safety stop timer pads the next field to its fixed offset.
		header.write(placeHolderU8);
		header.write(depthLimit);
		header.write(tankWarning);
		header.write(tankReserve);
		header.write(workSensitivity);
		header.write(altitudeClass);
        header.write(ppO2Limit);
        header.write(ppO2Limit2);
        header.write(ppO2Limit3);
        header.write(ppO2UserLimit);
        header.write(ppO2UserLimit2);
        header.write(ppO2UserLimit3);
        header.write(pairingAddress);
        header.write(pairingAddress2);
        header.write(pairingAddress3);
		// Two zero bytes after the pairing addresses pad the next field to its fixed offset.
		header.write(placeHolderU16);
		header.write(decoTemp);
		header.write(desatBefore);
		header.write(noFlyBefore);
		header.write(variable_1);
		header.write(variable_2);
		header.write(variable_3);
		header.write(ByteUtils.bytesU32toU16(diveSettings));
		header.write(variable_4);
		header.write(variable_5);
		header.write(variable_6);
		header.write(variable_7);
		header.write(variable_8);
		header.write(variable_9);
		header.write(variable_10);
		header.write(variable_11);
		header.write(variable_12);
		header.write(variable_13);

		return header.toByteArray();
	}

	/**
	 * Galileo layout, the fallback and header-only choice: every single-byte field is written as
	 * one byte, and tank end pressures precede start pressures.
	 */
	protected byte[] makeGalileoHeader() throws IOException {
		ByteArrayOutputStream header = new ByteArrayOutputStream();

		header.write(startflag);
		header.write(size);
		header.write(immersion);
		header.write(placeHolderU32);
		header.write(utcDifference);
		header.write(repetitiveNo);
        header.write(mbLevel);
		header.write(batteryQuality);
		header.write(warnings);
		header.write(maxDepth);
		header.write(avgDepth);
		header.write(diveTime);
		header.write(maxTemp);
		header.write(minTemp);
		header.write(airTemp);
		header.write(avgHeartRate);
		header.write(maxHeartRate);
		header.write(minHeartRate);
		header.write(finalMBLevel);
		header.write(interval);
		header.write(cnsO2After);
		// Altitude class is written after conversion by bytesU16toU8 in both Galileo layouts.
		header.write(ByteUtils.bytesU16toU8(altitudeClass));
		// Only the first byte of the subtype word is written.
		header.write(smartSubType[0]);
		header.write(o2Mix);
		header.write(o2Mix2);
		header.write(o2Mix3);
		header.write(tankEndPressure);
		header.write(tankEndPressure2);
		header.write(tankEndPressure3);
		header.write(tankStartPressure);
		header.write(tankStartPressure2);
		header.write(tankStartPressure3);
		header.write(safetyStopTimer);
		header.write(ascentSpeed);
		header.write(setMaxHeartRate);
		header.write(baseHeartRate);
		header.write(ppO2UserLimit);
		header.write(ppO2UserLimit2);
		header.write(ppO2UserLimit3);
		header.write(pairingAddress);
		header.write(pairingAddress2);
		header.write(pairingAddress3);
		header.write(depthLimit);
		header.write(diveTimeLimit);
		header.write(tankWarning);
		header.write(tankReserve);
		header.write(workSensitivity);
		header.write(desatBefore);
		header.write(noFlyBefore);
		header.write(diveSettings);
		header.write(diveSettings2);
		header.write(featureSet);
		header.write(decoTemp);
		header.write(variable_1);
		Log.d(this.getClass().getName(), "variable_1 :" + ByteUtils.ByteToU16(variable_1));
		header.write(variable_2);
		Log.d(this.getClass().getName(), "variable_2 :" + ByteUtils.ByteToU16(variable_2));
		header.write(variable_3);
		Log.d(this.getClass().getName(), "variable_3 :" + ByteUtils.ByteToU16(variable_3));
		header.write(variable_4);
		Log.d(this.getClass().getName(), "variable_4 :" + ByteUtils.ByteToU32(variable_4));
		header.write(variable_5);
		Log.d(this.getClass().getName(), "variable_5 :" + ByteUtils.ByteToU32(variable_5));
		header.write(variable_6);
		Log.d(this.getClass().getName(), "variable_6 :" + ByteUtils.ByteToU32(variable_6));
		header.write(variable_7);
		Log.d(this.getClass().getName(), "variable_7 :" + ByteUtils.ByteToU32(variable_7));
		header.write(variable_8);
		Log.d(this.getClass().getName(), "variable_8 :" + ByteUtils.ByteToU32(variable_8));
		header.write(variable_9);
		Log.d(this.getClass().getName(), "variable_9 :" + ByteUtils.ByteToU32(variable_9));
		header.write(variable_10);
		Log.d(this.getClass().getName(), "variable_10 :" + ByteUtils.ByteToU32(variable_10));
		header.write(variable_11);
		Log.d(this.getClass().getName(), "variable_11 :" + ByteUtils.ByteToU32(variable_11));
		header.write(variable_12);
		Log.d(this.getClass().getName(), "variable_12 :" + ByteUtils.ByteToU32(variable_12));
		header.write(variable_13);
		Log.d(this.getClass().getName(), "variable_13 :" + ByteUtils.ByteToU32(variable_13));

		return header.toByteArray();
	}
	
	/**
	 * Galileo layout used for 16-tissue devices: the same opening fields as makeGalileoHeader,
	 * then warnings2, otus, limits and three settings words, with no gas or tank pressure fields.
	 */
	protected byte[] makeGalileoTmxHeader() throws IOException {
		ByteArrayOutputStream header = new ByteArrayOutputStream();

		header.write(startflag);
		header.write(size);
		header.write(immersion);
		header.write(placeHolderU32);
		header.write(utcDifference);
		header.write(repetitiveNo);
        header.write(mbLevel);
		header.write(batteryQuality);
		header.write(warnings);
		header.write(maxDepth);
		header.write(avgDepth);
		header.write(diveTime);
		header.write(maxTemp);
		header.write(minTemp);
		header.write(airTemp);
		header.write(avgHeartRate);
		header.write(maxHeartRate);
		header.write(minHeartRate);
		header.write(finalMBLevel);
		header.write(interval);
		header.write(cnsO2After);
		header.write(ByteUtils.bytesU16toU8(altitudeClass));
		header.write(smartSubType[0]);
		
		// warnings2, otus and diveSettings3 are not assigned anywhere in parseDive, so these write
		// the values the fields currently hold.
		header.write(warnings2);
		header.write(otus);
		header.write(safetyStopTimer);
		header.write(ascentSpeed);
        header.write(setMaxHeartRate);
        header.write(baseHeartRate);
        header.write(depthLimit);
		header.write(diveTimeLimit);
		header.write(tankWarning);
		header.write(tankReserve);
		header.write(workSensitivity);
		header.write(desatBefore);
		header.write(noFlyBefore);
		header.write(decoTemp);
		header.write(diveSettings);
		header.write(diveSettings2);
		header.write(diveSettings3);
		header.write(featureSet);	

		return header.toByteArray();
	}


	protected int getLogEntries() {
		return logEntries;
	}

	protected void setLogEntries(int value) {
		logEntries = value;
	}

	protected int getBytesInBuffer() {
		return bytesInBuffer;
	}

	protected void setBytesInBuffer(int value) {
		bytesInBuffer = value;
	}

	/**
	 * Only the first byte of the device word read in readTTCE.
	 */
	protected byte getDevice() {
		return device;
	}

	protected void setDevice(byte device) {
		this.device = device;
	}

	protected long getDeviceID() {
		return deviceID;
	}

	protected void setDeviceID(long value) {
		deviceID = value;
	}

	protected byte[] getPlaceHolderU16() {
		return placeHolderU16;
	}

	protected void setPlaceHolderU16(byte[] value) {
		placeHolderU16 = value;
	}

	protected byte[] getPlaceHolderU32() {
		return placeHolderU32;
	}

	protected void setPlaceHolderU32(byte[] value) {
		placeHolderU32 = value;
	}

	protected byte getPlaceHolderU8() {
		return placeHolderU8;
	}

	protected void setPlaceHolderU8(byte value) {
		placeHolderU8 = value;
	}

	protected byte[] getStartflag() {
		return startflag;
	}

	/**
	 * This setter and the array setters below clone their argument, so later reads into the shared
	 * scratch buffers do not change stored fields.
	 */
	protected void setStartflag(byte[] value) {
		startflag = value.clone();
	}

	protected byte[] getSize() {
		return size;
	}

	protected void setSize(byte[] value) {
		size = value.clone();
	}

	public byte[] getImmersion() {
		return immersion;
	}

	public void setImmersion(byte[] value) {
		immersion = value.clone();
	}

	protected byte[] getPrevDive() {
		return prevDive;
	}

	protected void setPrevDive(byte[] value) {
		prevDive = value.clone();
	}

	protected byte getMbLevel() {
		return mbLevel;
	}

	protected void setMbLevel(byte value) {
		mbLevel = value;
	}

	protected byte[] getMaxDepth() {
		return maxDepth;
	}

	protected void setMaxDepth(byte[] value) {
		maxDepth = value.clone();
	}

	protected byte[] getDiveTime() {
		return diveTime;
	}

	protected void setDiveTime(byte[] value) {
		diveTime = value.clone();
	}

	protected byte[] getMinTemp() {
		return minTemp;
	}

	protected void setMinTemp(byte[] value) {
		minTemp = value.clone();
	}

	protected byte[] getO2Mix() {
		return o2Mix;
	}

	protected void setO2Mix(byte[] value) {
		o2Mix = value.clone();
	}

	protected byte[] getInterval() {
		return interval;
	}

	protected void setInterval(byte[] value) {
		interval = value.clone();
	}

	protected byte[] getCnsO2After() {
		return cnsO2After;
	}

	protected void setCnsO2After(byte[] value) {
		cnsO2After = value.clone();
	}

	protected byte[] getAltitudeClass() {
		return altitudeClass;
	}

	protected void setAltitudeClass(byte[] value) {
		altitudeClass = value.clone();
	}

	protected byte[] getPpO2Limit() {
		return ppO2Limit;
	}

	protected void setPpO2Limit(byte[] value) {
		ppO2Limit = value.clone();
	}

	protected byte[] getDepthLimit() {
		return depthLimit;
	}

	protected void setDepthLimit(byte[] value) {
		depthLimit = value.clone();
	}

	protected byte[] getDecoTemp() {
		return decoTemp;
	}

	protected void setDecoTemp(byte[] value) {
		decoTemp = value.clone();
	}

	protected byte[] getDesatBefore() {
		return desatBefore;
	}

	protected void setDesatBefore(byte[] value) {
		desatBefore = value.clone();
	}

	protected byte[] getNoFlyBefore() {
		return noFlyBefore;
	}

	protected void setNoFlyBefore(byte[] value) {
		noFlyBefore = value.clone();
	}

	protected byte[] getDiveSettings() {
		return diveSettings;
	}

	protected void setDiveSettings(byte[] value) {
		diveSettings = value.clone();
	}

	protected byte[] getTankStartPressure() {
		return tankStartPressure;
	}

	protected void setTankStartPressure(byte[] value) {
		tankStartPressure = value.clone();
	}

	protected byte[] getTankEndPressure() {
		return tankEndPressure;
	}

	protected void setTankEndPressure(byte[] value) {
		tankEndPressure = value.clone();
	}

	protected byte[] getTankWarning() {
		return tankWarning;
	}

	protected void setTankWarning(byte[] value) {
		tankWarning = value.clone();
	}

	protected byte[] getTankReserve() {
		return tankReserve;
	}

	protected void setTankReserve(byte[] value) {
		tankReserve = value.clone();
	}

	protected byte[] getWorkSensitivity() {
		return workSensitivity;
	}

	protected void setWorkSensitivity(byte[] value) {
		workSensitivity = value.clone();
	}

	protected byte[] getPpO2UserLimit() {
		return ppO2UserLimit;
	}

    protected void setPpO2UserLimit(byte[] value) {
        ppO2UserLimit = value.clone();
    }

	protected byte[] getPairingAddress() {
		return pairingAddress;
	}

	protected void setPairingAddress(byte[] value) {
		pairingAddress = value.clone();
	}

	protected byte[] getPpO2Limit2() {
		return ppO2Limit2;
	}

	protected void setPpO2Limit2(byte[] value) {
		ppO2Limit2 = value.clone();
	}

	protected byte[] getPpO2Limit3() {
		return ppO2Limit3;
	}

	protected void setPpO2Limit3(byte[] value) {
		ppO2Limit3 = value.clone();
	}

	protected byte[] getPpO2UserLimit2() {
		return ppO2UserLimit2;
	}

	protected void setPpO2UserLimit2(byte[] value) {
		ppO2UserLimit2 = value.clone();
	}

	protected byte[] getPpO2UserLimit3() {
		return ppO2UserLimit3;
	}

	protected void setPpO2UserLimit3(byte[] value) {
		ppO2UserLimit3 = value.clone();
	}

	protected byte[] getPairingAddress2() {
		return pairingAddress2;
	}

	protected void setPairingAddress2(byte[] value) {
		pairingAddress2 = value.clone();
	}

	protected byte[] getPairingAddress3() {
		return pairingAddress3;
	}

	protected void setPairingAddress3(byte[] value) {
		pairingAddress3 = value.clone();
	}

	protected byte[] getWarnings() {
		return warnings;
	}

	protected void setWarnings(byte[] value) {
		warnings = value.clone();
	}

	protected byte getRepetitiveNo() {
		return repetitiveNo;
	}

	protected void setRepetitiveNo(byte value) {
		repetitiveNo = value;
	}

	protected byte getBatteryQuality() {
		return batteryQuality;
	}

	protected void setBatteryQuality(byte value) {
		batteryQuality = value;
	}

	protected byte[] getAirTemp() {
		return airTemp;
	}

	protected void setAirTemp(byte[] value) {
		airTemp = value.clone();
	}

	protected byte getSafetyStopTimer() {
		return safetyStopTimer;
	}

	protected void setSafetyStopTimer(byte value) {
		safetyStopTimer = value;
	}

	public byte getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(byte softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	protected byte getAscentSpeed() {
		return ascentSpeed;
	}

	protected void setAscentSpeed(byte value) {
		ascentSpeed = value;
	}

	protected byte[] getFeatureSet() {
		return featureSet;
	}

	protected void setFeatureSet(byte[] value) {
		featureSet = value.clone();
	}

	/**
	 * Returns only the first byte of the stored subtype word, the byte isComputerSupported and the
	 * Galileo headers use.
	 */
	protected byte getSmartSubType() {
		return smartSubType[0];
	}

	protected void setSmartSubType(byte[] value) {
		smartSubType = value.clone();
	}

	protected byte getFinalMBLevel() {
		return finalMBLevel;
	}

	protected void setFinalMBLevel(byte value) {
		finalMBLevel = value;
	}

	protected byte[] getAvgDepth() {
		return avgDepth;
	}

	protected void setAvgDepth(byte[] value) {
		avgDepth = value.clone();
	}

	protected byte[] getMaxTemp() {
		return maxTemp;
	}

	protected void setMaxTemp(byte[] value) {
		maxTemp = value.clone();
	}

	protected byte[] getO2Mix2() {
		return o2Mix2;
	}

	protected void setO2Mix2(byte[] value) {
		o2Mix2 = value.clone();
	}

	protected byte[] getO2Mix3() {
		return o2Mix3;
	}

	protected void setO2Mix3(byte[] value) {
		o2Mix3 = value.clone();
	}

	protected byte getAvgHeartRate() {
		return avgHeartRate;
	}

	protected void setAvgHeartRate(byte value) {
		avgHeartRate = value;
	}

	protected byte getMaxHeartRate() {
		return maxHeartRate;
	}

	protected void setMaxHeartRate(byte value) {
		maxHeartRate = value;
	}

	protected byte getMinHeartRate() {
		return minHeartRate;
	}

	protected void setMinHeartRate(byte value) {
		minHeartRate = value;
	}

	protected byte[] getTankStartPressure2() {
		return tankStartPressure2;
	}

	protected void setTankStartPressure2(byte[] value) {
		tankStartPressure2 = value.clone();
	}

	protected byte[] getTankStartPressure3() {
		return tankStartPressure3;
	}

	protected void setTankStartPressure3(byte[] value) {
		tankStartPressure3 = value.clone();
	}

	protected byte[] getTankEndPressure2() {
		return tankEndPressure2;
	}

	protected void setTankEndPressure2(byte[] value) {
		tankEndPressure2 = value.clone();
	}

	protected byte[] getTankEndPressure3() {
		return tankEndPressure3;
	}

	protected void setTankEndPressure3(byte[] value) {
		tankEndPressure3 = value.clone();
	}

	protected byte getSetMaxHeartRate() {
		return setMaxHeartRate;
	}

	protected void setSetMaxHeartRate(byte value) {
		setMaxHeartRate = value;
	}

	protected byte getBaseHeartRate() {
		return baseHeartRate;
	}

	protected void setBaseHeartRate(byte value) {
		baseHeartRate = value;
	}

	protected byte[] getDiveTimeLimit() {
		return diveTimeLimit;
	}

	protected void setDiveTimeLimit(byte[] value) {
		diveTimeLimit = value.clone();
	}

	protected byte[] getDiveSettings2() {
		return diveSettings2;
	}

	protected byte getUtcDifference() {
		return utcDifference;
	}

	protected void setUtcDifference(byte value) {
		utcDifference = value;
	}

	public byte[] getDiveOffset() {
		return diveOffset;
	}

	/**
	 * Clones, so the value stays fixed while digitBuffer32 is reused for every later 32-bit read.
	 */
	public void setdiveOffset(byte[] diffOffset) {
		this.diveOffset = diffOffset.clone();
	}
	
	public byte[] getSuitWeight() {
		return suitWeight;
	}
	
	public void setSuitWeight(byte[] suitWeight) {
		this.suitWeight = suitWeight.clone();
	}

	public String getSuitName() {
		return suitName;
	}

	public void setSuitName(String suitName) {
		this.suitName = suitName;
	}

	public byte[] getVisibility() {
		return visibility;
	}

	public void setVisibility(byte[] visibility) {
		this.visibility = visibility.clone();
	}

	public Site getSite() {
		return site;
	}

	public void setSite(Site site) {
		this.site = site;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	/**
	 * Private: notes are only read back in parseDive, to log them and to pass them to
	 * Dive.setComment.
	 */
	private String getNotes() {
		return notes;
	}

	private void setNotes(String value) {
		notes = value;
	}

	public Equipment getEquipment() {
		return equipment;
	}

	public void setEquipment(Equipment equipment) {
		this.equipment = equipment;
	}

	protected void setDiveSettings2(byte[] value) {
		diveSettings2 = value.clone();
	}

	protected void setVariable_1(byte[] value) {
		variable_1 = value.clone();
	}

	protected void setVariable_2(byte[] value) {
		variable_2 = value.clone();
	}

	protected void setVariable_3(byte[] value) {
		variable_3 = value.clone();
	}

	protected void setVariable_4(byte[] value) {
		variable_4 = value.clone();
	}

	protected void setVariable_5(byte[] value) {
		variable_5 = value.clone();
	}

	protected void setVariable_6(byte[] value) {
		variable_6 = value.clone();
	}

	protected void setVariable_7(byte[] value) {
		variable_7 = value.clone();
	}

	protected void setVariable_8(byte[] value) {
		variable_8 = value.clone();
	}

	protected void setVariable_9(byte[] value) {
		variable_9 = value.clone();
	}

	protected void setVariable_10(byte[] value) {
		variable_10 = value.clone();
	}

	protected void setVariable_11(byte[] value) {
		variable_11 = value.clone();
	}

	protected void setVariable_12(byte[] value) {
		variable_12 = value.clone();
	}

	protected void setVariable_13(byte[] value) {
		variable_13 = value.clone();
	}

	/**
	 * Consumes one framed string without returning it. Framing: 2 marker bytes, 1 skipped byte, a
	 * length byte, and when that byte is 0xFF a 16-bit length; then 2 bytes per character.
	 * Example: short length 3 consumes 2+1+1+6 = 10 bytes.
	 */
	private void skipString() {

		StringBuffer buffer = new StringBuffer();
		read16();
		Log.d(this.getClass().getName(), "digitbuffer16 0: " + digitBuffer16[0]);
		Log.d(this.getClass().getName(), "digitbuffer16 1: " + digitBuffer16[1]);
		// strings are expected to start with the marker 0xFF 0xFE
		if (digitBuffer16[0] != -1 || digitBuffer16[1] != -2) {
			// A wrong marker is only logged; reading continues at the same position, so the stream
			// may lose alignment.
			Log.e(this.getClass().getName(), " couldn't be read, String not present at position ");
		}

		// The byte between the marker and the length byte is skipped unread.
		inBuffer.skip(1);

		read8();

		// A length byte other than 0xFF is the character count itself.
		if (digitBuffer8 != -1) {
			Log.d(this.getClass().getName(), "String with a length of: " + ByteUtils.ByteToU8(digitBuffer8));
			short short1 = ByteUtils.ByteToU8(digitBuffer8);
			Log.d(this.getClass().getName(), "short string length: " + short1);

			// Only the first byte of each 2-byte unit is appended (for logging), and the second is
			// skipped.
			for (int iter = 0; iter < short1; iter++) {

				read8();
				char char3 = (char) digitBuffer8;
				buffer.append(char3);
				inBuffer.skip(1);
			}
		} else if (digitBuffer8 == -1) {

			// Long form: 0xFF in the length byte means the real count is the following 16-bit
			// value, so long strings take 2 more bytes.
			read16();
			Log.d(this.getClass().getName(), "Long string with a length of: " + ByteUtils.ByteToU16(digitBuffer16));

			int endString = ByteUtils.ByteToU16(digitBuffer16);
			Log.d(this.getClass().getName(), "short string length: " + endString);

			for (int iter2 = 0; iter2 < endString; iter2++) {
				read8();
				char char5 = (char) digitBuffer8;
				buffer.append(char5);
				inBuffer.skip(1);
			}
		} else {
			Log.d(this.getClass().getName(), "string is empty: 0x" + Integer.toHexString(digitBuffer8));
		}

		Log.d(this.getClass().getName(), "String value is " + buffer.toString());
	}

	/**
	 * Reads one framed string with the same layout as skipString and returns it, decoding each
	 * 2-byte unit as UTF-16LE. Returns TCUtils.NIL when a long-form length exceeds 1000, leaving
	 * that string's characters unread.
	 */
	private String parseString() {

		StringBuffer buffer2 = new StringBuffer();
		read16();
		if (digitBuffer16[0] != -1 || digitBuffer16[1] != -2) {
			Log.e(this.getClass().getName(), " couldn't be read, String not present at position ");
		}

		// The byte between the marker and the length byte is skipped unread.
		inBuffer.skip(1);
		String newString;

		read8();

		if (digitBuffer8 != -1) {
			Log.d(this.getClass().getName(), "String with a length of: " + ByteUtils.ByteToU8(digitBuffer8));
			short short1 = ByteUtils.ByteToU8(digitBuffer8);

			if (short1 > 1000) {
				return TCUtils.NIL;
			}
			Log.d(this.getClass().getName(), "short string length: " + short1);

			for (int iter = 0; iter < short1; iter++) {

				// Each character takes exactly two bytes, so n characters consume 2n bytes.
				read16();
				try {
					// UTF-16LE is a charset every Java platform must support, so this catch should
					// not run in practice.
					newString = new String(digitBuffer16, "UTF-16LE");
				} catch (UnsupportedEncodingException e) {
					newString = null;
					e.printStackTrace();
				}
				buffer2.append(newString);
			}
		} else if (digitBuffer8 == -1) {

			// Long form: the count is the following 16-bit value.
			read16();
			Log.d(this.getClass().getName(), "Long string with a length of: " + ByteUtils.ByteToU16(digitBuffer16));

			int endString = ByteUtils.ByteToU16(digitBuffer16);
			// On this early return the character bytes stay in the stream, so the next read starts
			// inside this string.
			if (endString > 1000) {
				return TCUtils.NIL;
			}
			Log.d(this.getClass().getName(), "short string length: " + endString);

			for (int iter2 = 0; iter2 < endString; iter2++) {
				read16();
				try {
					newString = new String(digitBuffer16, "UTF-16LE");
				} catch (UnsupportedEncodingException e) {
					newString = null;
					e.printStackTrace();
				}
				buffer2.append(newString);
			}
		} else {
			Log.d(this.getClass().getName(), "string is empty: 0x" + Integer.toHexString(digitBuffer8));
		}

		Log.d(this.getClass().getName(), "String value is " + buffer2.toString());
		// An empty table entry (count zero) gives an empty string.
		return buffer2.toString();
	}

	/**
	 * Reads one byte from inBuffer; past the end read() gives -1, stored as byte 0xFF. The same
	 * holds for each byte of the wider reads below.
	 */
	protected void read8() {
		digitBuffer8 = (byte) inBuffer.read();
		bytesInBuffer = 1;
	}

	/**
	 * The two bytes keep stream order; ByteUtils decides how they combine into a number.
	 */
	protected void read16() {
		digitBuffer16[0] = (byte) inBuffer.read();
		digitBuffer16[1] = (byte) inBuffer.read();
		bytesInBuffer = 2;
	}

	/**
	 * No caller in this class reads 24-bit values.
	 */
	protected void read24() {
		digitBuffer24[0] = (byte) inBuffer.read();
		digitBuffer24[1] = (byte) inBuffer.read();
		digitBuffer24[2] = (byte) inBuffer.read();
		bytesInBuffer = 3;
	}

	/**
	 * Fills all four bytes in stream order; setters clone this array because every later read32
	 * overwrites it.
	 */
	protected void read32() {
		digitBuffer32[0] = (byte) inBuffer.read();
		digitBuffer32[1] = (byte) inBuffer.read();
		digitBuffer32[2] = (byte) inBuffer.read();
		digitBuffer32[3] = (byte) inBuffer.read();
		bytesInBuffer = 4;
	}

	/**
	 * Eight bytes in stream order; parseDive reverses them before converting to a double.
	 */
	protected void read64() {
		digitBuffer64[0] = (byte) inBuffer.read();
		digitBuffer64[1] = (byte) inBuffer.read();
		digitBuffer64[2] = (byte) inBuffer.read();
		digitBuffer64[3] = (byte) inBuffer.read();
		digitBuffer64[4] = (byte) inBuffer.read();
		digitBuffer64[5] = (byte) inBuffer.read();
		digitBuffer64[6] = (byte) inBuffer.read();
		digitBuffer64[7] = (byte) inBuffer.read();
		bytesInBuffer = 4;
	}

	// values outside 0..3 are mapped to 0
	public int rangeCheckVisibility(int integer) {
		// Example: for 2, (1 & 1) is 1, so 2 is returned; for 4, (0 & 1) is 0, so 0 is returned;
		// for -1, (1 & 0) gives 0.
		return ((integer > 3 ? 0 : 1) & (integer >= 0 ? 1 : 0)) == 0 ? 0 : integer;
	}

}
