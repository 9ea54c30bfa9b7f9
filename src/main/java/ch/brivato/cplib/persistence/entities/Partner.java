package ch.brivato.cplib.persistence.entities;

/**
 * Dive partner (buddy) known by name.
 */
public class Partner extends EntityObject {

	private String name;

	public Partner() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
