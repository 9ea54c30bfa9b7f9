package ch.brivato.cplib.persistence.entities;

/**
 * Deprecated. It stores eight nitrogen tissue values as separate fields, and each has its own
 * public accessor pair.
 */
@Deprecated
public class Galileo8TissDive extends GalileoDive  {

	/**
	 * CNS and skin temperature are longs, while the bubble and shunt values are ints.
	 */
	private long cns;
	private int bubPotential;
	private int shunt;
	private int bubbleIntART;
	private long skinTemp;
	private long n2Tissue1;
	private long n2Tissue2;
	private long n2Tissue3;
	private long n2Tissue4;
	private long n2Tissue5;
	private long n2Tissue6;
	private long n2Tissue7;
	private long n2Tissue8;
	/**
	 * @return the bubPotential
	 */
	public int getBubPotential() {
		return bubPotential;
	}
	/**
	 * @param bubPotential the bubPotential to set
	 */
	public void setBubPotential(int bubPotential) {
		this.bubPotential = bubPotential;
	}
	/**
	 * @return the shunt
	 */
	public int getShunt() {
		return shunt;
	}
	/**
	 * @param shunt the shunt to set
	 */
	public void setShunt(int shunt) {
		this.shunt = shunt;
	}
	/**
	 * @return the bubbleIntART
	 */
	public int getBubbleIntART() {
		return bubbleIntART;
	}
	/**
	 * @param bubbleIntART the bubbleIntART to set
	 */
	public void setBubbleIntART(int bubbleIntART) {
		this.bubbleIntART = bubbleIntART;
	}
	/**
	 * @return the cns
	 */
	public long getCns() {
		return cns;
	}
	/**
	 * @param cns the cns to set
	 */
	public void setCns(long cns) {
		this.cns = cns;
	}
	/**
	 * @return the skinTemp
	 */
	public long getSkinTemp() {
		return skinTemp;
	}
	/**
	 * @param skinTemp the skinTemp to set
	 */
	public void setSkinTemp(long skinTemp) {
		this.skinTemp = skinTemp;
	}
	/**
	 * @return the n2Tissue1
	 */
	public long getN2Tissue1() {
		return n2Tissue1;
	}
	/**
	 * @param n2Tissue1 the n2Tissue1 to set
	 */
	public void setN2Tissue1(long n2Tissue1) {
		this.n2Tissue1 = n2Tissue1;
	}
	/**
	 * @return the n2Tissue2
	 */
	public long getN2Tissue2() {
		return n2Tissue2;
	}
	/**
	 * @param n2Tissue2 the n2Tissue2 to set
	 */
	public void setN2Tissue2(long n2Tissue2) {
		this.n2Tissue2 = n2Tissue2;
	}
	/**
	 * @return the n2Tissue3
	 */
	public long getN2Tissue3() {
		return n2Tissue3;
	}
	/**
	 * @param n2Tissue3 the n2Tissue3 to set
	 */
	public void setN2Tissue3(long n2Tissue3) {
		this.n2Tissue3 = n2Tissue3;
	}
	/**
	 * @return the n2Tissue4
	 */
	public long getN2Tissue4() {
		return n2Tissue4;
	}
	/**
	 * @param n2Tissue4 the n2Tissue4 to set
	 */
	public void setN2Tissue4(long n2Tissue4) {
		this.n2Tissue4 = n2Tissue4;
	}
	/**
	 * @return the n2Tissue5
	 */
	public long getN2Tissue5() {
		return n2Tissue5;
	}
	/**
	 * @param n2Tissue5 the n2Tissue5 to set
	 */
	public void setN2Tissue5(long n2Tissue5) {
		this.n2Tissue5 = n2Tissue5;
	}
	/**
	 * @return the n2Tissue6
	 */
	public long getN2Tissue6() {
		return n2Tissue6;
	}
	/**
	 * @param n2Tissue6 the n2Tissue6 to set
	 */
	public void setN2Tissue6(long n2Tissue6) {
		this.n2Tissue6 = n2Tissue6;
	}
	/**
	 * @return the n2Tissue7
	 */
	public long getN2Tissue7() {
		return n2Tissue7;
	}
	/**
	 * @param n2Tissue7 the n2Tissue7 to set
	 */
	public void setN2Tissue7(long n2Tissue7) {
		this.n2Tissue7 = n2Tissue7;
	}
	/**
	 * @return the n2Tissue8
	 */
	public long getN2Tissue8() {
		return n2Tissue8;
	}
	/**
	 * @param n2Tissue8 the n2Tissue8 to set
	 */
	public void setN2Tissue8(long n2Tissue8) {
		this.n2Tissue8 = n2Tissue8;
	}


}
