/*
 * Stores the minimum, maximum, average and air temperature readings of a monitor, each with its
 * own unit, plus a trend series of water temperature samples. Each trend entry points back here
 * through its owner field. addToWaterTempTrend sets that link before it stores an entry, and
 * setWaterTempTrend goes through it as well.
 */
package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;

public class TempMonitor extends AbstractMonitor {
	@DatabaseField()
	protected double minTemp;
	
	@DatabaseField()
	protected double maxTemp;
	
	@DatabaseField()
	protected double avgTemp;
	
	@DatabaseField()
	protected double airTemp;
	
	/**
	 * foreignAutoRefresh loads the whole Uom when this row is queried, and follows nested foreign
	 * references up to nine levels deep.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 9)
	protected Uom minTempUom;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 9)
	protected Uom maxTempUom;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 9)
	protected Uom avgTempUom;
	
	@DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 9)
	protected Uom airTempUom;

	/**
	 * Lazy ORMLite collection: on load, the initial ArrayList is replaced by a collection of the
	 * rows whose owner column holds this monitor's id.
	 */
	@ForeignCollectionField(eager = false)
	protected Collection<TempTrendParam> waterTempTrend = new ArrayList<TempTrendParam>();
	
	public TempMonitor() {
	}

	public double getMinTemp() {
		return minTemp;
	}

	public void setMinTemp(double minTemp) {
		this.minTemp = minTemp;
	}

	public double getMaxTemp() {
		return maxTemp;
	}

	public void setMaxTemp(double maxTemp) {
		this.maxTemp = maxTemp;
	}

	public double getAvgTemp() {
		return avgTemp;
	}

	public void setAvgTemp(double avgTemp) {
		this.avgTemp = avgTemp;
	}

	public double getAirTemp() {
		return airTemp;
	}

	public void setAirTemp(double airTemp) {
		this.airTemp = airTemp;
	}

	public Uom getMinTempUom() {
		return minTempUom;
	}

	public void setMinTempUom(Uom minTempUom) {
		this.minTempUom = minTempUom;
	}

	public Uom getMaxTempUom() {
		return maxTempUom;
	}

	public void setMaxTempUom(Uom maxTempUom) {
		this.maxTempUom = maxTempUom;
	}

	public Uom getAvgTempUom() {
		return avgTempUom;
	}

	public void setAvgTempUom(Uom avgTempUom) {
		this.avgTempUom = avgTempUom;
	}

	public Uom getAirTempUom() {
		return airTempUom;
	}

	public void setAirTempUom(Uom airTempUom) {
		this.airTempUom = airTempUom;
	}

	public void addToWaterTempTrend(TempTrendParam waterTempTrend) {
		waterTempTrend.setOwner(this);
		this.waterTempTrend.add(waterTempTrend);
	}

	public Collection<TempTrendParam> getWaterTempTrend() {
		return waterTempTrend;
	}

	/**
	 * Appends rather than replaces: entries already present stay, and each added one gets its
	 * owner set to this monitor.
	 */
	public void setWaterTempTrend(Collection<TempTrendParam> waterTempTrend) {
		for (TempTrendParam tp : waterTempTrend) {
			addToWaterTempTrend(tp);
		}
	}

}
