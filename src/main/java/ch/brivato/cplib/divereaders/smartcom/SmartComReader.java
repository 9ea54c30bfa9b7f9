/*
 * Reads fields of a dive header from the inherited binary byte array at fixed offsets, with one
 * getter per field. Each getter copies a 1-, 2- or 4-byte slice into a fresh array and passes it
 * to the ByteUtils conversion that matches its width and sign. The getters share no state beyond
 * binary, so they can be called in any order once binary holds data.
 */
package ch.brivato.cplib.divereaders.smartcom;

import ch.brivato.cplib.divereaders.DiveDCReader;
import ch.brivato.cplib.util.ByteUtils;

/**
 * The getters are not in offset order; they read offsets 4 to 11 and 16 to 51, plus 58 and 59,
 * with tank fields at 30 to 41 and the altitude class at 42 instead of where SmartProReader reads
 * it.
 */
public class SmartComReader extends DiveDCReader {

	public SmartComReader() {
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
		// The one-byte fields pass tmp[0] to ByteToU8, which takes a single byte rather than an
		// array.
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

	public int getDiveTime() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 20, tmp, 0, 2);
		return ByteUtils.ByteToU16(tmp);
	}

	public short getMinTemperature() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 22, tmp, 0, 2);
		// Unlike the other two-byte fields, the minimum temperature goes through the signed
		// ByteToS16, as does the deco temperature at offset 46.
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
		System.arraycopy(binary, 42, tmp, 0, 2);
		return ByteUtils.ByteToU16(tmp);
	}

	public int getPPO2Limit() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 44, tmp, 0, 2);
		return ByteUtils.ByteToU16(tmp);
	}

	public int getDepthLimit() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 34, tmp, 0, 2);
		return ByteUtils.ByteToU16(tmp);
	}

	public short getDecoTemperature() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 46, tmp, 0, 2);
		return ByteUtils.ByteToS16(tmp);
	}

	public int getDesatBefore() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 48, tmp, 0, 2);
		return ByteUtils.ByteToU16(tmp);
	}

	public int getNoFlyBefore() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 50, tmp, 0, 2);
		return ByteUtils.ByteToU16(tmp);
	}

	public int getDiveSettings() {
		byte tmp[] = new byte[2];
		// Offset 58 lies past the other fields; no getter here reads bytes 12 to 15 or 52 to 57.
		System.arraycopy(binary, 58, tmp, 0, 2);
		return ByteUtils.ByteToU16(tmp);
	}

	public int getTankStartPressure() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 30, tmp, 0, 2);
		return ByteUtils.ByteToU16(tmp);
	}

	public int getTankEndPressure() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 32, tmp, 0, 2);
		return ByteUtils.ByteToU16(tmp);
	}

	public int getTankWarning() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 36, tmp, 0, 2);
		return ByteUtils.ByteToU16(tmp);
	}

	public int getTankReserve() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 38, tmp, 0, 2);
		return ByteUtils.ByteToU16(tmp);
	}

	public int getWorkSensitivity() {
		byte tmp[] = new byte[2];
		System.arraycopy(binary, 40, tmp, 0, 2);
		return ByteUtils.ByteToU16(tmp);
	}

}
