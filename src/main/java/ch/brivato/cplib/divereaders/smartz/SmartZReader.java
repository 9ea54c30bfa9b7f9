/*
 * Reads fixed-offset fields from the header bytes held in binary, which setBinary must fill before
 * any getter is called. Each getter copies one to four bytes from its offset and converts them
 * through ByteUtils as unsigned or signed values. The getters share no other state and can be
 * called in any order. System.arraycopy throws IndexOutOfBoundsException when binary is shorter
 * than an offset plus its length, so getDiveSettings needs at least 92 bytes.
 */
package ch.brivato.cplib.divereaders.smartz;

import ch.brivato.cplib.divereaders.DiveDCReader;
import ch.brivato.cplib.util.ByteUtils;

public class SmartZReader extends DiveDCReader{
	
	public long getSize() {
		byte[] value = new byte[4];
		System.arraycopy(binary, 4, value, 0, 4);
		return ByteUtils.ByteToU32(value);
		}

	/**
	 * SmartZFactory converts this value through DateUtils as a half-second count to get the dive
	 * start.
	 */
	public long getImmersion() {
		byte[] value = new byte[4];
		System.arraycopy(binary, 8, value, 0, 4);
		return ByteUtils.ByteToU32(value);
	}
	
	//returns unsigned value
	public short getWarnings() {
		byte[] value = new byte[1];
		System.arraycopy(binary, 16, value, 0,1);
		return ByteUtils.ByteToU8(value[0]);		
	}
	
	//returns unsigned value
	public short getMBLevel() {
	
		byte[] value = new byte[1];
		System.arraycopy(binary, 17, value, 0,1);
		return ByteUtils.ByteToU8(value[0]);			
	}
		
	//returns unsigned value
	public int getMaxDepth() {
		byte[] value = new byte[2];
		
		System.arraycopy(binary, 18, value, 0,2);
		return ByteUtils.ByteToU16(value);
	}
		
	//returns unsigned value
	public int getDiveTime() {
		byte[] value = new byte[2];
		
		System.arraycopy(binary, 20, value, 0,2);
		return ByteUtils.ByteToU16(value);
	}
	
	//returns signed value
	public short getMinTemperature() {
		byte[] value = new byte[2];
		
		System.arraycopy(binary, 22, value, 0,2);
		return ByteUtils.ByteToS16(value);
	}

	//returns unsigned value
	public int getO2Mixture() {
		byte[] value = new byte[2];
		
		System.arraycopy(binary, 28, value, 0,2);
		return ByteUtils.ByteToU16(value);
	}
	
	//returns unsigned value
	public int getInterval() {
		byte[] value = new byte[2];
		
		System.arraycopy(binary, 24, value, 0,2);
		return ByteUtils.ByteToU16(value);
	}
	
	//returns unsigned value
			public int getCnsO2After() {
				byte[] value = new byte[2];
				
				System.arraycopy(binary, 26, value, 0,2);
				return ByteUtils.ByteToU16(value);
			}
		
	/**
	 * The factory maps 0 to 3 onto altitude types, and other values keep the low default.
	 */
	public int getAltitudeClass() {
		byte[] value = new byte[2];
		
		System.arraycopy(binary, 56, value, 0,2);
		return ByteUtils.ByteToU16(value);
	}
	
	/**
	 * This is separate from getPPO2UserLimit at offset 64, which is the one the factory stores.
	 */
	public int getPPO2Limit() {
		byte[] value = new byte[2];
		
		System.arraycopy(binary, 58, value, 0,2);
		return ByteUtils.ByteToU16(value);
	}

	//returns unsigned value
	public int getDepthLimit() {
		byte[] value = new byte[2];
		
		System.arraycopy(binary, 48, value, 0,2);
		return ByteUtils.ByteToU16(value);
	}
	
	public short getDecoTemperature() {
		byte[] value = new byte[2];
		
		System.arraycopy(binary, 78, value, 0,2);
		return ByteUtils.ByteToS16(value);
	}
	
	//returns unsigned value
				public int getDesatBefore() {
					byte[] value = new byte[2];
					
					System.arraycopy(binary, 80, value, 0,2);
					return ByteUtils.ByteToU16(value);
				}
				
	//returns unsigned value
				public int getNoFlyBefore() {
					byte[] value = new byte[2];
					
					System.arraycopy(binary, 82, value, 0,2);
					return ByteUtils.ByteToU16(value);
				}
	/**
	 * This is a bit field. The factory tests TCUtils.GAUGE in it and passes the whole word to
	 * TCUtils.adjustSaltwater.
	 */
	public int getDiveSettings() {
		byte[] value = new byte[2];
		
		System.arraycopy(binary, 90, value, 0,2);
		return ByteUtils.ByteToU16(value);
	}

	//returns unsigned value
	public int getTankStartPressure() {
			byte[] value = new byte[2];
			
			System.arraycopy(binary, 34, value, 0,2);
			return ByteUtils.ByteToU16(value);
	}

	
	//returns unsigned value
	public int getTankEndPressure() {
			byte[] value = new byte[2];
			
			System.arraycopy(binary, 36, value, 0,2);
			return ByteUtils.ByteToU16(value);
	}
	
	//returns unsigned value
	public int getTankWarning() {
		byte[] value = new byte[2];
		System.arraycopy(binary, 50, value, 0,2);
		return ByteUtils.ByteToU16(value);
	}
	
	//returns unsigned value
	public int getTankReserve() {
			byte[] value = new byte[2];
			System.arraycopy(binary, 52, value, 0,2);
			return ByteUtils.ByteToU16(value);
	}
	
	//returns unsigned value
	public int getWorkSensitivity() {
			byte[] value = new byte[2];
			System.arraycopy(binary, 54, value, 0,2);
			return ByteUtils.ByteToU16(value);
		}
	
	//returns unsigned value
		public int getPPO2UserLimit() {
				byte[] value = new byte[2];
				System.arraycopy(binary, 64, value, 0,2);
				return ByteUtils.ByteToU16(value);
		}

	//returns unsigned value	
		public int getPairingAddressTank() {
			byte[] value = new byte[2];
			
			System.arraycopy(binary, 70, value, 0,2);
			return ByteUtils.ByteToU16(value);
		}

}
