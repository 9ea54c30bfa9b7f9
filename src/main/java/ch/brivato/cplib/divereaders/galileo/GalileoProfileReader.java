/*
 * Decodes a compact binary dive profile, held in the inherited profileData array, into lists of
 * samples and a few per-dive records. initTrends reads the bytes once. Single-byte records add
 * deltas to a running Trend state. Marker bytes with payload either overwrite values or fill
 * auxiliary records. Only depth records and TIME_INFO records call step, which appends the current
 * state to every sample list at once. The getters turn those raw lists into arrays or timestamped
 * collections 4 seconds apart, scaling the raw units, and stay empty until initTrends has run.
 */
package ch.brivato.cplib.divereaders.galileo;

import ch.brivato.cplib.divereaders.DiveProfileReader;
import ch.brivato.cplib.divereaders.ProfileReaderException;
import ch.brivato.cplib.divereaders.inforecords.ApneaImmersion_1;
import ch.brivato.cplib.divereaders.inforecords.ApneaImmersion_2;
import ch.brivato.cplib.divereaders.inforecords.TankInfoTrimix;
import ch.brivato.cplib.persistence.entity.DepthTrendParam;
import ch.brivato.cplib.persistence.entity.HeartRateTrendParam;
import ch.brivato.cplib.persistence.entity.TempTrendParam;
import ch.brivato.cplib.persistence.entity.Uom;
import ch.brivato.cplib.util.ByteUtils;
import ch.brivato.cplib.util.TCUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class GalileoProfileReader extends DiveProfileReader {

	public class DecoTimes {
		public short minNoStop = 0;
		public short minNoStopMB = 0;
		public short maxDeco = 0;
		public short maxDecoMB = 0;
		public short maxTat = 0;
		public short maxTatMB = 0;
	}

	/**
	 * Tags of single-byte records: initTrends masks off the payload bits (low seven for depth, low
	 * five for RBT, low four for the rest) and compares what remains with these values.
	 * TIME_INFO's low nibble is a repeat count and ALARM_1's low nibble is the alarm code.
	 */
	protected static final byte TIME_INFO = (byte) 0xC0;
	protected static final byte DELTA_DEPTH = (byte) 0x00;
	protected static final byte DELTA_RBT = (byte) 0x80;
	protected static final byte SKIN_TEMP = (byte) 0x02;
	protected static final byte DELTA_WATER = (byte) 0xB0;
	protected static final byte DELTA_TANK = (byte) 0xA0;
	protected static final byte DELTA_HEART = (byte) 0xD0;
	protected static final byte ALARM_1 = (byte) 0xE0;
	protected static final byte ALARM_2 = (byte) 0xF0;
	protected static final byte ALARM_3 = (byte) 0xF9;
	protected static final byte APNEA_IMMERS = (byte) 0xFA;
	/**
	 * These four values are matched against the type byte of an AUXILIARY record, not against
	 * stream bytes.
	 */
	protected static final byte APNEA_IMMERS_2 = (byte) 0x14;
	protected static final byte APNEA_INFO = (byte) 0x12;
	protected static final byte SWIM_INFO = (byte) 0x13;
	protected static final byte SPORT_INFO = (byte) 0x19;

	/**
	 * Exact marker bytes: ABS_DEPTH, ABS_WATER, the three ABS_TANK markers and COMPASS are
	 * followed by two payload bytes, ABS_RBT and ABS_HEART by one, and AUXILIARY by a count byte
	 * and a type byte.
	 */
	protected static final byte ABS_DEPTH = (byte) 0xF1;
	protected static final byte ABS_RBT = (byte) 0xF2;
	protected static final byte ABS_WATER = (byte) 0xF3;
	protected static final byte ABS_TANK_1 = (byte) 0xF4;
	protected static final byte ABS_TANK_2 = (byte) 0xF5;
	protected static final byte ABS_TANK_3 = (byte) 0xF6;
	protected static final byte ABS_HEART = (byte) 0xF7;
	protected static final byte COMPASS = (byte) 0xF8;
	protected static final byte AUXILIARY = (byte) 0xFB;
	/**
	 * Type codes read from the third byte of an AUXILIARY record; a code with no case in the
	 * switch and outside TRIMIX_T1 up to but excluding TRIMIX_T10 is skipped using the record's
	 * count byte.
	 */
	protected static final byte HELIUM_SET = (byte) 0x11;
	protected static final byte GRADIENT_FACTORS = (byte) 0x1B;
	protected static final byte DECO_TIMES = (byte) 0x1A;
	protected static final byte SKIN_INFO = (byte) 0x17;
	protected static final byte TRIMIX_SAT = (byte) 0x10;
	protected static final byte TRIMIX_T1 = (byte) 0x20;
	protected static final byte TRIMIX_T10 = (byte) 0x2A;

	/**
	 * step appends to every list from depthTrend through compassTrend in the same call, so they
	 * share one length and index i is the same moment in each. Nothing clears them, so a second
	 * initTrends run appends a second copy.
	 */
	protected List<Integer> depthTrend = new ArrayList<Integer>();
	protected List<Short> rbtTrend = new ArrayList<Short>();
	protected List<Integer> waterTempTrend = new ArrayList<Integer>();
	protected List<Short> heartTrend = new ArrayList<Short>();
	protected List<Integer> tank1Trend = new ArrayList<Integer>();
	protected List<Integer> tank2Trend = new ArrayList<Integer>();
	protected List<Integer> tank3Trend = new ArrayList<Integer>();
	protected List<Byte> alarm1Trend = new ArrayList<Byte>();
	protected List<Byte> alarm2Trend = new ArrayList<Byte>();
	protected List<Byte> alarm3Trend = new ArrayList<Byte>();
	protected List<Short> compassTrend = new ArrayList<Short>();
	protected List<Short> skinTrend = new ArrayList<Short>();
	/**
	 * One entry per APNEA_IMMERS marker or per auxiliary record of type APNEA_IMMERS_2.
	 */
	protected List<ApneaImmersion_1> apneaImmersions_1 = new ArrayList<ApneaImmersion_1>();
	protected List<ApneaImmersion_2> apneaImmersions_2 = new ArrayList<ApneaImmersion_2>();
	protected ApneaInfo apneaInfo = new ApneaInfo();
	/**
	 * These stay null until the matching auxiliary record is read; a later record of the same type
	 * replaces the object, except tankInfoTrimix, which is created once with ten slots.
	 */
	protected SwimInfo swimInfo = null;
	protected SportInfo sportInfo = null;
	protected TankInfoTrimix[] tankInfoTrimix = null;
	protected GradientFactors gradientFactors = null;

	/**
	 * Each value is measured from the first sample and scaled by 2/100 before
	 * TCUtils.adjustSaltwater applies wp. For example, raw values of 0 first and 150 later give
	 * (150 - 0) * 2 / 100 = 3.0. The int difference is doubled before the float division, so no
	 * integer truncation occurs. An empty trend gives an empty collection.
	 */
	public Collection<DepthTrendParam> getDepthTrend(Date startTime, Uom uom,
			int wp) {
		Collection<DepthTrendParam> depthTrend = new ArrayList<DepthTrendParam>();
		Date actTimestamp = startTime;
		// The timestamp advances after each add, so sample i is stamped at startTime plus 4
		// seconds times i.
		for (int i = 0; i < this.depthTrend.size(); actTimestamp = new Date(
				actTimestamp.getTime() + 4 * 1000), i++)
			depthTrend.add(new DepthTrendParam(actTimestamp, TCUtils
					.adjustSaltwater(
							(this.depthTrend.get(i) - this.depthTrend.get(0)) * 2 / 100.f,
							wp), uom));
		return depthTrend;
	}

	/**
	 * Unboxes the raw values without scaling or timestamps; index i matches depth sample i.
	 */
	public short[] getRbtTrend() {
		short[] rbtTrend = new short[this.rbtTrend.size()];
		for (int i = 0; i < rbtTrend.length; i++)
			rbtTrend[i] = this.rbtTrend.get(i);
		return rbtTrend;
	}

	/**
	 * Uses the same 4-second spacing as getDepthTrend and scales by 4/10 (raw 50 gives 20.0).
	 * Values are absolute, not relative to the first sample.
	 */
	public Collection<TempTrendParam> getWaterTempTrend(Date startTime, Uom uom) {
		Collection<TempTrendParam> waterTempTrend = new ArrayList<TempTrendParam>();
		Date actTimestamp = startTime;
		for (int i = 0; i < this.waterTempTrend.size(); actTimestamp = new Date(
				actTimestamp.getTime() + 4 * 1000), i++)
			waterTempTrend.add(new TempTrendParam(actTimestamp,
					this.waterTempTrend.get(i) * 4 / 10.f, uom));
		return waterTempTrend;
	}

	/**
	 * Uses the same 4-second spacing and 4/10 scaling as the water temperature: raw 150 gives
	 * 60.0.
	 */
	public Collection<HeartRateTrendParam> getHeartTrend(Date startTime,
			Uom uom) {
		Collection<HeartRateTrendParam> heartTrend = new ArrayList<HeartRateTrendParam>();
		Date actTimestamp = startTime;
		for (int i = 0; i < this.heartTrend.size(); actTimestamp = new Date(
				actTimestamp.getTime() + 4 * 1000), i++)
			heartTrend.add(new HeartRateTrendParam(actTimestamp,
					this.heartTrend.get(i) * 4 / 10.f, uom));
		return heartTrend;
	}

	/**
	 * Each raw tank value is multiplied by 250 as an int, e.g. raw 800 gives 200000; getTank2Trend
	 * and getTank3Trend scale the same way.
	 */
	public int[] getTank1Trend() {
		int[] tank1Trend = new int[this.tank1Trend.size()];
		for (int i = 0; i < tank1Trend.length; i++)
			tank1Trend[i] = this.tank1Trend.get(i) * 250;
		return tank1Trend;
	}

	public int[] getTank2Trend() {
		int[] tank2Trend = new int[this.tank2Trend.size()];
		for (int i = 0; i < tank2Trend.length; i++)
			tank2Trend[i] = this.tank2Trend.get(i) * 250;
		return tank2Trend;
	}

	public int[] getTank3Trend() {
		int[] tank3Trend = new int[this.tank3Trend.size()];
		for (int i = 0; i < tank3Trend.length; i++)
			tank3Trend[i] = this.tank3Trend.get(i) * 250;
		return tank3Trend;
	}

	/**
	 * Alarm values are the codes as decoded: ALARM_1 stores a four-bit code, ALARM_2 a whole byte
	 * and ALARM_3 the low four bits of its payload. Each code repeats in every sample until
	 * another alarm record changes it.
	 */
	public byte[] getAlarm1Trend() {
		byte[] alarm1Trend = new byte[this.alarm1Trend.size()];
		for (int i = 0; i < alarm1Trend.length; i++)
			alarm1Trend[i] = this.alarm1Trend.get(i);
		return alarm1Trend;
	}

	public byte[] getAlarm2Trend() {
		byte[] alarm2Trend = new byte[this.alarm2Trend.size()];
		for (int i = 0; i < alarm2Trend.length; i++)
			alarm2Trend[i] = this.alarm2Trend.get(i);
		return alarm2Trend;
	}

	public byte[] getAlarm3Trend() {
		byte[] alarm3Trend = new byte[this.alarm3Trend.size()];
		for (int i = 0; i < alarm3Trend.length; i++)
			alarm3Trend[i] = this.alarm3Trend.get(i);
		return alarm3Trend;
	}

	/**
	 * Headings are masked to nine bits during decoding, so values lie between 0 and 511.
	 */
	public short[] getCompassTrend() {
		short[] compassTrend = new short[this.compassTrend.size()];
		for (int i = 0; i < compassTrend.length; i++)
			compassTrend[i] = this.compassTrend.get(i);
		return compassTrend;
	}

	/**
	 * Returns the internal list itself, so changes made by the caller show up in this reader.
	 */
	public List<ApneaImmersion_2> getApneaImmersions_2() {
		return apneaImmersions_2;
	}

	/**
	 * Holds the running values while initTrends reads the stream: delta records add to a field,
	 * absolute records overwrite it, and step copies the fields into the lists. Every field starts
	 * at 0, so deltas read before the first absolute record count up from zero.
	 */
	protected class Trend {
		int depth = 0;
		int rbt = 0;
		int heart = 0;
		int skin = 0;
		int water = 0;
		int tank1 = 0;
		int tank2 = 0;
		int tank3 = 0;
		int alarm1 = 0;
		int alarm2 = 0;
		int alarm3 = 0;
		int compass = 0;
		int skintemp = 0;

	}

	protected class GradientFactors {
		int lowFactor = 0;
		int highFactor = 0;
	}

	protected class SwimInfo {
		int distance = 0;
		short strokes = 0;
		int duration = 0;
	}

	protected class SportInfo {
		short stepsPerHour = 0;
		int steps = 0;
		int duration = 0;
		int ascent = 0;
		int descent = 0;
		int maxAltitude = 0;
		int minAltitude = 0;
		int startAltitude = 0;
	}

	protected class ApneaInfo {
		int longest = 0;
		int counts = 0;
		short waterDensity = 0;
	}

	/**
	 * Each branch advances i past the payload it reads, so the loop's i++ lands on the next tag.
	 * Depth records emit one sample each and TIME_INFO emits as many as its low nibble, each
	 * sample carrying the latest values of every other channel. An unrecognised tag throws
	 * ProfileReaderException. Multi-byte records assume their bytes are present, so a truncated
	 * one ends in ArrayIndexOutOfBoundsException.
	 */
	@Override
	protected void initTrends() throws ProfileReaderException {
		Trend trend = new Trend();
		for (int i = 0; i < profileData.length; i++) {
			// A clear high bit marks a depth delta that also closes one sample. The constants are
			// bytes, so both sides sign-extend alike and the masks also work for negative bytes.
			if ((profileData[i] & ~0x7F) == DELTA_DEPTH) {
				trend.depth += ByteUtils.ByteToS7(profileData[i]);
				step(trend, 1);
			} else if ((profileData[i] & ~0x1F) == DELTA_RBT) {
				trend.rbt += ByteUtils.ByteToS5(profileData[i]);
			} else if ((profileData[i] & ~0x0F) == DELTA_TANK) {
				trend.tank1 += ByteUtils.ByteToS4(profileData[i]);
			} else if ((profileData[i] & ~0x0F) == DELTA_WATER) {
				trend.water += ByteUtils.ByteToS4(profileData[i]);
			} else if ((profileData[i] & ~0x0F) == TIME_INFO) {
				// Repeats the current state low-nibble times: 0xC3 adds three identical samples
				// and 0xC0 adds none.
				step(trend, profileData[i] & 0x0F);
			} else if ((profileData[i] & ~0x0F) == DELTA_HEART) {
				trend.heart += ByteUtils.ByteToS4(profileData[i]);
			} else if ((profileData[i] & ~0x0F) == ALARM_1) {
				trend.alarm1 = (profileData[i] & 0x0F);
			} else if (profileData[i] == ALARM_2) {
				trend.alarm2 = profileData[i + 1];
				i++;
			} else if (profileData[i] == ALARM_3) {
				trend.alarm3 = (profileData[i + 1] & 0x0F);
				i++;
			} else if (profileData[i] == ABS_DEPTH) {
				// The payload bytes are handed over in reverse stream order (i+2 first), unlike
				// the auxiliary fields below. An absolute depth also emits one sample.
				trend.depth = ByteUtils.ByteToS16(new byte[] {
						profileData[i + 2], profileData[i + 1] });
				step(trend, 1);
				i += 2;
			} else if (profileData[i] == ABS_RBT) {
				trend.rbt = ByteUtils.ByteToU8(profileData[i + 1]);
				i++;
			} else if (profileData[i] == ABS_TANK_1) {
				trend.tank1 = ByteUtils.ByteToU16(new byte[] {
						profileData[i + 2], profileData[i + 1] });
				i += 2;
			} else if (profileData[i] == ABS_TANK_2) {
				trend.tank2 = ByteUtils.ByteToU16(new byte[] {
						profileData[i + 2], profileData[i + 1] });
				i += 2;
			} else if (profileData[i] == ABS_TANK_3) {
				trend.tank3 = ByteUtils.ByteToU16(new byte[] {
						profileData[i + 2], profileData[i + 1] });
				i += 2;
			} else if (profileData[i] == ABS_WATER) {
				trend.water = ByteUtils.ByteToS16(new byte[] {
						profileData[i + 2], profileData[i + 1] });
				i += 2;
			} else if (profileData[i] == ABS_HEART) {
				trend.heart = ByteUtils.ByteToU8(profileData[i + 1]);
				i++;
			} else if (profileData[i] == COMPASS) {
				// Only the low nine bits are kept: a value of 0x0305 yields 0x105, which is 261.
				trend.compass = (ByteUtils.ByteToU16(new byte[] {
						profileData[i + 2], profileData[i + 1] }) & 0x1FF);
				i += 2;
			} else if (profileData[i] == APNEA_IMMERS) { // apnea
															// immersions
															// with 9
															// bytes
				ApneaImmersion_1 apneaImmersion1 = new ApneaImmersion_1();
				// After the marker, bytes 1-2 hold the descent speed, bytes 3-4 the ascent speed
				// and bytes 6-8 the heart rates; byte 5 is not read.
				apneaImmersion1.setDescentSpeed((short) ByteUtils
						.ByteToU16(new byte[] { profileData[i + 2],
								profileData[i + 1] }));
				apneaImmersion1.setAscentSpeed((short) ByteUtils
						.ByteToU16(new byte[] { profileData[i + 4],
								profileData[i + 3] }));
				apneaImmersion1.setMaxHR(ByteUtils.ByteToU8(profileData[i + 6]));
				apneaImmersion1.setMinHR(ByteUtils.ByteToU8(profileData[i + 7]));
				apneaImmersion1.setAvgHR(ByteUtils.ByteToU8(profileData[i + 8]));
				apneaImmersions_1.add(apneaImmersion1);
				// Skips the eight payload bytes; with the loop's i++ the next tag is at i + 9.
				i += 8;
			} else if (profileData[i] == AUXILIARY) { // auxiliary
														// informations
				int header = ByteUtils.ByteToU8(profileData[i]);
				String headerByte = Integer.toHexString(header);
				// byteCount includes the count byte and the type byte. With a count of 8, bytes
				// i+1 to i+8 belong to the record and the next tag sits at i+9.
				int byteCount = (byte) ByteUtils.ByteToU8(profileData[i + 1]);
				int headerInd = (byte) ByteUtils.ByteToU8(profileData[i + 2]);
				switch (headerInd) {
				case SPORT_INFO: {// Sport Info
					sportInfo = new SportInfo();
					sportInfo.stepsPerHour = (short) ByteUtils
							.ByteToU16(new byte[] { profileData[i + 3],
									profileData[i + 4] });
					sportInfo.startAltitude = (int) ByteUtils
							.ByteToU32(new byte[] { profileData[i + 5],
									profileData[i + 6], profileData[i + 7],
									profileData[i + 8] });
					sportInfo.minAltitude = (int) ByteUtils
							.ByteToU32(new byte[] { profileData[i + 9],
									profileData[i + 10], profileData[i + 11],
									profileData[i + 12] });
					sportInfo.maxAltitude = (int) ByteUtils
							.ByteToU32(new byte[] { profileData[i + 13],
									profileData[i + 14], profileData[i + 15],
									profileData[i + 16] });
					sportInfo.ascent = (int) ByteUtils
							.ByteToU32(new byte[] { profileData[i + 17],
									profileData[i + 18], profileData[i + 19],
									profileData[i + 20] });
					sportInfo.descent = (int) ByteUtils
							.ByteToU32(new byte[] { profileData[i + 21],
									profileData[i + 22], profileData[i + 23],
									profileData[i + 24] });
					sportInfo.steps = (int) ByteUtils
							.ByteToU32(new byte[] { profileData[i + 25],
									profileData[i + 26], profileData[i + 27],
									profileData[i + 28] });
					sportInfo.duration = (int) ByteUtils
							.ByteToU32(new byte[] { profileData[i + 29],
									profileData[i + 30], profileData[i + 31],
									profileData[i + 32] });
				}
					break;
				case SWIM_INFO: {// Swim Info
					swimInfo = new SwimInfo();
					// Bytes i+3 and i+4 are not read. Distance is derived as distance per stroke
					// times strokes: 2 and 100 give 200.
					short distancePerStroke = (short) ByteUtils
							.ByteToU16(new byte[] { profileData[i + 5],
									profileData[i + 6] });
					swimInfo.strokes = (short) ByteUtils
							.ByteToU16(new byte[] { profileData[i + 7],
									profileData[i + 8] });
					swimInfo.distance = distancePerStroke * swimInfo.strokes;
					swimInfo.duration = (int) ByteUtils
							.ByteToU32(new byte[] { profileData[i + 9],
									profileData[i + 10], profileData[i + 11],
									profileData[i + 12] });
				}
					break;
				case APNEA_IMMERS_2: {// apnea immersions with
										// 8 or 16 bytes
					ApneaImmersion_2 apneaImmersion2 = new ApneaImmersion_2();
					// Any count other than 8 is read with the long layout, which reaches byte i+16
					// and skips i+4.
					if (byteCount == 8) {// short record: max depth and
											// diving time only
						apneaImmersion2.setMaxDepth(ByteUtils
								.ByteToU16(new byte[] { profileData[i + 3],
										profileData[i + 4] }));
						apneaImmersion2.setDiveTime(ByteUtils
								.ByteToU32(new byte[] { profileData[i + 5],
										profileData[i + 6], profileData[i + 7],
										profileData[i + 8] }));
					} else {
						apneaImmersion2.setMinSkinTemp(ByteUtils
								.ByteToU8(profileData[i + 3]));
						apneaImmersion2.setMinTemp(ByteUtils
								.ByteToU16(new byte[] { profileData[i + 5],
										profileData[i + 6] }));
						apneaImmersion2.setMaxDepth(ByteUtils
								.ByteToU16(new byte[] { profileData[i + 7],
										profileData[i + 8] }));
						apneaImmersion2.setDiveTime(ByteUtils
								.ByteToU32(new byte[] { profileData[i + 9],
										profileData[i + 10],
										profileData[i + 11],
										profileData[i + 12] }));
						apneaImmersion2.setDateTime(ByteUtils
								.ByteToU32(new byte[] { profileData[i + 13],
										profileData[i + 14],
										profileData[i + 15],
										profileData[i + 16] }));
					}
					apneaImmersions_2.add(apneaImmersion2);
				}
					break;
				case SKIN_INFO: {// Skin Info
					trend.skin = (byte) ByteUtils.ByteToU8(profileData[i + 3]);
				}
					break;
				default: {
					// Type codes 0x20 to 0x29 map to tank slots 0 to 9 (0x23 fills slot 3); 0x2A
					// itself is only skipped.
					if (headerInd >= TRIMIX_T1 && headerInd < TRIMIX_T10) {// TRIMIX
						// All ten slots are created on first use, so getNumberOfTanks reports 10
						// once any trimix record appears, however many were present.
						if (tankInfoTrimix == null) {
							tankInfoTrimix = new TankInfoTrimix[10];
							for (int tankI = 0; tankI < tankInfoTrimix.length; tankI++) {
								tankInfoTrimix[tankI] = new TankInfoTrimix();
							}
						}
						tankInfoTrimix[headerInd - TRIMIX_T1].setSize((short) byteCount);
						tankInfoTrimix[headerInd - TRIMIX_T1].setTypeID((short) headerInd);
						int o2mix = ByteUtils.ByteToU16(new byte[] { profileData[i + 3], profileData[i + 4] });
						// An O2 value of 1 is stored as 0; any other value is kept as read.
						tankInfoTrimix[headerInd - TRIMIX_T1]
								.setO2Mixture(o2mix == 1 ? 0 : o2mix);
						tankInfoTrimix[headerInd - TRIMIX_T1].setHeMixture(ByteUtils
								.ByteToU16(new byte[] { profileData[i + 5], profileData[i + 6] }));
						tankInfoTrimix[headerInd - TRIMIX_T1]
								.setTankStartPressure(ByteUtils
										.ByteToU16(new byte[] { profileData[i + 7], profileData[i + 8] }));
						tankInfoTrimix[headerInd - TRIMIX_T1].setTankEndPressure(ByteUtils
								.ByteToU16(new byte[] { profileData[i + 9], profileData[i + 10] }));
						tankInfoTrimix[headerInd - TRIMIX_T1].setPpO2MaxLimit(ByteUtils
								.ByteToU16(new byte[] { profileData[i + 11], profileData[i + 12] }));
						tankInfoTrimix[headerInd - TRIMIX_T1].setPpO2MinLimit(ByteUtils
								.ByteToU16(new byte[] { profileData[i + 13], profileData[i + 14] }));
						tankInfoTrimix[headerInd - TRIMIX_T1].setPairingAddress(ByteUtils
								.ByteToU16(new byte[] { profileData[i + 15], profileData[i + 16] }));
					}
				}
					break;
				case GRADIENT_FACTORS: {
					gradientFactors = new GradientFactors();
					gradientFactors.lowFactor = ByteUtils.ByteToU8(profileData[i + 3]);
					gradientFactors.highFactor = ByteUtils.ByteToU8(profileData[i + 4]);
				}
					break;
				}
				// skip the count byte and the record body
				i += byteCount;
			} else if ((profileData[i] & 0xFF) == 255) {
				// 0xFF is the end marker; bytes after it are never examined.
				return;
			} else {
				int header = ByteUtils.ByteToU8(profileData[i]);
				String headerByte = Integer.toHexString(header);
				// The message names the index of the rejected byte and the array length.
				throw new ProfileReaderException("Byte " + i + " of "
						+ profileData.length
						+ ": Error in reading the profile data");
			}
		}
	}

	/**
	 * Appends the current values steps times to each list from depthTrend through compassTrend,
	 * keeping their lengths equal; a steps value of 0 appends nothing.
	 */
	private void step(Trend trend, int steps) {
		for (int i = 0; i < steps; i++) {
			depthTrend.add(trend.depth);
			rbtTrend.add((short) trend.rbt);
			waterTempTrend.add(trend.water);
			heartTrend.add((short) trend.heart);
			tank1Trend.add(trend.tank1);
			tank2Trend.add(trend.tank2);
			tank3Trend.add(trend.tank3);
			alarm1Trend.add((byte) trend.alarm1);
			alarm2Trend.add((byte) trend.alarm2);
			alarm3Trend.add((byte) trend.alarm3);
			compassTrend.add((short) trend.compass);
		}
	}

	/**
	 * The index equals the type code minus TRIMIX_T1. The array is null before any trimix record
	 * is decoded, so call this only when getNumberOfTanks is above 0. Slots that were never filled
	 * hold an object from TankInfoTrimix's no-argument constructor.
	 */
	public TankInfoTrimix getTankInfoTrimix(int ind) {
		return tankInfoTrimix[ind];
	}

	public int getNumberOfTanks() {
		return tankInfoTrimix != null ? tankInfoTrimix.length : 0;
	}

	/**
	 * A gradient record with a factor of 0 also counts as no gradient-factor dive.
	 */
	public boolean isGradientFactorDive() {
		return gradientFactors != null && 
				gradientFactors.lowFactor > 0 && 
				gradientFactors.highFactor > 0;
	}

	/**
	 * gradientFactors is null until a GRADIENT_FACTORS record is decoded. Check
	 * isGradientFactorDive first; otherwise this method and getGradientFactorHigh throw
	 * NullPointerException.
	 */
	public int getGradientFactorLow() {
		return gradientFactors.lowFactor;
	}

	public int getGradientFactorHigh() {
		return gradientFactors.highFactor;
	}
}
