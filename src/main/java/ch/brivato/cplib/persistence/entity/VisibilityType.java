/*
 * A named visibility category stored with only its name column. The constants list category names,
 * but nothing here ties a row's name to them.
 */
package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

public class VisibilityType extends EntityObject {
	public static final String TYPE_NO = "No";
	public static final String TYPE_POOR = "Poor";
	public static final String TYPE_FAIR = "Fair";
	public static final String TYPE_GOOD = "Good";
	public static final String TYPE_GREAT = "Great";
	public static final String TYPE_MUDDY = "Muddy";

	@DatabaseField
	protected String name;

	public VisibilityType() {
	}

	public VisibilityType(String name) {
		setName(name);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
