/*
 * Holds extra values recorded for a dive on top of what LoggedDive carries: warning and level
 * codes, times, limits, a settings word, a temperature and three sample trend arrays. Every
 * accessor reads or writes its field directly, with no range check, scaling or conversion, so
 * units and encodings are whatever the caller stored.
 */
package ch.brivato.cplib.persistence.entities;

public class SmartProDive extends LoggedDive {
	private int warnings;
	private short mbLevel;
	private int diveTime;
	private int cnsAfter;
	private int depthLimit;
	private int desatBefore;
	private int noFlyBefore;
	private long settings1;
	private short decoTemp;
	/**
	 * The three trend arrays start as null and stay null until set, so readers must handle null;
	 * nothing here ties their lengths to each other or to diveTime.
	 */
	private int[] depthTrend = null;
	private int[] waterTrend = null;
	private byte[] alarmTrend = null;
	
	public int getWarnings() {
		return warnings;
	}
	
	public void setWarnings(int warnings) {
		this.warnings = warnings;
	}
	
	public short getMbLevel() {
		return mbLevel;
	}
	
	public void setMbLevel(short mbLevel) {
		this.mbLevel = mbLevel;
	}
	
	public int getDiveTime() {
		return diveTime;
	}
	
	public void setDiveTime(int diveTime) {
		this.diveTime = diveTime;
	}
	
	public int getCnsAfter() {
		return cnsAfter;
	}
	
	public void setCnsAfter(int cnsAfter) {
		this.cnsAfter = cnsAfter;
	}
	
	public int getDepthLimit() {
		return depthLimit;
	}
	
	public void setDepthLimit(int depthLimit) {
		this.depthLimit = depthLimit;
	}
	
	public int getDesatBefore() {
		return desatBefore;
	}
	
	public void setDesatBefore(int desatBefore) {
		this.desatBefore = desatBefore;
	}
	
	public int getNoFlyBefore() {
		return noFlyBefore;
	}
	
	public void setNoFlyBefore(int noFlyBefore) {
		this.noFlyBefore = noFlyBefore;
	}
	
	public long getSettings1() {
		return settings1;
	}
	
	public void setSettings1(long settings1) {
		this.settings1 = settings1;
	}
	
	public short getDecoTemp() {
		return decoTemp;
	}
	
	public void setDecoTemp(short decoTemp) {
		this.decoTemp = decoTemp;
	}
	
	public int[] getDepthTrend() {
		return depthTrend;
	}
	
	/**
	 * Stores the caller's array itself rather than a copy, so later writes to that array show
	 * through getDepthTrend, which likewise returns the stored array.
	 */
	public void setDepthTrend(int[] depthTrend) {
		this.depthTrend = depthTrend;
	}
	
	public int[] getWaterTrend() {
		return waterTrend;
	}
	
	public void setWaterTrend(int[] waterTrend) {
		this.waterTrend = waterTrend;
	}
	
	public byte[] getAlarmTrend() {
		return alarmTrend;
	}
	
	public void setAlarmTrend(byte[] alarmTrend) {
		this.alarmTrend = alarmTrend;
	}
}
