/*
 * Extends Bottle with a helium share and a lower PPO2 limit, next to the upper limit that Bottle
 * keeps behind getPpo2Limit.
 */
package ch.brivato.cplib.persistence.entities;

public class BottleTmx extends Bottle{

	private int heMixture;
	private int minPpo2Limit;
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
