package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * Dive computer model, looked up by name.
 */
public class DeviceType extends EntityObject {

	@DatabaseField
	protected String name;

	public DeviceType() {
	}

	public DeviceType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
