/*
 * Reads fixed-offset fields from the header of an Aladin 2.0 dive record held in the inherited
 * binary array, which the factory sets through setBinary before calling any getter. Each getter
 * copies the field's bytes and converts them with ByteUtils. The UTC difference and the four
 * temperature fields are signed; the other fields are unsigned. The fields end at offset 70, so
 * for a shorter array, System.arraycopy throws IndexOutOfBoundsException in the getters whose
 * field runs past the end. Scaling into units is left to callers such as the factory.
 */
package ch.brivato.cplib.divereaders.aladin20;

import ch.brivato.cplib.divereaders.DiveDCReader;
import ch.brivato.cplib.util.ByteUtils;

public class Aladin20Reader extends DiveDCReader {

    /**
     * Constructor
     */
    public Aladin20Reader() {
        super();
    }

    /**
     * 
     * @return long
     */
    public long getSize() {
        // Reads four bytes at offset 4, returned as a long so the full unsigned 32-bit range fits.
        byte[]bytes = new byte[4];
        System.arraycopy(binary, 4, bytes, 0, 4);
        return ByteUtils.ByteToU32(bytes);
    }

    /**
     * 
     * @return long
     */
    public long getImmersion() {
        // The immersion time at offset 8, which the factory treats as a count of half-seconds.
        byte[]bytes = new byte[4];
        System.arraycopy(binary, 8, bytes, 0, 4);
        return ByteUtils.ByteToU32(bytes);
    }

    /**
     * 
     * @return byte
     */
    public byte getUTCDifference() {
        // Returned as the raw signed byte rather than through ByteToU8, so negative offsets stay
        // negative; the factory multiplies the value by 15 to get minutes.
        byte[]bytes = new byte[1];
        System.arraycopy(binary, 16, bytes, 0, 1);
        return bytes[0];
    }

    /**
     * 
     * @return short
     */
    public short getRepetitiveNo() {
        // Single-byte fields go through ByteToU8 and are returned as short, which has room for the
        // whole unsigned byte range.
        byte[]bytes = new byte[1];
        System.arraycopy(binary, 17, bytes, 0, 1);
        return ByteUtils.ByteToU8(bytes[0]);
    }

    /**
     * 
     * @return short
     */
    public short getMBLevel() {
        byte[]bytes = new byte[1];
        System.arraycopy(binary, 18, bytes, 0, 1);
        return ByteUtils.ByteToU8(bytes[0]);
    }

    /**
     * 
     * @return short
     */
    public short getFinalMBLevel() {
        byte[]bytes = new byte[1];
        System.arraycopy(binary, 19, bytes, 0, 1);
        return ByteUtils.ByteToU8(bytes[0]);
    }

    /**
     * 
     * @return short
     */
    public short getBatteryQuality() {
        byte[]bytes = new byte[1];
        // The battery byte at offset 37 sits between the O2 mixtures and the safety stop timer,
        // not beside the other single-byte counters.
        System.arraycopy(binary, 37, bytes, 0, 1);
        return ByteUtils.ByteToU8(bytes[0]);
    }

    /**
     * 
     * @return int
     */
    public int getWarnings() {
        // The two-byte fields from offset 20 onward are read as unsigned 16-bit values and
        // returned as int.
        byte[]bytes = new byte[2];
        System.arraycopy(binary, 20, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    /**
     * 
     * @return int
     */
    public int getMaxDepth() {
        // Depth is in hundredths, and the factory divides it by 100.
        byte[]bytes = new byte[2];
        System.arraycopy(binary, 22, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    /**
     * 
     * @return int
     */
    public int getAvgDepth() {
        byte[]bytes = new byte[2];
        System.arraycopy(binary, 24, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    /**
     * 
     * @return int
     */
    public int getDiveTime() {
        // Dive time is in minutes, and the factory scales it by 120 to get half-seconds.
        byte[]bytes = new byte[2];
        System.arraycopy(binary, 26, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    /**
     * 
     * @return short
     */
    public short getMaxTemperature() {
        // Temperatures are signed, so values below zero survive; the factory divides them by 10.
        byte[]bytes = new byte[2];
        System.arraycopy(binary, 28, bytes, 0, 2);
        return ByteUtils.ByteToS16(bytes);
    }

    /**
     * 
     * @return short
     */
    public short getMinTemperature() {
        byte[]bytes = new byte[2];
        System.arraycopy(binary, 30, bytes, 0, 2);
        return ByteUtils.ByteToS16(bytes);
    }

    /**
     * 
     * @return short
     */
    public short getAirTemperature() {
        byte[]bytes = new byte[2];
        System.arraycopy(binary, 32, bytes, 0, 2);
        return ByteUtils.ByteToS16(bytes);
    }

    /**
     * 
     * @return int
     */
    public int getO2Mixture() {
        // Reads only the single byte at offset 34; offsets 35 and 36 hold the second and third
        // mixtures.
        byte[]bytes = new byte[2];
        System.arraycopy(binary, 34, bytes, 0, 1);
        return ByteUtils.ByteToU8(bytes[0]);
    }

    public int getO2Mixture2() {
        byte[]bytes = new byte[1];
        System.arraycopy(binary, 35, bytes, 0, 1);
        return ByteUtils.ByteToU8(bytes[0]);
    }
    public int getO2Mixture3() {
        byte[]bytes = new byte[1];
        System.arraycopy(binary, 36, bytes, 0, 1);
        return ByteUtils.ByteToU8(bytes[0]);
    }
    
    /**
     * 
     * @return short
     */
    public short getSafetyStopTimer() {
        byte[]bytes = new byte[1];
        System.arraycopy(binary, 38, bytes, 0, 1);
        return ByteUtils.ByteToU8(bytes[0]);
    }

    /**
     * 
     * @return short
     */
    public short getAscentSpeed() {
        byte[]bytes = new byte[1];
        System.arraycopy(binary, 39, bytes, 0, 1);
        return ByteUtils.ByteToU8(bytes[0]);
    }
    
    /**
     * 
     * @return int
     */
    public int getInterval() {
        byte[]bytes = new byte[2];
        System.arraycopy(binary, 40, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }
    
    /**
     * 
     * @return int
     */
    public int getCnsO2After() {
        byte[]bytes = new byte[2];
        System.arraycopy(binary, 42, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }
    
    /**
     * 
     * @return int
     */
    public int getAltitudeClass() {
        // Read as 16 bits; the factory maps 0 to 3 onto altitude types and treats any other value
        // as low.
        byte[]bytes = new byte[2];
        System.arraycopy(binary, 44, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }
    
    /**
     * 
     * @return int
     */
    public int getPPO2UserLimit() {
        byte[]bytes = new byte[2];
        System.arraycopy(binary, 46, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }
    
    /**
     * The second and third limits follow the first at 2-byte spacing.
     */
    public int getPPO2UserLimit2() {
        byte[]bytes = new byte[2];
        System.arraycopy(binary, 48, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }
    
    public int getPPO2UserLimit3() {
        byte[]bytes = new byte[2];
        System.arraycopy(binary, 50, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }
    
    public int getDepthLimit() {
        byte[]bytes = new byte[2];
        System.arraycopy(binary, 52, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }
    
    /**
     * 
     * @return int
     */
    public int getDiveTimeLimit() {
        byte[]bytes = new byte[2];
        System.arraycopy(binary, 54, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }
    
    /**
     * 
     * @return int
     */
    public int getDesatBefore() {
        byte[]bytes = new byte[2];
        System.arraycopy(binary, 56, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }
    
    /**
     * 
     * @return int
     */
    public int getNoFlyBefore() {
        byte[]bytes = new byte[2];
        System.arraycopy(binary, 58, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }
    
    /**
     * 
     * @return long
     */
    public long getDiveSettings() {
        // A bit-flag word; the factory tests its apnea and gauge bits and passes it on for the
        // salt-water depth adjustment.
        byte[]bytes = new byte[4];
        System.arraycopy(binary, 60, bytes, 0, 4);
        return ByteUtils.ByteToU32(bytes);
    }
    
    /**
     * 
     * @return long
     */
    public long getFeatureSet() {
        byte[]bytes = new byte[4];
        System.arraycopy(binary, 64, bytes, 0, 4);
        return ByteUtils.ByteToU32(bytes);
    }

    /**
     * 
     * @return short
     */
    public short getDecoTemperature() {
        // The last header field, occupying offsets 68 and 69.
        byte[]bytes = new byte[2];
        System.arraycopy(binary, 68, bytes, 0, 2);
        return ByteUtils.ByteToS16(bytes);
    }
}
