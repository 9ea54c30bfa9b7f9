package ch.brivato.cplib.divereaders.aladin13;

import ch.brivato.cplib.divereaders.DiveDCReader;
import ch.brivato.cplib.util.ByteUtils;

/**
 * Fixed-offset accessors over a dive header. Binary must be set first, and the furthest read ends
 * at 0x3E, so shorter data makes arraycopy throw.
 */
public class Aladin13Reader extends DiveDCReader {

    /**
     * Get the binary dive size in bytes from the binary data
     *
     * @return The size of the binary dive
     */
    public long getSize() {
        byte[] dst = new byte[4];
        System.arraycopy(binary, 0x04, dst, 0, dst.length);
        // Read unsigned and returned as long, so values above Integer.MAX_VALUE stay positive.
        return ByteUtils.ByteToU32(dst);
    }

    /**
     * Get the start-time of the immersion in half seconds from the binary data
     *
     * @return The Immersion time as half seconds
     */
    public long getImmersion() {
        byte[] dst = new byte[4];
        System.arraycopy(this.binary, 0x08, dst, 0, dst.length);
        return ByteUtils.ByteToU32(dst);
    }

    /**
     * Get the difference to UTC in 15 min intervals from the binary data
     *
     * @return The difference to UTC as signed byte.
     */
    public byte getUTCDifference() {
        byte[] dst = new byte[1];
        System.arraycopy(this.binary, 0x10, dst, 0, dst.length);
        // Kept signed so offsets behind UTC survive; -8 means minus two hours.
        return (byte) dst[0];
    }

    /**
     * Get the repetitive number from the binary data
     *
     * @return The repetitive number.
     */
    public short getRepetitiveNo() {
        byte[] dst = new byte[1];
        System.arraycopy(this.binary, 0x11, dst, 0, dst.length);
        // Read unsigned, so 0xFF yields 255 rather than -1, which is why the return type is short.
        return ByteUtils.ByteToU8(dst[0]);
    }

    /**
     * Get the MB level from the Binary Data
     *
     * @return The MB level.
     */
    public short getMBLevel() {
        byte[] dst = new byte[1];
        System.arraycopy(this.binary, 0x12, dst, 0, dst.length);
        return ByteUtils.ByteToU8(dst[0]);
    }

    /**
     * Get the battery quality from the Binary Data
     *
     * @return The battery quality.
     */
    public short getBatteryQuality() {
        byte[] dst = new byte[1];
        System.arraycopy(this.binary, 0x13, dst, 0, dst.length);
        return ByteUtils.ByteToU8(dst[0]);
    }

    /**
     * Get the warning flags
     *
     * @return The warning flags.
     */
    public int getWarnings() {
        byte[] dst = new byte[2];
        System.arraycopy(this.binary, 0x14, dst, 0, dst.length);
        return ByteUtils.ByteToU16(dst);
    }

    /**
     * Get the maximal depth from the binary data
     *
     * @return The maximal depth in 1/100 m.
     */
    public int getMaxDepth() {
        byte[] dst = new byte[2];
        System.arraycopy(this.binary, 0x16, dst, 0, dst.length);
        // Unsigned in 1/100 m, so the largest value is 65535, which is 655.35 m.
        return ByteUtils.ByteToU16(dst);
    }

    /**
     * Get the diving time from the binary data
     *
     * @return The diving time in minutes.
     */
    public int getDiveTime() {
        byte[] dst = new byte[2];
        System.arraycopy(this.binary, 0x18, dst, 0, dst.length);
        return ByteUtils.ByteToU16(dst);
    }

    /**
     * Get the minimal temperature from the binary data
     *
     * @return The minimal temperature in 1/10 °C.
     */
    public short getMinTemperature() {
        byte[] dst = new byte[2];
        System.arraycopy(this.binary, 0x1A, dst, 0, dst.length);
        // Signed so sub-zero readings survive; -15 means -1.5 °C.
        return ByteUtils.ByteToS16(dst);
    }

    /**
     * Get the air temperature from the binary data
     *
     * @return The air temperature in 1/10 °C.
     */
    public short getAirTemperature() {
        byte[] dst = new byte[2];
        System.arraycopy(this.binary, 0x1C, dst, 0, dst.length);
        return ByteUtils.ByteToS16(dst);
    }

    /**
     * Get the O2 mixture from the binary data
     *
     * @return OxygenContent (set in diving device)
     */
    public int getO2Mixture() {
        byte[] dst = new byte[2];
        System.arraycopy(binary, 0x1E, dst, 0, dst.length);
        return ByteUtils.ByteToU16(dst);
    }

    /**
     * Get the time left to the safety stop
     *
     * @return The time missing for the safety stop
     */
    public short getSafetyStopTimer() {
        byte[] dst = new byte[1];
        System.arraycopy(binary, 0x20, dst, 0, dst.length);
        return ByteUtils.ByteToU8(dst[0]);
    }

    /**
     * Get ascent speed from the binary data
     *
     * @return ascent speed
     */
    public short getAscentSpeed() {
        byte[] dst = new byte[1];
        System.arraycopy(binary, 0x21, dst, 0, dst.length);
        return ByteUtils.ByteToU8(dst[0]);
    }

    /**
     * Get the interval to the last dive from the binary data
     *
     * @return interval in minutes
     */
    public int getInterval() {
        byte[] dst = new byte[2];
        System.arraycopy(binary, 0x22, dst, 0, dst.length);
        return ByteUtils.ByteToU16(dst);
    }

    /**
     * Get the CNS O2 value after the dive from the binary data
     *
     * @return CNS O2 left after the dive
     */
    public int getCnsO2After() {
        byte[] dst = new byte[2];
        System.arraycopy(binary, 0x24, dst, 0, dst.length);
        return ByteUtils.ByteToU16(dst);
    }

    /**
     * Get the altitude class from the binary data
     *
     * @return altitude class
     */
    public int getAltitudeClass() {
        // Read as 16 bits, but the factory maps only classes 0 to 3.
        byte[] dst = new byte[2];
        System.arraycopy(binary, 0x26, dst, 0, dst.length);
        return ByteUtils.ByteToU16(dst);
    }

    /**
     * Get the initial value for the ppO2 limit from the binary data
     *
     * @return PPO2 limit
     */
    public int getPPO2Limit() {
        byte[] dst = new byte[2];
        System.arraycopy(binary, 0x28, dst, 0, dst.length);
        return ByteUtils.ByteToU16(dst);
    }

    /**
     * Get the user changed ppO2 limit from the binary data
     *
     * @return User changed PPO2 limit
     */
    public int getPPO2UserLimit() {
        // The factory stores this user value as the ppO2 limit, not the value from getPPO2Limit.
        byte[] dst = new byte[2];
        System.arraycopy(binary, 0x2A, dst, 0, dst.length);
        return ByteUtils.ByteToU16(dst);
    }

    /**
     * Get the depth limit from the binary data
     *
     * @return Depth limit
     */
    public int getDepthLimit() {
        byte[] dst = new byte[2];
        System.arraycopy(binary, 0x2C, dst, 0, dst.length);
        return ByteUtils.ByteToU16(dst);
    }

    /**
     * Get the dive time limit from the binary data
     *
     * @return Dive time limit
     */
    public int getDiveTimeLimit() {
        byte[] dst = new byte[2];
        System.arraycopy(binary, 0x2E, dst, 0, dst.length);
        return ByteUtils.ByteToU16(dst);
    }

    /**
     * Get the desaturation time before diving from the binary data
     *
     * @return Desaturation time
     */
    public int getDesatBefore() {
        byte[] dst = new byte[2];
        System.arraycopy(binary, 0x30, dst, 0, dst.length);
        return ByteUtils.ByteToU16(dst);
    }

    /**
     * Get the (mountain) no-fly time before diving from the binary data
     *
     * @return (Mountain) no-fly time
     */
    public int getNoFlyBefore() {
        byte[] dst = new byte[2];
        System.arraycopy(binary, 0x32, dst, 0, dst.length);
        return ByteUtils.ByteToU16(dst);
    }

    /**
     * Get the diving settings (bit-feld) from the binary data
     *
     * @return Dive settings bit-feld
     */
    public long getDiveSettings() {
        byte[] dst = new byte[4];
        System.arraycopy(binary, 0x34, dst, 0, dst.length);
        // The factory tests bit 7 for apnea and bit 12 for gauge mode and passes the whole field
        // to the saltwater adjustment. It is returned as long because the 32 bits are unsigned.
        return ByteUtils.ByteToU32(dst);
    }

    /**
     * Get the feature settings (bit-feld) from the binary data
     *
     * @return Feature settings bit-feld
     */
    public long getFeatureSet() {
        byte[] dst = new byte[4];
        System.arraycopy(binary, 0x38, dst, 0, dst.length);
        return ByteUtils.ByteToU32(dst);
    }

    /**
     * Get the temperature for the deco stop from the binary data
     *
     * @return Temperature for deco stop
     */
    public short getDecoTemperature() {
        byte[] dst = new byte[2];
        System.arraycopy(binary, 0x3C, dst, 0, dst.length);
        return ByteUtils.ByteToS16(dst);
    }
}
