package ch.brivato.cplib.divereaders;

import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.util.ByteUtils;

/**
 * Base for readers of a dive's raw binary. The offset getters read from the binary field, so
 * setBinary must be called before any of them.
 */
public abstract class DiveDCReader {
    protected Dive myDive = null;
    protected byte[] binary = null;
    protected DiveProfileReader profileReader = null;

    public DiveProfileReader getProfileReader() {
        return this.profileReader;
    }

    /***************************************************************************
     * Returns the instance's Dive.
     * 
     * @return {@link Dive}
     **************************************************************************/
    public Dive getMyDiveDC() {
        return myDive;
    }

    /***************************************************************************
     * Sets a new instance's Dive.
     * 
     * @param myDive {@link Dive}
     **************************************************************************/
    public void setMyDiveDC(Dive myDive) throws ProfileReaderException {
        // Only stores the reference. Nothing is parsed here, even though the method declares
        // ProfileReaderException.
        this.myDive = myDive;
    }

    /***************************************************************************
     * Gets the binary-data of the dive.
     * 
     * @return <code>byte[]</code>
     **************************************************************************/
    public byte[] getBinary() {
        return binary;
    }

    public void setBinary(byte[] binary) {
        this.binary = binary;
    }

    /***************************************************************************
     * This function resolves the byte at the given offset out of the byte array
     * as a signed byte.
     * 
     * @param offset The offset to search.
     * @return <code>byte</code>
     **************************************************************************/
    public byte getS8(short offset) {
        // Every offset getter throws IndexOutOfBoundsException when offset is negative or offset
        // plus the read width passes the array end. It throws NullPointerException while binary is
        // null. Because offset is a short, nothing past index 32767 can be read.
        byte[] bRet = new byte[1];
        System.arraycopy(binary, offset, bRet, 0, 1);

        return bRet[0];
    }

    /***************************************************************************
     * This function resolves 8Bit at the given offset out of the byte array as
     * an unsigned value.
     * 
     * @param offset The offset to search.
     * @return <code>short</code>
     **************************************************************************/
    public short getU8(short offset) {
        // Returned as a short so that values from 128 to 255 can be represented.
        byte[] bRet = new byte[1];
        System.arraycopy(binary, offset, bRet, 0, 1);

        return ByteUtils.ByteToU8(bRet[0]);
    }

    /***************************************************************************
     * This function resolves 16Bit at the given offset out of the byte array as
     * an <code>UNSIGNED</code> value.
     * 
     * @param offset The offset to search.
     * @return <code>int</code>
     **************************************************************************/
    public int getU16(short offset) {
        // Returned as an int because 0 to 65535 does not fit in a short. The byte order is
        // whatever ByteUtils applies.
        byte[] bRet = new byte[2];
        System.arraycopy(binary, offset, bRet, 0, 2);

        return ByteUtils.ByteToU16(bRet);
    }

    /***************************************************************************
     * This function resolves 16Bit at the given offset out of the byte array as
     * a <code>SIGNED</code> short value.
     * 
     * @param offset The offset to search.
     * @return <code>short</code>
     **************************************************************************/
    public short getS16(short offset) {
        byte[] bRet = new byte[2];
        System.arraycopy(binary, offset, bRet, 0, 2);

        return ByteUtils.ByteToS16(bRet);
    }

    /***************************************************************************
     * This function resolves 32Bit at the given offset out of the byte array as
     * an unsigned value.
     *
     * @param offset The offset to search.
     * @return <code>long</code>
     **************************************************************************/
    public long getU32(short offset) {
        // Returned as a long because the unsigned range up to 4294967295 does not fit in an int.
        byte[] bRet = new byte[4];
        System.arraycopy(binary, offset, bRet, 0, 4);

        return ByteUtils.ByteToU32(bRet);
    }

    // Factory; no reader is created, always returns null
    public static DiveDCReader createDiveReader(Dive myDive)
            throws ProfileReaderException {
        DiveDCReader myReader = null;

        return myReader;
    }
}
