package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * Link row tying one image of a dive site to the site.
 */
public class SiteFile extends EntityObject {

	@DatabaseField(canBeNull = false, foreign = true)
	protected Site site;

	public SiteFile() {
	}

	public void setSite(Site site) {
		this.site = site;
	}
}
