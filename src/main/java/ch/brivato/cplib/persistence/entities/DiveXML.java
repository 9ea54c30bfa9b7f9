package ch.brivato.cplib.persistence.entities;

public class DiveXML extends Dive {

	/**
	 * The getter returns this same array reference, not a copy. It is null until set.
	 */
	private byte[] xmlBinary;

	public DiveXML() {
		super();
	}

	/**
	 * @return the xmlBinary
	 */
	public byte[] getXmlBinary() {
		return xmlBinary;
	}

	/**
	 * @param xmlBinary
	 *            the xmlBinary to set
	 */
	public void setXmlBinary(byte[] xmlBinary) {
		this.xmlBinary = xmlBinary;
	}

}
