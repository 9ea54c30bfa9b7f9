/*
 * Holds average, maximum and minimum heart rate under one shared unit, plus a lazily loaded trend
 * of timed samples, as a monitor that a Dive attaches to itself. Samples join the trend through
 * addToHeartRateTrend, which sets each sample's owner so it is stored against this monitor.
 * setHeartRateTrend appends through that method rather than replacing the collection.
 */
package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Heart rate monitor entity object for heart rate parameters.
 */
public class HeartRateMonitor extends AbstractMonitor {
    /**
     * Average heart rate.
     */
    @DatabaseField
    protected short avgHeartRate;
    /**
     * Maximum heart rate.
     */
    @DatabaseField
    protected short maxHeartRate;
    /**
     * Minimum heart rate.
     */
    @DatabaseField
    protected short minHeartRate;
    /**
     * Heart rate unit.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    protected Uom uom;
    /**
     * Heart rate trend.
     */
    @ForeignCollectionField(eager=false)
    protected Collection<HeartRateTrendParam> heartRateTrend;
    
    /**
     * The trend starts as an empty list so samples can be added before the monitor is stored or
     * loaded.
     */
    public HeartRateMonitor() {
        heartRateTrend = new ArrayList<HeartRateTrendParam>();
    }
    
    public short getAvgHeartRate() {
        return avgHeartRate;
    }
    public void setAvgHeartRate(short avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }
    public short getMaxHeartRate() {
        return maxHeartRate;
    }
    public void setMaxHeartRate(short maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }
    public short getMinHeartRate() {
        return minHeartRate;
    }
    public void setMinHeartRate(short minHeartRate) {
        this.minHeartRate = minHeartRate;
    }
    public Uom getUom() {
        return uom;
    }
    public void setUom(Uom uom) {
        this.uom = uom;
    }
    /**
     * The sample's owner column cannot be null, so the back-reference is set before the sample
     * joins the list.
     */
    public void addToHeartRateTrend(HeartRateTrendParam heartRateTrend) {
        heartRateTrend.setOwner(this);
        this.heartRateTrend.add(heartRateTrend);
    }
    public Collection<HeartRateTrendParam> getHeartRateTrend() {
        return heartRateTrend;
    }
    /**
     * Appends every given sample to the current trend; samples already in it stay.
     */
    public void setHeartRateTrend(Collection<HeartRateTrendParam> heartRateTrend) {
        for (HeartRateTrendParam trend : heartRateTrend) {
            this.addToHeartRateTrend(trend);
        }
    }    
}
