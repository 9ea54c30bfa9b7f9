/*
 * Keeps the user's preferences in one entity: byte codes for the length, pressure, temperature,
 * volume and weight units, the download mode, a comm port, the last open logbook, a current path,
 * a background code and body data. The constructor fixes the id at 111, so every instance starts
 * with the same id.
 */
package ch.brivato.cplib.persistence.entities;

public class Options extends EntityObject {

	/**
	 * Each unit code starts at 0; this class gives no meaning to any value and only stores it.
	 */
	private byte length = 0;
	private byte pressure = 0;
	private byte temperature = 0;
	private byte volume = 0;
	private byte weight = 0;
	private byte download = 0; // 0 - Always the newest dives
	private String commport = null;
	private long lastOpenLogbook = 0;
	private String currentPath = null;
	private byte background = 0;
	private int bodyWeight = 0;
	private int bodyHeight = 0;
	private int age = 0;
	private int sex = 0; // 1 -> male

	public Options() {
		// Sets the id before any setter runs, so two Options objects built separately carry the
		// same id, 111.
		setId(111L);
	}

	public byte getLength() {
		return length;
	}

	public void setLength(byte length) {
		this.length = length;
	}

	public byte getPressure() {
		return pressure;
	}

	public void setPressure(byte pressure) {
		this.pressure = pressure;
	}

	public byte getTemperature() {
		return temperature;
	}

	public void setTemperature(byte temperature) {
		this.temperature = temperature;
	}

	public byte getVolume() {
		return volume;
	}

	public void setVolume(byte volume) {
		this.volume = volume;
	}

	public byte getWeight() {
		return weight;
	}

	public void setWeight(byte weight) {
		this.weight = weight;
	}

	/**
	 * Returns true only while download is 0, the default; calling setDownload with any other value
	 * makes it false.
	 */
	public boolean alwaysNewest() {
		return download == 0;
	}

	public byte getDownload() {
		return download;
	}

	public void setDownload(byte download) {
		this.download = download;
	}

	public String getCommport() {
		return commport;
	}

	public void setCommport(String commport) {
		this.commport = commport;
	}

	/**
	 * @return the background
	 */
	public byte getBackground() {
		return background;
	}

	/**
	 * @param background
	 *            the background to set
	 */
	public void setBackground(byte background) {
		this.background = background;
	}

	/**
	 * @return the lastOpenLogbook
	 */
	public long getLastOpenLogbook() {
		return lastOpenLogbook;
	}

	/**
	 * @param lastOpenLogbook
	 *            the lastOpenLogbook to set
	 */
	public void setLastOpenLogbook(long lastOpenLogbook) {
		this.lastOpenLogbook = lastOpenLogbook;
	}

	public String getCurrentPath() {
		return currentPath;
	}

	public void setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * Only the value 1 counts as male; the default 0 and any other code give false, and no getter
	 * returns the raw value.
	 */
	public boolean isMale() {
		return sex == 1;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getBodyWeight() {
		return bodyWeight;
	}

	public void setBodyWeight(int bodyWeight) {
		this.bodyWeight = bodyWeight;
	}

	public int getBodyHeight() {
		return bodyHeight;
	}

	public void setBodyHeight(int bodyHeight) {
		this.bodyHeight = bodyHeight;
	}

}
