/*
 * Mutable holder for the speeds and heart rates of an apnea dive. Each value is a short that
 * starts at zero and is set and read through plain accessors with no range checks.
 */
package ch.brivato.cplib.divereaders.inforecords;

/**
 * Data about apnea dive main settings<br>
 */

public class ApneaImmersion_1 {

    /**
     * The fields are package-private, so classes in this package can change them without going
     * through the setters.
     */
    short descentSpeed = 0;
    short ascentSpeed = 0;
    short maxHR = 0;
    short minHR = 0;
    short avgHR = 0;

			/* getter */

    public short getDescentSpeed() {
        return descentSpeed;
    }

    /* setter */
    public void setDescentSpeed(short descentSpeed) {
        this.descentSpeed = descentSpeed;
    }

    public short getAscentSpeed() {
        return ascentSpeed;
    }

    public void setAscentSpeed(short ascentSpeed) {
        this.ascentSpeed = ascentSpeed;
    }

    public short getMaxHR() {
        return maxHR;
    }

    public void setMaxHR(short maxHR) {
        this.maxHR = maxHR;
    }

    public short getMinHR() {
        return minHR;
    }

    public void setMinHR(short minHR) {
        this.minHR = minHR;
    }

    public short getAvgHR() {
        return avgHR;
    }

    public void setAvgHR(short avgHR) {
        this.avgHR = avgHR;
    }

}
