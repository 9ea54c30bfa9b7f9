/*
 * One timed water temperature sample that belongs to a TempMonitor. The owner column may not be
 * null, so owner must be set before saving, as TempMonitor.addToWaterTempTrend does.
 */
package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class TempTrendParam extends TrendParam {
	
	@DatabaseField(foreign = true, canBeNull = false)
	protected TempMonitor owner;
	
	public TempTrendParam() {
		super();
	}
	
	public TempTrendParam(Date dateTime, double value, Uom uom) {
		this();
		this.dateTime = dateTime;
		this.value = value;
		this.uom = uom;
	}

	public TempMonitor getOwner() {
		return owner;
	}

	public void setOwner(TempMonitor owner) {
		this.owner = owner;
	}

}
