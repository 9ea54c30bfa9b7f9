/*
 * Converts measurements between stored integer units (centimetres, tenths of a degree Celsius,
 * millibar, millilitres, grams) and display strings, and formats or parses dates, times and minute
 * counts in the Resources locale. Each unit argument is a byte compared against the metric
 * constant, and any other value selects the imperial branch. Display text goes through
 * formatDouble and parsing through parseDouble, both using Resources.getNumberFormat(), so bad
 * numeric input yields 0 instead of an exception. A separate fixed-point path turns a gas mix,
 * water pressure, salinity and altitude into a single MOD value.
 */
package ch.brivato.cplib.util;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class UnitUtils {

    public final static String MALE = "M";

    public final static String FEMALE = "F";

    public final static String GPS_DEGREE = "\u00B0";

    public final static String GPS_MINUTES = "\u2032";

    public final static byte LENGTH_UNIT_M = 0;

    public final static byte LENGTH_UNIT_FT = 1;

    public final static String LENGTH_PREFIX_M = "m";

    public final static String LENGTH_PREFIX_FT = "ft";

    public final static String FORMAT_PATTERN_M = "##.#";

    public final static String FORMAT_PATTERN_FT = "###";

    public final static String TEMPERATURE_PREFIX_F = "\u00B0F";

    public final static byte TEMPERATURE_UNIT_C = 0;

    public final static byte TEMPERATURE_UNIT_F = 1;

    public final static String TEMPERATURE_PREFIX_C = "\u00B0C";

    public final static byte PRESSURE_UNIT_BAR = 0;

    public final static byte PRESSURE_UNIT_PSI = 1;

    public final static String PRESSURE_PREFIX_PSI = "psi";

    public final static String PRESSURE_PREFIX_BAR = "bar";

    public final static byte VOLUME_UNIT_LITER = 0;

    public final static byte VOLUME_UNIT_CFT = 1;

    public final static String AMV_PREFIX_LITER = "l/min";

    public final static String AMV_PREFIX_CFT = "Cft/min";

    public final static String VOLUME_PREFIX_LITER = Resources.getString("units.liter");

    public final static String VOLUME_PREFIX_CFT = "Cft";

    public final static byte WEIGHT_UNIT_KG = 0;

    public final static byte WEIGHT_UNIT_LBS = 1;

    public final static String WEIGHT_PREFIX_KG = Resources.getString("units.kg");

    public final static String WEIGHT_PREFIX_LBS = "lbs";

    /**
     * Rounds to a whole degree before formatting, so 253 tenths in Fahrenheit is 77.54 and prints
     * as 78.
     */
    public static String formatStringTempRound(byte unit, int temp) {
        return formatDouble(Math.round(formatTemp(unit, temp)));
    }

    /**
     * Celsius keeps the fraction from formatTemp, while any other unit goes through the rounding
     * path, so Fahrenheit is always shown as a whole number.
     */
    public static String formatStringTemp(byte unit, int temp) {
        if (unit == TEMPERATURE_UNIT_C) {
            return formatDouble(formatTemp(unit, temp));
        } else {
            return formatStringTempRound(unit, temp);
        }
    }

    /**
     * Returns tenths of a degree Celsius, the form formatTemp takes back. Text that fails to parse
     * becomes 0, which in Fahrenheit turns into -178 rather than 0.
     */
    public static int parseTemp_01C(byte unit, String sTemp) {
        double temp = parseDouble(sTemp);
        if (unit != TEMPERATURE_UNIT_C) {
            temp = (temp - 32) * (5.0 / 9.0);
        }
        // Example: "77.5" in Fahrenheit is 25.28 °C, which becomes 253 tenths.
        return (int) Math.round(temp * 10);
    }

    // Air pressure levels by altitude class, in 1/4096 bar
    public final static List<Integer> Pl = new ArrayList<Integer>(Arrays.asList(
            1024 * 4, 1024 * 3 + 704, 1024 * 3 + 320, 1024 * 2 + 976, 1024 * 2 + 496, 1024 * 2 + 496
    ));

    /**
     * Higher altitudeValue picks an earlier, larger Pl entry. The last two entries are equal, so
     * values at or below 300 give the same pressure as 301 to 620.
     */
    private static int getDefAirPressure(int altitudeValue) {
        int index;

        if (altitudeValue >= 922) {
            index = 0;
        } else if (altitudeValue >= 828) {
            index = 1;
        } else if (altitudeValue >= 738) {
            index = 2;
        } else if (altitudeValue >= 621) {
            index = 3;
        } else if (altitudeValue > 300) {
            index = 4;
        } else {
            index = 5;
        }

        // Converts from 1/4096 bar to millibar; adding 1 << 11, half of 4096, before shifting by
        // 12 rounds to nearest, e.g. index 0 gives (4096000 + 2048) >> 12 = 1000.
        return (1000 * Pl.get(index) + (1 << 11)) >> 12;
    }

    /**
     * Adding half the divider before dividing the value shifted left by 16 gives a rounded
     * fixed-point quotient. The product with 33414 is formed before the shift right by 15 because
     * * binds tighter than >>. Example: _pressure 1400, gasMix 32 gives divider 20960 and quotient
     * 4377, which after scaling is 4463; minus 1000 for altitude 1000, that leaves 3463.
     */
    private static int getMODmbar(int _pressure, byte gasMix, int altitude) {
        // gasMix 21 uses its own divider rather than 655 * 21 = 13755.
        int divider = (gasMix == 21) ? 13568 : 655 * gasMix;
        // _pressure must stay below 32768 for the 16-bit shift to fit in an int.
        int MOD = (((_pressure << 16) + (divider >> 1)) / divider) * 33414 >> 15;
        int base = getDefAirPressure(altitude);

        // Clamped so a result at or below the altitude pressure yields 0, never a negative value.
        return (MOD > base) ? MOD - base : 0;
    }

    /**
     * Divides getMODmbar's result by 100, so 3463 becomes 34.63. When TCUtils.isSaltWater accepts
     * salinity, it is further divided by TCUtils.SaltWaterDensity.
     */
    public static double getMod(int waterPressure, byte gasMix, long salinity, int altitude) {
        double pressure_mbar = (double) getMODmbar(waterPressure, gasMix, altitude);
        pressure_mbar = pressure_mbar / 100;

        if (TCUtils.isSaltWater(salinity)) {
            pressure_mbar = pressure_mbar / TCUtils.SaltWaterDensity;
        }

        return pressure_mbar;
    }

    /**
     * Metres keep the fraction, and other units are rounded to whole numbers, e.g. 305 cm is
     * 10.006 ft and prints as 10.
     */
    public static String formatStringLength(byte unit, int length) {
        if (unit == LENGTH_UNIT_M) {
            return formatDouble(formatLength(unit, length));
        } else {
            return formatLengthRound(unit, length);
        }
    }

    public static String formatLengthRound(byte unit, int length) {
        return formatDouble(Math.round(formatLength(unit, length)));
    }

    /**
     * Returns centimetres, so "10" in feet becomes 3.048 m and then 305.
     */
    public static int parseStringLength_1cm(byte unit, String sLength) {
        double length = parseDouble(sLength);
        if (unit != LENGTH_UNIT_M) {
            length *= 0.3048;
        }
        return (int) Math.round(length * 100);
    }

    /**
     * length is in centimetres; 305 gives 3.05 m or about 10.01 ft.
     */
    public static float formatLength(byte unit, int length) {
        float lengthRes = length / 100f;
        if (unit == LENGTH_UNIT_M) {
            return lengthRes;
        } else {
            return lengthRes / 0.3048f;
        }
    }

    /**
     * pressure is in millibar; 200000 gives 200 bar or 2900.8 psi.
     */
    public static float formatPressure(byte unit, long pressure) {
        float pres = pressure / 1000f;
        if (unit == PRESSURE_UNIT_BAR) {
            return pres;
        } else {
            return pres * 14.504f;
        }
    }

    /**
     * temp is in tenths of a degree, and the Fahrenheit formula runs after the divide, so 253
     * gives 25.3 or 77.54.
     */
    public static float formatTemp(byte unit, int temp) {
        float tempRes = temp / 10f;

        if (unit == TEMPERATURE_UNIT_C) {
            return tempRes;
        } else {
            return tempRes * 9.0f / 5.0f + 32f;
        }
    }

    /**
     * volume is in millilitres; 12000 gives 12 litres or 0.42 in the other unit.
     */
    public static float formatVolume(byte unit, int volume) {
        float volumeRes = volume / 1000f;

        if (unit == VOLUME_UNIT_LITER) {
            return volumeRes;
        } else {
            return volumeRes * 0.035f;
        }
    }

    /**
     * weight is in grams; 5000 gives 5 kg or 11.025 lbs.
     */
    public static float formatWeight(byte unit, int weight) {
        float weightRes = weight / 1000f;

        if (unit == WEIGHT_UNIT_KG) {
            return weightRes;
        } else {
            return weightRes * 2.205f;
        }
    }

    /**
     * Concatenates the rounded long directly, so unlike the formatDouble paths no locale grouping
     * or decimal symbol applies.
     */
    public static String formatStringPressureRound(byte unit, long pressure) {
        return Math.round(formatPressure(unit, pressure)) + "";
    }

    public static String formatStringPressure(byte unit, long pressure) {
        return formatDouble(formatPressure(unit, pressure));
    }

    /**
     * Returns millibar, and psi input is divided by 14.504 first, so "14.504" becomes 1000.
     */
    public static long parsePressure_1mbar(byte unit, String sPressure) {
        double pressure = parseDouble(sPressure);
        if (unit != PRESSURE_UNIT_BAR) {
            pressure /= 14.504;
        }
        return Math.round(pressure * 1000);
    }

    /**
     * Rounded to two decimals before formatting, so 12500 ml in the other unit (0.4375) prints as
     * 0.44.
     */
    public static String formatStringVolume(byte unit, int volume) {
        return formatDouble(roundDouble(formatVolume(unit, volume), 2));
    }

    public static String getVolumePrefix(byte unit) {
        if (unit == VOLUME_UNIT_LITER) {
            return VOLUME_PREFIX_LITER;
        } else {
            return VOLUME_PREFIX_CFT;
        }
    }

    /**
     * Dividing by 0.035 mirrors formatVolume, so "0.42" in the other unit becomes 12000 ml.
     */
    public static int parseVolume_mliter(byte unit, String sVolume) {
        double volume = parseDouble(sVolume);
        if (unit != VOLUME_UNIT_LITER) {
            volume /= 0.035;
        }
        return (int) Math.round(volume * 1000);
    }

    public static String formatStringWeight(byte unit, int weight) {
        return formatDouble(formatWeight(unit, weight));
    }

    public static String getWeightPrefix(byte unit) {
        if (unit == WEIGHT_UNIT_KG) {
            return WEIGHT_PREFIX_KG;
        } else {
            return WEIGHT_PREFIX_LBS;
        }
    }

    /**
     * Returns grams; "11.025" in pounds becomes 5000.
     */
    public static int parseWeight_g(byte unit, String sWeight) {
        double weight = parseDouble(sWeight);
        if (unit != WEIGHT_UNIT_KG) {
            weight /= 2.205;
        }
        return (int) Math.round(weight * 1000);
    }

    public static String getAMVPrefix(byte unit) {
        if (unit == VOLUME_UNIT_LITER) {
            return AMV_PREFIX_LITER;
        } else {
            return AMV_PREFIX_CFT;
        }
    }

    /**
     * Rounds to the nearest whole number, e.g. "20.6" gives 21, and unparseable text gives 0.
     */
    public static int parseStringPrecents(String sPrecents) {
        return (int) Math.round(parseDouble(sPrecents));
    }

    public static String getLengthPrefix(byte unit) {
        if (unit == LENGTH_UNIT_M) {
            return LENGTH_PREFIX_M;
        } else {
            return LENGTH_PREFIX_FT;
        }
    }

    public static String getPressurePrefix(byte unit) {
        if (unit == PRESSURE_UNIT_BAR) {
            return PRESSURE_PREFIX_BAR;
        } else {
            return PRESSURE_PREFIX_PSI;
        }
    }

    public static String getTempPrefix(byte unit) {
        if (unit == TEMPERATURE_UNIT_C) {
            return TEMPERATURE_PREFIX_C;
        } else {
            return TEMPERATURE_PREFIX_F;
        }
    }

    /**
     * Each date and time method builds a fresh DateFormat in the Resources locale, so no formatter
     * instance is shared between calls.
     */
    public static String formatDate(Date date, TimeZone tz) {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Resources.getLocale());
        dateFormat.setTimeZone(tz);
        return dateFormat.format(date);
    }

    public static String formatTime(Date date, TimeZone tz) {
        DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Resources.getLocale());
        dateFormat.setTimeZone(tz);
        return dateFormat.format(date);
    }

    public static String formatTimeShort(Date date, TimeZone tz) {
        DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Resources.getLocale());
        dateFormat.setTimeZone(tz);
        return dateFormat.format(date);
    }

    /**
     * Throws on text the medium date style cannot read, unlike parseDouble, which falls back to 0.
     */
    public static Date parseDate(String sDate, TimeZone tz) throws Exception {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Resources.getLocale());
        dateFormat.setTimeZone(tz);
        return dateFormat.parse(sDate);
    }

    /**
     * Ignores tz and parses in GMT, so a time-only string comes back as that time on the epoch
     * day, i.e. milliseconds since midnight, the same form cutTime returns.
     */
    public static Date parseTime(String sTime, TimeZone tz) throws Exception {
        DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Resources.getLocale());
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.parse(sTime);
    }

    /**
     * If the short style fails, the medium style of parseTime is tried, and if that also fails its
     * exception reaches the caller.
     */
    public static Date parseTimeShort(String sTime, TimeZone tz) throws Exception {
        DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Resources.getLocale());
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return dateFormat.parse(sTime);
        } catch (Exception e) {
            // Last chance
            return parseTime(sTime, tz);
        }
    }

    /**
     * Returns the epoch milliseconds of the midnight that starts the date's day in tz.
     */
    public static long cutDate(Date date, TimeZone tz) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeZone(tz);
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Milliseconds since midnight in tz, at most 86,399,999, which fits the int arithmetic below.
     */
    public static long cutTime(Date date, TimeZone tz) {
        DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Resources.getLocale());
        dateFormat.setTimeZone(tz);

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeZone(tz);
        calendar.setTime(date);

        return calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 +
                calendar.get(Calendar.MINUTE) * 60 * 1000 +
                calendar.get(Calendar.SECOND) * 1000 +
                calendar.get(Calendar.MILLISECOND);
    }

    /**
     * 125 minutes gives "2", the separator, then "05"; only minutes below 10 get a leading zero,
     * and hours are never padded.
     */
    public static String formatMinutes(int minutes) {
        String res;
        int hours = minutes / 60, rest = minutes % 60;
        res = hours + Resources.getString("time.separator");
        res += rest < 10 ? "0" + rest : rest + "";
        return res;
    }

    /**
     * Reads hours as the leading number and minutes from one character past the separator, so with
     * ":" the text "1:30" gives 90. Text without the separator is read as hours only, and text
     * with no leading number counts as 0 hours.
     */
    public static int parseMinutes(String sTime) throws Exception {
        String separator = Resources.getString("time.separator");
        int indexSep = sTime.indexOf(separator);
        NumberFormat numberFormat = Resources.getNumberFormat();
        int hours;
        try {
            // NumberFormat.parse stops at the first character it cannot read, so only the part
            // before the separator is taken.
            hours = numberFormat.parse(sTime).intValue();
        } catch (ParseException e) {
            hours = 0;
        }
        if (indexSep < 0) {
            return hours;
        } else {
            Number parsedMinutes = numberFormat.parse(sTime, new ParsePosition(indexSep + 1));
            // The ParsePosition form returns null instead of throwing, which counts as 0 minutes.
            int minutes = parsedMinutes == null ? 0 : parsedMinutes.intValue();
            return minutes + 60 * hours;
        }
    }

    public static String formatDouble(double value) {
        return Resources.getNumberFormat().format(value);
    }

    public static String formatDouble(double value, int rundigits) {
        return formatDouble(roundDouble(value, rundigits));
    }

    // Rounds to the given number of decimal places
    public static double roundDouble(double value, int rundigits) {
        // Example: 1.2345 with 2 digits scales to 123.45, rounds to 123 and gives 1.23, while -1
        // digits rounds to tens.
        double factor = Math.pow(10, rundigits);
        return ((double) Math.round(value * factor)) / factor;
    }

    /**
     * Any failure, including null or text with no leading number, returns 0; a trailing
     * non-numeric part is ignored, so "12abc" gives 12.
     */
    public static double parseDouble(String sValue) {
        NumberFormat numberFormat = Resources.getNumberFormat();
        try {
            return numberFormat.parse(sValue).doubleValue();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Plain decimal text parses directly. Otherwise degrees are read before GPS_DEGREE and decimal
     * minutes up to the last character, which is dropped, so "47°22,5′" gives 47 + 22.5/60 =
     * 47.375. TCUtils.NIL gives 0, and other text that fits neither form throws from substring or
     * Integer.parseInt.
     */
    public static float convertGpsDegreeToFloat(String degString) {
        float temp;
        try {
            temp = Float.parseFloat(degString);
        } catch (Exception e) {
            if (!degString.equals(TCUtils.NIL)) {
                int indexOfDegree = degString.indexOf(GPS_DEGREE);
                int degree = Integer.parseInt(degString.substring(0, indexOfDegree));
                degString = degString.substring(indexOfDegree + 1, degString.length() - 1);
                // A comma is accepted as the decimal mark because Double.parseDouble reads only a
                // dot.
                double minutes = Double.parseDouble(degString.replace(',', '.'));
                temp = (float) (degree + minutes / 60d);
            } else {
                temp = 0.0f;
            }
        }
        return temp;
    }

    /**
     * Passes through thousandths of a metre, so 10 ft becomes 3048 and then 3.048 m; any unit
     * other than LENGTH_UNIT_M counts as feet on both sides.
     */
    public static double convertLength(byte srcUnit, byte dstUnit, double length) {
        double meters;

        if (srcUnit == LENGTH_UNIT_M) {
            meters = length * 1000.0;
        } else {
            meters = length * 304.8;
        }

        if (dstUnit == LENGTH_UNIT_M) {
            return meters / 1000.0;
        } else {
            return meters / 304.8;
        }
    }

    /**
     * Passes through millibar with the same 14.504 factor as formatPressure, so 29 psi becomes
     * about 1999.4 mbar and then 1.999 bar.
     */
    public static double convertPressure(byte srcUnit, byte dstUnit, double pressure) {
        double mbar;
        if (srcUnit == PRESSURE_UNIT_BAR) {
            mbar = pressure * 1000.0;
        } else {
            mbar = (pressure / 14.504) * 1000;
        }

        if (dstUnit == PRESSURE_UNIT_BAR) {
            return mbar / 1000.0;
        } else {
            return (mbar / 1000.0) * 14.504;
        }
    }
}
