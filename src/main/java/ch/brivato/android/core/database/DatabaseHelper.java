/*
 * ORMLite SQLite open helper built from an OrmSpecification, which supplies the context, database
 * name, version and config file resource. The create, upgrade, downgrade, configure and open
 * callbacks are forwarded to the specification's optional DatabaseLifeCycle. The specification is
 * kept for those callbacks and for later lookup. When no lifecycle is set, each callback does
 * nothing beyond any superclass work.
 */
package ch.brivato.android.core.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	
	private OrmSpecification ormSpecification;

	public DatabaseHelper(OrmSpecification ormSpecification) {
		// Passing null selects the default cursor factory, and the config file id lets ORMLite
		// load its stored table configurations.
		super(ormSpecification.getContext(), ormSpecification.getDatabaseName(), null, ormSpecification.getDatabaseVersion(), ormSpecification.getConfigFileId());
		
		this.ormSpecification = ormSpecification;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		Log.d(getClass().getName(), "onCreate");
		if (ormSpecification.getLifeCycle() != null) {
			ormSpecification.getLifeCycle().onCreate(this);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		Log.d(getClass().getName(), "onUpgrade");
		if (ormSpecification.getLifeCycle() != null) {
			ormSpecification.getLifeCycle().onUpgrade(this, oldVersion, newVersion);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		Log.d(getClass().getName(), "onDowngrade");
		if (ormSpecification.getLifeCycle() != null) {
			ormSpecification.getLifeCycle().onDowngrade(this, oldVersion, newVersion);
		}
	}
	
	@Override
	public void onConfigure(SQLiteDatabase database) {
		// The superclass runs first, so the lifecycle sees the database after base configuration.
		super.onConfigure(database);
		
		if (ormSpecification.getLifeCycle() != null) {
			ormSpecification.getLifeCycle().onConfigure(this);
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		
		if (ormSpecification.getLifeCycle() != null) {
			ormSpecification.getLifeCycle().onOpen(this);
		}
	}

	public OrmSpecification getOrmSpecification() {
		return ormSpecification;
	}
}
