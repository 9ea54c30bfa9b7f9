/*
 * Join row pairing a dive with one Equipment entry, with both foreign columns required and stored
 * by id. The dive reference is the cplib Dive type, while Equipment and its Suit subclass come
 * from this package.
 */
package ch.brivato.android.dummy;

import ch.brivato.cplib.persistence.entity.EntityObject;

import com.j256.ormlite.field.DatabaseField;

public class DiveEquipment extends EntityObject {

	@DatabaseField(canBeNull = false, foreign = true)
	protected ch.brivato.cplib.persistence.entity.Dive dive;

	@DatabaseField(canBeNull = false, foreign = true)
	protected Equipment equipment;

	public ch.brivato.cplib.persistence.entity.Dive getDive() {
		return dive;
	}

	public void setDive(ch.brivato.cplib.persistence.entity.Dive dive) {
		this.dive = dive;
	}

	public Equipment getEquipment() {
		return equipment;
	}

	public void setEquipment(Equipment equipment) {
		this.equipment = equipment;
	}

}
