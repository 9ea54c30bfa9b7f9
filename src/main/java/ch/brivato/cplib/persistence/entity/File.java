package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * Reference to a stored file: its type (e.g. "Binary"), directory path and name.
 */
public class File extends EntityObject {

	@DatabaseField
	protected String type;

	@DatabaseField
	protected String path;

	@DatabaseField
	protected String name;

	public File() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
