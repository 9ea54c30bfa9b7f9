/*
 * Declares the contract for reading and saving reference data: devices, altitude, communication,
 * device, dive-mode and visibility types, locations, sites and units of measure. Most lookups key
 * on a text description; a device is found by a numeric ID, and a site by its own description
 * together with its location's. Updates of a single entity hand an entity back, while updates of a
 * collection return nothing. The interface fixes no call order and no shared state.
 */
package ch.brivato.cplib.intf;

import ch.brivato.cplib.persistence.entity.AltitudeType;
import ch.brivato.cplib.persistence.entity.CommunicationType;
import ch.brivato.cplib.persistence.entity.Device;
import ch.brivato.cplib.persistence.entity.DeviceType;
import ch.brivato.cplib.persistence.entity.DiveModeType;
import ch.brivato.cplib.persistence.entity.Location;
import ch.brivato.cplib.persistence.entity.Site;
import ch.brivato.cplib.persistence.entity.Uom;
import ch.brivato.cplib.persistence.entity.VisibilityType;

import java.util.Collection;

public interface MasterDataService {
	Device getDevice(long deviceID);
	Device updateDevice(Device device);
	/**
	 * Takes a name besides the ID, unlike getDevice; the contract does not say what becomes of the
	 * name when a device with that ID already exists.
	 */
	Device createDeviceIfNeeded(long deviceID, String deviceName);
	AltitudeType getAltitudeType(String typeDescription);
	Collection<AltitudeType> getAltitudeTypes();
	AltitudeType updateAltitudeType(AltitudeType altitudeType);
	void updateAltitudeTypes(Collection<AltitudeType> altitudeTypes);
	CommunicationType getCommunicationType(String typeDescription);
	Collection<CommunicationType> getCommunicationTypes();
	CommunicationType updateCommunicationType(CommunicationType communicationType);
	void updateCommunicationTypes(Collection<CommunicationType> communicationTypes);
	DeviceType getDeviceType(String typeDescription);
	DeviceType updateDeviceType(DeviceType deviceType);
	DiveModeType getDiveModeType(String typeDescription);
	Collection<DiveModeType> getDiveModeTypes();
	DiveModeType updateDiveModeType(DiveModeType diveModeType);
	void updateDiveModeTypes(Collection<DiveModeType> diveModeTypes);
	Location getLocation(String locationDescription);
	Location updateLocation(Location location);
	/**
	 * Needs both descriptions, while getLocation looks up the location alone by its description.
	 */
	Site getSite(String siteDescription, String locationDescription);
	Site updateSite(Site site);
	void updateSites(Collection<Site> sites);
	Uom getUom(String uomDescription);
	Collection<Uom> getUoms();
	Uom updateUom(Uom uom);
	void updateUoms(Collection<Uom> uoms);
	Collection<VisibilityType> getVisibilityTypes();
	VisibilityType updateVisibilityType(VisibilityType visibilityType);
	/**
	 * This is the collection overload of updateVisibilityType, so the argument type picks between
	 * the two methods.
	 */
	void updateVisibilityType(Collection<VisibilityType> visibilityTypes);
}
