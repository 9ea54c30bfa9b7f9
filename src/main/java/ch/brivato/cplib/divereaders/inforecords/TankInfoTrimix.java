/*
 * Mutable record of one tank: its gas mix including helium, start and end pressure, upper and
 * lower ppO2 limits, and a pairing address. Values are stored exactly as set, with no range checks
 * and no unit conversion. The comments beside the fields give the width each value has in the
 * source data.
 */
package ch.brivato.cplib.divereaders.inforecords;

/**
 * Tank info including helium settings<br>
 */

public class TankInfoTrimix {

    /**
     * U8 values are held in a short and U16 values in an int, so the full unsigned range fits
     * without turning negative. All fields are package-private.
     */
    short size = 0; // U8
    short typeID = 0;
    int o2Mixture = 0; // U16
    int heMixture = 0; // U16
    int tankStartPressure = 0; // U16
    int tankEndPressure = 0; // U16
    int ppO2MaxLimit = 0; // U16
    int ppO2MinLimit = 0; // U16
    int pairingAddress = 0; // U16

			/* getter */

    public short getSize() {
        return size;
    }

    public void setSize(short size) {
        this.size = size;
    }

    public short getTypeID() {
        return typeID;
    }

    public void setTypeID(short typeID) {
        this.typeID = typeID;
    }

    public int getO2Mixture() {
        return o2Mixture;
    }

    public void setO2Mixture(int o2Mixture) {
        this.o2Mixture = o2Mixture;
    }

    public int getHeMixture() {
        return heMixture;
    }

    public void setHeMixture(int heMixture) {
        this.heMixture = heMixture;
    }

    public int getTankStartPressure() {
        return tankStartPressure;
    }

    public void setTankStartPressure(int tankStartPressure) {
        this.tankStartPressure = tankStartPressure;
    }

    public int getTankEndPressure() {
        return tankEndPressure;
    }

    public void setTankEndPressure(int tankEndPressure) {
        this.tankEndPressure = tankEndPressure;
    }

    public int getPpO2MaxLimit() {
        return ppO2MaxLimit;
    }

    public void setPpO2MaxLimit(int ppO2MaxLimit) {
        this.ppO2MaxLimit = ppO2MaxLimit;
    }

    public int getPpO2MinLimit() {
        return ppO2MinLimit;
    }

    public void setPpO2MinLimit(int ppO2MinLimit) {
        this.ppO2MinLimit = ppO2MinLimit;
    }

    public int getPairingAddress() {
        return pairingAddress;
    }

    public void setPairingAddress(int pairingAddress) {
        this.pairingAddress = pairingAddress;
    }

}
