/*
 * Holds one dive as an ORMLite entity: start and end times, mode, device, site and other columns,
 * plus lazily loaded child collections for files, types and partners. The constructor fills every
 * collection with an empty ArrayList. The setters for files, types and partners copy into that
 * existing list, while setFeatures swaps in the caller's collection. getDiveTime derives the
 * duration from the two stored dates, and getFeature searches the in-memory monitor list by class.
 */
package ch.brivato.android.dummy;

import ch.brivato.cplib.persistence.entity.AbstractMonitor;
import ch.brivato.cplib.persistence.entity.AltitudeType;
import ch.brivato.cplib.persistence.entity.Device;
import ch.brivato.cplib.persistence.entity.DiveFile;
import ch.brivato.cplib.persistence.entity.DiveModeType;
import ch.brivato.cplib.persistence.entity.DivePerson;
import ch.brivato.cplib.persistence.entity.EntityObject;
import ch.brivato.cplib.persistence.entity.Logbook;
import ch.brivato.cplib.persistence.entity.Site;
import ch.brivato.cplib.persistence.entity.Uom;
import ch.brivato.cplib.persistence.entity.VisibilityType;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class Dive extends EntityObject implements Comparable<Dive> {

	/**
	 * Both dates are required and use DataType.DATE_LONG, so each is stored as epoch milliseconds
	 * in a long column; getDiveTime subtracts these same millisecond values.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.DATE_LONG)
	protected Date start;

	@DatabaseField(canBeNull = false, dataType = DataType.DATE_LONG)
	protected Date end;

	@DatabaseField
	protected String timezone;

	@DatabaseField
	protected int intervalTime;

	@DatabaseField(canBeNull = true, foreign = true)
	protected Uom intervalTimeUom;

	@DatabaseField(canBeNull = false, foreign = true)
	protected DiveModeType mode;

	@DatabaseField(canBeNull = false, foreign = true)
	protected Device device;

	@DatabaseField
	protected int number;

	/**
	 * With eager = false, ORMLite loads these child rows only when the collection is accessed, not
	 * when the dive is queried.
	 */
	@ForeignCollectionField(eager = false)
	protected Collection<DiveFile> files;

	@ForeignCollectionField(eager = false)
	protected Collection<DiveDiveType> types;

	@DatabaseField(canBeNull = true, foreign = true)
	protected Site site;

	@DatabaseField(canBeNull = true, foreign = true)
	protected VisibilityType visibility;

	@DatabaseField(canBeNull = true, foreign = true)
	protected AltitudeType altitudeClass;

	@ForeignCollectionField(eager = false)
	protected Collection<DivePerson> partners;

	/**
	 * Carries no ORMLite annotation, so it is not a column; it lives only in memory and is filled
	 * through setFeatures or addToFeatures.
	 */
	protected Collection<AbstractMonitor> features;

	@DatabaseField
	protected int vote;

	@DatabaseField
	protected String comment;

	@DatabaseField
	protected String weather;

	@DatabaseField(canBeNull = true, foreign = true)
	protected Logbook logbook;

	public Logbook getLogbook() {
		return logbook;
	}

	public void setLogbook(Logbook logbook) {
		this.logbook = logbook;
	}

	public Dive() {
		this(0L);
	}

	/**
	 * Sets the id first, then gives every collection an empty ArrayList, so the getters and add
	 * methods on a new Dive never meet null.
	 */
	public Dive(long id) {
		super();
		setId(id);
		features = new ArrayList<AbstractMonitor>();
		files = new ArrayList<DiveFile>();
		partners = new ArrayList<DivePerson>();
		types = new ArrayList<DiveDiveType>();
	}

	public Collection<DivePerson> getPartners() {
		return partners;
	}

	/**
	 * Clears the current list and re-adds each element through addToPartners, so the field keeps
	 * the same collection object; a null argument throws NullPointerException after the clear has
	 * already run.
	 */
	public void setPartners(Collection<DivePerson> partners) {
		this.partners.clear();
		for (DivePerson divePerson : partners) {
			addToPartners(divePerson);
		}
	}

	public void addToPartners(DivePerson divePerson) {
		this.partners.add(divePerson);
	}

	public Collection<DiveDiveType> getTypes() {
		return types;
	}

	public void setTypes(Collection<DiveDiveType> types) {
		this.types.clear();
		for (DiveDiveType type : types) {
			addToTypes(type);
		}
	}

	public void addToTypes(DiveDiveType type) {
		this.types.add(type);
	}

	public Site getSite() {
		return site;
	}

	/**
	 * Joins the location name and the site name with " - ", so location "Lake" and site "North
	 * Wall" give "Lake - North Wall". Throws NullPointerException when the nullable site, or its
	 * location, is null.
	 */
	public String getSiteString() {
		return getSite().getLocation().getName() + " - " + getSite().getName();
	}

	public void setDiveTime(int time) {

	}

	/**
	 * Returns the first monitor whose runtime class equals featureClass or extends it, in
	 * iteration order; asking for AbstractMonitor.class returns the first element of any non-empty
	 * list. Returns null when nothing matches.
	 */
	public AbstractMonitor getFeature(Class<?> featureClass) {
		for (AbstractMonitor monitor : getFeatures()) {
			if (featureClass.isAssignableFrom(monitor.getClass()))
				return monitor;
		}
		return null;
	}

	public Collection<AbstractMonitor> getFeatures() {
		return features;
	}

	public void setFeatures(Collection<AbstractMonitor> features) {
		this.features = features;
		for (AbstractMonitor monitor : features) {
		}
	}

	public void addToFeatures(AbstractMonitor feature) {
		this.features.add(feature);
	}

	public Collection<DiveFile> getFiles() {
		return files;
	}

	public void setFiles(Collection<DiveFile> files) {
		this.files.clear();
		for (DiveFile diveFile : files) {
			addToFiles(diveFile);
		}
	}

	public void addToFiles(DiveFile diveFile) {
		this.files.add(diveFile);
	}

	public DiveModeType getDiveMode() {
		return mode;
	}

	public void setDiveMode(DiveModeType mode) {
		this.mode = mode;
	}

	public AltitudeType getAltitudeClass() {
		return altitudeClass;
	}

	public void setAltitudeClass(AltitudeType altitudeClass) {
		this.altitudeClass = altitudeClass;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getVote() {
		return vote;
	}

	public void setVote(int vote) {
		this.vote = vote;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	/**
	 * Duration in milliseconds: a start at 10:00:00 and an end at 10:45:00 give 2,700,000. Returns
	 * 0 when either date is null, and a negative value if end precedes start.
	 */
	public long getDiveTime() {
		if (getEnd() != null && getStart() != null)
			return getEnd().getTime() - getStart().getTime();
		return 0L;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	/**
	 * Reads the intervalTime column; its unit lives separately in intervalTimeUom, which may be
	 * null.
	 */
	public int getInterval() {
		return intervalTime;
	}

	public void setInterval(int interval) {
		this.intervalTime = interval;
	}

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	@Override
	public int compareTo(Dive another) {
		return 0;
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

	public VisibilityType getVisibility() {
		return visibility;
	}

	public void setVisibility(VisibilityType visibility) {
		this.visibility = visibility;
	}

	public Uom getIntervalTimeUom() {
		return intervalTimeUom;
	}

	public void setIntervalTimeUom(Uom intervalTimeUom) {
		this.intervalTimeUom = intervalTimeUom;
	}

}
