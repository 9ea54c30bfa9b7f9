/*
 * Pairs an Equipment reference with a used flag; both are plain fields, and equipment stays null
 * until set.
 */
package ch.brivato.cplib.persistence.entities;

public class Standardprofile extends EntityObject {
	private Equipment equipment;
	private boolean used;
	
	public Equipment getEquipment() {
		return equipment;
	}
	public void setEquipment(Equipment equipment) {
		this.equipment = equipment;
	}
	public boolean isUsed() {
		return used;
	}
	public void setUsed(boolean used) {
		this.used = used;
	}
	
}
