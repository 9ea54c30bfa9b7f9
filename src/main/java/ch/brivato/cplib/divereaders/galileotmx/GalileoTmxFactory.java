/*
 * Turns one raw dive record plus its already parsed profile into a Dive entity with attached
 * feature monitors. makeObject reads header fields through a GalileoTmxReader over the buffer, and
 * trends and tank data through the profile reader, which it receives as a DiveProfileReader and
 * casts. It then builds, in order, the saved binary file, timing, interval, altitude and mode,
 * then depth, air, temperature, heart-rate, fitness and system monitors, ending with comments.
 * Units come from the DiveFactory base through getters such as getMeter and getBar, and the
 * calorie estimate uses the current person from the same base.
 */
package ch.brivato.cplib.divereaders.galileotmx;

import ch.brivato.android.core.util.FileUtils;
import ch.brivato.cplib.divereaders.DiveFactory;
import ch.brivato.cplib.divereaders.DiveProfileReader;
import ch.brivato.cplib.divereaders.galileo.GalileoProfileReader;
import ch.brivato.cplib.persistence.entity.AirMonitor;
import ch.brivato.cplib.persistence.entity.AltitudeType;
import ch.brivato.cplib.persistence.entity.DepthMonitor;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.DiveFile;
import ch.brivato.cplib.persistence.entity.DiveModeType;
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

public class GalileoTmxFactory extends DiveFactory {
	public byte device;
	public GalileoTmxFactory() {
		// Defaults: device 0, id 0 and label Other.
		this((byte) 0, 0L, "Other");
	}
	public GalileoTmxFactory(byte device, long id, String label) {
		super(device, id, label);
		this.device = device;
	}
	@Override
	protected Dive makeObject(byte[] buffer, DiveProfileReader profileReader) {
		// Throws ClassCastException when the caller supplies any other profile reader type.
		GalileoProfileReader galileoProfileReader = (GalileoProfileReader) profileReader;
        Dive dive = new Dive();
        
		GalileoTmxReader reader = new GalileoTmxReader();
		reader.setBinary(buffer);
		reader.getDiveSettings();
        
        // Binary
        DiveFile diveFile = new DiveFile();
        // The raw buffer is written to the tmp folder under the app file directory, named by the
        // current timestamp; the DiveFile is attached only if saveBinaryFile reports success, so a
        // failed save leaves the dive without this file.
        File file = new File();
		file.setType("Binary");
		file.setName(DateUtils.getCurrentTimeStamp().toString());
		file.setPath(FileUtils.getAppFileDirectory() + "/" + "tmp");
		
		if (FileUtils.saveBinaryFile(buffer, file.getPath(), file.getName())) {
			diveFile.setFile(file);
			dive.addToFiles(diveFile);
		}
        
        // Time zone (quarter hours), start and end in half seconds
        int u = reader.getUTCDifference();
        // Worked example: a difference of 4 quarter hours gives a time zone of 60 minutes and adds
        // 4*15*60*2 = 7200 half seconds, one hour, to the immersion time; a dive time of 45 then
        // adds 45*60*2 = 5400 half seconds for the end.
        dive.setTimeZone(u*15);
		Date start = new Date(DateUtils.getHalfSecondsSinceToTime(reader.getImmersion()+u*15*60*2));
        dive.setStart(start);
        dive.setEnd(new Date(DateUtils.getHalfSecondsSinceToTime(reader.getImmersion() + u*15*60*2 + reader.getDiveTime() * 60 * 2)));
        
		// Interval
		dive.setIntervalTimeUom(this.getMinutes());
		// The interval is stored unconverted, tagged with the minutes unit.
		dive.setInterval(reader.getInterval());
        
		// Altitude
		AltitudeType altitudeClass = this.getAltitudeTypeLow();
		// Classes 1 to 3 map to medium, high and very high; 0 and any other value fall back to
		// low.
		switch (reader.getAltitudeClass()) {
            case 1:
                altitudeClass = this.getAltitudeTypeMedium();
                break;
            case 2:
                altitudeClass = this.getAltitudeTypeHigh();
                break;
            case 3:
                altitudeClass = this.getAltitudeTypeVeryHigh();
                break;
            case 0:
            default:
                altitudeClass = this.getAltitudeTypeLow();
                break;
		}
		dive.setAltitudeClass(altitudeClass);
        
        // Type
        DiveModeType diveMode = this.getDiveModeTypeScuba();
        // Apnea is tested first, so a settings word with both apnea and gauge bits yields apnea;
        // with neither, scuba stays.
        if ((reader.getDiveSettings() & TCUtils.APNEAMODE) == TCUtils.APNEAMODE) {
            diveMode = this.getDiveModeTypeApnea();
        }
        else if ((reader.getDiveSettings() & TCUtils.GAUGE) == TCUtils.GAUGE) {
            diveMode = this.getDiveModeTypeGauge();
        }
        dive.setDiveMode(diveMode);
		
		// DEPTHMONITOR
		DepthMonitor depthMonitor = new DepthMonitor();
		// Raw depth is divided by 100 before adjustSaltwater, so 1850 becomes 18.5 ahead of the
		// adjustment; the cast to int keeps the low 32 bits of the settings word.
		depthMonitor.setMaxDepth(TCUtils.adjustSaltwater(reader.getMaxDepth()/100.0f, (int) reader.getDiveSettings()));
		depthMonitor.setMaxDepthUom(this.getMeter());
		depthMonitor.setAvgDepth(TCUtils.adjustSaltwater(reader.getAvgDepth()/100.0f, (int) reader.getDiveSettings()));
		depthMonitor.setAvgDepthUom(this.getMeter());
		depthMonitor.setDepthTrend(galileoProfileReader.getDepthTrend(start, this.getMeter(), (int) reader.getDiveSettings()));
		depthMonitor.setDive(dive);
		dive.addToFeatures(depthMonitor);
        
		// AIRMONITOR
        int numberOfTanks = galileoProfileReader.getNumberOfTanks();
		// Apnea dives pass 1 to toBarTank, all others 128.
		short pressureUnit = (short) ((reader.getDiveSettings() & TCUtils.APNEAMODE) == TCUtils.APNEAMODE ? 1 : 128);
        int n = 0;
        if (numberOfTanks > 0) {
            while (n < numberOfTanks) {
                // Tanks with an O2 mixture of 0 or less are skipped, so only tanks with a positive
                // mixture get an AirMonitor.
                if (galileoProfileReader.getTankInfoTrimix(n).getO2Mixture() > 0) {
                    AirMonitor airMonitor = new AirMonitor();
                    airMonitor.setO2mixture(galileoProfileReader.getTankInfoTrimix(n).getO2Mixture());
                    airMonitor.setPpo2Limit(galileoProfileReader.getTankInfoTrimix(n).getPpO2MaxLimit());
                    airMonitor.setStartPressure(TCUtils.toBarTank(galileoProfileReader.getTankInfoTrimix(n).getTankStartPressure(), pressureUnit));
                    airMonitor.setEndPressure(TCUtils.toBarTank(galileoProfileReader.getTankInfoTrimix(n).getTankEndPressure(), pressureUnit));
                    airMonitor.setPressureUom(this.getBar());
                    airMonitor.setDive(dive);
                    dive.addToFeatures(airMonitor);
                }
                ++n;
            }
        }
		// Gauge dives always end with at least one AirMonitor: if the tank loop added none, a
		// placeholder with every value zero is added.
		if ((reader.getDiveSettings() & TCUtils.GAUGE) == TCUtils.GAUGE && dive.getFeature(AirMonitor.class) == null) {
			AirMonitor airMonitor = new AirMonitor();
			airMonitor.setO2mixture(0);
			airMonitor.setPpo2Limit(0);
			airMonitor.setStartPressure(0);
			airMonitor.setEndPressure(0);
			airMonitor.setPressureUom(this.getBar());
			airMonitor.setDive(dive);
			dive.addToFeatures(airMonitor);
		}
        
		// TEMPMONITOR
		TempMonitor tempMonitor = new TempMonitor();
		// Raw temperatures are divided by ten, so 235 becomes 23.5 degrees Celsius.
		tempMonitor.setMaxTemp(reader.getMaxTemperature() / 10.0);
		tempMonitor.setMinTemp(reader.getMinTemperature() / 10.0);
		tempMonitor.setAirTemp(reader.getAirTemperature() / 10.0);
		tempMonitor.setMinTempUom(this.getCelsius());
		tempMonitor.setMaxTempUom(this.getCelsius());
		tempMonitor.setAirTempUom(this.getCelsius());
		tempMonitor.setWaterTempTrend(galileoProfileReader.getWaterTempTrend(start, this.getCelsius()));
		tempMonitor.setDive(dive);
		dive.addToFeatures(tempMonitor);
        
		// HEARTRATEMONITOR
		short avgHeartRate = (short) ((220 - this.getCurrentPerson().getAge()) / 2); // own estimation of avg. heart rate!
		if (reader.hasHeartRate()) {
			dive.addToFeatures(this.makeHeartRateMonitor(reader, start, galileoProfileReader));
			// The monitor is fetched back from the dive so a non-positive recorded average can be
			// replaced by the estimate, and that final value feeds the calorie calculation.
			HeartRateMonitor heartRateMonitor = (HeartRateMonitor) dive.getFeature(HeartRateMonitor.class);
			if (heartRateMonitor.getAvgHeartRate() <= 0) {
				heartRateMonitor.setAvgHeartRate(avgHeartRate);
			}
			avgHeartRate = heartRateMonitor.getAvgHeartRate();
		}
		// makeFitnessMonitor returns null when the average is not positive, for example at age 220
		// or more with no recorded rate, and that null is passed to addToFeatures as is.
		dive.addToFeatures(makeFitnessMonitor(avgHeartRate, reader.getDiveTime(), this.getCurrentPerson(), this.getCalorie()));
        
		// SYSTEMMONITOR
		SystemMonitor systemMonitor = new SystemMonitor();
		
		systemMonitor.setRepetitiveNo(reader.getRepetitiveNo());
		systemMonitor.setMbLevel(reader.getMBLevel());
		systemMonitor.setBatteryQuality(reader.getBatteryQuality());
        
		// In apnea mode the comment lists each immersion as "#1 result#2 result" with no separator
		// between entries; it is set only after the loop ends, so any exception leaves it unset,
		// and final MB level and CNS are not recorded.
		if ((reader.getDiveSettings() & TCUtils.APNEAMODE) == TCUtils.APNEAMODE) {
			try {
				String s = "";
				int i = 0;
				while (i < galileoProfileReader.getApneaImmersions_2().size()) {
					s = s + "#" + (i + 1) + " " + galileoProfileReader.getApneaImmersions_2().get(i).getResultAsString();
					++i;
				}
				dive.setComment(s);
			} catch (Exception ignored) {}
		} else {
			systemMonitor.setFinalMBLevel(reader.getFinalMBLevel());
			systemMonitor.setCnsAfter(reader.getCnsO2After());
		}
		systemMonitor.setDesatBefore(reader.getDesatBefore());
		systemMonitor.setNoFlyBefore(reader.getNoFlyBefore());
		systemMonitor.setDive(dive);
		dive.addToFeatures(systemMonitor);
        
		// GF
		if (galileoProfileReader.isGradientFactorDive()) {
			dive.setComment("GF " + galileoProfileReader.getGradientFactorLow() + "/" + galileoProfileReader.getGradientFactorHigh());
		}
        
        return dive;
	}
	public HeartRateMonitor makeHeartRateMonitor(GalileoTmxReader reader, Date start, GalileoProfileReader profile) {
		HeartRateMonitor heartRateMonitor = null;
		// Returns null when the record has no heart-rate data; makeObject only calls it after the
		// same check.
		if (reader.hasHeartRate()) {
			heartRateMonitor = new HeartRateMonitor();
			heartRateMonitor.setAvgHeartRate(reader.getAvgHeartRate());
			heartRateMonitor.setMaxHeartRate(reader.getMaxHeartRate());
			heartRateMonitor.setMinHeartRate(reader.getMinHeartRate());
			heartRateMonitor.setUom(this.getBpm());
			heartRateMonitor.setHeartRateTrend(profile.getHeartTrend(start, this.getBpm()));
		}
		return heartRateMonitor;
	}
    //
	// Features
    //
    public static FitnessMonitor makeFitnessMonitor(short averageHeartRate, int diveTime, Person person, Uom uom) {
        FitnessMonitor fitnessMonitor = null;
        if (averageHeartRate > 0) {
            fitnessMonitor = new FitnessMonitor();
			fitnessMonitor.setCalorie(calculateCalories(averageHeartRate, diveTime, person));
            fitnessMonitor.setCalorieUom(uom);
        }
        return fitnessMonitor;
    }
    /**
     * Chooses one of two regression formulas by sex, raises the result to a floor of diff*(1 -
     * 0.8/3)/16, about 0.733*diff/16, then truncates to short, so results above 32767 wrap.
     */
    private static short calculateCalories(short heartrate, long dive_time, Person user) {
        short iBurnedCalories_Male = 0;
        short iBurnedCalories_Woman = 0;
        double burned_calories = 0;
        double diff = 0;
        if (user.isMale() == true) {
            // For a male of weight 80, height 180, age 40, heart rate 100 and dive time 45:
            // (-55.0969 + 63.09 + 15.904 + 8.068)/4.184*45 is about 343.8, diff is 1790/60*45 =
            // 1342.5, the floor is (1342.5 - 358)/16, about 61.5, so 343 is returned.
            burned_calories = (((-55.0969 + 0.6309 * heartrate + 0.1988 * user.getBodyWeight() + 0.2017 * user.getAge()) / 4.184) * dive_time);
            diff = ((66 + 13.7 * user.getBodyWeight() + 5 * user.getBodyHeight() - 6.8 * user.getAge()) / 60 * dive_time);
            // lower bound derived from the basal metabolic rate
            double iNormal = ((diff - diff / 3 * 0.8) / 16);
            if (burned_calories < iNormal)
                burned_calories = iNormal;
            iBurnedCalories_Male = (short) burned_calories;
        }
        else {
            // The other branch uses its own coefficients and constants but the same floor rule.
            burned_calories = (((-20.4022 + 0.4472 * heartrate - 0.1263 * user.getBodyWeight() + 0.074 * user.getAge()) / 4.184) * dive_time);
            diff = ((655 + 9.6 * user.getBodyWeight() + 1.8 * user.getBodyHeight() - 4.7 * user.getAge()) / 60 * dive_time);
            // lower bound derived from the basal metabolic rate
            double iNormal = ((diff - diff / 3 * 0.8) / 16);
            if (burned_calories < iNormal)
                burned_calories = iNormal;
            iBurnedCalories_Woman = (short) burned_calories;
        }
        if (user.isMale() == true) {
            return iBurnedCalories_Male;
        } else {
            return iBurnedCalories_Woman;
        }
    }
}
