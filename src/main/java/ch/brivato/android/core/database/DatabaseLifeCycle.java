/*
 * Callbacks that a DatabaseHelper forwards for configure, create, upgrade, downgrade and open,
 * each receiving the helper itself.
 */
package ch.brivato.android.core.database;

public interface DatabaseLifeCycle {
	
	void onConfigure(DatabaseHelper pDatabaseHelper);
	
	void onCreate(DatabaseHelper pDatabaseHelper);

	void onUpgrade(DatabaseHelper pDatabaseHelper, int pOldVersion, int pNewVersion);

	void onDowngrade(DatabaseHelper pDatabaseHelper, int pOldVersion, int pNewVersion);
	
	void onOpen(DatabaseHelper pDatabaseHelper);
}
