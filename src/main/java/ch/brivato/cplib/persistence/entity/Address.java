/*
 * Stores each line in its own ORMLite column; as DatabaseField leaves canBeNull at its default,
 * either line may be null. Each line has a plain getter and setter, and ORMLite builds instances
 * through the no-argument constructor when it loads a row.
 */
package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * Postal address of a person in two lines.
 */
public class Address extends EntityObject {

	@DatabaseField
	protected String addressLine1;

	@DatabaseField
	protected String addressLine2;

	public Address() {
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}
}
