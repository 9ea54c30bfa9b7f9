/*
 * Adds one byte array, dcData, to CustomDive; the setter keeps the caller's array reference and
 * makes no copy.
 */
package ch.brivato.cplib.persistence.entities;

public class LoggedDive extends CustomDive {

    private byte[] dcData;

    public LoggedDive() {
        super();
    }

    public byte[] getDcData() {
        return dcData;
    }

    public void setDcData(byte[] dcData) {
        this.dcData = dcData;
    }
}
