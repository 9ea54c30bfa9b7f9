/*
 * Trend parameter row whose required owner column points to an AirIntegratedMonitor, whose
 * rbtTrend collection gathers these rows.
 */
package ch.brivato.android.dummy;

import ch.brivato.cplib.persistence.entity.TrendParam;

import com.j256.ormlite.field.DatabaseField;

public class RbtTrendParam extends TrendParam {

	@DatabaseField(canBeNull = false, foreign = true)
	protected AirIntegratedMonitor owner;

}
