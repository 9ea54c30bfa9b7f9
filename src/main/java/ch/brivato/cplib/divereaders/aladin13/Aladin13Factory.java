/*
 * Builds a Dive entity from one binary dive record and its already parsed profile. A header reader
 * over the record supplies the fixed fields, and the profile reader supplies the depth and
 * temperature trends. Both feed the depth, gas, temperature and system monitors, each linked back
 * to the dive. Records with the apnea bit return null before anything is saved.
 */
package ch.brivato.cplib.divereaders.aladin13;

import ch.brivato.android.core.util.FileUtils;
import ch.brivato.cplib.divereaders.DiveFactory;
import ch.brivato.cplib.divereaders.DiveProfileReader;
import ch.brivato.cplib.persistence.entity.AirMonitor;
import ch.brivato.cplib.persistence.entity.AltitudeType;
import ch.brivato.cplib.persistence.entity.DepthMonitor;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.DiveFile;
import ch.brivato.cplib.persistence.entity.File;
import ch.brivato.cplib.persistence.entity.SystemMonitor;
import ch.brivato.cplib.persistence.entity.TempMonitor;
import ch.brivato.cplib.util.DateUtils;
import ch.brivato.cplib.util.TCUtils;

import java.util.Date;

public class Aladin13Factory extends DiveFactory {

    /**
     * Copy of the serial byte that is also passed to the superclass.
     */
    public byte device;

    /**
     * Constructor
     *
     * @param serial Serial number of the divereader
     * @param typeId Type ID of the divereader
     * @param fwVersion Firmware version of the divereader
     */
    public Aladin13Factory(byte serial, long typeId, String fwVersion) {
        super(serial, typeId, fwVersion);

        this.device = serial;
    }

    /**
     * Create a Dive object from a binary dive and a dive
     * profile-reader-object
     *
     * @param binDive The binary dive
     * @param prof The dive profile-reader-object
     * @return The dive as Dive object, or null if the apnea setting bit is set
     */
    @Override
    protected Dive makeObject(byte[] binDive, DiveProfileReader prof) {
        // The caller must pass an Aladin13ProfileReader whose trends are already filled; any other
        // subtype throws ClassCastException here.
        Aladin13ProfileReader profile = (Aladin13ProfileReader) prof;

        Dive dive = new Dive();
        Aladin13Reader binRdr = new Aladin13Reader();
        binRdr.setBinary(binDive);

        // This check runs before the raw bytes are saved, so a skipped apnea record leaves no
        // temporary file.
        if ((binRdr.getDiveSettings() & TCUtils.APNEAMODE) == TCUtils.APNEAMODE) {
            return null;
        }

        DiveFile diveFile = new DiveFile();
        File file = new File();
        file.setType("Binary");
        file.setName(DateUtils.getCurrentTimeStamp().toString());
        file.setPath(FileUtils.getAppFileDirectory() + "/tmp");
        // The file entry is attached only when saving succeeds; a failed save still yields a dive,
        // just without files.
        if (FileUtils.saveBinaryFile(binDive, file.getPath(), file.getName())) {
            diveFile.setFile(file);
            dive.addToFiles(diveFile);
        }

        /* Dive Data */
        dive.setTimeZone(binRdr.getUTCDifference() * 15);
        // The UTC offset counts 15-minute steps and immersion counts half seconds, so an offset of
        // 4 adds 4*15*60*2 = 7200 half seconds (one hour).
        Date diveStart = new Date(DateUtils.getHalfSecondsSinceToTime(binRdr.getImmersion() + binRdr.getUTCDifference() * 15 * 60 * 2));
        dive.setStart(diveStart);
        // The end is the shifted start plus dive minutes times 120 half seconds; 45 minutes adds
        // 5400.
        dive.setEnd(new Date(DateUtils.getHalfSecondsSinceToTime(binRdr.getImmersion() + binRdr.getUTCDifference() * 15 * 60 * 2 + binRdr.getDiveTime() * 60 * 2)));
        dive.setIntervalTimeUom(getMinutes());
        dive.setInterval(binRdr.getInterval());

        /* Dive States */
        AltitudeType at = getAltitudeTypeLow();
        // Any class outside 0 to 3 keeps the low altitude type set just above.
        switch (binRdr.getAltitudeClass()) {
            case 0:
                at = getAltitudeTypeLow();
                break;
            case 1:
                at = getAltitudeTypeMedium();
                break;
            case 2:
                at = getAltitudeTypeHigh();
                break;
            case 3:
                at = getAltitudeTypeVeryHigh();
                break;
        }
        dive.setAltitudeClass(at);
        getDiveModeTypeScuba();
        // The gauge bit selects gauge mode; otherwise the dive is scuba.
        dive.setDiveMode((binRdr.getDiveSettings() & TCUtils.APNEAMODE) == TCUtils.APNEAMODE ? getDiveModeTypeApnea()
                : (binRdr.getDiveSettings() & TCUtils.GAUGE) == TCUtils.GAUGE ? getDiveModeTypeGauge() : getDiveModeTypeScuba());

        /* Depth Monitor */
        DepthMonitor dPar = new DepthMonitor();
        // Depth is stored in 1/100 m, so 1850 becomes 18.5 m before the salt-water adjustment from
        // the settings bits.
        dPar.setMaxDepth(TCUtils.adjustSaltwater(binRdr.getMaxDepth() / 100.0f, (int) binRdr.getDiveSettings()));
        dPar.setMaxDepthUom(getMeter());
        dPar.setAvgDepth(TCUtils.adjustSaltwater(profile.getAvgDepth() / 100.0f, (int) binRdr.getDiveSettings()));
        dPar.setAvgDepthUom(getMeter());
        // Trend points start at diveStart and advance 4 seconds each, using the same salt-water
        // adjustment as the maximum.
        dPar.setDepthTrend(profile.getDepthTrend(diveStart, getMeter(), (int) binRdr.getDiveSettings()));
        dPar.setDive(dive);
        dive.addToFeatures(dPar);

        /* Gas Monitor */
        AirMonitor gPar = new AirMonitor();

        gPar.setO2mixture(binRdr.getO2Mixture());
        gPar.setPpo2Limit(binRdr.getPPO2UserLimit());
        // Start and end pressures are not read from the record here; both are set to 0 bar.
        gPar.setStartPressure(0);
        gPar.setEndPressure(0);
        gPar.setPressureUom(getBar());

        gPar.setDive(dive);
        dive.addToFeatures(gPar);

        /* Temperature Monitor */
        TempMonitor tPar = new TempMonitor();
        // The maximum comes from the profile trend, while the minimum and air values come from
        // header fields in tenths of a degree, e.g. -15 gives -1.5 °C.
        tPar.setMaxTemp(profile.getMaxWaterTemperature());
        tPar.setMinTemp(binRdr.getMinTemperature() / 10.0);
        tPar.setAirTemp(binRdr.getAirTemperature() / 10.0);
        tPar.setMinTempUom(getCelsius());
        tPar.setMaxTempUom(getCelsius());
        tPar.setAirTempUom(getCelsius());
        tPar.setWaterTempTrend(profile.getWaterTempTrend(diveStart, getCelsius()));
        tPar.setDive(dive);
        dive.addToFeatures(tPar);

        /**
         * System Monitor
         */
        SystemMonitor sPar = new SystemMonitor();
        sPar.setRepetitiveNo(binRdr.getRepetitiveNo());
        sPar.setMbLevel(binRdr.getMBLevel());
        sPar.setBatteryQuality(binRdr.getBatteryQuality());

        // The final level reads the same header field as the starting MB level.
        sPar.setFinalMBLevel(binRdr.getMBLevel());
        sPar.setCnsAfter(binRdr.getCnsO2After());
        sPar.setDesatBefore(binRdr.getDesatBefore());
        sPar.setNoFlyBefore(binRdr.getNoFlyBefore());
        sPar.setDive(dive);
        dive.addToFeatures(sPar);

        return dive;
    }
}
