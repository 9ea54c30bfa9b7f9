package ch.brivato.cplib.persistence.entity;

/**
 * Kind of dive a dive can be tagged with; only its id is used.
 */
public class DiveType extends EntityObject {

	public DiveType() {
	}
}
