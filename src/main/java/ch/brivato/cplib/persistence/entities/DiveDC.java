package ch.brivato.cplib.persistence.entities;

/**
 * Deprecated. Subclasses such as CustomDive still inherit these two fields.
 */
@Deprecated
public class DiveDC extends Dive {

	/**
	 * The long deviceID and the byte device are separate values. Setting one leaves the other
	 * unchanged.
	 */
	private long deviceID;
	private byte device;
	
	public DiveDC() {
		super();
	}

	/**
	 * @return the device
	 */
	public byte getDevice() {
		return device;
	}

	/**
	 * @param device
	 *            the device to set
	 */
	public void setDevice(byte device) {
		this.device = device;
	}

	/**
	 * @return the deviceID
	 */
	public long getDeviceID() {
		return deviceID;
	}

	/**
	 * @param deviceID
	 *            the deviceID to set
	 */
	public void setDeviceID(long deviceID) {
		this.deviceID = deviceID;
	}

}
