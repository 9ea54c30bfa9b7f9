/*
 * Reads the fixed header of a binary dive record by byte offset. Each constant is the position of
 * one field, and the comment beside it gives the field's width and signedness. Each getter passes
 * that offset to the matching typed read of DiveDCReader, which holds the bytes. Unsigned fields
 * come back in a wider Java type, so their full range stays non-negative. hasHeartRate combines
 * one settings bit with the recorded maximum heart rate.
 */
package ch.brivato.cplib.divereaders.galileotmx;

import ch.brivato.cplib.divereaders.DiveDCReader;

/**
 * Read binary information from a Dive<br>
 */
public class GalileoTmxReader extends DiveDCReader {

    /**
     * Offsets count bytes from the start of the record, and a field's width sets where the next
     * one starts. For example, MAX_DEPTH at 22 is U16, so AVG_DEPTH follows at 24.
     */
    public static final short SIZE = 4; // U32
    public static final short IMMERSION = 8; // U32
    public static final short UTC_DIFFERENCE = 16; // S8
    public static final short REPETITIVE_NO = 17; // U8
    public static final short MB_LEVEL = 18; // U8
    public static final short BATTEY_QUALITY = 19; // U8
    public static final short WARNINGS = 20; // U16
    public static final short MAX_DEPTH = 22; // U16
    public static final short AVG_DEPTH = 24; // U16
    public static final short DIVE_TIME = 26; // U16
    public static final short MAX_TEMPERATURE = 28; // S16
    public static final short MIN_TEMPERATURE = 30; // S16
    public static final short AIR_TEMPERATURE = 32; // S16
    public static final short AVG_HEARTRATE = 34; // U8
    public static final short MAX_HEARTRATE = 35; // U8
    public static final short MIN_HEARTRATE = 36; // U8
    public static final short FINAL_MB_LEVEL = 37; // U8
    public static final short INTERVAL = 38; // U16
    public static final short CNS_AFTER = 40; // U16
    public static final short ALTITUDE_CLASS = 42; // U8
    public static final short GALILEO_TYPE = 43; // S8
    public static final short WARNINGS_2 = 44;// U16
    public static final short OTU = 46; // U16
    public static final short SAFETY_STOP_TIMER = 48; // U8
    public static final short ASCENT_SPEED = 49; // U8
    public static final short HEARTRATE_MAX_SET = 50; // U8
    public static final short HEARTRATE_BASE_SET = 51; // U8
    public static final short DEPTH_LIMIT = 52;// U16
    public static final short DIVE_TIME_LIMIT = 54;// U16
    public static final short TANK_WARNING = 56;// U16
    public static final short TANK_RESERVE = 58;// U16
    public static final short WORK_SENS = 60;// U16
    public static final short DESAT_BEFORE = 62;// U16
    public static final short NO_FLY_BEFORE = 64;// U16
    public static final short DECO_TEMPERATURE = 66;// S16
    public static final short SETTINGS_1 = 68; // U32
    public static final short SETTINGS_2 = 72; // U32
    public static final short SETTINGS_3 = 76; // U32
    public static final short FEATURE_SET = 80; // U32

    /**
     * The U32 value is returned as a long, so values above Integer.MAX_VALUE stay positive instead
     * of wrapping.
     */
    public long getSize() {

        return getU32(SIZE);
    }

    public long getImmersion() {

        return getU32(IMMERSION);

    }

    /**
     * An S8 field is returned as a byte, so it keeps its sign and ranges from -128 to 127.
     */
    public byte getUTCDifference() {

        return getS8(UTC_DIFFERENCE);
    }

    /**
     * A U8 field is widened to short, so raw byte values 0x80 to 0xFF read as 128 to 255 rather
     * than as negatives.
     */
    public short getRepetitiveNo() {

        return getU8(REPETITIVE_NO);
    }

    public short getMBLevel() {

        return getU8(MB_LEVEL);
    }

    public short getBatteryQuality() {

        return getU8(BATTEY_QUALITY);
    }

    /**
     * A U16 field is returned as an int, giving 0 to 65535.
     */
    public int getWarnings() {

        return getU16(WARNINGS);
    }

    public int getMaxDepth() {

        return getU16(MAX_DEPTH);
    }

    public int getAvgDepth() {

        return getU16(AVG_DEPTH);
    }

    public int getDiveTime() {

        return getU16(DIVE_TIME);
    }

    /**
     * An S16 field is returned as a short, so values below zero keep their sign.
     */
    public short getMaxTemperature() {

        return getS16(MAX_TEMPERATURE);
    }

    public short getMinTemperature() {

        return getS16(MIN_TEMPERATURE);
    }

    public short getAirTemperature() {

        return getS16(AIR_TEMPERATURE);
    }

    public short getAvgHeartRate() {

        return getU8(AVG_HEARTRATE);
    }

    public short getMaxHeartRate() {

        return getU8(MAX_HEARTRATE);
    }

    public short getMinHeartRate() {

        return getU8(MIN_HEARTRATE);
    }

    public short getFinalMBLevel() {

        return getU8(FINAL_MB_LEVEL);
    }

    public int getInterval() {

        return getU16(INTERVAL);
    }

    public int getCnsO2After() {

        return getU16(CNS_AFTER);
    }

    /**
     * This U8 field is returned as int, while the other U8 getters return short; both hold 0 to
     * 255.
     */
    public int getAltitudeClass() {

        return getU8(ALTITUDE_CLASS);
    }

    public byte getGalileoType() {

        return getS8(GALILEO_TYPE);
    }

    public int getWarnings2() {

        return getU16(WARNINGS_2);
    }

    public int getOTUs() {

        return getU16(OTU);
    }

    public short getSafetyStopTimer() {

        return getU8(SAFETY_STOP_TIMER);
    }

    public short getAscentSpeed() {

        return getU8(ASCENT_SPEED);
    }

    public short getMaxHeartRateSetted() {

        return getU8(HEARTRATE_MAX_SET);
    }

    public short getBaseHeartRate() {

        return getU8(HEARTRATE_BASE_SET);
    }

    public int getDepthLimit() {

        return getU16(DEPTH_LIMIT);
    }

    public int getDiveTimeLimit() {

        return getU16(DIVE_TIME_LIMIT);
    }

    public int getTankWarning() {

        return getU16(TANK_WARNING);
    }

    public int getTankReserve() {

        return getU16(TANK_RESERVE);
    }

    public int getWorkSensitivity() {

        return getU16(WORK_SENS);
    }

    public int getDesatBefore() {

        return getU16(DESAT_BEFORE);
    }

    public int getNoFlyBefore() {

        return getU16(NO_FLY_BEFORE);
    }

    /**
     * This reads the first settings word at SETTINGS_1, and hasHeartRate tests its top bit.
     */
    public long getDiveSettings() {

        return getU32(SETTINGS_1);
    }

    public long getDiveSettings2() {

        return getU32(SETTINGS_2);
    }

    public long getFeatureSet() {

        return getU32(FEATURE_SET);
    }

    public short getDecoTemperature() {

        return getS16(DECO_TEMPERATURE);
    }

    /**
     * This is true only when bit 31 of the first settings word is set and the maximum heart rate
     * is above zero. The long mask keeps the test on the unsigned value. For example, settings
     * 0x80000001 with a maximum of 120 gives true, and the same settings with a maximum of 0 give
     * false.
     */
    public boolean hasHeartRate() {

        return ((getDiveSettings() & 0x80000000L) == 0x80000000L && getMaxHeartRate() > 0);
    }

}
