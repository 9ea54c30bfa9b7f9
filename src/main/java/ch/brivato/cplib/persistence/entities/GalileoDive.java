package ch.brivato.cplib.persistence.entities;

/**
 * Deprecated. It adds tank warning and reserve levels, work sensitivity and an RBT trend on top of
 * GalileoNoAirDive.
 */
@Deprecated
public class GalileoDive extends GalileoNoAirDive {

	private int workSensitivity;
	private int tankWarningLevel;
	private int tankReserveLevel;
	/**
	 * Stays null until setRbtTrend is called. The getter returns the same array without copying
	 * it.
	 */
	private short[] rbtTrend = null;
	
	public GalileoDive() {
		super();
	}

	/**
	 * @return the tankWarningLevel
	 */
	public int getTankWarning() {
		return tankWarningLevel;
	}
	/**
	 * @param tankWarningLevel the tankWarningLevel to set
	 */
	public void setTankWarning(int tankWarningLevel) {
		this.tankWarningLevel = tankWarningLevel;
	}
	/**
	 * @return the tankReserveLevel
	 */
	public int getTankReserve() {
		return tankReserveLevel;
	}
	/**
	 * @param tankReserveLevel the tankReserveLevel to set
	 */
	public void setTankReserve(int tankReserveLevel) {
		this.tankReserveLevel = tankReserveLevel;
	}
	/**
	 * @return the workSensitivity
	 */
	public int getWorkSensitivity() {
		return workSensitivity;
	}
	/**
	 * @param workSensitivity the workSensitivity to set
	 */
	public void setWorkSensitivity(int workSensitivity) {
		this.workSensitivity = workSensitivity;
	}

	/**
	 * @return the rbtTrend
	 */
	public short[] getRbtTrend() {
		return rbtTrend;
	}

	/**
	 * @param rbtTrend the rbtTrend to set
	 */
	public void setRbtTrend(short[] rbtTrend) {
		this.rbtTrend = rbtTrend;
	}

}
