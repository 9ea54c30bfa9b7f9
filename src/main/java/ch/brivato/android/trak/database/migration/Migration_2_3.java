/*
 * Upgrades the schema from version 2 to 3 by adding a dive number offset column and two BLE write
 * delay columns to settings. It then fills them for the current user and records a System row with
 * a pending sync.
 */
package ch.brivato.android.trak.database.migration;

import android.util.Log;

import ch.brivato.android.core.database.AbstractMigration;
import ch.brivato.android.core.database.DatabaseHelper;
import ch.brivato.cplib.intf.MasterDataService;
import ch.brivato.cplib.persistence.entity.Settings;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Migration_2_3 extends AbstractMigration {


    public MasterDataService mds;

    public Migration_2_3() {
        super(2, 3);
    }

    @Override
    public void up(DatabaseHelper helper) {
        mds = (MasterDataService) getConfig().getBean("masterDataService");

        try {
            // Add new columns to the settings table
            Dao<Settings, ?> dao = helper.getDao(Settings.class);

            List<String> statements = new ArrayList<String>();
            statements.add("ALTER TABLE `settings` ADD COLUMN diveNumberOffset INTEGER;");

            statements.add("ALTER TABLE `settings` ADD COLUMN bleWritePacketDelay INTEGER;");
            statements.add("ALTER TABLE `settings` ADD COLUMN bleWritePacketDelayMax INTEGER;");

            for (String statement : statements) {
                dao.executeRaw(statement);
            }

        } catch (SQLException e) {
            // A failed ALTER TABLE is logged and rethrown unchecked, so no defaults are written
            // and no System row is created.
            Log.e(DatabaseHelper.class.getName(), "exception during onUpgrade", e);
            throw new RuntimeException(e);
        }

        Log.d(DatabaseHelper.class.getName(), "getCurrentUser()= " + (getCurrentUser() == null ? "null" : "exists"));
        // Existing rows get NULL in the new columns, so defaults are written only when a current
        // user exists; otherwise the columns stay NULL.
        if (getCurrentUser() != null) {
            Settings settings = getCurrentUser().getSettings();

            settings.setDiveNumberOffset(1);
            // Both delays start at 300, so a delay and its maximum begin equal.
            settings.setBleWritePacketDelay(300);
            settings.setBleWritePacketDelayMax(300);
            helper.getRuntimeExceptionDao(Settings.class).update(settings);
        }


        // Like Migration_1_2, this upgrade adds its own System row marked as pending sync.
        ch.brivato.cplib.persistence.entity.System system = new ch.brivato.cplib.persistence.entity.System();
        system.setSyncPending(true);
        helper.getRuntimeExceptionDao(ch.brivato.cplib.persistence.entity.System.class).create(system);
    }


}
