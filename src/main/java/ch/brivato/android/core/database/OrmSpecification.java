package ch.brivato.android.core.database;

import android.content.Context;

import ch.brivato.android.core.util.ContextAware;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * Describes the database (name, version, config file, lifecycle) and hands out the one helper
 * shared by all services, created on first use.
 */
public class OrmSpecification implements ContextAware {

	private Context context;

	private String databaseName;

	private int databaseVersion;

	private int configFileId;

	private DatabaseLifeCycle lifeCycle;

	private DatabaseHelper helper;

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public int getDatabaseVersion() {
		return databaseVersion;
	}

	public void setDatabaseVersion(int databaseVersion) {
		this.databaseVersion = databaseVersion;
	}

	public int getConfigFileId() {
		return configFileId;
	}

	public void setConfigFileId(int configFileId) {
		this.configFileId = configFileId;
	}

	public DatabaseLifeCycle getLifeCycle() {
		return lifeCycle;
	}

	public void setLifeCycle(DatabaseLifeCycle lifeCycle) {
		this.lifeCycle = lifeCycle;
	}

	/**
	 * One helper per specification: the database opened in onCreate/onUpgrade belongs to it, so
	 * every service must use the same one.
	 */
	public synchronized OrmLiteSqliteOpenHelper getHelper() {
		if (helper == null) {
			helper = new DatabaseHelper(this);
		}
		return helper;
	}
}
