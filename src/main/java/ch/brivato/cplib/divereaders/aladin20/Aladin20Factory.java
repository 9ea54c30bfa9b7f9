/*
 * Builds a Dive entity from one raw Aladin 2.0 dive record. makeObject reads the header fields
 * through an Aladin20Reader that wraps the same byte array. It takes the depth and
 * water-temperature series from the Aladin20ProfileReader it is given, using whatever samples that
 * reader already holds. The raw bytes are also written to a temporary file, which is attached to
 * the dive only when saving succeeds. The dive gets four features (depth, air, temperature and
 * system), and each is linked back to the dive before being added.
 */
package ch.brivato.cplib.divereaders.aladin20;

import ch.brivato.android.core.util.FileUtils;
import ch.brivato.cplib.divereaders.DiveFactory;
import ch.brivato.cplib.divereaders.DiveProfileReader;
import ch.brivato.cplib.persistence.entity.AirMonitor;
import ch.brivato.cplib.persistence.entity.AltitudeType;
import ch.brivato.cplib.persistence.entity.DepthMonitor;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.DiveFile;
import ch.brivato.cplib.persistence.entity.DiveModeType;
import ch.brivato.cplib.persistence.entity.File;
import ch.brivato.cplib.persistence.entity.SystemMonitor;
import ch.brivato.cplib.persistence.entity.TempMonitor;
import ch.brivato.cplib.util.DateUtils;
import ch.brivato.cplib.util.TCUtils;

import java.util.Date;

public class Aladin20Factory extends DiveFactory {

    /**
     * Keeps the device code from the constructor in this class; the same value is also handed to
     * the superclass.
     */
    public byte device = 0;
    
    /**
     * Constructor
     * @param device
     * @param serial
     * @param os
     */
    public Aladin20Factory(byte device, long serial, String os) {
        super(device, serial, os);
        this.device = device;
    }

    @Override
    protected Dive makeObject(byte[] binary, DiveProfileReader profileReader) {
        
        // The cast throws ClassCastException if another DiveProfileReader subtype is passed,
        // because the Aladin-specific trend getters are needed below.
        Aladin20ProfileReader aladinProfileReader = (Aladin20ProfileReader)profileReader;
        
        Dive dive = new Dive();
        
        // The reader only wraps the array, and every getter used below reads a fixed header offset
        // from it.
        Aladin20Reader aladin20 = new Aladin20Reader();
        aladin20.setBinary(binary);
        
		DiveFile diveFile = new DiveFile();
		File file = new File();
		file.setType("Binary");
		// The file is named by the current timestamp and placed under the app's tmp directory; if
		// saveBinaryFile returns false, the dive simply has no attached file.
		file.setName(DateUtils.getCurrentTimeStamp().toString());
		file.setPath(FileUtils.getAppFileDirectory() + "/tmp");
		if(FileUtils.saveBinaryFile(binary, file.getPath(), file.getName())) {
			diveFile.setFile(file);
			dive.addToFiles(diveFile);
		}
        
        // The header stores the UTC offset in 15-minute steps, so a value of 4 gives 60; a
        // negative byte gives a negative offset.
        dive.setTimeZone((int)aladin20.getUTCDifference() * 15);
        
        // Immersion is a count of half-seconds, so the offset is converted to the same unit as 15
        // minutes × 60 s × 2; a UTC difference of 4 adds 7200 half-seconds (one hour) before the
        // conversion to a Date.
        Date startDate = new Date(DateUtils.getHalfSecondsSinceToTime(aladin20.getImmersion() + (aladin20.getUTCDifference() * 15 * 60 * 2)));
        
        dive.setStart(startDate);
        
        // Dive time is in minutes and is scaled to half-seconds the same way, so 45 minutes adds
        // 5400 half-seconds, which is 2700 seconds after the start.
        Date endDate = new Date(DateUtils.getHalfSecondsSinceToTime(aladin20.getImmersion() + (aladin20.getUTCDifference() * 15 * 60 * 2) + (aladin20.getDiveTime() * 60 * 2)));
        
        dive.setEnd(endDate);
        dive.setIntervalTimeUom(getMinutes());
        dive.setInterval(aladin20.getInterval());
        
        AltitudeType altType;
        // Classes 0 to 3 map to low through very high, and any other value falls back to low.
        switch (aladin20.getAltitudeClass()) {
	        case 0:
	        	altType = getAltitudeTypeLow();
				break;
	        case 1:
	        	altType = getAltitudeTypeMedium();
				break;
	        case 2:
	        	altType = getAltitudeTypeHigh();
				break;
	        case 3:
	        	altType = getAltitudeTypeVeryHigh();
				break;
			default:
				altType = getAltitudeTypeLow();
				break;
        }
        dive.setAltitudeClass(altType);

        // Apnea is tested before gauge, so a settings word with both bits set yields apnea; with
        // neither bit set, the dive stays scuba.
        DiveModeType diveModeType = getDiveModeTypeScuba();
        if ((aladin20.getDiveSettings() & TCUtils.APNEAMODE) == TCUtils.APNEAMODE) {
        	diveModeType = getDiveModeTypeApnea();
        } else if ((aladin20.getDiveSettings() & TCUtils.GAUGE) == TCUtils.GAUGE) {
        	diveModeType = getDiveModeTypeGauge();
        }
        dive.setDiveMode(diveModeType);
        
        DepthMonitor depthFeature = new DepthMonitor();
        // Header depths are in hundredths, so 3250 becomes 32.5 m before TCUtils adjusts it using
        // the salt-water setting in the dive settings word.
        depthFeature.setMaxDepth(TCUtils.adjustSaltwater(aladin20.getMaxDepth()/100F, (int)aladin20.getDiveSettings()));
        depthFeature.setMaxDepthUom(getMeter());
        depthFeature.setAvgDepth(TCUtils.adjustSaltwater(aladin20.getAvgDepth()/100F, (int)aladin20.getDiveSettings()));
        depthFeature.setAvgDepthUom(getMeter());
		
		// Samples begin at the dive start and are 4 seconds apart; the same settings word drives
		// the salt-water adjustment of each sample.
		depthFeature.setDepthTrend(aladinProfileReader.getDepthTrend(startDate, getMeter(), (int)aladin20.getDiveSettings()));
        
		depthFeature.setDive(dive);
		dive.addToFeatures(depthFeature);

        AirMonitor airFeature = new AirMonitor();
        airFeature.setO2mixture(aladin20.getO2Mixture());
        airFeature.setPpo2Limit(aladin20.getPPO2UserLimit());
        // This header gives no tank pressures, so both are stored as 0 bar.
        airFeature.setStartPressure(0);
        airFeature.setEndPressure(0);
        airFeature.setPressureUom(getBar());
        airFeature.setDive(dive);
        dive.addToFeatures(airFeature);
        
        TempMonitor tempFeature = new TempMonitor();
        // Temperatures are stored in tenths, so 235 becomes 23.5 °C.
        tempFeature.setMaxTemp(aladin20.getMaxTemperature()/10D);
        tempFeature.setMinTemp(aladin20.getMinTemperature()/10D);
        tempFeature.setAirTemp(aladin20.getAirTemperature()/10D);
        tempFeature.setMinTempUom(getCelsius());
        tempFeature.setMaxTempUom(getCelsius());
        tempFeature.setAirTempUom(getCelsius());
        
        tempFeature.setWaterTempTrend(aladinProfileReader.getWaterTempTrend(startDate, getCelsius()));
        
        tempFeature.setDive(dive);
        dive.addToFeatures(tempFeature);
		
        SystemMonitor sysFeature = new SystemMonitor();
        // These header values are copied without scaling.
        sysFeature.setRepetitiveNo(aladin20.getRepetitiveNo());
        sysFeature.setMbLevel(aladin20.getMBLevel());
        sysFeature.setBatteryQuality(aladin20.getBatteryQuality());
        sysFeature.setFinalMBLevel(aladin20.getFinalMBLevel());
        sysFeature.setCnsAfter(aladin20.getCnsO2After());
        sysFeature.setDesatBefore(aladin20.getDesatBefore());
        sysFeature.setNoFlyBefore(aladin20.getNoFlyBefore());
        sysFeature.setDive(dive);
        dive.addToFeatures(sysFeature);
        
        return dive;
    }

}
