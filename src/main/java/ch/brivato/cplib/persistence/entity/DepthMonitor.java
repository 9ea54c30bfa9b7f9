/*
 * Records depth data for one dive: maximum and average depth, each with its own Uom, plus a
 * collection of timed DepthTrendParam samples. Every sample added through this class gets its
 * owner set to this monitor.
 */
package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;

public class DepthMonitor extends AbstractMonitor {
	/**
	 * With eager set to false, ORMLite puts its own lazy collection in this field when loading a
	 * monitor; the ArrayList is only used for monitors built in code.
	 */
	@ForeignCollectionField(eager = false)
    protected Collection<DepthTrendParam> depthTrend = new ArrayList<DepthTrendParam>();

    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    protected Uom maxDepthUom;
    
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    protected Uom avgDepthUom;

    @DatabaseField
    protected double maxDepth;
    
    @DatabaseField
    protected double avgDepth;

	public double getAvgDepth() {
		return avgDepth;
	}

	public void setAvgDepth(double avgDepth) {
		this.avgDepth = avgDepth;
	}

	public Uom getAvgDepthUom() {
		return avgDepthUom;
	}

	public void setAvgDepthUom(Uom avgUom) {
		this.avgDepthUom = avgUom;
	}

	public double getMaxDepth() {
		return maxDepth;
	}

	public void setMaxDepth(double maxDepth) {
		this.maxDepth = maxDepth;
	}

	public Uom getMaxDepthUom() {
		return maxDepthUom;
	}

	public void setMaxDepthUom(Uom maxUom) {
		this.maxDepthUom = maxUom;
	}
	
	/**
	 * Sets the owner first so the sample's required owner column is filled before it is stored.
	 */
	public void addToDepthTrend(final DepthTrendParam dtp) {
        dtp.setOwner(this);
        depthTrend.add(dtp);
    }

    public Collection<DepthTrendParam> getDepthTrend() {
        return depthTrend;
    }

    /**
     * Appends each element to the current collection instead of replacing it, so calling it twice
     * with the same samples adds them twice; a null argument throws NullPointerException.
     */
    public void setDepthTrend(Collection<DepthTrendParam> depthTrend) {
        for (DepthTrendParam dtp : depthTrend) {
            addToDepthTrend(dtp);
        }
    }
}
