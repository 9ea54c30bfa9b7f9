package ch.brivato.cplib.persistence.entities;

/**
 * Extends the deprecated DiveDC, so every instance also carries deviceID and device. It adds
 * immersion, depth, temperature, interval and altitude class, all stored without checks.
 */
public class CustomDive extends DiveDC {

	/**
	 * Kept as a long, wider than the other fields here.
	 */
	private long	immersion;
	private int		maxDepth;
	/**
	 * A short, so values outside -32768..32767 do not fit.
	 */
	private short	minTemp;
	private int		interval;
	private int		altitudeClass;

	public CustomDive() {
		super();
	}

	/**
	 * @return the immersion
	 */
	public long getImmersion() {
		return immersion;
	}

	/**
	 * @param immersion
	 *            the immersion to set
	 */
	public void setImmersion(long immersion) {
		this.immersion = immersion;
	}

	/**
	 * @return the maxDepth
	 */
	public int getMaxDepth() {
		return maxDepth;
	}

	/**
	 * @param maxDepth
	 *            the maxDepth to set
	 */
	public void setMaxDepth(int maxDepth) {
		this.maxDepth = maxDepth;
	}

	/**
	 * @return the minTemp
	 */
	public short getMinTemp() {
		return minTemp;
	}

	/**
	 * @param minTemp
	 *            the minTemp to set
	 */
	public void setMinTemp(short minTemp) {
		this.minTemp = minTemp;
	}

	/**
	 * @return the interval
	 */
	public int getInterval() {
		return interval;
	}

	/**
	 * @param interval
	 *            the interval to set
	 */
	public void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * @return the altitudeClass
	 */
	public int getAltitudeClass() {
		return altitudeClass;
	}

	/**
	 * @param altitudeClass
	 *            the altitudeClass to set
	 */
	public void setAltitudeClass(int altitudeClass) {
		this.altitudeClass = altitudeClass;
	}
}
