/*
 * Represents an application user tied to one Person and one Settings row, owning lazily loaded
 * logbooks and locations. The add and set methods for both collections set each child's user
 * back-reference, so the link is stored on the child side. Equality and hashing use only person
 * and settings, so two User objects with equal ones compare equal whatever their logbooks,
 * locations or ids.
 */
package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class User extends EntityObject {
	
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2)
	protected Person person;
	
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2)
	protected Settings settings;

	@ForeignCollectionField(eager = false)
	protected Collection<Logbook> logbooks = new ArrayList<Logbook>();
	
	@ForeignCollectionField(eager = false)
	protected Collection<UserLocation> locations = new ArrayList<UserLocation>();
	
	public User() {
		
	}
	
	/**
	 * Returns the first logbook in iteration order, or null when there is none.
	 */
	public Logbook getLogbook() {
		Iterator<Logbook> i = getLogbooks().iterator();
		if (i.hasNext()) {
			return i.next();
		}
		return null;
	}
	
	public void addToLogbooks(Logbook logbook) {
		logbook.setUser(this);
		this.logbooks.add(logbook);
	}

	public Collection<Logbook> getLogbooks() {
		return logbooks;
	}

	/**
	 * Keeps the given collection itself rather than a copy, then points each logbook at this user.
	 */
	public void setLogbooks(Collection<Logbook> logbooks) {
		this.logbooks = logbooks;
		for (Logbook l : logbooks) {
			l.setUser(this);
		}
	}
	
	/**
	 * The user link is set even when l is rejected. contains relies on UserLocation's equals to
	 * spot duplicates, and the return value tells whether l was added.
	 */
	public boolean addToLocations(UserLocation l) {
		l.setUser(this);
		if (!(locations.contains(l))) {
			locations.add(l);
			return true;
		}
		return false;
	}

	public Collection<UserLocation> getLocations() {
		return locations;
	}

	public void setLocations(Collection<UserLocation> locations) {
		this.locations.clear();
		for(UserLocation ul:locations) {
			addToLocations(ul);
		}
	}

	public Settings getSettings() {
		return settings;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}
	
	/**
	 * Delegates to person, so a User without one throws NullPointerException here.
	 */
	public String getName() {
		return getPerson().getName();
	}

	public String getSurname() {
		return getPerson().getSurname();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder()
		.append(getPerson())
		.append(getSettings())
		.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (obj.getClass() != getClass()) {
			return false;
		}
		User rhs = (User) obj;
		return new EqualsBuilder()
		.append(getPerson(), rhs.getPerson())
		.append(getSettings(), rhs.getSettings())
		.isEquals();
	}

}
