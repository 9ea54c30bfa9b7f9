/*
 * Static lookup that turns integer property ids into values read from dive entities. The typed
 * getters and getPropertyFromDive check the dive's runtime type and, for Galileo8TissDive, hand
 * off to readFromGalileo, a switch that boxes each entity getter's value in a fixed wrapper type;
 * other dive types mostly end in a DictionaryException with localized text. The formatting methods
 * build a Date from the IMMERSION value, converted by DateUtils.getHalfSecondsSinceToTime, and
 * format it in the dive's time zone. The flag tests AND a settings or feature word with a mask,
 * and getNonDuplicatedList merges stored and newly read dives using compareDives.
 */
package ch.brivato.cplib.divereaders;

import ch.brivato.cplib.persistence.entities.Dive;
import ch.brivato.cplib.persistence.entities.DiveDC;
import ch.brivato.cplib.persistence.entities.Galileo8TissDive;
import ch.brivato.cplib.persistence.entities.GalileoDive;
import ch.brivato.cplib.util.DateUtils;
import ch.brivato.cplib.util.Resources;
import ch.brivato.cplib.util.UnitUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Dictionary mapping property ids to the values stored in a dive.
 */
@Deprecated
public class DiveDictionary {

    // DEFAULT PARAMETERS FOR ALL DIVES

    public static final int IMMERSION = 0;
    /**
     * Ids 0 to 57 are answered by readFromGalileo with boxed numbers; TIME and DIVE_TIME both
     * resolve to getDiveTime, so they always return the same value.
     */
    public static final int TIME = 1;
    public static final int MAX_DEPTH = 2;
    public static final int INTERVAL = 3;
    public static final int DESAT_BEFORE = 4;
    /**
     * No id 5 is defined, so passing 5 to getPropertyFromDive falls through every case of
     * readFromGalileo and ends in its DictionaryException.
     */
    public static final int AVG_DEPTH = 6;
    public static final int ALTITUDE_CLASS = 7;
    public static final int MB_LEVEL = 8;
    public static final int AIR_TEMP = 9;
    public static final int MIN_TEMP = 10;
    public static final int MAX_TEMP = 11;
    /**
     * Returned as a Byte; the UTC formatters multiply it by 15 * 60 * 2, so each step of one
     * shifts the IMMERSION count by 1800.
     */
    public static final int UTC_DIFFERENCE = 20;
    public static final int REPETITIVE_NO = 21;
    public static final int BATTERY_QUALITY = 22;
    public static final int WARNINGS = 23;
    public static final int DIVE_TIME = 24;
    public static final int AVG_HEART_RT = 25;
    public static final int MAX_HEART_RT = 26;
    public static final int MIN_HEART_RT = 27;
    public static final int FINAL_MB_LEVEL = 28;
    public static final int CNS_AFTER = 29;
    public static final int SAFETY_STOP_TIMER = 30;
    public static final int ASCENT_SPEED = 31;
    public static final int SET_MAX_HEART_RT = 32;
    public static final int BASE_HEART_RT = 33;
    public static final int DEPTH_LIMIT = 34;
    public static final int TIME_LIMIT = 35;
    public static final int TANK_WARNING = 36;
    public static final int TANK_RESERVE = 37;
    public static final int WORK_SENSTIVITY = 38;
    public static final int NO_FLY_BEFORE = 39;
    /**
     * SETTINGS_1, SETTINGS_2 and FEATURE_SET are bit words tested with a mask by isFlagSet,
     * isFlag2Set and isFeatureSet.
     */
    public static final int SETTINGS_1 = 40;
    public static final int SETTINGS_2 = 41;
    public static final int FEATURE_SET = 42;

    // DEFAULT PARAMETERS FOR CERTAIN DIVES

    public static final int DECO_TEMP = 43;
    /**
     * Tested as a bit mask by isGalileoTypeSet and boxed as a Short by readFromGalileo.
     */
    public static final int GALILEO_TYPE = 44;
    /**
     * VARIABLE_1 to VARIABLE_3 come back as Integer, VARIABLE_4 to VARIABLE_13 as Long, so callers
     * using intValue or longValue must not assume one wrapper type.
     */
    public static final int VARIABLE_1 = 45; // bubble potential
    public static final int VARIABLE_2 = 46; // shunt
    public static final int VARIABLE_3 = 47; // bubble int ART
    public static final int VARIABLE_4 = 48; // CNS
    public static final int VARIABLE_5 = 49; // skin Temp
    public static final int VARIABLE_6 = 50; // N2 tissue 1
    public static final int VARIABLE_7 = 51; // N2 tissue 2
    public static final int VARIABLE_8 = 52; // N2 tissue 3
    public static final int VARIABLE_9 = 53; // N2 tissue 4
    public static final int VARIABLE_10 = 54; // N2 tissue 5
    public static final int VARIABLE_11 = 55; // N2 tissue 6
    public static final int VARIABLE_12 = 56; // N2 tissue 7
    public static final int VARIABLE_13 = 57; // N2 tissue 8

    // DC-STORED DATA
    // Frequency of depth-values
    public static final int FREQ_DEPTH = 1000;
    // Frequency of water-temperature
    public static final int FREQ_WATER = 1001;
    // Frequency of RBT-values
    public static final int FREQ_RBT = 1002;
    // Frequency of tank-pressure-values
    public static final int FREQ_TANK_PRESSURE_1 = 1003;
    // Frequency of tank-pressure-values
    public static final int FREQ_TANK_PRESSURE_2 = 1004;
    // Frequency of tank-pressure-values
    public static final int FREQ_TANK_PRESSURE_3 = 1005;
    // Frequency of heart-rate-values
    public static final int FREQ_HEART = 1006;
    // Frequency of compass-values
    public static final int FREQ_COMPASS = 1007;
    // DC binary data
    public static final int DC_DATA = 1008;
    // DC-Device ID
    public static final int DEV_ID = 1009;
    // Device type number
    public static final int DEV_TYPE_NR = 1010;

    /**
     * This method gives a short format for the Dive
     *
     * @return A short format with date and time of the dive
     */

    public static String toString(Dive myDive) {
        // The IMMERSION count is converted by DateUtils into the millisecond value Date expects;
        // getPropertyFromDive throws DictionaryException for any dive that is not a
        // Galileo8TissDive, null included.
        Date myDate = new Date(
                DateUtils.getHalfSecondsSinceToTime(getPropertyFromDive(IMMERSION, myDive).longValue()));
        // Date and short time are both formatted in the dive's own time zone and joined by one
        // space; TimeZone.getTimeZone gives GMT for an id it does not recognize.
        return UnitUtils.formatDate(myDate, TimeZone
                .getTimeZone(myDive.getTimezone()))
                + " "
                + UnitUtils.formatTimeShort(myDate, TimeZone
                .getTimeZone(myDive.getTimezone()));
    }

    /**
     * Same conversion as toString, but only the date part is returned.
     */
    public static String toStringDate(Dive myDive) {
        Date myDate = new Date(
                DateUtils.getHalfSecondsSinceToTime(getPropertyFromDive(IMMERSION, myDive).longValue()));
        return UnitUtils.formatDate(myDate, TimeZone
                .getTimeZone(myDive.getTimezone()));
    }

    /**
     * The raw IMMERSION count is shifted before conversion: with a UTC difference of -4 it drops
     * by 4 * 1800 = 7200. The shifted date is still formatted in the dive's time zone.
     */
    public static String toStringUTCDate(Dive myDive) {
        Date myDate = new Date(
                DateUtils.getHalfSecondsSinceToTime(getPropertyFromDive(IMMERSION, myDive).longValue()
                        + 15 * 60 * 2 * getPropertyFromDive(UTC_DIFFERENCE, myDive).byteValue()));
        return UnitUtils.formatDate(myDate, TimeZone
                .getTimeZone(myDive.getTimezone()));
    }

    /**
     * Time-only counterpart of toStringDate, with the same conversion and zone.
     */
    public static String toStringTime(Dive myDive) {
        Date myDate = new Date(
                DateUtils.getHalfSecondsSinceToTime(getPropertyFromDive(IMMERSION, myDive).longValue()));
        return UnitUtils.formatTimeShort(myDate, TimeZone
                .getTimeZone(myDive.getTimezone()));
    }

    /**
     * Unlike toStringUTCDate, the offset count is converted on its own and added after conversion;
     * a UTC difference of 2 adds the converted value of 3600. The formatted String is returned
     * typed as Object.
     */
    public static Object toStringUTCTime(Dive myDive) {
        Date myDate = new Date(
                DateUtils.getHalfSecondsSinceToTime(getPropertyFromDive(IMMERSION, myDive).longValue())
                        + DateUtils.getHalfSecondsSinceToTime(
                        15
                                * 60
                                * (getPropertyFromDive(UTC_DIFFERENCE, myDive).byteValue())
                                * 2));
        return UnitUtils.formatTimeShort(myDate, TimeZone
                .getTimeZone(myDive.getTimezone()));
    }

    /**
     * Returns the device byte for DiveDC dives and 0 for any other type, including null, because
     * instanceof is false for null.
     */
    public static byte getDeviceNumber(Dive myDive) throws DictionaryException {
        if (myDive instanceof DiveDC) {
            return ((DiveDC) myDive).getDevice();
        }
        // default case only
        return 0;
    }

    /**
     * Widens the same device byte to long; dives that are not DiveDC, and null, give 0.
     */
    public static long getDeviceNumberLong(Dive myDive)
            throws DictionaryException {
        if (myDive instanceof DiveDC) {
            // The decimal text of the byte is parsed as decimal. A device value of 16 becomes "16",
            // which parses to 16. A negative byte such as -5 stays -5.
            return Long.parseLong(String.valueOf(((DiveDC) myDive).getDevice()),
                    10);
        }
        // default case only
        return 0;
    }

    /**
     * Unlike the two device-number getters, a dive that is not DiveDC, or null, raises
     * DictionaryException instead of giving 0.
     */
    public static long getDeviceID(Dive myDive) throws DictionaryException {
        if (myDive instanceof DiveDC) {
            return ((DiveDC) myDive).getDeviceID();
        }
        throw new DictionaryException("Not supported by this type of dive");
    }

    /**
     * This method checks whether the given flag is set in the first settings
     * word of the dive.
     *
     * @return <code>true</code> if all bits of the flag are set
     */
    public static boolean isFlagSet(Dive myDive, long flag)
            throws DictionaryException {
        // The word is fetched through getPropertyFromDive, so a DiveDC that is not a
        // Galileo8TissDive throws DictionaryException there rather than returning false.
        if (myDive instanceof DiveDC) {
            // Every bit of the mask must be set: with a settings word of 0b0110, flag 0b0100 gives
            // true and flag 0b0101 gives false. A flag of 0 always gives true, and the word is cut
            // to int before the AND.
            return (getPropertyFromDive(SETTINGS_1, myDive).intValue() & flag) == flag;
        }
        return false;
    }

    /**
     * Same mask test as isFlagSet, applied to SETTINGS_2.
     */
    public static boolean isFlag2Set(Dive myDive, long flag)
            throws DictionaryException {
        if (myDive instanceof DiveDC) {
            return (getPropertyFromDive(SETTINGS_2, myDive).intValue() & flag) == flag;
        }
        return false;
    }

    /**
     * Same mask test as isFlagSet, applied to FEATURE_SET.
     */
    public static boolean isFeatureSet(Dive myDive, long flag)
            throws DictionaryException {
        if (myDive instanceof DiveDC) {
            return (getPropertyFromDive(FEATURE_SET, myDive).intValue() & flag) == flag;
        }
        return false;
    }

    /**
     * Admits any GalileoDive, but the read goes through getPropertyFromDive, which resolves only
     * Galileo8TissDive. A type of 0 gives true for any dive it can read.
     */
    public static boolean isGalileoTypeSet(Dive myDive, short type)
            throws DictionaryException {
        if (myDive instanceof GalileoDive) {
            return (getPropertyFromDive(GALILEO_TYPE, myDive).intValue() & type) == type;
        }
        return false;
    }

    /**
     * Two dives are treated as the same when both are dive computer dives;
     * otherwise it returns FALSE and the dive gets added to the download list.
     *
     * @param myDive      Dive comparative
     * @param storedDives user dive
     * @return <code>true</code> if it exists, <code>false</code> otherwise
     */
    public static boolean compareDives(Dive myDive, Dive storedDives) {

        // Only runtime types are compared, so any two DiveDC instances count as the same dive. A
        // null on either side gives false.
        if (myDive instanceof DiveDC && storedDives instanceof DiveDC) {
            return true;
        }

        return false;
    }

    /**
     * Starts from every user dive and then appends each non-null system dive that matches none of
     * them. The merged list is sorted by the dives' natural ordering.
     */
    public static List<Dive> getNonDuplicatedList(List<Dive> userDives,
                                                  List<Dive> sysDives) {
        // A new list is built, so sorting it never reorders either argument list.
        List<Dive> nonDuplicatedList = new Vector<Dive>(0);

        nonDuplicatedList.addAll(userDives);

        for (int i = 0; i < sysDives.size(); i++) {

            Dive sysDive = sysDives.get(i);
            boolean bFound = false;

            // Because compareDives looks only at types, a DiveDC system dive is dropped as soon as
            // userDives holds any DiveDC, and the inner loop stops at that first match.
            for (int j = 0; j < userDives.size(); j++) {
                bFound = compareDives(sysDive, userDives.get(j));
                if (bFound) {
                    break;
                }
            }

            // bFound stays false when userDives is empty, so every system dive then reaches the
            // null check.
            if (!bFound) {
                // ONLY ADD NON-NULL DIVES
                if (sysDive != null)
                    nonDuplicatedList.add(sysDive);
            }
        }

        // Sort the Vector
        Collections.sort(nonDuplicatedList);

        return nonDuplicatedList;
    }

    /**
     * Only Galileo8TissDive is resolved; any other dive, null included, throws DictionaryException
     * with the localized "mf.cb.computer.other" text. The result is cast to Number, so only ids
     * whose case returns a boxed number suit this method.
     */
    public static Number getPropertyFromDive(int property, Dive myDive)
            throws DictionaryException, ProfileReaderException {

        if (myDive instanceof Galileo8TissDive) {
            return (Number) readFromGalileo(property, (Galileo8TissDive) myDive);
        }

        // UNKOWN CASES
        throw new DictionaryException(Resources
                .getString("mf.cb.computer.other"));
    }

    /**
     * Any GalileoDive subtype reports the fixed name. Other dives get localized fallback text
     * instead of an exception.
     */
    public static String getDCName(Dive myDive) throws DictionaryException,
            ProfileReaderException {

        if (myDive instanceof GalileoDive) {
            return "Galileo";
        }

        // UNKOWN CASES
        return Resources.getString("mf.txt.computer.other");
    }

    /**
     * Returns a fixed manufacturer string for GalileoDive and the literal "unknown" otherwise,
     * with no localization and no exception.
     */
    public static String getManufactor(Dive myDive) throws DictionaryException,
            ProfileReaderException {

        if (myDive instanceof GalileoDive) {
            return "SCUBAPRO-BRIVATO";
        }

        return "unknown";
    }

    /**
     * Reads the DC_DATA entry and casts it to the boxed Byte[] form.
     */
    public static Byte[] getDCData(Dive myDive) throws DictionaryException,
            ProfileReaderException {

        if (myDive instanceof Galileo8TissDive) {
            return (Byte[]) readFromGalileo(DC_DATA, (Galileo8TissDive) myDive);
        }

        // UNKOWN CASES
        throw new DictionaryException(Resources
                .getString("mf.cb.computer.other"));
    }

    /**
     * Same DC_DATA lookup as getDCData, cast to a primitive byte[].
     */
    public static byte[] getBinary(Dive myDive) throws DictionaryException,
            ProfileReaderException {

        if (myDive instanceof Galileo8TissDive) {
            return (byte[]) readFromGalileo(DC_DATA, (Galileo8TissDive) myDive);
        }

        // UNKOWN CASES
        throw new DictionaryException(Resources
                .getString("mf.cb.computer.other"));
    }

    /**
     * Returns the DEV_TYPE_NR entry, which readFromGalileo takes from the dive's getDevice.
     */
    public static Byte getDeviceTypeNo(Dive myDive)
            throws DictionaryException, ProfileReaderException {
        if (myDive instanceof Galileo8TissDive) {
            return (Byte) readFromGalileo(DEV_TYPE_NR, (Galileo8TissDive) myDive);
        }

        throw new DictionaryException(Resources
                .getString("mf.cb.computer.other"));
    }

    /**
     * Only FREQ_DEPTH yields an int[] in readFromGalileo, with values made relative to the first
     * sample by createDepthTrend. The other FREQ_ ids have no case and throw DictionaryException.
     */
    public static int[] getTrendFrequency(int property, Dive myDive)
            throws ProfileReaderException, DictionaryException {

        if (myDive instanceof Galileo8TissDive) {
            return (int[]) readFromGalileo(property, (Galileo8TissDive) myDive);
        }

        // UNKOWN CASES
        throw new DictionaryException(Resources
                .getString("mf.cb.computer.other"));
    }

    /**
     * Each case boxes its getter's value in one fixed wrapper type. The casts in
     * getPropertyFromDive, getDCData, getBinary, getDeviceTypeNo and getTrendFrequency rely on
     * these types, so changing a case's wrapper can break a caller.
     */
    private static Object readFromGalileo(int property, Galileo8TissDive galDive)
            throws DictionaryException {
        switch (property) {
            case SETTINGS_1:
                // Settings words are boxed as Long, but the flag tests narrow them with intValue,
                // so only the low 32 bits take part.
                return new Long(galDive.getSettings1());
            case SETTINGS_2:
                return new Long(galDive.getSettings2());
            case IMMERSION:
                return new Long(galDive.getImmersion());
            // Same getter as the DIVE_TIME case.
            case TIME:
                return new Integer(galDive.getDiveTime());
            case MAX_DEPTH:
                return new Integer(galDive.getMaxDepth());
            case INTERVAL:
                return new Integer(galDive.getInterval());
            case DESAT_BEFORE:
                return new Integer(galDive.getDesatBefore());
            case AVG_DEPTH:
                return new Integer(galDive.getAvgDepth());
            case ALTITUDE_CLASS:
                return new Integer(galDive.getAltitudeClass());
            case MB_LEVEL:
                return new Short(galDive.getMbLevel());
            case AIR_TEMP:
                return new Short(galDive.getAirTemp());
            case MIN_TEMP:
                return new Short(galDive.getMinTemp());
            case MAX_TEMP:
                return new Short(galDive.getMaxTemp());
            case UTC_DIFFERENCE:
                // Boxed as Byte because the UTC formatters read it back with byteValue.
                return new Byte(galDive.getUtcDifference());
            case REPETITIVE_NO:
                return new Short(galDive.getRepetitiveNo());
            case BATTERY_QUALITY:
                return new Short(galDive.getBatteryQuality());
            case WARNINGS:
                return new Integer(galDive.getWarnings());
            case DIVE_TIME:
                return new Integer(galDive.getDiveTime());
            case AVG_HEART_RT:
                return new Short(galDive.getAvgHeartRt());
            case MAX_HEART_RT:
                return new Short(galDive.getMaxHeartRt());
            case MIN_HEART_RT:
                return new Short(galDive.getMinHeartRt());
            case FINAL_MB_LEVEL:
                return new Short(galDive.getFinalMBLevel());
            case CNS_AFTER:
                return new Integer(galDive.getCnsAfter());
            case SAFETY_STOP_TIMER:
                return new Short(galDive.getSafetyStopTimer());
            case ASCENT_SPEED:
                return new Short(galDive.getAscentSpeed());
            case SET_MAX_HEART_RT:
                return new Short(galDive.getSetMaxHeartRt());
            case BASE_HEART_RT:
                return new Short(galDive.getBaseHeartRt());
            case DEPTH_LIMIT:
                return new Integer(galDive.getDepthLimit());
            case TIME_LIMIT:
                return new Integer(galDive.getTimeLimit());
            case TANK_WARNING:
                return new Integer(galDive.getTankWarning());
            case TANK_RESERVE:
                return new Integer(galDive.getTankReserve());
            case WORK_SENSTIVITY:
                return new Integer(galDive.getWorkSensitivity());
            case NO_FLY_BEFORE:
                return new Integer(galDive.getNoFlyBefore());
            case FEATURE_SET:
                return new Long(galDive.getFeatureSet());
            case DECO_TEMP:
                return new Integer(galDive.getDecoTemp());
            case GALILEO_TYPE:
                return new Short(galDive.getGalileoType());
            case VARIABLE_1:
                return new Integer(galDive.getBubPotential());
            case VARIABLE_2:
                return new Integer(galDive.getShunt());
            case VARIABLE_3:
                return new Integer(galDive.getBubbleIntART());
            case VARIABLE_4:
                return new Long(galDive.getCns());
            case VARIABLE_5:
                return new Long(galDive.getSkinTemp());
            case VARIABLE_6:
                return new Long(galDive.getN2Tissue1());
            case VARIABLE_7:
                return new Long(galDive.getN2Tissue2());
            case VARIABLE_8:
                return new Long(galDive.getN2Tissue3());
            case VARIABLE_9:
                return new Long(galDive.getN2Tissue4());
            case VARIABLE_10:
                return new Long(galDive.getN2Tissue5());
            case VARIABLE_11:
                return new Long(galDive.getN2Tissue6());
            case VARIABLE_12:
                return new Long(galDive.getN2Tissue7());
            case VARIABLE_13:
                return new Long(galDive.getN2Tissue8());

            // The stored depth profile is returned rebased, not as stored.
            case FREQ_DEPTH: // depth-Profile
                return createDepthTrend(galDive.getDepthTrend());

            case DC_DATA: // DC-binary-data
                // The object from getDcData is returned without wrapping and is cast by getDCData
                // or getBinary.
                return galDive.getDcData();

            case DEV_ID: // DeviceID
                return galDive.getDeviceID();

            case DEV_TYPE_NR: // devtypenr
                return galDive.getDevice();
        }

        // Reached for any id without a case, such as 5 or FREQ_WATER; the message then reads, for
        // example, "1001 not supported by this Dive Computer".
        throw new DictionaryException(property + " not supported by this Dive Computer");
    }

    /**
     * Converts depth in the profile to depth relative to the first sample.
     *
     * @return the converted depth profile
     */
    private static int[] createDepthTrend(int[] input) {
        // The output has the input's length, so an empty input gives an empty array without ever
        // reading input[0].
        int[] myProfileData = new int[input.length];
        for (int i = 0; i < input.length; i++) {
            // Subtracts the first sample, so {120, 150, 90} becomes {0, 30, -30}. Writing into a
            // new array keeps input[0] intact for every pass.
            myProfileData[i] = input[i] - input[0];
        }
        return myProfileData;
    }
}
