package ch.brivato.android.core.database;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Writes out the file required for quick building of database entity classes used by ORMLite.
 */
public class DatabaseConfigUtil extends OrmLiteConfigUtil {
	
	/**
	 * Run at build time, not on the device, to produce the ORMLite table configuration file.
	 */
	public static void main(String[] args) throws SQLException, IOException {
		writeConfigFile("ormlite_config.txt");
	}
}
