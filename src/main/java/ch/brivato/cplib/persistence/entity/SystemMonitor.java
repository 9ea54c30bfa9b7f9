/*
 * Holds a set of numeric readings as one persisted monitor row, extending AbstractMonitor with
 * plain getter and setter pairs and no logic of its own. ORMLite maps each annotated field to a
 * column, and the three Uom fields are stored as foreign keys to unit rows.
 */
package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

public class SystemMonitor extends AbstractMonitor {
	@DatabaseField()
	protected short mbLevel;
	
	@DatabaseField()
	protected int cnsAfter;
	
	/**
	 * Without foreignAutoRefresh, a queried row fills in only the id of this Uom, as it does for
	 * desatUom and noFlyUom. The unit's name and symbol stay unset until the unit is refreshed
	 * through a Dao.
	 */
	@DatabaseField(foreign = true)
	protected Uom cnsUom;
	
	@DatabaseField()
	protected int desatBefore;
	
	@DatabaseField(foreign = true)
	protected Uom desatUom;
	
	@DatabaseField()
	protected int noFlyBefore;
	
	@DatabaseField(foreign = true)
	protected Uom noFlyUom;
	
	@DatabaseField()
	protected short repetitiveNo;
	
	@DatabaseField()
	protected short batteryQuality;
	
	@DatabaseField()
	protected short finalMBLevel;
	
	public SystemMonitor() {
	}

	public short getMbLevel() {
		return mbLevel;
	}

	public void setMbLevel(short mbLevel) {
		this.mbLevel = mbLevel;
	}

	public int getCnsAfter() {
		return cnsAfter;
	}

	public void setCnsAfter(int cnsAfter) {
		this.cnsAfter = cnsAfter;
	}

	public int getDesatBefore() {
		return desatBefore;
	}

	public void setDesatBefore(int desatBefore) {
		this.desatBefore = desatBefore;
	}

	public int getNoFlyBefore() {
		return noFlyBefore;
	}

	public void setNoFlyBefore(int noFlyBefore) {
		this.noFlyBefore = noFlyBefore;
	}

	public short getRepetitiveNo() {
		return repetitiveNo;
	}

	public void setRepetitiveNo(short repetitiveNo) {
		this.repetitiveNo = repetitiveNo;
	}

	public short getBatteryQuality() {
		return batteryQuality;
	}

	public void setBatteryQuality(short batteryQuality) {
		this.batteryQuality = batteryQuality;
	}


	public short getFinalMBLevel() {
		return finalMBLevel;
	}

	public void setFinalMBLevel(short finalMBLevel) {
		this.finalMBLevel = finalMBLevel;
	}
}
