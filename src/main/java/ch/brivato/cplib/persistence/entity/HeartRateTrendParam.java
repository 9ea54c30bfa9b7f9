/*
 * One timed heart-rate sample tied to the HeartRateMonitor that owns it. Its time, value and unit
 * are fields of the TrendParam base.
 */
package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Heart rate trend parameters.
 */
public class HeartRateTrendParam extends TrendParam {
    /**
     * Owner object.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    protected HeartRateMonitor owner;
    
    /**
     * Neither constructor sets owner, so addToHeartRateTrend or setOwner must do it before the row
     * is stored.
     */
    public HeartRateTrendParam() {
        
    }
    
    public HeartRateTrendParam(Date dateTime, double value, Uom uom) {
        this.dateTime = dateTime;
        this.value = value;
        this.uom = uom;
    }
    
    public HeartRateMonitor getOwner() {
        return owner;
    }

    public void setOwner(HeartRateMonitor owner) {
        this.owner = owner;
    }
}
