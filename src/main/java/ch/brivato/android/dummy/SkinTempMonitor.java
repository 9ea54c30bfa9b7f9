/*
 * Monitor with a required unit column and a lazily loaded collection of SkinTempTrendParam rows,
 * which link back through their owner field.
 */
package ch.brivato.android.dummy;

import ch.brivato.cplib.persistence.entity.AbstractMonitor;
import ch.brivato.cplib.persistence.entity.Uom;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;

public class SkinTempMonitor extends AbstractMonitor {

	@DatabaseField(canBeNull = false, foreign = true)
	protected Uom uom;

	/**
	 * Starts as an empty ArrayList, so getSkinTempTrend returns an empty collection rather than
	 * null on a freshly constructed monitor.
	 */
	@ForeignCollectionField(eager = false)
	protected Collection<SkinTempTrendParam> skinTempTrend = new ArrayList<SkinTempTrendParam>();

	public Collection<SkinTempTrendParam> getSkinTempTrend() {
		return skinTempTrend;
	}

}
