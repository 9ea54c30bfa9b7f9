/*
 * Extends AirMonitor with two persisted int columns, heMixture and minPpo2Limit, exposed through
 * plain getters and setters; both stay 0 until they are set.
 */
package ch.brivato.android.dummy;

import ch.brivato.cplib.persistence.entity.AirMonitor;

import com.j256.ormlite.field.DatabaseField;

public class HeliumMonitor extends AirMonitor {

	@DatabaseField
	protected int heMixture;

	@DatabaseField
	protected int minPpo2Limit;

	public int getHeMixture() {
		return heMixture;
	}

	public void setHeMixture(int heMixture) {
		this.heMixture = heMixture;
	}

	public int getMinPpo2Limit() {
		return minPpo2Limit;
	}

	public void setMinPpo2Limit(int minPpo2Limit) {
		this.minPpo2Limit = minPpo2Limit;
	}

}
