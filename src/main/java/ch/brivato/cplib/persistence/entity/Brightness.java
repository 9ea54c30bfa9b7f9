package ch.brivato.cplib.persistence.entity;

/**
 * Display brightness entry of the dive computer settings spinner: id and shown name. Not persisted.
 */
public class Brightness {

	private String id;

	private String name;

	public Brightness(String id, String name) {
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
