/*
 * Turns a raw dive download into a Dive entity by picking a device-specific subclass from the
 * device type code. newInstance selects the subclass and display name, then wires in the master
 * data service and the current person. createDive asks DiveProfileReader for a reader matching the
 * same device code, lets the subclass build the Dive through makeObject, and links the Dive to a
 * device record when a service is present. The unit, altitude type and dive mode getters look
 * entries up through the service, or build detached objects with the same names when no service is
 * set, so subclasses work either way.
 */
package ch.brivato.cplib.divereaders;

import ch.brivato.cplib.divereaders.aladin13.Aladin13Factory;
import ch.brivato.cplib.divereaders.aladin20.Aladin20Factory;
import ch.brivato.cplib.divereaders.galileo.GalileoFactory;
import ch.brivato.cplib.divereaders.galileotmx.GalileoTmxFactory;
import ch.brivato.cplib.divereaders.smartcom.SmartComFactory;
import ch.brivato.cplib.divereaders.smartpro.SmartProFactory;
import ch.brivato.cplib.divereaders.smarttec.SmartTecFactory;
import ch.brivato.cplib.divereaders.smartz.SmartZFactory;
import ch.brivato.cplib.intf.MasterDataService;
import ch.brivato.cplib.persistence.entity.AltitudeType;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.DiveModeType;
import ch.brivato.cplib.persistence.entity.Person;
import ch.brivato.cplib.persistence.entity.Uom;
import ch.brivato.cplib.util.TCUtils;
import ch.brivato.cplib.util.Utils;

/**
 * Subclasses supply makeObject; the base holds the device code, resolved device id and display
 * name that createDive passes on.
 */
public abstract class DiveFactory {

	/**
	 * Optional; when null every lookup getter builds a local fallback object and createDive leaves
	 * the Dive's device unset.
	 */
	private MasterDataService masterDataService;
	
	private String name;
	/**
	 * Device type code; createDive hands it to DiveProfileReader, so the same code picks both the
	 * factory subclass and the reader.
	 */
	private byte device;
	private long deviceId;
	
	/**
	 * Set only through newInstance, and null when the factory comes from the static createDive.
	 */
	private Person currentPerson;

	protected DiveFactory(byte device, long deviceId) {
		this(device, deviceId, "Other");
	}
	
	protected DiveFactory(byte device, long deviceId, String name) {
		this.name = name;
		this.device = device;
		// Zero stands for no id and is replaced by a random test device id from Utils.
		if (deviceId == 0L) {
			this.deviceId = Utils.createRandomTestDeviceID();
		} else {
			this.deviceId = deviceId;
		}
	}

	public String getName() {
		return name;
	}
	
	public void setMasterDataService(MasterDataService masterDataService) {
		this.masterDataService = masterDataService;	
	}
	
	public MasterDataService getMasterDataService() {
		return masterDataService;	
	}
	
	/**
	 * Several codes share one subclass and differ only in the name passed, e.g. Aladin SL,
	 * Meridian, Meridian 2, Square and Chromis all get GalileoFactory. Only the SmartTec and
	 * SmartZ branches use blockSize. Every branch assigns df, so it is never null: an unknown code
	 * still yields a GalileoFactory named NAME_OTHER, but its createDive returns null because
	 * DiveProfileReader has no reader for that code.
	 */
	public static DiveFactory newInstance(byte device, long deviceId, long blockSize, MasterDataService masterDataService, Person currentPerson) {
		DiveFactory df = null;
		// device type codes as reported by the dive computer
		switch (device) {
		case TCUtils.DEVICE_TYPE_SMART_PRO:
			df = new SmartProFactory(device, deviceId, TCUtils.NAME_SMART_PRO);
			break;
		case TCUtils.DEVICE_TYPE_GALILEO_SOL:
			df = new GalileoFactory(device, deviceId, TCUtils.NAME_GALILEO);
			break;
		case TCUtils.DEVICE_TYPE_ALADIN_13:
			df = new Aladin13Factory(device, deviceId, TCUtils.NAME_ALADIN_13);
			break;
		case TCUtils.DEVICE_TYPE_ALADIN_20:
			df = new Aladin20Factory(device, deviceId, TCUtils.NAME_ALADIN_20);
			break;
		case TCUtils.DEVICE_TYPE_SMART_COM:
			df = new SmartComFactory(device, deviceId, TCUtils.NAME_SMART_COM);
			break;
		case TCUtils.DEVICE_TYPE_ALADIN_SL:
			df = new GalileoFactory(device, deviceId, TCUtils.NAME_ALADIN_SL);
			break;
		case TCUtils.DEVICE_TYPE_ALADIN_MATRIX:
			df = new GalileoTmxFactory(device, deviceId, TCUtils.NAME_ALADIN_MATRIX);
			break;
		case TCUtils.DEVICE_TYPE_GALILEO_TMX:
			df = new GalileoTmxFactory(device, deviceId, TCUtils.NAME_GALILEO_TMX);
			break;
		case TCUtils.DEVICE_TYPE_SMART_TEC:
			df = new SmartTecFactory(device, deviceId, TCUtils.NAME_SMART_TEC, blockSize);
			break;
		case TCUtils.DEVICE_TYPE_SMART_Z:
			df = new SmartZFactory(device, deviceId, TCUtils.NAME_SMART_Z, blockSize);
			break;
		case TCUtils.DEVICE_TYPE_MERIDIAN:
			df = new GalileoFactory(device, deviceId, TCUtils.NAME_MERIDIAN);
			break;
		case TCUtils.DEVICE_TYPE_MERIDIAN_2:
			df = new GalileoFactory(device, deviceId, TCUtils.NAME_MERIDIAN_2);
			break;
		case TCUtils.DEVICE_TYPE_SQUARE:
			df = new GalileoFactory(device, deviceId, TCUtils.NAME_SQUARE);
			break;
		case TCUtils.DEVICE_TYPE_CHROMIS:
			df = new GalileoFactory(device, deviceId, TCUtils.NAME_CHROMIS);
			break;
		case TCUtils.DEVICE_TYPE_GALILEO_SPORT:
			df = new GalileoTmxFactory(device, deviceId, TCUtils.NAME_GALILEO_SPORT);
			break;
		case TCUtils.DEVICE_TYPE_GALILEO_3:
			df = new GalileoTmxFactory(device, deviceId, TCUtils.NAME_GALILEO_3);
			break;
		case TCUtils.DEVICE_TYPE_A1:
			df = new GalileoTmxFactory(device, deviceId, TCUtils.NAME_ALADIN_A1);
			break;
		case TCUtils.DEVICE_TYPE_A2:
			df = new GalileoTmxFactory(device, deviceId, TCUtils.NAME_ALADIN_A2);
			break;
		case TCUtils.DEVICE_TYPE_HUDC:
			df = new GalileoTmxFactory(device, deviceId, TCUtils.NAME_GALILEO_HUDC);
			break;
		default:
			df = new GalileoFactory(device, deviceId, TCUtils.NAME_OTHER);
			break;
		}
		// Set after construction, so subclass constructors cannot yet see the service or the
		// person.
		df.setMasterDataService(masterDataService);	
		df.setCurrentPerson(currentPerson);
		return df;
	}
	
	/**
	 * Returns null when no reader matches the device code or makeObject yields null; a
	 * ProfileReaderException from the reader's initTrends passes through unchecked.
	 */
	public Dive createDive(byte[] sourceData) {
		DiveProfileReader profileReader = DiveProfileReader.createProfileReader(sourceData, device);
		if (profileReader == null) return null;
	
		Dive dive = makeObject(sourceData, profileReader);
		if (dive == null) return null;
		
		// The device lookup runs only once a Dive exists, so it is not called for downloads that
		// fail to parse.
		if (getMasterDataService() != null)
			dive.setDevice(getMasterDataService().createDeviceIfNeeded(deviceId, name));

		return dive;
	}
	
	/**
	 * Path without master data: null service and person mean fallback Uom and type objects are
	 * used and the Dive gets no device.
	 */
	public static Dive createDive(byte device, long deviceId, long blockSize, byte[] sourceData) throws ProfileReaderException {
		return DiveFactory.newInstance(device, deviceId, blockSize, null, null).createDive(sourceData);
	}
	
	/**
	 * Gets the full source bytes plus a reader that already holds the header-stripped profile;
	 * returning null makes createDive return null.
	 */
	protected abstract Dive makeObject(byte[] sourceData, DiveProfileReader profileReader);
	
	private void setCurrentPerson(Person currentPerson) {
		this.currentPerson = currentPerson;
	}
	
	protected Person getCurrentPerson() {
		return this.currentPerson;
	}
	
	/**
	 * Each call without a service creates a new Uom, so two calls return distinct objects rather
	 * than one shared instance.
	 */
	public Uom getMeter() {
		if (masterDataService != null)
			return masterDataService.getUom("Meter");
		else
			return new Uom("Meter", "m"); 
	}
	
	public Uom getBar() {
		if (masterDataService != null)
			return masterDataService.getUom("Bar");
		else
			return new Uom("Bar", "bar");
	}
	
	public Uom getCelsius() {
		if (masterDataService != null)
			return masterDataService.getUom("Degree Celsius");
		else
			return new Uom("Degree Celsius", "\u00ef\u00bf\u00bdC");
	}

	public Uom getMinutes() {
		if (masterDataService != null)
			return masterDataService.getUom("Minutes");
		else
			return new Uom("Minutes", "min");
	}

	public Uom getBpm() {
		if (masterDataService != null)
			return masterDataService.getUom("Beats per minutes");
		else
			return new Uom("Beats per minutes", "bpm");
	}

	public Uom getWeight() {
		if (masterDataService != null)
			return masterDataService.getUom("Kilogram");
		else
			return new Uom("Kilogram", "kg");
	}

	public Uom getCalorie() {
		if (masterDataService != null)
			return masterDataService.getUom("Kilo Calorie");
		else
			return new Uom("Kilo Calorie", "kcal");
	}

	/**
	 * Without a service the fallback has both numeric values set to 0 and the unit from getMeter,
	 * which may itself be a fallback.
	 */
	public AltitudeType getAltitudeTypeLow() {
		if (masterDataService != null)
			return masterDataService.getAltitudeType("Low");
		else
			return new AltitudeType("Low", 0, 0, getMeter());
	}

	public AltitudeType getAltitudeTypeMedium() {
		if (masterDataService != null)
			return masterDataService.getAltitudeType("Medium");
		else
			return new AltitudeType("Medium", 0, 0, getMeter());
	}

	public AltitudeType getAltitudeTypeHigh() {
		if (masterDataService != null)
			return masterDataService.getAltitudeType("High");
		else
			return new AltitudeType("High", 0, 0, getMeter());
	}

	/**
	 * The service receives these literal names, so they must match the master data entries
	 * exactly, including the space in "Very high".
	 */
	public AltitudeType getAltitudeTypeVeryHigh() {
		if (masterDataService != null)
			return masterDataService.getAltitudeType("Very high");
		else
			return new AltitudeType("Very high", 0, 0, getMeter());
	}

	/**
	 * Fallback dive modes carry only their name.
	 */
	public DiveModeType getDiveModeTypeApnea() {
		if (masterDataService != null)
			return masterDataService.getDiveModeType("Apnea");
		else
			return new DiveModeType("Apnea");
	}

	public DiveModeType getDiveModeTypeGauge() {
		if (masterDataService != null)
			return masterDataService.getDiveModeType("Gauge");
		else
			return new DiveModeType("Gauge");
	}

	public DiveModeType getDiveModeTypeScuba() {
		if (masterDataService != null)
			return masterDataService.getDiveModeType("Scuba");
		else
			return new DiveModeType("Scuba");
	}

	public DiveModeType getDiveModeTypeSwim() {
		if (masterDataService != null)
			return masterDataService.getDiveModeType("Swim");
		else
			return new DiveModeType("Swim");
	}

}
