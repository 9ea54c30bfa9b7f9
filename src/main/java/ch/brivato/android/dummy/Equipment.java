/*
 * Named piece of gear owned by a user. The user column is required and references the cplib User
 * entity, not the User class in this package; Suit extends this class with a weight and a unit.
 */
package ch.brivato.android.dummy;

import ch.brivato.cplib.persistence.entity.EntityObject;

import com.j256.ormlite.field.DatabaseField;

public class Equipment extends EntityObject {

	@DatabaseField(canBeNull = false, foreign = true)
	protected ch.brivato.cplib.persistence.entity.User user;

	@DatabaseField
	protected String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ch.brivato.cplib.persistence.entity.User getUser() {
		return user;
	}

	public void setUser(ch.brivato.cplib.persistence.entity.User user) {
		this.user = user;
	}

}
