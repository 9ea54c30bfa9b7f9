/*
 * Base for one-step schema migrations. It stores the source and target versions and a Config,
 * rejects downgrades with an exception, and resolves the current user through the configured user
 * service bean.
 */
package ch.brivato.android.core.database;

import ch.brivato.android.core.util.Config;
import ch.brivato.android.core.util.ConfigAware;
import ch.brivato.android.trak.service.UserService;
import ch.brivato.cplib.persistence.entity.User;

public abstract class AbstractMigration implements Migration, ConfigAware {

	private int sourceVersion;
	private int targetVersion;
    
	private Config config;
	
	protected AbstractMigration(int sourceVersion, int targetVersion) {
		super();
		this.sourceVersion = sourceVersion;
		this.targetVersion = targetVersion;
	}
	
	/**
	 * Looks up the bean named userService, so setConfig must have run before this is called.
	 */
	protected User getCurrentUser() {
		return ((UserService)config.getBean("userService")).getCurrent();
	}

	@Override
	public void down(DatabaseHelper helper) {
		throw new UnsupportedOperationException("Version downgrade not supported [" + getSourceVersion() + " --> " + getTargetVersion() + "]");
	}

	@Override
	public int getSourceVersion() {
		return sourceVersion;
	}

	@Override
	public int getTargetVersion() {
		return targetVersion;
	}
	
	@Override
	public Config getConfig() {
		return config;
	}
	
	@Override
	public void setConfig(Config config) {
		this.config = config;
	}

}
