/*
 * One depth sample: time, value and Uom fields from TrendParam, plus a required link to the
 * DepthMonitor it belongs to.
 */
package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class DepthTrendParam extends TrendParam {

    @DatabaseField(canBeNull = false, foreign=true,foreignAutoRefresh = false)
    protected DepthMonitor owner;

    public DepthTrendParam() { }

    /**
     * Leaves owner null; DepthMonitor.addToDepthTrend sets it, and the owner column cannot be null
     * when stored.
     */
    public DepthTrendParam(final Date dateTime, final double value, final Uom uom) {
        this.dateTime = dateTime;
        this.value = value;
        this.uom = uom;
    }

    public DepthMonitor getOwner() {
        return owner;
    }

    public void setOwner(final DepthMonitor owner) {
        this.owner = owner;
    }
}
