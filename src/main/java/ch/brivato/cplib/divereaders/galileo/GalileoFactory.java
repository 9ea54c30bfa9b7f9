/*
 * Builds a Dive entity from one Galileo binary dive record. makeObject reads the summary values
 * through a GalileoReader over the bytes and takes the depth, temperature and heart trends from
 * the profile reader it is given. It saves the raw bytes to a file, then sets the time zone,
 * start, end, interval, altitude class and dive mode, and attaches depth, air, temperature, heart
 * rate, fitness and system monitors to the dive. The dive settings bit flags pick the mode, feed
 * the salt water depth adjustment and decide how tank pressures are scaled. Calories come from the
 * current Person's age, weight, height and sex.
 */
package ch.brivato.cplib.divereaders.galileo;

import ch.brivato.android.core.util.FileUtils;
import ch.brivato.cplib.divereaders.DiveFactory;
import ch.brivato.cplib.divereaders.DiveProfileReader;
import ch.brivato.cplib.persistence.entity.AirMonitor;
import ch.brivato.cplib.persistence.entity.DepthMonitor;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.DiveFile;
import ch.brivato.cplib.persistence.entity.File;
import ch.brivato.cplib.persistence.entity.FitnessMonitor;
import ch.brivato.cplib.persistence.entity.HeartRateMonitor;
import ch.brivato.cplib.persistence.entity.Person;
import ch.brivato.cplib.persistence.entity.SystemMonitor;
import ch.brivato.cplib.persistence.entity.TempMonitor;
import ch.brivato.cplib.persistence.entity.Uom;
import ch.brivato.cplib.util.DateUtils;
import ch.brivato.cplib.util.TCUtils;

import java.util.Date;

/** Diese Klasse erzeugt Tauchgänge aus Galileo Tauchgangbinärfiles.
 * 
 */
public class GalileoFactory extends DiveFactory {

    /**
     * Keeps the device byte passed to the constructor; the same value is also handed to the
     * superclass.
     */
    public byte device;

    public GalileoFactory() {
        // Default values: device 0, Bluetooth address 0 and the name "Other".
        this((byte) 0, 0, "Other");
    }

    public GalileoFactory(byte device, long btAddress, String btName) {
        super(device, btAddress, btName);

        this.device = device;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * ch.brivato.cplib.divereaders.DiveFactory#makeObject(byte[],
     * ch.brivato.cplib.divereaders.DiveProfileReader)
     */
    @Override
    protected Dive makeObject(byte data[], DiveProfileReader pr) {
        // The caller must pass a GalileoProfileReader; any other reader type makes this cast throw
        // ClassCastException.
        GalileoProfileReader profileReader = (GalileoProfileReader) pr;

        // dive
        Dive dive = new Dive();

        GalileoReader binaryReader = new GalileoReader();
        binaryReader.setBinary(data);
        // Narrowed to int because adjustSaltwater and getDepthTrend take it that way; the mode
        // checks below read getDiveSettings again.
        int diveSettings = (int) binaryReader.getDiveSettings();
        // dive file
        DiveFile diveFile = new DiveFile();

        File file = new File();
        file.setType("Binary");
        file.setName(DateUtils.getCurrentTimeStamp().toString());
        // The raw record is written to the app's tmp directory, under a name made from the current
        // timestamp.
        file.setPath(FileUtils.getAppFileDirectory() + "/tmp");

        // The DiveFile is attached only when the save succeeds; if it fails, the dive is still
        // built but has no files.
        if (FileUtils.saveBinaryFile(data, file.getPath(), file.getName()))
        {
            diveFile.setFile(file);

            dive.addToFiles(diveFile);
        }

        // timezone
        int timeZone = binaryReader.getUTCDifference() * 15;
        // One UTC difference unit is 15 minutes, so timeZone is in minutes, e.g. a raw value of 8
        // gives 120.
        dive.setTimeZone(timeZone);

        // start and end (times are counted in half seconds)
        int min = 60;
        // Despite its name, this is 120, the number of half seconds in one minute.
        int halfSec = 2 * min;

        // Immersion is in half seconds and is shifted to local time by the UTC difference in half
        // seconds, e.g. 4 units give 4 * 15 * 120 = 7200 half seconds, one hour.
        Date start = new Date(DateUtils.getHalfSecondsSinceToTime(binaryReader
                .getImmersion()
                + binaryReader.getUTCDifference() * 15 * halfSec));
        dive.setStart(start);

        // End is the same local start plus the dive time in minutes turned into half seconds, e.g.
        // 45 minutes add 45 * 60 * 2 = 5400.
        Date end = new Date(DateUtils.getHalfSecondsSinceToTime((binaryReader
                .getImmersion() + binaryReader.getUTCDifference()
                * 15 * halfSec)
                + binaryReader.getDiveTime() * min * 2));
        dive.setEnd(end);

        // interval (Minuten) Unit
        dive.setIntervalTimeUom(getMinutes());

        // interval (Minuten)
        dive.setInterval(binaryReader.getInterval());

        // altitude class
        switch (binaryReader.getAltitudeClass()) {
            // Altitude class codes 0 to 3 map to low, medium, high and very high.
            case 0:
                dive.setAltitudeClass(getAltitudeTypeLow());
                break;

            case 1:
                dive.setAltitudeClass(getAltitudeTypeMedium());
                break;

            case 2:
                dive.setAltitudeClass(getAltitudeTypeHigh());
                break;

            case 3:
                dive.setAltitudeClass(getAltitudeTypeVeryHigh());
                break;

            // Any other code falls back to low.
            default:
                dive.setAltitudeClass(getAltitudeTypeLow());
                break;
        }
        // dive mode
        boolean isApnea = false;
        // Apnea is tested first, so a record with both the apnea and gauge bits set counts as
        // apnea. Each test needs every bit of its constant to be set.
        if ((binaryReader.getDiveSettings() & TCUtils.APNEAMODE) == TCUtils.APNEAMODE) {
            dive.setDiveMode(getDiveModeTypeApnea());
            isApnea = true;
        } else if ((binaryReader.getDiveSettings() & TCUtils.GAUGE) == TCUtils.GAUGE) {
            dive.setDiveMode(getDiveModeTypeGauge());
        } else {
            dive.setDiveMode(getDiveModeTypeScuba());
        }
        // depth monitor
        DepthMonitor depthMonitor = new DepthMonitor();
        // Depths are stored in hundredths of a meter, e.g. 2350 becomes 23.5 before the salt water
        // adjustment driven by diveSettings.
        depthMonitor.setMaxDepth(TCUtils.adjustSaltwater(
                binaryReader.getMaxDepth() / 100f, diveSettings));
        depthMonitor.setMaxDepthUom(getMeter());
        depthMonitor.setAvgDepth(TCUtils.adjustSaltwater(
                binaryReader.getAvgDepth() / 100f, diveSettings));
        depthMonitor.setAvgDepthUom(getMeter());
        // The trend is built from the profile samples relative to the local start time.
        depthMonitor
                .setDepthTrend(profileReader.getDepthTrend(start, getMeter(), diveSettings));
        depthMonitor.setDive(dive);

        dive.addToFeatures(depthMonitor);

        // air monitor - tank pressures are divided by 128, in apnea mode by 1

        // Apnea or Gauge
        boolean isGauge = ((binaryReader.getDiveSettings() & TCUtils.GAUGE) == TCUtils.GAUGE);
        // Tank pressures are raw values divided by 128, e.g. 25600 gives 200 bar. In apnea the
        // factor is 1, because those fields carry other data there (see the system monitor below).
        short convertPress2MeterFactor = 128;
        if (isApnea) {
            convertPress2MeterFactor = 1;
        }

        // Air monitors are created only when the first O2 mixture is positive. A gauge dive with
        // no mixture gets one zeroed monitor, and any other dive gets none.
        if (binaryReader.getO2Mixture() > 0)
        {
            AirMonitor airMonitor = new AirMonitor();
            airMonitor.setO2mixture(binaryReader.getO2Mixture());
            airMonitor.setPpo2Limit(binaryReader.getPPO2UserLimit());
            airMonitor.setStartPressure(binaryReader.getTankStartPressure() / convertPress2MeterFactor);
            airMonitor.setEndPressure(binaryReader.getTankEndPressure() / convertPress2MeterFactor);
            airMonitor.setPressureUom(getBar());
            airMonitor.setDive(dive);

            dive.addToFeatures(airMonitor);

            // In apnea the second and third monitors are always added, even when their mixture is
            // zero.
            if ((binaryReader.getO2Mixture2() > 0) || isApnea)
            {
                AirMonitor airMonitor2 = new AirMonitor();
                airMonitor2.setO2mixture(binaryReader.getO2Mixture2());
                airMonitor2.setPpo2Limit(binaryReader.getPPO2UserLimit2());
                airMonitor2.setStartPressure(binaryReader.getTankStartPressure2() / convertPress2MeterFactor);
                airMonitor2.setEndPressure(binaryReader.getTankEndPressure2() / convertPress2MeterFactor);
                airMonitor2.setPressureUom(getBar());
                airMonitor2.setDive(dive);

                dive.addToFeatures(airMonitor2);
            }

            if ((binaryReader.getO2Mixture3() > 0) || isApnea)
            {
                AirMonitor airMonitor3 = new AirMonitor();
                airMonitor3.setO2mixture(binaryReader.getO2Mixture3());
                airMonitor3.setPpo2Limit(binaryReader.getPPO2UserLimit3());
                airMonitor3.setStartPressure(binaryReader.getTankStartPressure3() / convertPress2MeterFactor);
                airMonitor3.setEndPressure(binaryReader.getTankEndPressure3() / convertPress2MeterFactor);
                airMonitor3.setPressureUom(getBar());
                airMonitor3.setDive(dive);

                dive.addToFeatures(airMonitor3);
            }
        } else if (isGauge) {
            // Placeholder so gauge dives still show a gas entry: every value is zero and the unit
            // is bar.
            AirMonitor airMonitor = new AirMonitor();
            airMonitor.setO2mixture((short) 0);
            airMonitor.setPpo2Limit((short) (0));
            airMonitor.setStartPressure((short) 0);
            airMonitor.setEndPressure((short) 0);
            airMonitor.setPressureUom(getBar());
            airMonitor.setDive(dive);

            dive.addToFeatures(airMonitor);
        }

        // water temp monitor
        TempMonitor wtMonitor = new TempMonitor();
        // Temperatures are stored in tenths of a degree, e.g. 215 becomes 21.5 °C.
        wtMonitor.setMaxTemp((double) binaryReader.getMaxTemperature() / (double) 10.0f);
        wtMonitor.setMinTemp((double) binaryReader.getMinTemperature() / (double) 10.0f);
        wtMonitor.setAirTemp((double) binaryReader.getAirTemperature() / (double) 10.0f);
        wtMonitor.setMinTempUom(getCelsius());
        wtMonitor.setMaxTempUom(getCelsius());
        wtMonitor.setAirTempUom(getCelsius());
        
        wtMonitor.setWaterTempTrend(profileReader.getWaterTempTrend(start,
                getCelsius()));
        wtMonitor.setDive(dive);

        dive.addToFeatures(wtMonitor);

        // fitness monitor
        short AVGHEARTBEATDefault = (short) ((220 - getCurrentPerson().getAge()) / 2);

        // heart rate monitor
        if (binaryReader.hasHeartRate()) {
            // Not null here, because hasHeartRate was already checked before makeHeartRateMonitor
            // runs.
            dive.addToFeatures(makeHeartRateMonitor(binaryReader, start,
                    profileReader));
            // Looks up the monitor just added, by its class, among the dive's features.
            HeartRateMonitor hrm = (HeartRateMonitor) dive
                    .getFeature(HeartRateMonitor.class);
            // A missing or non-positive average is replaced by (220 - age) / 2, e.g. 90 for age
            // 40. The replaced value is then used for the calories.
            if (hrm.getAvgHeartRate() <= 0) {
                hrm.setAvgHeartRate((short) ((220 - getCurrentPerson().getAge()) / 2));
            }
            dive.addToFeatures(makeFitnessMonitor(hrm.getAvgHeartRate(),
                    binaryReader.getDiveTime(),
                    getCurrentPerson(), getCalorie()));
        } else {
            // Without heart data, the calories use the age-based default average.
            dive.addToFeatures(makeFitnessMonitor(AVGHEARTBEATDefault,
                    binaryReader.getDiveTime(),
                    getCurrentPerson(), getCalorie()));
        }

        // system monitor
        SystemMonitor systemMonitor = new SystemMonitor();
        systemMonitor.setRepetitiveNo(binaryReader.getRepetitiveNo());
        systemMonitor.setMbLevel(binaryReader.getMBLevel());
        systemMonitor.setBatteryQuality(binaryReader.getBatteryQuality());
        // In apnea, the final MB level and CNS values come from the first and second tank end
        // pressure fields, read unscaled.
        if ((binaryReader.getDiveSettings() & TCUtils.APNEAMODE) == TCUtils.APNEAMODE)
        {
            // Apnea
            systemMonitor.setFinalMBLevel((short) binaryReader.getTankEndPressure());
            systemMonitor.setCnsAfter(binaryReader.getTankEndPressure2());
        } else {
            systemMonitor.setFinalMBLevel(binaryReader.getFinalMBLevel());
            systemMonitor.setCnsAfter(binaryReader.getCnsO2After());
        }
        systemMonitor.setDesatBefore(binaryReader.getDesatBefore());
        systemMonitor.setNoFlyBefore(binaryReader.getNoFlyBefore());

        systemMonitor.setDive(dive);

        dive.addToFeatures(systemMonitor);

        return dive;
    }

    /**
     * @param binaryReader
     * @param date
     * @param profileReader
     * @return the heart rate monitor, or null if the dive has no heart rate data
     */
    public HeartRateMonitor makeHeartRateMonitor(GalileoReader binaryReader,
                                                 Date date, GalileoProfileReader profileReader) {

        // Stays null when the record has no heart rate data.
        HeartRateMonitor heartRateMonitor = null;

        if (binaryReader.hasHeartRate()) {
            heartRateMonitor = new HeartRateMonitor();
            heartRateMonitor.setAvgHeartRate(binaryReader
                    .getAvgHeartRate());
            heartRateMonitor.setMaxHeartRate(binaryReader
                    .getMaxHeartRate());
            heartRateMonitor.setMinHeartRate(binaryReader
                    .getMinHeartRate());
            heartRateMonitor.setUom(getBpm());
            heartRateMonitor.setHeartRateTrend(profileReader
                    .getHeartTrend(date, getBpm()));
        }

        return heartRateMonitor;
    }

    /**
     * Creates a fitness monitor holding the calories burned during the dive.
     *
     * @param avgHeartRate
     * @param diveTime dive time in minutes
     * @param person
     * @param caloriesUnit
     * @return
     */
    public static FitnessMonitor makeFitnessMonitor(short avgHeartRate,
                                                    int diveTime, Person person, Uom caloriesUnit) {
        // Static so it can be used without a factory instance; it only wraps the result of
        // calculateCalories with its unit.
        FitnessMonitor fmh = new FitnessMonitor();

        fmh.setCalorie(calculateCalories(avgHeartRate, diveTime, person));
        fmh.setCalorieUom(caloriesUnit);

        return fmh;
    }

    /**
     * Calculates the calories a person has burned during a dive. The result is
     * taken as the maximum between Heart beat based calculations and duration
     * based calculations.
     *
     * @param heartRate the average heart rate during the dive
     * @param person    the {@link Person Person} participating the dive
     * @param diveTime  dive time in minutes
     * @return
     */
    private static short calculateCalories(short heartRate, long diveTime,
                                           Person person) {
        // if no heart rate given, calculate using average
        short usedHeartRate = heartRate;
        // Same age-based fallback as makeObject, e.g. age 30 gives 95.
        if (heartRate <= 0) {
            usedHeartRate = (short) ((220 - person.getAge()) / 2);
        }

        // calculate based on heart rate
        double caloriesHeartBeat;
        double divisor = 4.184;
        double w = person.getBodyWeight();
        double h = usedHeartRate;
        double a = person.getAge();
        double t = diveTime;
        if (person.isMale()) {
            // Heart-rate estimate per minute times the minutes, e.g. male h 90, w 80, a 40:
            // (-55.0969 + 56.781 + 15.904 + 8.068) / 4.184 ≈ 6.13, times 45 gives ≈ 275.9. The
            // female formula can go negative at low heart rates.
            caloriesHeartBeat = ((-55.0969 + (0.6309 * h) + (0.1988 * w) + (0.2017 * a)) / divisor) * t;
        } else {
            caloriesHeartBeat = ((-20.4022 + (0.4472 * h) - (0.1263 * w) + (0.0740 * a)) / divisor) * t;
        }

        // alternative calculations based on weight, height, age and diveTime
        double caloriesDive;
        // h is reused here for body height instead of heart rate; w and a get the same values
        // again.
        w = person.getBodyWeight();
        h = person.getBodyHeight();
        a = person.getAge();
        if (person.isMale()) {
            // Weight, height and age estimate per 60 time units times the minutes, e.g. male w 80,
            // h 180, a 40: (66 + 1096 + 900 - 272) / 60 ≈ 29.83, times 45 gives ≈ 1342.5.
            caloriesDive = ((66 + (13.7 * w) + (5 * h) - (6.8 * a)) / 60) * t;
        } else {
            caloriesDive = ((655 + (9.6 * w) + (1.8 * h) - (4.7 * a)) / 60) * t;
        }
        // Removes 0.8 / 3 of the value, leaving 11/15 of it, e.g. 1342.5 becomes ≈ 984.5.
        caloriesDive = caloriesDive - (caloriesDive / 3.0 * 0.8);

        // calculate based on dive duration
        double basalMin = 16;

        // Divided by 16, e.g. 984.5 becomes ≈ 61.5.
        caloriesDive = caloriesDive / basalMin;
        // The larger estimate wins, e.g. max(61.5, 275.9) is 275.9. The cast to short drops the
        // fraction, giving 275.
        return (short) Math.max(caloriesDive, caloriesHeartBeat);
    }

}
