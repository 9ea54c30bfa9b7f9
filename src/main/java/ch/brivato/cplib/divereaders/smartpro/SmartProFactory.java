/*
 * Builds a persisted Dive entity from one raw dive record and its already decoded profile.
 * makeObject wraps the bytes in a SmartProReader for header fields and takes depth and temperature
 * trends from the SmartProProfileReader passed in. It then attaches a depth, air, temperature and
 * system monitor to the dive, each linked back through setDive. The raw bytes are also written to
 * a temporary file, which is attached only when the write succeeds.
 */
package ch.brivato.cplib.divereaders.smartpro;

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

public class SmartProFactory extends DiveFactory {

	/**
	 * Holds the same device id that is also passed to the superclass constructor.
	 */
	public byte device;

	public SmartProFactory(byte deviceId, long version, String firmware) {
		super(deviceId, version, firmware);
		device = deviceId;
	}

	@Override
	protected Dive makeObject(byte[] data, DiveProfileReader profileData) {

		// The cast throws ClassCastException if any other DiveProfileReader subclass is passed in.
		SmartProProfileReader profileReader = (SmartProProfileReader) profileData;

		Dive dive = new Dive();

		SmartProReader divecomputerReader = new SmartProReader();
		divecomputerReader.setBinary(data);

		// binary
		DiveFile diveFile = new DiveFile();
		File file = new File();
		file.setType("Binary");
		file.setName(DateUtils.getCurrentTimeStamp().toString());
		file.setPath(FileUtils.getAppFileDirectory() + "/tmp");
		// The DiveFile is added only when saveBinaryFile reports success; on failure the dive gets
		// no file entry and building goes on.
		if (FileUtils.saveBinaryFile(data, file.getPath(), file.getName())) {
			diveFile.setFile(file);
			dive.addToFiles(diveFile);
		}


		Date timeEnd;
		Date timeStart;

		timeStart = new Date(
				DateUtils.getHalfSecondsSinceToTime(divecomputerReader
						.getImmersion()));
		// Dive time is multiplied by 120 before being added to the immersion count, so 45 adds
		// 5400. The sum goes through the same getHalfSecondsSinceToTime conversion as the start
		// time.
		timeEnd = new Date(DateUtils.getHalfSecondsSinceToTime(divecomputerReader
				.getImmersion()
				+ (divecomputerReader.getDiveTime() * 60 * 2)));
		dive.setStart(timeStart);
		dive.setEnd(timeEnd);

		// Interval
		dive.setIntervalTimeUom(getMinutes());
		dive.setInterval(divecomputerReader.getInterval());

		// Altitude
		AltitudeType altitudeType = getAltitudeTypeLow();
		// Values 0 to 3 pick low, medium, high and very high; any other value keeps the low
		// default set just above.
		switch (divecomputerReader.getAltitudeClass()) {
		case 0: {
			altitudeType = getAltitudeTypeLow();
			break;
		}
		case 1: {
			altitudeType = getAltitudeTypeMedium();
			break;
		}
		case 2: {
			altitudeType = getAltitudeTypeHigh();
			break;
		}
		case 3: {
			altitudeType = getAltitudeTypeVeryHigh();
			break;
		}
		}
		dive.setAltitudeClass(altitudeType);

		// DiveSettings
		DiveModeType diveModeType = getDiveModeTypeScuba();
		// Gauge mode is chosen only when every bit of TCUtils.GAUGE is set in the settings word;
		// otherwise the dive stays scuba.
		if ((((long) divecomputerReader.getDiveSettings() & TCUtils.GAUGE) == TCUtils.GAUGE)) {
			diveModeType = getDiveModeTypeGauge();
		}
		dive.setDiveMode(diveModeType);

		// DepthMonitor
		DepthMonitor depthMonitor = new DepthMonitor();
		// The stored maximum is divided by 100, so 1234 becomes 12.34 before adjustSaltwater
		// applies the settings word.
		depthMonitor.setMaxDepth(TCUtils.adjustSaltwater(
				divecomputerReader.getMaxDepth() / 100f, divecomputerReader
						.getDiveSettings()));
		depthMonitor.setMaxDepthUom(getMeter());
		// getAvgDepth returns 0 when the profile sum is not positive, so the average starts from 0
		// in that case.
		depthMonitor.setAvgDepth(TCUtils.adjustSaltwater(
				profileReader.getAvgDepth() / 100f, divecomputerReader
						.getDiveSettings()));
		depthMonitor.setAvgDepthUom(getMeter());
		depthMonitor
				.setDepthTrend(profileReader.getDepthTrend(timeStart,
						getMeter(), divecomputerReader.getDiveSettings()));
		depthMonitor.setDive(dive);
		dive.addToFeatures(depthMonitor);

		// AirMonitor
		AirMonitor airMonitor = new AirMonitor();
		airMonitor.setO2mixture(divecomputerReader.getO2Mixture());
		airMonitor.setPpo2Limit(divecomputerReader.getPPO2Limit());
		// SmartProReader exposes no tank pressures, so both are set to 0 with bar as the unit.
		airMonitor.setStartPressure(0);
		airMonitor.setEndPressure(0);
		airMonitor.setPressureUom(getBar());
		airMonitor.setDive(dive);
		dive.addToFeatures(airMonitor);

		// TempMonitor
		TempMonitor tempMonitor = new TempMonitor();
		// The maximum comes from the profile samples, while the minimum comes from the header in
		// tenths, so 215 becomes 21.5. The air temperature gets a unit but no value.
		tempMonitor.setMaxTemp(profileReader.getMaxWaterTemperature());
		tempMonitor.setMinTemp(divecomputerReader.getMinTemperature() / 10d);
		tempMonitor .setMinTempUom(getCelsius());
		tempMonitor.setMaxTempUom(getCelsius());
		tempMonitor.setAirTempUom(getCelsius());
		tempMonitor.setWaterTempTrend(profileReader.getWaterTempTrend(
				timeStart, getCelsius()));
		tempMonitor.setDive(dive);
		dive.addToFeatures(tempMonitor);

		// SystemMonitor
		SystemMonitor systemMonitor = new SystemMonitor();
		// The same header byte fills both the MB level and the final MB level.
		systemMonitor.setMbLevel(divecomputerReader
				.getMBLevel());
		systemMonitor.setFinalMBLevel(divecomputerReader
				.getMBLevel());
		systemMonitor.setCnsAfter(divecomputerReader.getCnsO2After());
		systemMonitor.setDesatBefore(divecomputerReader.getDesatBefore());
		systemMonitor.setNoFlyBefore(divecomputerReader.getNoFlyBefore());
		systemMonitor.setDive(dive);
		dive.addToFeatures(systemMonitor);

		return dive;
	}

}
