/*
 * Monitor entity that owns a lazily loaded collection of RbtTrendParam rows, each of which points
 * back to it through its owner column.
 */
package ch.brivato.android.dummy;

import ch.brivato.cplib.persistence.entity.AbstractMonitor;

import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;

public class AirIntegratedMonitor extends AbstractMonitor {

	@ForeignCollectionField(eager = false)
	protected Collection<RbtTrendParam> rbtTrend = new ArrayList<RbtTrendParam>();

	public Collection<RbtTrendParam> getRbtTrend() {
		return rbtTrend;
	}

}
