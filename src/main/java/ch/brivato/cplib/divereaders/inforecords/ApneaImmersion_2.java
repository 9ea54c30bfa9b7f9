/*
 * Mutable holder for the results of an apnea dive, with getResultAsString turning maximum depth
 * and dive time into one line of text.
 */
package ch.brivato.cplib.divereaders.inforecords;

/**
 * Data about apnea dive results<br>
 */

public class ApneaImmersion_2 {

    /**
     * Every field starts at zero, and getResultAsString treats zero as "not recorded".
     */
    short minSkinTemp = 0;
    int minTemp = 0;
    long dateTime = 0;
    int maxDepth = 0;
    long diveTime = 0;

			/* getter */

    public short getMinSkinTemp() {
        return minSkinTemp;
    }

    /* setter */
    public void setMinSkinTemp(short minSkinTemp) {
        this.minSkinTemp = minSkinTemp;
    }

    public int getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(int minTemp) {
        this.minTemp = minTemp;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public int getMaxDepth() {
        return maxDepth;
    }

    public void setMaxDepth(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    public long getDiveTime() {
        return diveTime;
    }

    public void setDiveTime(long diveTime) {
        this.diveTime = diveTime;
    }

    /**
     * Each part is skipped when its value is zero. For example, depth 1250 with time 95 gives
     * "1250cm, 95s" followed by CR LF. Depth alone gives "1250cm, " with the trailing comma and
     * space. Time alone gives "95s" with CR LF. Both zero give the empty string.
     */
    public String getResultAsString() {
        String res = "";

        if (maxDepth != 0)
            res = maxDepth + "cm, ";

        if (diveTime != 0)
            res = res + diveTime + "s" + "\r\n";

        return res;
    }

}
