/*
 * Holds a debug flag and action and extra key strings, plus helpers that turn byte arrays into hex
 * text for display or Android logcat, and a generator for random test IDs; the methods keep no
 * state.
 */
package ch.brivato.cplib.util;

import android.util.Log;

public class Utils {

    public final static boolean DEBUG = false;

    public final static String ACTION_GATT_CONNECTED = "ch.brivato.android.trak.com.bluetooth.ACTION_GATT_CONNECTED";

    public final static String ACTION_GATT_DISCONNECTED = "ch.brivato.android.trak.com.bluetooth.ACTION_GATT_DISCONNECTED";

    public final static String ACTION_GATT_SERVICES_DISCOVERED = "ch.brivato.android.trak.com.bluetoothACTION_GATT_SERVICES_DISCOVERED";

    public final static String ACTION_DATA_AVAILABLE = "ch.brivato.android.trak.com.bluetooth.ACTION_DATA_AVAILABLE";

    public final static String EXTRA_DATA = "ch.brivato.android.trak.com.bluetooth.EXTRA_DATA";

    public final static String ACTION_DEVICE_DISCOVERED = "ch.brivato.android.trak.com.bluetooth.ACTION_DEVICE_DISCOVERED";

    public final static String ACTION_DATA_WRITE = "ch.brivato.android.trak.com.bluetooth.ACTION_DATA_WRITE";

    /**
     * Integer.toHexString adds no padding and uses lowercase, so a one-digit value comes out as a
     * single character such as "a".
     */
    public static String printOutHex(byte b) {
        return Integer.toHexString((int) ByteUtils.ByteToU8(b));
    }

    /**
     * %X prints a negative byte as its unsigned value, so {0x0A, -1} gives "0A FF " with a
     * trailing space; a null array throws.
     */
    public static String displayByteList(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder(bytes.length);
        for (byte byteChar : bytes) {
            stringBuilder.append(String.format("%02X ", byteChar));
        }

        return stringBuilder.toString();
    }

    /**
     * Builds the same text as displayByteList(byte[]) and logs it at debug level under title with
     * a "test " prefix.
     */
    public static void displayByteList(String title, byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder(bytes.length);
        for (byte byteChar : bytes) {
            stringBuilder.append(String.format("%02X ", byteChar));
        }
        Log.d(title, "test " + stringBuilder.toString());
    }

    /**
     * Writes one debug log line per byte, in unpadded lowercase hex.
     */
    public static void showHexInfo(String tag, byte[] bytes) {
        for (byte b : bytes) Log.d(tag, "byte: 0x" + Integer.toHexString((int) ByteUtils.ByteToU8(b)));
    }

    /**
     * Math.random() stays below 1, so the added part is 0 to 111111111 and the result lies between
     * 1000000000 and 1111111111, within int range.
     */
    public static int createRandomTestDeviceID() {
        return 1000000000 + (int) (Math.random() * 111111112);
    }
}
