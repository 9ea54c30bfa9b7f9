package ch.brivato.cplib.persistence.entity;

/**
 * Plain holder without ORMLite annotations. All values are stored unchecked.
 */
public class BottleSettings extends EntityObject
{
	private int o2mixture;
	private int ppo2Limit;
	private int volume;
	private int startPressure;
	private int endPressure;
	/**
	 * Null until set, and shared by reference with the caller.
	 */
	private int[] pressureTrend;
	private String material;
	private int heMixture;
	private int ppo2MinLimit;
	/**
	 * Stored as given, with no range check.
	 */
	private int tankNo;

	/**
	 * @return the volume
	 */
	public int getVolume()
	{
		return volume;
	}

	/**
	 * @param volume
	 *            the volume to set
	 */
	public void setVolume(int volume)
	{
		this.volume = volume;
	}

	/**
	 * @return the o2mixture
	 */
	public int getO2mixture()
	{
		return o2mixture;
	}

	/**
	 * @param o2mixture
	 *            the o2mixture to set
	 */
	public void setO2mixture(int o2mixture)
	{
		this.o2mixture = o2mixture;
	}

	/**
	 * A bottle is active only when its O2 mixture is nonzero. heMixture and the pressures do not
	 * affect this.
	 */
	public boolean isBottleActive()
	{
		return o2mixture != 0;
	}

	/**
	 * @return the startPressure
	 */
	public int getStartPressure()
	{
		return startPressure;
	}

	/**
	 * @param startPressure
	 *            the startPressure to set
	 */
	public void setStartPressure(int startPressure)
	{
		this.startPressure = startPressure;
	}

	/**
	 * @return the endPressure
	 */
	public int getEndPressure()
	{
		return endPressure;
	}

	/**
	 * @param endPressure
	 *            the endPressure to set
	 */
	public void setEndPressure(int endPressure)
	{
		this.endPressure = endPressure;
	}

	/**
	 * @return the material
	 */
	public String getMaterial()
	{
		return material;
	}

	/**
	 * @param material
	 *            the material to set
	 */
	public void setMaterial(String material)
	{
		this.material = material;
	}

	/**
	 * @return the ppo2Limit
	 */
	public int getPpo2Limit()
	{
		return ppo2Limit;
	}

	/**
	 * @param ppo2Limit
	 *            the ppo2Limit to set
	 */
	public void setPpo2Limit(int ppo2Limit)
	{
		this.ppo2Limit = ppo2Limit;
	}

	/**
	 * @return the heMixture
	 */
	public int getHeMixture()
	{
		return heMixture;
	}

	/**
	 * @param heMixture
	 *            the heMixture to set
	 */
	public void setHeMixture(int heMixture)
	{
		this.heMixture = heMixture;
	}

	/**
	 * @return the ppo2MinLimit
	 */
	public int getPpo2MinLimit()
	{
		return ppo2MinLimit;
	}

	/**
	 * @param ppo2MinLimit
	 *            the ppo2MinLimit to set
	 */
	public void setPpo2MinLimit(int ppo2MinLimit)
	{
		this.ppo2MinLimit = ppo2MinLimit;
	}
	
	/**
	 * @return the tankNo
	 */
	public int getTankNo() {
		return tankNo;
	}

	/**
	 * @param tankNo the tankNo to set
	 */
	public void setTankNo(int tankNo) {
		this.tankNo = tankNo;
	}

	/**
	 * @return the pressureTrend
	 */
	public int[] getPressureTrend() {
		return pressureTrend;
	}

	/**
	 * @param pressureTrend the pressureTrend to set
	 */
	public void setPressureTrend(int[] pressureTrend) {
		this.pressureTrend = pressureTrend;
	}
}
