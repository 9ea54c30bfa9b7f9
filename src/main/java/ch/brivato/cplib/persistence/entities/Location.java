package ch.brivato.cplib.persistence.entities;

/**
 * Location a legacy site refers to by id.
 */
public class Location extends EntityObject {

	public Location() {
	}
}
