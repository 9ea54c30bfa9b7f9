/*
 * One schema step between two database versions, applied forward or backward on a helper, with
 * configuration injected.
 */
package ch.brivato.android.core.database;

import ch.brivato.android.core.util.Config;

public interface Migration {
	
	void up(DatabaseHelper pDatabaseHelper);
	
	void down(DatabaseHelper pDatabaseHelper);
	
	int getSourceVersion();
	
	int getTargetVersion();
	
	void setConfig(Config pConfig);

}
