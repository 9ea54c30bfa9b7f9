/*
 * Trend parameter row whose required owner column references a SkinTempMonitor, matching that
 * monitor's skinTempTrend collection.
 */
package ch.brivato.android.dummy;

import ch.brivato.cplib.persistence.entity.TrendParam;

import com.j256.ormlite.field.DatabaseField;

public class SkinTempTrendParam extends TrendParam {

	@DatabaseField(canBeNull = false, foreign = true)
	protected SkinTempMonitor owner;

}
