/*
 * Trend parameter row tied to the cplib SystemMonitor entity, not the local SystemMonitor class;
 * the owner column is required and is stored as that monitor's id.
 */
package ch.brivato.android.dummy;

import ch.brivato.cplib.persistence.entity.TrendParam;

import com.j256.ormlite.field.DatabaseField;

public class WorkLoadTrendParam extends TrendParam {

	@DatabaseField(canBeNull = false, foreign = true)
	protected ch.brivato.cplib.persistence.entity.SystemMonitor owner;

	public ch.brivato.cplib.persistence.entity.SystemMonitor getOwner() {
		return owner;
	}

	public void setOwner(ch.brivato.cplib.persistence.entity.SystemMonitor owner) {
		this.owner = owner;
	}

}
