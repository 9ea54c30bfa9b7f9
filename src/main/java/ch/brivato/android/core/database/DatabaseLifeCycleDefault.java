/*
 * Default database lifecycle that creates a table for each entity class on first creation. It
 * upgrades by chaining single-version migrations looked up in an index keyed by source and target
 * version. The index is filled when migration classes are set, each one instantiated reflectively
 * and given the current Config. Configure and open do nothing, and downgrades throw.
 */
package ch.brivato.android.core.database;

import android.util.Log;

import ch.brivato.android.core.util.Config;
import ch.brivato.android.core.util.ConfigAware;

import com.j256.ormlite.table.TableUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DatabaseLifeCycleDefault implements DatabaseLifeCycle, ConfigAware {
	
	/**
	 * Consumed by onCreate, so a second create call with the same iterator creates nothing.
	 */
	private Iterator<Class<?>> entityClasses;
	
	private Iterator<Class<?>> migrationClasses;
	
	private Map<String, Migration> migrationIndex;

	private Config config;
	
	/**
	 * Replaces any index already filled, so calling it after setMigrationClasses discards the
	 * registered migrations.
	 */
	public void construct() {
		migrationIndex = new HashMap<String, Migration>();
	}
	
	@Override
	public Config getConfig() {
		return config;
	}
	
	@Override
	public void setConfig(Config config) {
		this.config = config;
	}

	@Override
	public void onConfigure(DatabaseHelper pDatabaseHelper) {
		
	}

	@Override
	public void onCreate(DatabaseHelper pDatabaseHelper) {
		while (entityClasses.hasNext()) {
			Class<?> clazz = entityClasses.next();
			// A failing table is logged and skipped, so the remaining entity tables are still
			// attempted.
			try {
				TableUtils.createTable(pDatabaseHelper.getConnectionSource(), clazz);
			} catch (Exception e) {
				Log.e(DatabaseHelper.class.getName(), "Failed to create table for class: " + clazz.getName() + ", reason: " + e.getMessage());
			}
		}
	}

	@Override
	public void onUpgrade(DatabaseHelper pDatabaseHelper, int pOldVersion, int pNewVersion) {

		// Steps one version at a time: from 3 to 5 it runs the migrations keyed 3-4, then 4-5, so
		// every step must be registered.
		for (int v = pOldVersion; v < pNewVersion; v++) {
			Migration m = migrationIndex.get(generateMigrationKey(v, v + 1));
			
			m.up(pDatabaseHelper);
		}
	}

	@Override
	public void onDowngrade(DatabaseHelper pDatabaseHelper, int pOldVersion, int pNewVersion) {
		throw new UnsupportedOperationException("Version downgrade not supported [" + pOldVersion + " --> " + pNewVersion + "]");
	}
	
	@Override
	public void onOpen(DatabaseHelper pDatabaseHelper) {
		
	}
	
	/**
	 * Get the entity class iterator.
	 * @return the iterator with the entity classes.
	 */
	public Iterator<Class<?>> getEntityClasses() {
		return entityClasses;
	}
	
	/**
	 * Set the entity class iterator.
	 * @param entityClasses the iterator with the entity classes.
	 */
	public void setEntityClasses(Iterator<Class<?>> entityClasses) {
		this.entityClasses = entityClasses;
	}
	
	/**
	 * Get the migration classes iterator.
	 * @return the iterator with the migration classes.
	 */
	public Iterator<Class<?>> getMigrationClasses() {
		return migrationClasses;
	}
	
	/**
	 * Set the migration classes iterator.
	 * @param migrationClasses the iterator with the migration classes.
	 */
	public void setMigrationClasses(Iterator<Class<?>> migrationClasses) {
		this.migrationClasses = migrationClasses;
		
		// This drains the iterator, so getMigrationClasses afterwards returns an exhausted one.
		while (migrationClasses.hasNext()) {
			Class<?> clazz = migrationClasses.next();
			
			try {
				Migration m = (Migration) clazz.newInstance();
				// Config is passed in now, so setConfig must come before this setter for
				// migrations to see it.
				m.setConfig(getConfig());
				
				if (migrationIndex == null) {
					migrationIndex = new HashMap<String, Migration>();
				}
				// A later class with the same source and target replaces the earlier one.
				migrationIndex.put(generateMigrationKey(m.getSourceVersion(), m.getTargetVersion()), m);
			
			} catch (Exception e) {
				// migrations that cannot be instantiated are skipped
				Log.e(DatabaseHelper.class.getName(), "Failed to instantiate migration class: " + clazz.getName(), e);
			}
			
		}
	}
	
	private String generateMigrationKey(int pSourceVersion, int pTargetVersion) {
		return pSourceVersion + "-" + pTargetVersion;
	}

}
