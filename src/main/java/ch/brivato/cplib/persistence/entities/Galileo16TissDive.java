/*
 * Adds to GalileoDive a settings word, an OTU count and two nested groups of tissue values, one
 * for N2 and one for He. Each accessor for these four fields is private, so only this class can
 * call them. The nested classes have no methods and keep their fields at package visibility.
 */
package ch.brivato.cplib.persistence.entities;

@Deprecated
public class Galileo16TissDive extends GalileoDive {

	private long settings3;
	private NitrogenTissue tmxN2Tissue;
	private HeliumTissue tmxHeTissue;
	private int oTUs;

	/**
	 * @return the tmxN2Tissue
	 */
	private NitrogenTissue getTmxN2Tissue() {
		return tmxN2Tissue;
	}

	/**
	 * @param tmxN2Tissue
	 *            the tmxN2Tissue to set
	 */
	private void setTmxN2Tissue(NitrogenTissue tmxN2Tissue) {
		this.tmxN2Tissue = tmxN2Tissue;
	}

	/**
	 * @return the tmxHeTissue
	 */
	private HeliumTissue getTmxHeTissue() {
		return tmxHeTissue;
	}

	/**
	 * @param tmxHeTissue
	 *            the tmxHeTissue to set
	 */
	private void setTmxHeTissue(HeliumTissue tmxHeTissue) {
		this.tmxHeTissue = tmxHeTissue;
	}

	/**
	 * @return the oTUs
	 */
	private int getoTUs() {
		return oTUs;
	}

	/**
	 * @param oTUs
	 *            the oTUs to set
	 */
	private void setoTUs(int oTUs) {
		this.oTUs = oTUs;
	}

	/**
	 * @return the settings3
	 */
	private long getSettings3() {
		return settings3;
	}

	/**
	 * @param settings3
	 *            the settings3 to set
	 */
	private void setSettings3(long settings3) {
		this.settings3 = settings3;
	}

	/**
	 * Groups sixteen numbered N2 tissue slots with CNS, OTU counters, shunt, bubble values and
	 * skin temperature in one block.
	 */
	protected class NitrogenTissue {
		long cns;
		long totalOTU;
		long dayOTU;
		int dayCtrOTU;
		int noExpCtrOTU;
		int shunt;
		int bubbleIntART;
		int bubPotential;
		long n2Tissue1;
		long n2Tissue2;
		long n2Tissue3;
		long n2Tissue4;
		long n2Tissue5;
		long n2Tissue6;
		long n2Tissue7;
		long n2Tissue8;
		long n2Tissue9;
		long n2Tissue10;
		long n2Tissue11;
		long n2Tissue12;
		long n2Tissue13;
		long n2Tissue14;
		long n2Tissue15;
		long n2Tissue16;
		long skinTemp;
	}

	/**
	 * Holds sixteen He tissue slots, numbered like the N2 ones, after one reserved int.
	 */
	protected class HeliumTissue {
		int Reserved;
		long heTissue1;
		long heTissue2;
		long heTissue3;
		long heTissue4;
		long heTissue5;
		long heTissue6;
		long heTissue7;
		long heTissue8;
		long heTissue9;
		long heTissue10;
		long heTissue11;
		long heTissue12;
		long heTissue13;
		long heTissue14;
		long heTissue15;
		long heTissue16;
	}
}
