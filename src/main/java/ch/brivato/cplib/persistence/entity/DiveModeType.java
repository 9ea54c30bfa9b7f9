package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * Dive mode (e.g. Apnea, Gauge, Scuba, Swim), looked up by name.
 */
public class DiveModeType extends EntityObject {

	@DatabaseField
	protected String name;

	public DiveModeType() {
	}

	public DiveModeType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
