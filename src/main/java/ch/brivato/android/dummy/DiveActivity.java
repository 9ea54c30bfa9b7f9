/*
 * Join row linking one dive to one Activity, with both foreign columns required. Its dive field is
 * typed as the cplib Dive entity, not the Dive class in this package, so instances of the local
 * class cannot be assigned to it.
 */
package ch.brivato.android.dummy;

import ch.brivato.cplib.persistence.entity.EntityObject;

import com.j256.ormlite.field.DatabaseField;

public class DiveActivity extends EntityObject {

	@DatabaseField(canBeNull = false, foreign = true)
	protected ch.brivato.cplib.persistence.entity.Dive dive;

	@DatabaseField(canBeNull = false, foreign = true)
	protected Activity activity;

	public ch.brivato.cplib.persistence.entity.Dive getDive() {
		return dive;
	}

	public void setDive(ch.brivato.cplib.persistence.entity.Dive dive) {
		this.dive = dive;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

}
