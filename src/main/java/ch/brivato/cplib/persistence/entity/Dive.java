/*
 * Holds one dive as an ORMLite entity: start and end times, logbook, site, device, mode, and the
 * monitors and files attached to it. Features and files are attached through addToFeatures and
 * addToFiles, which first point each child back at this dive. getFeature caches lookups by class
 * in featureMap, and each change made through the feature setters clears that cache. Dive length
 * comes from start and end. The shown dive number is shifted by the user's offset, reached through
 * logbook, user and settings.
 */
package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Dive entity.
 */
public class Dive extends EntityObject implements Comparable<Dive> {
    /**
     * Dive end.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.DATE_LONG)
    protected Date end;
    /**
     * Dive profile interval.
     */
    @DatabaseField
    protected int intervalTime;
    /**
     * Dive profile interval unit.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2)
    protected Uom intervalTimeUom;
    /**
     * The logbook this dive is assigned to.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected Logbook logbook;
    /**
     * The dive site.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    protected Site site;
    /**
     * Dive start.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.DATE_LONG)
    protected Date start;
    /**
     * Dive number (before the user's dive number offset is applied).
     */
    @DatabaseField
    protected int number;
    /**
     * Time zone offset.
     */
    @DatabaseField
    protected int timeZoneOffset;
    /**
     * Dive text comment.
     */
    @DatabaseField
    protected String comment;
    
    /**
     * Dive mode.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected DiveModeType mode;
    /**
     * Altitude class.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2)
    protected AltitudeType altitudeClass;
    /**
     * Additional recorded parameters.
     */
    protected Collection<AbstractMonitor> features;
    /**
     * Device used for dive.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected Device device;
    
    /**
     * Maps a requested class to the feature getFeature found for it. It has no database
     * annotation, so it is never stored. Features added straight to getFeatures() do not clear it.
     */
    protected Map<Class<?>, AbstractMonitor> featureMap;
    
    /**
     * Lazily loaded by ORMLite from the DiveFile rows whose dive column refers to this dive.
     */
    @ForeignCollectionField(eager=false)
    protected Collection<DiveFile> files;
    
    /**
     * Delegates so that both constructors start with empty feature, cache and file collections.
     */
    public Dive() {
        this(0);
    }
    
    /**
     * The collections are created here so the add methods work on a dive that was never loaded
     * from the database.
     */
    public Dive(long id) {
        setId(id);
        features = new ArrayList<AbstractMonitor>();
        featureMap = new HashMap<Class<?>, AbstractMonitor>();
        files = new ArrayList<DiveFile>();
    }

    public Logbook getLogbook() {
        return logbook;
    }

    public Site getSite() {
        return site;
    }
    
    /**
     * Yields "location name - site name", or an empty string when there is no site. A site without
     * a location makes this throw.
     */
    public String getSiteString() {
        return getSite() != null ? getSite().getLocation().getName() + " - " + getSite().getName() : "";
    }
    
    /**
     * Matches features whose runtime class is clazz or a subclass of it. On a cache miss the whole
     * list is scanned and every match is stored, so with several matches the last one in iteration
     * order wins. With no match, null is returned and the list is scanned again on every later
     * call.
     */
    public AbstractMonitor getFeature(Class<?> clazz) {
        if (featureMap.get(clazz) == null) {
            // cache access to feature for easier list handling
            for (AbstractMonitor feature : getFeatures()) {
                if (clazz.isAssignableFrom(feature.getClass())) {
                    featureMap.put(clazz, feature);
                }
            }
        }
        return featureMap.get(clazz);
    }

    public Collection<AbstractMonitor> getFeatures() {
        return features;
    }

    /**
     * Uses the given collection itself as the feature list and points each feature at this dive.
     * It then clears the cache, because earlier lookups may name features that are gone.
     */
    public void setFeatures(Collection<AbstractMonitor> features) {
        this.features = features;
        for (AbstractMonitor feature : features) {
            feature.setDive(this);
        }
        // clear the feature map cache
        featureMap.clear();
    }
    
    /**
     * The cache is cleared because the new feature, as the last element, can become the match for
     * a class already looked up.
     */
    public void addToFeatures(AbstractMonitor feature) {
        feature.setDive(this);
        features.add(feature);
        
        // clear the feature map cache
        featureMap.clear();
    }

    public Collection<DiveFile> getFiles() {
        return files;
    }

    /**
     * Unlike setFeatures, this keeps this dive's own collection and refills it through addToFiles,
     * so every file gets its dive back-reference.
     */
    public void setFiles(Collection<DiveFile> files) {
        this.files.clear();
        for (DiveFile file : files) {
            this.addToFiles(file);
        }
    }
    
    public void addToFiles(DiveFile file) {
        file.setDive(this);
        files.add(file);
    }

    public DiveModeType getDiveMode() {
        return mode;
    }

    public void setDiveMode(DiveModeType diveMode) {
        this.mode = diveMode;
    }

    public AltitudeType getAltitudeClass() {
        return altitudeClass;
    }

    public void setAltitudeClass(AltitudeType altitudeClass) {
        this.altitudeClass = altitudeClass;
    }

    /**
     * An offset below 1 leaves the stored number as it is. Otherwise offset minus one is added:
     * number 3 with offset 10 gives 12. Logbook, its user and their settings must all be set.
     */
    public int getNumber() {
        return logbook.getUser().getSettings().getDiveNumberOffset() < 1 ?
               number : (number + logbook.getUser().getSettings().getDiveNumberOffset() - 1);
    }

    public void setNumber(int number) {
        this.number = number;
    }
    
    /**
     * Get time zone.
     * @return Dive time zone offset.
     */
    public int getTimeZoneOffset() {
        return this.timeZoneOffset;
    }

    /**
     * Set time zone.
     * @param offsetMinutes Time zone offset.
     */
    public void setTimeZone(int offsetMinutes) {
        this.timeZoneOffset = offsetMinutes;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDiveTime(int diveTime) {
    }
    
    /**
     * Length in milliseconds, computed as end minus start. It is 0 when either time is missing and
     * negative when end lies before start.
     */
    public long getDiveTime() {
        return (getEnd() != null && getStart() != null) ? getEnd().getTime() - getStart().getTime() : 0;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setLogbook(Logbook logbook) {
        this.logbook = logbook;
    }

    /**
     * The unit of this value is held separately in intervalTimeUom.
     */
    public int getInterval() {
        return intervalTime;
    }

    public void setInterval(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public Uom getIntervalTimeUom() {
        return intervalTimeUom;
    }

    public void setIntervalTimeUom(Uom intervalTimeUom) {
        this.intervalTimeUom = intervalTimeUom;
    }
    
    @Override
    public int compareTo(Dive another) {
        return 0;
    }
}
