package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Link row tying a location to the user who dived there.
 */
public class UserLocation extends EntityObject {

	@DatabaseField(foreign = true)
	protected User user;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	protected Location location;

	public UserLocation() {
	}

	public UserLocation(Location location) {
		this.location = location;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Location getLocation() {
		return location;
	}

	/**
	 * Equal by location, so a user holds each location once.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		if (o.getClass() != getClass()) return false;
		return new EqualsBuilder()
		.append(getLocation(), ((UserLocation)o).getLocation())
		.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder()
		.append(getLocation())
		.hashCode();
	}
}
