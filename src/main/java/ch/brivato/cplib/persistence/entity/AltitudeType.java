/*
 * Fields are set only through the four-argument constructor or by ORMLite on load, since the class
 * offers getters only. foreignAutoRefresh loads the referenced Uom whenever a band is read, so
 * getUom() returns a filled unit whose symbol can be shown at once.
 */
package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * Named altitude band from min to max in the given unit.
 */
public class AltitudeType extends EntityObject {

	@DatabaseField
	protected String name;

	@DatabaseField
	protected int min;

	@DatabaseField
	protected int max;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	protected Uom uom;

	public AltitudeType() {
	}

	public AltitudeType(String name, int min, int max, Uom uom) {
		this.name = name;
		this.min = min;
		this.max = max;
		this.uom = uom;
	}

	public String getName() {
		return name;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public Uom getUom() {
		return uom;
	}
}
