/*
 * Builds a Dive entity from one raw SmartTec log binary. Header fields come from a SmartTecReader
 * over the binary, and averages and trends come from the SmartTecProfileReader passed in.
 * makeObject does not initialise that profile reader; it reads it as given. The binary is first
 * saved to a tmp file and attached to the dive. The method then sets start and end times, altitude
 * class and dive mode, and adds depth, air (up to three tanks), temperature and system feature
 * objects, each linked back to the dive.
 */
package ch.brivato.cplib.divereaders.smarttec;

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

//////////////////////////////////////////////////////////////////////////
// SmartTecFactory                                                      //
//////////////////////////////////////////////////////////////////////////

public class SmartTecFactory extends DiveFactory
{
  //////////////////////////////////////////////////////////////////////////
  // public members
  //////////////////////////////////////////////////////////////////////////

  public byte device;
  public long timeOffset;

  //////////////////////////////////////////////////////////////////////////
  // protected methods
  //////////////////////////////////////////////////////////////////////////

  @Override
	protected Dive makeObject(byte[] binary, DiveProfileReader profileReader)
  {
    // The caller must pass a SmartTecProfileReader; any other DiveProfileReader subtype fails this
    // cast with a ClassCastException.
    SmartTecProfileReader  pReader = (SmartTecProfileReader) profileReader;

    Dive dive = new Dive();

    // Every header value below is read at a fixed offset of this same binary, so it must be set
    // before any getter is called.
    SmartTecReader reader = new SmartTecReader();
    reader.setBinary(binary);

    DiveFile diveFile = new DiveFile();
    File file = new File();
    file.setType("Binary");
    // The file name is the string form of the current timestamp, and the file goes into the app
    // directory's tmp folder.
    file.setName(DateUtils.getCurrentTimeStamp().toString());
    file.setPath(FileUtils.getAppFileDirectory()+"/tmp");
    // The file is attached only if saving succeeds; when it fails the dive simply carries no file.
    if(FileUtils.saveBinaryFile(binary, file.getPath(), file.getName()))
    {
      diveFile.setFile(file);
      dive.addToFiles(diveFile);
    }

    // Immersion is counted in half seconds, which DateUtils turns into a time value for Date.
    Date start = new Date(DateUtils.getHalfSecondsSinceToTime(reader.getImmersion()));
    dive.setStart(start);
    // Dive time is in minutes, so ×60×2 turns it into half seconds before adding it to immersion;
    // for example 45 minutes adds 5400.
    dive.setEnd(new Date(DateUtils.getHalfSecondsSinceToTime(reader.getImmersion()+(reader.getDiveTime()*60)*2)));
    dive.setIntervalTimeUom(getMinutes());
    dive.setInterval(reader.getInterval());

    // Starting at Low means any altitude class outside 0 to 3 also ends up as Low.
    AltitudeType altitudeType = getAltitudeTypeLow();
    switch(reader.getAltitudeClass())
    {
      case 0:
        altitudeType = getAltitudeTypeLow();
        break;
      case 1:
        altitudeType = getAltitudeTypeMedium();
        break;
      case 2:
        altitudeType = getAltitudeTypeHigh();
        break;
      case 3:
        altitudeType = getAltitudeTypeVeryHigh();
        break;
    }
    dive.setAltitudeClass(altitudeType);

    // bit 0x1000 of the dive settings marks gauge mode
    DiveModeType dt = getDiveModeTypeScuba();
    if((reader.getDiveSettings() & TCUtils.GAUGE) == TCUtils.GAUGE)
    {
      dt = getDiveModeTypeGauge();
    }
    dive.setDiveMode(dt);

    DepthMonitor depthMonitor = new DepthMonitor();
    // The raw depth is in hundredths of a metre; 1850 gives 18.5 before adjustSaltwater applies
    // the water-type setting from the dive settings word.
    depthMonitor.setMaxDepth(TCUtils.adjustSaltwater((float)reader.getMaxDepth()/100, reader.getDiveSettings()));
    depthMonitor.setMaxDepthUom(getMeter());
    depthMonitor.setAvgDepth(TCUtils.adjustSaltwater((float)pReader.getAvgDepth()/100, reader.getDiveSettings()));
    depthMonitor.setAvgDepthUom(getMeter());
    // Trend timestamps are built from the same start time as the dive.
    depthMonitor.setDepthTrend(pReader.getDepthTrend(start, getMeter(), reader.getDiveSettings()));
    depthMonitor.setDive(dive);
    dive.addToFeatures(depthMonitor);

    // Tank 1 is added only when its O2 mixture is nonzero. Otherwise a zeroed air monitor is still
    // added in gauge mode, so gauge dives always carry one.
    if(reader.getO2Mixture()>0)
    {
      AirMonitor airMonitor = new AirMonitor();
      airMonitor.setO2mixture(reader.getO2Mixture());
      airMonitor.setPpo2Limit(reader.getPPO2UserLimit());
      // Integer division by 128 gives bar and truncates; 25600 becomes 200, while 25650 also gives
      // 200.
      airMonitor.setStartPressure(reader.getTankStartPressure()/128);
      airMonitor.setEndPressure(reader.getTankEndPressure()/128);
      airMonitor.setPressureUom(getBar());
      airMonitor.setDive(dive);
      dive.addToFeatures(airMonitor);
    } else 
    {
      if((reader.getDiveSettings() & TCUtils.GAUGE) == TCUtils.GAUGE)
      {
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

    // Tanks 2 and 3 are checked independently of tank 1 and of gauge mode; each is added only when
    // its own O2 mixture is nonzero.
    if(reader.getO2Mixture2()>0)
    {
      AirMonitor airMonitor = new AirMonitor();
      airMonitor.setO2mixture(reader.getO2Mixture2());
      airMonitor.setPpo2Limit(reader.getPPO2UserLimit2());
      airMonitor.setStartPressure(reader.getTankStartPressure2()/128);
      airMonitor.setEndPressure(reader.getTankEndPressure2()/128);
      airMonitor.setPressureUom(getBar());
      airMonitor.setDive(dive);
      dive.addToFeatures(airMonitor);
    }

    if(reader.getO2Mixture3()>0)
    {
      AirMonitor airMonitor = new AirMonitor();
      airMonitor.setO2mixture(reader.getO2Mixture3());
      airMonitor.setPpo2Limit(reader.getPPO2UserLimit3());
      airMonitor.setStartPressure(reader.getTankStartPressure3()/128);
      airMonitor.setEndPressure(reader.getTankEndPressure3()/128);
      airMonitor.setPressureUom(getBar());
      airMonitor.setDive(dive);
      dive.addToFeatures(airMonitor);
    }

    TempMonitor tempMonitor = new TempMonitor();
    // The maximum comes from the profile samples. The minimum comes from the header in tenths of a
    // degree, so 215 becomes 21.5.
    tempMonitor.setMaxTemp(pReader.getMaxWaterTemperature());
    tempMonitor.setMinTemp(reader.getMinTemperature()/10.0);
    tempMonitor.setMinTempUom(getCelsius());
    tempMonitor.setMaxTempUom(getCelsius());
    // Only the unit of air temperature is set here; no air temperature value is filled in.
    tempMonitor.setAirTempUom(getCelsius());
    tempMonitor.setWaterTempTrend(pReader.getWaterTempTrend(start, getCelsius()));
    tempMonitor.setDive(dive);
    dive.addToFeatures(tempMonitor);

    SystemMonitor systemMonitor = new SystemMonitor();
    systemMonitor.setMbLevel(reader.getMBLevel());
    // The header holds a single MB level, so it fills both the level and the final level.
    systemMonitor.setFinalMBLevel(reader.getMBLevel());
    systemMonitor.setCnsAfter(reader.getCnsO2After());
    systemMonitor.setDesatBefore(reader.getDesatBefore());
    systemMonitor.setNoFlyBefore(reader.getNoFlyBefore());
    systemMonitor.setDive(dive);
    dive.addToFeatures(systemMonitor);

    return dive;
  }

  //////////////////////////////////////////////////////////////////////////
  // public methods
  //////////////////////////////////////////////////////////////////////////

  public SmartTecFactory(byte device, long deviceID, String Address, long timeOffset)
  {
    // DiveFactory receives device, id and address; device is also kept in this class's own public
    // field.
    super(device, deviceID, Address);

    this.device = device;
    this.timeOffset = timeOffset;
  }
}
