package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Named location holding dive sites.
 */
public class Location extends EntityObject {

	@DatabaseField
	protected String name;

	@ForeignCollectionField(eager = false)
	protected Collection<Site> sites;

	public Location() {
		sites = new ArrayList<Site>();
	}

	public Location(String name) {
		this();
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Collection<Site> getSites() {
		return sites;
	}

	/**
	 * Points the site at this location before adding it.
	 */
	public void addToSites(Site site) {
		site.setLocation(this);
		this.sites.add(site);
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Equality uses the name only, like the name lookups, so a new and a loaded Location with the
	 * same name are equal; hashCode matches this.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		if (o.getClass() != getClass()) return false;
		return new EqualsBuilder()
		.append(getName(), ((Location)o).getName())
		.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder()
		.append(getName())
		.hashCode();
	}
}
