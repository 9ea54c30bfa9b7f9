/*
 * Stores apnea figures as ORMLite columns: immersion count and longest immersion as ints, plus
 * four foreign Uom references kept by id that may be null, since canBeNull is left at its default.
 */
package ch.brivato.android.dummy;

import ch.brivato.cplib.persistence.entity.AbstractMonitor;
import ch.brivato.cplib.persistence.entity.Uom;

import com.j256.ormlite.field.DatabaseField;

public class ApneaMonitor extends AbstractMonitor {

	@DatabaseField
	protected int numberOfImmersions;

	@DatabaseField(foreign = true)
	protected Uom maxDepthUom;

	@DatabaseField(foreign = true)
	protected Uom diveTimeUom;

	@DatabaseField(foreign = true)
	protected Uom speedUom;

	@DatabaseField(foreign = true)
	protected Uom heartRateUom;

	@DatabaseField
	protected int longestImmersion;

}
