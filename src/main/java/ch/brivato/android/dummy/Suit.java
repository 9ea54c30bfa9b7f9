/*
 * Equipment subtype adding a float weight column and a required Uom reference; the reference has
 * no accessor in this class.
 */
package ch.brivato.android.dummy;

import ch.brivato.cplib.persistence.entity.Uom;

import com.j256.ormlite.field.DatabaseField;

public class Suit extends Equipment {

	@DatabaseField
	protected float weight;

	@DatabaseField(canBeNull = false, foreign = true)
	protected Uom uom;

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

}
