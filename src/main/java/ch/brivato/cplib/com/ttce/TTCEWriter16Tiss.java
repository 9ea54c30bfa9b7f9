/*
 * Serializes a collection of dives into one binary log: a header block, then a dive count and one
 * record per dive. For each dive, the raw binary from TTCEHelper is parsed by a GalileoTmxReader.
 * Its values are re-encoded through this object's setter/getter pairs, so those fields end up
 * holding the values of the most recently written dive. Air-monitor data fills the tank fields,
 * and the raw body without its header is embedded after the summary fields, followed by site,
 * comment and filler strings. Both write() and writeTTCEFile() first assemble every byte in memory
 * through prepareWriter().
 */
package ch.brivato.cplib.com.ttce;

import static ch.brivato.cplib.util.ByteUtils.U16toBytes;
import static ch.brivato.cplib.util.ByteUtils.U32toByte;
import static ch.brivato.cplib.util.ByteUtils.U8toByte;

import ch.brivato.cplib.divereaders.galileotmx.GalileoTmxReader;
import ch.brivato.cplib.persistence.entity.AirMonitor;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.Site;
import ch.brivato.cplib.util.ByteUtils;
import ch.brivato.cplib.util.DateUtils;
import ch.brivato.cplib.util.TCUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Observable;

/**
 * Per-dive values live in fields rather than locals, and nothing resets them between dives or
 * calls. A field that makeGalileoEntries does not set for a given dive keeps whatever an earlier
 * dive or a setter left in it.
 */
public class TTCEWriter16Tiss extends Observable {
	protected byte[] digitBuffer16 = new byte[2];
	protected byte[] digitBuffer24 = new byte[3];
	protected byte[] digitBuffer32 = new byte[4];
	protected byte digitBuffer8;
	protected int bytesInBuffer = 0;

	protected int logEntries = 0;

	/**
	 * Becomes true once the first dive record has begun and is never cleared here, so a second
	 * call to makeGalileoEntries on the same writer treats even its first dive as a later one.
	 */
	protected boolean firstIndexPassed = false;
	/**
	 * Overwritten for every dive, the device type code is written as one byte plus three zero
	 * padding bytes, and the device ID as a U32.
	 */
	protected byte device;
	protected long deviceID;

	// Log Book
	protected Site site = new Site();
	/**
	 * Holds the bottles of the dive currently being written. It is cleared at the start of each
	 * dive and refilled from that dive's AirMonitor feature. Index 0, 1 and 2 feed the first,
	 * second and third tank slots of the record.
	 */
	protected List<AirMonitor> bottles = new ArrayList<AirMonitor>();
	protected List<Integer> tankVolume = new ArrayList<Integer>();
	protected List<String> tankType = new ArrayList<String>();

	/**
	 * Suits and weather are written into the header as a U16 count followed by each string;
	 * makeHeader appends a single-space entry to each list before counting.
	 */
	protected List<String> suits = new ArrayList<String>();
	protected List<String> weather = new ArrayList<String>();
	protected List<String> surface = new ArrayList<String>();
	protected List<String> visibility = new ArrayList<String>();

	/**
	 * All-zero fillers are written wherever the record has a field of that width and no value.
	 * Every filler write shares these arrays, so replacing one through its setter changes all of
	 * those fields at once.
	 */
	protected byte[] placeHolderU16 = new byte[] { 0, 0 };

	protected byte[] placeHolderU32 = new byte[] { 0, 0, 0, 0 };

	protected byte placeHolderU8 = 0;

	protected byte[] startflag = new byte[] {};

	protected byte[] size = new byte[4];

	protected byte[] immersion = new byte[4];

	protected byte[] prevDive = new byte[4];
	protected byte utcDifference;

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
	protected byte repetitiveNo;
	protected byte batteryQuality;
	protected byte[] airTemp = new byte[2];
	protected byte safetyStopTimer;
	protected byte ascentSpeed;
	protected byte[] featureSet = new byte[4];
	protected byte finalMBLevel;
	protected byte[] avgDepth = new byte[2];
	protected byte[] maxTemp = new byte[2];
	protected byte[] o2Mix2 = new byte[2];
	protected byte[] o2Mix3 = new byte[2];

	/**
	 * Second- and third-tank pressures are stored after scaling: start pressures by 128, the
	 * second tank's end pressure by a factor taken from the dive settings; see makeGalileoEntries.
	 */
	protected byte[] tankStartPressure2 = new byte[2];
	protected byte[] tankStartPressure3 = new byte[2];
	protected byte[] tankEndPressure2 = new byte[2];
	protected byte[] tankEndPressure3 = new byte[2];

	protected byte avgHeartRate;
	protected byte maxHeartRate;
	protected byte minHeartRate;
	protected byte galileoType;

	protected byte altitudeClass2;
	protected byte setMaxHeartRate;
	protected byte baseHeartRate;
	protected byte[] diveTimeLimit = new byte[2];
	protected byte[] diveSettings2 = new byte[4];

	/**
	 * Dives are exported in this collection's iteration order. Only the two-argument constructor
	 * assigns it, so it must be set some other way before output is generated after the
	 * no-argument constructor.
	 */
	protected Collection<Dive> currentDives;
	private FileOutputStream stream; // opened in the constructor, written and
										// closed by write()

	public TTCEWriter16Tiss() {
	}

	/**
	 * FileOutputStream creates or truncates the target immediately, so an unreachable path fails
	 * here with FileNotFoundException rather than when write() runs.
	 */
	public TTCEWriter16Tiss(Collection<Dive> dives, File file) throws FileNotFoundException {
		this.currentDives = dives;
		// the stream stays open until write() is called
		stream = new FileOutputStream(file);
	}

	/**
	 * The header comes first, then the entries block, in one in-memory buffer. An IOException from
	 * either part is printed, and only the bytes gathered so far are returned, so the result can
	 * be a partial file. Each call also appends another space entry to suits and weather through
	 * makeHeader.
	 */
	public byte[] prepareWriter() {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		try {
			byteStream.write(makeHeader());
			byteStream.write(makeGalileoEntries());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteStream.toByteArray();
	}

	/**
	 * Uses a stream of its own, separate from the one the constructor opens, and needs
	 * currentDives to be set. Errors are printed rather than thrown, so the caller gets no signal
	 * of failure.
	 */
	public void writeTTCEFile(File file) {
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(prepareWriter());			
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes to the stream opened by the two-argument constructor and then closes it, so only one
	 * call per writer can succeed. A later call hits the closed stream, and that exception is only
	 * printed.
	 */
	public void write() {
		try {
			stream.write(this.prepareWriter());
			stream.flush();
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Field order: program-name string, four zero U32s, the first dive's device ID, two zero U32s,
	 * the suit list, the weather list, and a closing zero U32.
	 */
	public byte[] makeHeader() throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		byteStream.write(new byte[] {});
		byteStream.write(new byte[] {});
		byteStream.write(new byte[] {});
		// The local user.name system property is embedded, so the header bytes differ with the
		// account that runs the export.
		String programName = "- [User:" + System.getProperty("user.name") +"]";
		byte[] writeProgrammName = stringToTTCEArray(programName);
		byteStream.write(writeProgrammName);
		byteStream.write(placeHolderU32);
		byteStream.write(placeHolderU32);
		byteStream.write(placeHolderU32);
		byteStream.write(placeHolderU32);
		byteStream.write(new byte[] {});
		byteStream.write(new byte[] {});
		// Only the first dive in iteration order supplies the header's device ID. An empty
		// collection makes iterator().next() throw NoSuchElementException, which propagates out of
		// this method.
		byteStream.write(U32toByte(new long[] { currentDives.iterator().next().getDevice().getDeviceId() }));
		byteStream.write(placeHolderU32);
		byteStream.write(placeHolderU32);
		// The list grows by one single-space entry on every call. An initially empty list is
		// therefore written as count 1 followed by the encoded space.
		suits.add(" ");
		byteStream.write(U16toBytes(new int[] { suits.size() }));
		for (int i = 0; i < suits.size(); i++) {
			byteStream.write(stringToTTCEArray(suits.get(i)));
		}
		weather.add(" ");
		byteStream.write(U16toBytes(new int[] { weather.size() }));
		for (int i = 0; i < weather.size(); i++) {
			byteStream.write(stringToTTCEArray(weather.get(i)));
		}
		byteStream.write(new byte[] {});
		byteStream.write(new byte[] {});
		byteStream.write(new byte[] {});
		byteStream.write(placeHolderU32);
		return byteStream.toByteArray();
	}

	/**
	 * Each record mixes values parsed by GalileoTmxReader, raw bytes copied from fixed offsets of
	 * the undecoded dive, air-monitor tank data and log strings. The sequence of writes is the
	 * record layout: inserting, dropping or reordering a write shifts every later field of the
	 * record.
	 */
	public byte[] makeGalileoEntries() throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		int divesSize = this.currentDives.size();
		// The dive count is a U16 covering every record that follows; for example, 3 dives give 3.
		byteStream.write(U16toBytes(new int[] { divesSize }));
		for (Dive dive : this.currentDives) {
			// rawDive still includes its header. The fixed-offset reads below, at byte 43 and
			// bytes 106 to 151, index into it, while completeEntry is the body that removeHeader
			// returns.
			byte[] rawDive = TTCEHelper.getDiveBinary(dive);
			GalileoTmxReader divesEntry = new GalileoTmxReader();
			divesEntry.setBinary(rawDive);
			byte[] completeEntry = removeHeader(rawDive);
			// The header-free body length is written twice: once with 84 added and once unchanged,
			// directly before the body.
			long entrySize = new Long(completeEntry.length);
			// Clearing per dive keeps one dive's bottles from feeding the next dive's tank fields.
			// Because the list is cleared and then gets at most the one AirMonitor feature, it
			// holds zero or one entry at this point.
			this.bottles.clear();
			AirMonitor airBottle = ((AirMonitor) dive.getFeature(AirMonitor.class));
			// A dive without an air monitor leaves the list empty, so its tank fields get placeholders.
			if (airBottle != null) {
				this.bottles.add(airBottle);
			}

			// Log Entry
			if (firstIndexPassed) {
				byteStream.write(new byte[] {});
			}
			if (!firstIndexPassed) {
				byteStream.write(new byte[] {});
				byteStream.write(new byte[] {});
				byteStream.write(new byte[] {});
				byteStream.write(new byte[] {});
				firstIndexPassed = true;
			}
			// The device type name is mapped by TCUtils to a one-byte code, then padded with three
			// zero bytes to fill a 4-byte field.
			setDevice(TCUtils.getDeviceType(dive.getDevice().getType().getName()));// device
			byteStream.write(new byte[] { getDevice(), 0, 0, 0 });// device
			byte[] type = new byte[1];
			// Byte 43 of the raw dive, counted with its header, is copied unchanged as the type
			// code, which requires a raw binary of at least 44 bytes.
			System.arraycopy(rawDive, 43, type, 0, 1);
			setGalileoType(type[0]);
			byteStream.write(new byte[] { getGalileoType(), 0, 0, 0 });// galileo type
			setDeviceID(dive.getDevice().getDeviceId());
			byteStream.write(U32toByte(new long[] { getDeviceID() }));// deviceID
			// entrysize + removed 84 byte header
			byteStream.write(U32toByte(new long[] { 84L + entrySize }));
			setImmersion(U32toByte(new long[] { divesEntry.getImmersion() }));
			byteStream.write(getImmersion());// immersion
			byteStream.write(placeHolderU32);
			setUtcDifference(divesEntry.getUTCDifference());
			// The UTC difference takes one byte, padded with three zero bytes to a 4-byte field.
			byteStream.write(new byte[] { getUtcDifference(), 0, 0, 0 });
			// Each reader value is narrowed by U8toByte, U16toBytes or U32toByte to its field
			// width. The setter stores those bytes, so the getter that follows writes exactly what
			// was just converted.
			setRepetitiveNo(U8toByte(divesEntry.getRepetitiveNo()));// repetitive number
			byteStream.write(getRepetitiveNo());// repetitive number
			byteStream.write(placeHolderU8);
			setAirTemp(U16toBytes(new int[] { divesEntry.getAirTemperature() }));
			byteStream.write(getAirTemp());// Air temperature
			setAscentSpeed(U8toByte(divesEntry.getAscentSpeed()));
			byteStream.write(getAscentSpeed());// ascent speed
			setDiveTimeLimit(U16toBytes(new int[] { divesEntry.getDiveTimeLimit() }));
			byteStream.write(getDiveTimeLimit());// divetime limit
			setFeatureSet(U32toByte(new long[] { divesEntry.getFeatureSet() }));
			byteStream.write(getFeatureSet());// feature set
			setWarnings(U16toBytes(new int[] { divesEntry.getWarnings() }));
			byteStream.write(getWarnings());
			setMbLevel(U8toByte(divesEntry.getMBLevel()));
			byteStream.write(getMbLevel());
			setMaxDepth(U16toBytes(new int[] { divesEntry.getMaxDepth() }));
			byteStream.write(getMaxDepth());
			setDiveTime(U16toBytes(new int[] { divesEntry.getDiveTime() }));
			byteStream.write(getDiveTime());
			setMinTemp(U16toBytes(new int[] { divesEntry.getMinTemperature() }));
			byteStream.write(getMinTemp());
			// If the getter throws, the exception is printed and no bytes are written for this
			// field, so every later field in the record shifts two bytes earlier. The same holds
			// for each try block below.
			if (!bottles.isEmpty()) {
				try {
					setO2Mix(U16toBytes(new int[] { bottles.get(0).getO2mixture() }));
					byteStream.write(getO2Mix());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				byteStream.write(placeHolderU16);
			}
			setInterval(U16toBytes(new int[] { divesEntry.getInterval() }));
			byteStream.write(getInterval());
			setCnsO2After(U16toBytes(new int[] { divesEntry.getCnsO2After() }));
			byteStream.write(getCnsO2After());
			byteStream.write(placeHolderU16);
			// Bit 0x80 of the dive settings picks the scale for the second tank's end pressure:
			// set gives 1, clear gives 128. For example, settings 0x80 with end pressure 200
			// writes 200; settings 0x00 writes 25600.
			short pressureFactor = (short) ((divesEntry.getDiveSettings() & 0b10000000L) == 128L ? 1 : 128);
			byteStream.write(placeHolderU16);
			setAltitudeClass(U16toBytes(new int[] { divesEntry.getAltitudeClass() }));
			byteStream.write(getAltitudeClass());// Altitude class
			if (!bottles.isEmpty()) {
				try {
					// The first bottle's limit is kept in the ppO2Limit field as well as written
					// here, because the same field is written again in the repeated ppO2 block
					// further down.
					setPpO2Limit(U16toBytes(new int[] { bottles.get(0).getPpo2Limit() }));
					byteStream.write(getPpO2Limit()); // not from divesEntry
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				byteStream.write(placeHolderU16); // not from divesEntry
			}
			setDepthLimit(U16toBytes(new int[] { divesEntry.getDepthLimit() }));
			byteStream.write(getDepthLimit());
			setTankWarning(U16toBytes(new int[] { divesEntry.getTankWarning() }));
			byteStream.write(getTankWarning());
			setTankReserve(U16toBytes(new int[] { divesEntry.getTankReserve() }));
			byteStream.write(getTankReserve());
			setWorkSensitivity(U16toBytes(new int[] { divesEntry.getWorkSensitivity() }));
			byteStream.write(getWorkSensitivity());
			setDecoTemp(U16toBytes(new int[] { divesEntry.getDecoTemperature() }));
			byteStream.write(getDecoTemp());
			setDesatBefore(U16toBytes(new int[] { divesEntry.getDesatBefore() }));
			byteStream.write(getDesatBefore());
			setNoFlyBefore(U16toBytes(new int[] { divesEntry.getNoFlyBefore() }));
			byteStream.write(getNoFlyBefore());
			// The bytes for variable_1 to variable_3, and for variable_4 to variable_13, are
			// copied from the raw dive unchanged. They bracket the U32 dive settings that the
			// reader parses.
			byteStream.write(getVariable_1(rawDive));
			byteStream.write(getVariable_2(rawDive));
			byteStream.write(getVariable_3(rawDive));
			setDiveSettings(U32toByte(new long[] { divesEntry
					.getDiveSettings() }));
			byteStream.write(getDiveSettings());
			byteStream.write(getVariable_4(rawDive));
			byteStream.write(getVariable_5(rawDive));
			byteStream.write(getVariable_6(rawDive));
			byteStream.write(getVariable_7(rawDive));
			byteStream.write(getVariable_8(rawDive));
			byteStream.write(getVariable_9(rawDive));
			byteStream.write(getVariable_10(rawDive));
			byteStream.write(getVariable_11(rawDive));
			byteStream.write(getVariable_12(rawDive));
			byteStream.write(getVariable_13(rawDive));
			setSafetyStopTimer(U8toByte(divesEntry.getSafetyStopTimer()));
			byteStream.write(getSafetyStopTimer());
			byteStream.write(placeHolderU16);

			// The second- and third-tank fields are filled only when the bottle list holds that
			// many entries; otherwise a zero U16 stands in for each.
			if (bottles.size() > 1) { // tank 2e
				try {
					setO2Mix2(U16toBytes(new int[] { bottles.get(1).getO2mixture() }));
					byteStream.write(getO2Mix2());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				byteStream.write(placeHolderU16);
			}
			if (bottles.size() > 2) { // tank 3e
				try {
					setO2Mix3(U16toBytes(new int[] { bottles.get(2).getO2mixture() }));
					byteStream.write(getO2Mix3());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				byteStream.write(placeHolderU16);
			}
			// Start pressures are multiplied by 128 before narrowing to U16; a pressure of 512
			// gives 65536, beyond what 16 bits hold.
			if (bottles.size() > 1) { // tank 2e
				try {
					setTankStartPressure2(U16toBytes(new int[] { bottles
							.get(1).getStartPressure() * 128 }));
					byteStream.write(getTankStartPressure2());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				byteStream.write(placeHolderU16);
			}
			if (bottles.size() > 1) { // tank 2e
				try {
					setTankEndPressure2(U16toBytes(new int[] { bottles.get(1)
							.getEndPressure() * pressureFactor }));
					byteStream.write(getTankEndPressure2());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				byteStream.write(placeHolderU16);
			}

			if (bottles.size() > 2) { // tank 3e
				try {
					setTankStartPressure3(U16toBytes(new int[] { bottles
							.get(2).getStartPressure() * 128 }));
					byteStream.write(getTankStartPressure3());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				byteStream.write(placeHolderU16);
			}
			if (bottles.size() > 2) { // tank 3e
				try {
					setTankEndPressure3(U16toBytes(new int[] { bottles.get(2)
							.getEndPressure() * 128 }));
					byteStream.write(getTankEndPressure3());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				byteStream.write(placeHolderU16);
			}
			if (bottles.size() > 1) { // tank 2e
				try {
					setPpO2Limit2(U16toBytes(new int[] { bottles.get(1)
							.getPpo2Limit() }));
					byteStream.write(getPpO2Limit2());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				byteStream.write(placeHolderU16);
			}
			if (bottles.size() > 2) { // tank 3e
				try {
					setPpO2Limit3(U16toBytes(new int[] { bottles.get(2)
							.getPpo2Limit() }));
					byteStream.write(getPpO2Limit3());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				byteStream.write(placeHolderU16);
			}

			// All three limits are written from the stored fields, not the bottle list. A slot not
			// set for this dive repeats bytes from an earlier dive on this writer, or two zero
			// bytes if it was never set.
			byteStream.write(getPpO2Limit());
			byteStream.write(getPpO2Limit2());
			byteStream.write(getPpO2Limit3());
			byteStream.write(placeHolderU16); // ppo2 user limit
			byteStream.write(placeHolderU16); // ppo2 user limit 2
			byteStream.write(placeHolderU16); // ppo2 user limit 3

			// The remaining parsed values are written in sequence: final MB level, average depth,
			// maximum temperature and the heart-rate bytes.
			setFinalMBLevel(U8toByte(divesEntry.getFinalMBLevel()));
			byteStream.write(getFinalMBLevel());

			setAvgDepth(U16toBytes(new int[] { divesEntry.getAvgDepth() }));
			byteStream.write(getAvgDepth());

			setMaxTemp(U16toBytes(new int[] { divesEntry.getMaxTemperature() }));
			byteStream.write(getMaxTemp());

			setAvgHeartRate(U8toByte(divesEntry.getAvgHeartRate()));
			byteStream.write(getAvgHeartRate());

			setMaxHeartRate(U8toByte(divesEntry.getMaxHeartRate()));
			byteStream.write(getMaxHeartRate());

			setMinHeartRate(U8toByte(divesEntry.getMinHeartRate()));
			byteStream.write(getMinHeartRate());

			setSetMaxHeartRate(U8toByte(divesEntry.getMaxHeartRateSetted()));
			byteStream.write(getSetMaxHeartRate());// diveHRset

			setBaseHeartRate(U8toByte(divesEntry.getBaseHeartRate()));
			byteStream.write(getBaseHeartRate());

			// Dive settings 2 is a U32 from the reader, followed by three zero U32 fields.
			setDiveSettings2(U32toByte(new long[] { divesEntry.getDiveSettings2() }));
			byteStream.write(getDiveSettings2());// diveSettings2
			byteStream.write(placeHolderU32);
			byteStream.write(placeHolderU32);
			byteStream.write(placeHolderU32);
			
			DateUtils.getHalfSecondsSinceToTime(new Long(divesEntry.getImmersion()));
			
			// seconds part is always written as 0.0
			byte[] secBuffer = ByteUtils.doubleToByte(0.0D);
			// The double's bytes are reversed to flip their byte order before being written.
			byteStream.write(ByteUtils.reverse(secBuffer));
			// This header-free size comes directly before the body bytes it measures.
			byteStream.write(U32toByte(new long[] { entrySize }));// entry size
			byteStream.write(completeEntry);
			// Site data is three strings: location name, site name, then the GPS X and Y values
			// joined by three spaces; for example, 46.5 and 7.4 give "46.5   7.4". A null
			// location, site name or site writes empty strings instead. A null name inside a
			// non-null location throws inside stringToTTCEArray, and that exception is caught and
			// printed, so no bytes are written for that string.
			if (dive.getSite() != null) {
				if (dive.getSite().getLocation() != null) {
					try {
						byteStream.write(stringToTTCEArray(dive.getSite()
								.getLocation().getName()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					byteStream.write(stringToTTCEArray(""));
				}
				if (dive.getSite().getName() != null) {
					try {
						byteStream
								.write(stringToTTCEArray(dive.getSite().getName()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					byteStream.write(stringToTTCEArray(""));
				}
				// GPS coordinates
				byteStream.write(stringToTTCEArray((dive.getSite().getGpsX()) + "   " + (dive.getSite().getGpsY())));
			} else {
				// Site Location
				byteStream.write(stringToTTCEArray(""));
				// Site Name
				byteStream.write(stringToTTCEArray(""));
				// GPS coordinates
				byteStream.write(stringToTTCEArray(""));
			}
			// The remaining log fields are fixed fillers — zero numbers and empty or single-space
			// strings — with the dive comment among them.
			byteStream.write(placeHolderU32);
			byteStream.write(stringToTTCEArray(""));
			byteStream.write(stringToTTCEArray(" "));
			byteStream.write(U32toByte(new long[] { 0 }));
			byteStream.write(stringToTTCEArray(" "));
			byteStream.write(stringToTTCEArray(" "));
			byteStream.write(stringToTTCEArray(" "));
			byteStream.write(stringToTTCEArray(" "));
			byteStream.write(U16toBytes(new int[] { 0 }));
			byteStream.write(placeHolderU16);
			byteStream.write(placeHolderU16);
			// A null comment is written as a single space rather than an empty string.
			if (dive.getComment() != null) {
				try {
					byteStream.write(stringToTTCEArray(dive.getComment()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				byteStream.write(stringToTTCEArray(" "));
			}
			byteStream.write(placeHolderU32);
			byteStream.write(placeHolderU32);
			byteStream.write(stringToTTCEArray(""));
			byteStream.write(stringToTTCEArray(""));
			byteStream.write(placeHolderU16);

		}
		return byteStream.toByteArray();

	}

	/**
	 * Encodes a string as a length prefix followed by its UTF-16LE bytes. The length counts Java
	 * chars: below 255 it is a single U8, otherwise a U16. For example, "abc" gives the byte 3 and
	 * six text bytes, and a 300-char string gives a U16 of 300 and 600 bytes. A null input throws
	 * NullPointerException at length().
	 */
	public byte[] stringToTTCEArray(String inputString) throws IOException {
		int byteFormLength;
		int strLength = inputString.length();

		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		ByteArrayOutputStream helperStream = new ByteArrayOutputStream();
		byteStream.write(new byte[] {});
		if (strLength < 0xFF) {
			byteFormLength = strLength;
			byteStream.write(new byte[] {});
			byteStream.write(U8toByte(((Integer) byteFormLength).shortValue()));
		} else if (strLength > 0xFF) {
			byteFormLength = strLength;
			byteStream.write(new byte[] {});
			byteStream.write(U16toBytes(new int[] { strLength }));
		} else {
			// a length of exactly 0xFF is the long marker itself, so the length follows as U16
			byteStream.write(new byte[] {});
			byteStream.write(U16toBytes(new int[] { strLength }));
		}
		try {
			// Every char, including each half of a surrogate pair, becomes two bytes, so the text
			// is always twice the prefixed length. Every Java platform supports UTF-16LE, so the
			// catch branch is not expected to run.
			byteStream.write(inputString.getBytes("UTF-16LE"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byteStream.write(helperStream.toByteArray());
		return byteStream.toByteArray();
	}

	/**
	 * Returns a new array without the first TCUtils.GALILEO_TMX_HEADER bytes; an input shorter
	 * than that constant makes Arrays.copyOfRange throw.
	 */
	public byte[] removeHeader(byte[] inputArray) {
		return Arrays.copyOfRange(inputArray, TCUtils.GALILEO_TMX_HEADER,
				inputArray.length);
	}

	/**
	 * @return the digit
	 */
	public byte getDigitBuffer8() {
		return digitBuffer8;
	}

	/**
	 * @param digit
	 *            the digit to set
	 */
	public void setDigitBuffer8(byte digit) {
		this.digitBuffer8 = digit;
	}

	/**
	 * @return the digits16Bit
	 */
	public byte[] getDigitBuffer16() {
		return digitBuffer16;
	}

	/**
	 * @param digits16Bit
	 *            the digits16Bit to set
	 */
	public void setDigitBuffer16(byte[] digits16Bit) {
		this.digitBuffer16 = digits16Bit;
	}

	/**
	 * @return the digits24Bit
	 */
	public byte[] getDigitBuffer24() {
		return digitBuffer24;
	}

	/**
	 * @param digits24Bit
	 *            the digits24Bit to set
	 */
	public void setDigitBuffer24(byte[] digits24Bit) {
		this.digitBuffer24 = digits24Bit;
	}

	/**
	 * @return the digits32Bit
	 */
	public byte[] getDigitBuffer32() {
		return digitBuffer32;
	}

	/**
	 * @param digits32Bit
	 *            the digits32Bit to set
	 */
	public void setDigitBuffer32(byte[] digits32Bit) {
		this.digitBuffer32 = digits32Bit;
	}

	/**
	 * @return the bytesInBuffer
	 */
	public int getBytesInBuffer() {
		return bytesInBuffer;
	}

	/**
	 * @param bytesInBuffer
	 *            the bytesInBuffer to set
	 */
	public void setBytesInBuffer(int bytesInBuffer) {
		this.bytesInBuffer = bytesInBuffer;
	}

	/**
	 * @return the log_entries
	 */
	public int getLogEntries() {
		return logEntries;
	}

	/**
	 * @param log_entries
	 *            the log_entries to set
	 */
	public void setLogEntries(int log_entries) {
		this.logEntries = log_entries;
	}

	/**
	 * @return the device
	 */
	public byte getDevice() {
		return device;
	}

	/**
	 * @param device
	 *            the device to set
	 */
	public void setDevice(byte device) {
		// Overwritten for every dive in makeGalileoEntries, so a value set from outside before
		// writing does not reach the output.
		this.device = device;
	}

	/**
	 * @return the deviceID
	 */
	public long getDeviceID() {
		return deviceID;
	}

	/**
	 * @param deviceID
	 *            the deviceID to set
	 */
	public void setDeviceID(long deviceID) {
		// Set per dive from the dive's device. The header reads the first dive's device ID
		// directly rather than this field.
		this.deviceID = deviceID;
	}

	/**
	 * @return the tankVolume
	 */
	public List<Integer> getTankVolume() {
		return tankVolume;
	}

	/**
	 * @param tankVolume
	 *            the tankVolume to set
	 */
	public void setTankVolume(List<Integer> tankVolume) {
		this.tankVolume = tankVolume;
	}

	/**
	 * @return the tankType
	 */
	public List<String> getTankType() {
		return tankType;
	}

	/**
	 * @param tankType
	 *            the tankType to set
	 */
	public void setTankType(List<String> tankType) {
		this.tankType = tankType;
	}

	/**
	 * @return the placeHolderU16
	 */
	public byte[] getPlaceHolderU16() {
		return placeHolderU16;
	}

	/**
	 * @param placeHolderU16
	 *            the placeHolderU16 to set
	 */
	public void setPlaceHolderU16(byte[] placeHolderU16) {
		// The array is kept by reference and written for every two-byte filler, so it must stay
		// exactly two bytes long to keep the record layout intact.
		this.placeHolderU16 = placeHolderU16;
	}

	/**
	 * @return the placeHolderU32
	 */
	public byte[] getPlaceHolderU32() {
		return placeHolderU32;
	}

	/**
	 * @param placeHolderU32
	 *            the placeHolderU32 to set
	 */
	public void setPlaceHolderU32(byte[] placeHolderU32) {
		// Also written for every four-byte filler in both the header and the records, so its
		// length must stay exactly four.
		this.placeHolderU32 = placeHolderU32;
	}

	/**
	 * @return the placeHolderU8
	 */
	public byte getPlaceHolderU8() {
		return placeHolderU8;
	}

	/**
	 * @param placeHolderU8
	 *            the placeHolderU8 to set
	 */
	public void setPlaceHolderU8(byte placeHolderU8) {
		// Written as the one-byte filler after the repetitive number in each record.
		this.placeHolderU8 = placeHolderU8;
	}

	/**
	 * @return the startflag
	 */
	public byte[] getStartflag() {
		return startflag;
	}

	/**
	 * @param startflag
	 *            the startflag to set
	 */
	public void setStartflag(byte[] startflag) {
		this.startflag = startflag;
	}

	/**
	 * @return the size
	 */
	public byte[] getSize() {
		return size;
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(byte[] size) {
		this.size = size;
	}

	/**
	 * @return the immersion
	 */
	public byte[] getImmersion() {
		return immersion;
	}

	/**
	 * @param immersion
	 *            the immersion to set
	 */
	public void setImmersion(byte[] immersion) {
		this.immersion = immersion;
	}

	/**
	 * @return the prevDive
	 */
	public byte[] getPrevDive() {
		return prevDive;
	}

	/**
	 * @param prevDive
	 *            the prevDive to set
	 */
	public void setPrevDive(byte[] prevDive) {
		this.prevDive = prevDive;
	}

	/**
	 * @return the utcDifference
	 */
	public byte getUtcDifference() {
		return utcDifference;
	}

	/**
	 * @param utcDifference
	 *            the utcDifference to set
	 */
	public void setUtcDifference(byte utcDifference) {
		this.utcDifference = utcDifference;
	}

	/**
	 * @return the warnings
	 */
	public byte[] getWarnings() {
		return warnings;
	}

	/**
	 * @param warnings
	 *            the warnings to set
	 */
	public void setWarnings(byte[] warnings) {
		this.warnings = warnings;
	}

	/**
	 * @return the mbLevel
	 */
	public byte getMbLevel() {
		return mbLevel;
	}

	/**
	 * @param mbLevel
	 *            the mbLevel to set
	 */
	public void setMbLevel(byte mbLevel) {
		this.mbLevel = mbLevel;
	}

	/**
	 * @return the maxDepth
	 */
	public byte[] getMaxDepth() {
		return maxDepth;
	}

	/**
	 * @param maxDepth
	 *            the maxDepth to set
	 */
	public void setMaxDepth(byte[] maxDepth) {
		this.maxDepth = maxDepth;
	}

	/**
	 * @return the diveTime
	 */
	public byte[] getDiveTime() {
		return diveTime;
	}

	/**
	 * @param diveTime
	 *            the diveTime to set
	 */
	public void setDiveTime(byte[] diveTime) {
		this.diveTime = diveTime;
	}

	/**
	 * @return the minTemp
	 */
	public byte[] getMinTemp() {
		return minTemp;
	}

	/**
	 * @param minTemp
	 *            the minTemp to set
	 */
	public void setMinTemp(byte[] minTemp) {
		this.minTemp = minTemp;
	}

	/**
	 * @return the o2Mix
	 */
	public byte[] getO2Mix() {
		return o2Mix;
	}

	/**
	 * @param o2Mix
	 *            the o2Mix to set
	 */
	public void setO2Mix(byte[] o2Mix) {
		this.o2Mix = o2Mix;
	}

	/**
	 * @return the interval
	 */
	public byte[] getInterval() {
		return interval;
	}

	/**
	 * @param interval
	 *            the interval to set
	 */
	public void setInterval(byte[] interval) {
		this.interval = interval;
	}

	/**
	 * @return the cnsO2After
	 */
	public byte[] getCnsO2After() {
		return cnsO2After;
	}

	/**
	 * @param cnsO2After
	 *            the cnsO2After to set
	 */
	public void setCnsO2After(byte[] cnsO2After) {
		this.cnsO2After = cnsO2After;
	}

	/**
	 * @return the altitudeClass
	 */
	public byte[] getAltitudeClass() {
		return altitudeClass;
	}

	/**
	 * @param altitudeClass
	 *            the altitudeClass to set
	 */
	public void setAltitudeClass(byte[] altitudeClass) {
		this.altitudeClass = altitudeClass;
	}

	/**
	 * @return the ppO2Limit
	 */
	public byte[] getPpO2Limit() {
		return ppO2Limit;
	}

	/**
	 * @param ppO2Limit
	 *            the ppO2Limit to set
	 */
	public void setPpO2Limit(byte[] ppO2Limit) {
		// Read back in the repeated ppO2 block of every record, so a value set here before writing
		// appears for any dive that has no bottle.
		this.ppO2Limit = ppO2Limit;
	}

	/**
	 * @return the depthLimit
	 */
	public byte[] getDepthLimit() {
		return depthLimit;
	}

	/**
	 * @param depthLimit
	 *            the depthLimit to set
	 */
	public void setDepthLimit(byte[] depthLimit) {
		this.depthLimit = depthLimit;
	}

	/**
	 * @return the decoTemp
	 */
	public byte[] getDecoTemp() {
		return decoTemp;
	}

	/**
	 * @param decoTemp
	 *            the decoTemp to set
	 */
	public void setDecoTemp(byte[] decoTemp) {
		this.decoTemp = decoTemp;
	}

	/**
	 * @return the desatBefore
	 */
	public byte[] getDesatBefore() {
		return desatBefore;
	}

	/**
	 * @param desatBefore
	 *            the desatBefore to set
	 */
	public void setDesatBefore(byte[] desatBefore) {
		this.desatBefore = desatBefore;
	}

	/**
	 * @return the noFlyBefore
	 */
	public byte[] getNoFlyBefore() {
		return noFlyBefore;
	}

	/**
	 * @param noFlyBefore
	 *            the noFlyBefore to set
	 */
	public void setNoFlyBefore(byte[] noFlyBefore) {
		this.noFlyBefore = noFlyBefore;
	}

	/**
	 * @return the diveSettings
	 */
	public byte[] getDiveSettings() {
		return diveSettings;
	}

	/**
	 * @param diveSettings
	 *            the diveSettings to set
	 */
	public void setDiveSettings(byte[] diveSettings) {
		// Only the encoded copy is stored here; the pressure factor in makeGalileoEntries reads
		// the reader's settings directly, not this field.
		this.diveSettings = diveSettings;
	}

	/**
	 * @return the tankStartPressure
	 */
	public byte[] getTankStartPressure() {
		return tankStartPressure;
	}

	/**
	 * @param tankStartPressure
	 *            the tankStartPressure to set
	 */
	public void setTankStartPressure(byte[] tankStartPressure) {
		this.tankStartPressure = tankStartPressure;
	}

	/**
	 * @return the tankEndPressure
	 */
	public byte[] getTankEndPressure() {
		return tankEndPressure;
	}

	/**
	 * @param tankEndPressure
	 *            the tankEndPressure to set
	 */
	public void setTankEndPressure(byte[] tankEndPressure) {
		this.tankEndPressure = tankEndPressure;
	}

	/**
	 * @return the tankWarning
	 */
	public byte[] getTankWarning() {
		return tankWarning;
	}

	/**
	 * @param tankWarning
	 *            the tankWarning to set
	 */
	public void setTankWarning(byte[] tankWarning) {
		this.tankWarning = tankWarning;
	}

	/**
	 * @return the tankReserve
	 */
	public byte[] getTankReserve() {
		return tankReserve;
	}

	/**
	 * @param tankReserve
	 *            the tankReserve to set
	 */
	public void setTankReserve(byte[] tankReserve) {
		this.tankReserve = tankReserve;
	}

	/**
	 * @return the workSensitivity
	 */
	public byte[] getWorkSensitivity() {
		return workSensitivity;
	}

	/**
	 * @param workSensitivity
	 *            the workSensitivity to set
	 */
	public void setWorkSensitivity(byte[] workSensitivity) {
		this.workSensitivity = workSensitivity;
	}

	/**
	 * @return the ppO2UserLimit
	 */
	public byte[] getPpO2UserLimit() {
		return ppO2UserLimit;
	}

	/**
	 * @param ppO2UserLimit
	 *            the ppO2UserLimit to set
	 */
	public void setPpO2UserLimit(byte[] ppO2UserLimit) {
		this.ppO2UserLimit = ppO2UserLimit;
	}

	/**
	 * @return the pairingAddress
	 */
	public byte[] getPairingAddress() {
		return pairingAddress;
	}

	/**
	 * @param pairingAddress
	 *            the pairingAddress to set
	 */
	public void setPairingAddress(byte[] pairingAddress) {
		this.pairingAddress = pairingAddress;
	}

	/**
	 * @return the ppO2Limit2
	 */
	public byte[] getPpO2Limit2() {
		return ppO2Limit2;
	}

	/**
	 * @param ppO2Limit2
	 *            the ppO2Limit2 to set
	 */
	public void setPpO2Limit2(byte[] ppO2Limit2) {
		// Like ppO2Limit, this field is written in the repeated ppO2 block even for dives that
		// have no second bottle.
		this.ppO2Limit2 = ppO2Limit2;
	}

	/**
	 * @return the ppO2Limit3
	 */
	public byte[] getPpO2Limit3() {
		return ppO2Limit3;
	}

	/**
	 * @param ppO2Limit3
	 *            the ppO2Limit3 to set
	 */
	public void setPpO2Limit3(byte[] ppO2Limit3) {
		this.ppO2Limit3 = ppO2Limit3;
	}

	/**
	 * @return the ppO2UserLimit2
	 */
	public byte[] getPpO2UserLimit2() {
		return ppO2UserLimit2;
	}

	/**
	 * @param ppO2UserLimit2
	 *            the ppO2UserLimit2 to set
	 */
	public void setPpO2UserLimit2(byte[] ppO2UserLimit2) {
		this.ppO2UserLimit2 = ppO2UserLimit2;
	}

	/**
	 * @return the ppO2UserLimit3
	 */
	public byte[] getPpO2UserLimit3() {
		return ppO2UserLimit3;
	}

	/**
	 * @param ppO2UserLimit3
	 *            the ppO2UserLimit3 to set
	 */
	public void setPpO2UserLimit3(byte[] ppO2UserLimit3) {
		this.ppO2UserLimit3 = ppO2UserLimit3;
	}

	/**
	 * @return the pairingAddress2
	 */
	public byte[] getPairingAddress2() {
		return pairingAddress2;
	}

	/**
	 * @param pairingAddress2
	 *            the pairingAddress2 to set
	 */
	public void setPairingAddress2(byte[] pairingAddress2) {
		this.pairingAddress2 = pairingAddress2;
	}

	/**
	 * @return the pairingAddress3
	 */
	public byte[] getPairingAddress3() {
		return pairingAddress3;
	}

	/**
	 * @param pairingAddress3
	 *            the pairingAddress3 to set
	 */
	public void setPairingAddress3(byte[] pairingAddress3) {
		this.pairingAddress3 = pairingAddress3;
	}

	/**
	 * @return the repetitiveNo
	 */
	public byte getRepetitiveNo() {
		return repetitiveNo;
	}

	/**
	 * @param repetitiveNo
	 *            the repetitiveNo to set
	 */
	public void setRepetitiveNo(byte repetitiveNo) {
		this.repetitiveNo = repetitiveNo;
	}

	/**
	 * @return the batteryQuality
	 */
	public byte getBatteryQuality() {
		return batteryQuality;
	}

	/**
	 * @param batteryQuality
	 *            the batteryQuality to set
	 */
	public void setBatteryQuality(byte batteryQuality) {
		this.batteryQuality = batteryQuality;
	}

	/**
	 * @return the airTemp
	 */
	public byte[] getAirTemp() {
		return airTemp;
	}

	/**
	 * @param airTemp
	 *            the airTemp to set
	 */
	public void setAirTemp(byte[] airTemp) {
		this.airTemp = airTemp;
	}

	/**
	 * @return the safetyStopTimer
	 */
	public byte getSafetyStopTimer() {
		return safetyStopTimer;
	}

	/**
	 * @param safetyStopTimer
	 *            the safetyStopTimer to set
	 */
	public void setSafetyStopTimer(byte safetyStopTimer) {
		this.safetyStopTimer = safetyStopTimer;
	}

	/**
	 * @return the ascentSpeed
	 */
	public byte getAscentSpeed() {
		return ascentSpeed;
	}

	/**
	 * @param ascentSpeed
	 *            the ascentSpeed to set
	 */
	public void setAscentSpeed(byte ascentSpeed) {
		this.ascentSpeed = ascentSpeed;
	}

	/**
	 * @return the featureSet
	 */
	public byte[] getFeatureSet() {
		return featureSet;
	}

	/**
	 * @param featureSet
	 *            the featureSet to set
	 */
	public void setFeatureSet(byte[] featureSet) {
		this.featureSet = featureSet;
	}

	/**
	 * @return the finalMBLevel
	 */
	public byte getFinalMBLevel() {
		return finalMBLevel;
	}

	/**
	 * @param finalMBLevel
	 *            the finalMBLevel to set
	 */
	public void setFinalMBLevel(byte finalMBLevel) {
		this.finalMBLevel = finalMBLevel;
	}

	/**
	 * @return the avgDepth
	 */
	public byte[] getAvgDepth() {
		return avgDepth;
	}

	/**
	 * @param avgDepth
	 *            the avgDepth to set
	 */
	public void setAvgDepth(byte[] avgDepth) {
		this.avgDepth = avgDepth;
	}

	/**
	 * @return the maxTemp
	 */
	public byte[] getMaxTemp() {
		return maxTemp;
	}

	/**
	 * @param maxTemp
	 *            the maxTemp to set
	 */
	public void setMaxTemp(byte[] maxTemp) {
		this.maxTemp = maxTemp;
	}

	/**
	 * @return the o2Mix2
	 */
	public byte[] getO2Mix2() {
		return o2Mix2;
	}

	/**
	 * @param o2Mix2
	 *            the o2Mix2 to set
	 */
	public void setO2Mix2(byte[] o2Mix2) {
		this.o2Mix2 = o2Mix2;
	}

	/**
	 * @return the o2Mix3
	 */
	public byte[] getO2Mix3() {
		return o2Mix3;
	}

	/**
	 * @param o2Mix3
	 *            the o2Mix3 to set
	 */
	public void setO2Mix3(byte[] o2Mix3) {
		this.o2Mix3 = o2Mix3;
	}

	public byte getAvgHeartRate() {
		return avgHeartRate;
	}

	public void setAvgHeartRate(byte avgHeartRate) {
		this.avgHeartRate = avgHeartRate;
	}

	public byte getMaxHeartRate() {
		return maxHeartRate;
	}

	public void setMaxHeartRate(byte maxHeartRate) {
		this.maxHeartRate = maxHeartRate;
	}

	public byte getMinHeartRate() {
		return minHeartRate;
	}

	public byte getGalileoType() {
		return galileoType;
	}

	/**
	 * Replaced by byte 43 of each raw dive during makeGalileoEntries, so a value set beforehand
	 * does not survive into the output.
	 */
	public void setGalileoType(byte galileoType) {
		this.galileoType = galileoType;
	}

	public void setMinHeartRate(byte minHeartRate) {
		this.minHeartRate = minHeartRate;
	}

	public byte getAltitudeClass2() {
		return altitudeClass2;
	}

	public void setAltitudeClass2(byte altitudeClass2) {
		this.altitudeClass2 = altitudeClass2;
	}

	public byte[] getTankStartPressure2() {
		return tankStartPressure2;
	}

	public void setTankStartPressure2(byte[] tankStartPressure2) {
		this.tankStartPressure2 = tankStartPressure2;
	}

	public byte[] getTankStartPressure3() {
		return tankStartPressure3;
	}

	public void setTankStartPressure3(byte[] tankStartPressure3) {
		this.tankStartPressure3 = tankStartPressure3;
	}

	public byte[] getTankEndPressure2() {
		return tankEndPressure2;
	}

	public void setTankEndPressure2(byte[] tankEndPressure2) {
		this.tankEndPressure2 = tankEndPressure2;
	}

	public byte[] getTankEndPressure3() {
		return tankEndPressure3;
	}

	public void setTankEndPressure3(byte[] tankEndPressure3) {
		this.tankEndPressure3 = tankEndPressure3;
	}

	public byte getSetMaxHeartRate() {
		return setMaxHeartRate;
	}

	public void setSetMaxHeartRate(byte setMaxHeartRate) {
		this.setMaxHeartRate = setMaxHeartRate;
	}

	public byte getBaseHeartRate() {
		return baseHeartRate;
	}

	public void setBaseHeartRate(byte baseHeartRate) {
		this.baseHeartRate = baseHeartRate;
	}

	public byte[] getDiveTimeLimit() {
		return diveTimeLimit;
	}

	public void setDiveTimeLimit(byte[] diveTimeLimit) {
		this.diveTimeLimit = diveTimeLimit;
	}

	public byte[] getDiveSettings2() {
		return diveSettings2;
	}

	public void setDiveSettings2(byte[] diveSettings2) {
		this.diveSettings2 = diveSettings2;
	}

	/**
	 * Copies bytes 106 and 107 of the raw dive, counted with its header, and throws if the binary
	 * is shorter than 108 bytes.
	 */
	private byte[] getVariable_1(byte[] rawDive) {
		byte[] additional_1 = new byte[2];
		System.arraycopy(rawDive, 106, additional_1, 0, 2);
		return additional_1;
	}

	/**
	 * Bytes 108 and 109 continue directly after variable_1.
	 */
	private byte[] getVariable_2(byte[] rawDive) {
		byte[] additional = new byte[2];
		System.arraycopy(rawDive, 108, additional, 0, 2);
		return additional;
	}

	/**
	 * Bytes 110 and 111 complete a gap-free run from 106 to 111.
	 */
	private byte[] getVariable_3(byte[] rawDive) {
		byte[] additional = new byte[2];
		System.arraycopy(rawDive, 110, additional, 0, 2);
		return additional;
	}

	/**
	 * The four-byte copies start at 112 and advance by 4 up to variable_13 at 148, covering 112 to
	 * 151 without gaps.
	 */
	private byte[] getVariable_4(byte[] rawDive) {
		byte[] additional = new byte[4];
		System.arraycopy(rawDive, 112, additional, 0, 4);
		return additional;
	}

	/**
	 * Bytes 116 to 119.
	 */
	private byte[] getVariable_5(byte[] rawDive) {
		byte[] additional = new byte[4];
		System.arraycopy(rawDive, 116, additional, 0, 4);
		return additional;
	}

	private byte[] getVariable_6(byte[] rawDive) {
		byte[] additional = new byte[4];
		System.arraycopy(rawDive, 120, additional, 0, 4);
		return additional;
	}

	private byte[] getVariable_7(byte[] rawDive) {
		byte[] additional = new byte[4];
		System.arraycopy(rawDive, 124, additional, 0, 4);
		return additional;
	}

	private byte[] getVariable_8(byte[] rawDive) {
		byte[] additional = new byte[4];
		System.arraycopy(rawDive, 128, additional, 0, 4);
		return additional;
	}

	/**
	 * Bytes 132 to 135.
	 */
	private byte[] getVariable_9(byte[] rawDive) {
		byte[] additional = new byte[4];
		System.arraycopy(rawDive, 132, additional, 0, 4);
		return additional;
	}

	private byte[] getVariable_10(byte[] rawDive) {
		byte[] additional = new byte[4];
		System.arraycopy(rawDive, 136, additional, 0, 4);
		return additional;
	}

	private byte[] getVariable_11(byte[] rawDive) {
		byte[] additional = new byte[4];
		System.arraycopy(rawDive, 140, additional, 0, 4);
		return additional;
	}

	private byte[] getVariable_12(byte[] rawDive) {
		byte[] additional = new byte[4];
		System.arraycopy(rawDive, 144, additional, 0, 4);
		return additional;
	}

	/**
	 * The last range, 148 to 151, sets the minimum raw dive length of 152 bytes that
	 * makeGalileoEntries needs.
	 */
	private byte[] getVariable_13(byte[] rawDive) {
		byte[] additional = new byte[4];
		System.arraycopy(rawDive, 148, additional, 0, 4);
		return additional;
	}

}
