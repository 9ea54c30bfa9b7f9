/*
 * Join row pairing a dive with a DiveType, with both foreign columns non-null. Its dive field uses
 * the cplib Dive, while the Dive class in this package holds a lazy collection of these rows in
 * its types field.
 */
package ch.brivato.android.dummy;

import ch.brivato.cplib.persistence.entity.DiveType;
import ch.brivato.cplib.persistence.entity.EntityObject;

import com.j256.ormlite.field.DatabaseField;

public class DiveDiveType extends EntityObject {

	@DatabaseField(canBeNull = false, foreign = true)
	protected ch.brivato.cplib.persistence.entity.Dive dive;

	@DatabaseField(canBeNull = false, foreign = true)
	protected DiveType type;

	public ch.brivato.cplib.persistence.entity.Dive getDive() {
		return dive;
	}

	public void setDive(ch.brivato.cplib.persistence.entity.Dive dive) {
		this.dive = dive;
	}

	public DiveType getType() {
		return type;
	}

	public void setType(DiveType type) {
		this.type = type;
	}

}
