/*
 * Converts between Java primitive values and byte arrays in fixed byte orders, and unpacks narrow
 * signed bit fields into Java's signed types. Byte order differs between methods: the S16/U16/U32
 * array writers and the ByteToS16, ByteToU16 and ByteToU32 readers put the low byte first, while
 * the DB, intToByteArray, shortToByteArray, BytesToU16 and long/double conversions put the high
 * byte first, so an encoder and its decoder must come from the same group. The narrow signed
 * decoders move the field's sign bit to the top of the type, then add a constant that completes
 * the sign extension. All methods are static and keep no state.
 */
package ch.brivato.cplib.util;

public class ByteUtils {

    /**
     * Writes each short as two bytes with the low byte first, so {0x1234} becomes {0x34, 0x12};
     * ByteToS16 reads one such pair back.
     */
    public static byte[] S16toBytes(short s16[]) {
        byte[] b = new byte[s16.length * 2];
        for (int i = 0; i < s16.length; i++) {
            b[(i * 2) + 1] = (byte) (s16[i] >>> 8);
            b[(i * 2)] = (byte) (s16[i] & 0xFF);
        }
        return b;
    }

    /**
     * Same layout as S16toBytes; only the low 16 bits of each int survive, so 0x12345 is written
     * as {0x45, 0x23}.
     */
    public static byte[] U16toBytes(int u16[]) {
        byte[] b = new byte[u16.length * 2];
        for (int i = 0; i < u16.length; i++) {
            b[(i * 2) + 1] = (byte) (u16[i] >>> 8);
            b[(i * 2)] = (byte) (u16[i] & 0xFF);
        }
        return b;
    }

    /**
     * Writes each value as four bytes, least significant first; bits above 32 are dropped and the
     * output is four times the input length.
     */
    public static byte[] U32toByte(long[] u32) {
        byte[] b = new byte[u32.length * 4];
        for (int i = 0; i < u32.length; i++) {
            b[(i * 4) + 3] = (byte) (u32[i] >>> 24);
            b[(i * 4) + 2] = (byte) ((u32[i] >>> 16) & 0xFFL);
            b[(i * 4) + 1] = (byte) ((u32[i] >>> 8) & 0xFFL);
            b[(i * 4)] = (byte) (u32[i] & 0xFFL);
        }
        return b;
    }

    /**
     * Reads bytes 0 to 3 as an unsigned little-endian value in 0..4294967295; masking with 0xFFL
     * stops negative bytes from sign-extending, and extra array elements are ignored.
     */
    public static long ByteToU32(byte[] pu8) {
        return ((((pu8[3] & 0xFFL) << 8 | (pu8[2] & 0xFFL)) << 8 | (pu8[1] & 0xFFL))
                << 8 | (pu8[0] & 0xFFL));
    }

    /**
     * Little-endian unsigned read: {0x34, 0x12} gives 0x1234, and {0xFF, 0xFF} gives 65535 rather
     * than -1.
     */
    public static int ByteToU16(byte[] pu8) {
        return ((pu8[1] & 0xff) << 8 | (pu8[0] & 0xff));
    }

    /**
     * Same byte order as ByteToU16, but the final cast to short makes the value signed, so {0xFF,
     * 0xFF} gives -1.
     */
    public static short ByteToS16(byte[] pu8) {
        return ((short) (((short) pu8[1] & (short) 0xff) << 8 | ((short) pu8[0] & (short) 0xff)));
    }

    /**
     * Reads an 11-bit two's complement field stored high byte first: the low 3 bits of pu8[0] are
     * bits 10 to 8, pu8[1] supplies bits 7 to 0, and higher bits of pu8[0] are ignored.
     */
    public static short ByteToS11(byte[] pu8) {
        short s11 = ((short) ((pu8[0] & 0x07) << 8 | ((short) pu8[1] & (short) 0xff)));

        // Keeps bits 9 to 0 and moves sign bit 10 to bit 15, so the short is negative exactly when
        // the field is.
        s11 = (short) ((s11 & (short) 0x03ff) | (short) ((s11 << 5) & (short) 0x8000));

        // Adding 0x7C00 (31744) completes the sign extension: raw 0x7FF becomes 0x83FF (-31745)
        // and then -1, and raw 0x400 becomes -32768 and then -1024.
        return (short) (s11 < 0 ? (short) ((int) 0x7C00 + (int) s11) : s11);
    }

    /**
     * 12-bit variant of ByteToS11 with four bits from pu8[0], sign bit 11 and correction 0x7800,
     * so raw 0xFFF gives -1 and 0x800 gives -2048.
     */
    public static short ByteToS12(byte[] pu8) {
        short s12 = ((short) ((pu8[0] & 0x0F) << 8 | ((short) pu8[1] & (short) 0xff)));

        s12 = (short) ((s12 & (short) 0x07ff) | (short) ((s12 << 4) & (short) 0x8000));

        return (short) (s12 < 0 ? (short) ((int) 0x7800 + (int) s12) : s12);
    }

    /**
     * 10-bit variant with two bits from pu8[0], sign bit 9 and correction 0x7E00, so raw 0x3FF
     * gives -1 and 0x200 gives -512.
     */
    public static short ByteToS10(byte[] pu8) {
        short s10 = ((short) ((pu8[0] & 0x03) << 8 | ((short) pu8[1] & (short) 0xff)));

        s10 = (short) ((s10 & (short) 0x01ff) | (short) ((s10 << 6) & (short) 0x8000));

        return (short) (s10 < 0 ? (short) ((int) 0x7E00 + (int) s10) : s10);
    }

    /**
     * Returns a new two-byte array with the two bytes exchanged; the input is not modified.
     */
    public static byte[] swapEndiannessOfShort(byte[] u16) {
        byte b0;

        byte[] u16s = new byte[2];

        b0 = u16[0];

        u16s[1] = b0;
        u16s[0] = u16[1];

        return u16s;
    }

    /**
     * Writes each int as four bytes, most significant first; the sign-filling shift has no effect
     * because every byte is cut out by the cast or mask.
     */
    public static byte[] intsToBytesForDB(int u32[]) {
        byte[] b = new byte[u32.length * 4];
        for (int i = 0; i < u32.length; i++) {
            b[(i * 4)] = (byte) (u32[i] >> 24);
            b[(i * 4) + 1] = (byte) ((u32[i] >> 16) & 0xFF);
            b[(i * 4) + 2] = (byte) ((u32[i] >> 8) & 0xFF);
            b[(i * 4) + 3] = (byte) (u32[i] & 0xFF);
        }
        return b;
    }

    /**
     * Inverse of intsToBytesForDB; b.length / 4 truncates, so a 7-byte array yields one int and
     * its last three bytes are ignored.
     */
    public static int[] bytesToIntsForDB(byte[] b) {
        int[] u32 = new int[b.length / 4];

        for (int i = 0; i < u32.length; i++) {
            u32[i] = (((b[(i * 4)] & 0xff) << 8 | (b[(i * 4) + 1] & 0xff)) << 8 | (b[(i * 4) + 2] & 0xff))
                    << 8 | (b[(i * 4) + 3] & 0xff);
        }

        return u32;
    }

    /**
     * Keeps the low 16 bits of each int, so 70000 becomes 4464 and 65535 becomes -1.
     */
    public static short[] intsToshorts(int[] u32) {
        int length = u32.length;

        short[] shorts = new short[length];

        for (int i = 0; i < length; i++) {
            shorts[i] = (short) u32[i];
        }

        return shorts;
    }

    /**
     * Widens each byte as unsigned through ByteToU8, so -1 becomes 255.
     */
    public static short[] bytesToshorts(byte[] bytes) {
        int length = bytes.length;

        short[] shorts = new short[length];

        for (int i = 0; i < length; i++) {
            shorts[i] = ByteToU8(bytes[i]);
        }

        return shorts;
    }

    /**
     * Copies only the first byte, which is the low byte in little-endian order.
     */
    public static byte[] bytesU16toU8(byte[] b) {
        byte[] bs = new byte[1];

        for (int i = 0; i < bs.length; i++) {
            bs[i] = b[i];
        }

        return bs;
    }

    /**
     * Widens one byte to a little-endian 16-bit pair by adding a zero high byte.
     */
    public static byte[] bytesU8toU16(byte[] b) {
        byte[] bs = new byte[2];

        bs[0] = b[0];
        bs[1] = 0;

        return bs;
    }

    /**
     * Keeps the first two bytes, the low half of a little-endian 32-bit value.
     */
    public static byte[] bytesU32toU16(byte[] b) {
        byte[] bs = new byte[2];

        for (int i = 0; i < bs.length; i++) {
            bs[i] = b[i];
        }

        return bs;
    }

    public static long bytesTolong(byte[] bytes) {
        // always reads the first 8 bytes, least significant byte first
        int len = 8;

        long value = 0;

        for (int i = len; i > 0; i--) {
            long value_ = bytes[i-1];
            // Widening a byte to long sign-extends it, so a negative byte is brought back into
            // 0..255 before the OR; otherwise -1 would set every higher bit.
            if(value_ < 0)
                value_ = 256 + value_;
            value |= value_ << (8 * (i - 1));
        }

        return value;
    }

    public static double bytesToDouble(byte[] bytes) {
        int len = bytes.length;

        byte[] b = new byte[len];

        for (int j = 0, i = 0; i < len; j++, i++) {
            b[j] = bytes[i];
        }
        long x = 0;
        for (int i = 0, j = 0; i < 64; i = i + 8, j++) {
            long next = (b[j] & (long) 0xFF);
            x |= next << i;
        }
        return Double.longBitsToDouble(x);
    }

    /**
     * Example: 0x42 gives 4 * 10 + 2 = 42; nibbles above 9 are not rejected, so 0x1A gives 20.
     */
    public static short BCDByteToU8(byte value) {
        /*
         * Converts a packed BCD byte (high nibble tens, low nibble units)
         * to its decimal value.
         */

        return ((short) ((((value & 0xFF) >>> 4) * 10) + (value & 0x0F)));
    }

    public static byte ByteToS4(byte value) {
        /*
         * Converts a 4-bit two's complement value to a signed byte: the sign
         * bit is moved to bit 7 and the result is corrected if negative.
         */

        value = (byte) (((value << 4) & 0x80) | (value & 0x07));

        // Adding 0x78 (120) completes the sign extension: 0x0F becomes 0x87 (-121) and then -1,
        // and 0x08 becomes -128 and then -8.
        return (byte) (value < 0 ? (byte) ((byte) 0x78 + value) : value);
    }

    /**
     * 5-bit variant: bit 4 moves to bit 7, bits 3 to 0 are kept and 0x70 corrects, so 0x1F gives
     * -1 and 0x10 gives -16.
     */
    public static byte ByteToS5(byte value) {
        value = (byte) (((value << 3) & 0x80) | (value & 0x0F));

        return (byte) (value < 0 ? (byte) ((byte) 0x70 + value) : value);
    }

    /**
     * 6-bit variant with sign bit 5 and correction 0x60, so 0x3F gives -1 and 0x20 gives -32.
     */
    public static byte ByteToS6(byte value) {
        value = (byte) (((value << 2) & 0x80) | (value & 0x1F));

        return (byte) (value < 0 ? (byte) ((byte) 0x60 + value) : value);
    }

    /**
     * 7-bit variant with sign bit 6 and correction 0x40, so 0x7F gives -1 and 0x40 gives -64.
     */
    public static byte ByteToS7(byte value) {
        value = (byte) (((value << 1) & 0x80) | (value & 0x3F));

        return (byte) (value < 0 ? (byte) ((byte) 0x40 + value) : value);
    }

    public static short ByteToU8(byte value) {
        return ((short) ((short) value & 0xff));
    }

    /**
     * Big-endian pair from separate arguments: high 0x12 and low 0x34 give 0x1234, never negative.
     */
    public static int BytesToU16(byte high, byte low) {
        return ((high & 0xff) << 8 | (low & 0xff));
    }

    /**
     * Narrowing keeps the low 8 bits, so 200 becomes -56; ByteToU8 turns it back into 200.
     */
    public static byte U8toByte(short value) {
        return (byte) value;
    }

    /**
     * Position 0 is the least significant bit.
     */
    public static boolean getBit(byte b, int pos) {
        return ((b >> pos) & 1) == 1;
    }

    /**
     * Big-endian: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
     */
    public static byte[] intToByteArray(int value) {
        byte[] b = new byte[4];

        b[3] = (byte) (value & 0xFF);
        value >>= 8;

        b[2] = (byte) (value & 0xFF);
        value >>= 8;

        b[1] = (byte) (value & 0xFF);
        value >>= 8;

        b[0] = (byte) (value & 0xFF);

        return b;
    }

    public static byte[] shortToByteArray(short value) {
        byte[] b = new byte[2];

        b[1] = (byte) (value & 0xFF);
        value >>= 8;

        b[0] = (byte) (value & 0xFF);

        return b;
    }


    public static byte[] toByteArray(byte value) {
        return new byte[]{
                value
        };
    }

    /**
     * Returns the same array, not a copy, so a change made through either reference is seen
     * through the other.
     */
    public static byte[] toByteArray(byte[] value) {
        return value;
    }

    /**
     * Eight bytes, most significant first, which is the layout toLong reads back.
     */
    public static byte[] toByteArray(long value) {
        return new byte[]{
            (byte) ((value >> 56) & 0xFF),
            (byte) ((value >> 48) & 0xFF),
            (byte) ((value >> 40) & 0xFF),
            (byte) ((value >> 32) & 0xFF),
            (byte) ((value >> 24) & 0xFF),
            (byte) ((value >> 16) & 0xFF),
            (byte) ((value >> 8) & 0xFF),
            (byte) ((value >> 0) & 0xFF),
        };
    }

    /**
     * Null or any length other than 8 gives 0.0, which looks the same as an encoded zero.
     */
    public static double toDouble(byte[] bytes) {
        if (bytes == null || bytes.length != 8) {
            return 0.0;
        }
        return Double.longBitsToDouble(toLong(bytes));
    }

    /**
     * Null or any length other than 8 returns 0.
     */
    public static long toLong(byte[] bytes) {
        if (bytes == null || bytes.length != 8) {
            return 0;
        }
        return (long) (bytes[0] & 0xff) << 56
                | (long) (bytes[1] & 0xff) << 48
                | (long) (bytes[2] & 0xff) << 40
                | (long) (bytes[3] & 0xff) << 32
                | (long) (bytes[4] & 0xff) << 24
                | (long) (bytes[5] & 0xff) << 16
                | (long) (bytes[6] & 0xff) << 8
                | (long) (bytes[7] & 0xff) << 0;
    }

    public static byte[] doubleToByte(double value) {
        return toByteArray(Double.doubleToRawLongBits(value));
    }

    /**
     * Null gives null; each value fills eight big-endian bytes at offset i * 8.
     */
    public static byte[] doubleArrayToByte(double[] value) {
        if (value == null) {
            return null;
        }
        byte[] result = new byte[value.length * 8];
        for (int i = 0; i < value.length; i++) {
            byte[] doubleAsByteArray = doubleToByte(value[i]);
            System.arraycopy(doubleAsByteArray, 0, result, i * 8, 8);
        }
        return result;
    }

    /**
     * Reverses in place and returns the same array, so the caller's array changes too; the middle
     * element of an odd length stays put.
     */
    public static byte[] reverse(byte[] b) {
        byte tmp;
        for (int i = 0; i < b.length / 2; i++) {
            tmp = b[i];
            b[i] = b[b.length - i - 1];
            b[b.length - i - 1] = tmp;
        }
        return b;
    }

    /**
     * Calculate a checksum over the given data and size by summing up the
     * data as little-endian 32bit words and return the 32bit result as
     * big-endian bytes.
     */
    public static byte[] makeCRC(byte[] data, int size) {
        // tempBytes is reused for every word; each branch below writes all four positions, so no
        // byte of an earlier word leaks into a padded last word.
        final byte[] tempBytes = new byte[4];

        int crCrc = 0;

        // size must not exceed data.length; a size of 0 or less skips the loop and yields four
        // zero bytes.
        for (int i = 0; i < size; i = i + 4) {
            if (size > i + 3) {
                /*
                 * Copy current cluster of 4 byte into temp 4 bytes.
                 */
                tempBytes[0] = data[i];
                tempBytes[1] = data[i + 1];
                tempBytes[2] = data[i + 2];
                tempBytes[3] = data[i + 3];
            } else {
                /*
                 * If not mulitple of 4, copy remaining bytes into temp 4 bytes
                 * and add padding bytes (0x00).
                 */
                switch (size - i) {
                    // size - i is 1 to 3 here, because the loop steps by 4 and the full-word
                    // branch takes every remainder of 4 or more.
                    case 3:
                        tempBytes[0] = data[i];
                        tempBytes[1] = data[i + 1];
                        tempBytes[2] = data[i + 2];
                        tempBytes[3] = 0x00;
                        break;
                    case 2:
                        tempBytes[0] = data[i];
                        tempBytes[1] = data[i + 1];
                        tempBytes[2] = 0x00;
                        tempBytes[3] = 0x00;
                        break;
                    case 1:
                        tempBytes[0] = data[i];
                        tempBytes[1] = 0x00;
                        tempBytes[2] = 0x00;
                        tempBytes[3] = 0x00;
                        break;
                }
            }

            /*
            * Add the current word to the checksum.
            */
            crCrc = crCrc + ((int) ByteToU32(tempBytes));
        }

        // Example: data {1,0,0,0,2} with size 5 adds words 1 and 2 to get 3 and returns {0,0,0,3};
        // the int sum wraps on overflow, so the result is the total modulo 2^32.
        return ByteUtils.intToByteArray(crCrc);
    }

}
