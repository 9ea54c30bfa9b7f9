package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

public class AirMonitor extends AbstractMonitor {

    /**
     * The pressure unit is loaded together with the monitor, following foreign references up to 9
     * levels.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 9)
    protected Uom pressureUom;

    @DatabaseField
    protected int o2mixture;
    /**
     * The accessors say ppo2Limit, but the column name comes from the field name maxPpo2Limit.
     * Renaming the field changes the column.
     */
    @DatabaseField
    protected int maxPpo2Limit;
    @DatabaseField
    protected int startPressure;
    @DatabaseField
    protected int endPressure;
    /**
     * @return the o2mixture
     */
    public int getO2mixture(){
        return o2mixture;
    }
	/**
	 * @param o2mixture
	 *            the o2mixture to set
	 */
	public void setO2mixture(int o2mixture) {
		this.o2mixture = o2mixture;
	}
	/**
	 * @return maxPpo2Limit
	 */
	public int getPpo2Limit()
	{
		return maxPpo2Limit;
	}
	/**
	 * @param ppo2Limit
	 *            the ppo2Limit to set
	 */
	public void setPpo2Limit(int ppo2Limit)
	{
		this.maxPpo2Limit = ppo2Limit;
	}
	/**
	 * @return startPressure
	 */
	public int getStartPressure()
	{
		return startPressure;
	}
	/**
	 * @param startPressure
	 *            the startPressure to set
	 */
	public void setStartPressure(int startPressure) {
		this.startPressure = startPressure;
	}
	/**
	 * @return endPressure
	 */
	public int getEndPressure() {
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

	public Uom getPressureUom() {
		return pressureUom;
	}

	public void setPressureUom(Uom pressureUom) {
		this.pressureUom = pressureUom;
	}
}
