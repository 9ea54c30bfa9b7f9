/*
 * Monitor holding swim figures: distance and strokes as int columns and swimTime as a long column,
 * with optional foreign Uom references for the time and distance units.
 */
package ch.brivato.android.dummy;

import ch.brivato.cplib.persistence.entity.AbstractMonitor;
import ch.brivato.cplib.persistence.entity.Uom;

import com.j256.ormlite.field.DatabaseField;

public class SwimMonitor extends AbstractMonitor {

	/**
	 * Neither unit reference sets canBeNull, so ORMLite's default lets these id columns hold null.
	 */
	@DatabaseField(foreign = true)
	protected Uom timeUom;

	@DatabaseField(foreign = true)
	protected Uom distanceUom;

	@DatabaseField
	protected int distance;

	@DatabaseField
	protected long swimTime;

	@DatabaseField
	protected int strokes;

	public int getStrokes() {
		return strokes;
	}

	public void setStrokes(int strokes) {
		this.strokes = strokes;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public long getSwimTime() {
		return swimTime;
	}

	public void setSwimTime(long swimTime) {
		this.swimTime = swimTime;
	}

}
