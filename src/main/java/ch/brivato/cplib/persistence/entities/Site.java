package ch.brivato.cplib.persistence.entities;

import ch.brivato.cplib.util.TCUtils;

import java.sql.Blob;

public class Site extends EntityObject implements Comparable<Site>{
	private Location location;
	private long locationId;
	private String name = TCUtils.NONE;
	private float gpsX = 0f;
	private float gpsY = 0f;
	private short zoom = 0;
	private String comment = "";

	private Blob mapBlob = null;

	/**
	 * @return the zoom
	 */
	public short getZoom() {
		return zoom;
	}

	/**
	 * @param zoom
	 *            the zoom to set
	 * @return true if value has changed
	 */
	public boolean setZoom(short zoom) {
		
		// Zoom is clamped to 2..17 before comparing, so 20 becomes 17 and 0 becomes 2. Setting a
		// value that clamps to the stored zoom returns false.
		if (zoom > 17)
			zoom = 17;
		if (zoom < 2)
			zoom = 2;
		
		boolean changed = this.zoom != zoom;
		this.zoom = zoom;
		return changed;
	}
	
	/**
	 * @return the mapBlob
	 */
	public Blob getMapBlob() {
		return mapBlob;
	}

	/**
	 * @param mapBlob the mapBlob to set
	 */
	public void setMapBlob(Blob mapBlob) {
		this.mapBlob = mapBlob;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the name
	 */
	public String getPlace() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setPlace(String name) {
		this.name = name;
	}

	/**
	 * @return the gpsX
	 */
	public float getGpsX() {
		return gpsX;
	}

	/**
	 * @return true if gpsX is valid
	 */
	public boolean isValidGpsX() {
		// Values within ±0.001 of zero count as unset. For example, 0.0005 is invalid and -0.002
		// is valid.
		return (gpsX != 0d && gpsX > 0.001) || gpsX < -0.001;
	}

	/**
	 * @return true if gpsY is valid
	 */
	public boolean isValidGpsY() {
		return (gpsY != 0d && gpsY > 0.001) || gpsY < -0.001;
	}
	
	/**
	 * @return true if both coordinates are valid
	 */
	public boolean isGpsValid() {
		return isValidGpsY() && isValidGpsX();
	}

	/**
	 * @param gpsX
	 *            the gpsX to set
	 * @return true if value has changed
	 */
	public boolean setGpsX(float gpsX) {
		// gpsX is clamped to -85..83 before the change check.
		if (gpsX < -85d)
			gpsX = -85f;

		if (gpsX > 83d)
			gpsX = 83f;

		boolean changed = this.gpsX != gpsX;

		this.gpsX = gpsX;
		return changed;
	}

	/**
	 * @return the gpsY
	 */
	public float getGpsY() {
		return gpsY;
	}

	/**
	 * @param gpsY
	 *            the gpsY to set
	 */
	public boolean setGpsY(float gpsY) {

		// Only values from -180 to 180 inclusive are stored.
		boolean changed = this.gpsY != gpsY && gpsY >= -180f && gpsY <= 180f;

		if (gpsY < -180f) {
			// out of range: keep the old value
		} else if (gpsY > 180f) {
			// out of range: keep the old value
		} else
			this.gpsY = gpsY;

		return changed;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment
	 *            the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return the location
	 */
	public Location getLocation() {
		// A new Location is created, and its id taken, only when no location id is set (0).
		// Otherwise the cached field is returned as is, which may be null.
		if(location == null || (location != null && location.getId() != locationId)){
			if(locationId == 0){
				location = new Location();
				setLocation(location);
			}
		}
		
		return location;
	}

	/**
	 * @param location
	 *            the location to set
	 */
	public void setLocation(Location location) {
		// The location and its id are kept. A null argument throws NullPointerException.
		this.location = location;
		this.locationId = location.getId();
	}

	/**
	 * @param locationId
	 *            the locationId to set
	 */
	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}

	@Override
	public int compareTo(Site site) {
		// Orders sites by name. A null name on either side throws.
		return name.compareTo(site.getName());
	}
}
