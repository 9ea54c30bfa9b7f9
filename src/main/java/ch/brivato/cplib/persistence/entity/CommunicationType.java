package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * Communication channel (e.g. Email, Phone), looked up by name.
 */
public class CommunicationType extends EntityObject {

	@DatabaseField
	protected String name;

	public CommunicationType() {
	}

	public CommunicationType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
