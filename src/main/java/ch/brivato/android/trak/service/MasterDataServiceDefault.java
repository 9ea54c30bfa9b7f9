/*
 * Implements the master data service on top of the EntityService helpers, reading reference
 * entities such as units, device, dive mode, communication, altitude and visibility types by name
 * and saving them through the shared update method, which creates rows with id 0 and updates the
 * rest. Composite saves walk down the object graph: a location saves itself and then each of its
 * sites, a site then saves its images, and a unit then saves its conversions. Device creation
 * wraps lookup and insert in one DAO batch so that a missing device type is stored before the
 * device that refers to it.
 */
package ch.brivato.android.trak.service;

import ch.brivato.cplib.intf.MasterDataService;
import ch.brivato.cplib.persistence.entity.AltitudeType;
import ch.brivato.cplib.persistence.entity.CommunicationType;
import ch.brivato.cplib.persistence.entity.Device;
import ch.brivato.cplib.persistence.entity.DeviceType;
import ch.brivato.cplib.persistence.entity.DiveModeType;
import ch.brivato.cplib.persistence.entity.EntityObject;
import ch.brivato.cplib.persistence.entity.Location;
import ch.brivato.cplib.persistence.entity.Site;
import ch.brivato.cplib.persistence.entity.SiteFile;
import ch.brivato.cplib.persistence.entity.Uom;
import ch.brivato.cplib.persistence.entity.UomConversion;
import ch.brivato.cplib.persistence.entity.VisibilityType;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * MasterDataServiceDefault
 * 
 * <p>
 * Implements the master data service
 * </p>
 * 
 */
public class MasterDataServiceDefault extends EntityService implements MasterDataService {

	@Override
	public Location updateLocation(final Location location) {
		// The location row is written before its sites; each site then goes through updateSite, so
		// its image files are saved too.
		update(location);
		updateSites(location.getSites());
		return location;
	}

	@Override
	public Site updateSite(Site site) {
		update(site);

		// Each SiteFile is saved on its own after the site, because update on the site writes only
		// that one row.
		for (SiteFile sf : site.getImages()) {
			update(sf);
		}

		return site;
	}

	@Override
	public void updateSites(Collection<Site> sites) {
		for (Site site : sites) {
			updateSite(site);
		}
	}

	@Override
	public Site getSite(final String name, final String locationName) {

		try {
			// The location query is only a filter: joined into the site query below, it limits
			// sites to those whose location has the given name.
			QueryBuilder<EntityObject, Integer> location = getDao(Location.class).queryBuilder();
			location.where().eq("name", escapeSingleQuote(locationName));

			QueryBuilder<EntityObject, Integer> site = getDao(Site.class).queryBuilder();
			site.join(location);
			site.where().eq("name", escapeSingleQuote(name));

			// queryForFirst gives the first matching site, or null when no site of that name
			// exists at that location.
			return (Site) site.queryForFirst();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Escape with single quotes (for use in queries)
	 * 
	 * @param s
	 * @return escaped string
	 */
	private String escapeSingleQuote(final String s) {
		// Doubles every single quote, so "O'Neil" becomes "O''Neil"; a null argument throws a
		// NullPointerException here.
		final String[] subStrings = new String[] { s.replaceAll("'", "''") };

		final StringBuilder r = new StringBuilder();

		for (String element : subStrings) {
			r.append(element);
		}

		return r.toString();
	}

	@Override
	public Location getLocation(final String name) {
		// The name is quote-escaped before the lookup; findSingle returns null when no location
		// matches.
		return (Location) findSingle(Location.class, "name", escapeSingleQuote(name));
	}

	@Override
	public DeviceType getDeviceType(String name) {
		return (DeviceType) findSingle(DeviceType.class, "name", name);
	}

	@Override
	public DeviceType updateDeviceType(DeviceType deviceType) {
		return (DeviceType) update(deviceType);
	}

	@Override
	public Device getDevice(long deviceId) {
		// findSingle compares against String values only, so the numeric device id is converted to
		// text, e.g. 42 becomes "42".
		return (Device) findSingle(Device.class, "deviceId", String.valueOf(deviceId));
	}

	@Override
	public Device updateDevice(Device device) {
		return (Device) update(device);
	}

	@Override
	public Device createDeviceIfNeeded(final long deviceId, final String type) {
		// The lookup, the optional type creation and the device creation run together inside one
		// callBatchTasks call on the Device DAO, and the call returns whichever device was found
		// or created.
		return (Device) getDao(Device.class).callBatchTasks(new Callable<Device>() {
			@Override
			public Device call() throws SQLException {
				Device ref = getDevice(deviceId);
				if (ref == null) {
					// The device type is looked up by name and stored first if missing, so the new
					// Device below is built on a saved type.
					DeviceType deviceType = getDeviceType(type);
					if (deviceType == null) {
						deviceType = updateDeviceType(new DeviceType(type));
					}
					ref = updateDevice(new Device(deviceType, deviceId));
				}
				return ref;
			}
		});
	}

	@Override
	public Uom getUom(String name) {
		return (Uom) findSingle(Uom.class, "name", name);
	}

	@Override
	public void updateUoms(Collection<Uom> uoms) {
		for (Uom uom : uoms) {
			updateUom(uom);
		}
	}

	@Override
	public Uom updateUom(Uom uom) {
		// update returns the same object it was given, so master and uom are one instance; its
		// conversions are saved after it.
		Uom master = (Uom) update(uom);

		for (UomConversion conversion : uom.getConversions()) {
			update(conversion);
		}
		return master;
	}

	@Override
	public Collection<Uom> getUoms() {
		// The generic EntityObject list from findAll is cast one element at a time into a typed
		// list; an empty table gives an empty collection.
		Collection<Uom> values = new ArrayList<Uom>();
		for (EntityObject eo : findAll(Uom.class)) {
			values.add((Uom) eo);
		}
		return values;
	}

	@Override
	public Collection<DiveModeType> getDiveModeTypes() {
		Collection<DiveModeType> values = new ArrayList<DiveModeType>();
		for (EntityObject eo : findAll(DiveModeType.class)) {
			values.add((DiveModeType) eo);
		}
		return values;
	}

	@Override
	public DiveModeType updateDiveModeType(DiveModeType diveModeType) {
		return (DiveModeType) update(diveModeType);
	}

	@Override
	public void updateDiveModeTypes(Collection<DiveModeType> list) {
		for (DiveModeType tm : list) {
			updateDiveModeType(tm);
		}
	}

	@Override
	public DiveModeType getDiveModeType(String name) {
		return (DiveModeType) findSingle(DiveModeType.class, "name", name);
	}

	@Override
	public CommunicationType getCommunicationType(String name) {
		return (CommunicationType) findSingle(CommunicationType.class, "name", name);
	}

	@Override
	public CommunicationType updateCommunicationType(CommunicationType type) {
		return (CommunicationType) update(type);
	}

	@Override
	public Collection<CommunicationType> getCommunicationTypes() {
		Collection<CommunicationType> values = new ArrayList<CommunicationType>();
		for (EntityObject eo : findAll(CommunicationType.class)) {
			values.add((CommunicationType) eo);
		}
		return values;
	}

	@Override
	public void updateCommunicationTypes(Collection<CommunicationType> list) {
		for (CommunicationType lm : list) {
			updateCommunicationType(lm);
		}
	}

	@Override
	public Collection<AltitudeType> getAltitudeTypes() {
		Collection<AltitudeType> values = new ArrayList<AltitudeType>();
		for (EntityObject eo : findAll(AltitudeType.class)) {
			values.add((AltitudeType) eo);
		}
		return values;
	}

	@Override
	public AltitudeType getAltitudeType(String name) {
		return (AltitudeType) findSingle(AltitudeType.class, "name", name);
	}

	@Override
	public AltitudeType updateAltitudeType(AltitudeType altitudeType) {
		return (AltitudeType) update(altitudeType);
	}

	@Override
	public void updateAltitudeTypes(Collection<AltitudeType> list) {
		for (AltitudeType at : list) {
			updateAltitudeType(at);
		}
	}

	@Override
	public Collection<VisibilityType> getVisibilityTypes() {
		Collection<VisibilityType> values = new ArrayList<VisibilityType>();
		for (EntityObject eo : findAll(VisibilityType.class)) {
			values.add((VisibilityType) eo);
		}
		return values;
	}

	@Override
	public VisibilityType updateVisibilityType(VisibilityType visibilityType) {
		return (VisibilityType) update(visibilityType);
	}

	@Override
	public void updateVisibilityType(Collection<VisibilityType> list) {
		for (VisibilityType vt : list) {
			updateVisibilityType(vt);
		}
	}
}
