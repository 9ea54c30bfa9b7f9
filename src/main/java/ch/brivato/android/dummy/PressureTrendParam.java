/*
 * Trend parameter row whose required owner column references an AirIntegratedMonitor by id.
 */
package ch.brivato.android.dummy;

import ch.brivato.cplib.persistence.entity.TrendParam;

import com.j256.ormlite.field.DatabaseField;

public class PressureTrendParam extends TrendParam {

	@DatabaseField(canBeNull = false, foreign = true)
	protected AirIntegratedMonitor owner;

}
