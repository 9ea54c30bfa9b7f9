package ch.brivato.cplib.persistence.entity;

/**
 * Dive mode entry of the dive computer settings spinner: id and shown name. Not persisted.
 */
public class DiveMode {

	private String id;

	private String name;

	public DiveMode(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
