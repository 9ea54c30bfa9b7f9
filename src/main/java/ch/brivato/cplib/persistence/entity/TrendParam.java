package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * One value of a trend at a point in time, in its unit. Subclasses add the owning monitor.
 */
public abstract class TrendParam extends EntityObject {

	@DatabaseField
	protected Date dateTime;

	@DatabaseField
	protected double value;

	/**
	 * Loaded with the row, since plotting converts the value through the unit's conversions.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	protected Uom uom;

	public Date getDateTime() {
		return dateTime;
	}

	public double getValue() {
		return value;
	}

	public Uom getUom() {
		return uom;
	}
}
