/*
 * Persistent user entity that ties a required Person and required Settings to lazily loaded
 * collections of logbooks and locations. Name and surname are read through the person, and
 * getLogbook picks a single logbook from the collection. setLogbooks replaces the collection
 * object outright, while setLocations copies into the existing list.
 */
package ch.brivato.android.dummy;

import ch.brivato.cplib.persistence.entity.EntityObject;
import ch.brivato.cplib.persistence.entity.Logbook;
import ch.brivato.cplib.persistence.entity.Settings;
import ch.brivato.cplib.persistence.entity.UserLocation;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;

public class User extends EntityObject {

	/**
	 * foreignAutoRefresh loads the full Person row whenever a User is queried, so getName and
	 * getSurname see its fields rather than a bare id.
	 */
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
	protected ch.brivato.cplib.persistence.entity.Person person;

	@ForeignCollectionField(eager = false)
	protected Collection<Logbook> logbooks = new ArrayList<Logbook>();

	@ForeignCollectionField(eager = false)
	protected Collection<UserLocation> locations = new ArrayList<UserLocation>();

	/**
	 * Returns the first logbook in iteration order, or null when the collection is empty.
	 */
	public Logbook getLogbook() {
		for (Logbook logbook : getLogbooks())
			return logbook;
		return null;
	}

	public void addToLogbooks(Logbook logbook) {
		this.logbooks.add(logbook);
	}

	public Collection<Logbook> getLogbooks() {
		return logbooks;
	}

	public void setLogbooks(Collection<Logbook> logbooks) {
		this.logbooks = logbooks;
		for (Logbook logbook : logbooks) {
		}
	}

	public void addToLocations(UserLocation location) {
		this.locations.add(location);
	}

	public Collection<UserLocation> getLocations() {
		return locations;
	}

	/**
	 * Clears the current list, then re-adds each element through addToLocations; a null argument
	 * throws NullPointerException after the clear.
	 */
	public void setLocations(Collection<UserLocation> locations) {
		this.locations.clear();
		for (UserLocation userLocation : locations) {
			addToLocations(userLocation);
		}
	}

	/**
	 * Auto-refreshed like person, but maxForeignAutoRefreshLevel = 2 limits how many nested
	 * foreign levels are loaded below Settings.
	 */
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2)
	protected Settings settings;

	public Settings getSettings() {
		return settings;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	public ch.brivato.cplib.persistence.entity.Person getPerson() {
		return person;
	}

	public void setPerson(ch.brivato.cplib.persistence.entity.Person person) {
		this.person = person;
	}

	/**
	 * Throws NullPointerException if person is unset, for example on a new User before setPerson;
	 * getSurname behaves the same.
	 */
	public String getName() {
		return getPerson().getName();
	}

	public String getSurname() {
		return getPerson().getSurname();
	}

}
