/*
 * Base for monitors that belong to one Dive; ORMLite stores dive as a required foreign key and,
 * without auto-refresh, fills in only its id.
 */
package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

public abstract class AbstractMonitor extends EntityObject {
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = false, maxForeignAutoRefreshLevel = 0)
    protected Dive dive;

	public Dive getDive() {
		return dive;
	}

	public void setDive(Dive dive) {
		this.dive = dive;
	}
}
