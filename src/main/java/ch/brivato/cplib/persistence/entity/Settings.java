package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * Default settings used for new dives or for layout in general.
 */
public class Settings extends EntityObject {
    /**
     * Default base unit for depth parameter.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    protected Uom depthUom;
    /**
     * Default base unit for pressure parameter.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    protected Uom pressureUom;
    /**
     * Default base unit for temperature parameter.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    protected Uom temperatureUom;
    /**
     * Default base unit for volume parameter.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    protected Uom volumeUom;
    /**
     * Default base unit for weight parameter.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    protected Uom weightUom;
    /**
     * Default base unit for height parameter.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    protected Uom heightUom;
    /**
     * Flag that defines if current settings to data display is metric.
     */
    @DatabaseField
    protected boolean isMetric;
    /**
     * Offset added to the dive numbers to offset the first dive.
     */
    @DatabaseField
    protected int diveNumberOffset;
    /**
     * Preferred time delay between two consecutive bluetooth messages (packets).
     */
    @DatabaseField
    protected int bleWritePacketDelay;
    /**
     * Maximum time delay between two consecutive bluetooth messages (packets).
     */
    @DatabaseField
    protected int bleWritePacketDelayMax;
    /**
     * Reference to the recently selected dive (id).
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    protected Dive recentDive;
    /**
     * Reference to the recently selected logbook (id).
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    protected Logbook recentLogbook;
    
    /**
     * Each unit may be null, meaning no default is set. Each one is loaded together with the
     * settings row.
     */
    public Uom getDepthUom() {
        return depthUom;
    }
    public void setDepthUom(Uom depthUom) {
        this.depthUom = depthUom;
    }
    public Uom getPressureUom() {
        return pressureUom;
    }
    public void setPressureUom(Uom pressureUom) {
        this.pressureUom = pressureUom;
    }
    public Uom getTemperatureUom() {
        return temperatureUom;
    }
    public void setTemperatureUom(Uom temperatureUom) {
        this.temperatureUom = temperatureUom;
    }
    public Uom getVolumeUom() {
        return volumeUom;
    }
    public void setVolumeUom(Uom volumeUom) {
        this.volumeUom = volumeUom;
    }
    public Uom getWeightUom() {
        return weightUom;
    }
    public void setWeightUom(Uom weightUom) {
        this.weightUom = weightUom;
    }
    public Uom getHeightUom() {
        return heightUom;
    }
    public void setHeightUom(Uom heightUom) {
        this.heightUom = heightUom;
    }
    /**
     * This flag is stored separately from the unit fields. Setting it changes none of them.
     */
    public boolean isMetric() {
        return isMetric;
    }
    public void setMetric(boolean isMetric) {
        this.isMetric = isMetric;
    }
    /**
     * Below 1 it leaves dive numbers unchanged. Otherwise it is the number shown for stored dive
     * 1, as applied in Dive.getNumber.
     */
    public int getDiveNumberOffset() {
        return diveNumberOffset;
    }
    public void setDiveNumberOffset(int diveNumberOffset) {
        this.diveNumberOffset = diveNumberOffset;
    }
    /**
     * The preferred delay. Nothing here checks it against the maximum below.
     */
    public int getBleWritePacketDelay() {
        return bleWritePacketDelay;
    }
    public void setBleWritePacketDelay(int bleWritePacketDelay) {
        this.bleWritePacketDelay = bleWritePacketDelay;
    }
    /**
     * Stored separately from the preferred delay. No ordering between the two is enforced.
     */
    public int getBleWritePacketDelayMax() {
        return bleWritePacketDelayMax;
    }
    public void setBleWritePacketDelayMax(int bleWritePacketDelayMax) {
        this.bleWritePacketDelayMax = bleWritePacketDelayMax;
    }
}
