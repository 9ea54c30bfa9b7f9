package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * Base of every entity: the generated id column "id". An id of 0 marks a row not yet saved.
 * Abstract, so the entity scan creates no table for it.
 */
public abstract class EntityObject {

	@DatabaseField(generatedId = true)
	protected long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
