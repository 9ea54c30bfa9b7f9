/*
 * Monitor persisting a single short column, mbLevel, with its getter and setter. It is separate
 * from the cplib SystemMonitor that the trend parameter owners reference.
 */
package ch.brivato.android.dummy;

import ch.brivato.cplib.persistence.entity.AbstractMonitor;

import com.j256.ormlite.field.DatabaseField;

public class SystemMonitor extends AbstractMonitor {

	@DatabaseField
	protected short mbLevel;

	public short getMbLevel() {
		return mbLevel;
	}

	public void setMbLevel(short mbLevel) {
		this.mbLevel = mbLevel;
	}

	public Object getWarnings() {
		return null;
	}

	public void setWarnings(Object warnings2) {

	}

}
