/*
 * A directed conversion from a source unit to a target unit: a value in the source unit times
 * factor gives the value in the target unit. Both units are required, and both are loaded in full
 * when the row is queried.
 */
package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

public class UomConversion extends EntityObject {	
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
	protected Uom source;
	
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
	protected Uom target;
	
	@DatabaseField
	protected double factor;
	
	public UomConversion() {
	}
	
	public UomConversion(Uom source, Uom target, double factor) {
		setSource(source);
		setTarget(target);
		setFactor(factor);
	}
	
	public void setSource(Uom source) {
		this.source = source;
	}
	
	public Uom getSource() {
		return source;
	}
	
	public void setTarget(Uom target) {
		this.target = target;
	}
	
	public Uom getTarget() {
		return target;
	}
	
	public void setFactor(double factor) {
		this.factor = factor;
	}
	
	public double getFactor() {
		return factor;
	}
}
