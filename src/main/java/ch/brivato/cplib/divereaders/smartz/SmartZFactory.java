/*
 * Builds a Dive entity from one SmartZ download. The raw header bytes go into a SmartZReader for
 * the fixed fields, and the already decoded SmartZProfileReader supplies the sampled depth and
 * water-temperature trends. The raw bytes are also written to a timestamped file in the app
 * directory's tmp folder, which is attached to the dive when the write succeeds. Depth, tank,
 * temperature and system monitors are created, linked back to the dive and added as its features,
 * with unit entities taken from the DiveFactory base.
 */
package ch.brivato.cplib.divereaders.smartz;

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
import ch.brivato.cplib.persistence.entity.TempTrendParam;
import ch.brivato.cplib.util.DateUtils;
import ch.brivato.cplib.util.TCUtils;

import java.util.Collection;
import java.util.Date;

public class SmartZFactory extends DiveFactory {
	public byte device;
	public long timeOffset;
	
	public SmartZFactory(byte device, long deviceId, String configName, long timeOffset){
		super(device, deviceId, configName);
		this.device = device; 
		this.timeOffset = timeOffset;
	}
	
	/**
	 * The cast throws ClassCastException for any reader other than SmartZProfileReader. Its trend
	 * lists are read as they stand, so empty lists give empty trends and zero averages.
	 */
	@Override
	protected Dive makeObject(byte[] profileData, DiveProfileReader profileReader) {
		SmartZProfileReader smartZProfileReader =(SmartZProfileReader)profileReader;
		
		Dive dive = new Dive();

		SmartZReader smartZReader = new SmartZReader();
		smartZReader.setBinary(profileData);
		
		DiveFile diveFile = new DiveFile();
		File file = new File();
		file.setType("Binary");
		file.setName(DateUtils.getCurrentTimeStamp().toString());
		file.setPath(FileUtils.getAppFileDirectory()+"/tmp");
		// When saving fails, the dive simply gets no file entry and conversion carries on.
		if(FileUtils.saveBinaryFile(profileData, file.getPath(), file.getName())){	
			diveFile.setFile(file);
			dive.addToFiles(diveFile);
		}
		
		// Immersion is a half-second count that DateUtils converts to a time. The end adds dive
		// time times 120, so the dive time is treated as minutes, e.g. 45 min adds 5400
		// half-seconds.
		Date diveStart = new Date(DateUtils.getHalfSecondsSinceToTime(smartZReader.getImmersion()));
		dive.setStart(diveStart);
		dive.setEnd(new Date(DateUtils.getHalfSecondsSinceToTime(smartZReader.getImmersion() + smartZReader.getDiveTime()*60*2)));
		
		dive.setIntervalTimeUom(getMinutes());
		dive.setInterval(smartZReader.getInterval());
		
		// Low is the default, so any altitude class outside 0 to 3 keeps it.
		AltitudeType altType = getAltitudeTypeLow();
		
		switch (smartZReader.getAltitudeClass()) {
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
			break;
		}
		dive.setAltitudeClass(altType);
		getDiveModeTypeScuba();
	
		// The GAUGE bit of the dive settings word picks gauge mode, otherwise scuba.
		if (((smartZReader.getDiveSettings() & TCUtils.GAUGE) == TCUtils.GAUGE)){
			dive.setDiveMode(getDiveModeTypeGauge());
		}
		else {
			dive.setDiveMode(getDiveModeTypeScuba());
		}
		
		DepthMonitor depthMonitor = new DepthMonitor();
		// The raw depth is in centimetres, so 2350 becomes 23.5 before TCUtils.adjustSaltwater
		// applies the same dive settings word.
		depthMonitor.setMaxDepth(TCUtils.adjustSaltwater(smartZReader.getMaxDepth()/100.0f, smartZReader.getDiveSettings()));
		depthMonitor.setMaxDepthUom(getMeter());
		
		depthMonitor.setAvgDepth(TCUtils.adjustSaltwater(smartZProfileReader.getAvgDepth()/100.0f, smartZReader.getDiveSettings()));
		depthMonitor.setAvgDepthUom(getMeter());
		depthMonitor.setDepthTrend(smartZProfileReader.getDepthTrend(diveStart, getMeter(), smartZReader.getDiveSettings()));
		
		
		depthMonitor.setDive(dive);
		dive.addToFeatures(depthMonitor);
		
		// Pressures are divided by 128 with integer truncation, e.g. 25600 gives 200 bar. With no
		// O2 mixture, only gauge-mode dives still get an all-zero AirMonitor, and scuba dives with
		// mixture 0 get none.
		if (smartZReader.getO2Mixture()>0) {
			AirMonitor airMonitor = new AirMonitor();
			airMonitor.setO2mixture(smartZReader.getO2Mixture());
			airMonitor.setPpo2Limit(smartZReader.getPPO2UserLimit());
			airMonitor.setStartPressure((int)(smartZReader.getTankStartPressure()/128));
			airMonitor.setEndPressure((int)(smartZReader.getTankEndPressure()/128));
			airMonitor.setPressureUom(getBar());
			airMonitor.setDive(dive);
			
			dive.addToFeatures(airMonitor);
		}
		else {
			if (((smartZReader.getDiveSettings() & TCUtils.GAUGE) == TCUtils.GAUGE)){
			AirMonitor airMonitor = new AirMonitor();
			airMonitor.setO2mixture(0);
			airMonitor.setPpo2Limit(0);
			airMonitor.setStartPressure(0);
			airMonitor.setEndPressure(0);
			airMonitor.setPressureUom(getBar());
			airMonitor.setDive(dive);
			dive.addToFeatures(airMonitor);
			}
		}

		TempMonitor tempMonitor = new TempMonitor();
		// The maximum comes from the sampled trend, which gives 0 if the trend is empty or every
		// sample is below zero. The minimum comes from the header in tenths, e.g. 215 gives 21.5.
		tempMonitor.setMaxTemp(smartZProfileReader.getMaxWaterTemperature());
		tempMonitor.setMinTemp(smartZReader.getMinTemperature()/10.0d);
		tempMonitor.setMinTempUom(getCelsius());
		tempMonitor.setMaxTempUom(getCelsius());
		tempMonitor.setAirTempUom(getCelsius());
		Collection<TempTrendParam> tempTrendParamList = smartZProfileReader.getWaterTempTrend(diveStart, getCelsius()); 
		tempMonitor.setWaterTempTrend(tempTrendParamList);
		tempMonitor.setDive(dive);
		dive.addToFeatures(tempMonitor);
		
		SystemMonitor systemMonitor = new SystemMonitor();
		// The header holds one MB level, so it fills both the MB level and the final MB level.
		systemMonitor.setMbLevel(smartZReader.getMBLevel());
		systemMonitor.setFinalMBLevel(smartZReader.getMBLevel());
		systemMonitor.setCnsAfter(smartZReader.getCnsO2After());
		systemMonitor.setDesatBefore(smartZReader.getDesatBefore());
		systemMonitor.setNoFlyBefore(smartZReader.getNoFlyBefore());
		systemMonitor.setDive(dive);
		dive.addToFeatures(systemMonitor);
						
		return dive;
	}

}
