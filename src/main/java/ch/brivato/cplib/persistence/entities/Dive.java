package ch.brivato.cplib.persistence.entities;

/**
 * Base of the legacy dive objects read from a dive computer or file. Holds the timezone id the
 * dive's times are shown in; ordered by id.
 */
public class Dive extends EntityObject implements Comparable<Dive> {

	private String timezone;

	public Dive() {
	}

	public String getTimezone() {
		return timezone;
	}

	@Override
	public int compareTo(Dive other) {
		return Long.compare(getId(), other.getId());
	}
}
