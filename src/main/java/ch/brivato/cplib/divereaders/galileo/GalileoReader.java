/*
 * Exposes the fields of one binary dive header as typed getters over data held by the inherited
 * DiveDCReader. Each constant is a byte offset into that record, and each getter passes exactly
 * one of them to an inherited accessor: getU8 results come back as short, getU16 as int, getU32 as
 * long, and getS8 and getS16 as byte and short. The getters keep no state of their own, so results
 * depend only on what the base reader holds. hasHeartRate is the one getter with logic, combining
 * the first settings word with the stored maximum heart rate.
 */
package ch.brivato.cplib.divereaders.galileo;

import ch.brivato.cplib.divereaders.DiveDCReader;

public class GalileoReader extends DiveDCReader {
	/**
	 * Offsets count from the start of the record, and the step to the next constant matches the
	 * width its getter reads, e.g. 2-byte steps from WARNINGS to AIR_TEMPERATURE, where getU16 and
	 * getS16 read.
	 */
	public static final short SIZE = 4;
	/**
	 * Read with getU32 at 8; no getter in this class reads offsets 12 to 15, so UTC_DIFFERENCE
	 * follows a gap.
	 */
	public static final short IMMERSION = 8;
	public static final short UTC_DIFFERENCE = 16;
	public static final short REPETITIVE_NO = 17;
	public static final short MB_LEVEL = 18;
	public static final short BATTEY_QUALITY = 19;
	public static final short WARNINGS = 20;
	public static final short MAX_DEPTH = 22;
	public static final short AVG_DEPTH = 24;
	public static final short DIVE_TIME = 26;
	public static final short MAX_TEMPERATURE = 28;
	public static final short MIN_TEMPERATURE = 30;
	public static final short AIR_TEMPERATURE = 32;
	public static final short AVG_HEARTRATE = 34;
	/**
	 * The heart-rate fields and FINAL_MB_LEVEL take single bytes 34 to 37, so INTERVAL starts
	 * again on the even offset 38.
	 */
	public static final short MAX_HEARTRATE = 35;
	public static final short MIN_HEARTRATE = 36;
	public static final short FINAL_MB_LEVEL = 37;
	public static final short INTERVAL = 38;
	public static final short CNS_AFTER = 40;
	public static final short ALTITUDE_CLASS = 42;
	public static final short GALILEO_TYPE = 43;
	/**
	 * Tank fields come in groups of three 2-byte slots, one per tank with T1 first; the same
	 * pattern repeats for end and start pressure, ppO2 limit and pairing address.
	 */
	public static final short O2_MIX_T1 = 44;
	public static final short O2_MIX_T2 = 46;
	public static final short O2_MIX_T3 = 48;
	public static final short END_PRESSURE_T1 = 50;
	public static final short END_PRESSURE_T2 = 52;
	public static final short END_PRESSURE_T3 = 54;
	public static final short START_PRESSURE_T1 = 56;
	public static final short START_PRESSURE_T2 = 58;
	public static final short START_PRESSURE_T3 = 60;
	public static final short SAFETY_STOP_TIMER = 62;
	public static final short ASCENT_SPEED = 63;
	public static final short HEARTRATE_MAX_SET = 64;
	public static final short HEARTRATE_BASE_SET = 65;
	public static final short PPO2_LIMIT_T1 = 66;
	public static final short PPO2_LIMIT_T2 = 68;
	public static final short PPO2_LIMIT_T3 = 70;
	public static final short PAIRING_ADDR_T1 = 72;
	public static final short PAIRING_ADDR_T2 = 74;
	public static final short PAIRING_ADDR_T3 = 76;
	public static final short DEPTH_LIMIT = 78; // user depth limit
	public static final short DIVE_TIME_LIMIT = 80; // user time limit
	public static final short TANK_WARNING = 82; // user tank warning
	public static final short TANK_RESERVE = 84; // user tank reserve
	public static final short WORK_SENS = 86; // work sens
	public static final short DESAT_BEFORE = 88; // shows the desaturation time of the last dive
	public static final short NO_FLY_BEFORE = 90; // shows the NoFly-time of the last dive
	/**
	 * Both settings words and FEATURE_SET sit 4 bytes apart and are read with getU32.
	 */
	public static final short SETTINGS_1 = 92; //Galileo settings
	public static final short SETTINGS_2 = 96; //Galileo settings
	public static final short FEATURE_SET = 100;
	public static final short DECO_TEMPERATURE = 104;
	/**
	 * VARIABLE_1 to VARIABLE_3 are 2-byte fields; from VARIABLE_4 the step grows to 4 bytes, and
	 * VARIABLE_13 at 148 is the last field read, so a full record reaches at least offset 151.
	 */
	public static final short VARIABLE_1 = 106; // profile info
	public static final short VARIABLE_2 = 108;
	public static final short VARIABLE_3 = 110;
	public static final short VARIABLE_4 = 112;
	public static final short VARIABLE_5 = 116;
	public static final short VARIABLE_6 = 120;
	public static final short VARIABLE_7 = 124;
	public static final short VARIABLE_8 = 128;
	public static final short VARIABLE_9 = 132;
	public static final short VARIABLE_10 = 136;
	public static final short VARIABLE_11 = 140;
	public static final short VARIABLE_12 = 144;
	public static final short VARIABLE_13 = 148;
    
	public GalileoReader() {
		super();
	}
    
	public long getSize() {
		return this.getU32(SIZE);
	}
	public long getImmersion() {
		return this.getU32(IMMERSION);
	}
	/**
	 * Returned as a signed byte, so offsets west of UTC come back negative.
	 */
	public byte getUTCDifference() {
		return this.getS8(UTC_DIFFERENCE);
	}
	public short getRepetitiveNo() {
		return this.getU8(REPETITIVE_NO);
	}
	public short getMBLevel() {
		return this.getU8(MB_LEVEL);
	}
	public short getBatteryQuality() {
		return this.getU8(BATTEY_QUALITY);
	}
	public int getWarnings() {
		return this.getU16(WARNINGS);
	}
	public int getMaxDepth() {
		return this.getU16(MAX_DEPTH);
	}
	public int getAvgDepth() {
		return this.getU16(AVG_DEPTH);
	}
	public int getDiveTime() {
		return this.getU16(DIVE_TIME);
	}
	/**
	 * Temperatures use getS16 and return short, so values below zero keep their sign, unlike the
	 * depth and time fields above.
	 */
	public short getMaxTemperature() {
		return this.getS16(MAX_TEMPERATURE);
	}
	public short getMinTemperature() {
		return this.getS16(MIN_TEMPERATURE);
	}
	public short getAirTemperature() {
		return this.getS16(AIR_TEMPERATURE);
	}
	public short getAvgHeartRate() {
		return this.getU8(AVG_HEARTRATE);
	}
	public short getMaxHeartRate() {
		return this.getU8(MAX_HEARTRATE);
	}
	public short getMinHeartRate() {
		return this.getU8(MIN_HEARTRATE);
	}
	public short getFinalMBLevel() {
		return this.getU8(FINAL_MB_LEVEL);
	}
	public int getInterval() {
		return this.getU16(INTERVAL);
	}
	public int getCnsO2After() {
		return this.getU16(CNS_AFTER);
	}
	// Galileo specific
	public int getAltitudeClass() {
		return this.getU8(ALTITUDE_CLASS);
	}
	/**
	 * Unlike the other single-byte fields, the type byte is read signed.
	 */
	public byte getGalileoType() {
		return this.getS8(GALILEO_TYPE);
	}
	/**
	 * Getters without a number suffix read tank T1; suffixes 2 and 3 read T2 and T3.
	 */
	public int getO2Mixture() {
		return this.getU16(O2_MIX_T1);
	}
	public int getO2Mixture2() {
		return this.getU16(O2_MIX_T2);
	}
	public int getO2Mixture3() {
		return this.getU16(O2_MIX_T3);
	}
	public int getTankEndPressure() {
		return this.getU16(END_PRESSURE_T1);
	}
	public int getTankEndPressure2() {
		return this.getU16(END_PRESSURE_T2);
	}
	public int getTankEndPressure3() {
		return this.getU16(END_PRESSURE_T3);
	}
	public int getTankStartPressure() {
		return this.getU16(START_PRESSURE_T1);
	}
	public int getTankStartPressure2() {
		return this.getU16(START_PRESSURE_T2);
	}
	public int getTankStartPressure3() {
		return this.getU16(START_PRESSURE_T3);
	}
	public short getSafetyStopTimer() {
		return this.getU8(SAFETY_STOP_TIMER);
	}
	public short getAscentSpeed() {
		return this.getU8(ASCENT_SPEED);
	}
	public short getMaxHeartRateSetted() {
		return this.getU8(HEARTRATE_MAX_SET);
	}
	public short getBaseHeartRate() {
		return this.getU8(HEARTRATE_BASE_SET);
	}
	public int getPPO2UserLimit() {
		return this.getU16(PPO2_LIMIT_T1);
	}
	public int getPPO2UserLimit2() {
		return this.getU16(PPO2_LIMIT_T2);
	}
	public int getPPO2UserLimit3() {
		return this.getU16(PPO2_LIMIT_T3);
	}
	public int getPairingAddress() {
		return this.getU16(PAIRING_ADDR_T1);
	}
	public int getPairingAddress2() {
		return this.getU16(PAIRING_ADDR_T2);
	}
	public int getPairingAddress3() {
		return this.getU16(PAIRING_ADDR_T3);
	}
	public int getDepthLimit() {
		return this.getU16(DEPTH_LIMIT);
	}
	public int getDiveTimeLimit() {
		return this.getU16(DIVE_TIME_LIMIT);
	}
	public int getTankWarning() {
		return this.getU16(TANK_WARNING);
	}
	public int getTankReserve() {
		return this.getU16(TANK_RESERVE);
	}
	public int getWorkSensitivity() {
		return this.getU16(WORK_SENS);
	}
	public int getDesatBefore() {
		return this.getU16(DESAT_BEFORE);
	}
	public int getNoFlyBefore() {
		return this.getU16(NO_FLY_BEFORE);
	}
	/**
	 * Raw flag word whose bits hasHeartRate tests.
	 */
	public long getDiveSettings() {
		return this.getU32(SETTINGS_1);
	}
	public long getDiveSettings2() {
		return this.getU32(SETTINGS_2);
	}
	public long getFeatureSet() {
		return this.getU32(FEATURE_SET);
	}
	public short getDecoTemperature() {
		return this.getS16(DECO_TEMPERATURE);
	}
	public int getVariable1() {
		return this.getU16(VARIABLE_1);
	}
	public int getVariable2() {
		return this.getU16(VARIABLE_2);
	}
	public int getVariable3() {
		return this.getU16(VARIABLE_3);
	}
	public long getVariable4() {
		return this.getU32(VARIABLE_4);
	}
	public long getVariable5() {
		return this.getU32(VARIABLE_5);
	}
	public long getVariable6() {
		return this.getU32(VARIABLE_6);
	}
	public long getVariable7() {
		return this.getU32(VARIABLE_7);
	}
	public long getVariable8() {
		return this.getU32(VARIABLE_8);
	}
	public long getVariable9() {
		return this.getU32(VARIABLE_9);
	}
	public long getVariable10() {
		return this.getU32(VARIABLE_10);
	}
	public long getVariable11() {
		return this.getU32(VARIABLE_11);
	}
	public long getVariable12() {
		return this.getU32(VARIABLE_12);
	}
	public long getVariable13() {
		return this.getU32(VARIABLE_13);
	}
	public boolean hasHeartRate() {
		// True only when bit 31 of the settings is set, bits 32 to 39 are clear and the stored
		// maximum heart rate is above zero: settings 0x80000001 masks to 0x80000000 and passes,
		// while 0x00000001 masks to 0 and fails whatever the heart rate.
		return (this.getDiveSettings() & 0xFF80000000L) == 0x80000000L && this.getMaxHeartRate() > 0;
	}
}
