package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Dive site with a GPS location.
 */
public class Site extends EntityObject implements Comparable<Site> {
    /**
     * Site name.
     */
    @DatabaseField
    protected String name;
    /**
     * GPS x.
     */
    @DatabaseField
    protected float gpsX = 0;
    /**
     * GPS y.
     */
    @DatabaseField
    protected float gpsY = 0;
    /**
     * GPS zoom.
     */
    @DatabaseField
    protected short zoom = 0;
    /**
     * Location.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected Location location;
    /**
     * Site comment.
     */
    @DatabaseField
    protected String comment;
    /**
     * Dive site images (file references).
     */
    @ForeignCollectionField(eager=false)
    protected Collection<SiteFile> images;
    
    public Site() {
        images = new ArrayList<SiteFile>();
    }
    
    /**
     * Does not call the default constructor, so it creates the image list itself. lon goes to gpsX
     * and lat to gpsY. Zoom stays 0, below setZoom's range.
     */
    public Site(String name, float lon, float lat) {
        this.name = name;
        this.gpsX = lon;
        this.gpsY = lat;
        images = new ArrayList<SiteFile>();
    }
    
    /**
     * Calls the default constructor first so the image list exists before use.
     */
    public Site(String name) { 
        this();
        this.name = name;
    }
    
    public Collection<SiteFile> getImages() {
        return images;
    }
    
    /**
     * Copies into the existing list instead of keeping the argument, and points each image at this
     * site.
     */
    public void setImages(Collection<SiteFile> images) {
        this.images.clear();
        for (SiteFile image : images) {
            this.addToImages(image);
        }
    }
    
    public void addToImages(SiteFile image) {
        image.setSite(this);
        this.images.add(image);
    }
    
    public short getZoom() {
        return zoom;
    }

    /**
     * Set the zoom factor between 17 (highest) and 2 (lowest).
     * @param zoom Zoom factor.
     * @return Returns true if the value was changed.
     */
    public boolean setZoom(short zoom) {
        // Clamps to the 2 to 17 range: 20 becomes 17 and 0 becomes 2. The change check runs after
        // clamping, so passing 25 when zoom is already 17 returns false.
        if (zoom > 17) {
            zoom = 17;
        }
        if (zoom < 2) {
            zoom = 2;
        }
        boolean change = this.zoom != zoom;
        this.zoom = zoom;
        return change;
    }
    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the gpsX
     */
    public float getGpsX() {
        return gpsX;
    }

    /**
     * @param gpsX
     *            the gpsX to set
     * @return Returns true if the value was changed. 
     */
    public boolean setGpsX(float gpsX) {
        // Exact float comparison: setting NaN always reports a change, even when NaN is already
        // stored.
        boolean change = this.gpsX != gpsX;
        this.gpsX = gpsX;
        return change;
    }

    /**
     * @return the gpsY
     */
    public float getGpsY() {
        return gpsY;
    }

    /**
     * @param gpsY the gpsY to set
     * @return Returns true if the value was changed.
     */
    public boolean setGpsY(float gpsY) {
        boolean change = this.gpsY != gpsY;
        this.gpsY = gpsY;
        return change;
    }

    /**
     * @return the comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * @param comment the comment to set
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * @return the location
     */
    public Location getLocation() {
        return location;
    }

    /**
     * @param location the location to set
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public int compareTo(Site other) {
        // Orders by name with String.compareTo, which is case-sensitive. A null name on either
        // side throws.
        return this.name.compareTo(other.getName()); 
    }
    
    @Override
    public String toString() {
        // Returns the name, which may be null.
        return this.getName();
    }
    
    @Override
    public int hashCode() {
        // images are not part of equals, so they stay out of the hash code too
        return new HashCodeBuilder()
            .append(this.getName())
            .append(this.getComment())
            .append(this.getGpsX())
            .append(this.getGpsY())
            .append(this.getLocation())
            .append(this.getZoom())
            .hashCode();
    }
    @Override
    public boolean equals(final Object obj) {
       // Only the exact same class can match. Images and id are not compared. Floats compare by
       // bit pattern, so NaN equals NaN and 0.0 differs from -0.0.
       if (obj == this) return true;
        if (obj == null) return false;
        if(obj.getClass() != getClass()) {return false;}
        final Site other = (Site)obj;
              return new EqualsBuilder()
            .append(this.getName(), other.getName())
            .append(this.getComment(), other.getComment())
            .append(this.getGpsX(), other.getGpsX())
            .append(this.getGpsY(), other.getGpsY())
            .append(this.getLocation(), other.getLocation())
            .append(this.getZoom(), other.getZoom())
            .isEquals();
    }
}
