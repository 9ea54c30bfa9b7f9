package ch.brivato.cplib.persistence.entities;

/**
 * Gas bottle data for a dive. Mixture, pressures and limits are stored as given, with no range
 * checks.
 */
public class Bottle extends EntityObject{

	private int volume;
	private int o2mixture;
	private int startPressure;
	private int endPressure;
	private String material;
	private int pairingAddress;
	private int maxPpo2Limit;
	private int[] pressuretrend;
	/**
	 * @return the volume
	 */
	public int getVolume() {
		return volume;
	}
	/**
	 * @param volume the volume to set
	 */
	public void setVolume(int volume) {
		this.volume = volume;
	}
	/**
	 * @return the o2mixture
	 */
	public int getO2mixture() {
		return o2mixture;
	}
	/**
	 * @param o2mixture the o2mixture to set
	 */
	public void setO2mixture(int o2mixture) {
		this.o2mixture = o2mixture;
	}
	
	/**
	 * @return true if bottle is in use
	 */
	public boolean isBottleActive(){
		return o2mixture != 0;
	}
	
	/**
	 * @return the startPressure
	 */
	public int getStartPressure() {
		return startPressure;
	}
	/**
	 * @param startPressure the startPressure to set
	 */
	public void setStartPressure(int startPressure) {
		this.startPressure = startPressure;
	}
	/**
	 * @return the endPressure
	 */
	public int getEndPressure() {
		return endPressure;
	}
	/**
	 * @param endPressure the endPressure to set
	 */
	public void setEndPressure(int endPressure) {
		this.endPressure = endPressure;
	}
	
	/**
	 * @return the material
	 */
	public String getMaterial() {
		return material;
	}
	/**
	 * @param material the material to set
	 */
	public void setMaterial(String material) {
		this.material = material;
	}
	
	/**
	 * maximum PPO2 limit for the bottle
	 * @return
	 */
	public int getPpo2Limit() {
		return maxPpo2Limit;
	}
	
	/**
	 * maximum PPO2 limit for the bottle
	 * @param ppo2Limit
	 */
	public void setPpo2Limit(int ppo2Limit) {
		this.maxPpo2Limit = ppo2Limit;
	}
	
	
	public int getPairingAddress() {
		return pairingAddress;
	}
	public void setPairingAddress(int pairingAddress) {
		this.pairingAddress = pairingAddress;
	}
	/**
	 * Returns the stored array itself, so changes by the caller change this bottle. It is null
	 * until set.
	 */
	public int[] getPressureTrend() {
		return pressuretrend;
	}
	public void setPressureTrend(int[] pressureTrend) {
		this.pressuretrend = pressureTrend;
	}


}
