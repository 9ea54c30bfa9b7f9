package ch.brivato.cplib.persistence.entities;

/**
 * Piece of equipment used on a dive.
 */
public class Equipment extends EntityObject {

	public Equipment() {
	}
}
