package ch.brivato.cplib.persistence.entities;

/**
 * Base of the legacy dive reader objects: a numeric id, 0 until set.
 */
public class EntityObject {

	private long id = 0;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
