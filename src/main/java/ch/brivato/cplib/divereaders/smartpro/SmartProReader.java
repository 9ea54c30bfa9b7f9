/*
 * Reads dive header fields from the inherited binary array at fixed offsets for SmartProFactory.
 * Each getter copies a 1-, 2- or 4-byte slice and converts it with the matching ByteUtils call.
 * Offsets up to 29 match SmartComReader. After that, there are no tank fields, and every field
 * except the depth limit sits at a different offset.
 */
package ch.brivato.cplib.divereaders.smartpro;

import ch.brivato.cplib.divereaders.DiveDCReader;
import ch.brivato.cplib.util.ByteUtils;

public class SmartProReader extends DiveDCReader {

	public SmartProReader() {
	}

	public long getSize() {
		// If binary is null or shorter than offset plus width, System.arraycopy throws here and in
		// every getter below.
		byte tmp[] = new byte[4];
		System.arraycopy(binary, 4, tmp, 0, 4);
		return ByteUtils.ByteToU32(tmp);
	}

	public long getImmersion() {
		byte tmp[] = new byte[4];
		System.arraycopy(binary, 8, tmp, 0, 4);
		return ByteUtils.ByteToU32(tmp);
	}

	public short getWarnings() {
		byte tmp[] = new byte[1];
		System.arraycopy(binary, 16, tmp, 0, 1);
		return ByteUtils.ByteToU8(tmp[0]);
	}

	public short getMBLevel() {
		byte tmp[] = new byte[1];
		System.arraycopy(binary, 17, tmp, 0, 1);
		return ByteUtils.ByteToU8(tmp[0]);
	}

	public int getMaxDepth() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 18, tmp, 0, 2);
		return ByteUtils.ByteToU16(tmp);
	}

	/**
	 * SmartProFactory multiplies this value by 120 and adds it to the immersion count to get the
	 * end time.
	 */
	public int getDiveTime() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 20, tmp, 0, 2);
		return ByteUtils.ByteToU16(tmp);
	}

	public short getMinTemperature() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 22, tmp, 0, 2);
		// Converted as signed, unlike the other two-byte fields; SmartProFactory divides the
		// result by 10.
		return ByteUtils.ByteToS16(tmp);
	}

	public int getO2Mixture() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 24, tmp, 0, 2);
		return ByteUtils.ByteToU16(tmp);
	}

	public int getInterval() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 26, tmp, 0, 2);
		return ByteUtils.ByteToU16(tmp);
	}

	public int getCnsO2After() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 28, tmp, 0, 2);
		return ByteUtils.ByteToU16(tmp);
	}

	public int getAltitudeClass() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 30, tmp, 0, 2);
		return ByteUtils.ByteToU16(tmp);
	}

	public int getPPO2Limit() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 32, tmp, 0, 2);
		return ByteUtils.ByteToU16(tmp);
	}

	public int getDepthLimit() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 34, tmp, 0, 2);
		return ByteUtils.ByteToU16(tmp);
	}

	public short getDecoTemperature() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 36, tmp, 0, 2);
		return ByteUtils.ByteToS16(tmp);
	}

	public int getDesatBefore() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 38, tmp, 0, 2);
		return ByteUtils.ByteToU16(tmp);
	}

	public int getNoFlyBefore() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 40, tmp, 0, 2);
		return ByteUtils.ByteToU16(tmp);
	}

	public int getDiveSettings() {
		byte tmp[] = new byte[2];
		// This settings word drives both the gauge-mode test in SmartProFactory and every
		// saltwater depth adjustment there and in SmartProProfileReader.
		System.arraycopy(binary, 48, tmp, 0, 2);
		return ByteUtils.ByteToU16(tmp);
	}

}
