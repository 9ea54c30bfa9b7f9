/*
 * Builds a Dive entity from one SmartCom download. Header values come from a SmartComReader built
 * over the raw bytes. Average depth, maximum water temperature and the depth and temperature
 * trends come from the SmartComProfileReader passed in. makeObject also saves the raw bytes to a
 * temporary file, then adds depth, temperature and system monitors, plus an air monitor when a gas
 * mix or gauge mode calls for one. Each monitor is linked back to the dive, and units and lookup
 * values come from the DiveFactory helpers.
 */
package ch.brivato.cplib.divereaders.smartcom;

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

/**
 * Builds a Dive from the data of SmartCom dives.
 */
public class SmartComFactory extends DiveFactory {

    /**
     * Copy of the device code that is also handed to the superclass constructor.
     */
    public byte device;

    public SmartComFactory(final byte device, final long id, final String name) {
        super(device, id, name);
        this.device = device;
    }

    @Override
    protected Dive makeObject(final byte[] binary, final DiveProfileReader dpr) {

        // The caller must pass a SmartComProfileReader, or this cast throws ClassCastException.
        // Its trend lists are read as they stand, and they are filled only by its initTrends.
        final SmartComProfileReader reader = (SmartComProfileReader) dpr;
        final Dive dive;

        dive = new Dive();

        // read binary info
        final SmartComReader tr = new SmartComReader();
        tr.setBinary(binary);

        // makes a DiveFile
        final DiveFile df = new DiveFile();
        final File file = new File();

        file.setType("Binary");
        // The current timestamp becomes the file name. The file is attached to the dive only when
        // saving succeeds, so a failed write leaves the dive without a file entry.
        file.setName(DateUtils.getCurrentTimeStamp().toString());
        file.setPath(FileUtils.getAppFileDirectory() + "/tmp");

        if (FileUtils.saveBinaryFile(binary, file.getPath(), file.getName())) {
            df.setFile(file);
            dive.addToFiles(df);
        }

        // Immersion is a count of half-seconds, converted to a time by DateUtils. The end time
        // adds the dive time in minutes times 60 times 2, so a 45-minute dive adds 5400
        // half-seconds.
        final Date start = new Date(DateUtils.getHalfSecondsSinceToTime(tr.getImmersion()));
        dive.setStart(start);
        dive.setEnd(new Date(DateUtils.getHalfSecondsSinceToTime(tr.getImmersion() + (tr.getDiveTime() * 60 * 2))));
        dive.setIntervalTimeUom(getMinutes());
        dive.setInterval(tr.getInterval());

        // Altitude classes 0 to 3 map to low through very high. Any other value keeps the low
        // default set here.
        AltitudeType at = getAltitudeTypeLow();
        switch (tr.getAltitudeClass()) {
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
        int ds = tr.getDiveSettings();
        // bit 0x1000 of the dive settings marks gauge mode
        dive.setDiveMode((ds & TCUtils.GAUGE) == TCUtils.GAUGE ? getDiveModeTypeGauge() : getDiveModeTypeScuba());

        final DepthMonitor dm = new DepthMonitor();
        // Depths are divided by 100 before the saltwater correction chosen from the settings word.
        // For example, a header value of 2350 becomes 23.5 in metres before adjustment. The
        // average comes from the profile samples, not from the header.
        dm.setMaxDepth(TCUtils.adjustSaltwater((float) tr.getMaxDepth() / 100, ds));
        dm.setMaxDepthUom(getMeter());
        dm.setAvgDepth(TCUtils.adjustSaltwater((float) reader.getAvgDepth() / 100, ds));
        dm.setAvgDepthUom(getMeter());
        dm.setDepthTrend(reader.getDepthTrend(start, getMeter(), ds));
        dm.setDive(dive);
        dive.addToFeatures(dm);

        // An air monitor is added when an O2 mix is recorded, with raw pressures divided by 128
        // using integer division, so 25600 gives 200 bar. Without a mix, gauge mode still gets a
        // monitor with every value zero, and other dives get none.
        if (tr.getO2Mixture() > 0) {
            final AirMonitor am = new AirMonitor();
            am.setO2mixture(tr.getO2Mixture());
            am.setPpo2Limit(tr.getPPO2Limit());
            am.setStartPressure(tr.getTankStartPressure() / 128);
            am.setEndPressure(tr.getTankEndPressure() / 128);
            am.setPressureUom(getBar());
            am.setDive(dive);
            dive.addToFeatures(am);
        } else if ((ds & TCUtils.GAUGE) == TCUtils.GAUGE) {
            final AirMonitor am = new AirMonitor();
            am.setO2mixture(0);
            am.setPpo2Limit(0);
            am.setStartPressure(0);
            am.setEndPressure(0);
            am.setPressureUom(getBar());
            am.setDive(dive);
            dive.addToFeatures(am);
        }

        final TempMonitor tm = new TempMonitor();
        // The maximum is taken from the profile's water samples. The minimum comes from the header
        // in tenths, so 185 becomes 18.5 °C. Only the unit is set for air temperature, never a
        // value.
        tm.setMaxTemp(reader.getMaxWaterTemperature());
        tm.setMinTemp((double) tr.getMinTemperature() / 10);
        tm.setMinTempUom(getCelsius());
        tm.setMaxTempUom(getCelsius());
        tm.setAirTempUom(getCelsius());
        tm.setWaterTempTrend(reader.getWaterTempTrend(start, getCelsius()));
        tm.setDive(dive);
        dive.addToFeatures(tm);

        final SystemMonitor sysm = new SystemMonitor();
        // The starting and final levels are both read from the same header field.
        sysm.setMbLevel((short) tr.getMBLevel());
        sysm.setFinalMBLevel((short) tr.getMBLevel());
        sysm.setCnsAfter(tr.getCnsO2After());
        sysm.setDesatBefore(tr.getDesatBefore());
        sysm.setNoFlyBefore(tr.getNoFlyBefore());
        sysm.setDive(dive);
        dive.addToFeatures(sysm);
        return dive;
    }
}
